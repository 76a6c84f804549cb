package com.seldaro.yxgllib.model;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of achievements together with a separate count.
 */
public class AchieveList implements Serializable {
	private List<Achieve> result;
	/**
	 * The count is set on its own and is not kept equal to result's size.
	 */
	private int count;
	/**
	 * @return the result
	 */
	public List<Achieve> getResult() {
		return result;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(List<Achieve> result) {
		this.result = result;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
