/*
 * Hosts the comment, like and notify message lists as three pages of a ViewPager driven by a
 * HomePageIndicator. All setup waits for onFragmentDisplayFinished, which reads the start page
 * from arguments, builds the pager and tabs, shows badge counts from UpdateBadgeManager and
 * registers for UI events 1011 to 1013. onDestroyView unregisters those events. Showing a page by
 * swipe or tab click tells UpdateBadgeManager that its messages were read, and each event
 * refreshes the matching tab badge. The indicator and pager are static fields, so every instance
 * shares whatever the latest init stored.
 */
package com.seldaro.yxgllib.messagecenter;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class HomeMessageCenterFragment extends BaseFragment implements View.OnClickListener, UIEventListener{
    // 评论，赞，系统消息
    public static final int PAGE_COMMENT = 0;
    public static final int PAGE_ZAN_DING = 1;
    public static final int PAGE_NOTIFY = 2;
    public static final int PAGE_COUNT = 3;
    /**
     * Static and assigned in init, so it holds the indicator of the instance that ran init last.
     * The badge methods check it for null because events can arrive before any init.
     */
    private static HomePageIndicator mTabInDicator;
    public static ViewPager mViewPager;

    private FragmentPagerAdapter mAdapter;

    private RelativeLayout relTop;
    private ImageView ivEmpty;
    private ImageView ivBack;

    /**
     * Argument key for the start page, read by initArugment as a page index from 0 to 2.
     */
    public static String KEY_TYPE = "type";
    /**
     * Defaults to page 0, the comment page, when no arguments or no key are given.
     */
    private int mType = 0;
    private String[] homeTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.new_fragment_message_center, container,
                false);

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterUIEvent();
    }

    @Override
    public void onFragmentDisplayFinished() {
        // Arguments are read before init because init uses mType to focus the tab and select the
        // page. Registration comes last, after the badges have their first values.
        initArugment();
        init(mRoot);
        applySkin();
        registerUIEvent();
    }

    private void initArugment() {
        // 取出配置信息（点赞还是通知）
        if (getArguments() != null) {
            mType = getArguments().getInt(KEY_TYPE, 0);
        }
    }

    private boolean hasUnReadMessage() {
        for (int i = 0; i < AppEngine.getInstance().getMessageCenterManager()
                .getList().size(); i++) {
            CSProto.PlatNotifyStruct item = (CSProto.PlatNotifyStruct) AppEngine.getInstance()
                    .getMessageCenterManager().getList().get(i);
            if (item.getUMark() != 1) {
                return true;
            }
        }
        return false;
    }

    private void init(View root) {
        mPageName = "MessageCenterFragment";
        relTop = (RelativeLayout) root.findViewById(R.id.rlTop);
        ivEmpty = (ImageView) root.findViewById(R.id.ivEmpty);
        ivBack = (ImageView) root.findViewById(R.id.imgBack);
        ivBack.setOnClickListener(this);

        mViewPager = (ViewPager) mRoot.findViewById(R.id.msg_view_pager);
        // 只缓存前后各一个
        mViewPager.setOffscreenPageLimit(1);
        // Uses the child fragment manager, so the three list fragments are nested in this one.
        mAdapter = new NewMessageCenterFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mTabInDicator = (HomePageIndicator) mRoot
                .findViewById(R.id.msg_pager_indicator);

        homeTitle = getResources().getStringArray(R.array.msg_center_title);

        mTabInDicator.setMainViewBackgroudColor(getResources().getColor(
                R.color.white));
        mTabInDicator.setTitle(homeTitle);
        mTabInDicator.setVisibility(View.VISIBLE);
        mTabInDicator.setFocus(mType);

        // 设置当前item
        mViewPager.setCurrentItem(mType);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int postion) {
                // Keeps the tab focus in step with swipes.
                mTabInDicator.setFocus(postion);

                switch (postion) {
                    case PAGE_COMMENT:
                        MobclickAgent.onEvent(getContext(), "118",
                                "Comment");
                        UpdateBadgeManager.getInstance().onMsgCenterCommentRead();
                        break;
                    case PAGE_ZAN_DING:
                        MobclickAgent.onEvent(getContext(), "118",
                                "Prize");
                        UpdateBadgeManager.getInstance().onMsgCenterLikeRead();
                        break;
                    case PAGE_NOTIFY:
                        MobclickAgent.onEvent(getContext(), "118",
                                "Message");
                        UpdateBadgeManager.getInstance().onMsgCenterNoticeRead();
                        break;
                }

            }

        });

        // A tab click reports the page as read at once. If the page then changes, onPageSelected
        // reports it again and also logs the analytics event.
        mTabInDicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {

            @Override
            public void onItemClick(int postion) {
                // 切页查看过来的
                if (postion == PAGE_COMMENT) {
                    UpdateBadgeManager.getInstance().onMsgCenterCommentRead();
                } else if (postion == PAGE_ZAN_DING) {
                    UpdateBadgeManager.getInstance().onMsgCenterLikeRead();
                } else if (postion == PAGE_NOTIFY) {
                    UpdateBadgeManager.getInstance().onMsgCenterNoticeRead();
                }

                mViewPager.setCurrentItem(postion);
            }
        });

        initBadge();
    }

    /**
     * Each list fragment is created once per adapter, and getItem always returns that same
     * instance for its index. Any index outside 0 to 2 yields null.
     */
    private class NewMessageCenterFragmentAdapter extends FragmentPagerAdapter {
        private MsgCenterCommentFragment mCommentFragment = new MsgCenterCommentFragment();
        private MsgCenterZanFragment mZanFragment = new MsgCenterZanFragment();
        private MsgCenterNotifyFragment mNotifyFragment = new MsgCenterNotifyFragment();


        public NewMessageCenterFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = null;
            switch (position) {
                case PAGE_COMMENT:
                    f = mCommentFragment;
                    break;
                case PAGE_ZAN_DING:
                    f = mZanFragment;
                    break;
                case PAGE_NOTIFY:
                    f = mNotifyFragment;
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
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.imgBack) {
                getBaseActivity().popFragment();

        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }

    private void initBadge() {
        refreshCommentBadgeNum();
        refreshLikeBadgeNum();
        refreshNoticeBadgeNum();
    }

    private void refreshCommentBadgeNum() {
        if (mTabInDicator != null) {
            int commentNum = UpdateBadgeManager.getInstance().getMsgCenterCommentCount();
            mTabInDicator.setOneBadgeNum(commentNum);
        }
    }

    private void refreshLikeBadgeNum() {
        if (mTabInDicator != null) {
            int likeNum = UpdateBadgeManager.getInstance().getMsgCenterLikeCount();
            // The like tab zeroes its main badge and shows the like count through
            // setTwoBadgeSmallNum instead.
            mTabInDicator.setTwoBadge(0);
            mTabInDicator.setTwoBadgeSmallNum(likeNum);
        }
    }

    private void refreshNoticeBadgeNum() {
        if (mTabInDicator != null) {
            int noticeCount = UpdateBadgeManager.getInstance().getMsgNoticeCount();
            mTabInDicator.setThreeBadgeNum(noticeCount);
        }
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            // Each event id refreshes exactly one tab badge, matching the three registrations in
            // registerUIEvent.
            case 1011:
                refreshCommentBadgeNum();
                break;
            case 1012:
                refreshLikeBadgeNum();
                break;
            case 1013:
                refreshNoticeBadgeNum();
                break;
        }
    }

    private void registerUIEvent() {
        // These registrations must be paired with unRegisterUIEvent, which onDestroyView calls.
        AppEngine.getInstance().getEventController().addUIEventListener(1011, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1012, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1013, this);
    }

    private void unRegisterUIEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1011, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1012, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1013, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        /* 通过反射清除 mChildFragmentManager */
        try {
            // Clears the support Fragment's private child-manager field by reflection after
            // detach. A missing or inaccessible field is rethrown as RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
