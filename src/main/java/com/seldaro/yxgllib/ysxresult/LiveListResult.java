/*
 * Response wrapper around a paged LiveInfo listing; each accessor checks success, then reads
 * entries or the total from the ResultList payload.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.LiveInfo;

import java.util.ArrayList;

public class LiveListResult extends Result<ResultList<LiveInfo>> {

	public ArrayList<LiveInfo> getList() {
		ArrayList<LiveInfo> list = null;
		if (isSuccess()) {
			ResultList<LiveInfo> data = getResult_data();
			if (data != null) {
				list = data.getResult();
			}
		}

		return list;
	}

	/**
	 * Falls back to 0 on failure or a missing payload.
	 */
	public int getTotalCount() {
		int count = 0;
		if (isSuccess()) {
			ResultList<LiveInfo> data = getResult_data();
			if (data != null) {
				count = data.getCount();
			}
		}

		return count;
	}
}
