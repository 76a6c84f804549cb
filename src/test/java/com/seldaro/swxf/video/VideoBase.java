/*
 * Shared base for the video and live tests, on top of AppTest. It has view lookups by text and by
 * fragment class, list-row readers, taps that idle afterwards, dialog and toast checks, a raw form
 * POST to the ysx api, and sign-up and login through their screens. Every activity built through
 * open, signUp or login is recorded in sOpened, and closeAll tears them down after each test. open
 * holds the server.ysx lock while the new activity is set up, so api replies arrive only after the
 * first layout.
 */
package com.seldaro.swxf.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.seldaro.swxf.AppTest;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.login.WanbaLoginFragment;
import com.seldaro.yxgllib.login.WanbaRegisterFragment;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the video and live tests: find and tap views by text, read list rows, sign up a fresh user. */
public abstract class VideoBase extends AppTest {
    /**
     * Added to every generated user name, so two sign-ups in the same nanoTime window still get
     * different names.
     */
    private static int sUsers;
    /**
     * Static because the helpers that fill it are static. closeAll empties it after each test.
     */
    private static final List<ActivityController<?>> sOpened = new ArrayList<ActivityController<?>>();

    /** Ends the screens this test opened, so their players stop and they stop listening to the app's events. */
    @After
    public void closeAll() {
        // Torn down newest first. Controllers whose activity is already destroyed are skipped, so
        // each is destroyed at most once.
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            if (!sOpened.get(i).get().isDestroyed()) {
                sOpened.get(i).pause().stop().destroy();
            }
        }
        sOpened.clear();
    }

    /** The first visible view under root showing text (a TextView, or the row holding it). */
    protected static View find(View root, String text) {
        // A hidden view hides its whole subtree. The search is depth-first in child order, and a
        // TextView's text must equal the string in full.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    protected static void tap(View v) throws Exception {
        assertTrue("no view", v != null);
        v.performClick();
        // Idling after the click lets the work it posted run before the caller checks the screen.
        idle(200);
    }

    protected static boolean waitText(final Activity a, final String text, long ms) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen(a).contains(text);
            }
        }, ms);
    }

    /** The texts of every row a list's adapter holds, laid out or not, one row a line. */
    protected static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        Adapter ad = lv.getAdapter();
        if (ad == null) {
            return "";
        }
        // Header and footer rows are skipped, so only data rows are read. Each row's view comes
        // fresh from the adapter, and newlines inside a row become spaces so each row stays on one
        // line.
        for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            sb.append(texts(ad.getView(i, null, lv)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /** The list inside a MessagePage (or any ListView) under root. */
    protected static ListView list(View root, int id) {
        View v = root.findViewById(id);
        // A MessagePage wraps a pull-to-refresh list, whose refreshable view is the ListView. Any
        // other view is cast directly and throws if it is not a ListView.
        return v instanceof MessagePage ? ((MessagePage) v).getPullToRefreshable().getRefreshableView() : (ListView) v;
    }

    /** Taps data row i of a list, as a finger on that row would. */
    protected static void tapRow(ListView lv, int i) throws Exception {
        // Adapter positions count the headers, so data row 0 is at position getHeaderViewsCount().
        int p = i + lv.getHeaderViewsCount();
        idle(600);
        lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
        idle(200);
    }

    /** The first fragment of class c in the activity, nested or not. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T frag(FragmentActivity a, Class<T> c) {
        // A breadth-first search across nested child fragment managers. Only added fragments are
        // searched for children. It returns null when no fragment of class c exists yet.
        List<Fragment> todo = new ArrayList<Fragment>(a.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            if (c.isInstance(f)) {
                return (T) f;
            }
            if (f != null && f.isAdded()) {
                todo.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** Builds and resumes the activity from started last, keeping its controller (for rotation, new intents). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, i != null);
        ActivityController<T> c;
        // a device lays the window out (pagers make their pages) before a reply comes back; the host waits for its
        // clock, so the YSX replies (handled under the api's lock) wait for the first frame here
        synchronized (server.ysx) {
            c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
            sOpened.add(c);
            idle(300);
        }
        // This idle runs after the lock is released, so the held-back api replies can be handled.
        idle(300);
        return c;
    }

    /** The activity from started last, built and resumed. */
    protected static <T extends Activity> T start(Activity from) throws Exception {
        return VideoBase.<T>open(from).get();
    }

    /** Presses the positive button of the latest alert (e.g. "play on mobile data?"). */
    protected static void confirm() throws Exception {
        assertTrue("no dialog", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits up to 10 s for an alert that is showing, not merely created.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }, 10000));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    /** Taps the control showing text under root (the text itself or the nearest ancestor that takes taps). */
    protected static void tapText(View root, String text) throws Exception {
        View v = find(root, text);
        assertTrue("no \"" + text + "\" in\n" + texts(root), v != null);
        // Climbs from the matched view to the nearest ancestor with a click listener. If none has
        // one, the climb stops at the top view and that view is tapped.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** The window of the latest dialog shown. */
    protected static View dialog() {
        // Assumes a dialog has been shown, since getLatestDialog is used without a null check.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static int uid() {
        return AppEngine.getInstance().getSettings().getUserId();
    }

    /** Logs in again as name (after the server changed what the login reply carries). */
    protected static void login(String name) throws Exception {
        // The login screen is built directly and filled with the same address form and password
        // that signUp uses. Login counts as done once that screen finishes itself.
        ActivityController<WanbaLoginFragment> c = Robolectric.buildActivity(WanbaLoginFragment.class).setup();
        sOpened.add(c);
        final Activity l = c.get();
        ((EditText) l.findViewById(R.id.etEmail)).setText(name + "@ex.com");
        ((EditText) l.findViewById(R.id.etPassword)).setText("abc123");
        l.findViewById(R.id.tvLogin).performClick();
        assertTrue("logged in", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return l.isFinishing();
            }
        }, 20000));
        idle(500);
    }

    /** Whether a toast with text was shown (now or within 8 s). */
    protected static boolean toasted(final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        }, 8000);
    }

    /** A form POST to the YSX api as another client (another viewer) would send it; returns the reply. */
    protected static String ysx(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Arguments are key, value pairs, and only values are URL-encoded: for example ("a",
            // "1 2", "b", "x") gives "a=1+2&b=x". An odd count throws on the last key.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://ysx.server.example" + path).openConnection();
        // Enabling output makes this a POST carrying the form body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the reply sends the request. An error status makes getInputStream throw instead
        // of returning the body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Signs up a fresh Wanba account through the register screen; the app is then logged in as it. */
    protected static String signUp() throws Exception {
        // For example, a nanoTime remainder of 12345678 with sUsers becoming 3 gives "v123456783".
        String name = "v" + System.nanoTime() % 100000000 + (++sUsers);
        ActivityController<WanbaRegisterFragment> c = Robolectric.buildActivity(WanbaRegisterFragment.class).setup();
        sOpened.add(c);
        Activity r = c.get();
        ((EditText) r.findViewById(R.id.etEmail)).setText(name + "@ex.com");
        ((EditText) r.findViewById(R.id.etPassword)).setText("abc123");
        ((EditText) r.findViewById(R.id.etConfirmPassword)).setText("abc123");
        r.findViewById(R.id.tvRegister).performClick();
        assertTrue("signed up", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Sign-up counts as done only once the app is logged in under this new name, not
                // under a user from earlier.
                return LoginManager.getInstance().isLogin()
                        && name.equals(AppEngine.getInstance().getSettings().getUserName());
            }
        }, 20000));
        idle(500);
        return name;
    }
}
