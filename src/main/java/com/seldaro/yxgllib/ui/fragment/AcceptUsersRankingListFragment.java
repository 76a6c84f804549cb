/*
 * Lists users ranked by adopted answers (RANK_TYPE_ADOPTED) for one game, or with game id 0 when
 * all followed games are picked, in a MessagePage that calls back doRefresh and doLoadMore. Each
 * callback sends a ranking request through HttpHelper with mHandler. The reply returns in
 * handleHttpResponse as command 1801, which feeds the adapter and stores the top and bottom paging
 * cursors for the next load-more request. Views are looked up only in onActivityDisplayFinished,
 * after onCreate has set the layout. Picking a game in the selector replaces mGameId and sets the
 * list refreshing.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.ActiveRankingListAdapter;
import com.seldaro.yxgllib.ui.widget.SelectGameAndTagView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import java.util.ArrayList;
import java.util.List;

/**
 * 被采纳用户排行
 */
public class AcceptUsersRankingListFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_GAME_NAME = "game_name";
    private MessagePage mMessage;
    private SelectGameAndTagView mSelectGameAndTagView;
    private int mGameId;
    private String mGameName;

    /**
     * Paging cursors from the last successful reply; null until then, and sent only with SLIDE_UP
     * requests.
     */
    private CSProto.PagingParam mTop;
    private CSProto.PagingParam mBottom;
    private ActiveRankingListAdapter mAdapter;
    private ImageView mBack;
    private View mMask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_users_ranking_list_layout);
        setConvertView(R.id.accept_rank_parent);
        applySkin();
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
        setSlashFunction(0, R.id.accept_rank_parent);
    }

    private void initArgument() {
        if (getIntent() != null) {
            // A missing game id extra gives 0, the same value the selector writes for all followed
            // games.
            mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
            mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
        }
    }

    private void initSelectGameAndTagView() {
        setSelectGameData();
        // The mask is visible only while the game picker is open, and tapping it closes the
        // picker.
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // All followed clears the game filter to 0; otherwise the picked family's game id
                // is used by the next request.
                if (isAllFollowed) {
                    mGameId = 0;
                } else {
                    mGameId = fs.getGameId();
                }
                mMessage.setRefreshing();
            }

            @Override
            public void onSelectModeChanged(int selectMode) {

            }

            @Override
            public void onAcceptBtnClick() {

            }
        });
    }

    /**
     * 设置游戏数据
     */
    private void setSelectGameData() {
        List<CSProto.FamilyStruct> list = new ArrayList<>();
        List<Integer> followGameIds = new ArrayList<>();
        List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
        List<CSProto.FamilyStruct> unFollowedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(false, true);
        list.addAll(follwedList);
        list.addAll(unFollowedList);

        //用list获取游戏Id数据
        for (CSProto.FamilyStruct fs : follwedList) {
            followGameIds.add(fs.getGameId());
        }
        mSelectGameAndTagView.setData(follwedList, unFollowedList, true);
    }

    private void init() {
        // Runs first so that mGameName is set before the selector is given it.
        initArgument();
        mMessage = (MessagePage) findViewById(R.id.messagePage);
        mMask = findViewById(R.id.mask);
        mSelectGameAndTagView = (SelectGameAndTagView) findViewById(R.id.sortindicator);
        mSelectGameAndTagView.setSelectGameName(mGameName);
        mSelectGameAndTagView.setTagsGone();

        // When isDingZhiBanVersion() is true, the selector is hidden and the list fills the
        // parent. Otherwise a top margin of 60 leaves room for the selector; setMargins takes
        // pixels.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            mSelectGameAndTagView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            mMessage.setLayoutParams(lp);
        } else {
            mSelectGameAndTagView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 60, 0, 0);
            mMessage.setLayoutParams(lp);
        }
        initSelectGameAndTagView();

        mBack = (ImageView) findViewById(R.id.ivBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Data source and adapter are attached before performRefresh, so the first load has both
        // in place.
        mMessage.setDataSource(this);
        mAdapter = new ActiveRankingListAdapter(getContext());
        mMessage.setAdapter(mAdapter);
        mMessage.performRefresh();
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Removed before any branch, so the dialog goes away on success and on failure alike.
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            // arg1 carries the command of a reply that passed checkNetworkMsg; on the other branch
            // the command arrives as an Integer in msg.obj.
            switch (msg.arg1) {
                case 1801: {
                    CSProto.GetRankListSC sc = (CSProto.GetRankListSC) msg.obj;
                    // Any ret value other than 1 is treated as failure. The refresh is then
                    // completed, and an error is shown.
                    if(sc == null || sc.getRet().getNumber() != 1) {
                        Toast.makeText(getContext(), getString(R.string.get_data_failed), 0).show();
                        mMessage.completeRefresh(true, false);
                        break;
                    }

                    mTop = sc.getTop();
                    mBottom = sc.getBottom();
                    // The second flag is true only for a SLIDE_DOWN reply, the kind doRefresh
                    // requests.
                    mAdapter.setDataList(sc.getRankItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN, false, true);
                    // The first flag reports whether this reply had any items; for example, an
                    // empty page passes false, true.
                    mMessage.completeRefresh(sc.getRankItemsList().size() > 0 ? true : false, true);
                    // After a successful load, pulling is allowed only from the list's end.
                    mMessage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                }
                default:
                    // Any other command disables pulling altogether and shows the data failure
                    // text.
                    mMessage.completeRefresh(false, true);
                    mMessage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    Toast.makeText(getContext(), getString(R.string.get_data_failed), 0).show();
            }
        } else {
            // Commands other than 1801 are ignored here.
            if (msg.obj != null) {
                int cmd = ((Integer) msg.obj).intValue();
                switch (cmd) {
                    case 1801:
                        Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), 0).show();
                        mMessage.completeRefresh(true, false);
                        break;
                }
            }
        }
    }

    private void laodData(CSProto.eSlide slide) {
        // A refresh sends no cursors, so it starts from the beginning; a load-more sends the mTop
        // and mBottom stored from the last success.
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getUsersRankingList(mHandler, mGameId, CSProto.eRankType.RANK_TYPE_ADOPTED, slide, null, null);
        } else {
            HttpHelper.getUsersRankingList(mHandler, mGameId, CSProto.eRankType.RANK_TYPE_ADOPTED, slide, mTop, mBottom);
        }
    }

    @Override
    public boolean doLoadMore() {
        laodData(CSProto.eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        laodData(CSProto.eSlide.SLIDE_DOWN);
        return true;
    }
}
