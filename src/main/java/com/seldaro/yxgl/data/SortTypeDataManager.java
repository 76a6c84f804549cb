/*
 * Keeps one sort direction per tid in the tb_sort_view_mode table of the app's database and caps
 * the table at the newest 500 rows. addSortType replaces a tid's row and then calls trimSortType,
 * and getSortType reads the direction back, falling back to positive order.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.eSequenceType;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

public class SortTypeDataManager {

	private static SortTypeDataManager mInstance;

	/**
	 * Row cap kept by trimSortType; rows beyond the newest 500 by mid are deleted.
	 */
	private static final int MAX_ITEMS = 500;

	private SortTypeDataManager() {
	}

	public static SortTypeDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new SortTypeDataManager();
		}
		return mInstance;
	}

	public eSequenceType getSortType(int tid) {
		// Default returned when no row matches the tid or the query throws.
		eSequenceType sequenceType = eSequenceType.SEQUENCE_TYPE_POSITIVE;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM tb_sort_view_mode where tid=? ORDER BY mid",
					new String[] { String.valueOf(tid) });

			while (cursor.moveToNext()) {
				int seq = cursor.getInt(cursor.getColumnIndex("sort_type"));
				// Only the first row by mid is read; any stored number other than the positive one
				// maps to SEQUENCE_TYPE_REVERSE.
				if (seq == eSequenceType.SEQUENCE_TYPE_POSITIVE.getNumber()) {
					sequenceType = eSequenceType.SEQUENCE_TYPE_POSITIVE;
				} else {
					sequenceType = eSequenceType.SEQUENCE_TYPE_REVERSE;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return sequenceType;
	}

	public void addSortType(int tid, eSequenceType sequenceType) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;

			// Deleting first leaves a single row for the tid once the insert succeeds.
			deleteSortType(tid);

			ContentValues values = new ContentValues();
			values.put("tid", tid);
			values.put("sort_type", sequenceType.getNumber());
			values.put("uid", AppEngine.getInstance().getSettings().getUserId());
			db.insert("tb_sort_view_mode", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (began)
				db.endTransaction();
			if (cursor != null)
				cursor.close();
		}
		// Runs after the transaction has ended, so trimming happens even if the insert failed.
		trimSortType();

	}

	public void deleteSortType(int tid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_sort_view_mode", "tid=?",
					new String[] { String.valueOf(tid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void trimSortType() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_sort_view_mode", new String[] { "mid" },
					null, null, null, null, "mid DESC");

			int count = 0;
			// count is tested before moveToNext so the cursor stops on the 500th row; with 503
			// rows this loop passes rows 1 to 500 and the next loop deletes the 3 with the
			// smallest mid.
			while (count < MAX_ITEMS && cursor.moveToNext()) {
				count++;
			}

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("mid"));
				db.delete("tb_sort_view_mode", "mid=" + id, null);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
