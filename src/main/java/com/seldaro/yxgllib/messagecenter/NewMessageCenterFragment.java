/*
 * Hosts the three-page message center (comment, like, notice) as an activity with a ViewPager and
 * a tab indicator that shows one badge count per page. onCreate sets only the layout and skin.
 * Registering listeners, reading the start page from the intent and building the views wait for
 * onActivityDisplayFinished, in that order, and onDestroy removes the listeners again. Moving to a
 * page by swipe or tab tap tells UpdateBadgeManager that the page was read, and three UI events
 * refresh the matching badge from UpdateBadgeManager's counts. The pager and indicator are static
 * fields, so every instance of this class shares them.
 */
package com.seldaro.yxgllib.messagecenter;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.umeng.analytics.MobclickAgent;

public class NewMessageCenterFragment extends NewBaseActivity implements View.OnClickListener, UIEventListener {

    public static ViewPager mViewPager;

    public final static int PAGE_COUNT = 3;

    /**
     * These are the page positions, but the pager adapter, onPageSelected and the tab click
     * handler use the literal positions 0, 1 and 2, so all of them must be kept in step.
     */
    public final static int PAGE_COMMENT = 0;

    public final static int PAGE_ZAN_DING = 1;

    public final static int PAGE_NOTIFY = 2;

    /**
     * Intent extra key that holds the page to open on.
     */
    public static String KEY_TYPE = "type";


    /**
     * Start page position. It stays 0, the comment page, when the intent has no KEY_TYPE extra.
     */
    private int mType = 0;

    private ImageView ivBack, ivEmpty;

    private RelativeLayout relTop;

    private static HomePageIndicator mTabInDicator;

    private FragmentPagerAdapter mAdapter;

