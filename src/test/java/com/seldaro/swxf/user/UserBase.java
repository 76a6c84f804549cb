/*
 * Helpers for the user-area tests, built on AppTest. Every activity is built with Robolectric and
 * recorded in sStarted, so endActivities() can pause, stop and destroy it after each test.
 * Navigation follows started intents through next(). Taps only touch shown views and then call
 * idle for a fixed number of milliseconds, and views are found by their visible text. Account
 * helpers walk the real login and registration screens. reply() hands a main-looper handler to a
 * request sender and waits for the reply object.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.EditText;

import com.seldaro.swxf.AppTest;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.login.LoginManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.User;

import static org.junit.Assert.assertTrue;

/** Helpers of the user-area tests: the "mine" tab, taps, typing, and a fresh Wanba account made through the app. */
public abstract class UserBase extends AppTest {
    /**
     * Password for every account register() makes.
     */
    protected static final String PWD = "abc12345";
    private static final List<ActivityController<?>> sStarted = new ArrayList<ActivityController<?>>();

    /** Ends the activities the test started, so their screens stop listening to the app's events. */
    @After
    public void endActivities() {
        for (ActivityController<?> c : sStarted) {
            try {
                // A controller whose activity already ended throws; that is ignored so the
                // remaining ones are still ended.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // ended already
            }
        }
        // Emptied so the next test does not end these again.
        sStarted.clear();
    }

