/*
 * Static helpers keep up to MAX_ITEMS RecommendStruct messages in tb_recommends. Each row stores
 * the message's jump id, its action type number and its serialized bytes. replaceRecommendList
 * clears the table and then calls addRecommendList, which inserts the whole list in one
 * transaction and then trims the table to the rows with the 100 highest mid values. getRecommends
 * reads the rows back in ascending mid order, and getRecommentListInMemery keeps the first such
 * read in a static field.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.RecommendStruct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class RecommendsDataManager {
    private static final int MAX_ITEMS = 100;
    private static List<RecommendStruct> mRecommentList = null;

    public static List<RecommendStruct> getRecommends() {
        List<RecommendStruct> recommentList = new ArrayList<RecommendStruct>();

        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM tb_recommends ORDER BY mid";
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(cursor.getColumnIndex("recommend_data"));

                RecommendStruct rs = RecommendStruct.parseFrom(data);

                recommentList.add(rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recommentList;
    }

    public static List<RecommendStruct> getRecommentListInMemery() {
        // The list is read from the database only once. Later add, replace, delete or clear calls
        // do not change what this method returns.
        if (mRecommentList == null) {
            mRecommentList = getRecommends();
        }

        return mRecommentList;
    }

    public static void replaceRecommendList(List<RecommendStruct> recommendList) {
        // A null list leaves the table untouched. An empty list clears the table and inserts
        // nothing.
        if (recommendList == null) {
            return;
        }

        clearRecommends();
        addRecommendList(recommendList);
    }

	public static void addRecommendList(List<RecommendStruct> recommendList) {
        if (recommendList == null) {
            return;
        }

        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            // All inserts share one transaction, so an exception before setTransactionSuccessful
            // rolls back the whole batch.
            db.beginTransaction();
            for (RecommendStruct r : recommendList) {
            	ContentValues values = new ContentValues();
                values.put("recommend_id", r.getJumpId());
                values.put("recommend_type", r.getActionType().getNumber());
                values.put("recommend_data", r.toByteArray());
                db.insert("tb_recommends", null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The inTransaction check skips endTransaction when beginTransaction itself threw and
            // no transaction is open.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Trimming runs after the transaction ends, so a batch larger than 100 rows is cut back
        // within the same call.
        trimRecommends();
    }

    public static void deleteRecommendItem(int recoID, int retoType) {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        try {
        	// A row is removed only when both its recommend_id and its recommend_type match.
        	db.delete("tb_recommends", 
        			"recommend_id=? AND recommend_type=?",
        			new String[]{String.valueOf(recoID), String.valueOf(retoType)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trimRecommends() {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            cursor = db.query("tb_recommends",
                    new String[]{"mid"}, null, null, null, null, "mid DESC");
            // keep the newest MAX_ITEMS rows, delete the rest
            int count = 0;
            // Example: after 150 rows are inserted into an empty table, this loop skips the 100
            // highest mids, and the second loop deletes the remaining 50 one at a time.
            while (count < MAX_ITEMS && cursor.moveToNext()) {
                ++count;
            }

            while (cursor.moveToNext()) {
                int tid = cursor.getInt(0);

                db.delete("tb_recommends", "mid=" + tid, null);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void clearRecommends() {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        try {
            db.delete("tb_recommends", null, null);
        } catch (Exception e) {
        }
    }
}
