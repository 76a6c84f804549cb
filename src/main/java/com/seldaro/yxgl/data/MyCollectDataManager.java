/*
 * Keeps the user's collected articles and videos in table tb_collect, one row per tid and
 * collect_type pair. Type 0 holds a serialized ContentStruct and type 1 a serialized StVideo, both
 * in the article column. Each add method checks hasCollected for the pair, inserts only when it is
 * absent, then calls trimMyCollect so at most MAX_ITEMS newest rows remain. getMyCollects reads
 * rows newest first and parses each blob by its type into a CollecItem. updateCollate rewrites
 * stored articles, and the delete and clear methods remove one pair or everything.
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

public class MyCollectDataManager {

	private final Context mContext;
	private final String mCommonSelection = "tid=? AND collect_type=?";
	private static final int MAX_ITEMS = 100;

	/**
	 * 我收藏的表项，data为ContentStruct或StVideo
	 */
	public class CollecItem{
		public Object data;
		public int jumpId;
		public int type;/* 0文章 1视频*/ 
	}
	public MyCollectDataManager(Context context) {
		mContext = context;
	}

	public int getMyCollectCount() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		int result = 0;

		try {
			cursor = db.query("tb_collect", new String[] { "count(1)" }, null, null, null, null, null);

			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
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
	public List<CollecItem> getAllCollects(){
		// endIndex is inclusive, so this asks for positions 0 through 100, but trimMyCollect
		// leaves at most 100 rows anyway.
		return getMyCollects(0, MAX_ITEMS);
	}
	/**根据序列获取收藏的文章或视频
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public List<CollecItem> getMyCollects(int startIndex, int endIndex) {
		List<CollecItem> result = new ArrayList<CollecItem>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("SELECT * FROM tb_collect ORDER BY mid DESC", null);
			int index=0;
			while (cursor.moveToNext()) {
				// Positions count from 0 over the newest-first order, and both bounds are
				// inclusive; for example, (10, 19) yields the 11th through 20th newest entries,
				// ten items.
				if(index >= startIndex && index <= endIndex){
					int tid;
					int aType;
					byte[] articleByte ;
					
					tid = cursor.getInt(cursor.getColumnIndex("tid"));
					aType = cursor.getInt(cursor.getColumnIndex("collect_type"));
					CollecItem item = new CollecItem();
					item.jumpId = tid;
					item.type = aType;
					
					//获取二进制流
					articleByte = cursor.getBlob(cursor.getColumnIndex("article"));
					if(aType == 0){//文章
						CSProto.ContentStruct msg =  CSProto.ContentStruct.parseFrom(articleByte);						
						item.data = msg;						
					}else{//视频 
						CSProto.StVideo msg =  CSProto.StVideo.parseFrom(articleByte);						
						item.data = msg;	
					}					
					result.add(item);
				}
				// Once the index passes endIndex no later row can qualify, so the scan stops
				// instead of walking the rest of the cursor.
				if(index > endIndex){
					break;
				}
				index++;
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
	
	//更新收藏表中的文章
	public void updateCollate(CSProto.ContentStruct article){
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			// Only article rows (collect_type 0) are rewritten, so a video row with the same id is
			// left as is.
			db.execSQL("update tb_collect set article=? where tid=? AND collect_type=?",
					new Object[]{article.toByteArray(),article.getTid(),0});
		} catch (Exception e) {		
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean addMyCollectItem(CSProto.ContentStruct article) {
		if(article == null){
			return false;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			
			//如果收藏库中有说明收藏过，则不再插入，返回false
			boolean isColl = hasCollected(article.getTid(),0);
			if(isColl){
				// Returning here skips trimMyCollect, since no row was added. An insert that
				// throws still reaches the trim and returns true.
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("tid", article.getTid());
			values.put("collect_type", 0);//文章	
			values.put("article", article.toByteArray());	
		
			db.insert("tb_collect", null, values);
			
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		trimMyCollect();
		return true;
	}

	/**
	 * Stores caller-supplied bytes as an article row without parsing them, so getMyCollects later
	 * parses them as a ContentStruct.
	 */
	public boolean addMyCollectItem(int tid, byte[] article) {
		if(article == null){
			return false;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			
			//如果收藏库中有说明收藏过，则不再插入，返回false
			boolean isColl = hasCollected(tid,0);
			if(isColl){
				return false;
			}
			
			ContentValues values = new ContentValues();
			values.put("tid", tid);
			values.put("collect_type", 0);//文章	
			values.put("article", article);	
		
			db.insert("tb_collect", null, values);
			
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		trimMyCollect();
		return true;
	}
	
	public boolean addMyCollectVideo(CSProto.StVideo video){
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			//如果收藏库中有说明收藏过，则不再插入，返回false
			boolean isColl = hasCollected(video.getVideoId(),1);
			if(isColl){
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("tid", video.getVideoId());
			values.put("collect_type", 1);//视频	
			values.put("article", video.toByteArray());	
		
			db.insert("tb_collect", null, values);
			
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		trimMyCollect();
		return true;
	}
	/**
	 * Byte-array form of the video add; getMyCollects will parse these bytes as StVideo because
	 * the row is stored with type 1.
	 */
	public boolean addMyCollectVideo(int vid,byte[] data){
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			//如果收藏库中有说明收藏过，则不再插入，返回false
			boolean isColl = hasCollected(vid,1);
			if(isColl){
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("tid", vid);
			values.put("collect_type", 1);//视频	
			values.put("article", data);	
		
			db.insert("tb_collect", null, values);
			
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		trimMyCollect();
		return true;
	}

	public boolean hasCollected(int tid, int type) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;

		try {
			cursor = db.query("tb_collect", new String[] { "tid", "collect_type" }, 
					this.mCommonSelection,
					new String[] { String.valueOf(tid), String.valueOf(type) }, null, null, null, null);

			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	//type 1为视频，0为文章
	public void deleteMyCollectItem(int tid, int type) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			db.delete("tb_collect", mCommonSelection, new String[] { String.valueOf(tid), String.valueOf(type) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void trimMyCollect() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		int count;

		try {
			// Rows come newest first by mid; the method skips MAX_ITEMS (100) rows and deletes
			// each remaining row one by one, so 101 rows lose only the oldest.
			cursor = db.query("tb_collect", new String[] { "mid" }, null, null, null, null, "mid DESC");
			count = 0;
			while (count < MAX_ITEMS && cursor.moveToNext()) {
				count++;
			}

			while (cursor.moveToNext()) {
				int mid = cursor.getInt(0);
				db.delete("tb_collect", "mid=" + mid, null);
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void clearMyCollect() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_collect", null, null);
		} catch (Exception e) {
			
		}
	}

}
