/*
 * Runs the app's main screen: a four-page MainPager fed by an inner adapter, plus a bottom tab bar
 * whose taps and the pager's page changes both go through the same per-tab handlers, which set
 * selection states, the top-bar title and mCurrChildId. The third page and its tab switch between
 * live, message-center and shop variants according to IsNeedShowLiveManaget and
 * AppEngine.sIsResLimit, checked the same way in init, in the page listener and in the adapter. A
 * Timer requests tab badge counts every five minutes. The replies land in handleHttpResponse and
 * are stored in UpdateBadgeManager, while UI events 1004 and 1007 redraw the badges. Broadcasts
 * and pause or resume calls are passed on to the child fragments.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.widget.MainPager;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the tab views and as the UIEventListener for the ids added in
 * registerEvent.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, UIEventListener {

    /**
     * The pager always has four pages, although there are more tab views: shop, message and live
     * all share index 2 (PAGE_SHOP).
     */
    public static final int PAGE_COUNT = 4;
    public static final int PAGE_HOME = 0;
    public static final int PAGE_ZQ = 1;
    public static final int PAGE_SHOP = 2;
    public static final int PAGE_MINE = 3;
    private FragmentPagerAdapter mAdapter;
    private TextView mTopBarTitle;
    private ImageView mPublishBtn;
    private TextView mSpecialAreaEdit;

    private RelativeLayout relHome;
    private RelativeLayout relZq;
    private RelativeLayout relShop;
    private RelativeLayout relLive;
    private RelativeLayout relMsg;

    private RelativeLayout relMine;
    private RelativeLayout rel_add;

    private TextView tvHome;
    private TextView tvZq;
    private TextView tvShop;
    private TextView tvMine;
    private TextView tvLive;
    private TextView tvMsg;

    private MainPager mViewPager;
    /**
     * Holds the page index chosen by the last tab handler. onMsgClick and onLiveClick also store
     * PAGE_SHOP. onClick compares this value with the pager's current item to decide whether to
     * switch pages.
     */
    private int mCurrChildId = 0;
    private ImageView ivZqBadge;
    private TextView tvMineBadge;
    private TextView tvMineBadgeSmall;

    private ImageView ivSetting;

    private View topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are added on every view creation and removed in onDestroyView, so the two stay
        // paired when the view is recreated.
        registerEvent(); // 添加UI事件监听
        View contentView = inflater.inflate(R.layout.fragement_main, container, false);
        init(contentView);
        return contentView;
    }

    /**
     * Adds exactly the five ids that handleUIEvent switches on. A new id must be added here, in
     * unReigsterEvent and in the switch.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1007, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1004, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1033, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1044, this);
    }

    /**
     * Removes the same five ids that registerEvent adds. Keep the two lists in step.
     */
    private void unReigsterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1007, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1004, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1033, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1044, this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * Order matters here: the adapter and mViewPager are set up before relHome.performClick,
     * because onClick calls mViewPager.getCurrentItem. Clicking first would hit a null mViewPager.
     */
    protected void init(View contentView) {
        mPageName = "MainFragment";
        topBar = contentView.findViewById(R.id.topbar);
        tvHome = (TextView) contentView.findViewById(R.id.tvHome);
        tvZq = (TextView) contentView.findViewById(R.id.tvZq);
        tvShop = (TextView) contentView.findViewById(R.id.tvShop);
        tvLive = (TextView) contentView.findViewById(R.id.tv_live);
        tvMine = (TextView) contentView.findViewById(R.id.tvMine);
        tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);

        relHome = (RelativeLayout) contentView.findViewById(R.id.rel_home);
        relHome.setOnClickListener(this);
        relZq = (RelativeLayout) contentView.findViewById(R.id.rel_zq);
        relZq.setOnClickListener(this);
        relShop = (RelativeLayout) contentView.findViewById(R.id.rel_shop);
        relLive = (RelativeLayout) contentView.findViewById(R.id.rel_live);
        relMsg = (RelativeLayout) contentView.findViewById(R.id.rel_msg);

        // Picks which variant of the third tab is visible. With the live flag on, only live shows.
        // Otherwise sIsResLimit true shows message instead of shop, and false shows shop. In every
        // branch exactly one of the three is visible.
        if (IsNeedShowLiveManaget.getInstance().getIsNeedShowLive()) {
            relShop.setVisibility(View.GONE);
            relMsg.setVisibility(View.GONE);
            relLive.setVisibility(View.VISIBLE);
        } else {
            if(AppEngine.sIsResLimit) {
                relShop.setVisibility(View.GONE);
                relMsg.setVisibility(View.VISIBLE);
            } else {
                relShop.setVisibility(View.VISIBLE);
                relMsg.setVisibility(View.GONE);
            }
            relLive.setVisibility(View.GONE);
        }
        // All three views get the listener even when hidden, because a later 1016 event can make
        // shop visible again.
        relShop.setOnClickListener(this);
        relLive.setOnClickListener(this);
        relMsg.setOnClickListener(this);
        relMine = (RelativeLayout) contentView.findViewById(R.id.rel_mine);
        relMine.setOnClickListener(this);
        rel_add= (RelativeLayout) contentView.findViewById(R.id.rel_add);
        rel_add.setOnClickListener(this);
        ivZqBadge = (ImageView) contentView.findViewById(R.id.ivZqBadge);
        tvMineBadge = (TextView) contentView.findViewById(R.id.tvMineBadge);
        tvMineBadgeSmall = (TextView) contentView.findViewById(R.id.tvMineBadgeSmall);

        ivSetting = (ImageView) contentView.findViewById(R.id.ivSetting);
        mPublishBtn = (ImageView) contentView.findViewById(R.id.enterpublish);
        mPublishBtn.setOnClickListener(this);
        mTopBarTitle = (TextView) contentView.findViewById(R.id.topbartitle);
        // 打开系统设置界面
        ivSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseActivity(), "119", "setup");
                IntentForwardUtils.gotoSettingActivity(getContext());
            }
        });
        mSpecialAreaEdit = (TextView) contentView.findViewById(R.id.specialAreaEdit);

        topBar = contentView.findViewById(R.id.topbar);

        // Pages are built on the child fragment manager, which is the list that handleBroadcast,
        // onFragmentPause and onFragmentResume walk.
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        mViewPager = (MainPager) contentView.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);

        // 默认进入主页
        relHome.performClick();
        tvHome.performClick();
        // Swipes run the same handlers as taps. Index 2 picks its handler with the same two flags
        // as init and the adapter, so all three places must agree or the highlighted tab will not
        // match the page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                if (pos == PAGE_HOME) {
                    onHomeClick();// 首页

                } else if (pos == PAGE_ZQ) {
                    onZqClick();// 球队圈
                } else if (pos == PAGE_SHOP) {
                    if (IsNeedShowLiveManaget.getInstance().getIsNeedShowLive()) {
                        onLiveClick();
                    } else {
                        if(AppEngine.sIsResLimit) {
                            onMsgClick();
                        } else {
                            onShopClick();
                        }
                    }

                } else if (pos == PAGE_MINE) {
                    onMineClick();// 我
                }
            }

            @Override
            public void onPageScrolled(int positionm, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // 查询数据库，如果有新的球队圈就需要显示红点,没有则忽略显示
        if (AppEngine.getInstance().getFamilyDataManager().hasNewFamily()) {
            // updateZqBadges only checks whether the count is above zero, so 1 is enough to show
            // the dot.
            UpdateBadgeManager.getInstance().setNewZqCount(1);
        }

        // 获取我的官方通知
        if (LoginManager.getInstance().isLogin()) {
            // The reply goes to mHandler. handleHttpResponse acts only on arg1 300 and 320.
            HttpHelper.getPlatNotifyList(mHandler);
        }
        // 定时获取数量
        timerGetAllTabsBadge();
        // Draws the stored count at once instead of waiting for the first timer reply.
        updateMineBadge();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unReigsterEvent();
        // The badge timer starts again with the next view
        if (mTimer != null) {
            // Timer.cancel discards scheduled runs, so no badge request starts after the view is
            // gone. mTimer stays non-null, and the second cancel in timerGetAllTabsBadge does
            // nothing harmful.
            mTimer.cancel();
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Replies that fail checkNetworkMsg are dropped before arg1 or obj is read.
        if (!checkNetworkMsg(msg)) return;
        if (msg.arg1 == 300) {
            CSProto.GetRecommendDataSC rsp = (CSProto.GetRecommendDataSC) msg.obj;
            if (null == rsp) return;
            // A ret number of 1 counts as success. Any other value leaves the stored refresh time
            // unchanged.
            if (rsp.getRet().getNumber() == 1) {
                HttpHelper.setRecommendRefreshTime(rsp.getRefreshTime());
            }
        } else if (msg.arg1 == 320) {
            CSProto.GetTabsBadgeSC rsp = (CSProto.GetTabsBadgeSC) msg.obj;
            if (rsp == null) {
                return;
            }
            if (rsp.getRet().getNumber() == 1) {
                // reset runs first, then each listed tab's number is written. If the same tab id
                // appears twice, the later entry wins. Ids not matched below are skipped. A failed
                // reply (ret not 1) leaves the previous counts untouched.
                UpdateBadgeManager.getInstance().reset();
                for (CSProto.TabBadge tabBadge : rsp.getResultsList()) {
                    switch (tabBadge.getTabId()) {
                        case E_TAB_ID_ORIGINAL: // 社区
                            UpdateBadgeManager.getInstance().setNewOriginalCount(
                                    tabBadge.getNum());
                            break;
                        case E_TAB_ID_FRIENDCIRCLE: // 好友圈
                            UpdateBadgeManager.getInstance().setNewFriendCount(
                                    tabBadge.getNum());
                            break;
                        case E_TAB_ID_MSGCENTER_COMMENT: // 评论
                            UpdateBadgeManager.getInstance().setMsgCenterCommentCount(
                                    tabBadge.getNum());
                            break;
                        case E_TAB_ID_MSGCENTER_LIKE: // 喜欢
                            UpdateBadgeManager.getInstance().setMsgCenterLikeCount(
                                    tabBadge.getNum());
                            break;
                        case E_TAB_ID_MSGCENTER_NOTICE: // 通知
                            UpdateBadgeManager.getInstance().setMsgCenterNoticeCount(
                                    tabBadge.getNum());
                            break;
                        case E_TAB_ID_MSGCENTER_FANS: // 粉丝
                            UpdateBadgeManager.getInstance().setNewFanCount(
                                    tabBadge.getNum());
                            break;
                        case E_TAB_ID_COMMUNITY:// 社区热帖
                            UpdateBadgeManager.getInstance().setNewCommunityCount(
                                    tabBadge.getNum());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every tab handler follows this pattern: clear the selected state of the other tab views,
     * select its own pair, log analytics event "112" with a label, store the page index, show
     * ivSetting only for mine, set the title and hide the publish button. Each one ends with
     * topBar GONE.
     */
    private void onHomeClick() {
        topBar.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(getBaseActivity(), "112", "Home");
        relZq.setSelected(false);
        relShop.setSelected(false);
        relMsg.setSelected(false);
        relMine.setSelected(false);
        relHome.setSelected(true);

        tvZq.setSelected(false);
        tvShop.setSelected(false);
        tvMsg.setSelected(false);
        tvMine.setSelected(false);
        tvHome.setSelected(true);
        relLive.setSelected(false);
        tvLive.setSelected(false);
        // onClick reads this value right after the handler returns to decide which page to show.
        mCurrChildId = PAGE_HOME;
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_home_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Besides selecting the tab, this hides the Zq dot, calls onZQRead on the badge manager, and
     * starts the background update in unsetFamilyStatus.
     */
    private void onZqClick() {

        MobclickAgent.onEvent(getBaseActivity(), "112", "Game");
        relHome.setSelected(false);
        relShop.setSelected(false);
        relMine.setSelected(false);
        relZq.setSelected(true);

        tvHome.setSelected(false);
        tvShop.setSelected(false);
        tvMine.setSelected(false);
        tvZq.setSelected(true);
        relLive.setSelected(false);
        tvLive.setSelected(false);
        relMsg.setSelected(false);
        tvMsg.setSelected(false);
        mCurrChildId = PAGE_ZQ;
        ivZqBadge.setVisibility(View.GONE);

        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_zq_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        mSpecialAreaEdit.setVisibility(View.GONE);

        UpdateBadgeManager.getInstance().onZQRead();
        unsetFamilyStatus();
    }

    /**
     * Runs the family update on AppThreadPoolService instead of the UI thread. Nothing waits for
     * it or reports back.
     */
    private void unsetFamilyStatus() {
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppEngine.getInstance().getFamilyDataManager().unsetAllFamilyToNotNew();
            }
        });
    }

    /**
     * Uses the same page index as onMsgClick and onLiveClick. Which fragment appears at that index
     * is decided by the adapter, not by this handler.
     */
    private void onShopClick() {
        topBar.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(getContext(), "112", "Store");
        relHome.setSelected(false);
        relZq.setSelected(false);
        relMine.setSelected(false);
        relShop.setSelected(true);
        tvHome.setSelected(false);
        tvZq.setSelected(false);
        tvMine.setSelected(false);
        tvShop.setSelected(true);
        relMsg.setSelected(false);
        tvMsg.setSelected(false);
        mCurrChildId = PAGE_SHOP;
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_msg_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Unlike the other tab handlers, this one logs no analytics event.
     */
    private void onMsgClick() {
        topBar.setVisibility(View.VISIBLE);

        relHome.setSelected(false);
        relZq.setSelected(false);
        relMine.setSelected(false);
        relShop.setSelected(false);
        tvHome.setSelected(false);
        tvZq.setSelected(false);
        tvMine.setSelected(false);
        tvShop.setSelected(false);
        relMsg.setSelected(true);
        tvMsg.setSelected(true);
        mCurrChildId = PAGE_SHOP;
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_msg_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * This is the only tab handler that makes ivSetting visible. The other handlers hide it again.
     */
    private void onMineClick() {
        topBar.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(getBaseActivity(), "112", "Mine");
        relHome.setSelected(false);
        relZq.setSelected(false);
        relShop.setSelected(false);
        relMine.setSelected(true);
        relMsg.setSelected(false);
        tvMsg.setSelected(false);

        tvHome.setSelected(false);
        tvZq.setSelected(false);
        tvShop.setSelected(false);
        tvMine.setSelected(true);
        relLive.setSelected(false);
        tvLive.setSelected(false);
        mCurrChildId = PAGE_MINE;
        ivSetting.setVisibility(View.VISIBLE);
        mTopBarTitle.setText(R.string.top_mine_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Logs event "187" and opens the publish screen. The current page and tab selection are not
     * changed.
     */
    private void onAddPublishClick() {
        MobclickAgent.onEvent(getContext(), "187", "publish");

        IntentForwardUtils.gotoAddPublishActivity(getContext());
    }

    /**
     * The tapped view is marked selected first, then the tab handler sets the final selection. If
     * the page then changes, setCurrentItem(…, false) jumps without animation and also fires
     * onPageSelected. A tap that moves to another page therefore runs its tab handler twice.
     */
    @Override
    public void onClick(final View v) {
        v.setSelected(true);
        int vid = v.getId();
        if (vid == R.id.rel_home) {
            onHomeClick();
        } else if (vid == R.id.rel_zq) {
            onZqClick();
        } else if (vid == R.id.rel_shop) {
            onShopClick();
        } else if (vid == R.id.rel_mine) {
            onMineClick();
        } else if (vid==R.id.rel_live){
            onLiveClick();
        } else if (vid==R.id.rel_msg){
            onMsgClick();
        } else if (vid == R.id.rel_add){
            // The publish action runs 100 ms later on mHandler, then clears the tile's own
            // selected state. avoidDuplicateSubmit is applied to the same tile.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAddPublishClick();
                    v.setSelected(false);
                }
            }, 100L);
            Utils.avoidDuplicateSubmit(rel_add);
        }
        mPublishBtn.setVisibility(View.GONE);
        // For rel_add, mCurrChildId is unchanged, so the pager stays on its page.
        if (mCurrChildId != mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(mCurrChildId, false);
        }
    }

    /**
     * Logs the same "Store" label as onShopClick, so analytics cannot tell the live tab from the
     * shop tab.
     */
    private void onLiveClick() {
        topBar.setVisibility(View.VISIBLE);

        MobclickAgent.onEvent(getContext(), "112", "Store");
        relHome.setSelected(false);
        relZq.setSelected(false);
        relMine.setSelected(false);
        relLive.setSelected(true);
        tvHome.setSelected(false);
        tvZq.setSelected(false);
        tvMine.setSelected(false);
        tvLive.setSelected(true);
        relShop.setSelected(false);
        tvShop.setSelected(false);
        relMsg.setSelected(false);
        tvMsg.setSelected(false);

        mCurrChildId = PAGE_SHOP;
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_msg_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Any count above zero shows the dot. Zero or a negative count hides it.
     */
    private void updateZqBadges(int badge) {
        if (badge > 0) {
            ivZqBadge.setVisibility(View.VISIBLE);
        } else {
            ivZqBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleBroadcast(Message msg) {
        // Messages 5, 6 and 7 return the pager to page 0 with the default smooth scroll. Every
        // message, including these, is then passed on to the children.
        switch (msg.what) {
            case 5:
            case 6:
            case 7:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
        }
        // The cast needs each child fragment to be a BaseFragment, which holds for every page the
        // adapter creates. The null check covers a manager that has no fragments yet.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (null != list) {
            for (Fragment fragment : list) {
                BaseFragment bf = (BaseFragment) fragment;
                bf.handleBroadcast(msg);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (null != list) {
            for (Fragment fragment : list) {
                BaseFragment bf = (BaseFragment) fragment;
                bf.onFragmentPause();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        // Mirrors onFragmentPause: itself first, then every child fragment.
        super.onFragmentResume();
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (null != list) {
            for (Fragment fragment : list) {
                BaseFragment bf = (BaseFragment) fragment;
                bf.onFragmentResume();
            }
        }
    }

    @Override
    public void onDetach() {
        // Uses reflection to set the support Fragment's private mChildFragmentManager to null
        // after detach. A later getChildFragmentManager call then builds a new manager. If the
        // field is missing or cannot be written, a RuntimeException is thrown from onDetach.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // 定时获取各标签的新鲜数量
    private final int TIMERDELAY = 300000;
    /**
     * mTimer and mTimerTask are always replaced together. TIMERDELAY is 300000 ms, which is 5
     * minutes between badge requests.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Cancelling the old Timer and task before scheduling a new one keeps repeated calls from
     * stacking requests and threads.
     */
    private void timerGetAllTabsBadge() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // A Timer runs its tasks on its own background thread, so getAlTablBadge and the HTTP call
        // start off the UI thread. Replies come back through mHandler.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                getAlTablBadge();
            }
        };
        // The first run starts at once (delay 0), then repeats at 300000 and 600000 ms and so on.
        // Fixed-rate scheduling lets late runs catch up to keep that average rate.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMERDELAY);
    }

    /**
     * Reads the followed family ids on every call, so follow changes between ticks are included.
     * It is also called directly for event 1016.
     */
    private void getAlTablBadge() {
        List<Integer> familyIDs = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs();
        HttpHelper.getTabsBadge(mHandler, familyIDs);
    }

    /**
     * Only a list of exactly two page params sends its first entry. A null list or any other size
     * sends null.
     */
    private void getMsgReminder(List<Integer> plates, List<CSProto.PageParam> pps, CSProto.eMessageRemindTab tab) {
        if (pps != null && pps.size() == 2)
            HttpHelper.getMsgReminder(mHandler, plates, tab, pps.get(0));
        else
            HttpHelper.getMsgReminder(mHandler, plates, tab, null);
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Runs for the ids added in registerEvent. Any other id falls through to default.
        switch (msg.what) {
            case 1004: // 更新球队圈红点
                updateZqBadges(UpdateBadgeManager.getInstance().getNewZqCount());
                break;
            case 1007: // 更新我的红点
                updateMineBadge();
                break;
            case 1016:
                // Switches the third tab back to shop only when both flags are off. registerEvent
                // runs before init, so the relShop check guards against an event arriving before
                // the views exist. The badges are then refreshed at once without changing the
                // timer.
                if(!AppEngine.sIsResLimit && !IsNeedShowLiveManaget.getInstance().getIsNeedShowLive() && relShop != null) {
                    relShop.setVisibility(View.VISIBLE);
                    relMsg.setVisibility(View.GONE);
                }
                getAlTablBadge();
                break;
            case 1033:
                // Events 1033 and 1044 both move to page 0. When the page changes, onPageSelected
                // then runs onHomeClick.
                changTab(0);
                break;
            case 1044:
                changTab(0);
                break;
            default:
                break;
        }
    }

    /**
     * mViewPager stays null until init runs, hence the check. Uses the smooth-scroll form of
     * setCurrentItem.
     */
    private void changTab(int pageNumber) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(pageNumber);
        }
    }

    /**
     * The big badge shows at most 99: a count of 150 is shown as "99", and 5 is shown as "5". At
     * zero or below, the big badge is cleared and hidden, and the small dot appears only when the
     * like count is above zero.
     */
    private void updateMineBadge() {
        int count = UpdateBadgeManager.getInstance().getMineCount();
        if (count > 99) {
            count = 99;
        }
        if (count > 0) {
            tvMineBadge.setVisibility(View.VISIBLE);
            tvMineBadge.setText(String.valueOf(count));
            tvMineBadgeSmall.setVisibility(View.GONE);
        } else {
            tvMineBadge.setText("");
            tvMineBadge.setVisibility(View.GONE);
            if (UpdateBadgeManager.getInstance().getMsgCenterLikeCount() > 0) {
                tvMineBadgeSmall.setVisibility(View.VISIBLE);
            } else {
                tvMineBadgeSmall.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getStatusBarColor() {
        // getResources needs the fragment to be attached, so call this only while it has a host.
        return getResources().getColor(R.color.status_bar_default_color);
    }

    /**
     * All six child fragments are created with the adapter, but only four positions exist. The
     * fragment for index 2 is chosen on each getItem call from the same flags init uses.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        BaseFragment gameLiveFragment = new GameLiveFragment();
        BaseFragment msgFragment = new NewHomeMessageCenterFragment();
        BaseFragment shopFragment = new HomeShopFragment();
        BaseFragment homeFragment = new HomePageFragment();
        BaseFragment myFragment = new MineFragment();
        BaseFragment zQFragment = new NewSpecialAreaFragment();

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 return null. getCount keeps the pager within that range.
            Fragment fragment = null;
            switch (position) {
                case PAGE_HOME:
                    fragment = homeFragment;
                    break;
                case PAGE_ZQ:
                    fragment = zQFragment;
                    break;
                case PAGE_SHOP:
                    if (IsNeedShowLiveManaget.getInstance().getIsNeedShowLive()) {
                        fragment = gameLiveFragment;
                    } else {
                        if(AppEngine.sIsResLimit) {
                            fragment = msgFragment;
                        } else {
                            fragment = shopFragment;
                        }
                    }
                    break;
                case PAGE_MINE:
                    fragment = myFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at four whichever variant index 2 shows.
            return PAGE_COUNT;
        }

    }

}
