/*
 * Response wrapper around a paged RecommendVideo listing; getList returns the entries and
 * getTotalCount the total, both only on success, and getList writes progress markers to the log
 * along the way.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.RecommendVideo;
import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;

public class RecommendVideoResult extends Result<ResultList<RecommendVideo>> {

	/**
	 * 获取视频列表数据
	 * 
	 * @return null 或者ArrayList<RecommendVideo>
	 */
	public ArrayList<RecommendVideo> getList() {
		ArrayList<RecommendVideo> list = null;
		// Markers 111 to 444 under tag test show which branch ran.
		WLog.d("test", "111");
		if (isSuccess()) {
			WLog.d("test", "222");
			ResultList<RecommendVideo> data = getResult_data();
			WLog.d("test", "333");
			if (data != null) {
				list = data.getResult();
			}
		} else {
			WLog.d("test", "444");
		}

		return list;
	}

	/**
	 * 获取视频总数
	 * 
	 * @return 0 或者 n(n>0);
	 */
	public int getTotalCount() {
		int count = 0;
		if (isSuccess()) {
			ResultList<RecommendVideo> data = getResult_data();
			if (data != null) {
				count = data.getCount();
			}
		}

		return count;
	}
}
