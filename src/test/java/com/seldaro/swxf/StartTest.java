/*
 * Robolectric tests cover everything between launching MainActivity and reaching home: the
 * first-run tip pages, the splash screen and its ad, silent sign-in, the upgrade offer, tapped
 * notifications and the back-to-exit rule. Each test starts the activity through shared helpers,
 * then checks the root fragment, launched intents, toasts or server records. Where one launch
 * prepares data such as ads or a stored login, the next launch in the same test depends on it, so
 * the order of steps matters. Shared settings that a test changes are restored in finally.
 */
package com.seldaro.swxf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.messagecenter.NewMessageCenterFragment;
import com.seldaro.yxgllib.ui.fragment.ArticleDetailFragment;
import com.seldaro.yxgllib.ui.fragment.CommunityDetailFragment;
import com.seldaro.yxgllib.ui.fragment.DZBMainFragment;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowSpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.SplashFragment;
import com.seldaro.yxgllib.ui.fragment.UpdateTipFragment;
import com.seldaro.yxgllib.ui.fragment.VideoCommentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, splash, first run, silent sign-in, pushes and exit, from MainActivity. */
public class StartTest extends ShellTest {

    @Test
    public void firstRunShowsTipsOnceThenHome() throws Exception {
        MainActivity a = launch(null).get();
        // A fresh start shows the tip pages first. Their root view is a ViewPager, which is moved
        // to its last page here.
        assertTrue(root(a) instanceof UpdateTipFragment);
        ViewPager tips = (ViewPager) ((Fragment) root(a)).getView();
        tips.setCurrentItem(tips.getAdapter().getCount() - 1, false);
        idle(200);
        View look = null;
        // Takes the visible look button among the pager's kept children; if several are visible,
        // the last one found wins.
        for (int i = 0; i < tips.getChildCount(); i++) {
            View v = tips.getChildAt(i).findViewById(R.id.ivLook);
            if (v.getVisibility() == View.VISIBLE) {
                look = v;
            }
        }
        look.performClick();
        idle(1000);
        assertTrue(root(a) instanceof DZBMainFragment);
        // The screen text lists the five tab labels in order, one per line.
        assertTrue(screen(a).contains("首页\n社区\n直播\n发现\n我的"));

        // A second launch goes straight to home, so the tips are shown only on the first run.
        MainActivity again = launch(null).get();
        assertTrue(root(again) instanceof DZBMainFragment);
    }

