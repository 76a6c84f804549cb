/*
 * Runs the app's five-tab main screen: a pager of child fragments under a bottom bar whose
 * selected state, title and buttons follow the current page. A tab tap goes through onClick to a
 * per-tab handler that sets mCurrChildId and then moves the pager. A swipe reaches the same
 * handlers through the page-change listener, so both paths end in the same view state. Badge
 * counts arrive as UI events, registered in onCreateView and removed in onDestroyView, and as HTTP
 * replies on mHandler that feed UpdateBadgeManager. Broadcasts and pause/resume calls are passed
 * on to every child fragment.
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

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.FeedsDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.widget.MainPager;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DZBMainFragment extends BaseFragment implements View.OnClickListener,UIEventListener {
    /**
     * These indices are both pager positions and values of mCurrChildId; PAGE_COUNT must equal the
     * number of positions MyFragmentPagerAdapter.getItem maps to a fragment.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_COMMUNITY = 1;
    public static final int PAGE_DISCOVERY = 2;
    public static final int PAGE_LIVE = 3;
    public static final int PAGE_MINE = 4;
    public static final int PAGE_COUNT = 5;
    private MainPager mViewPager;
    /**
     * Index of the tab whose handler ran last; onClick compares it with the pager's current item
     * to decide whether the pager has to move.
     */
    private int mCurrChildId = 0;
    // All sub-Fragment
    private FragmentPagerAdapter mAdapter;
    // 底部menu
    private RelativeLayout relHome, relSocial, relDiscovery, relMine, rel_Live;
    private TextView tvHome, tvSocial, tvDiscovery, tvMine, tvMineBadge,tvLive;
    private ImageView ivDisvoryBadge, ivSocialBadge;
    private ImageView mPublishBtn;
    private View topBar;
    private TextView mTopBarTitle;
    private ImageView ivSetting;
    private TextView mSpecialAreaEdit;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Period of the repeating reminder fetch: 5 × 60 × 1000 = 300000 ms.
     */
    private final int TIMERDELAY = 5 * 60 * 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration runs before the views exist, so the handlers reached from handleUIEvent
        // must cope with views that are still null.
        registerEvent();
        mRoot = inflater.inflate(R.layout.dzb_fragment_main_layout, container, false);
        init(mRoot);
        applySkin();
        return mRoot;
    }

    /**
     * The four codes here must match the cases in handleUIEvent and the removals in
     * unReigsterEvent.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(
                1007, this);
        AppEngine.getInstance().getEventController().addUIEventListener(
                1009, this);
        AppEngine.getInstance().getEventController().addUIEventListener(
                1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(
                1010, this);
    }

    /**
     * Must remove every code added in registerEvent; a code left out would keep this fragment as a
     * listener after onDestroyView has run.
     */
    private void unReigsterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(
                1007, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(
                1009, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(
                1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(
                1010, this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null ignores any resource passed in nextAnim, so no custom animation plays for
        // this fragment's transitions.
        return null;
    }

    protected void init(View root) {
        mPageName = "MainFragment";
        topBar = root.findViewById(R.id.topbar);
        tvHome = (TextView) root.findViewById(R.id.tvHome);
        tvSocial = (TextView) root.findViewById(R.id.tvSocial);
        tvDiscovery = (TextView) root.findViewById(R.id.tvDiscovery);
        tvMine = (TextView) root.findViewById(R.id.tvMine);
        tvLive =(TextView)root.findViewById(R.id.tvLive);

        relHome = (RelativeLayout) root.findViewById(R.id.rel_home);
        relHome.setOnClickListener(this);
        relSocial = (RelativeLayout) root.findViewById(R.id.rel_social);

        // With sIsResLimit set, the community tab is hidden and gets no click listener; code 1016
        // in handleUIEvent can show it and attach the listener later.
        if(AppEngine.sIsResLimit) {
            relSocial.setVisibility(View.GONE);
        } else {
            relSocial.setVisibility(View.VISIBLE);
            relSocial.setOnClickListener(this);
        }
        relDiscovery = (RelativeLayout) root.findViewById(R.id.rel_discovery);
        relDiscovery.setOnClickListener(this);
        relMine = (RelativeLayout) root.findViewById(R.id.rel_mine);
        relMine.setOnClickListener(this);
        rel_Live =(RelativeLayout)root.findViewById(R.id.rel_live);
        // The live tab's visibility is decided once, here. The listener is attached in both
        // branches, and a gone view takes no taps.
        if(IsNeedShowLiveManaget.getInstance().getIsNeedShowLive()){
            rel_Live.setVisibility(View.VISIBLE);
        }
        else {
            rel_Live.setVisibility(View.GONE);
        }
        rel_Live.setOnClickListener(this);
        ivDisvoryBadge = (ImageView) root.findViewById(R.id.ivDiscovery);
        ivSocialBadge = (ImageView) root.findViewById(R.id.ivSocialBadge);
        tvMineBadge = (TextView) root.findViewById(R.id.tvMineBadge);

        ivSetting = (ImageView) root.findViewById(R.id.ivSetting);
        mPublishBtn = (ImageView)root.findViewById(R.id.enterpublish);
        mPublishBtn.setOnClickListener(this);

        mTopBarTitle = (TextView) root.findViewById(R.id.topbartitle);
        ivSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseActivity(), "119", "setup");
                IntentForwardUtils.gotoSettingActivity(getContext());
            }
        });
        
        mSpecialAreaEdit = (TextView) root.findViewById(R.id.specialAreaEdit);

        topBar = root.findViewById(R.id.topbar);

        // Create Adapter
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());

        mViewPager = (MainPager) root.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);

        // The simulated tap runs onClick, which puts the bottom bar into the home state. The pager
        // is already at item 0, so onClick does not move it, and the page listener is attached
        // only afterwards.
        relHome.performClick();
        tvHome.performClick();

        // Swipes reach the same per-tab handlers as taps. A tap that changes the page therefore
        // runs its handler twice: once in onClick, then again here after setCurrentItem.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                if (pos == PAGE_HOME) {
                    onHomeClick();
                } else if (pos == PAGE_COMMUNITY) {
                    onCommunityClick();
                } else if (pos == PAGE_DISCOVERY) {
                    onDiscoveryClick();
                } else if (pos == PAGE_LIVE) {
                    onLiveClick();
                } else if (pos == PAGE_MINE) {
                    onMineClick();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // New family data sets the Zq count to a fixed 1 rather than to an actual number.
        if (AppEngine.getInstance().getFamilyDataManager().hasNewFamily()) {
            UpdateBadgeManager.getInstance().setNewZqCount(1);
        }
        // 小红点
        if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
            HttpHelper.getPlatNotifyList(mHandler);
        }
    }

    /**
     * Sets the selected state of all five tab layouts and all five labels, so only the live tab
     * shows as selected. It records PAGE_LIVE, shows the setting icon and sets the live title.
     */
    private void onLiveClick() {
        topBar.setVisibility(View.VISIBLE);
        MobclickAgent.onEvent(getBaseActivity(), "112", "Mine");
        relHome.setSelected(false);
        relSocial.setSelected(false);
        relDiscovery.setSelected(false);
        relMine.setSelected(false);
        rel_Live.setSelected(true);
        tvLive.setSelected(true);
        tvHome.setSelected(false);
        tvSocial.setSelected(false);
        tvDiscovery.setSelected(false);
        tvMine.setSelected(false);
        mCurrChildId = PAGE_LIVE;
        ivSetting.setVisibility(View.VISIBLE);
        mTopBarTitle.setText(R.string.video_live);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    private void updateDisvoryBadge() {
        // The null check covers an event that arrives before init has looked up the badge view.
        if (ivDisvoryBadge != null)
            ivDisvoryBadge.setVisibility(UpdateBadgeManager.getInstance().isHasNewDiscoveryVersion() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unReigsterEvent();
    }
    
    @Override
    public void handleHttpResponse(Message msg) {
        // Replies that checkNetworkMsg rejects are dropped before any cast of msg.obj.
        if (!checkNetworkMsg(msg))
            return;
        // arg1 says which reply type msg.obj holds; each cast below depends on that pairing.
        if (msg.arg1 == 300) {
            CSProto.GetRecommendDataSC sc = (CSProto.GetRecommendDataSC) msg.obj;
            if (sc != null) {
                // Only a reply whose ret number is 1 updates the stored recommend refresh time.
                if (sc.getRet().getNumber() == 1) {
                    HttpHelper.setRecommendRefreshTime(sc.getRefreshTime());
                }
            }
            // 新的小红点
        } else if (msg.arg1 == 311) {
            CSProto.GetMessageRemindSC sc = (CSProto.GetMessageRemindSC) msg.obj;
            if (sc != null) {
                if (sc.getRet().getNumber() == 1) {
                    // The reply's tab decides which count it feeds. The original count is stored
                    // even when it is zero, which clears that count. The friend-circle count is
                    // stored only when it is positive, so a zero reply keeps the earlier value.
                    if (sc.getEMsgRemindTab() == CSProto.eMessageRemindTab.E_MESSAGE_REMINDTAB_ORIGINAL) {
                        int num = sc.getNum();
                        WLog.d("nadia", "orginalNum = " + num);
                        UpdateBadgeManager.getInstance().setNewOriginalCount(num);
                    } else if (sc.getEMsgRemindTab() == CSProto.eMessageRemindTab.E_MESSAGE_REMINDTAB_FRIENDCIRCLE) {
                        int num = sc.getNum();
                        WLog.d("nadia", "friendCircle = " + num);
                        if (num > 0) {
                            UpdateBadgeManager.getInstance().setNewFriendCount(num);
                        }
                    }
                }
            }
        } else if (msg.arg1 == 306) {
            CSProto.GetPlatNotifyListSC sc = (CSProto.GetPlatNotifyListSC) msg.obj;
            if (sc != null) {
                WLog.d("nadia", "messagecenter count : " + sc.getNotifysCount());
                // An empty list leaves both the message-center count and the message center's list
                // unchanged.
                if (sc.getNotifysCount() > 0) {
                    UpdateBadgeManager.getInstance().setNewMsgCenterCount(sc.getNotifysCount());
                    AppEngine.getInstance().getMessageCenterManager().addList(sc.getNotifysList());
                }
            }
        } 
    }

    /**
     * Like the other tab handlers, it marks only its own layout and label as selected and records
     * its page index. The setting icon is hidden on this tab.
     */
    private void onHomeClick() {
        topBar.setVisibility(View.VISIBLE);
        MobclickAgent.onEvent(getBaseActivity(), "112", "Home");
        relSocial.setSelected(false);
        relDiscovery.setSelected(false);
        relMine.setSelected(false);
        relHome.setSelected(true);
        rel_Live.setSelected(false);
        tvDiscovery.setSelected(false);
        tvSocial.setSelected(false);
        tvLive.setSelected(false);

        tvMine.setSelected(false);
        tvHome.setSelected(true);
        mCurrChildId = PAGE_HOME;
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_home_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Besides switching tabs, hides the community badge and the special-area edit control, and
     * calls onZQRead so the manager can reset its Zq count.
     */
    private void onCommunityClick() {
        MobclickAgent.onEvent(getBaseActivity(), "112", "Game");
        relHome.setSelected(false);
        relDiscovery.setSelected(false);
        relMine.setSelected(false);
        relSocial.setSelected(true);
        rel_Live.setSelected(false);
        tvHome.setSelected(false);

        tvSocial.setSelected(true);
        tvMine.setSelected(false);
        tvLive.setSelected(false);

        tvDiscovery.setSelected(false);
        mCurrChildId = PAGE_COMMUNITY;
        ivSocialBadge.setVisibility(View.GONE);
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_zq_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        mSpecialAreaEdit.setVisibility(View.GONE);
        UpdateBadgeManager.getInstance().onZQRead();
    }

    /**
     * Selects the discovery layout and label, clears the other four of each, and records
     * PAGE_DISCOVERY.
     */
    private void onDiscoveryClick() {
        topBar.setVisibility(View.VISIBLE);
        MobclickAgent.onEvent(getBaseActivity(), "112", "Message");
        relHome.setSelected(false);
        relSocial.setSelected(false);
        relMine.setSelected(false);
        rel_Live.setSelected(false);
        relDiscovery.setSelected(true);
        tvDiscovery.setSelected(true);
        tvHome.setSelected(false);
        tvSocial.setSelected(false);
        tvMine.setSelected(false);
        tvLive.setSelected(false);

        mCurrChildId = PAGE_DISCOVERY;
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_msg_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Unlike onDiscoveryClick, it leaves the labels and the live layout's selected state as they
     * were.
     */
    private void onMsgClick() {
        topBar.setVisibility(View.VISIBLE);
        MobclickAgent.onEvent(getBaseActivity(), "112", "Message");
        relHome.setSelected(false);
        relSocial.setSelected(false);
        relMine.setSelected(false);
        relDiscovery.setSelected(true);
        mCurrChildId = PAGE_DISCOVERY;
        ivSetting.setVisibility(View.GONE);
        mTopBarTitle.setText(R.string.top_msg_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    /**
     * Selects the mine tab and shows the setting icon; the home, community and discovery handlers
     * hide that icon.
     */
    private void onMineClick() {
        topBar.setVisibility(View.VISIBLE);
        MobclickAgent.onEvent(getBaseActivity(), "112", "Mine");
        relHome.setSelected(false);
        relSocial.setSelected(false);
        relDiscovery.setSelected(false);
        relMine.setSelected(true);
        rel_Live.setSelected(false);
        tvLive.setSelected(false);
        tvHome.setSelected(false);
        tvSocial.setSelected(false);
        tvDiscovery.setSelected(false);
        tvMine.setSelected(true);
        mCurrChildId = PAGE_MINE;
        ivSetting.setVisibility(View.VISIBLE);
        mTopBarTitle.setText(R.string.top_mine_title);
        mPublishBtn.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    private void onAddPublishClick() {
        MobclickAgent.onEvent(getContext(), "187", "publish");
        IntentForwardUtils.gotoAddPublishActivity(getContext());
    }

    @Override
    public void onClick(View v) {
        // Each tab handler sets the same selected state itself. For a view that matches no case,
        // such as the publish button, this line and the hiding of the publish button are the only
        // effects, since mCurrChildId does not change.
        v.setSelected(true);

        int i = v.getId();
        if (i == R.id.rel_home) {
            onHomeClick();
        } else if (i == R.id.rel_social) {
            onCommunityClick();

        } else if (i == R.id.rel_discovery) {
            onDiscoveryClick();
        } else if (i == R.id.rel_live) {
            onLiveClick();

        } else if (i == R.id.rel_mine) {
            onMineClick();

        }
        mPublishBtn.setVisibility(View.GONE);

        // The pager moves only when the index differs, and without a smooth scroll because false
        // is passed.
        if (mCurrChildId != mViewPager.getCurrentItem())
            mViewPager.setCurrentItem(mCurrChildId, false);
    }

    /**
     * The community badge shows only for a positive count; a count of 0 or below hides it.
     */
    private void updateZqBadges(int zqNewCount) {
        if(zqNewCount > 0){
            ivSocialBadge.setVisibility(View.VISIBLE);
        }else{
            ivSocialBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleBroadcast(Message msg) {
        // Codes 0 and 1 request the reminder counts again; codes 5, 6 and 7 return the pager to
        // the home page.
        switch (msg.what) {
            case 0:
            case 1:
                getFirendCircleAndOriginalTips();
                break;
            case 5:
            case 6:
            case 7: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
            }
            break;
        }
        //通知子Fragment处理广播
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                // The cast requires every child fragment to be a BaseFragment; any other kind
                // throws ClassCastException.
                BaseFragment bf = (BaseFragment) f;
                bf.handleBroadcast(msg);
            }
        }
    }

    /**
     * Holds one instance of each child, created together with the adapter, so getItem returns the
     * same object for a given position each time. Position 3 maps to the live fragment and 4 to
     * the mine fragment, matching the constants. Any position outside 0 to 4 returns null.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        BaseFragment homeFragment = new DZBHomeFragment();
        BaseFragment socialFragment = new DZBSocialFragment();
        BaseFragment discoveryFragment = new DZBDiscoveryFragment();
        BaseFragment myFragment = new MineFragment();
        BaseFragment homeLiveFragment = new GameLiveFragment();

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case PAGE_HOME:
                    f = homeFragment;
                    break;
                case PAGE_COMMUNITY:
                    f = socialFragment;
                    break;
                case PAGE_DISCOVERY:
                    f = discoveryFragment;
                    break;
                case PAGE_LIVE:
                    f = homeLiveFragment;
                    break;
                case PAGE_MINE:
                    f = myFragment;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Passes the pause on to every child, because the children share this fragment's
        // visibility.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                BaseFragment bf = (BaseFragment) f;
                bf.onFragmentPause();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Passes the resume on to every child, mirroring onFragmentPause.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                BaseFragment bf = (BaseFragment) f;
                bf.onFragmentResume();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager field by reflection after
            // detaching, so the next getChildFragmentManager call builds a new manager. If the
            // field is missing or cannot be set, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cancels any earlier task before scheduling a new one. The task first runs at once (delay 0)
     * and then every TIMERDELAY ms, on the Timer's own thread rather than the UI thread.
     */
    private void timerOrginalAndFriendCrile() {
        if (mTimer != null) {
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                WLog.d("oskar", "**get orginal and friend cicrle number**");

                getFirendCircleAndOriginalTips();
            }
        };
        mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMERDELAY);
    }

    private void getFirendCircleAndOriginalTips() {
        // Asks for both reminder counts for the followed family IDs; each reply comes back as arg1
        // 311 and is handled in handleHttpResponse.
        List<Integer> ids = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs();
        // original feeds
        getMsgReminder(ids, FeedsDataManager.getPageParam(2),
                CSProto.eMessageRemindTab.E_MESSAGE_REMINDTAB_ORIGINAL);
        // friend circle feeds
        getMsgReminder(ids, FeedsDataManager.getPageParam(3),
                CSProto.eMessageRemindTab.E_MESSAGE_REMINDTAB_FRIENDCIRCLE);
    }

    private void getMsgReminder(List<Integer> ids, List<CSProto.PageParam> pageParmsList,
                                CSProto.eMessageRemindTab type) {
        // A page-param list is used only when it holds exactly two entries, and then only its
        // first entry is sent. A null list or any other size sends null instead.
        if (pageParmsList != null && pageParmsList.size() == 2) {
            HttpHelper.getMsgReminder(mHandler, ids, type, pageParmsList.get(0));
        } else {
            HttpHelper.getMsgReminder(mHandler, ids, type, null);
        }
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            // Code 1009 refreshes the community badge from the original count stored in
            // UpdateBadgeManager.
            case 1009:
                updateZqBadges(UpdateBadgeManager.getInstance().getNewOriginalCount());
                break;
            case 1007:
                updateMineBadge();
                break;
            case 1016:
                // Code 1016 can only show the community tab and attach its listener, and only when
                // the app is not resource-limited; it never hides the tab.
                if (!AppEngine.sIsResLimit && relSocial != null) {
                    relSocial.setVisibility(View.VISIBLE);
                    relSocial.setOnClickListener(this);
                }
                break;
            case 1010:
                updateDisvoryBadge();
                break;
        }
    }

    private void updateMineBadge() {
        // The shown count is capped at 99, so 150 shows "99"; a count of 0 or less hides the
        // badge.
        int downloadCount = UpdateBadgeManager.getInstance().getMineCount();
        if (downloadCount > 99)
            downloadCount = 99;
        if (downloadCount > 0) {
            tvMineBadge.setVisibility(View.VISIBLE);
            tvMineBadge.setText(String.valueOf(downloadCount));
        }
        else {
            tvMineBadge.setVisibility(View.GONE);
        }
    }
}
