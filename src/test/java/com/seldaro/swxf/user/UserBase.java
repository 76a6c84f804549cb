package com.seldaro.swxf.user;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.seldaro.swxf.AppTest;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.login.LoginManager;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Helpers of the user-area tests: the "mine" tab, taps, typing, and a fresh Wanba account made through the app. */
public abstract class UserBase extends AppTest {
    protected static final String PWD = "abc12345";

    /** Starts the app (later run) and opens the "mine" tab. */
    protected MainActivity mine() throws Exception {
        MainActivity a = startApp(false);
        tap(a.findViewById(R.id.rel_mine));
        return a;
    }

    protected static void tap(View v) throws InterruptedException {
        assertTrue("not shown: " + v, v != null && v.isShown());
        v.performClick();
        idle(200);
    }

    protected static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    protected static boolean loggedIn() {
        return LoginManager.getInstance().isLogin();
    }

    /** Waits for a toast with this text. */
    protected static boolean toast(final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    protected static String str(int res) {
        return AppEngine.getInstance().getContext().getString(res);
    }

    protected static boolean waitText(final Activity a, final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(a).contains(text);
            }
        }, 8000);
    }

    /** Registers a fresh Wanba account from the "mine" tab (login screen → register) and returns its e-mail. */
    protected String register(MainActivity a) throws Exception {
        String email = unique("u") + "@ex.com";
        tap(a, R.id.llMineUser);
        Activity login = next(a);
        tap(login, R.id.ivRegister);
        Activity reg = next(login);
        type(reg, R.id.etEmail, email);
        type(reg, R.id.etPassword, PWD);
        type(reg, R.id.etConfirmPassword, PWD);
        tap(reg, R.id.tvRegister);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn();
            }
        }, 8000));
        idle(500);
        return email;
    }
}
