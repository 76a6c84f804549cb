/*
 * Holds one process-wide flag that says whether the ranking list is shown. It starts true, so the
 * list shows until setIsNeedShowRankList(false) is called.
 */
package com.seldaro.yxgllib.data;

/*
 * 控制榜单是否隐藏的数据
 * */
public class HideRankingListManager {
	
	private static HideRankingListManager mInstance;
	
	private boolean mIsNeedShowRankingList = true;
	
	public static HideRankingListManager getInstance(){
		if(mInstance == null){
			mInstance = new HideRankingListManager();
		}
		return mInstance;
	}
	
	public void setIsNeedShowRankList(boolean is){
		mIsNeedShowRankingList = is;
	}
	
	public boolean getIsNeedShowRankList(){
		return mIsNeedShowRankingList;
	}
}
