/*
 * Keeps the ad list in table tb_ad as serialized AdStruct blobs and serves it from an in-memory
 * cache. addAdList replaces the stored rows by deleting every existing row first and then
 * inserting the new items in list order. getAdList parses each row back. getAdListInMemoery reads
 * the table only on first use or when asked to refresh, so a caller must pass true after addAdList
 * to see the new data.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class MyADDataManager{
	private final Context mContext;
	private static final int MAX_ITEMS = 100;
	private List<CSProto.AdStruct> mAdList = null;

	public MyADDataManager(Context context) {
		mContext = context;
	}
	
	/**
	 * 功能：获取广告列表
	 * @return
	 */
	public List<CSProto.AdStruct> getAdList() {
		List<CSProto.AdStruct> result = new ArrayList<CSProto.AdStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM tb_ad", null);
			while (cursor.moveToNext()) {
				// Column 1 is read by position from SELECT *, so the blob must be the table's
				// second column. A row that fails to parse ends the loop, and the items parsed so
				// far are still returned.
				byte[] infoByte = cursor.getBlob(1);
				CSProto.AdStruct info = CSProto.AdStruct.parseFrom(infoByte);
				result.add(info);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * 功能：获取广告列表,列表没有数据或要求更新时从数据库重新读取
	 * @param 
	 * @return
	 */
	public List<CSProto.AdStruct> getAdListInMemoery(boolean isUpdate) {
		// The cached list object itself is handed to every caller, so a caller's changes to it are
		// seen by later callers until the next refresh.
		if(mAdList == null || isUpdate){
			mAdList = getAdList();
		}
		
		return this.mAdList;
	}
	
	/**
	 * 功能：获取缓存中的广告列表
	 * @param 
	 * @return
	 */
	public List<CSProto.AdStruct> getAdListInMemoery() {
		return getAdListInMemoery(false);
	}
	
	/**
	* 功能：添加广告列表到数据库
	* @param list
	* @return
	*/
	public boolean addAdList(List<CSProto.AdStruct> list) {
		// A null or empty list leaves the stored ads untouched and returns false.
		if(list == null || list.size() <= 0){
			return false;
		}
		
		//先清空之前的数据
		clearADList();
		
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			for(int i = 0; i < list.size(); i++){
				ContentValues cv = new ContentValues();
				
				CSProto.AdStruct adStruct = list.get(i);
				cv.put("adinfo", adStruct.toByteArray()); // 广告项
				db.insert("tb_ad", null, cv);
			}
		}
		catch (Exception e) {
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}
	
	/**
	 * 功能：清空广告列表
	 */
	public void clearADList() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;

		try {
			cursor = db.query("tb_ad", new String[]{"mid"}, null, null, null, null, "mid DESC");
			while (cursor.moveToNext()) {
				int mid = cursor.getInt(0);
				db.delete("tb_ad", "mid=" + mid, null);
			}
		} catch (Exception e) {}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
