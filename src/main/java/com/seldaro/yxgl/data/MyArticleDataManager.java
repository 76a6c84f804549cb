/*
 * Stores one serialized ContentStruct per tid in table tb_article. addArticleItem checks
 * isHaveArticle first, then either rewrites the blob through updateArticle or inserts a new row,
 * so a tid keeps a single row. getArticle parses the blob back and getArticleCount counts rows.
 * trimArticles keeps only the MAX_ITEMS rows with the largest mid, while deleteArticleItem and
 * clearArticle remove one tid or all rows. Failures are caught, so the readers return 0, null or
 * false instead of throwing.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

public class MyArticleDataManager {

	private final static String[] ROW_PROJECTION = new String[] { "mid", "tid", "article" };
	private Context mContext;

	private static final int MAX_ITEMS = 100;

	public MyArticleDataManager(Context context) {
		mContext = context;
	}

	public int getArticleCount() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		int result = 0;

		try {
			// This counts the rows in tb_article, the table the other methods use;
			// on any error it returns 0.
			cursor = db.query("tb_article", new String[] { "count(1)" }, null, null, null, null, null);

			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
				// count(1) always yields one row, so this branch is the normal path; the final
				// return 0 runs only after an error.
				return result;
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
	public CSProto.ContentStruct getArticle(int tid) {
		CSProto.ContentStruct result = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		
		
		try {
			// Only the first matching row is parsed; null is returned when no row matches or the
			// blob fails to parse.
			cursor = db.query("tb_article", new String[] { "article" }, "tid=?", new String[]{""+tid}, null, null, null, null);
			if (cursor.moveToNext()) {
				byte[] articleByte = cursor.getBlob(0);

				result = CSProto.ContentStruct.parseFrom(articleByte);
				
				return result;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean addArticleItem(CSProto.ContentStruct article) {
		if(article == null){
			return false;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			
			//库中已有该文章则更新，否则插入
			boolean isColl = isHaveArticle(article.getTid());
			if(isColl){
				updateArticle(article);				
			}else{
				ContentValues values = new ContentValues();
				values.put("tid", article.getTid());
				values.put("article", article.toByteArray());	
			
				db.insert("tb_article", null, values);

			}
			
			
			
		} catch (Exception e) {		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	public boolean isHaveArticle(int tid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_article", new String[] { "tid" }, "tid=?", new String[] {
					 "" + tid},
					null, null, null,null);

			if (cursor.moveToNext()) {
				return true;
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	public void updateArticle(CSProto.ContentStruct article){
		if(article == null){
			return;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			// The blob is replaced in every row with this tid; when no row exists, nothing is
			// inserted.
			db.execSQL("UPDATE tb_article SET article=? WHERE tid=?",
					new Object[]{article.toByteArray(),article.getTid()});
		} catch (Exception e) {		
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}	
	}
	
	public void deleteArticleItem(int tid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			db.delete("tb_article", "tid=?", new String[] {"" + tid });
		} catch (Exception e) {}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void trimArticles() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		int count;

		try {
			// Rows come newest first by mid; the method skips MAX_ITEMS (100) rows and deletes the
			// rest, so with 100 or fewer rows nothing is deleted.
			cursor = db.query("tb_article", new String[] { "mid" }, null, null, null, null, "mid DESC");
			count = 0;
			while (count < MAX_ITEMS && cursor.moveToNext()) {
				count++;
			}

			while (cursor.moveToNext()) {
				int mid = cursor.getInt(0);
				db.delete("tb_article", "mid=" + mid, null);
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	public void clearArticle() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_article", null, null);
		} catch (Exception e) {
			
		}
	}
}
