/*
 * Response wrapper around a paged Comment listing; both accessors check the success code, then
 * read the ResultList payload for its entries or its total.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.Comment;

import java.util.ArrayList;

public class CommentListResult extends Result<ResultList<Comment>> {
	/**
	 * 获取到评论列表数据
	 * 
	 * @return null 或者ArrayList<Comment>
	 */
	public ArrayList<Comment> getList() {
		ArrayList<Comment> list = null;
		if (isSuccess()) {
			ResultList<Comment> data = getResult_data();
			if (data != null) {
				list = data.getResult();
			}
		}

		return list;
	}

	/**
	 * 获取评论总数
	 * 
	 * @return 0 或者 n(n>0);
	 */
	public int getTotalCount() {
		// Stays 0 on failure or when the payload is absent.
		int count = 0;
		if (isSuccess()) {
			ResultList<Comment> data = getResult_data();
			if (data != null) {
				count = data.getCount();
			}
		}

		return count;
	}
}
