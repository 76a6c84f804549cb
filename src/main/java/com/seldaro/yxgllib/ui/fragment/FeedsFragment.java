/*
 * Lists the feed items for one game in a pull-to-refresh MessagePage and opens an item's article
 * or video on tap. The activity is the list's data source. doRefresh asks for the newest page and
 * doLoadMore asks for the next one using the page cursors from the last reply. handleHttpResponse
 * adds the items to FeedsAdapter and tells the list how the load ended. Setup waits for
 * onActivityDisplayFinished. mClickedPosition remembers the opened item so updateFeedItem can
 * patch its counters later.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.FeedsAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 动态流
 * </p>
 */
public class FeedsFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {

    public static final String EXTRA_GAME_ID = "game_id";
    /**
     * Adapter index of the last opened item, or -1 when none is waiting for an update.
     * updateFeedItem resets it to -1 after use.
     */
    private int mClickedPosition = -1;
    /**
     * init replaces this with the intent's EXTRA_GAME_ID, or 0 if the extra is absent.
     */
    private int mGameId = 10000;
    private MessagePage mHomeView;
    private FeedsAdapter mAdapter;
    /**
     * Top and bottom page cursors from the latest non-empty reply. Only doLoadMore sends them
     * back.
     */
    private CSProto.PageParam mTopPageParam;
    private CSProto.PageParam mBottomPageParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_feeds);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }

    protected void init() {
        mPageName = "FeedsFragment";
        Intent mIntent = getIntent();
        mGameId = mIntent.getIntExtra(EXTRA_GAME_ID, 0);

        initTitleBar();
        initMsgPage();
        // Triggers the first load only after the adapter and data source are set.
        mHomeView.performRefresh();
    }

    private void initMsgPage() {
        mHomeView = (MessagePage) findViewById(R.id.lvFeeds);
        mAdapter = new FeedsAdapter(this, null);
        mAdapter.setDingFlag(false);
        mHomeView.setAdapter(mAdapter);
        mHomeView.setDataSource(this);
        mHomeView.setEmptyMsg(R.string.blank_no_new_msg);

        mHomeView.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                MobclickAgent.onEvent(getContext(), "106", "Feed");
                if (mAdapter == null || mAdapter.getDataList() == null) {
                    return;
                }
                // List positions count header rows, so the header count is subtracted. With one
                // header, position 3 becomes adapter item 2.
                int pos = position - mHomeView.getHeaderViewsCount();
                Object item = mAdapter.getItem(pos);
                if (item == null) {
                    return;
                }
                CSProto.FeedStruct data = (CSProto.FeedStruct) item;
                mClickedPosition = pos;

                // 动作类型4为视频
                if (data.getActionType().getNumber() == 4) {
                    gotoVideoDetail(data.getIntVal());
                } else {
                    gotoArticleDetail(data.getIntVal());
                }
            }
        });

    }

    private void initTitleBar() {
        LinearLayout logoBtn = (LinearLayout) findViewById(R.id.llLogo);
        logoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.feeds);

    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                case 301:
                    CSProto.GetFeedDataSC Res = (CSProto.GetFeedDataSC) msg.obj;
                    // A null reply or a ret other than 1 ends the refresh with
                    // completeRefresh(true, false). The list and cursors stay as they were.
                    if (Res == null || Res.getRet().getNumber() != 1) {
                        mHomeView.completeRefresh(true, false);
                        break;
                    }
                    List<CSProto.FeedStruct> list = Res.getFeedDataList();
                    // The newer flag goes to the adapter along with the items. The cursors are
                    // updated only when items came back, so an empty page keeps the old cursors
                    // for the next load more.
                    boolean newer = Res.getBGetNewerPage();
                    if (list != null && list.size() > 0) {
                        refreshFeedsList(list, newer);
                        mTopPageParam = Res.getTopPageParam();
                        mBottomPageParam = Res.getBotPageParam();
                        mAdapter.notifyDataSetChanged();
                        mHomeView.completeRefresh(true, true);
                    } else {
                        // An empty page still completes the request, but reports it with
                        // completeRefresh(false, true).
                        mHomeView.completeRefresh(false, true);
                    }
                    break;
            }
        } else {
            // On a platform error, obj holds the command id. Command 301 also closes the refresh,
            // and the network toast shows for any command.
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                switch (cmd) {
                    case 301:
                        mHomeView.completeRefresh(true, false);
                        break;
                }
                Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void refreshFeedsList(List<CSProto.FeedStruct> list, boolean newer) {
        if (list.size() > 0) {
            mAdapter.addDataList(list, newer);
        }
    }

    private void gotoArticleDetail(int tid) {
        IntentForwardUtils.gotoArticleDetailActivity(getContext(), tid, false);
    }

    private void gotoVideoDetail(int vid) {
        Intent intent = new Intent(getContext(), VideoCommentFragment.class);
        intent.putExtra("VideoId", vid);
        getContext().startActivity(intent);
    }

    /**
     * 更新点赞或评论
     *
     * @param msg msg.arg1:评论数,msg.arg2:点赞数
     */
    private void updateFeedItem(Message msg) {
        // -1 means no item was opened since the last update, so there is nothing to patch.
        if (mClickedPosition == -1) {
            return;
        }
        Object item = mAdapter.getItem(mClickedPosition);
        if (item == null) {
            return;
        }
        CSProto.FeedStruct data = (CSProto.FeedStruct) item;
        // Protobuf messages are immutable, so the item is copied into a builder. The builder gets
        // the comment count from arg1 and the like count from arg2, then the rebuilt message is
        // put back at the same position.
        CSProto.FeedStruct.Builder builder = CSProto.FeedStruct.newBuilder(data);
        builder.setCommentNum(msg.arg1);
        builder.setGoodNum(msg.arg2);
        CSProto.FeedStruct fs = builder.build();
        mAdapter.setItem(mClickedPosition, fs);
        mClickedPosition = -1;
    }

    @Override
    public boolean doLoadMore() {
        // Both requests ask for originality articles of the single game mGameId for the current
        // user. Load more sends the saved cursors with false. Refresh sends null cursors with
        // true, and the reply then supplies fresh cursors.
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(mGameId);
        HttpHelper.getFeedsData(mHandler, ids, CSProto.eCltArticleType.E_CltSearch_Type_Originality, AppEngine.getInstance().getSettings().getUserId(), mTopPageParam, mBottomPageParam, false);
        return true;
    }

    @Override
    public boolean doRefresh() {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(mGameId);
        HttpHelper.getFeedsData(mHandler, ids, CSProto.eCltArticleType.E_CltSearch_Type_Originality, AppEngine.getInstance().getSettings().getUserId(), null, null, true);
        return true;
    }
}
