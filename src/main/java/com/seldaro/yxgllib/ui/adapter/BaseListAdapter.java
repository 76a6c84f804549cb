/*
 * Adds list access and counting on top of WBBaseAdapter's mDataList, and uses the list index as
 * the item id.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * WBBaseAdapter with its context, an inflater and the whole list exposed.
 */
public abstract class BaseListAdapter<T> extends WBBaseAdapter<T> {
	protected Context mContext;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public List<T> getList() {
		return mDataList;
	}

	public void setList(List<T> list) {
		// A null list becomes an empty one, so getCount still works after setList(null). A
		// non-null list is kept by reference, not copied.
		mDataList = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
