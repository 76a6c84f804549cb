/*
 * Shared helpers for app-shell tests under Robolectric. They start MainActivity through
 * ActivityControllers kept in a static list, wait for the splash to leave, and read which activity
 * was started next. They also feed the app synthetic touches, push messages and sign-ups. Several
 * helpers use reflection on private static or singleton fields (the UI event listener table, the
 * push handler, the REST host) so a test can reset or redirect app state. The @Before and @After
 * hooks bracket every test, so each test sees only the pages it started. The ptb helpers build the
 * command-prefixed, Base64 request themselves and talk to a local HTTP server.
 */
package com.seldaro.swxf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.protobuf.MessageLite;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.RestClient;
import com.seldaro.yxgl.event.EventController;
import com.seldaro.yxgllib.ui.fragment.SplashFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import CSProtocol.CSProto;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the app-shell tests: starts with an intent, pushes, gestures, sign-up, and the server's own PTB interface. */
public abstract class ShellTest extends AppTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE; keys such as KEY_FIRST, USERID and KEY_NEXT_FLASH are read
     * and written in this one file.
     */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings.data", 0);
    }

    /** Later runs: the first-run tips were seen before. */
    protected static void later() {
        // commit() writes synchronously, so the flag is stored before the next start() builds an
        // activity; apply() would only schedule the write.
        prefs().edit().putBoolean("KEY_FIRST", false).commit();
    }

    /**
     * Static because start() and launch() are static; it holds every controller started during the
     * current test until quitAll() drains it.
     */
    private static final List<ActivityController<MainActivity>> sStarted = new ArrayList<ActivityController<MainActivity>>();

    /** Pages left open by earlier tests stop listening to the app's events, as if the process had ended. */
    @Before
    public void forgetEarlierPages() throws Exception {
        // The field is looked up by its private name, so renaming mUIEventListeners makes every
        // test fail here with NoSuchFieldException.
        Field f = EventController.class.getDeclaredField("mUIEventListeners");
        f.setAccessible(true);
        ((SparseArray<?>) f.get(EventController.getInstance())).clear();
    }

    /** Ends the activities this test started, so their pages stop listening to the app's events. */
    @After
    public void quitAll() {
        for (ActivityController<MainActivity> c : sStarted) {
            // Controllers a test already passed to quit() are skipped, so each activity goes
            // through pause, stop and destroy only once.
            if (!c.get().isDestroyed()) {
                quit(c);
            }
        }
        // Emptied after every test so the static list never carries controllers into the next one.
        sStarted.clear();
    }

    /** Starts MainActivity with i (null: from the launcher icon); the splash is still shown. */
    protected static ActivityController<MainActivity> start(Intent i) {
        // setup() drives create, start, postCreate, resume and visible, so the returned activity
        // already shows its first fragment; the controller is recorded for quitAll().
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
        sStarted.add(c);
        return c;
    }

    /** Starts MainActivity with i (null: from the launcher icon); returns once the splash has left. */
    protected static ActivityController<MainActivity> launch(Intent i) throws Exception {
        final ActivityController<MainActivity> c = start(i);
        // Polls until the fragment in R.id.root is anything other than SplashFragment, including
        // the tip pager on a first run, with 15000 as the limit given to waitFor.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(root(c.get()) instanceof SplashFragment);
            }
        }, 15000);
        // The extra idle after the splash lets work queued by the incoming page run before the
        // caller inspects it.
        idle(1500);
        return c;
    }

    protected static void quit(ActivityController<MainActivity> c) {
        // Pause, stop and destroy are called in the order a closing activity passes through them.
        c.pause().stop().destroy();
    }

    /** A later start from the launcher icon, at home. */
    protected static MainActivity home() throws Exception {
        // later() runs first so the launch skips the first-run tips and ends on the normal start
        // page.
        later();
        return launch(null).get();
    }

    protected static Object root(MainActivity a) {
        // Returns whatever fragment currently fills R.id.root, or null if none; tests check it
        // with instanceof.
        return a.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /** The activity started last (by the activity or the application), or null. */
    protected static Intent started(Activity a) {
        // Robolectric records a start on the context that called startActivity, so starts through
        // the application context are not on the activity's queue. Each getNextStartedActivity
        // call removes what it returns, so a later call yields the following start or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity start (see started). */
    protected static Intent awaitStarted(final Activity a) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out, since it can only
        // capture effectively final locals.
        final Intent[] i = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling consumes the intent, so the result is stored the moment it appears
                // rather than read again afterwards.
                return (i[0] = started(a)) != null;
            }
        }, 5000);
        return i[0];
    }

    protected static void swipe(View v, float x0, float y0, float x1, float y1) {
        // All events share t as their down time, which marks them as one gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 apart in event time, on a float straight line; for open() (x0 5, x1
            // 300) step 1 is at x 34.5 and step 10 at x 300. UP follows at t+120, after the last
            // move at t+100.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A push message arrives from the push service as the app registered for it; returns the notification shown. */
    protected static Notification push(String custom) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Takes whatever UmengMessageHandler the PushAgent singleton currently holds and calls
        // dealWithCustomMessage on it directly, with no network push channel involved.
        Field f = PushAgent.class.getDeclaredField("mMessageHandler");
        f.setAccessible(true);
        UMessage m = new UMessage();
        // Only custom is filled; tests pass a JSON string carrying title, description, act and
        // actval.
        m.custom = custom;
        ((UmengMessageHandler) f.get(PushAgent.getInstance(app))).dealWithCustomMessage(app, m);
        // A short idle lets the handler post its notification before it is read.
        idle(100);
        // Reads the notification with id 1; a second push under the same id replaces the first,
        // which is why two pushes before a tap leave only the newest.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The user taps the notification; returns the intent it starts. */
    protected static Intent tap(Notification n) throws Exception {
        // Sending the content PendingIntent fires its intent; the start is then read from the
        // application's queue, not an activity's.
        n.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs up a fresh Wanba account on the register screen (as the login screen opens it); returns its name. */
    protected static String signUp(MainActivity a) throws Exception {
        // nanoTime modulo 100000000 keeps at most eight digits, so names differ between calls
        // while staying short; nanoTime 123456789012 gives the suffix 56789012.
        String name = "h12u" + System.nanoTime() % 100000000;
        IntentForwardUtils.gotoWanbaRegisterActivity(a);
        // The fields are filled on the activity returned by next(a), not on a itself.
        final Activity r = next(a);
        ((EditText) r.findViewById(R.id.etEmail)).setText(name + "@e.cn");
        ((EditText) r.findViewById(R.id.etPassword)).setText("abc123");
        ((EditText) r.findViewById(R.id.etConfirmPassword)).setText("abc123");
        r.findViewById(R.id.tvRegister).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success is detected only by the register screen finishing; a rejected sign-up
                // leaves it open and the 10000 limit runs out.
                return r.isFinishing();
            }
        }, 10000);
        idle(500);
        return name;
    }

    /** Points the app's PTB requests at a loopback address where nothing listens (null: back to the server). */
    protected static void ptbAt(String ip) throws Exception {
        Field f = RestClient.class.getDeclaredField("WG_IP");
        f.setAccessible(true);
        // WG_IP is static, so set(null, ...) changes the host for every later request until it is
        // set back; callers reset it in a finally block.
        f.set(null, ip);
    }

    /** One PTB request to the stand-in server, sent as the app sends it; returns the *SC bytes. */
    protected static byte[] ptb(int cmd, MessageLite cs) throws Exception {
        byte[] body = cs.toByteArray();
        // The frame is the command as a 4-byte big-endian int (ByteBuffer's default order)
        // followed by the message; cmd 1403 with a 10-byte body gives 14 bytes starting 00 00 05
        // 7B.
        byte[] data = ByteBuffer.allocate(4 + body.length).putInt(cmd).put(body).array();
        // The command travels twice: as the cmd query parameter and inside the Base64 data.
        InputStream in = new URL("http://127.0.0.1:8568/?cmd=" + cmd + "&data=" + Base64.getEncoder().encodeToString(data)).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies the whole response; the loop ends when read returns -1 at end of stream.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        // The response body is Base64 text; the decoded bytes go to the caller's parseFrom.
        return Base64.getDecoder().decode(out.toByteArray());
    }

    private static CSProto.BasicParam as(int uid) {
        // Every request carries a BasicParam naming the acting uid, so each call acts for that
        // user without any login.
        return CSProto.BasicParam.newBuilder().setUid(uid).build();
    }

    /** Another user posts a topic in game 13 and three more like it, so it is hot and in the elite feed; returns its id. */
    protected static int hotTopic(String title) throws Exception {
        int uid = server.store.newUser("").id;
        // Command 1403 asks for game 13's advice tags; the first offered tag id is reused in the
        // publish request.
        int tag = CSProto.AdditiveGetAdviceTagsSC.parseFrom(ptb(1403, CSProto.AdditiveGetAdviceTagsCS.newBuilder()
                .setBasicParam(as(uid)).setGameId(13).build())).getItems(0).getId();
        ptb(1001, CSProto.CommunityPublishCS.newBuilder().setBasicParam(as(uid)).setGameId(13).addTagIds(tag)
                .setTitle(title).setContent(title + "。").build());
        // Lists topics by user, with only uid as object; item 0 is taken as the new topic, which
        // holds because this fresh user has posted only that one.
        int tid = CSProto.CommunityGetTopicListSC.parseFrom(ptb(1007, CSProto.CommunityGetTopicListCS.newBuilder()
                .setBasicParam(as(uid)).setScreeningMode(CSProto.eScreeningMode.SCREENING_MODE_USER).addObjectIds(uid)
                .setSlide(CSProto.eSlide.SLIDE_DOWN).build())).getItems(0).getTid();
        for (int i = 0; i < 3; i++) {
            // Each like comes from a separate fresh user, so no user likes the topic twice and the
            // topic ends with three likes.
            ptb(1006, CSProto.CommunityLikeCS.newBuilder().setBasicParam(as(server.store.newUser("").id)).setTid(tid).build());
        }
        return tid;
    }
}
