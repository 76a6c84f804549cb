/*
 * A process-wide map, made on the first getInstance call, records per game id whether the user
 * follows that game's family. The list overload replaces the whole map, the single overload sets
 * one entry, and isFollowedFamily reads it.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyCacheMananger {
	private static FamilyCacheMananger mInstance;
	private Map<Integer, Boolean> mFollowFamilyMap;
	
	private FamilyCacheMananger(){
		mFollowFamilyMap = new HashMap<Integer, Boolean>();
	}
	
	public static FamilyCacheMananger getInstance(){
		if(mInstance == null){
			mInstance = new FamilyCacheMananger();
		}
		return mInstance;
	}
	
	public void cacheFollowedFamilyData(List<CSProto.FamilyStruct> allFolowedFamilyData) {
		// A null or empty list returns early and keeps the old entries instead of clearing them.
		if (allFolowedFamilyData == null
				|| allFolowedFamilyData.size() == 0) {
			return;
		}

		mFollowFamilyMap.clear();
		for (CSProto.FamilyStruct fs : allFolowedFamilyData) {
			mFollowFamilyMap.put(fs.getGameId(), true);
		}
	}
	
	public void cacheFollowedFamilyData(CSProto.FamilyStruct familyStruct, boolean isFollow) {
		if (familyStruct != null) {
			mFollowFamilyMap.put(familyStruct.getGameId(), isFollow);
		}
	}

	public boolean isFollowedFamily(int gameId) {
		// Ids never cached count as not followed, the same as an entry stored as false.
		return mFollowFamilyMap.containsKey(gameId) ?
				mFollowFamilyMap.get(gameId) : false;
	}

}
