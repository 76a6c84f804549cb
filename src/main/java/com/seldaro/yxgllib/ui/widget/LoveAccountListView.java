/*
 * A pull-to-refresh list of love-account details, with pulling allowed from both ends. It is
 * backed by a LoveAccountAdapter that is created only in init. Call init before setDataList,
 * because setDataList uses the adapter and the adapter is null until then.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldaro.yxgllib.ui.adapter.LoveAccountAdapter;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;

import java.util.List;

public class LoveAccountListView extends PullToRefreshListView {
	/**
	 * List types; init passes the chosen one to the adapter.
	 */
	public static final int TYPE_MAIN = 0;
	public static final int TYPE_MINE = 1;
	public static final int TYPE_COPY = 2;
	
	private LoveAccountAdapter mAdapter = null;
	
	public LoveAccountListView(Context context) {
		super(context);
	}
	
	public LoveAccountListView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public void setDataList(List<CSProto.StLoveAccountDetail> list, boolean isAdd) {
		// isAdd is passed to the adapter unchanged, together with the list.
		mAdapter.setDataList(list, isAdd);
	}
	
	public void init(BaseFragment fragment, int userId,int type) {
		setMode(PullToRefreshBase.Mode.BOTH);
		getRefreshableView().setDivider(null);
		mAdapter = new LoveAccountAdapter(getContext(), userId,type);
		setAdapter(mAdapter);
	}
}
