/*
 * Keeps one shared list of shop games: setShopGameList replaces the contents, and getShopGameList
 * hands out that same list.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto.BaseGameInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopGameListManager {

	private static ShopGameListManager mInstance;
	
	private List<BaseGameInfo> mDataList = new ArrayList<BaseGameInfo>();
	
	public static ShopGameListManager getInstance(){
		if(mInstance == null){
			mInstance = new ShopGameListManager();
		}
		return mInstance;
	}
	
	/**
	 * A null argument leaves the current games in place; an empty list clears them.
	 */
	public void setShopGameList(List<BaseGameInfo> mList){
		if(mList != null){
			mDataList.clear();
			for(BaseGameInfo item : mList){
				mDataList.add(item);
			}
		}
	}
	
	/**
	 * The returned list is the internal one, not a copy.
	 */
	public List<BaseGameInfo> getShopGameList(){
		return mDataList;
	}
}
