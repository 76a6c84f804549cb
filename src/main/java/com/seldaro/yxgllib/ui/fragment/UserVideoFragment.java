/*
 * Lists one user's feed entries in a pull-to-refresh list and opens an article detail for the
 * entry tapped. Pages are keyed by feed id rather than page number: a pull from the top sends the
 * first entry's id with newer set, a pull from the bottom sends the last entry's id with newer
 * cleared, and the first load sends 0. Replies with ret 1 and page type 3 are added to the
 * adapter, on the side that the reply's new-data flag names.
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

public final class UserVideoFragment extends BaseFragment {
		
    private FeedsAdapter mAdapter;
    private int mUserId = 0;
	
	private PullToRefreshListView mListView;
	private ImageView ivEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		mListView = (PullToRefreshListView) 
					inflater.inflate(R.layout.fragment_ptr_list, container, false);
		ivEmpty = (ImageView) inflater.inflate(R.layout.emptyview_article, container, false);
		// The list shows this image while the adapter has no rows.
		mListView.setEmptyView(ivEmpty);
		
		init();
		return mListView;
	}
	
	private void init(){
		mPageName = "UserVideoFragment";
		
		Bundle args = getArguments();
		mUserId = args.getInt("userId");
		
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mAdapter = new FeedsAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                int headCount = ((ListView) mListView.getRefreshableView())
                                .getHeaderViewsCount();
                int pos = position - headCount;
                // After the header views are subtracted, the tapped feed's int value is passed to
                // the detail screen as its id.
                int intVal = mAdapter.getDataList().get(pos).getIntVal();
                IntentForwardUtils.gotoArticleDetailActivity(getContext(), intVal, false);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
					int limitId = 0;
					List<CSProto.FeedStruct> list = mAdapter.getDataList();
					// With an empty list limitId stays 0, the same value the first load sends.
					if (list.size() > 0) {
						limitId = list.get(0).getFeedId();
					}
					getUserInfo(limitId, true);					
				}
				else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					int limitId = 0;
					List<CSProto.FeedStruct> list = mAdapter.getDataList();
					if (list.size() > 0) {
						limitId = list.get(list.size() - 1).getFeedId();
					}
					getUserInfo(limitId, false);
				}					
			}
		});
		
		getUserInfo(0, true);
	}
	
	private void getUserInfo(int limitId, boolean newer) {
        showProgressDialog();
        HttpHelper.getUserInfo(mHandler, mUserId, 
        		CSProto.eHomePageType.valueOf(3), 
        		limitId, newer);
    }
	
	/**
	 * Empty replies leave the adapter untouched. Otherwise addDataList receives the server's flag,
	 * not the direction that was requested.
	 */
	private void refreshFeedsList(List<CSProto.FeedStruct> list, boolean newer) {
		if (list.size() > 0){
			mAdapter.addDataList(list, newer);
		}
	}
	
	@Override
    public void handleHttpResponse(Message msg) {
		removeProgressDialog();
		mListView.onRefreshComplete();
		if(checkResult(msg)){
			switch(msg.arg1){
			case 61:
				CSProto.GetUserInfoSC sc = (CSProto.GetUserInfoSC) msg.obj;
				// Page type 3 is the type requested in getUserInfo, so replies for any other page
				// type are dropped.
				if (sc != null && sc.getRet().getNumber() == 1
                		&& sc.getPageType().getNumber() == 3)
					refreshFeedsList(sc.getFeedDataList(), sc.getBGetNewData());
				break;
			}
		}
    }
}
