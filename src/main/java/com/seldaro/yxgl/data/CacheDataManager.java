/*
 * Caches home screen lists in table tb_dcache. Each row holds one serialized protobuf message in
 * sblob, plus a type tag from the TYPE_ constants. addDataList appends a list under one tag. Each
 * getter reads all rows of one tag, ordered by mid ascending, and parses them into the message
 * class for that tag. updateGameData overwrites one stored game entry, and clearData deletes all
 * rows of a tag. addDataList only appends, so replacing a list means calling clearData first.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.GeneratedMessageLite;
import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的数据缓存
 * */
public class CacheDataManager {
	
	/**
	 * Values stored in the type column; each getter filters on exactly one of them.
	 */
	public static final int TYPE_DYNAMIC = 1;
	public static final int TYPE_NEW_GONGLUE = 2;
	public static final int TYPE_GIFT = 3;
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_GAME = 5;
	public static final int TYPE_FOLLOW_GAME = 6;
	public static final int TYPE_PLUGIN = 7;
	
	private Context mContext = null;
	
	public CacheDataManager(Context c) {
		mContext = c;
	}
	
	public void addDataList(List<?> list, int type) {
		// A null or empty list returns without touching the table.
		if ((list == null)||(list.size() <= 0)) {
			return;
		}
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			for (Object item : list) {
				ContentValues cv = new ContentValues();
				// Every item must be a protobuf GeneratedMessageLite. Any other item throws a
				// ClassCastException, which is caught, so the items before it stay inserted and
				// the rest are dropped.
				cv.put("sblob", ((GeneratedMessageLite)item).toByteArray());
				cv.put("type", type);
				// There is no surrounding transaction, so each row commits on its own.
				db.insert("tb_dcache", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Reads TYPE_DYNAMIC rows as StHomeDynamicDataStruct. A row that fails to parse ends the read,
	 * and the items parsed so far are returned with nothing logged.
	 */
	public List<CSProto.StHomeDynamicDataStruct> getDynamicDataList() {
		List<CSProto.StHomeDynamicDataStruct> list = new ArrayList<CSProto.StHomeDynamicDataStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_dcache", new String[]{"sblob"}, "type=?", new String[]{TYPE_DYNAMIC+""}, null, null, "mid ASC");
			while (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				list.add(CSProto.StHomeDynamicDataStruct.parseFrom(blob));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Same read pattern as getDynamicDataList, for TYPE_NEW_GONGLUE rows parsed as
	 * ArticleInfoStruct.
	 */
	public List<CSProto.ArticleInfoStruct> getNewGonglueDataList() {
		List<CSProto.ArticleInfoStruct> list = new ArrayList<CSProto.ArticleInfoStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_dcache", new String[]{"sblob"}, "type=?", new String[]{TYPE_NEW_GONGLUE+""}, null, null, "mid ASC");
			while (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				list.add(CSProto.ArticleInfoStruct.parseFrom(blob));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Same read pattern, for TYPE_GIFT rows parsed as GiftStruct.
	 */
	public List<CSProto.GiftStruct> getGiftDataList() {
		List<CSProto.GiftStruct> list = new ArrayList<CSProto.GiftStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_dcache", new String[]{"sblob"}, "type=?", new String[]{TYPE_GIFT+""}, null, null, "mid ASC");
			while (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				list.add(CSProto.GiftStruct.parseFrom(blob));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Same read pattern, for TYPE_VIDEO rows parsed as StVideo.
	 */
	public List<CSProto.StVideo> getVideoDataList() {
		List<CSProto.StVideo> list = new ArrayList<CSProto.StVideo>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_dcache", new String[]{"sblob"}, "type=?", new String[]{TYPE_VIDEO+""}, null, null, "mid ASC");
			while (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				list.add(CSProto.StVideo.parseFrom(blob));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Same read pattern, for TYPE_GAME rows parsed as FamilyStruct.
	 */
	public List<CSProto.FamilyStruct> getGameDataList() {
		List<CSProto.FamilyStruct> list = new ArrayList<CSProto.FamilyStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_dcache", new String[]{"sblob"}, "type=?", new String[]{TYPE_GAME+""}, null, null, "mid ASC");
			while (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				list.add(CSProto.FamilyStruct.parseFrom(blob));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Scans TYPE_GAME rows in no set order and overwrites the sblob of the first row whose game id
	 * matches, located by its mid. It returns false only on an exception. For example, with stored
	 * ids 5 and 9, passing id 9 replaces the second row and returns true, while id 7 changes
	 * nothing and still returns true.
	 */
	public boolean updateGameData(CSProto.FamilyStruct gameInfo) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_dcache", new String[]{"mid", "sblob"}, "type=?", new String[]{TYPE_GAME+""}, null, null, null, null);
			while (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(1);
				CSProto.FamilyStruct r = CSProto.FamilyStruct.parseFrom(blob);
				if (r.getGameId() == gameInfo.getGameId()) {
					ContentValues cv = new ContentValues();
					cv.put("sblob", gameInfo.toByteArray());
					int mid = cursor.getInt(0);
					db.update("tb_dcache", cv, "mid=?", new String[]{mid+""});
					// Returning inside the loop still runs the finally block, so the cursor is
					// closed.
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}
	
	/**
	 * Uses the same FamilyStruct type as getGameDataList but reads the separate TYPE_FOLLOW_GAME
	 * tag.
	 */
	public List<CSProto.FamilyStruct> getFollowGameDataList() {
		List<CSProto.FamilyStruct> list = new ArrayList<CSProto.FamilyStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_dcache", new String[]{"sblob"}, "type=?", new String[]{TYPE_FOLLOW_GAME+""}, null, null, "mid ASC");
			while (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				list.add(CSProto.FamilyStruct.parseFrom(blob));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	//clear
	public void clearData(int type) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			// Only rows with this tag are removed, and other cached lists stay.
			db.delete("tb_dcache", "type=?", new String[] {type+""});
		} catch (Exception e) {
		}
	}

}
