/*
 * Stores a list of FavorStruct messages in the tb_hot table, one serialized message per row, in
 * the database from AppEngine's DB helper. addHotList replaces the stored list by calling
 * clearHotList and then inserting each message's bytes into the hotinfo column. clearHotList walks
 * the mid values and deletes the rows one by one. getHotList reads every row back and parses it.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.FavorStruct;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class MyHotDataManager {
	private final static int MAX_ITEMS = 100;
	private final Context mContext;
	
	public MyHotDataManager(Context context) {
		mContext = context;
	}
	
	
	public List<FavorStruct> getHotList() {
		List<FavorStruct> hotList = new ArrayList<FavorStruct>();
		
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			String query = "SELECT * FROM tb_hot"; 
			cursor = db.rawQuery(query, null);
			while(cursor.moveToNext()) {
				// The blob is taken from column index 1, the second column of SELECT *. A parse
				// failure stops the loop, and the entries read before it are returned.
				byte[] hotInfoBlob = cursor.getBlob(1);
				
				FavorStruct favor = FavorStruct.parseFrom(hotInfoBlob);
				
				hotList.add(favor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		
		return hotList;
	}
	
	public boolean addHotList(List<FavorStruct> hotComentList) {
		// Null or empty input returns false without clearing, so the earlier list stays in the
		// table.
		if (hotComentList == null || hotComentList.size() <= 0){
			return false;
		}
		
		clearHotList();
		
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			ContentValues values = null;
			for (int i = 0; i < hotComentList.size(); ++i) {
				values = new ContentValues();
				values.put("hotinfo", hotComentList.get(i).toByteArray());
				db.insert("tb_hot", null, values);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}
	
	public void clearHotList() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_hot", 
					new String[]{"mid"}, null, null, null, null, "mid DESC");
			while (cursor.moveToNext()) {
				int tid = cursor.getInt(0);
				db.delete("tb_hot", "mid=" + tid, null);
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
