/*
 * Holds the steps shared by the community tests. call turns an HttpHelper request into a blocking
 * call by waiting on a main-looper Handler. register and login switch which account the app holds,
 * and every later call acts as that account. The find, row and tap helpers walk view trees
 * depth-first and touch only visible views. The dialog, toast and next-activity helpers read
 * Robolectric shadows and always act on the latest one shown. Server-side helpers change the stub
 * server's store and then log in again, so the app picks up the new state.
 */
package com.seldaro.swxf.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import CSProtocol.CSProto;

import com.seldaro.swxf.AppTest;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.utils.CommonUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the community tests: accounts, the community tab, finding and tapping what the screen shows. */
public abstract class CommunityTest extends AppTest {
    /**
     * All seeded questions, topics, hosts and lists use this game id.
     */
    protected static final int GAME = 13;
    /** how long a step may take to show its result (ms) */
    protected static final int WAIT = 30000;
    /**
     * This counter is appended to generated names, so two registrations that read the same clock
     * value still get different names.
     */
    private static int sSeq;

    /** The device's DNS server is the stand-in's (the Qiniu SDK resolves the upload host itself). */
    @Before
    public void useStubDns() {
        // With the DNS server set to loopback, those host lookups reach a server on the test
        // machine.
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
    }

    /** Sends one request through HttpHelper and returns what its handler got (the *SC, or the command on failure). */
    protected static Object call(Request r) throws Exception {
        // The results are kept in single-slot arrays because the anonymous handler can only
        // capture final variables.
        final Object[] out = new Object[1];
        final boolean[] done = new boolean[1];
        // The handler runs on the main looper, so the reply is delivered while waitFor idles that
        // looper.
        r.send(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                out[0] = m.obj;
                done[0] = true;
            }
        });
        // The result of waitFor is ignored, so a timeout makes call return null rather than throw.
        waitFor(() -> done[0], WAIT);
        return out[0];
    }

    /**
     * A Request sends one HttpHelper call that reports to the given handler.
     */
    protected interface Request {
        void send(Handler h);
    }

    /** Registers and logs in a fresh Wanba account through the app's login handler; returns its name. */
    protected static String register() throws Exception {
        // For example, a nanoTime of 9876543210123 keeps 43210123; with sSeq at 3 the name is
        // u432101233.
        String name = "u" + (System.nanoTime() % 100000000) + (sSeq++);
        HttpHelper.registerWanba(LoginManager.getInstance().getHandler(), name + "@t.cn", CommonUtils.processPassword("abc123"));
        // The test waits for the new name as well as a login, because the previous account may
        // still be logged in.
        waitFor(() -> LoginManager.getInstance().isLogin()
                && AppEngine.getInstance().getSettings().getUserName().equals(name), WAIT);
        idle(300);
        return name;
    }

    /** Logs in as name (made by register()), so the app holds the server's latest data of that user. */
    protected static void login(String name) throws Exception {
        HttpHelper.login(LoginManager.getInstance().getHandler(), CSProto.eThirdType.Account_WanBa, name + "@t.cn",
                CommonUtils.processPassword("abc123"), 60 * 60 * 24 * 365);
        // Unlike register, this waits only for the name to change.
        waitFor(() -> AppEngine.getInstance().getSettings().getUserName().equals(name), WAIT);
        idle(500);
    }

    protected static int me() {
        return AppEngine.getInstance().getSettings().getUserId();
    }

    /** Gives the logged-in user n eggs on the server, then logs in again so the app has the balance. */
    protected static void giveEggs(String name, int n) throws Exception {
        // The balance is changed for me(), so name must be the account that is logged in. The
        // login that follows refreshes the app's copy.
        server.store.user(me()).changeEggs(n, 1);
        login(name);
    }

    static String unique(String s) {
        // The suffix is nanoTime modulo 100000, so it has at most five digits.
        return s + (System.nanoTime() % 100000);
    }

    /** The logged-in user publishes a topic with the game's first recommended tag; returns its id. */
    static int topic(String title, String content) throws Exception {
        // tags.getItems(0) throws if the server returns no recommended tags.
        CSProto.AdditiveGetAdviceTagsSC tags = (CSProto.AdditiveGetAdviceTagsSC) call(h -> HttpHelper.getGameRecommendTags(h, GAME));
        call(h -> HttpHelper.publishTie(h, GAME, null, java.util.Collections.singletonList(tags.getItems(0).getId()), null, title, content));
        // The id is found by title, so the title should come from unique().
        return topicItem(title).getTid();
    }

    /** The newest topic titled title, as the server lists it now. */
    static CSProto.TopicItem topicItem(String title) throws Exception {
        // This searches only the first page of the newest topics for GAME.
        CSProto.CommunityGetTopicListSC l = (CSProto.CommunityGetTopicListSC) call(h -> HttpHelper.getTopicTieList(h, CSProto.eSlide.SLIDE_DOWN,
                CSProto.eScreeningMode.SCREENING_MODE_NEWEST, java.util.Collections.singletonList(GAME), null, null));
        for (CSProto.TopicItem i : l.getItemsList()) {
            if (i.getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("topic not listed: " + title);
    }

    /** The texts of the rows of the list under root (built from its adapter, shown or not). */
    protected static String rows(View root) {
        // Each row is built from the adapter with no view to reuse, so rows off screen are
        // included.
        AdapterView<?> l = (AdapterView<?>) find(root, android.widget.AbsListView.class);
        StringBuilder sb = new StringBuilder();
        // A ListView's adapter counts its header views, so the loop starts after them; other list
        // kinds start at 0.
        int from = l instanceof android.widget.ListView ? ((android.widget.ListView) l).getHeaderViewsCount() : 0;
        // If there is no list, the loop does not run and the result is an empty string.
        for (int i = from; l != null && i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, (ViewGroup) l);
            sb.append(row == null ? "" : texts(row));
        }
        return sb.toString();
    }

    /** Waits until the list under root holds a row showing s. */
    protected static boolean listed(View root, String s) throws Exception {
        return waitFor(() -> rows(root).contains(s), WAIT);
    }

    /** Taps s in the popup window shown last. */
    protected static void tapPopup(String s) throws Exception {
        // The shadow application keeps the last popup window shown, and the tap searches inside
        // its content.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), s);
    }

    /** Opens the community tab's page (0 topics, 1 videos, 2 questions, 3 members) of the app a; returns the page's view. */
    protected static View community(MainActivity a, int page) throws Exception {
        // rel_social opens the community tab; the idles give the pager and then the chosen page
        // time to load.
        a.findViewById(R.id.rel_social).performClick();
        idle(300);
        ViewPager p = (ViewPager) a.findViewById(R.id.home_view_pager);
        p.setCurrentItem(page);
        idle(1500);
        // The page's view comes from the fragment that the pager's adapter returns for that
        // position.
        return ((FragmentPagerAdapter) p.getAdapter()).getItem(page).getView();
    }

    /** next(from) once from has started an activity (after a reply). */
    protected static <T extends Activity> T awaitNext(Activity from) throws Exception {
        // The next start is looked for on both the activity and the application, because a start
        // can be recorded on either.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, WAIT);
        return next(from);
    }

    /** Like next(), but keeps the controller, for a screen the test returns to. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        // As in awaitNext, the test falls back to the application's record when the activity
        // recorded no start.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        // setup runs the new activity up to resumed; the controller is returned so callers can
        // pause and resume it later.
        ActivityController<T> t = Robolectric.buildActivity(c, i).setup();
        idle(300);
        return t;
    }

    /** The first visible view under v whose text contains s, or null. */
    protected static TextView find(View v, String s) {
        // Invisible views and their whole subtrees are skipped, so hidden text never matches.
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

    /** The first view of class c under v, or null. */
    protected static View find(View v, Class<?> c) {
        // Unlike the text search, this one does not check visibility.
        if (c.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    protected static TextView find(Activity a, String s) {
        return find(a.getWindow().getDecorView(), s);
    }

    /** Waits until v shows s. */
    protected static boolean shows(View v, String s) throws Exception {
        // This polls for up to WAIT ms and returns false instead of failing, so callers wrap it in
        // assertTrue.
        return waitFor(() -> find(v, s) != null, WAIT);
    }

    protected static boolean shows(Activity a, String s) throws Exception {
        return shows(a.getWindow().getDecorView(), s);
    }

    /** The list row under root that shows s. */
    protected static View row(View root, String s) {
        // The climb stops at the child of the nearest AdapterView. If s is not shown, v is null
        // and the call throws.
        View v = find(root, s);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps what shows s under root: a list row as its list does, else the view or its first clickable parent. */
    protected static void tap(View root, String s) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // a moment since the last tap
        View v = find(root, s);
        if (v == null) {
            throw new AssertionError("not shown: " + s + "\n" + texts(root));
        }
        // The climb goes to the first clickable view but stops at a list row, so rows are tapped
        // through their list.
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !v.isClickable()) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> l = (AdapterView<?>) v.getParent();
            int p = l.getPositionForView(v);
            // performItemClick runs the list's item listener, as a real tap on a row does.
            l.performItemClick(v, p, l.getItemIdAtPosition(p));
        } else {
            v.performClick();
        }
        idle(300);
    }

    protected static void tap(Activity a, String s) throws Exception {
        tap(a.getWindow().getDecorView(), s);
    }

    /** Taps s in the dialog shown last (an alert's list item, or a view showing s). */
    protected static void tapDialog(String s) throws Exception {
        // An alert's list items are not plain views, so they are clicked by index through the
        // shadow. The first item containing s is chosen.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) {
            CharSequence[] items = shadowOf((android.app.AlertDialog) d).getItems();
            for (int i = 0; items != null && i < items.length; i++) {
                if (items[i].toString().contains(s)) {
                    shadowOf((android.app.AlertDialog) d).clickOnItem(i);
                    idle(300);
                    return;
                }
            }
        }
        // If no item matched, or the dialog is not an alert, the dialog's own views are searched.
        tap(d.getWindow().getDecorView(), s);
    }

    /** Confirms the alert shown last. */
    protected static void confirm() throws Exception {
        // This presses the positive button of the latest alert.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    /** Makes the logged-in user (name) the host of GAME on the server and logs in again to get the position. */
    protected static void becomeHost(String name) throws Exception {
        // The stub server now records the logged-in user as host of GAME; the login that follows
        // loads the position into the app.
        server.community.hosts.put(GAME, me());
        login(name);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the toast with text id has been shown. */
    protected static boolean toasted(int id) throws Exception {
        String s = RuntimeEnvironment.getApplication().getString(id);
        // showedToast finds any toast shown with that text, not only the latest one.
        return waitFor(() -> ShadowToast.showedToast(s), WAIT);
    }

    /** Answers the picture picker a opened last with a small PNG file. */
    protected static void pickPicture(Activity a) throws Exception {
        File f = File.createTempFile("pic", ".png");
        // An 8×8 RGB image is written as a PNG to a temporary file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        // This takes the picker request that a started for a result, so each call answers one
        // picker.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The reply is RESULT_OK with the file's URI, as a picker app would send.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle(300);
    }
}
