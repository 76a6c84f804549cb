/*
 * Hosts a tabbed community screen: a ViewPager of child fragments supplied by
 * NewHomeFragmentAdapter, with a HomePageIndicator tab strip kept in step with it. Whether a video
 * tab appears is read from IsNeedShowLiveManaget in three places: the title array, the page count
 * and the page-to-fragment mapping. All three therefore have to agree. UI event 1009 is listened
 * for only between onCreateView and onDestroyView, to refresh the original-content badge.
 * Broadcasts are forwarded to every child page before broadcast 12 is used to clear that badge.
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
import android.widget.ImageView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;

public class DZBSocialFragment extends BaseFragment implements UIEventListener {

    private final static int PAGE_COUNT = 4;
    /**
     * Static, so every instance shares the indicator and the pager, and the most recently created
     * view overwrites them.
     */
    private static HomePageIndicator mTabInDicator;
    public static ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private static final int PAGE_ORIGINAL = 0;
    private static final int PAGE_ASK = 1;
    private static final int PAGE_BLUEPRINT = 2;

    private static final int PAGE_MEMBER = 3;
    private String[] homeTitle;

    private ImageView mPublish;

    private int mOrignalNum;

    /**
     * Set false when a tab is tapped and set back to true whenever a page is selected.
     */
    private boolean mScrollFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the layout is inflated and paired with the removal in onDestroyView,
        // so the listener lives only as long as the view.
        registerEvent();
        mRoot = inflater.inflate(R.layout.dzb_social_layout, container, false);
        init();
        applySkin();
        return mRoot;
    }

    @Override
    public void handleUIEvent(Message msg) {
        int what = msg.what;

        switch (what) {

            case 1009:

                // Shows the badge dot only while the new-original count is above zero: a count of
                // 3 shows it and 0 hides it.
                mTabInDicator.setOneBageShow(UpdateBadgeManager.getInstance().getNewOriginalCount() > 0);

                break;

        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null supplies no custom animation for this fragment's transitions.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterEvent();
    }

    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1009, this);
    }

    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1009, this);
    }

    private void init() {
        mViewPager = (ViewPager) mRoot.findViewById(R.id.home_view_pager);

        mPublish = (ImageView) mRoot.findViewById(R.id.publish);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than the activity.
        mAdapter = new NewHomeFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // Chosen by the same flag the adapter reads for its page count and mapping, so the tab
        // titles line up with the pages.
        if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
            homeTitle = getResources().getStringArray(R.array.dzb_home_categry);
        } else {
            homeTitle = getResources().getStringArray(R.array.dzb_home_categry_novideo);
        }


        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentForwardUtils.gotoAddPublishActivity(getContext());
            }
        });

        mTabInDicator = (HomePageIndicator) mRoot
                .findViewById(R.id.pagerindicator);
        mTabInDicator.setTitle(homeTitle);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int postion) {
                // Keeps the tab highlight in step when the user swipes, not only when a tab is
                // tapped.
                mTabInDicator.setFocus(postion);

                switch (postion) {
                    case 0:
                        // Page 0 is the community list in both layouts, so reaching it marks
                        // community content as read.
                        UpdateBadgeManager.getInstance().onCommunityRead();
                        break;
                }

                mScrollFlag = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        mTabInDicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {
            @Override
            public void onItemClick(int postion) {
                // A tab tap logs analytics for that tab and then moves the pager; focus and read
                // state are left to the page-change listener.
                mScrollFlag = false;
                if (postion == 0) {
                    MobclickAgent.onEvent(getContext(), "184", "original");
                    MobclickAgent.onEvent(getContext(), "185", "click");
                    // The setting is cleared only from the positive button, so the notice keeps
                    // appearing on each tap of tab 0 until that button is pressed.
                    if (AppEngine.getInstance().getSettings().isFristUseOrginal()) {
                        final ITOAlertDialog dialog = new ITOAlertDialog(getBaseActivity());
                        dialog.setTitle(R.string.frist_use_circle_title);
                        dialog.setMessage(R.string.frist_use_origal);
                        dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                AppEngine.getInstance().getSettings().setFristUseOrginal(false);
                            }
                        });
                        dialog.show();
                    }
                } else if (postion == 1) {
                    MobclickAgent.onEvent(getContext(), "184 ", "ask");

                } else if (postion == 2) {
                    MobclickAgent.onEvent(getContext(), "184 ", "picture");
                }
                // Runs right after the dialog is shown, so the pager moves even while the notice
                // is still open.
                mViewPager.setCurrentItem(postion);
            }
        });
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }

    @Override
    public void handleBroadcast(Message msg) {
        // Each child is cast to BaseFragment, so every page must extend it; a null list skips both
        // the forwarding and the badge handling.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.handleBroadcast(msg);
            }

            int what = msg.what;
            switch (what) {
                case 12:
                    if (mTabInDicator.getCurrentFousItem() == 0) {//必须是滚动到原创界面，才可以标记原创消息为已读
                        UpdateBadgeManager.getInstance().onOriginalRead();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager field by reflection, so the next
            // getChildFragmentManager call builds a fresh manager instead of reusing the detached
            // one; if the field does not exist, the failure surfaces as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * All four page fragments are built once, together with the adapter, and the same instances
     * are returned on every getItem call.
     */
    private class NewHomeFragmentAdapter extends FragmentPagerAdapter {

        private CommunityTopicListFragment mCommunityFragment = new CommunityTopicListFragment();
        private AskFragment mAskFragment = new AskFragment();

        private HomeVideoFragment mVideoFragment = new HomeVideoFragment();
        private SpecialAreaMemberFragment mMemberFragment = new SpecialAreaMemberFragment();


        public NewHomeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case PAGE_ORIGINAL:
                    fragment = mCommunityFragment;
                    break;

                // With video on, the order is community, video, ask, member (4 pages); with it
                // off, the order is community, ask, member (3 pages), so PAGE_MEMBER is reached
                // only when video is on.
                case PAGE_ASK:

                    if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                        fragment = mVideoFragment;
                    } else {
                        fragment = mAskFragment;
                    }

                    break;

                case PAGE_BLUEPRINT:

                    if (IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo()) {
                        fragment = mAskFragment;
                    } else {
                        fragment = mMemberFragment;
                    }

                    break;

                case PAGE_MEMBER:
                    fragment = mMemberFragment;
                    break;
            }

            // Null for any position outside 0 to 3.
            return fragment;
        }

        @Override
        public int getCount() {
            // Gives 4 pages with video and 3 without, matching the branches in getItem.
            return IsNeedShowLiveManaget.getInstance().getIsNeedShowVideo() ? PAGE_COUNT : PAGE_COUNT - 1;
        }

    }
}
