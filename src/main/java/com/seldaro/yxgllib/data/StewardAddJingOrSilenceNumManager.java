/*
 * Holds three pieces of configuration from the server: two number lists and a map of position
 * items keyed by game id. Each setter clears its store before copying in the new data. A null
 * argument therefore leaves that store empty. Readers get the stored list or look up a single
 * game.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;
import CSProtocol.CSProto.ConfigNumItem;
import CSProtocol.CSProto.GamePositionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StewardAddJingOrSilenceNumManager {

	private static StewardAddJingOrSilenceNumManager mInstance;

	private List<ConfigNumItem> mJingNumList = new ArrayList<CSProto.ConfigNumItem>();
	private List<ConfigNumItem> mSilenceDaysList = new ArrayList<CSProto.ConfigNumItem>();

	private Map<Integer, GamePositionItem> mGamePostionMap = new HashMap<Integer, CSProto.GamePositionItem>();

	public static StewardAddJingOrSilenceNumManager getInstance() {
		if (mInstance == null) {
			mInstance = new StewardAddJingOrSilenceNumManager();
		}
		return mInstance;
	}

	// 存储精华配置
	public void setJingNumList(List<ConfigNumItem> mJingNumList) {
		this.mJingNumList.clear();
		if (mJingNumList != null) {
			for (ConfigNumItem item : mJingNumList) {
				this.mJingNumList.add(item);
			}
		}
	}

	public List<ConfigNumItem> getJingNumList() {
		return mJingNumList;
	}

	/**
	 * Works the same way as setJingNumList, but for the silence-day numbers.
	 */
	public void setSilenceDayList(List<ConfigNumItem> mSilenceDaysList) {
		this.mSilenceDaysList.clear();
		if (mSilenceDaysList != null) {
			for (ConfigNumItem item : mSilenceDaysList) {
				this.mSilenceDaysList.add(item);
			}
		}
	}

	public List<ConfigNumItem> getSilenceDayList() {
		return mSilenceDaysList;
	}

	// 存储游戏岗位配置
	public void setGamePosition(List<GamePositionItem> mGamePostionList) {
		mGamePostionMap.clear();
		if (mGamePostionList != null) {
			for (GamePositionItem item : mGamePostionList) {
				GamePositionItem mOldItem = mGamePostionMap.get(item.getGameId());
				mOldItem = item;
				mGamePostionMap.put(item.getGameId(), mOldItem);
			}
		}
	}

	/**
	 * Returns a single item, or null when the game has no position configured.
	 */
	public GamePositionItem getGamePositionList(int gameId) {
		return mGamePostionMap.get(gameId);
	}

}
