/*
 * Saves, reads and deletes drafts in DBHelper.TABLE_DRAFT through AppEngine's database helper.
 * Every statement filters on the draft type and on the current user id taken from AppEngine's
 * settings, so another user's drafts are hidden but not deleted. Saving deletes and then inserts
 * inside one transaction, which leaves a single row per type and user.
 */
package com.seldaro.yxgl.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;

/**
 * Stores at most one draft per (type, user) in tb_draft; the user is the one logged in when the
 * call is made.
 */
public class DraftDataMananger {

	private static DraftDataMananger mInstance = null;

	private DraftDataMananger() {

	}

	/**
	 * Lazily created singleton. The method is synchronized so that concurrent first calls still
	 * create only one instance.
	 */
	public static synchronized DraftDataMananger getInstance() {
		if (mInstance == null) {
			mInstance = new DraftDataMananger();
		}
		return mInstance;
	}

	/**
	 * 保存草稿:会先删除同类型的草稿
	 * */
	public void saveDraftBeforeDel(DraftData draft) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		// The user id is turned into a string because the delete's selection arguments are
		// strings.
		String uid = String.valueOf(getUserId());
		try {
			// If anything before setTransactionSuccessful throws, endTransaction rolls back the
			// delete as well, and the previous draft stays in place.
			db.beginTransaction();
			db.delete(DBHelper.TABLE_DRAFT, DBHelper.COL_DRAFT_TYPE + "=? AND " + DBHelper.COL_UID + "=?",
					new String[] { String.valueOf(draft.mDraftType), uid });
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.COL_DRAFT_TYPE, draft.mDraftType);
			cv.put(DBHelper.COL_DRAFT_OBJECTID, draft.mObjectId);
			cv.put(DBHelper.COL_DRAFT_CONTENT, draft.mDraftContent);
			cv.put(DBHelper.COL_DRAFT_TITLE, draft.mDraftTitle);
			cv.put(DBHelper.COL_DRAFT_SELECT_GAMEID, draft.mSelectedGameId);
			// The image paths are stored as the single string returned by getMergerList and are
			// read back through setLocalImageUrls.
			cv.put(DBHelper.COL_DRAFT_LOCAL_IMAGE_URLS, draft.getMergerList());
			cv.put(DBHelper.COL_UID, getUserId());
			db.insert(DBHelper.TABLE_DRAFT, null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Failures are only printed, so the caller gets no sign that the draft was not saved.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 获取草稿，没有时为 null
	 * */
	public DraftData getDraftDataByType(int type) {
		DraftData ret = null;
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_DRAFT + " WHERE " + DBHelper.COL_DRAFT_TYPE
					+ "=? AND " + DBHelper.COL_UID + "=?",
					new String[] { String.valueOf(type), String.valueOf(getUserId()) });
			// Only the first matching row is read. saveDraftBeforeDel leaves one row per type and
			// user.
			if (cursor.moveToNext()) {
				// The image list starts empty and is filled from the stored string right after
				// construction.
				ret = new DraftData(type,
						cursor.getString(cursor.getColumnIndex(DBHelper.COL_DRAFT_TITLE)),
						cursor.getString(cursor.getColumnIndex(DBHelper.COL_DRAFT_CONTENT)),
						new ArrayList<String>(),
						cursor.getInt(cursor.getColumnIndex(DBHelper.COL_DRAFT_SELECT_GAMEID)),
						cursor.getInt(cursor.getColumnIndex(DBHelper.COL_DRAFT_OBJECTID)));
				ret.setLocalImageUrls(cursor.getString(cursor.getColumnIndex(DBHelper.COL_DRAFT_LOCAL_IMAGE_URLS)));
			}
		} catch (Exception e) {
			// A query or column error is printed, and the method returns null, the same result as
			// when no draft exists.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 删除草稿
	 * */
	public void deleteDraftByType(int type) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		// Runs outside a transaction. When no draft matches, nothing is removed.
		db.delete(DBHelper.TABLE_DRAFT, DBHelper.COL_DRAFT_TYPE + "=? AND " + DBHelper.COL_UID + "=?",
				new String[] { String.valueOf(type), String.valueOf(getUserId()) });
	}

	/**
	 * Every query is scoped by this id, which is read from AppEngine's settings at the time of the
	 * call.
	 */
	private int getUserId() {
		return AppEngine.getInstance().getSettings().getUserId();
	}
}
