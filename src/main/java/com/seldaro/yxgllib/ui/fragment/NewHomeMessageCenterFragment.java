/*
 * Shows a three-page message center, with comment, like and notice pages in a ViewPager under a
 * tab indicator that carries one unread badge per tab. Setup waits for onFragmentDisplayFinished:
 * it reads the starting page from the arguments, builds the pager and indicator, loads the badge
 * counts and only then registers for UI events 1011 to 1013. Each event refreshes one tab's badge
 * from UpdateBadgeManager. Selecting a page, by swipe or tab click, marks that category read in
 * UpdateBadgeManager. The listeners are removed in onDestroyView.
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

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.messagecenter.MsgCenterCommentFragment;
import com.seldaro.yxgllib.messagecenter.MsgCenterNotifyFragment;
import com.seldaro.yxgllib.messagecenter.MsgCenterZanFragment;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class NewHomeMessageCenterFragment extends BaseFragment implements View.OnClickListener, UIEventListener {

    /**
     * Page indexes shared by the adapter, the indicator focus and both listeners; PAGE_COUNT must
     * equal the number of cases in the adapter's getItem.
     */
    public final static int PAGE_COMMENT = 0;
    public final static int PAGE_ZAN_DING = 1;
    public final static int PAGE_NOTIFY = 2;
    public final static int PAGE_COUNT = 3;
    /**
     * Static, so each instance's init overwrites it, and it refers to the pager of the most
     * recently initialised instance.
     */
    public static ViewPager mViewPager;
    /**
     * Argument key whose int value picks the page opened first.
     */
    public static String KEY_TYPE = "type";

    /**
     * Static like mViewPager; the badge refresh methods check it for null because events can
     * arrive before init has assigned it.
     */
    private static HomePageIndicator mTabInDicator;

    /**
     * Starts as PAGE_COMMENT and is replaced by the KEY_TYPE argument before init uses it.
     */
    private int mType = PAGE_COMMENT;
    private FragmentPagerAdapter mAdapter;
    private ImageView ivEmpty;
    private ImageView ivBack;
    private String[] homeTitle;
    private RelativeLayout relTop;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
            android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.new_fragment_message_center, container, false);
        return mRoot;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Returning null gives no custom transition animation for this fragment.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerUIEvent in onFragmentDisplayFinished, so the event controller stops
        // calling a fragment whose views are gone.
        unRegisterUIEvent();
    }

    @Override
    public void onFragmentDisplayFinished() {
        // Order matters: mType must be read before init focuses the tab and pager, and
        // registration comes last so handleUIEvent only runs once the indicator exists.
        initArugment();
        init(mRoot);
        registerUIEvent();
    }

    private void initArugment() {
        if (getArguments() != null) {
            // A missing bundle or key keeps PAGE_COMMENT; the value is not range-checked here.
            mType = getArguments().getInt(KEY_TYPE, PAGE_COMMENT);
        }
    }

    private boolean hasUnReadMessage() {
        for (int i = 0; i < AppEngine.getInstance().getMessageCenterManager().getList().size(); i++) {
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
        // The back button is hidden, so while it stays gone its onClick path is not reached
        // through it.
        ivBack.setVisibility(View.GONE);

        mViewPager = (ViewPager) mRoot.findViewById(R.id.msg_view_pager);
        // Keeps one page on each side of the current page alive, so with three pages the
        // neighbours are not torn down on a swipe.
        mViewPager.setOffscreenPageLimit(1);
        // Uses the child fragment manager, so the three pages are nested inside this fragment
        // rather than in the activity.
        mAdapter = new NewMessageCenterFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mTabInDicator = (HomePageIndicator) mRoot.findViewById(R.id.msg_pager_indicator);
        homeTitle = getResources().getStringArray(R.array.msg_center_title);
        mTabInDicator.setMainViewBackgroudColor(getResources().getColor(R.color.white));
        mTabInDicator.setTitle(homeTitle);
        mTabInDicator.setVisibility(View.VISIBLE);
        // Tab focus and pager position are set from the same mType; an argument of 2, for example,
        // opens the notice page with the third tab highlighted.
        mTabInDicator.setFocus(mType);
        mViewPager.setCurrentItem(mType);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int postion) {
                mTabInDicator.setFocus(postion);

                switch (postion) {
                case PAGE_COMMENT:
                    MobclickAgent.onEvent(NewHomeMessageCenterFragment.this.getContext(), "118", "Comment");
                    UpdateBadgeManager.getInstance().onMsgCenterCommentRead();
                    break;
                case PAGE_ZAN_DING:
                    MobclickAgent.onEvent(NewHomeMessageCenterFragment.this.getContext(), "118", "Prize");
                    UpdateBadgeManager.getInstance().onMsgCenterLikeRead();
                    break;
                case PAGE_NOTIFY:
                    MobclickAgent.onEvent(NewHomeMessageCenterFragment.this.getContext(), "118", "Message");
                    UpdateBadgeManager.getInstance().onMsgCenterNoticeRead();
                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mTabInDicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {

            @Override
            public void onItemClick(int postion) {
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
        // Badges are filled once here; later count changes reach the tabs only through
        // handleUIEvent.
        initBadge();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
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

    /**
     * Each refresh pulls the current count from UpdateBadgeManager and pushes it to the matching
     * tab, and does nothing before init has set the indicator.
     */
    private void refreshCommentBadgeNum() {
        if (mTabInDicator != null) {
            int commentNum = UpdateBadgeManager.getInstance().getMsgCenterCommentCount();
            mTabInDicator.setOneBadgeNum(commentNum);
        }
    }

    private void refreshLikeBadgeNum() {
        if (mTabInDicator != null) {
            int likeNum = UpdateBadgeManager.getInstance().getMsgCenterLikeCount();
            // The second tab's main badge is forced to zero and the like count is shown through
            // the small badge instead.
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
        // Each of the three codes refreshes one tab's badge; any other code is ignored.
        switch (msg.what) {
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

    /**
     * The same three codes handled in handleUIEvent; unRegisterUIEvent must remove exactly this
     * set.
     */
    private void registerUIEvent() {
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1011, this);
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1012, this);
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1013, this);
    }

    private void unRegisterUIEvent() {
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1011, this);
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1012, this);
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1013, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection after detaching; if the field name is absent the lookup throws and is
            // rethrown as a RuntimeException.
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
     * Creates one instance of each page fragment when the adapter is built, and getItem hands back
     * that same instance every time it is asked.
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
}
