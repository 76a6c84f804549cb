/*
 * Shows a pull-to-refresh list of questions filtered by one reward amount, in an activity opened
 * with a reward_num extra. MessagePage asks for data through doRefresh and doLoadMore, and both go
 * through loaddata to HttpHelper. The reply comes back in handleHttpResponse, which fills
 * AskFeedAdapter, keeps the paging cursors and ends the page's refresh. Picking a reward tag
 * replaces the single filter value and starts a new refresh.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SelectWanBaEggInfo;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.AskFeedAdapter;
import com.seldaro.yxgllib.ui.widget.BrowseRewardTagView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowseRewardTagFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {

    public static final String KEY_REWARD_NUM = "reward_num";
    private MessagePage mMessagePage;
    private CSProto.PagingParam mTopPageParm;
    private CSProto.PagingParam mBottomPageParm;
    private ImageView mBtnBack;
    private TextView mTvTagName;
    private AskFeedAdapter mAdapter;
    private int mGameId;
    private int mTagId;
    private String mTagName;
    /**
     * Paging cursors from the last successful list reply. loaddata resends them for every load
     * that is not SLIDE_DOWN, and they are null until the first such reply.
     */
    private CSProto.PagingParam mTop;
    private CSProto.PagingParam mBottom;
    private BrowseRewardTagView mRewardTagView;
    /**
     * Filter sent with every list request. init adds one value and each tag click replaces the
     * contents with one value, so reward_num 50 gives [50], and then a tag with count 100 gives
     * [100].
     */
    private List<Integer> mRewardIds = new ArrayList<Integer>();
    private int mRewardNum;

    /**
     * Only sets the layout and the slide animation. Views are looked up later in init, which runs
     * from onActivityDisplayFinished.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_broswe_reward_tag_layout);
        this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_top_out);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        // Views are bound and the first load is started here rather than in onCreate.
        init();
        setSlashFunction(0, R.id.browse_reward_parent);
    }

    private void getArugment() {
        if (getIntent() != null) {
            // A missing extra reads as 0, which then becomes the first filter value and the number
            // shown in the title.
            mRewardNum =  getIntent().getIntExtra(KEY_REWARD_NUM, 0);
        }
    }

    private void init() {
        getArugment();
        mRewardTagView = (BrowseRewardTagView) findViewById(R.id.recommend_tag_view);
        mRewardIds.add(mRewardNum);
        mTvTagName = (TextView) findViewById(R.id.browse_tag_name);
        mBtnBack = (ImageView) findViewById(R.id.back);
        mMessagePage = (MessagePage) findViewById(R.id.message);
        mAdapter = new AskFeedAdapter(getContext());
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts MessagePage header rows, so they are subtracted to get
                // the adapter index.
                CSProto.QuestionItem qitem = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
                IntentForwardUtils.gotoAskDetail(getContext(), qitem.getQid(), false);
            }
        });

        mRewardTagView.setOnTagClick(new BrowseRewardTagView.OnTagNameClickListener() {

            @Override
            public void OnTagNameClick(SelectWanBaEggInfo data) {
                mTvTagName.setText(String.format(getString(R.string.offer_reward_num_tag), String.valueOf(data.count)));
                // Old rows are cleared and the filter is swapped before setRefreshing, so the next
                // doRefresh asks only for the chosen reward count.
                mAdapter.clear();
                mRewardIds.clear();
                mRewardIds.add(data.count);
                mMessagePage.setRefreshing();
            }
        });

        mTvTagName.setText(String.format(getString(R.string.offer_reward_num_tag), String.valueOf(mRewardNum)));
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the first load through doRefresh, which sends no cursors.
        mMessagePage.performRefresh();
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if(checkNetworkMsg(msg)) {
            // 1206 is the question-list reply, and a return code of 1 means success.
            if(msg.arg1 == 1206) {
                CSProto.QuoraGetQuestionListSC data = (CSProto.QuoraGetQuestionListSC) msg.obj;
                if(data != null && data.getRet().getNumber() == 1) {
                    // The second argument is true only for a SLIDE_DOWN reply, which is the
                    // direction doRefresh uses.
                    mAdapter.setData(data.getItemsList(),data.getSlide() == CSProto.eSlide.SLIDE_DOWN);
                    mTop = data.getTop();
                    mBottom = data.getBottom();
                    mMessagePage.completeRefresh(data.getItemsList().size() > 0, true);
                } else {
                    mMessagePage.completeRefresh(false, true);
                }
            }
        } else {
            // On a network failure, msg.obj holds the number of the failed command instead of a
            // reply.
            if(msg.obj != null) {
                int cmd = (Integer) msg.obj;
                if(cmd == 1206) {
                    mMessagePage.completeRefresh(true, false);
                }
            }
        }
    }

    /**
     * SLIDE_DOWN starts over with no cursors; any other direction continues from the saved mTop
     * and mBottom.
     */
    private void loaddata(CSProto.eSlide slide,List<Integer> rewardIds) {
        if(slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getAskFeedList(mHandler, CSProto.eScreeningMode.SCREENING_MODE_REWARD, rewardIds, slide, null, null);
        } else {
            HttpHelper.getAskFeedList(mHandler, CSProto.eScreeningMode.SCREENING_MODE_REWARD, rewardIds, slide, mTop, mBottom);
        }
    }

    @Override
    public boolean doLoadMore() {
        loaddata(CSProto.eSlide.SLIDE_UP,mRewardIds);
        return false;
    }

    @Override
    public boolean doRefresh() {
        loaddata(CSProto.eSlide.SLIDE_DOWN,mRewardIds);
        return true;
    }
}
