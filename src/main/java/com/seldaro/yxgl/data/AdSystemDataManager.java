/*
 * Persists a list of protobuf AdInfo messages in the SQLite table tb_ad_system, one serialized
 * blob per row in col_ad_item, and reads them back. setAdInfoList replaces the table's contents:
 * clearFeeds deletes every row, then the new list is inserted in one transaction. getAdList parses
 * each stored row back into an AdInfo. The database comes from the shared AppEngine helper,
 * reached through a lazily created singleton.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class AdSystemDataManager {
	
	private static AdSystemDataManager mInstance = null;
	
	private AdSystemDataManager() {
		
	}
	
	public static AdSystemDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new AdSystemDataManager();
		}
		return mInstance;
	}
	
	/**
	 * A null list returns before anything is deleted, so the stored ads stay. An empty list clears
	 * the table and inserts nothing.
	 */
	public void setAdInfoList(List<CSProto.AdInfo> list) {
		if (list == null) {
			return;
		}
		// The delete commits in its own transaction before the inserts start, so an error during
		// insertion rolls back every insert and leaves the table empty.
		clearFeeds();
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;
			for (CSProto.AdInfo ad : list) {
				ContentValues cv = new ContentValues();
				cv.put("col_ad_item", ad.toByteArray());
				db.insert("tb_ad_system", null, cv);
			}
			// Without this mark, endTransaction rolls back every insert in the loop.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The began flag stops endTransaction from running when beginTransaction itself threw.
			if (began)
				db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * The query has no ORDER BY, so rows come in whatever order SQLite returns them. A blob that
	 * fails to parse ends the loop, and only the ads parsed before it are returned. An empty table
	 * gives an empty list.
	 */
	public List<CSProto.AdInfo> getAdList() {
		List<CSProto.AdInfo> adList = new ArrayList<CSProto.AdInfo>();
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			String sql = "SELECT * FROM tb_ad_system";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				byte[] temp = cursor.getBlob(cursor.getColumnIndex("col_ad_item"));
				CSProto.AdInfo item = CSProto.AdInfo.parseFrom(temp);
				adList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return adList;
	}
	
	//clear
	private static void clearFeeds() {
		// Any exception here is swallowed without logging, and the table then keeps its old rows.
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;
			db.delete("tb_ad_system", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (began)
				db.endTransaction();
		}
	}

}
