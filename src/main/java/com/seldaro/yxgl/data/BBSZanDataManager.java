/*
 * Records which aid and uid pairs have a zan, in table tb_zan, keyed by one combined string. add
 * inserts a key and then calls trimList, which keeps only the MAX_ITEMS rows with the highest mid
 * and deletes the rest. isHaveZan tests whether a key is present, and clear empties the table.
 */
package com.seldaro.yxgl.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

public class BBSZanDataManager {
	/**
	 * Upper bound on the rows trimList keeps.
	 */
	private static final int MAX_ITEMS = 1000;
	
	public boolean isHaveZan(int aid, int uid) {
		boolean ret = false;
		// The key is aid and uid joined by "_". For example, aid 12 and uid 345 give "12_345",
		// which is stored in and matched against the uid column.
		String ids = aid + "_" + uid;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT uid FROM tb_zan where uid = ?", new String[] { ids });
			while(cursor.moveToNext()) {
				// Any matching row yields true, so repeated keys from repeated add calls give the
				// same answer.
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	public void add(int aid, int uid) {
		String ids = aid + "_" + uid;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;
			ContentValues cv = new ContentValues();
			cv.put("uid", ids);
			db.insert("tb_zan", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (began)
				db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
		// trimList runs after the transaction has ended, whether or not the insert succeeded.
		trimList();
	}
	
	public void trimList() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			// Sorting by mid descending puts the rows to keep first. For example, with 1003 rows
			// the loop below steps past 1000 of them, and the while loop deletes the 3 with the
			// lowest mid.
			cursor = db.query("tb_zan", new String[] { "mid" }, null, null, null, null, "mid DESC");
			// keep the newest MAX_ITEMS rows, delete the rest
			for (int i = 0; i < MAX_ITEMS; i++) {
				if (cursor.moveToNext() == false) {
					break;
				}
			}

			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String args = "mid=" + id;
				// Each surplus row is deleted by its own statement, outside any transaction.
				db.delete("tb_zan", args, null);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void clear() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			// Errors are swallowed, so callers get no sign of a failed clear.
			db.delete("tb_zan", null, null);
		} catch (Exception e) {
		}
	}

}
