/*
 * Keeps one shared list of game tab items: setRankingKind replaces it, and getTabItems returns the
 * same static list.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto.GameTabItem;

import java.util.ArrayList;
import java.util.List;

public class SpecialAreaRankingMananger {

	private static SpecialAreaRankingMananger mInstance;
	private static List<GameTabItem> gameTabList = new ArrayList<GameTabItem>();

	public static SpecialAreaRankingMananger getInstance() {
		if (mInstance == null) {
			mInstance = new SpecialAreaRankingMananger();
		}
		return mInstance;
	}

	/**
	 * The list is cleared before the null check, so passing null empties it, unlike the other list
	 * setters here.
	 */
	public void setRankingKind(List<GameTabItem> mTabList) {
		gameTabList.clear();
		if (mTabList != null) {
			for (GameTabItem item : mTabList) {
				gameTabList.add(item);
			}
		}
	}

	/**
	 * Callers receive the internal list, so their changes affect the shared copy.
	 */
	public List<GameTabItem> getTabItems() {
		return gameTabList;
	}

}