    @Test
    public void skipLeavesTheSplashAtOnce() throws Exception {
        later();
        ImageLoader.getInstance().clearMemoryCache(); // no splash ad's picture fetched yet
        ImageLoader.getInstance().clearDiskCache();
        MainActivity a = start(null).get();
        assertTrue(root(a) instanceof SplashFragment);
        // The skip view is tapped even though it is gone, since performClick ignores visibility.
        // The splash must still hand over to home once the main looper runs.
        assertEquals(View.GONE, a.findViewById(R.id.click_jump).getVisibility()); // shown only with an ad
        a.findViewById(R.id.click_jump).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root(a) instanceof DZBMainFragment);
    }

    @Test
    public void storedSplashPictureOpensItsLink() throws Exception {
        later();
        quit(launch(null));
        // The first launch stores the next splash in preferences as a string that ends with a
        // separator and the link.
        assertTrue(prefs().getString("KEY_NEXT_FLASH", "").endsWith("|http://www.example/splash"));
        ImageLoader.getInstance().clearMemoryCache(); // as on a device that has not fetched the splash ad's picture yet
        ImageLoader.getInstance().clearDiskCache();
        final MainActivity a = start(null).get();
        final ImageView splash = (ImageView) a.findViewById(R.id.ivSplash);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once the picture has loaded and a click listener is attached.
                return splash.getDrawable() != null && splash.hasOnClickListeners();
            }
        }, 5000));
        splash.performClick();
        Intent view = started(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example/splash", view.getDataString());
        idle(300);
        // Opening the link must not hold the splash: after 300 ms of idle time the root is home.
        assertTrue(root(a) instanceof DZBMainFragment);
    }

    @Test
    public void splashAdOpensTheAdLink() throws Exception {
        later();
        quit(launch(null)); // the ads arrive
        quit(launch(null)); // the first-screen ad's picture is fetched for the next start
        final MainActivity a = start(null).get();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The skip button is shown only with an ad, so its visibility marks that the ad
                // picture is on screen.
                return a.findViewById(R.id.click_jump).getVisibility() == View.VISIBLE;
            }
        }, 5000));
        a.findViewById(R.id.ivSplash).performClick();
        Intent view = started(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The prefix fixes the game id and build version, and an imei parameter must follow later
        // in the link.
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://www.example/season?gameid=13&buildversion=1&"));
        assertTrue(view.getDataString().contains("&imei="));
        idle(300);
        assertTrue(root(a) instanceof DZBMainFragment);
    }

    @Test
    public void guestSignsInSilentlyWithItsFollowUps() throws Exception {
        MainActivity a = home();
        // The user id kept in preferences selects the guest's record on the server. thirdType 0
        // and membership in pushUsers show that the sign-in and the push registration both took
        // place.
        User guest = server.store.user(prefs().getInt("USERID", 0));
        assertEquals(0, guest.thirdType);
        assertTrue(server.account.pushUsers.contains(guest.id));
        assertTrue(texts(a.findViewById(R.id.wanba_publicnumber)).contains("星域先锋官方"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_social).getVisibility());
        a.findViewById(R.id.rel_mine).performClick();
        assertEquals(a.getString(R.string.click_login), ((TextView) a.findViewById(R.id.tvMineName)).getText().toString());
    }

    @Test
    public void storedWanbaLoginSignsInSilently() throws Exception {
        later();
        ActivityController<MainActivity> first = launch(null);
        // signUp returns the new user's name. Quitting the activity leaves the login stored for
        // the next launch.
        String name = signUp(first.get());
        quit(first);

        MainActivity a = launch(null).get();
        a.findViewById(R.id.rel_mine).performClick();
        assertEquals(name, ((TextView) a.findViewById(R.id.tvMineName)).getText().toString());
        User me = server.store.user(prefs().getInt("USERID", 0));
        // The server record's openId is the name with an @e.cn suffix.
        assertEquals(name + "@e.cn", me.openId);
        assertTrue(server.account.pushUsers.contains(me.id));
    }

    @Test
    public void refusedStoredLoginSaysWhy() throws Exception {
        later();
        ActivityController<MainActivity> first = launch(null);
        signUp(first.get());
        quit(first);
        // Changing the token on the server makes the stored login stale, so the next launch's
        // silent sign-in is refused and the user shows as signed out.
        server.store.user(prefs().getInt("USERID", 0)).token = "changed elsewhere";

        MainActivity a = launch(null).get();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.password_error)));
        a.findViewById(R.id.rel_mine).performClick();
        assertEquals(a.getString(R.string.click_login), ((TextView) a.findViewById(R.id.tvMineName)).getText().toString());
    }

    @Test
    public void oldClientIsOfferedTheUpgrade() throws Exception {
        int latest = server.account.latestVer;
        // The server's latest version is set to 2 to bring up the upgrade dialog, and finally
        // restores the old value.
        server.account.latestVer = 2;
        try {
            MainActivity a = home();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals("新版本：消息中心与商城优化", shadowOf(d).getMessage().toString());
            assertEquals(a.getString(R.string.download), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent install = awaitStarted(a); // the downloaded APK is handed to the installer
            // The installer intent must carry the APK MIME type and point at the file under
            // external storage, whose bytes must equal the server's app.apk.
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "wbgl/download/app.apk"), apk);
            assertArrayEquals(server.files.get("app.apk"), Files.readAllBytes(apk.toPath()));
        } finally {
            server.account.latestVer = latest;
        }
    }

    @Test
    public void launchWithoutTheServerStillReachesHome() throws Exception {
        ptbAt("127.0.0.2");
        try {
            later();
            MainActivity a = launch(null).get();
            // Even with the changed address, the launch must toast the login error and still reach
            // home.
            assertTrue(ShadowToast.showedToast(a.getString(R.string.net_login_error)));
            assertTrue(root(a) instanceof DZBMainFragment);
        } finally {
            ptbAt("127.0.0.1");
        }
    }

    @Test
    public void tappedPushStartsTheAppOnItsTarget() throws Exception {
        String title = "推送话题" + System.nanoTime() % 100000;
        int tid = hotTopic(title);
        // The pushed JSON carries act 15 with the topic id as actval. The notification's title is
        // the app's own text, not the push's title field.
        Notification n = push("{\"title\":\"t\",\"description\":\"有新回复\",\"act\":15,\"actval\":" + tid + "}");
        assertEquals("玩吧攻略", shadowOf(n).getContentTitle().toString());
        assertEquals("有新回复", shadowOf(n).getContentText().toString());

        later();
        MainActivity a = launch(tap(n)).get();
        Intent detail = awaitStarted(a);
        assertEquals(CommunityDetailFragment.class.getName(), detail.getComponent().getClassName());
        assertEquals(tid, detail.getIntExtra("tid", 0));
        final Activity d = Robolectric.buildActivity(CommunityDetailFragment.class, detail).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView w = (WebView) d.findViewById(R.id.content_webview);
                // The detail page renders its content through loadDataWithBaseURL, so the check
                // polls until that call's data includes the topic title.
                return w != null && shadowOf(w).getLastLoadDataWithBaseURL() != null
                        && shadowOf(w).getLastLoadDataWithBaseURL().data.contains(title);
            }
        }, 5000));
    }

    @Test
    public void pushTappedWhileRunningOpensItsTargetByAct() throws Exception {
        later();
        ActivityController<MainActivity> c = launch(null);
        // Each row lists an act, the expected target class, the extra key and that extra's
        // expected value. getIntExtra defaults to -1 so that a missing extra fails.
        Object[][] acts = {{1, ArticleDetailFragment.class, "ArticleId", 88}, {3, NewMessageCenterFragment.class, "type", 0},
                {4, NewMessageCenterFragment.class, "type", 2}, {12, NewMessageCenterFragment.class, "type", 2},
                {6, VideoCommentFragment.class, "VideoId", 88}, {16, NewMessageCenterFragment.class, "type", 0}};
        for (Object[] act : acts) {
            c.newIntent(tap(push("{\"title\":\"t\",\"act\":" + act[0] + ",\"actval\":88}")));
            Intent t = started(c.get());
            assertEquals("act " + act[0], ((Class<?>) act[1]).getName(), t.getComponent().getClassName());
            assertEquals("act " + act[0], act[3], t.getIntExtra((String) act[2], -1));
        }
        c.newIntent(tap(push("{\"title\":\"t\",\"act\":2,\"actval\":88}")));
        // Act 2 must start nothing.
        assertNull(started(c.get()));

        // two pushes before a tap: the notification opens the newest
        push("{\"title\":\"t\",\"act\":1,\"actval\":88}");
        c.newIntent(tap(push("{\"title\":\"t\",\"act\":6,\"actval\":99}")));
        // The tapped push carries act 6 and actval 99, so VideoId 99 shows that the newest of the
        // two pushes is opened.
        assertEquals(99, started(c.get()).getIntExtra("VideoId", -1));
    }

    @Test
    public void screenRebuiltAfterARotationKeepsNoOldPage() throws Exception {
        later();
        ActivityController<MainActivity> c = launch(null);
        // a page opened over home, as the circle recommendation is on a first start
        c.get().startFragment(new RecommendFollowSpecialAreaFragment(), null);
        idle(500);
        // recreate destroys and rebuilds the activity, and the rebuilt screen must not keep the
        // page that was opened above home.
        c.recreate();
        final MainActivity a = c.get();
        assertTrue(waitFor(() -> root(a) instanceof DZBMainFragment, 15000));
        idle(500);
        a.onBackPressed();
        // Back on the rebuilt screen must give the exit tip, which shows that no old page was left
        // to pop.
        assertEquals(a.getString(R.string.back_exit_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity a = home();
        a.onBackPressed();
        assertEquals(a.getString(R.string.back_exit_tip), ShadowToast.getTextOfLatestToast());
        // Real sleeps are used here. After 2100 ms the second press falls outside the two-second
        // window and counts as a new first press, so the activity keeps running; a third press 100
        // ms later finishes it.
        Thread.sleep(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        Thread.sleep(100);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
