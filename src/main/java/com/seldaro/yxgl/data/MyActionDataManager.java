/*
 * Records per-item flags in table tb_action, one row per tid and collect_type pair, with 0/1
 * columns agood, abad and acomment. On the first call for a pair, addAction inserts a row holding
 * all three flags; on later calls it sets just one flag. The getters read a flag back as 0 or 1,
 * giving 0 when no row exists. After each insert, maintainMax caps the table at MAX_NUM rows by
 * dropping the oldest.
 */
package com.seldaro.yxgl.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

public class MyActionDataManager {

	private Context mContext;
	private final String mCommonSelection = "tid=? AND collect_type=?";
	private static final int MAX_NUM = 500;

	public MyActionDataManager(Context context) {
		mContext = context;
	}

	public void addAction(int tid, int collectType, boolean good, boolean bad, boolean comment) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		
		int agood = good?1:0;
		int abad = bad?1:0;
		int acomment = comment?1:0;
		
		try {
			cursor = db.query("tb_action", new String[] { "tid" }, this.mCommonSelection, new String[] { String.valueOf(tid), String.valueOf(collectType) }, null, null, null, null);
			// When the pair already has a row, only the first true flag in the order good, bad,
			// comment is written, as 1. With all three false nothing changes. Returning here also
			// skips maintainMax, since no row was added.
			if (cursor.moveToNext()) {
				if(good){
					db.execSQL("update tb_action set agood=? where tid=? AND collect_type=?", new Object[] { agood, tid, collectType });
				}else if(bad){
					db.execSQL("update tb_action set abad=? where tid=? AND collect_type=?", new Object[] { abad, tid, collectType });
				}else if(comment){
					db.execSQL("update tb_action set acomment=? where tid=? AND collect_type=?", new Object[] { acomment, tid ,collectType});
				}				
				return;
			}

			ContentValues values = new ContentValues();
			values.put("tid", tid);
			values.put("collect_type", collectType);
			
			values.put("agood", agood);
			values.put("abad", abad);
			values.put("acomment", acomment);
			db.insert("tb_action", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		maintainMax();
	}

	/**
	 * 
	 * @param tid
	 * @param collectType
	 * @param good true为顶，false 为踩
	 * @return
	 */
	public int getIsAction(int tid, int collectType, boolean good) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		// Stays 0 when no row matches or the query fails, so a missing row reads as not done.
		int reault = 0;
		try {
			cursor = db.query("tb_action", new String[] { "agood", "abad" }, 
					this.mCommonSelection, new String[] { String.valueOf(tid), String.valueOf(collectType) }, 
					null, null, null);
			if (cursor.moveToNext()) {
				if(good){
					reault = cursor.getInt(cursor.getColumnIndex("agood"));
				}else{
					reault = cursor.getInt(cursor.getColumnIndex("abad"));
				}
			} 
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reault;
	}
	
	public int getIsComment(int tid, int collectType) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		int reault = 0;
		try {
			cursor = db.query("tb_action", new String[] { "acomment" }, this.mCommonSelection,
					new String[] { String.valueOf(tid), String.valueOf(collectType) }, null, null, null);
			if (cursor.moveToNext()) {
				reault = cursor.getInt(cursor.getColumnIndex("acomment"));
			} 
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reault;
	}

	public void maintainMax() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		int count;

		try {
			// Rows come newest first by mid. The first loop steps past the MAX_NUM newest and the
			// second deletes every row after them; for example, with 503 rows the three smallest
			// mids are removed.
			cursor = db.query("tb_action", new String[] { "mid" }, null, null, null, null, "mid DESC");
			count = 0;
			while (count < MAX_NUM && cursor.moveToNext()) {
				count++;
			}

			while (cursor.moveToNext()) {
				int mid = cursor.getInt(0);
				db.delete("tb_action", "mid=" + mid, null);
			}
		} catch (Exception e) {}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
