/*
 * Stores comment drafts in tb_comment_draft, keyed by a type and tid pair, with type taken from
 * the DRAFT_TYPE_ constants. saveDraft removes any draft for the pair and inserts the new one, so
 * it keeps at most one row per pair. getCommentDraft reads a draft back into a CommentDraftItem,
 * updateDraft rewrites an existing row in place, and delete removes it. All methods use the shared
 * AppEngine database through a lazily created singleton.
 */
package com.seldaro.yxgl.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.seldaro.yxgl.engine.AppEngine;

public class CommentDraftManager {
	
	/**
	 * Stored in the type column; together with tid, this is the lookup key.
	 */
	public static final int DRAFT_TYPE_ATICLE = 1;
	public static final int DRAFT_TYPE_ASK = 2;
	public static final int DRAFT_TYPE_BLUEPRINT = 3;
	public static final int DRAFT_TYPE_VIDEO = 4;
	
	private static CommentDraftManager mInstance = null;
	
	private CommentDraftManager() {
		
	}
	
	public static CommentDraftManager getInstance() {
		if (mInstance == null) {
			mInstance = new CommentDraftManager();
		}
		return mInstance;
	}
	
	/**
	 * 保存草稿:会先删除保存的草稿
	 * */
	public void saveDraft(int type, int tid, String content, String url) {
		// A draft with neither text nor picture is not saved. Because the return comes before
		// delete, any existing draft for the pair is kept.
		if ((TextUtils.isEmpty(content))&&(TextUtils.isEmpty(url))) {
			return;
		}
		// This delete commits outside the insert's transaction, so if the insert then fails, the
		// old draft is already gone.
		delete(type, tid);
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;
			ContentValues cv = new ContentValues();
			cv.put("tid", tid);
			cv.put("type", type);
			cv.put("col_content", content);
			cv.put("picname", url);
			db.insert("tb_comment_draft", null, cv);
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
	}
	
	/**
	 * 获取草稿
	 * */
	public CommentDraftItem getCommentDraft(int tid, int type) {
		CommentDraftItem ret = null;
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			// The argument order must match the placeholders: type first, then tid.
			String[] where = { String.valueOf(type), String.valueOf(tid)};
			cursor = db.rawQuery("SELECT * FROM tb_comment_draft where type=?"
					+" AND tid=?", where);
			// Only the first matching row is read. No match returns null.
			if (cursor.moveToNext()) {
				ret = new CommentDraftItem();
				String content = cursor.getString(cursor.getColumnIndex("col_content"));
				String picUrl = cursor.getString(cursor.getColumnIndex("picname"));
				ret.picUrl = picUrl;
				ret.content = content;
				ret.tid = tid;
				ret.type = type;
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
	
	/**
	 * 更新草稿
	 * */
	public void updateDraft(CommentDraftItem draft) {
		// Same emptiness rule as saveDraft. The draft itself must be non-null.
		if ((TextUtils.isEmpty(draft.content))&&(TextUtils.isEmpty(draft.picUrl))) {
			return;
		}
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		String whereClause = "type=?"
				+" AND tid=?";
		String[] whereArgs = new String[]{String.valueOf(draft.type), String.valueOf(draft.tid)};
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;
			ContentValues cv = new ContentValues();
			cv.put("tid", draft.tid);
			cv.put("type", draft.type);
			cv.put("col_content", draft.content);
			cv.put("picname", draft.picUrl);
			// update only changes existing rows. Unlike saveDraft, nothing is written if no draft
			// for the pair exists.
			db.update("tb_comment_draft", cv, whereClause, whereArgs);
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
	}
	
	/**
	 * 删除草稿
	 * */
	public void delete(int type, int tid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		String whereClause = "type=?"
				+" AND tid=?";
		String[] whereArgs = new String[]{String.valueOf(type), String.valueOf(tid)};
		// There is no try/catch here, so a database exception reaches the caller, including
		// saveDraft, which calls this before its own try block.
		db.delete("tb_comment_draft", whereClause, whereArgs);
	}

}
