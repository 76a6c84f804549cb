/*
 * Stores a list of GroupStruct messages in the tb_group table, one serialized message per row,
 * using the database that AppEngine's DB helper provides. addGroupList replaces the whole stored
 * list. It first calls clearGroupList, which reads every mid and deletes the rows one at a time,
 * and then it inserts each message's bytes into the groupinfo column. getGroupList reads all rows
 * back and parses them in table order.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.GroupStruct;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class MyGroupDataManager {
	private final static int MAX_ITEMS = 100;
	private final Context mContext;
	
	public MyGroupDataManager(Context context) {
		mContext = context;
	}
	
	
	public List<GroupStruct> getGroupList() {
		List<GroupStruct> groupList = new ArrayList<GroupStruct>();
		
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM tb_group"; 
			cursor = db.rawQuery(query, null);
			while(cursor.moveToNext()) {
				// Column index 1 of SELECT * is read, so the blob must be the table's second
				// column. A row that fails to parse ends the loop, and the rows parsed so far are
				// still returned.
				byte[] groupInfoBlob = cursor.getBlob(1);
				
				GroupStruct group = GroupStruct.parseFrom(groupInfoBlob);
				groupList.add(group);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		
		return groupList;
	}
	
	public boolean addGroupList(List<GroupStruct> groupList) {
		// A null or empty list returns false before anything is cleared, so the rows already
		// stored are kept.
		if (groupList == null || groupList.size() <= 0){
			return false;
		}
		
		clearGroupList();
		
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			ContentValues values = null;
			for (int i = 0; i < groupList.size(); ++i) {
				values = new ContentValues();
				values.put("groupinfo", groupList.get(i).toByteArray());
				db.insert("tb_group", null, values);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}
	
	public void clearGroupList() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_group", 
					new String[]{"mid"}, null, null, null, null, "mid DESC");
			while (cursor.moveToNext()) {
				int tid = cursor.getInt(0);
				db.delete("tb_group", "mid=" + tid, null);
			}
		} catch (Exception e) {
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
