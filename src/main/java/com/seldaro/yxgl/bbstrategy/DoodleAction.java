/*
 * Record of one add, move or delete of a node, with start and end positions that node moves fill
 * in.
 */
package com.seldaro.yxgl.bbstrategy;

public class DoodleAction {
	
	public static final int ACTION_ADD = 1;
	
	public static final int ACTION_MOVE = 2;
	
	public static final int ACTION_DEL = 3;
	/**
	 * 动作类型
	 */
	public final int mAction;
	/**
	 * 组件
	 */
	public final DoodleNode mNode;
	/**
	 * 组件开始位置
	 */
	private int[] mOriginLocation;
	/**
	 * 组件结束位置
	 */
	private int[] mDestLocation;
	
	public DoodleAction(int action, DoodleNode node) {
		mAction = action;
		mNode = node;
	}
	
	/**
	 * Each set makes a new array, so an array returned earlier keeps its old values.
	 */
	public void setOriginLocation(int x, int y) {
		mOriginLocation = new int[]{x,y};
	}
	
	/**
	 * An unset position reads as (0,0) and is stored, so later calls return the same array.
	 */
	public int[] getOriginLocation() {
		if (mOriginLocation == null) {
			setOriginLocation(0, 0);
		}
		return mOriginLocation;
	}
	
	public void setDestLocation(int x, int y) {
		mDestLocation = new int[]{x,y};
	}
	
	public int[] getDestLocation() {
		if (mDestLocation == null) {
			setDestLocation(0, 0);
		}
		return mDestLocation;
	}

}
