/*
 * Keeps at most MAX_ITEMS StLoveAccountDetail entries in tb_love_copy, storing each entry's uid
 * together with its serialized bytes in love_info. addLoveCopyItem removes any existing row for
 * that uid, inserts the new row, and then calls trimLoveCopy to drop everything below the 100
 * highest mid values. getLoveCopyList returns one page ordered by descending mid, and
 * getLoveCopyCount reports the total number of rows. clearLoveCopy deletes all rows.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.StLoveAccountDetail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class MyLoveCopyDataManager {
	private final static int MAX_ITEMS = 100;
	private Context mContext;
	
	public MyLoveCopyDataManager(Context context) {
		mContext = context;
	}
	
	public List<StLoveAccountDetail> getLoveCopyList(int index, int count) {
		List<StLoveAccountDetail> goodAccoutList = new ArrayList<StLoveAccountDetail>();
		
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		
		try {
			String selection = "select * from tb_love_copy" +
					" order by mid desc limit " +  index + ", " + count;
			cursor = db.rawQuery(selection, null);
			while(cursor.moveToNext()) {
				// Column index 2 holds the serialized detail, which is the third column returned
				// by SELECT *. If a row fails to parse, the partial list is returned.
				byte[] loveAccountBlob = cursor.getBlob(2);
				
				StLoveAccountDetail loveAccount = StLoveAccountDetail.parseFrom(loveAccountBlob);
				
				goodAccoutList.add(loveAccount);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return goodAccoutList;
	}
	
	public int getLoveCopyCount() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			// The aggregate query returns exactly one row, so the first moveToNext returns the
			// count. An exception falls through to 0.
			cursor = db.query("tb_love_copy", 
					new String[]{"count(1)"}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
	
	public boolean addLoveCopyItem(StLoveAccountDetail loveAccount) {
		if (loveAccount == null) {
			return false;
		}
		
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		
		try {
			// Deleting by uid before the insert keeps a single row per uid for entries added here.
			deleteLoveCopyItem(loveAccount.getUid());
			ContentValues values = new ContentValues();
			
			values.put("uid", loveAccount.getUid());
			values.put("love_info", loveAccount.toByteArray());
			db.insert("tb_love_copy", null, values);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Trimming happens after the insert, so the table is cut back to MAX_ITEMS rows including
		// the new one.
		trimLoveCopy();
		
		return true;
	}
	
	public void deleteLoveCopyItem(int uid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		
		try {
			String[] conditions = new String[] {"" + uid};
			db.delete("tb_love_copy", "uid=?" ,conditions);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void trimLoveCopy() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_love_copy", 
					new String[]{"mid"}, null, null, null, null, "mid DESC");
			// keep the newest MAX_ITEMS rows, delete the rest
			int count = 0;
			// Example: with 105 rows, this loop passes the 100 highest mids and the following loop
			// deletes the 5 remaining rows. With 100 rows or fewer, nothing is deleted.
			while (count < MAX_ITEMS && cursor.moveToNext()) {
				++count;
			}
			
			while (cursor.moveToNext()) {
				int tid = cursor.getInt(0);
				
				db.delete("tb_love_copy", "mid=" + tid, null);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void clearLoveCopy() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_love_copy", null, null);
		} catch (Exception e) {
		}
	}
}
