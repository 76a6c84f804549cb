/*
 * Response wrapper around a paged YSXUser listing; both accessors check success, then read the
 * entries or the total from the ResultList payload.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.YSXUser;

import java.util.ArrayList;

/**
 * 用户列表结果
 *
 */
public class UserListResult extends Result<ResultList<YSXUser>> {

	/**
	 * 获取用户列表数据
	 * 
	 * @return null 或者ArrayList<YSXUser>
	 */
	public ArrayList<YSXUser> getList() {
		// Null when the call failed or the payload is missing.
		ArrayList<YSXUser> list = null;
		if (isSuccess()) {
			ResultList<YSXUser> data = getResult_data();
			if (data != null) {
				list = data.getResult();
			}
		}

		return list;
	}

	/**
	 * 获取用户总数
	 * 
	 * @return 0 或者 n(n>0);
	 */
	public int getTotalCount() {
		int count = 0;
		if (isSuccess()) {
			ResultList<YSXUser> data = getResult_data();
			if (data != null) {
				count = data.getCount();
			}
		}

		return count;
	}
}
