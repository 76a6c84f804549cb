/*
 * Robolectric tests drive MainActivity's home screen against a stub server. Each test seeds data
 * with helpers such as hotTopic, opens the activity, and waits on UI state with waitFor before
 * asserting. The private helpers read the feed's ListView through feed, topRow and titles, wait
 * for a given top title, and pull to refresh only after the banner's ViewPager scroller has
 * stopped turning. Tests that change the client's address or a server handler (ptbAt, server.on)
 * put it back in finally. Titles get a clock-based suffix from unique so that topics left by
 * earlier tests do not match.
 */
package com.seldaro.swxf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.login.LoginFragment;
import com.seldaro.yxgllib.ui.fragment.AddPublishFragment;
import com.seldaro.yxgllib.ui.fragment.PublicNumberAccountListFragment;
import com.seldaro.yxgllib.ui.fragment.SettingFragment;
import com.seldaro.yxgllib.ui.fragment.StrategyFragment;
import com.seldaro.yxgllib.ui.fragment.VideoFragment;
import com.seldaro.yxgllib.ui.widget.Banner;
import com.seldaro.yxgllib.ui.widget.BannerWithIndicator;
import com.seldaro.yxgllib.ui.widget.MainPager;
import com.seldaro.yxgllib.ui.widget.PopUpAdDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import CSProtocol.CSProto;
import CSProtocol.CSProto.PlatClientTjCS.PlatTjStruct;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page (DZBMainFragment with DZBHomeFragment): feed, header shortcuts, tabs, discovery, skin, statistics. */
@Config(qualifiers = "h900dp")
public class HomeTest extends ShellTest {

    /**
     * Reaches the plain ListView inside the MessagePage's pull-to-refresh wrapper. topRow, titles
     * and waitForTop all read the feed through it, so adapter positions here include header and
     * footer views.
     */
    private static ListView feed(MainActivity a) {
        return ((MessagePage) a.findViewById(R.id.lscs_messagepage)).getPullToRefreshable().getRefreshableView();
    }

    /** The row of the feed's first topic, below the header views (the tall screen shows it). */
    private static View topRow(MainActivity a) {
        ListView l = feed(a);
        // getChildAt counts only on-screen children, so adapter position headerCount maps to child
        // headerCount minus firstVisiblePosition. With 2 headers and the list at position 0, the
        // first topic is child 2; once the list scrolls past that topic, the index falls outside
        // the children and getChildAt gives null.
        return l.getChildAt(l.getHeaderViewsCount() - l.getFirstVisiblePosition());
    }

