/*
 * Shared base for the app's Robolectric tests. @Before starts the StubServer once per JVM and
 * stores its loopback address in the settings preferences. The helpers drive the main looper in
 * short steps, so replies from the server's threads and queued downloads get handled. Tests chain
 * them: start an activity, waitFor a condition on its views, then call next to build the activity
 * it launched, using screen or texts as the assertion message.
 */
package com.seldaro.swxf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.swxf.ui.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.DownloadService;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs on loopback (started once), the server address setting points
 * the app at it, and the app is started from MainActivity as a user would. As on a device, external storage is mounted
 * and queued downloads are fetched while the main looper runs (DownloadService).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadService.LegacyDownloadRequest.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            try {
                // server is static, so later tests in the JVM reuse it. If binding fails it stays
                // null here, and the next @Before tries again.
                server = StubServer.start();
            } catch (BindException e) {
                // already serving from another sandbox of this JVM
            }
        }
        // commit writes synchronously, so the address is stored before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings.data", 0).edit()
                .putString("SERVER_IP", "127.0.0.1").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The clock restarts with each test but the app's statics stay: the last list click is from another
        // run, as after a new start of the app, so a row tapped at the same clock time is not a double click.
        ReflectionHelpers.setStaticField(Utils.class, "sLastClickTime", Long.MAX_VALUE);
    }

    /** Starts the app; firstRun false skips the first-run tips, as on a later start. Returns once home is shown. */
    protected MainActivity startApp(boolean firstRun) throws Exception {
        if (!firstRun) {
            RuntimeEnvironment.getApplication().getSharedPreferences("settings.data", 0).edit()
                    .putBoolean("KEY_FIRST", false).commit();
        }
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The waitFor result is ignored. After 15 s the method goes on even if the splash is still
        // shown, then idles 1.5 s more for the home content.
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

    /** Makes this test's device another phone (a device id of its own), to which the server has sent nothing yet. */
    protected static void newPhone() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("imei" + System.nanoTime());
    }

    /** Runs the main looper while background replies arrive. */
    protected static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each round advances the looper clock by 50 ms but sleeps only 20 ms of real time, so
            // the looper clock runs ahead of wall time. The do-while makes idle(0) still run one
            // round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            DownloadService.complete();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until cond holds; false after ms. */
    protected static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.call()) {
                return true;
            }
            idle(50);
        }
        // One last check after the deadline catches a condition that was met during the final
        // idle.
        return cond.call();
    }

    /** Builds and resumes the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = nextIntent(from);
        // The class is loaded from the intent's component name. If T differs from it, the caller's
        // assignment throws ClassCastException.
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        T t = Robolectric.buildActivity(c, i).setup().get();
        // idle(300) lets the new activity's first looper work and its replies run before it is
        // returned.
        idle(300);
        return t;
    }

    /** The intent of the activity that from (or the application) started last. */
    protected static Intent nextIntent(Activity from) {
        // getNextStartedActivity consumes the intent it returns, so each started activity is seen
        // once. The application is checked too, for starts made through its context.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (i == null) {
            throw new AssertionError("no activity started from " + from);
        }
        return i;
    }

    /** The visible texts under v, one per line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree, whether it is INVISIBLE or GONE.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, so buttons and edit fields are listed too. Children follow
        // in index order, so a title followed by a button gives "Title\nOK\n".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    protected static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
