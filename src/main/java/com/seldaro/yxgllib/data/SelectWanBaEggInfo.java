/*
 * Holds a count with an optional description; the one- and no-argument constructors leave desc
 * null.
 */
package com.seldaro.yxgllib.data;

public class SelectWanBaEggInfo {

	public String desc;
	public int count;
	
	public SelectWanBaEggInfo(int count,String desc){
		this.desc = desc;
		this.count = count;
	}
	
	public SelectWanBaEggInfo(int count){
		this.count = count;
	}
	
	public SelectWanBaEggInfo(){
		
	}
	
}
