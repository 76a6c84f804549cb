package com.seldaro.swxf.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.seldaro.swxf.AppTest;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Helpers of the content tests: find a text on screen, tap it as a user would, read the last toast. */
public abstract class ContentTest extends AppTest {

    /** The visible TextView under v whose text contains s, or null. */
    static TextView find(View v, String s) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), s);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits until the screen of a shows s. */
    static void see(final Activity a, final String s) throws Exception {
        assertTrue("'" + s + "' not on screen:\n" + screen(a), waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(a).contains(s);
            }
        }, 8000));
    }

    /** Taps the text s on a's screen: the nearest clickable view holding it, or its list row. */
    static void tap(Activity a, String s) throws Exception {
        see(a, s);
        View v = find(a.getWindow().getDecorView(), s);
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AbsListView) {
                AbsListView lv = (AbsListView) v.getParent();
                int pos = lv.getPositionForView(v);
                lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
                break;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertTrue("nothing to tap for '" + s + "'", v != null);
        idle(300);
    }

    /** Registers a fresh Wanba account through the login screens a's action opened; returns once logged in. */
    static void register(Activity a) throws Exception {
        final int before = com.seldaro.yxgl.engine.AppEngine.getInstance().getSettings().getUserId();
        Activity login = next(a);
        click(login, com.seldaro.swxf.R.id.ivRegister);
        Activity reg = next(login);
        String pwd = "abc123";
        ((TextView) reg.findViewById(com.seldaro.swxf.R.id.etEmail)).setText("u" + (System.nanoTime() % 100000000L) + "@ex.com");
        ((TextView) reg.findViewById(com.seldaro.swxf.R.id.etPassword)).setText(pwd);
        ((TextView) reg.findViewById(com.seldaro.swxf.R.id.etConfirmPassword)).setText(pwd);
        click(reg, com.seldaro.swxf.R.id.tvRegister);
        assertTrue("not logged in", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.seldaro.yxgllib.login.LoginManager.getInstance().isLogin()
                        && com.seldaro.yxgl.engine.AppEngine.getInstance().getSettings().getUserId() != before;
            }
        }, 8000));
    }

    static void click(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        idle(300);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
