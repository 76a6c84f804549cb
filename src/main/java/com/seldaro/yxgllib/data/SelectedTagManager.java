/*
 * Keeps one shared copy of a tag list for other screens to read back later. The instance is made
 * on the first getInstance call, and setBeforeSectedManager replaces the stored list.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto.TagItem;

import java.util.ArrayList;
import java.util.List;

public class SelectedTagManager {

	private static SelectedTagManager mInstance;
	private List<TagItem> mDataList = new ArrayList<TagItem>();
	
	public static SelectedTagManager getInstance(){
		if(mInstance == null){
			mInstance = new SelectedTagManager();
		}
		return mInstance;
	}
	
	/**
	 * A null list keeps the old contents, while an empty list clears them; the items are copied
	 * one by one into the internal list.
	 */
	public void setBeforeSectedManager(List<TagItem> mList){
		if(mList != null){
			mDataList.clear();
			for(TagItem item : mList){
				mDataList.add(item);
			}
		}
	}
	
	/**
	 * Returns the internal list itself, so callers that change it change the stored data.
	 */
	public List<TagItem> getBeforeTagList(){
		return mDataList;
	}
}
