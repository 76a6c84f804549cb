/*
 * A list-backed base for skinnable adapters: addDataList appends to or replaces mDataList and
 * refreshes, and getItem returns null for out-of-range positions instead of throwing.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class WBBaseAdapter<T> extends SkinSupportAdapter{
	protected List<T> mDataList = new ArrayList<T>();
	
	public WBBaseAdapter(Context context) {
		super(context);
	}
	
	public void addDataList(List<T> list,boolean needClear){
		
		if(needClear){
			
			mDataList.clear();
		}
		
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public T getItem(int position) {
		
		return mDataList != null && position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
	}
}
