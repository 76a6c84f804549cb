/*
 * Stores platform notifications in the tb_message_center SQLite table as serialized protobuf
 * blobs, each keyed in the uid column by a short hash of its create time, sender id and action.
 * Rows are inserted so that a higher mid means a newer position, and getList reads them back
 * newest first. update finds a row again by recomputing the same hash, and setAllReaded rewrites
 * the whole table through clear and addList. Every addList ends with a trim to the newest 100
 * rows.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class MessageCenterManager {
	private static final int MAX_ITEMS = 100;

	/**
	 * On any query or parse error the error is logged and the list holds only the entries read
	 * before the failure.
	 */
	public List<CSProto.PlatNotifyStruct> getList() {
		List<CSProto.PlatNotifyStruct> list = new ArrayList<CSProto.PlatNotifyStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM tb_message_center ORDER BY mid DESC", null);

			while (c.moveToNext()) {
				byte[] arr = c.getBlob(c.getColumnIndex("msg_center_data"));
				CSProto.PlatNotifyStruct rs = CSProto.PlatNotifyStruct.parseFrom(arr);
				list.add(rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	public void addList(List<CSProto.PlatNotifyStruct> nsList) {
		if (nsList == null) {
			return;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;

			// Inserts from the end of the list backwards, so its first element gets the highest
			// mid and comes first again in getList's mid DESC order.
			for (int i = nsList.size() - 1; i >= 0; i--) {
				CSProto.PlatNotifyStruct ns = nsList.get(i);

				ContentValues values = new ContentValues();
				values.put("uid", getUUID(ns));
				values.put("msg_center_data", ns.toByteArray());

				db.insert("tb_message_center", null, values);
			}

			// Only committed if every insert ran without an exception; otherwise the whole batch
			// is rolled back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (began)
				db.endTransaction();
			if (c != null)
				c.close();
		}
		trimList();
	}

	/**
	 * Rewrites the blob of rows whose hash key matches; if no row has that key nothing is stored.
	 */
	public void update(CSProto.PlatNotifyStruct ns) {
		if (ns == null) {
			return;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			db.execSQL("UPDATE tb_message_center SET msg_center_data=? WHERE uid=?",
					new Object[] { ns.toByteArray(), getUUID(ns) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Rebuilds every stored notification with UMark set to 1, then deletes all rows and re-inserts
	 * them; since the read is newest first and addList inserts in reverse, the original order
	 * survives.
	 */
	public void setAllReaded() {
		List<CSProto.PlatNotifyStruct> nsList = new ArrayList<CSProto.PlatNotifyStruct>();

		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM tb_message_center ORDER BY mid DESC", null);

			while (c.moveToNext()) {
				byte[] arr = c.getBlob(c.getColumnIndex("msg_center_data"));
				CSProto.PlatNotifyStruct rs = CSProto.PlatNotifyStruct.parseFrom(arr);
				CSProto.PlatNotifyStruct.Builder builder = CSProto.PlatNotifyStruct.newBuilder(rs);
				builder.setUMark(1);
				nsList.add(builder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		clear();
		addList(nsList);
	}

	public void trimList() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			// e.g. 130 rows: the first loop skips the newest 100, the second deletes the 30
			// oldest.
			c = db.query("tb_message_center", new String[] { "mid" }, null, null, null, null, "mid DESC");
			// keep the newest MAX_ITEMS rows, delete the rest
			int n = 0;
			while (n < MAX_ITEMS && c.moveToNext()) {
				n++;
			}

			while (c.moveToNext()) {
				int mid = c.getInt(0);
				db.delete("tb_message_center", "mid=" + mid, null);
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * A null notification yields an empty key.
	 */
	public String getUUID(CSProto.PlatNotifyStruct ns) {
		if (ns == null) {
			return "";
		}
		// first 9 hex chars of the MD5 of create time, sender id and action
		String str = "" + ns.getCreateTime() + ns.getFromUser().getUserId() + ns.getNotifyAction();
		String uuid = getMD5_32(str).substring(0, 9);
		return uuid;
	}

	public void clear() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_message_center", null, null);
		} catch (Exception e) {
		}
	}

	public static String getMD5_32(String str) {
		MessageDigest msgDigest;
		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = str.toCharArray();

		// Each char is narrowed to its low 8 bits, which equals its Latin-1 byte only for chars
		// below 256.
		byte[] arr = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			arr[i] = (byte) charArray[i];
		}
		byte[] msgDigestedArray = msgDigest.digest(arr);

		StringBuffer strBuffer = new StringBuffer();
		for (int k = 0; k < msgDigestedArray.length; k++) {
			int temp = 0xFF & msgDigestedArray[k];
			// Pads bytes below 0x10 with a leading zero, e.g. 0x0a becomes "0a", so the 16-byte
			// digest always yields 32 hex characters.
			if (temp < 0x10) {
				strBuffer.append("0");
			} 
			strBuffer.append(Integer.toHexString(temp));
		}
		String md5_32 = strBuffer.toString();
		return md5_32;
	}
}
