/*
 * Records which items the user has read, in three SQLite tables reached through the app engine's
 * database helper: int ids in tb_dyread, message ids in tb_msg_center_dyread and ad ids in
 * tb_ad_item_dyread. Each add method first queries for the id and returns early when a row exists,
 * so an id is stored once; otherwise it inserts the id and then calls the matching maintain method
 * to trim that table to MAX_NUM rows. Each is-read method returns true only when a row with the id
 * exists. Exceptions thrown by queries, inserts and deletes are caught inside each method.
 */
package com.seldaro.yxgl.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

public class DynamicReadDataManager {
	private Context mContext;
	/**
	 * Number of rows, counted from the highest mid down, that each maintain method leaves in its
	 * table.
	 */
	private static final int MAX_NUM = 500;
	public DynamicReadDataManager(Context c){
		mContext = c;
	}
	
	public void addHaveRead(int tid){
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try{
			// The id is bound as a string argument; a row found here means it was already
			// recorded.
			c = db.query("tb_dyread", new String[]{"tid"}, 
					"tid=?", new String[] {tid + ""}, null, null, null, null);
			if(c.moveToNext()){
				
				// Leaving here skips both the insert and maintainMax; the finally block still
				// closes the cursor.
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put("tid", tid);
			db.insert("tb_dyread", null, cv);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null)
				c.close();
		}
		// Also reached when the query or insert threw, since that exception is caught above.
		maintainMax();
	}
	
	public void addMsgHaveRead(String msgid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.query("tb_msg_center_dyread",
					new String[] { "message_id" },
					"message_id=?",
					new String[] { msgid }, null, null, null, null);
			if (c.moveToNext()) {

				return;
			}
			ContentValues cv = new ContentValues();
			cv.put("message_id", msgid);
			db.insert("tb_msg_center_dyread", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		maintainMsgMax();
	}

	public void addADHaveRead(String adId) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.query("tb_ad_item_dyread",
					new String[] { "message_ad_id" },
					"message_ad_id=?",
					new String[] { adId }, null, null, null, null);
			if (c.moveToNext()) {

				return;
			}
			ContentValues cv = new ContentValues();
			cv.put("message_ad_id", adId);
			db.insert("tb_ad_item_dyread", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		maintainADMax();
	}
	
	/**
	 * Any exception gives false, the same as no match.
	 */
	public boolean isHaveRead(int tid){
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try{
			c = db.query("tb_dyread", new String[]{"tid"}, 
					"tid=?", new String[] {tid + ""}, null, null, null, null);
			if(c.moveToNext()){
				return true;
			}
			
		}catch(Exception e){
		}finally{
			if(c != null)
				c.close();
		}
		return false;
	}
	
	public boolean isMsgHaveRead(String msgid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.query("tb_msg_center_dyread",
					new String[] { "message_id" },
					"message_id=?",
					new String[] { msgid }, null, null, null, null);
			if (c.moveToNext()) {
				return true;
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	public boolean isADHaveRead(String adId) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.query("tb_ad_item_dyread",
					new String[] { "message_ad_id" },
					"message_ad_id=?",
					new String[] { adId }, null, null, null, null);
			if (c.moveToNext()) {
				return true;
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	// Keeps only the newest MAX_NUM rows, deleting the older ones.
	public void maintainADMax() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.query("tb_ad_item_dyread",
					new String[] { "message_ad_id" }, null,
					null, null, null, "mid DESC");
			int count = 0;
			// Steps past up to MAX_NUM rows in mid-descending order; e.g. with 503 rows the first
			// 500 are skipped and the second loop visits the 3 with the lowest mid.
			while (count < MAX_NUM && c.moveToNext()) {
				count++;
			}
			while (c.moveToNext()) {
				// Column 0 is message_ad_id here, read as an int, so the delete removes every row
				// whose message_ad_id equals that number.
				int id = c.getInt(0);
				db.delete("tb_ad_item_dyread",
						"message_ad_id=" + id, null);
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
	}

	// Keeps only the newest MAX_NUM rows, deleting the older ones.
	public void maintainMsgMax() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try {
			c = db.query("tb_msg_center_dyread",
					new String[] { "message_id" }, null,
					null, null, null, "mid DESC");
			int count = 0;
			while (count < MAX_NUM && c.moveToNext()) {
				count++;
			}
			while (c.moveToNext()) {
				// Column 0 is message_id, read as an int and used as the delete condition, so all
				// rows holding that message id are removed.
				int id = c.getInt(0);
				db.delete("tb_msg_center_dyread",
						"message_id=" + id, null);
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	// Keeps only the newest MAX_NUM rows, deleting the older ones.
	public void maintainMax(){
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor c = null;
		try{
			c = db.query("tb_dyread", new String[]{"mid"}, 
					null, null, null ,null, "mid DESC");
			int count = 0;
			while(count < MAX_NUM && c.moveToNext()){
				count++;
			}
			while(c.moveToNext()){
				// Here column 0 is mid itself, so each delete removes exactly the row the cursor
				// is on.
				int id = c.getInt(0);
				db.delete("tb_dyread", "mid=" + id, null);
			}
		}catch(Exception e){}
		finally{
			if(c != null)
				c.close();
		}
	}
}
