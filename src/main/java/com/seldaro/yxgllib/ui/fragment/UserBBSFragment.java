/*
 * Shows one user's forum articles in a pull-to-refresh list that can be pulled at both ends, and
 * opens an article's detail page on tap. The user id comes from the "userId" fragment argument,
 * init loads page 0, and each pull asks for the page next to the one the server last returned.
 * Requests go through HttpHelper with the inherited handler, and handleHttpResponse takes the
 * reply, stores its page number and replaces the adapter's list.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.BBSAdapter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

public class UserBBSFragment extends BaseFragment {
		
    private BBSAdapter mAdapter;
    private int mUserId = 0;
    /**
     * Holds the page number from the last successful reply, not the last requested one, so pulls
     * are relative to what is on screen.
     */
    private int mPageNum = 0;
	
	private PullToRefreshListView mListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		mListView = (PullToRefreshListView) 
					inflater.inflate(R.layout.fragment_ptr_list, container, false);
		init();
		return mListView;
	}
	
	private void init(){
		mPageName = "UserBBSFragment";
		
		Bundle args = getArguments();
		// The fragment needs an arguments Bundle here, or this line throws; if the "userId" key is
		// missing, Bundle.getInt gives 0.
		mUserId = args.getInt("userId");
		
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mAdapter = new BBSAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                // The list position also counts the refreshable ListView's header views, so they
                // are subtracted to index the adapter data; with one header, position 3 maps to
                // item 2.
                int headCount = ((ListView) mListView.getRefreshableView())
                                .getHeaderViewsCount();
                int pos = position - headCount;
				CSProto.StForumArticle struct = mAdapter.getDataList().get(pos);
	            IntentForwardUtils.gotoAskDetail(getContext(), struct.getArticleId(), false);
			}
		});
		
		mAdapter.setOnHeadClickListener(new BBSAdapter.OnHeadClickListener() {
            @Override
            public void onClick(int userId) {
                Bundle args = new Bundle();
                args.putInt("userId", userId);
            }
        });
				
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the top requests the page before mPageNum and pulling from the
				// bottom the page after; with mPageNum 2 these are pages 1 and 3.
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
					getArticalList(mPageNum - 1);					
				}
				else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					getArticalList(mPageNum + 1);
				}					
			}
		});
		
		getArticalList(0);
	}
	
	private void getArticalList(int pageNum) {
        showProgressDialog();
        HttpHelper.getMyArticleList(mHandler, 
        		mUserId, pageNum, CSProto.ePostType.valueOf(1),
        		CSProto.eBlockType.E_Block_TypeAsk);
    }
	
	@Override
    public void handleHttpResponse(Message msg) {
		// The dialog and refresh indicator are cleared before the result check, so a failed or
		// unhandled reply still ends the spinner.
		removeProgressDialog();
		mListView.onRefreshComplete();
		if(checkResult(msg)){
			switch(msg.arg1){
			case 45:
				CSProto.GetMyArticleListSC sc = (CSProto.GetMyArticleListSC) msg.obj;
				if(sc != null && sc.getRet().getNumber() == 1){
					mPageNum = sc.getPageNum();
					// The reply's list replaces the adapter data instead of being appended, so
					// only one page shows at a time.
					mAdapter.setDataList(sc.getForumArticlesList());
				}
				break;
			}
		}
    }
}
