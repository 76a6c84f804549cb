/*
 * Caches message-center entries in the tb_new_message_center SQLite table, storing each protobuf
 * MessageCenter as a serialized blob tagged with a type and the current settings user id. Reads
 * and the per-type clear are limited to that type and user id. Every batch insert ends with a trim
 * that keeps only the newest rows. All methods are static and use the shared database from
 * AppEngine.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterDataManager {

	private static final int MAX_ITEMS = 500;

	/**
	 * Returns the current user's entries of one type, oldest mid first; on any query or parse
	 * error it logs the error and returns only the entries parsed before the failure.
	 */
	public static List<CSProto.MessageCenter> getMessageCenterTypeData(int type) {
		List<CSProto.MessageCenter> list = new ArrayList<CSProto.MessageCenter>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			String[] selectionArgs = { String.valueOf(type),  String.valueOf(AppEngine.getInstance().getSettings().getUserId()) };
			c = db.rawQuery("SELECT * FROM tb_new_message_center where meaasge_type=? AND uid=? ORDER BY mid", selectionArgs);

			while (c.moveToNext()) {
				byte[] arr = c.getBlob(c.getColumnIndex("new_message_data"));
				CSProto.MessageCenter fs = CSProto.MessageCenter.parseFrom(arr);
				list.add(fs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * A null list leaves the stored rows untouched; otherwise the type's rows for the current user
	 * are deleted first and then the new list is inserted, so an empty list just clears that type.
	 */
	public static void replaceFeedList(List<CSProto.MessageCenter> fsList, int type) {
		if (fsList == null) {
			return;
		}
		clearMessageCenterDataByType(type);
		addMessageCenterList(fsList, type);
	}

	public static void addMessageCenterList(List<CSProto.MessageCenter> fsList, int type) {
		if (fsList == null) {
			return;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		boolean began = false;
		try {
			// All rows go in one transaction: an exception skips setTransactionSuccessful, so none
			// of the batch is committed.
			db.beginTransaction();
			began = true;

			for (CSProto.MessageCenter fs : fsList) {
				ContentValues values = new ContentValues();
				values.put("message_id", fs.getMessageId());
				values.put("new_message_data", fs.toByteArray());
				values.put("meaasge_type", type);
				values.put("uid", AppEngine.getInstance().getSettings().getUserId());

				db.insert("tb_new_message_center", null, values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (began)
				db.endTransaction();
			if (c != null)
				c.close();
		}
		// Runs even when the transaction was rolled back.
		trimMessageData();
	}

	public static void deleteMessageDataById(String messageId) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();

		try {
			// Matches on message_id alone, so a matching row is removed whatever its type or user.
			db.delete("tb_new_message_center", "message_id=?", new String[] { String.valueOf(messageId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trimMessageData() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			// Counts rows across the whole table, not per user or type, e.g. with 520 rows the
			// first loop passes the newest 500 and the second deletes the 20 oldest one by one.
			c = db.query("tb_new_message_center", new String[] { "mid" }, null, null, null, null, "mid DESC");
			// keep the newest MAX_ITEMS rows, delete the rest
			int n = 0;
			while (n < MAX_ITEMS && c.moveToNext()) {
				n++;
			}

			while (c.moveToNext()) {
				int mid = c.getInt(0);
				db.delete("tb_new_message_center", "mid=" + mid, null);
			}
		} catch (Exception e) {} finally {
			if (c != null){				
				c.close();
			}
		}
	}

	/**
	 * Deletes every row for every user and type.
	 */
	public static void clearMessageCenterData() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_new_message_center", null, null);
		} catch (Exception e) {}
	}

	public static void clearMessageCenterDataByType(int type) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			String[] id = { String.valueOf(type),  String.valueOf(AppEngine
					.getInstance().getSettings().getUserId()) };
			db.delete("tb_new_message_center", "meaasge_type =? AND uid=?", id);
		} catch (Exception e) {}
	}
}