    /** The feed's topic titles, top first. */
    private static List<String> titles(MainActivity a) {
        ListView l = feed(a);
        List<String> t = new ArrayList<String>();
        // Walks the adapter positions between the headers and the footers. With 1 header, 20 rows
        // and 1 footer, getCount is 22 and i runs from 1 to 20.
        for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
            Object o = l.getItemAtPosition(i);
            // Rows that are not FeedItem objects are skipped, so the result holds topic titles
            // only.
            if (o instanceof CSProto.FeedItem) {
                t.add(((CSProto.FeedItem) o).getTopic().getTitle());
            }
        }
        return t;
    }

    private static boolean waitForTop(final MainActivity a, final String title) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty check comes first so that get(0) is never called on a feed that is
                // still empty.
                return !titles(a).isEmpty() && titles(a).get(0).equals(title);
            }
        }, 8000);
    }

    /**
     * The user pulls the feed down from the banner, once the feed is not refreshing and the banner is
     * not turning (a touch on a turning banner catches it, and the pull does not start).
     */
    private static void pull(MainActivity a) throws Exception {
        final PullToRefreshListView list = ((MessagePage) a.findViewById(R.id.lscs_messagepage)).getPullToRefreshable();
        // The banner is a ViewPager subclass, and its private mScroller is read by reflection to
        // tell whether a page turn is still animating.
        Field f = ViewPager.class.getDeclaredField("mScroller");
        f.setAccessible(true);
        final Scroller turn = (Scroller) f.get(((BannerWithIndicator) a.findViewById(R.id.home_banner)).getBanner());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once no refresh is running and the scroller's elapsed time exceeds its
                // duration, meaning the last turn has ended. The waitFor result is not checked, so
                // the swipe still happens after 5000 ms.
                return !list.isRefreshing() && turn.timePassed() > turn.getDuration();
            }
        }, 5000);
        // Drags at x 100 from y 60 to y 400, a 340 px downward pull that starts on the banner at
        // the top of the feed.
        swipe(list, 100, 60, 100, 400);
    }

    private static String unique(String s) {
        // Appends the nanosecond clock modulo 1000000, a suffix from 0 to 999999, so "t" may
        // become "t482913" and differs between runs.
        return s + System.nanoTime() % 1000000;
    }

    @Test
    public void feedShowsEliteTopicsAndBannerAndPullRefreshes() throws Exception {
        String first = unique("据点攻防心得");
        // The topic is created before home(), so the first feed load can already contain it.
        hotTopic(first);
        MainActivity a = home();
        assertTrue(waitForTop(a, first));
        assertTrue(texts(topRow(a)).contains(first));
        Banner banner = ((BannerWithIndicator) a.findViewById(R.id.home_banner)).getBanner();
        List<String> pages = new ArrayList<String>();
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            pages.add(String.valueOf(banner.getAdapter().getPageTitle(i)));
        }
        // The assertion message is the list of collected titles, so a failure shows which pages
        // were present.
        assertTrue(pages.toString(), pages.contains("春季赛开赛公告") && pages.contains("据点图进攻思路"));

        String newer = unique("高台守点技巧");
        hotTopic(newer);
        // The second topic is added only after the feed is shown, so it can reach the list only
        // through the pull refresh, and it must then sit above the earlier one.
        pull(a);
        assertTrue(waitForTop(a, newer));
        assertTrue(texts(topRow(a)).contains(newer));
    }

    /** Taps each banner page in turn: the page shown is the item whose title goes with it, one view a page. */
    private static void eachPageIsItsOwnItem(Banner banner) throws Exception {
        // Automatic switching is stopped first so that the page cannot turn between setCurrentItem
        // and the tap.
        banner.stopSwitching();
        // A one-element array lets the lambda record the tapped ad, because a captured local must
        // be effectively final.
        final CSProto.AdStruct[] tapped = new CSProto.AdStruct[1];
        banner.setClickListener(ad -> tapped[0] = ad);
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            banner.setCurrentItem(i, false);
            idle(200);
            // Cleared before each tap so that an ad recorded on the previous page cannot satisfy
            // this page's check.
            tapped[0] = null;
            long t = SystemClock.uptimeMillis();
            // A DOWN event and an UP event 50 ms later at the banner's centre form a tap on
            // whichever page is current.
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, banner.getWidth() / 2f, banner.getHeight() / 2f, 0));
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, banner.getWidth() / 2f, banner.getHeight() / 2f, 0));
            idle(200);
            // The tapped ad's name must equal the title the adapter gives for page i, so each page
            // view stays paired with its own item.
            assertEquals(String.valueOf(banner.getAdapter().getPageTitle(i)), tapped[0].getName());
        }
        // no views of pages that are gone are kept
        assertTrue(banner.getChildCount() + " views", banner.getChildCount() <= banner.getAdapter().getCount());
    }

    @Test
    public void bannerShowsNewBannersAfterARefresh() throws Exception {
        MainActivity a = home();
        final Banner banner = ((BannerWithIndicator) a.findViewById(R.id.home_banner)).getBanner();
        // the banners, then the banner ad: a page without a title
        assertTrue(waitFor(() -> {
            for (int i = 0; i < banner.getAdapter().getCount(); i++) {
                if (banner.getAdapter().getPageTitle(i).length() == 0) {
                    return true;
                }
            }
            return false;
        }, 8000));
        eachPageIsItsOwnItem(banner);
        // a new banner is put first on the server; the banner ad goes before it
        final StubServer.Ptb[] recommend = new StubServer.Ptb[1];
        // server.on returns the handler it replaces. The new handler calls that old one and
        // inserts an extra ad at index 0 of its reply, and the array lets the lambda refer to the
        // handler before the assignment completes.
        recommend[0] = server.on(300, b -> ((CSProto.GetRecommendDataSC) recommend[0].handle(b)).toBuilder()
                .addAds(0, CSProto.AdStruct.newBuilder().setName("新赛季海报").setAdPicUrl("http://img.example/files/ads/2.png")).build());
        try {
            pull(a);
            // The new titled banner is expected at page 1, because the untitled ad page is placed
            // ahead of it.
            assertTrue(waitFor(() -> "新赛季海报".equals(String.valueOf(banner.getAdapter().getPageTitle(1))), 8000));
        } finally {
            // Putting the kept handler back leaves later tests on the stock reply, even if the
            // wait above fails.
            server.on(300, recommend[0]);
        }
        // Rechecking after the refresh shows that pages rebuilt from the new data still match
        // their items and keep no stale views.
        eachPageIsItsOwnItem(banner);
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        String p = unique("翻页") + "-";
        // Creates eleven topics with suffixes 0 to 10. The feed is expected newest first, so p+10
        // leads and p+0, the oldest, is not on the first page.
        for (int i = 0; i <= 10; i++) {
            hotTopic(p + i);
        }
        final MainActivity a = home();
        assertTrue(waitForTop(a, p + 10));
        assertFalse(titles(a).contains(p + 0));
        ((MessagePage) a.findViewById(R.id.lscs_messagepage)).performLoadMore();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(a).contains(p + 0);
            }
        }, 8000));
        // After loading more, the entry directly above p+0 must be p+1, so the appended page
        // continues in order from where the first page ended.
        assertEquals(p + 1, titles(a).get(titles(a).indexOf(p + 0) - 1));
    }

    @Test
    public void failedRefreshKeepsTheFeedAndSaysSo() throws Exception {
        String title = unique("断网前的精华");
        hotTopic(title);
        MainActivity a = home();
        assertTrue(waitForTop(a, title));
        ptbAt("127.0.0.2");
        try {
            pull(a);
            assertTrue(waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.network_error));
                }
            }, 8000));
            // The network error must leave the loaded list in place, with the same topic still
            // first.
            assertEquals(title, titles(a).get(0));
        } finally {
            ptbAt("127.0.0.1");
        }
    }

    @Test
    public void publicNumberStripOpensTheAccountList() throws Exception {
        MainActivity a = home();
        View strip = a.findViewById(R.id.wanba_publicnumber);
        assertTrue(texts(strip).contains("星域先锋官方"));
        strip.performClick();
        assertEquals(PublicNumberAccountListFragment.class.getName(), started(a).getComponent().getClassName());
    }

    /** The pop-up ad shown over a, or null. */
    private static Dialog popUpAd(final MainActivity a) throws Exception {
        final Dialog[] ad = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every dialog shown so far and keeps one that is a PopUpAdDialog, still
                // showing, and has this activity as its base context. This means an ad left over
                // from an earlier launch in the same test does not count.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof PopUpAdDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == a) {
                        ad[0] = d;
                    }
                }
                return ad[0] != null;
            }
        }, 3000);
        // Stays null if no matching dialog appears within 3000 ms, and the second launch in
        // popUpAdShowsOnceAndOpensItsLink relies on that.
        return ad[0];
    }

    @Test
    public void popUpAdShowsOnceAndOpensItsLink() throws Exception {
        later();
        ActivityController<MainActivity> c = launch(null);
        Dialog ad = popUpAd(c.get()); // on the first start, once the ads have arrived
        // Tapping the picture must both close the dialog and start a VIEW intent for the ad's
        // link.
        ad.findViewById(R.id.ad_image).performClick();
        assertFalse(ad.isShowing());
        Intent view = started(c.get());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("http://www.example/update?gameid=13&"));
        quit(c);

        // A second launch must show no pop-up ad, so the ad appears once rather than on every
        // start.
        assertNull(popUpAd(launch(null).get()));
    }

    /** Likes the feed's top topic from its "more" menu. */
    private static void likeTop(MainActivity a) {
        // Opens the row's more menu. The latest popup window is taken as that menu, and its first
        // entry must read as the like label before item1 is tapped.
        topRow(a).findViewById(R.id.userAction).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(a.getString(R.string.showmore_zan), ((TextView) more.getContentView().findViewById(R.id.text1)).getText().toString());
        more.getContentView().findViewById(R.id.item1_layout).performClick();
    }

    @Test
    public void signedInUserLikesATopicFromTheFeed() throws Exception {
        String title = unique("值得一赞");
        hotTopic(title);
        MainActivity a = home();
        // Signing up before the like is the only step that separates this test from
        // guestLikeAsksToSignIn, where the same tap leads to LoginFragment.
        signUp(a);
        assertTrue(waitForTop(a, title));
        likeTop(a);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.article_support_suc));
            }
        }, 5000));
    }

    @Test
    public void guestLikeAsksToSignIn() throws Exception {
        String title = unique("游客想赞");
        hotTopic(title);
        MainActivity a = home();
        assertTrue(waitForTop(a, title));
        likeTop(a);
        assertEquals(LoginFragment.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void headerShortcutsOpenTheGameGroups() throws Exception {
        MainActivity a = home();
        // With no game installed, the enter-game shortcut only raises the download question. That
        // dialog is dismissed so the next lookup finds the new dialog.
        a.findViewById(R.id.tvEnterGame).performClick(); // 进入游戏: the game is not installed
        assertEquals(a.getString(R.string.download_game_query),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        a.findViewById(R.id.heroGonglue).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("使用该功能需要下载插件");
            }
        }, 5000));
        ShadowDialog.getLatestDialog().dismiss();

        // Each row holds a view id name, the title expected in the KEY_TITLE extra, and two texts
        // the opened screen must show. A null fourth entry skips the last check.
        String[][] groups = {{"gameNews", a.getString(R.string.game_news), "新闻公告", "版本更新"},
                {"tacticalAnalysis", a.getString(R.string.tactical_anasysis), "地图战术", "阵容搭配"},
                {"noviceGuide", a.getString(R.string.novice_guide), "新手十问", null}};
        for (String[] g : groups) {
            // getIdentifier resolves each view id from its name, which lets the rows list views as
            // strings.
            a.findViewById(a.getResources().getIdentifier(g[0], "id", a.getPackageName())).performClick();
            Intent i = started(a);
            assertEquals(StrategyFragment.class.getName(), i.getComponent().getClassName());
            assertEquals(g[1], i.getStringExtra(StrategyFragment.KEY_TITLE));
            // The launched intent is used to build the target activity, whose screen text must
            // contain the title and the listed strings after 300 ms of idle time.
            Activity s = Robolectric.buildActivity(StrategyFragment.class, i).setup().get();
            idle(300);
            String screen = screen(s);
            assertTrue(screen, screen.contains(g[1]) && screen.contains(g[2]) && (g[3] == null || screen.contains(g[3])));
        }

        a.findViewById(R.id.video).performClick();
        Intent v = started(a);
        assertEquals(VideoFragment.class.getName(), v.getComponent().getClassName());
        // The game id extra is read with a default of 0, so a missing extra fails the comparison
        // with 13.
        assertEquals(13, v.getIntExtra(VideoFragment.KEY_GAMEID, 0));
        final Activity videos = Robolectric.buildActivity(VideoFragment.class, v).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The two labels must appear in this order, separated by a line break in the
                // screen text.
                return screen(videos).contains("精彩集锦\n新手教学");
            }
        }, 5000));
    }

    @Test
    public void bottomTabsSwitchPages() throws Exception {
        MainActivity a = home();
        MainPager pager = (MainPager) a.findViewById(R.id.pager);
        // Pairs each tab id with the pager index it should select. Home comes last so the test
        // ends on the starting tab.
        int[][] tabs = {{R.id.rel_social, 1}, {R.id.rel_discovery, 2}, {R.id.rel_live, 3}, {R.id.rel_mine, 4}, {R.id.rel_home, 0}};
        for (int[] t : tabs) {
            a.findViewById(t[0]).performClick();
            idle(100);
            assertEquals(t[1], pager.getCurrentItem());
            assertTrue(a.findViewById(t[0]).isSelected());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_live).getVisibility());
    }

    @Test
    public void settingsAndPublishEntriesOpen() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.rel_mine).performClick();
        // The settings entry is on the mine page and the publish entry is on the social page, so
        // each tab is opened before its entry is tapped.
        a.findViewById(R.id.tvMineSetting).performClick();
        assertEquals(SettingFragment.class.getName(), started(a).getComponent().getClassName());
        a.findViewById(R.id.rel_social).performClick();
        a.findViewById(R.id.publish).performClick();
        assertEquals(AddPublishFragment.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void discoveryShowsTheGamesPage() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.rel_discovery).performClick();
        idle(600);
        WebView page = (WebView) a.findViewById(R.id.hostwebview);
        View p = page;
        // Climbs the web view's ancestors until one contains a view with the id title, and that
        // view's text is then checked.
        while (p.findViewById(R.id.title) == null) {
            p = (View) p.getParent();
        }
        assertEquals("星域先锋", ((TextView) p.findViewById(R.id.title)).getText().toString());
        // The tab loads the bundled asset page, and getLastLoadedUrl reports the last URL passed
        // to loadUrl.
        assertEquals("file:///android_asset/defaultdiscovery/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void skinRecoloursTheOpenedPage() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.rel_mine).performClick();
        a.findViewById(R.id.tvMineSetting).performClick();
        Activity settings = Robolectric.buildActivity(SettingFragment.class, started(a)).setup().get();
        assertEquals(0xFFFFE082, ((TextView) settings.findViewById(R.id.title)).getCurrentTextColor());
    }

    private static int uploaded(String group) {
        int n = 0;
        // Iterates while holding the list's monitor, so code that locks the same list cannot
        // change it mid-loop.
        synchronized (server.account.statistics) {
            for (PlatTjStruct s : server.account.statistics) {
                // Sums the values of the entries for game id 13 and the given key. Entries (13,
                // 1304, 1), (13, 1304, 2) and (12, 1304, 5) give 3 for 1304.
                if (s.getTjGameId() == 13 && s.getTjKey().equals(group)) {
                    n += s.getTjIntValue();
                }
            }
        }
        return n;
    }

    @Test
    public void groupTapsAreCountedAndUploadedAtTheNextLaunch() throws Exception {
        later();
        ActivityController<MainActivity> c = launch(null);
        IntentForwardUtils.gotoZqActivity(c.get(), 13, 13, "星域先锋");
        Activity zone = next(c.get());
        idle(1000);
        // The count is read before the tap, because entries from earlier tests may already be
        // stored on the server.
        int before = uploaded("1304");
        zone.getWindow().getDecorView().findViewWithTag("13_1304").performClick();
        quit(c);

        quit(launch(null));
        // After one more launch the total has grown by exactly 1, and a third launch leaves it
        // unchanged, so the counted tap is uploaded once and not sent again.
        assertEquals(before + 1, uploaded("1304"));
        launch(null);
        assertEquals(before + 1, uploaded("1304"));
    }
}
