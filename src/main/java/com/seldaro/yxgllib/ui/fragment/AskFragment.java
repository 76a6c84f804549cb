/*
 * Shows a pageable feed of question items, filtered by game and sort mode, inside a list page that
 * calls back doRefresh and doLoadMore. The views are looked up only by a delayed init, so event
 * handlers that can fire earlier check the views for null. A refresh sends the selected game ids
 * with no paging cursors, while a load-more sends the mTop/mBottom cursors kept from the last
 * non-empty reply. The game picker rewrites mSelectIds, clears the adapter and starts a refresh.
 * Replies come back through handleHttpResponse, which fills the adapter and ends the refresh
 * state; UI listeners are added in onCreateView and removed in onDestroyView.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.adapter.AskFeedAdapter;
import com.seldaro.yxgllib.ui.widget.SelectGameAndTagView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

public class AskFragment extends BaseFragment implements
        MessagePage.MessagePageDataSource, UIEventListener {
    private static final int ALL_GAME = 10000;
    private static final int ALL_BLOCKID = 10000;

    private MessagePage mMessagePage;
    /**
     * Paging cursors from the latest successful reply that had items; null until one arrives, and
     * sent only with load-more requests.
     */
    private CSProto.PagingParam mTop, mBottom;

    private AskFeedAdapter mAdapter;

    private SelectGameAndTagView mSelectGameAndTagView;
    private View mMask;

    /**
     * 0 stands for all followed games; used only to pick the target of the ranking screen.
     */
    private int selectGameId;
    private String selectGameName;

    private int mGameId = ALL_GAME;

    /**
     * Game ids sent with each feed request outside the DingZhiBan config; filled from followed
     * families at setup and rewritten on each picker choice.
     */
    private List<Integer> mSelectIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Listeners are registered before any view is found, so handlers reached before init must
        // guard against null views.
        registerEvent();
        mRoot = inflater.inflate(R.layout.ask_page, container, false);
        // init runs 350 ms later on mHandler, so mMessagePage, mAdapter and the picker stay null
        // until then.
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
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 350);
    }

    /**
     * Resets mSelectIds to the ids of the followed families and hands the followed and unfollowed
     * lists to the picker; it runs at setup and on UI events 1016 and 1023, so each call returns
     * the filter to all followed games.
     */
    private void setSelectGameData() {

        List<CSProto.FamilyStruct> list = new ArrayList<>();
        List<Integer> followGameIds = new ArrayList<>();

        List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager()
                .getFollowedFamilies(true, true);
        List<CSProto.FamilyStruct> unFollowedList = AppEngine.getInstance().getFamilyDataManager()
                .getFollowedFamilies(false, true);
        list.addAll(follwedList);
        list.addAll(unFollowedList);

        for (CSProto.FamilyStruct fs : follwedList) {
            followGameIds.add(fs.getGameId());
        }
        // Clearing first keeps repeated calls from duplicating ids.
        mSelectIds.clear();
        mSelectIds.addAll(followGameIds);

        if (mSelectGameAndTagView != null) {
            mSelectGameAndTagView.setData(follwedList, unFollowedList, false);
        }

    }

    private void initSelectGameAndTagView() {
        if (isAdded()) {
            // getString needs the fragment attached to an activity, hence the isAdded check.
            mSelectGameAndTagView.setSelectGameName(getString(R.string.home_all));
        }
        setSelectGameData();
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectGameAndTagView.closeSelectGame();
            }
        });
        mSelectGameAndTagView.setOnSelectGameListener(new SelectGameAndTagView.OnSelectGameListener() {
            @Override
            public void onSelectGameOpenStateChanged(boolean isOpen) {
                if (isOpen) {
                    mMask.setVisibility(View.VISIBLE);
                } else {
                    mMask.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(CSProto.FamilyStruct fs, boolean isAllFollowed) {
                // resetAndRefresh reads only fs and the flag, so updating selectGameId afterwards
                // does not change the request it starts.
                resetAndRefresh(fs, isAllFollowed);
                if (isAllFollowed) {
                    // fs is not read in this branch; 0 marks the all-followed choice for
                    // onAcceptBtnClick.
                    selectGameId = 0;
                } else {
                    selectGameId = fs.getGameId();
                    selectGameName = fs.getGameRealName();
                }
            }

            @Override
            public void onSelectModeChanged(int selectMode) {
                // The adapter is emptied before the refresh so items sorted by the previous mode
                // do not stay on screen.
                mAdapter.clear();
                setRefreshing();
            }

            @Override
            public void onAcceptBtnClick() {
                // In the DingZhiBan config the ranking always opens for the configured game,
                // whatever the picker shows.
                if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                    IntentForwardUtils.gotoAcceptRankingActivity(getContext(),
                            AppEngine.getInstance().getAppConfig().getGameID(),
                            AppEngine.getInstance().getAppConfig().getGameName());
                } else {
                    if (selectGameId == 0) {
                        IntentForwardUtils.gotoAcceptRankingActivity(getContext(), selectGameId,
                                getString(R.string.mine_order_indicator_all));
                    } else {
                        IntentForwardUtils.gotoAcceptRankingActivity(getContext(), selectGameId,
                                selectGameName);
                    }
                }
            }
        });
    }

    private void init() {
        mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);
        mSelectGameAndTagView = (SelectGameAndTagView) mRoot.findViewById(R.id.sortindicator);
        mSelectGameAndTagView.setAcceptRankVisible(true);
        mMask = mRoot.findViewById(R.id.mask);
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectGameAndTagView.closeSelectGame();
            }
        });

        mAdapter = new AskFeedAdapter(getContext());
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        mMessagePage.setEmptyMsg(R.string.ask_empty);

        initSelectGameAndTagView();

        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so with one header a tap at position 1 maps
                // to adapter item 0.
                CSProto.QuestionItem item = mAdapter
                        .getItem(
                                position - mMessagePage.getHeaderViewsCount()
                        );
                IntentForwardUtils.gotoAskDetail(getContext(), item.getQid(), false);
            }
        });

        // Starts the first load, which comes back through doRefresh and loadData with SLIDE_DOWN.
        mMessagePage.performRefresh();
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                case 1206:
                    CSProto.QuoraGetQuestionListSC res = (CSProto.QuoraGetQuestionListSC) msg.obj;
                    handleGetArticleList(res);
                    break;
            }
        } else {
            if (msg.obj != null) {
                // Unboxing cast: obj must be an Integer on this path.
                int cmd = (int) msg.obj;
                if (cmd == 1206) {
                    mMessagePage.completeRefresh(true, false);
                    mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ret number 1 means success. A non-empty list goes to the adapter, with the flag true when
     * the reply's slide is SLIDE_DOWN, and replaces the cursors; an empty list leaves the old
     * cursors in place.
     */
    private void handleGetArticleList(CSProto.QuoraGetQuestionListSC res) {
        if (res != null && res.getRet().getNumber() == 1) {
            if (res.getItemsList() != null && res.getItemsList().size() != 0) {
                mAdapter.setData(res.getItemsList(), res.getSlide() == CSProto.eSlide.SLIDE_DOWN);

                mTop = res.getTop();
                mBottom = res.getBottom();
                mMessagePage.completeRefresh(res.getItemsList().size() > 0, true);
            } else {
                mMessagePage.completeRefresh(false, true);
            }
        } else {
            mMessagePage.completeRefresh(true, false);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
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

        // Mode 1 maps to newest, 2 to hot and any other value to elite, so the initial NEWEST is
        // always overwritten.
        int selectMode = mSelectGameAndTagView.getSelectedMode();
        CSProto.eScreeningMode sortType = CSProto.eScreeningMode.SCREENING_MODE_NEWEST;
        if (selectMode == 1) {
            sortType = CSProto.eScreeningMode.SCREENING_MODE_NEWEST;
        } else if (selectMode == 2) {
            sortType = CSProto.eScreeningMode.SCREENING_MODE_HOT;
        } else {
            sortType = CSProto.eScreeningMode.SCREENING_MODE_ELITE;
        }

        // A refresh sends null cursors so the list starts again from the top; a load-more
        // continues from the cursors of the last reply.
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            // DingZhiBan sends a one-element list holding the configured game id instead of
            // mSelectIds.
            if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                List<Integer> ids = new ArrayList<>();
                ids.add(AppEngine.getInstance().getAppConfig().getGameID());
                HttpHelper.getAskFeedList(mHandler, sortType, ids, slide, null, null);
            } else {
                HttpHelper.getAskFeedList(mHandler, sortType, mSelectIds, slide, null, null);
            }
        } else {
            if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                List<Integer> ids = new ArrayList<>();
                ids.add(AppEngine.getInstance().getAppConfig().getGameID());
                HttpHelper.getAskFeedList(mHandler, sortType, ids, slide, mTop, mBottom);
            } else {
                HttpHelper.getAskFeedList(mHandler, sortType, mSelectIds, slide, mTop, mBottom);
            }
        }
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            case 1016:
            case 1023:
                setSelectGameData();
                break;
            case 1044:
                if (mMessagePage != null) {
                    mMessagePage.setRefreshing();
                }
                break;
            case 1056:
                if (mMessagePage != null) {
                    mMessagePage.setRefreshing();
                }
                break;

            case 1054:
                int qid = msg.arg1;
                if (mAdapter != null) {
                    mAdapter.deleteAskItem(qid);
                }
                break;
        }
    }

    /**
     * The all-followed choice rereads the followed families, while a single game leaves exactly
     * one id. mAdapter is used unchecked because only picker callbacks set up in init reach this
     * method.
     */
    private void resetAndRefresh(CSProto.FamilyStruct fs, boolean isAllFollowed) {
        mSelectIds.clear();
        if (isAllFollowed) {
            List<Integer> allFollowedIdList = new ArrayList<>();
            List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager()
                    .getFollowedFamilies(true, true);

            for (CSProto.FamilyStruct familyStruct : follwedList) {
                allFollowedIdList.add(familyStruct.getGameId());
            }
            mSelectIds.addAll(allFollowedIdList);

        } else {
            mSelectIds.add(fs.getGameId());
        }
        mAdapter.clear();
        setRefreshing();
    }

    public void setRefreshing() {
        if (mMessagePage != null) {
            mMessagePage.setRefreshing();
        }
    }

    @Override
    public void handleBroadcast(Message msg) {

        switch (msg.what) {
            case 3:
            case 7:
                if (mMessagePage != null) {
                    mMessagePage.setRefreshing();
                }
        }
    }

    /**
     * The ids registered here must match the ones removed in unRegisterEvent, or the engine keeps
     * calling this fragment after onDestroyView.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1023, this);

        AppEngine.getInstance().getEventController()
                .addUIEventListener(1044, this);
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1054, this);
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1056, this);

    }

    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1023, this);

        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1044, this);
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1054, this);
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1056, this);
    }
}
