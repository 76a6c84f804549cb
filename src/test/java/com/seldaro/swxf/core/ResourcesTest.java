/*
 * Opens every screen of the app, grouped by area, from a running MainActivity and checks that each
 * one inflates. Each entry pairs an expected name with an action. Either the action starts an
 * activity, which openAll picks up from the recorded intents, builds, shows for a second and tears
 * down, or it shows a fragment or pager page inside MainActivity and checks its view there.
 * Failures are collected per screen, so one run lists every broken screen. A last test reads the
 * player's texts from consecutive string resource ids.
 */
package com.seldaro.swxf.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.streamingplayer.MainPlayerActivity;
import com.seldaro.swxf.AppTest;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.ui.VideoActivity;
import com.seldaro.yxgllib.activity.PluginHostActivity;
import com.seldaro.yxgllib.ui.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import CSProtocol.CSProto;

import static com.seldaro.yxgllib.utils.IntentForwardUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen of an area opens once from the running app and inflates. */
public class ResourcesTest extends AppTest {

    /**
     * An action run against the home activity: it either starts an activity or shows a fragment
     * and checks it itself.
     */
    private interface Open {
        void on(MainActivity home) throws Exception;
    }

    /**
     * Packs the expected name and its action into one varargs element for openAll, which reads
     * them back at index 0 and 1.
     */
    private static Object[] s(String name, Open open) {
        return new Object[]{name, open};
    }

    private static Intent started(MainActivity home) {
        // Activities started from the home activity's context are recorded on its shadow, and
        // those started from the application context on the application's; the home one is checked
        // first. Reading an intent consumes it, so each screen sees only what it started itself.
        Intent i = shadowOf(home).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens each screen (an activity it starts, or a fragment it shows in MainActivity); lists every one that fails. */
    private void openAll(Object[]... screens) throws Exception {
        // One app start serves every screen in the list, so each action must leave MainActivity as
        // it found it.
        MainActivity home = startApp(false);
        List<String> failed = new ArrayList<String>();
        for (Object[] s : screens) {
            String name = (String) s[0];
            try {
                ((Open) s[1]).on(home);
                Intent i = started(home);
                // A null intent means the action started no activity, as with frag and page, which
                // make their own checks.
                if (i != null) {
                    ActivityController<? extends Activity> c;
                    synchronized (server.ysx) { // replies come after the first frame, as on a device
                        // Builds the activity named by the intent's component with that same
                        // intent, so its extras reach it, and runs it through setup.
                        c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                                .asSubclass(Activity.class), i).setup();
                    }
                    shown();
                    // The expected name is compared with the activity's simple class name, so
                    // entries that start an activity must be named after that class.
                    assertEquals(name, c.get().getClass().getSimpleName());
                    // Taking the activity down before the next entry keeps screens from piling up
                    // on the main looper.
                    c.pause().stop().destroy();
                }
            } catch (Throwable t) {
                // Any throwable, assertion or crash alike, is recorded with the screen's name, and
                // the loop moves on to the next screen.
                failed.add(name + ": " + t);
            }
        }
        // The message gives the count and then one failed screen per line.
        assertTrue(failed.size() + " screens failed:\n" + String.join("\n", failed), failed.isEmpty());
    }

    /** Stays on the screen a second: views some screens look up after their display delay are there. */
    private static void shown() throws InterruptedException {
        // Advances the main looper's clock by one second and runs what was posted for that time,
        // then lets queued work settle with idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle(200);
    }

