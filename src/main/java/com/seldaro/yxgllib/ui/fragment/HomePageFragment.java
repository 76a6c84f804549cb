/*
 * Hosts the home screen: a ViewPager of tab pages with an indicator above it, holding four pages
 * when IsNeedShowLiveManaget allows video and three when it does not, so later tabs shift one
 * index down. UI events from the AppEngine event controller and forwarded broadcasts switch tabs,
 * retitle the indicator, or toggle the community badge. Page changes from swipes and from
 * indicator taps log analytics events through MobclickAgent, and taps also show one-time first-use
 * dialogs that clear their own settings flag. The indicator and pager are static fields set in
 * init and cleared in onDestroyView, so other classes can reach them only while the view exists.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;

public class HomePageFragment extends BaseFragment implements UIEventListener {

    /**
     * Page indexes for the layout with video; without video PAGE_LIVE is dropped, and community
     * and ask move to indexes 1 and 2.
     */
    private static final int PAGE_SELECTED = 0;
    private static final int PAGE_COMMUNITY = 2;
    private static final int PAGE_ASK = 3;
    private static final int PAGE_LIVE = 1;
    /**
     * Page count with the video tab; PAGE_NO_VIDEO_COUNT is the count without it, and the
     * adapter's getCount picks between the two.
     */
    private static final int PAGE_COUNT = 4;
    private static final int PAGE_NO_VIDEO_COUNT = 3;

    private FragmentPagerAdapter mAdapter;
    private String[] homeTitle;
    /**
     * Static so getHomeDicator can reach the indicator from other classes; it keeps the last
     * created instance until that view is destroyed.
     */
    private static HomePageIndicator mTabInDicator;
    /**
     * Public and static so other classes can switch pages; it is null before init runs and again
     * after onDestroyView.
     */
    public static ViewPager mViewPager;
    private int mOrignalNum;
    /**
     * True unless the current page change came from an indicator tap, so a swipe logs the scroll
     * event and a tap does not; onPageSelected resets it to true.
     */
    private boolean mScrollFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Listeners are added here and removed in onDestroyView, so each created view registers
        // exactly once.
        registerEvent();
        mRoot = inflater.inflate(R.layout.new_home_page, container, false);
        init();
        applySkin();
        return mRoot;
    }

    @Override
    public void handleUIEvent(Message msg) {

        switch (msg.what) {

            case 1016:
                // The title set follows the current video flag, and notifying the adapter makes
                // the pager reread getCount, which reads the same flag.
                if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                    if (mTabInDicator != null) {
                        mTabInDicator.setTitle(getResources().getStringArray(R.array.home_categry));
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mTabInDicator != null) {
                        mTabInDicator.setTitle(getResources().getStringArray(R.array.home_categry_no_video));
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1033:
                // without the video tab, every later tab moves one to the left
                if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                    changTab(PAGE_COMMUNITY);
                } else {
                    changTab(PAGE_COMMUNITY - 1);
                }
                break;
            case 1044:
                if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                    changTab(PAGE_ASK);
                } else {
                    changTab(PAGE_ASK - 1);
                }
                break;

            case 1061:
                if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                    // Community is the third indicator slot with video and the second without; a
                    // new-community count of zero or less hides the badge.
                    mTabInDicator.setThreeBageShow(
                            UpdateBadgeManager.getInstance().getNewCommunityCount() <= 0 ? false : true);
                } else {
                        mTabInDicator.setTwoBageShow(
                                UpdateBadgeManager.getInstance().getNewCommunityCount() <= 0 ? false : true);

                }
                break;
            default:
                break;

        }

    }

    /**
     * Does nothing once the pager has been cleared in onDestroyView.
     */
    private void changTab(int pageNumber) {

        if (mViewPager != null) {
            mViewPager.setCurrentItem(pageNumber);
        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null gives this fragment no custom transition animation.
        return null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterEvent();
        // The static references are dropped with the view, so they keep no old screen alive.
        mTabInDicator = null;
        mViewPager = null;
    }

    /**
     * The same four codes must be removed in unRegisterEvent; a code added here without a matching
     * removal keeps this fragment registered after its view is destroyed.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1061, this);
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1031, this);

        AppEngine.getInstance().getEventController()
                .addUIEventListener(1033, this);
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1044, this);

    }

    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1061, this);
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1031, this);

        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1033, this);
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1044, this);

    }

    /**
     * Returns null before the first view is created and after it is destroyed, so callers must
     * check.
     */
    public static HomePageIndicator getHomeDicator() {
        return mTabInDicator;
    }

    private void init() {

        mViewPager = (ViewPager) mRoot.findViewById(R.id.home_view_pager);
        // Pages are nested fragments, so they live in the child fragment manager and are torn down
        // with this fragment.
        mAdapter = new NewHomeFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabInDicator = (HomePageIndicator) mRoot.findViewById(R.id.pagerindicator);
        mTabInDicator.setTextItemColor(getResources().getColor(R.color.home_list_normal));
        if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
            homeTitle = getResources().getStringArray(R.array.home_categry);
            mTabInDicator.setTitle(homeTitle);
        } else {
            homeTitle = getResources().getStringArray(R.array.home_categry_no_video);
            mTabInDicator.setTitle(homeTitle);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int postion) {
                // The indicator follows the pager for both swipes and taps, since a tap also
                // reaches this method through setCurrentItem.
                mTabInDicator.setFocus(postion);

                // Example: with video, position 2 is community; without video, PAGE_NO_VIDEO_COUNT
                // - 2 = 1 is community and PAGE_NO_VIDEO_COUNT - 1 = 2 is ask.
                if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                    switch (postion) {
                        case PAGE_SELECTED:

                            MobclickAgent.onEvent(getContext(), "184", "jingxuan");
                            break;
                        case PAGE_LIVE:

                            MobclickAgent.onEvent(getContext(), "184", "video");
                            break;
                        case PAGE_COMMUNITY:

                            MobclickAgent.onEvent(getContext(), "184", "community");
                            if (mScrollFlag) {
                                MobclickAgent.onEvent(getContext(), "185", "scroll");
                            }
                            // Selecting the community page marks community content as read in
                            // UpdateBadgeManager, whether it was reached by swipe or by tap.
                            UpdateBadgeManager.getInstance().onCommunityRead();
                            break;
                        case PAGE_ASK:

                            MobclickAgent.onEvent(getContext(), "184", "ask");
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (postion) {
                        case PAGE_SELECTED:

                            MobclickAgent.onEvent(getContext(), "184", "jingxuan");
                            break;
                        case PAGE_NO_VIDEO_COUNT - 2:
                            MobclickAgent.onEvent(getContext(), "184", "community");
                            if (mScrollFlag) {
                                MobclickAgent.onEvent(getContext(), "185", "scroll");
                            }
                            UpdateBadgeManager.getInstance().onCommunityRead();
                            break;
                        case PAGE_NO_VIDEO_COUNT - 1:

                            MobclickAgent.onEvent(getContext(), "184", "ask");
                            break;
                        default:
                            break;
                    }
                }
                // Reset after each selection, so the next swipe is again logged as a scroll.
                mScrollFlag = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        mTabInDicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {
            @Override
            public void onItemClick(int postion) {
                // Set before setCurrentItem, which calls onPageSelected when the page changes, so
                // the tap is not logged as a scroll.
                mScrollFlag = false;
                if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                    showFourItems(postion);

                } else {
                    showThreeItems(postion);
                }
                // The pager moves after the click event is logged and any first-use dialog is
                // shown.
                mViewPager.setCurrentItem(postion);


            }
        });


    }

    /**
     * Tap handling for the three-page layout: positions 0, 1 and 2 are selected, community and
     * ask. Each branch logs a click event and, while its first-use setting is still true, shows a
     * dialog whose OK button sets that setting to false, so each dialog appears until it is
     * confirmed once.
     */
    private void showThreeItems(int postion) {
        if (postion == PAGE_SELECTED) {
            MobclickAgent.onEvent(getContext(), "184 ", "jingxuan");
            if (AppEngine.getInstance().getSettings().isFristUseSelect()) {
                final ITOAlertDialog dialog = new ITOAlertDialog(getBaseActivity());
                dialog.setTitle(R.string.frist_use_circle_title);
                dialog.setMessage(R.string.frist_use_select);
                dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        AppEngine.getInstance().getSettings().setFristUseSelect(false);
                    }
                });
                dialog.show();
            }
        } else if (postion == PAGE_NO_VIDEO_COUNT - 1) {
            MobclickAgent.onEvent(getContext(), "184 ", "ask");
            if (AppEngine.getInstance().getSettings().isFristUsePublicNumberList()) {
                final ITOAlertDialog dialog = new ITOAlertDialog(getBaseActivity());
                dialog.setTitle(R.string.frist_use_ask_title);
                dialog.setMessage(R.string.frist_use_ask_content);
                dialog.setPositiveButton(R.string.frist_use_circle_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        AppEngine.getInstance().getSettings().setFristUsePublicNumberList(false);
                    }
                });
                dialog.show();
            }
        } else if (postion == PAGE_NO_VIDEO_COUNT - 2) {
            MobclickAgent.onEvent(getContext(), "184", "community");
            MobclickAgent.onEvent(getContext(), "185", "click");
            if (AppEngine.getInstance().getSettings().isFristUseOrginal()) {
                final ITOAlertDialog dialog = new ITOAlertDialog(getBaseActivity());
                dialog.setTitle(R.string.frist_use_community_title);
                dialog.setMessage(R.string.frist_use_community_content);
                dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppEngine.getInstance().getSettings().setFristUseOrginal(false);
                    }
                });
                dialog.show();
            }
            // Community is the second tab without video, as badge code 1061 uses setTwoBageShow.
            mTabInDicator.setTwoBageShow(false);
            UpdateBadgeManager.getInstance().onCommunityRead();
        }
    }

    /**
     * Tap handling for the four-page layout, keyed on the PAGE_ constants. The video tab only logs
     * an event; the other tabs show the same one-time first-use dialogs as the three-page layout.
     */
    private void showFourItems(int postion) {
        if (postion == PAGE_SELECTED) {

            MobclickAgent.onEvent(getContext(), "184 ", "jingxuan");
            if (AppEngine.getInstance().getSettings().isFristUseSelect()) {
                final ITOAlertDialog dialog = new ITOAlertDialog(getBaseActivity());
                dialog.setTitle(R.string.frist_use_circle_title);
                dialog.setMessage(R.string.frist_use_select);
                dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppEngine.getInstance().getSettings().setFristUseSelect(false);
                    }
                });
                dialog.show();
            }
        } else if (postion == PAGE_COMMUNITY) {
            MobclickAgent.onEvent(getContext(), "184", "community");
            MobclickAgent.onEvent(getContext(), "185", "click");
            if (AppEngine.getInstance().getSettings().isFristUseOrginal()) {

                final ITOAlertDialog dialog = new ITOAlertDialog(getBaseActivity());
                dialog.setTitle(R.string.frist_use_community_title);
                dialog.setMessage(R.string.frist_use_community_content);
                dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppEngine.getInstance().getSettings().setFristUseOrginal(false);
                    }
                });
                dialog.show();
            }
            // Community is the third indicator slot when video is shown, so that badge is hidden
            // here.
            mTabInDicator.setThreeBageShow(false);
            UpdateBadgeManager.getInstance().onCommunityRead();
        } else if (postion == PAGE_LIVE) {

            MobclickAgent.onEvent(getContext(), "184 ", "video");
        } else if (postion == PAGE_ASK) {

            MobclickAgent.onEvent(getContext(), "184 ", "ask");
            if (AppEngine.getInstance().getSettings().isFristUsePublicNumberList()) {
                final ITOAlertDialog dialog = new ITOAlertDialog(getBaseActivity());
                dialog.setTitle(R.string.frist_use_ask_title);
                dialog.setMessage(R.string.frist_use_ask_content);
                dialog.setPositiveButton(R.string.frist_use_circle_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        AppEngine.getInstance().getSettings().setFristUsePublicNumberList(false);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * This fragment sends no requests of its own, so there are no replies to handle.
     */
    @Override
    public void handleHttpResponse(Message msg) {
    }

    @Override
    public void handleBroadcast(Message msg) {
        // Each broadcast goes to every child page first, and each child is cast to BaseFragment;
        // when the child list is null nothing is forwarded and no tab switch happens.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                ((BaseFragment) f).handleBroadcast(msg);
            }
            switch (msg.what) {
                case 5:
                    if (mViewPager != null && IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                        // Without video there is no video page, and later tabs move one to the
                        // left.
                        mViewPager.setCurrentItem(PAGE_LIVE);
                    }
                    break;
                case 6:
                    if (mViewPager != null) {
                        // Example: with video, ask is page 3; without it, PAGE_ASK - 1 gives page
                        // 2.
                        mViewPager.setCurrentItem(IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()
                                ? PAGE_ASK : PAGE_ASK - 1);
                    }
                    break;
                case 7:
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()
                                ? PAGE_COMMUNITY : PAGE_COMMUNITY - 1);
                    }
                    break;
                case 12:
                    // Calls onOriginalRead only while the indicator's focused item is index 1.
                    if ( mTabInDicator.getCurrentFousItem() == PAGE_LIVE)
                        UpdateBadgeManager.getInstance().onOriginalRead();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the support Fragment's private mChildFragmentManager field by reflection, so the next
     * attach builds a new child manager rather than reusing the old one. If the field cannot be
     * found or set, the error is rethrown as a RuntimeException during detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds one instance of each page, created along with the adapter, and maps positions to them
     * according to the video flag; with video off the video page instance is never returned.
     */
    private class NewHomeFragmentAdapter extends FragmentPagerAdapter {

        private HomeFragment mHomeFragment = new HomeFragment();
        private CommunityTopicListFragment mCommunityTopicListFragment = new
                CommunityTopicListFragment();
        private AskFragment mAskFragment = new AskFragment();
        private HomeVideoFragment mHomeVideoFragment = new HomeVideoFragment();

        public NewHomeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = null;
            // The flag is read on every call and must agree with getCount; after the flag changes
            // the adapter has to be notified, as the 1016 handler does.
            if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                switch (position) {
                    case PAGE_SELECTED:
                        f = mHomeFragment;
                        break;
                    case PAGE_LIVE:
                        f = mHomeVideoFragment;
                        break;
                    case PAGE_COMMUNITY:
                        f = mCommunityTopicListFragment;
                        break;
                    case PAGE_ASK:
                        f = mAskFragment;
                        break;
                    default:
                        break;
                }
            } else {
                switch (position) {
                    case PAGE_SELECTED:
                        f = mHomeFragment;
                        break;
                    case PAGE_SELECTED + 1:
                        f = mCommunityTopicListFragment;
                        break;
                    case PAGE_SELECTED + 2:
                        f = mAskFragment;
                        break;
                    // Positions outside the page range return null.
                    default:
                        break;
                }
            }
            return f;
        }

        @Override
        public int getCount() {
            // Gives 4 pages with video and 3 without, matching the two position maps in getItem.
            return IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo() ? PAGE_COUNT : PAGE_NO_VIDEO_COUNT;
        }

    }

}
