/*
 * Keeps one shared list of group entries: setGroupList replaces the contents and getFamilyList
 * returns them. The list is static, so it lives apart from any instance.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto.GroupStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * 专区分组信息管理器
 */

public class SpecialAreaGroupListManager {

	private static SpecialAreaGroupListManager mInstance;
	private static List<GroupStruct> mGroupList = new ArrayList<GroupStruct>();

	public static SpecialAreaGroupListManager getInstance() {
		if (mInstance == null) {
			mInstance = new SpecialAreaGroupListManager();
		}
		return mInstance;
	}

	/**
	 * A null argument keeps the previous groups; an empty list empties the list.
	 */
	public void setGroupList(List<GroupStruct> mList) {
		if (mList != null) {
			mGroupList.clear();
			for (GroupStruct item : mList) {
				mGroupList.add(item);
			}
		}
	}

	/**
	 * Hands back the live static list rather than a copy.
	 */
	public List<GroupStruct> getFamilyList() {
		return mGroupList;
	}

}
