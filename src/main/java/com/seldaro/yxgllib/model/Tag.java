/*
 * Holds a count beside a list of TagInfo. The count is set on its own and is never derived from
 * the list.
 */
package com.seldaro.yxgllib.model;

import java.util.List;

public class Tag
{
	private int count;
	private List<TagInfo> result;
	public void setCount(int count){
		this.count = count;
	}
	public void setResult(List<TagInfo> result){
		this.result = result;
	}
	public int getCount(){
		return this.count;
	}
	public List<TagInfo> getResult(){
		return this.result;
	}

}
