/*
 * Response wrapper around a paged Video listing; accessors check success before reading entries or
 * the total from the ResultList payload.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.Video;

import java.util.ArrayList;

/**
 * 视频列表结果
 *
 */
public class VideoListResult extends Result<ResultList<Video>> {

	/**
	 * 获取视频列表数据
	 * 
	 * @return null 或者ArrayList<Video>
	 */
	public ArrayList<Video> getList() {
		ArrayList<Video> list = null;
		if (isSuccess()) {
			ResultList<Video> data = getResult_data();
			if (data != null) {
				list = data.getResult();
			}
		}

		return list;
	}

	/**
	 * 获取视频总数
	 * 
	 * @return 0 或者 n(n>0);
	 */
	public int getTotalCount() {
		// Stays 0 on failure or an absent payload, so callers need no null check.
		int count = 0;
		if (isSuccess()) {
			ResultList<Video> data = getResult_data();
			if (data != null) {
				count = data.getCount();
			}
		}

		return count;
	}
}