    /** Ends an activity the test started, as the system does when the user leaves it. */
    protected static void end(Activity a) {
        // An explicit iterator lets matched controllers be removed during the loop. Every
        // controller holding a is ended and dropped.
        for (Iterator<ActivityController<?>> it = sStarted.iterator(); it.hasNext(); ) {
            ActivityController<?> c = it.next();
            if (c.get() == a) {
                c.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /** Builds and resumes an activity, as the system would, ended after the test. */
    protected static <T extends Activity> T build(Class<T> c, Intent i) throws InterruptedException {
        // setup() takes the activity through create, start and resume, and makes it visible, as a
        // launch would.
        ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
        sStarted.add(ctl);
        idle(300);
        return ctl.get();
    }

    /** AppTest.next, with the activity ended after the test. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = nextIntent(from);
        // The class is loaded from the intent's component name, so the started intent must name an
        // explicit component.
        return build((Class<T>) Class.forName(i.getComponent().getClassName()), i);
    }

    /** AppTest.startApp, with the activity ended after the test. */
    @Override
    protected MainActivity startApp(boolean firstRun) throws Exception {
        if (!firstRun) {
            // A later run is made by storing the first-run flag as false before launch. commit()
            // writes synchronously, so MainActivity reads the new value.
            RuntimeEnvironment.getApplication().getSharedPreferences("settings.data", 0).edit()
                    .putBoolean("KEY_FIRST", false).commit();
        }
        final MainActivity a = build(MainActivity.class, null);
        // Waits up to 15 s for the root fragment to stop being the splash, then another 1.5 s for
        // the main screen to settle.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(a.getSupportFragmentManager().findFragmentById(R.id.root)
                        instanceof com.seldaro.yxgllib.ui.fragment.SplashFragment);
            }
        }, 15000);
        idle(1500);
        return a;
    }

    /** Starts the app (later run) and opens the "mine" tab. */
    protected MainActivity mine() throws Exception {
        MainActivity a = startApp(false);
        // Opens the mine tab.
        tap(a.findViewById(R.id.rel_mine));
        return a;
    }

    protected static void tap(View v) throws InterruptedException {
        // Fails with the view in the message if it is missing or not shown, so a hidden control
        // can never be clicked by mistake.
        assertTrue("not shown: " + v, v != null && v.isShown());
        v.performClick();
        idle(200);
    }

    protected static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    /**
     * Sets the whole text at once; the view with this id must be an EditText or the cast fails.
     */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String unique(String prefix) {
        // The suffix is nanoTime modulo 10^8 in base 36, at most six characters. For example,
        // 12345678 gives "7clzi", so unique("u") is "u7clzi".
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
                // Only the latest toast is compared, so a toast replaced by a later one within the
                // wait no longer matches.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    protected static String str(int res) {
        // Strings come from the app context that AppEngine holds, so they match what the screens
        // show.
        return AppEngine.getInstance().getContext().getString(res);
    }

    protected static boolean waitText(final Activity a, final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches against screen(), the activity's whole shown text, for up to 8 s.
                return screen(a).contains(text);
            }
        }, 8000);
    }

    /** The shown TextView under v whose text contains text, or null. */
    protected static TextView find(View v, String text) {
        // Hidden subtrees are skipped. The search is depth-first in child order and returns the
        // first match.
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text (or its nearest clickable parent). */
    protected static void tapText(View root, String text) throws InterruptedException {
        View v = find(root, text);
        assertTrue("no " + text, v != null);
        // Climbs from the matched text to the first ancestor with a click listener, or to the
        // root; tap() then checks that it is shown.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    /** The list row (child of an AdapterView) showing text. */
    protected static View row(View root, String text) {
        View v = find(root, text);
        assertTrue("no row " + text, v != null);
        // The matched text must sit inside a row of an AdapterView; the climb stops at the view
        // whose parent is that list.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row showing text, as a finger on that row would. */
    protected static void tapRow(Activity a, String text) throws Exception {
        View v = row(a.getWindow().getDecorView(), text);
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // Asks the list for the row's adapter position; INVALID_POSITION means the view is not
        // currently one of its rows.
        int pos = list.getPositionForView(v);
        assertTrue("row not in list: " + text, pos != AdapterView.INVALID_POSITION);
        // Calls the list's item-click listener with the row's position and id, which is what a tap
        // on the row triggers.
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        idle(300);
    }

    /** Taps the view with id in the dialog shown last. */
    protected static void tapDialog(int id) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, or the tap would go to a closed one.
        assertTrue(d != null && d.isShowing());
        tap(d.findViewById(id));
    }

    /** Publishes a topic with title t (and a question) in game 13 as the logged-in user, as the publish screens send them. */
    protected static void publish(String t) throws InterruptedException {
        java.util.List<Integer> tags = new java.util.ArrayList<Integer>();
        // Keeps only the first tag of game 13 in the tag map's iteration order; the list stays
        // empty if game 13 has none.
        for (CSProtocol.CSProto.TagItem tag : server.community.tags.values()) {
            if (tag.getGameId() == 13 && tags.isEmpty()) {
                tags.add(tag.getId());
            }
        }
        // Sends the topic (content "内容" + t) and then a question ("问题" + t) through HttpHelper
        // with the app's common handler, then waits a second for both.
        com.seldaro.yxgl.communication.HttpHelper.publishTie(AppEngine.getInstance().getCommonHandler(), 13, null, tags, null, t, "内容" + t);
        com.seldaro.yxgl.communication.HttpHelper.publishAsk(AppEngine.getInstance().getCommonHandler(), 13, 0, null, null, "问题" + t);
        idle(1000);
    }

    /** A user made on the server (what others did before this test). */
    protected static User someone(String prefix) {
        // Creates a user directly in the server store and gives it a unique name with the prefix.
        User u = server.store.newUser("");
        u.info.setUserName(unique(prefix));
        return u;
    }

    /** Opens u's centre as lists and head views do. */
    protected static Activity centre(Activity from, User u) throws Exception {
        // Passes the user's id, its YsxUid as a string and its flag number, then waits until the
        // centre shows the user's name.
        com.seldaro.yxgllib.utils.IntentForwardUtils.gotoUserCenterActivity(from, u.id, String.valueOf(u.info.getYsxUid()),
                u.info.getUserFlag().getNumber());
        Activity c = next(from);
        assertTrue(waitText(c, u.info.getUserName()));
        return c;
    }

    /** The login screen from the "mine" tab, or through settings → switch account when logged in. */
    protected static Activity loginScreen(MainActivity a) throws Exception {
        // Logged-in users reach the login screen only through settings → switch account.
        if (loggedIn()) {
            tap(a, R.id.tvMineSetting);
            Activity s = next(a);
            tap(s, R.id.rlSwitchAccount);
            return next(s);
        }
        tap(a, R.id.llMineUser);
        return next(a);
    }

    /** Logs in with a Wanba account (login screen → Wanba). */
    protected static void login(MainActivity a, String email, String pwd) throws Exception {
        Activity login = loginScreen(a);
        tap(login, R.id.wanba);
        Activity w = next(login);
        type(w, R.id.etEmail, email);
        type(w, R.id.etPassword, pwd);
        // Does not wait for the result; callers check the outcome themselves.
        tap(w, R.id.tvLogin);
    }

    /** The registration form (login screen → register) filled in. */
    protected static Activity registerForm(MainActivity a, String email, String pwd) throws Exception {
        Activity login = loginScreen(a);
        tap(login, R.id.ivRegister);
        Activity reg = next(login);
        type(reg, R.id.etEmail, email);
        type(reg, R.id.etPassword, pwd);
        type(reg, R.id.etConfirmPassword, pwd);
        return reg;
    }

    /** Registers a fresh Wanba account (and is logged in with it); returns its e-mail. */
    protected static String register(MainActivity a) throws Exception {
        return register(a, unique("u") + "@ex.com");
    }

    protected static String register(MainActivity a, String email) throws Exception {
        tap(registerForm(a, email, PWD), R.id.tvRegister);
        assertTrue(waitText(a, email.split("@")[0]));
        return email;
    }

    /** Sends a request with send and returns the reply object (the *SC) once it arrives. */
    protected static Object reply(Sender send) throws Exception {
        // A one-element array lets the anonymous handler store the reply where this method can
        // read it.
        final Object[] got = new Object[1];
        send.send(new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message m) {
                // Keeps m.obj of each message handled, so the latest message wins.
                got[0] = m.obj;
            }
        });
        // Waits up to 5 s; if nothing arrives in time, null is returned.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return got[0] != null;
            }
        }, 5000);
        return got[0];
    }

    /**
     * Lets a test pass its request call, usually an HttpHelper method, as a lambda that takes the
     * reply handler.
     */
    protected interface Sender {
        void send(android.os.Handler h);
    }
}
