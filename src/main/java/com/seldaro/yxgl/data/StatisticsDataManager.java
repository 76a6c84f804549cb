/*
 * Keeps usage counters in the tb_statistics table, one row per combination of stat type, game id
 * and key. addStatistics looks the row up through getPlatTjStruct and either inserts it with value
 * 1 or writes back the value plus one. getStatistics turns every row into a PlatTjStruct via
 * buildStatisticsStruct, and clearFeeds empties the table.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.PlatClientTjCS.PlatTjStruct;
import CSProtocol.CSProto.PlatClientTjCS.ePlatTjType;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class StatisticsDataManager {

	/**
	 * Rows come back in mid order; an exception stops the read, but the rows already built are
	 * still returned.
	 */
	public static List<PlatTjStruct> getStatistics() {
		List<PlatTjStruct> lkTzInfos = new ArrayList<PlatTjStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM tb_statistics ORDER BY mid",
					null);
			while (cursor.moveToNext()) {
				lkTzInfos.add(buildStatisticsStruct(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return lkTzInfos;
	}

	/**
	 * synchronized on the class so two calls cannot both read the same count and write the same
	 * incremented value; the other methods here are not synchronized.
	 */
	public static synchronized void addStatistics(int gid, int type, String key) {
		PlatTjStruct ps = getPlatTjStruct(gid,type,key);
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			if (ps == null) {
				ContentValues values = new ContentValues();
				values.put("stat_type", type);
				values.put("stat_game_id", gid);
				// New rows start at version 1 and count 1; calling addStatistics(12, 3, "open")
				// twice leaves stat_value at 2.
				values.put("stat_ver", 1);
				values.put("stat_key", key);
				values.put("stat_value", 1);
				db.insert("tb_statistics", null, values);
			} else {
				ContentValues values = new ContentValues();
				values.put("stat_value", ps.getTjIntValue()+1);
				String where = "stat_type=? AND stat_game_id=? AND stat_key=?";
				String[] whereArgs = { String.valueOf(type),String.valueOf(gid),key};
				db.update("tb_statistics", values, where, whereArgs);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public static void clearFeeds() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			// Removes every row; failures are swallowed silently.
			db.delete("tb_statistics", null, null);
		} catch (Exception e) {

		}
	}

	private static PlatTjStruct buildStatisticsStruct(Cursor cursor) {
		// Returns null for a null cursor; otherwise it reads the cursor's current row, so the
		// caller must already have moved it onto a row.
		if (cursor == null) {
			return null;
		}

		int type = cursor.getInt(cursor.getColumnIndex("stat_type"));
		int version = cursor.getInt(cursor.getColumnIndex("stat_ver"));
		int gid = cursor.getInt(cursor.getColumnIndex("stat_game_id"));
		String key = cursor.getString(cursor.getColumnIndex("stat_key"));
		int value = cursor.getInt(cursor.getColumnIndex("stat_value"));


		PlatTjStruct.Builder tsBuilder = PlatTjStruct.newBuilder();
		tsBuilder.setTjType(ePlatTjType.valueOf(type));
		tsBuilder.setTjVersion(version);
		tsBuilder.setTjGameId(gid);
		tsBuilder.setTjKey(key);
		tsBuilder.setTjIntValue(value);
		
		return tsBuilder.build();
	}
	
	private static PlatTjStruct getPlatTjStruct(int gid, int type, String key) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		PlatTjStruct ps = null;
		try {
			String sql = "SELECT * FROM tb_statistics WHERE stat_type=? AND stat_game_id=? AND stat_key=?";
			cursor = db.rawQuery(sql,new String[] { String.valueOf(type),String.valueOf(gid),key});
			// Only the first matching row is used.
			if (cursor.moveToFirst()) {
				ps = buildStatisticsStruct(cursor);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ps;
	}
}
