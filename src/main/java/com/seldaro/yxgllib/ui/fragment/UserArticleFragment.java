/*
 * Lists one user's feed articles, whose id comes from the userId argument, in a pull-to-refresh
 * list. init() sets up the list and requests the first page with id 0; pulling from the top sends
 * the first feed's id with newData true, pulling from the bottom sends the last feed's id with
 * newData false. Each reply arrives in handleHttpResponse, which adds its feeds to the adapter,
 * and tapping an item opens that article's detail page.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.FeedsAdapter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.List;

public class UserArticleFragment extends BaseFragment {

    private int mUserId = 0;
    // 数据列表
    private PullToRefreshListView mListView;
    private FeedsAdapter mAdapter;

    private ImageView ivEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mListView = (PullToRefreshListView) inflater.inflate(
                R.layout.fragment_ptr_list, container, false);
        // A separate image that the list shows while the adapter holds no feeds.
        ivEmpty = (ImageView) inflater.inflate(R.layout.emptyview_article, container, false);
        mListView.setEmptyView(ivEmpty);

        init();

        return mListView;
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // The progress dialog and refresh indicator are cleared before the result is checked, so
        // neither stays up after a failed request.
        removeProgressDialog();

        mListView.onRefreshComplete();

        if (!checkResult(msg)) {
            return;
        }

        switch(msg.arg1)
        {
            case 61:
                CSProto.GetUserInfoSC sc2 = (CSProto.GetUserInfoSC) msg.obj;
                // Only a reply whose ret number is 1 and page type number is 2, the page type
                // getUserInfo asks for, changes the list; newData comes from the reply's
                // BGetNewData flag.
                if (sc2 != null
                        && sc2.getRet().getNumber() == 1
                        && sc2.getPageType().getNumber() == 2) {
                    refreshFeedsList(sc2.getFeedDataList(), sc2.getBGetNewData());
                }
                break;
        }
    }

    /**
     * 初始化
     */
    private void init() {
        mPageName = "UserArticleFragment";

        // The fragment must be created with arguments; a missing userId key yields 0.
        mUserId = getArguments().getInt("userId");

        // Mode.BOTH allows pulling from the top and from the bottom, both handled in onRefresh
        // below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mAdapter = new FeedsAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view,
                                            int position,
                                            long id) {

                        // ListView positions count header views, including any the pull-to-refresh
                        // list adds, so they are subtracted to index the adapter data; with one
                        // header, a tap at position 3 opens item 2.
                        int headerViewsCount = ((ListView)mListView
                                .getRefreshableView()).getHeaderViewsCount();
                        position = position - headerViewsCount;

                        IntentForwardUtils.gotoArticleDetailActivity(getContext(),
                                mAdapter.getDataList().get(position).getIntVal(),
                                false);
                    }
                });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() ==
                        PullToRefreshBase.Mode.PULL_FROM_START) {
                    int feedListId = 0;
                    List<CSProto.FeedStruct> list = mAdapter.getDataList();
                    // With an empty list the id stays 0, the same as in the first request.
                    if (list.size() > 0) {
                        feedListId = list.get(0).getFeedId();
                    }
                    getUserInfo(feedListId, true);

                } else if (refreshView.getCurrentMode() ==
                        PullToRefreshBase.Mode.PULL_FROM_END) {
                    int feedListId = 0;
                    List<CSProto.FeedStruct> list = mAdapter.getDataList();
                    if (list.size() > 0) {
                        feedListId = list.get(list.size() - 1).getFeedId();
                    }
                    getUserInfo(feedListId, false);
                }
            }
        });

        //第一次主动拉取
        getUserInfo(0, true);
    }

    private void getUserInfo(int id, boolean newData) {
        showProgressDialog();
        // Page type 2 matches the check in handleHttpResponse; id is the anchor feed id and
        // newData tells the server which side of it to load.
        HttpHelper.getUserInfo(mHandler, mUserId, CSProto.eHomePageType.valueOf(2), id, newData);
    }

    /**
     * 刷新feeds列表
     */
    private void refreshFeedsList(List<CSProto.FeedStruct> list, boolean newData) {
        // An empty page leaves the adapter untouched, so the current items stay.
        if (list.size() > 0) {
            mAdapter.addDataList(list, newData);
        }
    }
}
