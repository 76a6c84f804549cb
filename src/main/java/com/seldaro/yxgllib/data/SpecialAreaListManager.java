/*
 * Caches, per game id, a list of family entries and a pair of paging parameters. Each map is
 * filled by its own setter and read by game id. A game that was never set reads back null from
 * either getter.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.PagingParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialAreaListManager {

	private static SpecialAreaListManager mInstance;

	private Map<Integer, List<FamilyStruct>> mSpecialAreaMap = new HashMap<Integer, List<FamilyStruct>>();
	private Map<Integer, List<PagingParam>> mTopAnBottomMap = new HashMap<Integer, List<PagingParam>>();

	public static SpecialAreaListManager getInstance() {
		if (mInstance == null) {
			mInstance = new SpecialAreaListManager();
		}
		return mInstance;
	}

	/**
	 * The game's old entry is removed first, and each item is then appended to a new list. For
	 * example, [a, b] for game 7 gives {7: [a, b]}. An empty list leaves no entry at all, so the
	 * getter returns null. A null list leaves the old entry untouched.
	 */
	public void setSpecialAreaMap(List<FamilyStruct> mList,int gameid) {
		if (mList != null) {
			mSpecialAreaMap.remove(gameid);
			for (FamilyStruct item : mList) {
				List<FamilyStruct> mInnerList = mSpecialAreaMap.get(gameid);
				if (mInnerList == null) {
					mInnerList = new ArrayList<FamilyStruct>();
				}
				mInnerList.add(item);
				mSpecialAreaMap.put(gameid, mInnerList);
			}
		}
	}

	public List<FamilyStruct> getSpecialAreaList(int gameid) {
		return mSpecialAreaMap.get(gameid);
	}
	
	/**
	 * Stores the pair in a fixed order, top at index 0 and bottom at index 1, and replaces any
	 * earlier pair for the game. Null parameters are stored as they are.
	 */
	public void setTopAndBottom(PagingParam mTopParam,PagingParam mBottomparam,int gameId){
		List<PagingParam> mList = new ArrayList<CSProto.PagingParam>();
		mList.add(mTopParam);
		mList.add(mBottomparam);
		mTopAnBottomMap.put(gameId, mList);
	}
	
	/**
	 * Returns null for a game with no stored pair.
	 */
	public List<PagingParam> getTopAndBottomList(int gameId){
		return mTopAnBottomMap.get(gameId);
	}
}
