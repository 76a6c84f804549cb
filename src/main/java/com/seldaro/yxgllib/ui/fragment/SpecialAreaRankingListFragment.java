/*
 * Shows a list backed by a SpecialAreaRankingListAdapter with pull-to-refresh turned off; setup
 * runs 350 ms after the view is created, and handleHttpResponse ignores every message.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.SpecialAreaRankingListAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

public class SpecialAreaRankingListFragment extends BaseFragment{

	
	private SpecialAreaRankingListAdapter mAdapter;
	private MessagePage mMessagePage;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragement_specialarea_list, container, false);
     	lazyInit();
		return mRoot;
	}
	
	private void lazyInit() {
		this.mHandler.postDelayed(new Runnable() {
			public void run() {
				init(mRoot);
			}
		}, 350);
	}

	private void init(View root) {

        mPageName = "SpecialAreaRankingListFragment";
		
		mMessagePage = (MessagePage)root.findViewById(R.id.listView);
		// Pulling is disabled, and the completeRefresh call below ends any refresh state with no
		// data, so the list shows only what the adapter holds.
		mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		
		mAdapter = new SpecialAreaRankingListAdapter(getBaseActivity());
		
		mMessagePage.setAdapter(mAdapter);
		
		mMessagePage.setEmptyViewEnable(false);

		mMessagePage.completeRefresh(false, true);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		
	}
}
