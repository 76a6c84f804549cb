/*
 * Neither field has a setter or a constructor, so both are set only through reflection or
 * deserialization. Without that, result is null and count is 0.
 */
package com.seldaro.yxgllib.ysxresult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页数据: {"count":总数,"result":[...]}
 */
public class ResultList<T> implements Serializable {
	private int count;
	private ArrayList<T> result;

	public int getCount() {
		return count;
	}

	public ArrayList<T> getResult() {
		return result;
	}
}