    private String[] homeTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_fragment_message_center);
        setConvertView(R.id.meg_center_container);
        applySkin();
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        // Listeners are registered before init assigns the indicator, so a badge event can arrive
        // early; the null checks in the refresh methods cover that case.
        registerUIEvent();
        // Must run before init, which reads mType to choose the first page and the focused tab.
        initArugment();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same three ids that registerUIEvent added, so the destroyed activity no
        // longer receives badge events.
        unRegisterUIEvent();
    }

    private void initArugment() {
        if (getIntent() != null) {
            mType = getIntent().getIntExtra(KEY_TYPE, 0);
        }
    }

    private boolean hasUnReadMessage() {
        boolean ret = false;
        for (int i = 0; i < AppEngine.getInstance().getMessageCenterManager().getList().size(); i++) {
            CSProto.PlatNotifyStruct item = (CSProto.PlatNotifyStruct) AppEngine.getInstance().getMessageCenterManager().getList().get(i);
            if (item.getUMark() != 1) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void init() {
        mPageName = "MessageCenterFragment";
        relTop = (RelativeLayout) findViewById(R.id.rlTop);
        ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
        ivBack = (ImageView) findViewById(R.id.imgBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.msg_view_pager);
        // Keeps one page on each side alive. With three pages, the middle page holds both of the
        // others in memory.
        mViewPager.setOffscreenPageLimit(1);
        mAdapter = new NewMessageCenterFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabInDicator = (HomePageIndicator) findViewById(R.id.msg_pager_indicator);
        homeTitle = getResources().getStringArray(R.array.msg_center_title);
        mTabInDicator.setMainViewBackgroudColor(getResources().getColor(R.color.white));
        mTabInDicator.setTitle(homeTitle);
        mTabInDicator.setVisibility(View.VISIBLE);
        // The page is selected before the change listener is attached below, so opening at mType
        // logs no analytics event and does not mark that page read.
        mTabInDicator.setFocus(mType);
        mViewPager.setCurrentItem(mType);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int postion) {
                mTabInDicator.setFocus(postion);
                switch (postion) {
                    case 0:
                        // Each case logs analytics event "118" with the page's label and then
                        // marks that page's messages read in UpdateBadgeManager.
                        MobclickAgent.onEvent(getContext(), "118", "Comment");
                        UpdateBadgeManager.getInstance().onMsgCenterCommentRead();
                        break;
                    case 1:
                        MobclickAgent.onEvent(getContext(), "118", "Prize");
                        UpdateBadgeManager.getInstance().onMsgCenterLikeRead();
                        break;
                    case 2:
                        MobclickAgent.onEvent(getContext(), "118", "Message");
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
                // A tab tap marks the page read and then moves the pager. If the page changes,
                // onPageSelected also runs, logging the event and marking the page again. Tapping
                // the current tab runs only this branch.
                if (postion == 0) {
                    UpdateBadgeManager.getInstance().onMsgCenterCommentRead();
                } else if (postion == 1) {
                    UpdateBadgeManager.getInstance().onMsgCenterLikeRead();
                } else if (postion == 2) {
                    UpdateBadgeManager.getInstance().onMsgCenterNoticeRead();
                }
                mViewPager.setCurrentItem(postion);
            }
        });
        // Fills all three badges from the current counts, because no event may arrive for messages
        // that came in earlier.
        initBadge();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            finish();
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {

    }

    private class NewMessageCenterFragmentAdapter extends FragmentPagerAdapter {
        private MsgCenterCommentFragment mCommentFragment;
        private MsgCenterZanFragment mZanFragment;
        private MsgCenterNotifyFragment mNotifyFragment;
        /**
         * All three pages are built once here, and getItem hands back these same instances instead
         * of making new ones.
         */
        public NewMessageCenterFragmentAdapter(FragmentManager fm) {
            super(fm);
            mCommentFragment = new MsgCenterCommentFragment();
            mZanFragment = new MsgCenterZanFragment();
            mNotifyFragment = new MsgCenterNotifyFragment();
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 to 2 map to a page. getCount reports 3, so the pager asks for no
            // others.
            BaseFragment hpf = null;
            switch (position) {
                case 0:
                    hpf = mCommentFragment;
                    break;
                case 1:
                    hpf = mZanFragment;
                    break;
                case 2:
                    hpf = mNotifyFragment;
                    break;
            }
            return hpf;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * 初始化红点显示
     */
    private void initBadge(){
        refreshCommentBadgeNum();
        refreshLikeBadgeNum();
        refreshNoticeBadgeNum();
    }

    /**
     * 刷新评论的红点显示
     */
    private void refreshCommentBadgeNum() {
        if (mTabInDicator != null) {
            int commentNum = UpdateBadgeManager.getInstance().getMsgCenterCommentCount();
            // setOneBadgeNum, setTwoBadge and setThreeBadgeNum address the first, second and third
            // tab, matching page positions 0, 1 and 2.
            mTabInDicator.setOneBadgeNum(commentNum);
        }
    }


    /**
     * 刷新赞的红点显示
     */
    private void refreshLikeBadgeNum() {
        if (mTabInDicator != null) {
            int likeNum = UpdateBadgeManager.getInstance().getMsgCenterLikeCount();
            mTabInDicator.setTwoBadge(likeNum);
        }
    }

    /**
     * 刷新提醒的红点显示
     */
    private void refreshNoticeBadgeNum() {
        if (mTabInDicator != null) {
            int noticeCount = UpdateBadgeManager.getInstance().getMsgNoticeCount();
            mTabInDicator.setThreeBadgeNum(noticeCount);
        }
    }

    @Override
    public void handleUIEvent(Message msg) {
        // 1011 refreshes the comment badge, 1012 the like badge and 1013 the notice badge. Any
        // other id is ignored.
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

    private void registerUIEvent() {
        // These must be the same ids that handleUIEvent handles. Adding one here needs a case
        // there and a removal in unRegisterUIEvent.
        AppEngine.getInstance().getEventController().addUIEventListener(1011, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1012, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1013, this);
    }

    private void unRegisterUIEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1011, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1012, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1013, this);
    }
}