    private static Open frag(final BaseFragment f, final Bundle args) {
        // The fragment instance is created once, when the list is built, and this action shows
        // that same instance.
        return home -> {
            home.startFragment(f, args);
            shown();
            // Passes only if this fragment now fills the R.id.root container and has inflated a
            // view.
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.root) == f && f.getView() != null);
            // Popping returns home to its shell, so the next entry starts from the same state.
            home.popFragment();
            idle(100);
        };
    }

    private static int uid() {
        // The signed-in user's id from the engine's settings, for screens opened on the current
        // user.
        return com.seldaro.yxgl.engine.AppEngine.getInstance().getSettings().getUserId();
    }

    private static CSProto.GoodsStruct goods() {
        // A fixed goods entry, id 101 for game 13, for screens that take goods in their intent.
        return CSProto.GoodsStruct.newBuilder().setGoodsId(101).setGameId(13).setGoodsName("星域先锋 月卡").build();
    }

    private static Open page(final int n) {
        return home -> {
            // Looks for the pager inside whatever fragment currently fills R.id.root, which is the
            // shell after startApp.
            ViewPager p = pager(home.getSupportFragmentManager().findFragmentById(R.id.root).getView());
            p.setCurrentItem(n);
            shown();
            // Asks the adapter for the fragment at the page index; selecting the page must have
            // given that fragment a view.
            Fragment f = ((android.support.v4.app.FragmentPagerAdapter) p.getAdapter()).getItem(n);
            assertTrue("page " + n + " has no view", f.getView() != null);
        };
    }

    private static ViewPager pager(View v) {
        // Depth-first: returns the view itself if it is a pager, otherwise the first pager found
        // among its children in order, or null.
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        // The loop condition also checks for ViewGroup, so a leaf that is not a pager ends the
        // search at once with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = pager(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static Bundle args(Object... kv) {
        Bundle b = new Bundle();
        // Reads keys and values in turn: args("key_tid", 1, "need_get_article", true) gives int
        // key_tid 1 and boolean need_get_article true. Any other value is cast to String, and an
        // odd count reads past the array's end.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer) {
                b.putInt((String) kv[i], (Integer) kv[i + 1]);
            } else if (kv[i + 1] instanceof Boolean) {
                b.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
            } else {
                b.putString((String) kv[i], (String) kv[i + 1]);
            }
        }
        return b;
    }

    /** Start path and shell, account, user centre, friends, rankings, shop, love accounts, messages, settings. */
    @Test
    public void shellAndUserScreensInflate() throws Exception {
        // Pages 2 to 4 of the shell's pager are checked in place; the remaining entries start an
        // activity through IntentForwardUtils or an explicit intent.
        openAll(
                s("DZBMainFragment page 2", page(2)), s("DZBMainFragment page 3", page(3)), s("DZBMainFragment page 4", page(4)),
                s("MessageCenterFragment", frag(new MessageCenterFragment(), null)),
                s("UpdateTipFragment", frag(new UpdateTipFragment(), null)),
                s("LoginFragment", home -> LoginManager.getInstance().doLogin(home)),
                s("OauthHelperFragment", home -> gotoOauthHelperActivity(home)),
                s("WanbaLoginFragment", home -> gotoWanbaLoginActivity(home)),
                s("WanbaRegisterFragment", home -> gotoWanbaRegisterActivity(home)),
                s("NewMessageCenterFragment", home -> gotoMessageCenterActivity(home, 0)),
                s("UserCenterFragment", home -> gotoUserCenterActivity(home, uid(), "0", 0)),
                s("EditUserInfoFragment", home -> gotoEditInfoFragment(home)),
                s("EditUserInfoInputActivity", home -> gotoEditUserInfoInputActivity(home, 0, "昵称")),
                s("ChooseAreaActivity", home -> gotoChooseAreaActiviy(home)),
                s("MyFriendFragment", home -> gotoMyFriendActivity(home, uid(), 0)),
                s("FriendsCircleFragment", home -> gotoFriendCircleActivity(home)),
                s("PublicNumberAccountListFragment", home -> gotoPublicNumberAccountListActivity(home)),
                s("PublicNumberUserCenterFragment", home -> gotoPublicNumberUserCenterActivity(home, uid(), false)),
                s("ActiveRankingFragment", home -> gotoActiveRankingActivity(home, 13, 0)),
                s("BBSUserListView", home -> gotoExpertRankActiviy(home, 13, false)),
                s("AcceptUsersRankingListFragment", home -> gotoAcceptRankingActivity(home, 13, "星域先锋")),
                s("ShopFragment", home -> gotoShopActivity(home)),
                s("CommodityDetailFragment", home -> gotoGoodsDetailActivity(home, 101)),
                s("ShopSureOrderFragment", home -> gotoSureOrderActivity(home, goods(), 13)),
                s("WanbaEggSureOrderFragment", home -> gotoWanbaEggSureOrderFragment(home, goods())),
                s("EggSureOrderFragment", home -> home.startActivity(new Intent(home, EggSureOrderFragment.class)
                        .putExtra(EggSureOrderFragment.KEY_EGG_EXCHANGE_INFO, goods().toByteArray()))),
                s("WanbaEggExchange", home -> gotoWanbaEggExchangeActivity(home)),
                s("MyEggRecordFragment", home -> gotoEggExchangeRecord(home)),
                s("GetWanbaEggFragment", home -> gotoGetWanbaDanActivity(home)),
                s("InvatationCodeExchangeFragment", home -> gotoInvatationCodeExchangeFragment(home)),
                s("MineOrderFragment", home -> gotoMyOrderActivity(home)),
                s("ShopOrderDetailFragment", home -> gotoOrderDetailActivity(home, CSProto.OrderStruct.newBuilder().setOrderId("1")
                        .setGoodsId(101).setGoodsName("星域先锋 月卡").build())),
                s("WanBaDanHelp", home -> gotoWanBaDanHelpActivity(home)),
                s("WanBaDouHelp", home -> gotoWanBaDouHelpActivity(home)),
                s("LoveAccountFragment", home -> gotoLoveActivity(home, 13)),
                s("LoveAccountAddFragment", home -> gotoLoveAddActivity(home, 13)),
                s("LoveAccountManageFragment", home -> gotoLoveManagerActivity(home, 13)),
                s("SettingFragment", home -> gotoSettingActivity(home)),
                s("AboutFragment", home -> gotoAboutWanbaActivity(home)),
                s("FeedBackView", home -> gotoFeedsBackActivity(home, 0)));
    }

    /** Content and community screens. */
    @Test
    public void contentScreensInflate() throws Exception {
        // Fragments shown inside MainActivity get their arguments from args, and the remaining
        // entries start activities. AgreeManagerSucFragment is listed twice, differing only in the
        // last argument, 0 and 2.
        openAll(
                s("BluePrintDetailFragment", frag(new BluePrintDetailFragment(),
                        args("key_tid", 1, "need_get_article", true))),
                s("NewSpecialAreaListFragment", frag(new NewSpecialAreaListFragment(),
                        args("is_for_add_follow", false))),
                s("ArticleListFragment", frag(new ArticleListFragment(), args("groupType", 0, "title", "攻略"))),
                s("DiscoveryUserFragment", frag(new DiscoveryUserFragment(new ArrayList<CSProto.StForumUser>()), null)),
                s("RecommendFollowSpecialAreaFragment", frag(new RecommendFollowSpecialAreaFragment(), null)),
                s("FeedsFragment", home -> gotoFeedsActivity(home, 13)),
                s("ArticleListActivity", home -> gotoNewGonglueActivity(home, "攻略")),
                s("ArticleDetailFragment", home -> gotoArticleDetailActivity(home, 1, false)),
                s("StrategyFragment", home -> gotoSplecialGroupActivity(home, "战术分析", 13)),
                s("StrategyActivity", home -> home.startActivity(new Intent(home, StrategyActivity.class))),
                s("StrategyDiagramActivity", home -> gotoStrategyDiagram(home)),
                s("PluginHostActivity", home -> home.startActivity(new Intent(home, PluginHostActivity.class)
                        .putExtra(com.seldaro.yxgllib.data.H5PluginManager.OPEN_H5_TAG, "index.html"))),
                s("CommunityDetailFragment", home -> gotoCommunityDetailActivity(home, 1)),
                s("ThreadDetailFragment", home -> gotoThreadDetailActivity(home, 1, 1, uid(), 13)),
                s("PublishGenTieFragment", home -> gotoPublishGenTieActivity(home, 1, false, true)),
                s("MoreDaShangUsersFragment", home -> gotoMoreDashangUsersActivity(home, 1, "标题", "作者", uid())),
                s("BBSListViewFragment", home -> gotoAskListActivity(home, 13, 0)),
                s("BBSReplyListView", home -> home.startActivity(new Intent(home, BBSReplyListView.class)
                        .putExtra(BBSReplyListView.KEY_FATHER_POSTID, 1).putExtra(BBSReplyListView.KEY_GAMEID, 13))),
                s("BBSHelpView", home -> gotoBBSHelpActivity(home, "ask_sns_guide.html", "帮助")),
                s("SearchFragment", home -> gotoBBSSerchActivity(home)),
                s("DsShowDetailFragment", home -> gotoDsDetailActivity(home)),
                s("AskDetailActivity", home -> gotoAskDetail(home, 1, false)),
                s("AnswerDetailActivity", home -> gotoAnswerDetail(home, 1, 0, 13, uid(), 1, false)),
                s("PublishAskFragment", home -> gotoPublishAskActiviy(home)),
                s("PublishFragment", home -> gotoPublishAcitivty(home)),
                s("AddPublishFragment", home -> gotoAddPublishActivity(home)),
                s("AddTagFragment", home -> gotoAddTagActivity(home, 13)),
                s("SearchTagFragment", home -> gotoSearchTagFragment(home, 13)),
                s("BrowseTagFragment", home -> gotoBrowseTagActivity(home, CSProto.TagItem.newBuilder().setId(1).setName("攻略").setGameId(13).build())),
                s("BrowseRewardTagFragment", home -> gotoBrowseRewardActivity(home, 10)),
                s("SpecialAreaFragment", home -> gotoZqActivity(home, 13, 13, "星域先锋")),
                s("SpecialAreaManageFragment", home -> gotoSpecialAreaManageActivity(home, 13, 1, "星域先锋")),
                s("SpecialAreaAddPublishActivity", home -> gotoSpecialAreaAddPublishActiviy(home, 13, "星域先锋")),
                s("AddGameSpecialAreaFragment", home -> gotoAddSpecialAreaActivity(home)),
                s("ApplyToBeManagerFragment", home -> gotoApplyManagerActivity(home, 13, "星域先锋")),
                s("ManagerDiscreptionFragment", home -> gotoManagerDiscreptionActivity(home)),
                s("ManagercheckUserCenterFragment", home -> gotoManagerCheckUserCenterActivity(home, 1, 13, "星域先锋")),
                s("AgreeManagerSucFragment", home -> gotoAgreeManagerSucActivity(home, "星域先锋", "玩家", 0)),
                s("AgreeManagerSucFragment", home -> gotoAgreeManagerSucActivity(home, "星域先锋", "玩家", 2)),
                s("ApplyZhuanJiaFragment", home -> gotoBecomeExpertActivity(home)),
                s("CollectionsFragment", home -> gotoCollectionActivity(home)),
                s("ShareFragment", home -> gotoShareActivity(home, "标题", "内容", "http://img.example/files/a.html", false, 0, 0)),
                s("ReportFragment", home -> gotoReportActivity(home, 1, 1, false)),
                s("WebFragment", home -> gotoWebActivity(home, "http://img.example/files/games/13/news.html")),
                s("LargePhotoActivity", home -> gotoLargePhotoActivity(home, "http://img.example/files/games/13/logo.png")));
    }

    /** Video, live room, anchors, gifts, recharge and the player demo. */
    @Test
    public void videoScreensInflate() throws Exception {
        // The live room screen reads the anchor's house id and anchor id from this LiveInfo; both
        // are set to 31.
        final LiveInfo live = new LiveInfo();
        live.setAnchor_house_id("31");
        live.setAnchor_id("31");
        // The entry named MainActivity is the streaming player's own MainActivity, since names are
        // matched by simple class name.
        openAll(
                s("ShowLiveFragment", frag(new ShowLiveFragment(), null)),
                s("AnchorInfoFragment", frag(new AnchorInfoFragment(), args(
                        AnchorInfoFragment.TYPE_WB_USERID, 901, AnchorInfoFragment.TYPE_YXS_USERID, 901, AnchorInfoFragment.TYPE_USER_FLAG, 1))),
                s("AnchorInfoPageFragment", frag(new AnchorInfoPageFragment(), args(
                        AnchorInfoFragment.TYPE_WB_USERID, 901, AnchorInfoFragment.TYPE_YXS_USERID, 901, AnchorInfoFragment.TYPE_USER_FLAG, 1))),
                s("VideoFragment", home -> gotoVideoActivity(home, 13)),
                s("VideoCommentFragment", home -> gotoVideoDetailActivity(home, 1, false)),
                s("VideoActivity", home -> home.startActivity(new Intent(home, VideoActivity.class)
                        .putExtra("videoUrl", "http://img.example/files/videos/v1.mp4"))),
                s("VideoWatchingActivity", home -> gotoVideoWatchingActivity(home, "501")),
                s("VideoRewardMoreActivity", home -> gotoVideoRewardMoreActivity(home, "视频", "作者", "501", "901")),
                s("MoreRecommendVideoActivity", home -> gotoMoreRecommendVideoActivity(home, "1")),
                s("VideoLivingActivity", home -> gotoGameLiveDetail(home, live)),
                s("AnchorInfoActivity", home -> gotoAnchorInfoDetail(home, "31")),
                s("RechargeActivity", home -> gotoRechareActivity(home)),
                s("MainActivity", home -> home.startActivity(new Intent(home, com.ixsatro.streamingplayer.MainActivity.class))),
                s("MainPlayerActivity", home -> home.startActivity(new Intent(home, MainPlayerActivity.class)
                        .putExtra("url", "http://localhost:80/files/video/501.mp4"))));
    }

    /** MainPlayerActivity reads its texts by number: each number holds the text of its line. */
    @Test
    public void playerTextsByNumber() {
        // Entry i is the text expected at string id 2131099654 plus i, and a null entry skips that
        // id; for example, entry 3 must read "正在连接…" at the base id plus 3.
        String[] texts = {"连接失败", "连接超时", null, "正在连接…", "已连接", "缓冲中", "正在播放", null, "已暂停", "播放结束", "播放出错，已停止"};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                assertEquals(texts[i], RuntimeEnvironment.getApplication().getString(2131099654 + i));
            }
        }
    }
}
