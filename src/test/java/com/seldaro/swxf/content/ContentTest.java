package com.seldaro.swxf.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.seldaro.swxf.AppTest;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import CSProtocol.CSProto;

import static org.junit.Assert.assertTrue;

/** Helpers of the content tests: find a text on screen, tap it as a user would, read the last toast. */
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public abstract class ContentTest extends AppTest {

    /** The Qiniu SDK resolves its upload host itself, with the DNS server in net.dns1 (the stand-in's). */
    @org.junit.Before
    public void useStubDns() {
        org.robolectric.shadows.ShadowSystemProperties.override("net.dns1", "127.0.0.1");
    }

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

    /** Every window on screen (activities, dialogs, popups), the newest last. */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        return new ArrayList<View>((List<View>) org.robolectric.util.ReflectionHelpers.getField(
                android.view.WindowManagerGlobal.getInstance(), "mViews"));
    }

    /** Taps s in the newest window showing it (a dialog or popup over the screen). */
    static void tapTop(String s) throws Exception {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            if (find(w.get(i), s) != null) {
                tap(w.get(i), s);
                return;
            }
        }
        throw new AssertionError("'" + s + "' in no window");
    }

    /** Taps the positive button of the alert dialog shown last. */
    static void ok() throws Exception {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    /** Sends one PTB command to the stand-in server as the app does; returns the reply's bytes. */
    static byte[] ptb(int cmd, com.google.protobuf.MessageLite cs) throws Exception {
        byte[] b = cs.toByteArray();
        byte[] buf = ByteBuffer.allocate(4 + b.length).putInt(cmd).put(b).array();
        InputStream in = new URL("http://127.0.0.1:8568/?cmd=" + cmd + "&data=" + Base64.getEncoder().encodeToString(buf)).openStream();
        try {
            return Base64.getDecoder().decode(in.readAllBytes());
        } finally {
            in.close();
        }
    }

    /** The bytes the stand-in serves at url (its host names point at this machine). */
    static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    static CSProto.BasicParam as(int uid) {
        return CSProto.BasicParam.newBuilder().setUid(uid).build();
    }

    /** A topic of game gid published by user uid (tagged with game 13's first tag); returns its id. */
    static int topic(int uid, int gid, String title, String content) throws Exception {
        int tag = CSProto.AdditiveGetAdviceTagsSC.parseFrom(ptb(1403, CSProto.AdditiveGetAdviceTagsCS.newBuilder()
                .setBasicParam(as(uid)).setGameId(13).build())).getItems(0).getId();
        ptb(1001, CSProto.CommunityPublishCS.newBuilder().setBasicParam(as(uid)).setGameId(gid).setTitle(title)
                .setContent(content).addTagIds(tag).build());
        return CSProto.CommunityGetTopicListSC.parseFrom(ptb(1007, CSProto.CommunityGetTopicListCS.newBuilder().setBasicParam(as(uid))
                .setScreeningMode(CSProto.eScreeningMode.SCREENING_MODE_USER).addObjectIds(uid).build())).getItems(0).getTid();
    }

    /** A reply (floor) by uid to topic tid; returns its id. */
    static int reply(int uid, int tid, String content) throws Exception {
        return CSProto.CommunityPostSC.parseFrom(ptb(1003, CSProto.CommunityPostCS.newBuilder().setBasicParam(as(uid)).setTid(tid)
                .setContent(content).build())).getData().getId();
    }

    /** Makes user uid a steward of game gid on the server (there is no screen that appoints one directly). */
    @SuppressWarnings("unchecked")
    static void steward(int uid, int gid) throws Exception {
        java.lang.reflect.Method m = stubserver.PtbCommunity.class.getDeclaredMethod("stewards", int.class);
        m.setAccessible(true);
        ((java.util.Map<Integer, Integer>) m.invoke(server.community, gid)).put(uid, 0);
    }

    /** A new user of the stand-in server (someone other than the app's user). */
    static int someone() {
        return server.store.newUser("").id;
    }

    /** The app's user. */
    static int me() {
        return com.seldaro.yxgl.engine.AppEngine.getInstance().getSettings().getUserId();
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
        tap(a.getWindow().getDecorView(), s);
    }

    static void tap(View root, String s) throws Exception {
        View v = find(root, s);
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

    /** Registers a fresh Wanba account through the login screens a's action opened; returns its email once logged in. */
    static String register(Activity a) throws Exception {
        final int before = com.seldaro.yxgl.engine.AppEngine.getInstance().getSettings().getUserId();
        Activity login = next(a);
        click(login, com.seldaro.swxf.R.id.ivRegister);
        Activity reg = next(login);
        String pwd = "abc123";
        String email = "u" + (System.nanoTime() % 100000000L) + "@ex.com";
        ((TextView) reg.findViewById(com.seldaro.swxf.R.id.etEmail)).setText(email);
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
        return email;
    }

    /** Gives the app's user n eggs on the server and logs in again (as email), as the app learns its balance at login. */
    static void giveEggs(String email, int n) throws Exception {
        server.store.user(me()).changeEggs(n, 1);
        relogin(email);
    }

    /** Logs in again as email (an account register() made), so the app holds the server's latest user data. */
    static void relogin(String email) throws Exception {
        com.seldaro.yxgl.communication.HttpHelper.login(com.seldaro.yxgllib.login.LoginManager.getInstance().getHandler(),
                CSProto.eThirdType.Account_WanBa, email, com.seldaro.yxgllib.utils.CommonUtils.processPassword("abc123"), 86400);
        idle(1500);
    }

    /** Clicks the view id inside the list row that shows s. */
    static void clickInRow(Activity a, String s, int id) throws Exception {
        see(a, s);
        View v = find(a.getWindow().getDecorView(), s);
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        v.findViewById(id).performClick();
        idle(300);
    }

    /** Opens the login screen as a screen's login-only action does; returns the screen it was opened from. */
    static Activity login(Activity a) {
        com.seldaro.yxgllib.login.LoginManager.getInstance().doLogin(a);
        return a;
    }

    /** The view of the fragment shown last in m (a screen started with startFragment). */
    static View top(com.seldaro.yxgllib.ui.BaseActivity m) {
        List<android.support.v4.app.Fragment> l = m.getSupportFragmentManager().getFragments();
        return l.get(l.size() - 1).getView();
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
