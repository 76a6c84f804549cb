/*
 * Shows a paged list of community topics, filtered by a list of game ids and a sort mode, and
 * passes one recommended user to the list adapter. onCreateView registers for UI events, inflates
 * the layout and posts init on mHandler after 350 ms; init wires the game selector, the mask, the
 * MessagePage and the adapter, then asks the page to refresh. The page calls doRefresh and
 * doLoadMore, which go through loadData to send a topic list request. Replies come back in
 * handleHttpResponse, which dispatches on msg.arg1 and updates the adapter and the paging cursors.
 * mSelectIds is the shared filter: loadData reads it, and init, setSelectGameData and
 * resetAndRefresh rewrite it.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.CommunityTopicListAdapter;
import com.seldaro.yxgllib.ui.widget.SelectGameAndTagView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class OrginalFragment extends BaseFragment implements MessagePage.MessagePageDataSource, UIEventListener {

    /**
     * Compared with eSlide.getNumber() in loadData: SLIDE_DOWN (2) comes from doRefresh and
     * SLIDE_UP (1) from doLoadMore.
     */
    private static final int SLIDE_UP = 1;
    private static final int SLIDE_DOWN = 2;

    private MessagePage mMessagePage;

    private CommunityTopicListAdapter mAdapter;

    /**
     * Paging cursors sent with load-more requests; each topic list reply sets them.
     */
    private CSProto.PagingParam mTopPageParm, mBottomPageParm;

    private SelectGameAndTagView mSelectGameAndTagView;

    /**
     * Game ids sent as the filter of every topic request; writers clear it and then refill it.
     */
    private List<Integer> mSelectIds = new ArrayList<Integer>();

    private Animation mAnimDing = null;

    /**
     * Reused buffer that getRecommentUserInfo clears on each call; only its first element is ever
     * returned.
     */
    private List<CSProto.StForumUser> mRecomentUserList = new ArrayList<CSProto.StForumUser>();

    private View mMask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        registerEvent();
        // mRoot must be set before init runs, because init finds every child view through it.
        mRoot = inflater.inflate(R.layout.orignal_page, container, false);
        // 延迟初始化
        lazyInit();
        applySkin();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterEvent();
    }

    private void lazyInit() {
        // The views and the adapter stay null until this runs 350 ms later; setRefreshing checks
        // mMessagePage for that reason.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 350);
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            // arg1 carries the command id of the reply: 300 is recommend data, 303 a follow result
            // that is only logged, and 1007 a topic list.
            if (msg.arg1 == 300) {
                CSProto.GetRecommendDataSC sc = (CSProto.GetRecommendDataSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    handleRecommentData(sc);
                }
            } else if (msg.arg1 == 303) {
                CSProto.PlatFollowUserSC sc = (CSProto.PlatFollowUserSC) msg.obj;
                if (sc != null) {
                    WLog.d("phil", "ret : " + sc.getRet().getNumber());
                }
            } else if (msg.arg1 == 1007) {
                CSProto.CommunityGetTopicListSC sc = (CSProto.CommunityGetTopicListSC) msg.obj;
                handleCommunityTopiList(sc);
            }
        } else {
            // On a failed request msg.obj holds the command id as an Integer. Only 1007 gets a
            // toast and ends the page's loading state.
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                if (cmd == 1007) {
                    Toast.makeText(
                            getContext(),
                            WBApplication.getSelf().getString(R.string.network_erro),
                            Toast.LENGTH_SHORT).show();
                    mMessagePage.completeRefresh(true, false);
                }
            }
        }
    }

    private void handleCommunityTopiList(CSProto.CommunityGetTopicListSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
            CSProto.eSlide slide = sc.getSlide();
            List<CSProto.TopicItem> topicItemList = sc.getItemsList();
            // Both cursors are overwritten by every successful reply, refresh included, so the
            // next load-more continues from the latest page.
            mTopPageParm = sc.getTop();
            mBottomPageParm = sc.getBottom();

            // A reply with slide 1 (load-more) passes false to addDataList, and slide 2 (refresh)
            // passes true.
            if (slide.getNumber() == 1) {
                mAdapter.addDataList(topicItemList, false, null);
            } else if (slide.getNumber() == 2) {
                mAdapter.addDataList(topicItemList, true, null);
            }

            // The first argument is true only when the reply carried items; an empty page passes
            // false.
            mMessagePage.completeRefresh(topicItemList.size() > 0, true);
        } else {
            Toast.makeText(getContext(),
                    WBApplication.getSelf().getString(R.string.sys_error),
                    Toast.LENGTH_LONG).show();
            mMessagePage.completeRefresh(true, false);
        }
    }

    private void handleRecommentData(CSProto.GetRecommendDataSC sc) {
        List<CSProto.RecommendStruct> list = sc.getRecommendDataList();
        CSProto.StForumUser recommentUser = getRecommentUserInfo(list);
        mAdapter.setRecommentUserInfo(recommentUser);
    }

    /**
     * Keeps items whose action type is 1 and whose user relation number is 4, 2 or 0, and returns
     * the first one kept, or null. For example, with [type 1 relation 1, type 1 relation 2] the
     * first item is skipped and the second is returned.
     */
    private CSProto.StForumUser getRecommentUserInfo(List<CSProto.RecommendStruct> list) {
        mRecomentUserList.clear();
        for (CSProto.RecommendStruct item : list) {
            int type = item.getActionType().getNumber();
            switch (type) {
                case 1:
                    CSProto.StForumUser user = item.getUserInfo();
                    if (user.getRelations().getNumber() == 4
                            || user.getRelations().getNumber() == 2
                            || user.getRelations().getNumber() == 0) {
                        mRecomentUserList.add(user);
                    }
                    break;
            }
        }

        return mRecomentUserList.size() > 0 ? mRecomentUserList.get(0) : null;
    }

    private void sendUserAction(int tid, int gameid) {
        HttpHelper.sendUserAction(mHandler, tid, CSProto.eAction.valueOf(1), gameid);
    }

    private void sendVideoUserAction(int tid, int gameid) {
        HttpHelper.sendVideoUserAction(mHandler, tid, CSProto.eVideoUserAction.valueOf(2), gameid);
    }

    /**
     * Builds the selector list with followed games first and unfollowed games after. Only the
     * followed games' ids are marked as selected and copied into mSelectIds.
     */
    private void setSelectGameData() {
        List<CSProto.FamilyStruct> list = new ArrayList<CSProto.FamilyStruct>();
        List<Integer> followGameIds = new ArrayList<Integer>();

        List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance().
                getFamilyDataManager().getFollowedFamilies(true, true);

        List<CSProto.FamilyStruct> unFollowedList = AppEngine.getInstance().
                getFamilyDataManager().getFollowedFamilies(false, true);
        list.addAll(follwedList);
        list.addAll(unFollowedList);

        for (CSProto.FamilyStruct fs : follwedList) {
            followGameIds.add(fs.getGameId());
        }

        mSelectIds.clear();
        mSelectIds.addAll(followGameIds);
        mSelectGameAndTagView.setUiData(list, followGameIds);
    }

    private void initSelectGameAndTagView() {
        setSelectGameData();

        // The mask covers the page while the selector is open; tapping it closes the selector. The
        // open-state callback below then hides the mask again.
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectGameAndTagView.closeSelectGame();
            }
        });

        mSelectGameAndTagView.setOnSelectGameListener(new SelectGameAndTagView.OnSelectGameListener() {
            @Override
            public void onSelectModeChanged(int selectMode) {

            }

            @Override
            public void onAcceptBtnClick() {

            }

            @Override
            public void onItemClick(CSProto.FamilyStruct fs, boolean isAllFollowed) {

            }

            @Override
            public void onSelectGameOpenStateChanged(boolean isOpen) {
                if (isOpen) {
                    mMask.setVisibility(View.VISIBLE);
                } else {
                    mMask.setVisibility(View.GONE);
                }
            }
        });
    }

    // 界面初始化
    private void init() {
        // 加载动画
        mAnimDing = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
        // 选择游戏和标签
        mSelectGameAndTagView = (SelectGameAndTagView) mRoot.findViewById(R.id.sortindicator);
        mMask = mRoot.findViewById(R.id.mask);

        // Runs before the custom-version check below, so in that mode the single configured game
        // id replaces the ids set here.
        initSelectGameAndTagView();

        mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);

        mAdapter = new CommunityTopicListAdapter(getContext(), true);
        mMessagePage.setAdapter(mAdapter);

        mMessagePage.setDataSource(this);
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the list's header count so that the click position maps to an adapter
                // index.
                CSProto.FeedItem ti = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
            }
        });
        // PauseOnScrollListener pauses image loading while the list scrolls and while it flings,
        // because both flags are true.
        mMessagePage.getPullToRefreshable().setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // In the custom version the filter is fixed to the configured game and the selector is
        // hidden.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            mSelectIds.clear();
            mSelectIds.add(AppEngine.getInstance().getAppConfig().getGameID());
            mSelectGameAndTagView.setVisibility(View.GONE);
        } else {
            mSelectIds.addAll(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs());
            mSelectGameAndTagView.setVisibility(View.VISIBLE);
        }

        mMessagePage.performRefresh();
    }

    private void followerUser(int userId) {
        if (LoginManager.getInstance().isLogin()) {
            HttpHelper.followUser(mHandler,
                    userId, true);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        // Returning null leaves the fragment's transition to the framework default.
        return null;
    }

    @Override
    public boolean doLoadMore() {
        loadData(CSProto.eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        loadData(CSProto.eSlide.SLIDE_DOWN);
        return true;
    }

    private void loadData(CSProto.eSlide slide) {
        // Maps the selector's mode to a sort type: 1 is NEWEST, 2 is HOT, and any other value is
        // ELITE (for example, 3 gives ELITE). Every branch overwrites the initial value.
        int selectMode = mSelectGameAndTagView.getSelectedMode();

        CSProto.eScreeningMode sortType = CSProto.eScreeningMode.SCREENING_MODE_NEWEST;
        if (selectMode == 1) {
            sortType = CSProto.eScreeningMode.SCREENING_MODE_NEWEST;
        } else if (selectMode == 2) {
            sortType = CSProto.eScreeningMode.SCREENING_MODE_HOT;
        } else {
            sortType = CSProto.eScreeningMode.SCREENING_MODE_ELITE;
        }

        // A refresh sends no cursors. Load-more sends both cursors from the last successful reply;
        // they are null until one arrives.
        if (slide.getNumber() == SLIDE_DOWN) {
            HttpHelper.getTopicTieList(mHandler, slide, sortType, mSelectIds,
                    null, null);
        } else if (slide.getNumber() == SLIDE_UP) {
            HttpHelper.getTopicTieList(mHandler, slide, sortType, mSelectIds,
                    mTopPageParm, mBottomPageParm);
        }
    }

    public void setRefreshing() {
        if (mMessagePage != null) {
            mMessagePage.setRefreshing();
        }
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            // Both events rebuild the game selection, which resets mSelectIds to the followed
            // games, and then show the refreshing state.
            case 1016:
            case 1023:
                setSelectGameData();
                setRefreshing();
                break;
        }
    }

    private List<Integer> getFollowedGameIds() {
        List<Integer> list = new ArrayList<Integer>();
        List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance()
                .getFamilyDataManager().getFollowedFamilies(true, true);
        for (CSProto.FamilyStruct fs : follwedList) {
            list.add(fs.getGameId());
        }

        return list;
    }

    /**
     * Replaces the whole filter before refreshing so that the next request uses only the given
     * ids.
     */
    private void resetAndRefresh(List<Integer> ids) {
        mSelectIds.clear();
        mSelectIds.addAll(ids);
        setRefreshing();
    }

    /**
     * Called from onCreateView and undone in onDestroyView. The event ids here must match those in
     * unRegisterEvent, or the listener stays registered.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1023, this);
    }

    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1023, this);
    }
}
