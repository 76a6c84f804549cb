/*
 * Tracks per-group new-item badge counts from the server's GroupBadge list, keeping them in
 * memory. The latest tid of each badge is persisted in the card_group_newest_tid table.
 * setCardGroupsNewNum replaces the stored list and the count map, then clears the table and
 * reinserts one row per badge. getNewestTids reads those rows back, and setNewNumZero resets one
 * group's in-memory count.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardGroupNewManager {

    private static CardGroupNewManager mInstance;

    private Map<Integer, Integer> mNewNumMap = new HashMap<Integer, Integer>();
    private List<CSProto.GroupBadge> mDataList = new ArrayList<CSProto.GroupBadge>();

    public static CardGroupNewManager getInstance() {
        if (mInstance == null) {
            mInstance = new CardGroupNewManager();
        }
        return mInstance;
    }

    public void setCardGroupsNewNum(List<CSProto.GroupBadge> data) {
        if (data == null) {
            return;
        }

        mDataList.clear();
        mDataList.addAll(data);

        mNewNumMap.clear();
        for (CSProto.GroupBadge badge : data) {
            mNewNumMap.put(badge.getGroupId(), badge.getNum());
        }

        setNewestTid(data);
    }

    /**
     * Deletes every row in its own transaction; exceptions are swallowed, and endTransaction runs
     * only if a transaction is still open.
     */
    private static void clearFeeds(){
        final SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        try{
            db.beginTransaction();
            db.delete("card_group_newest_tid", null, null);
            db.setTransactionSuccessful();
        }catch (Exception e){
        }finally {
            if (db.inTransaction())
                db.endTransaction();
        }
    }

    private void setNewestTid(List<CSProto.GroupBadge> badges) {
        // Clearing and inserting are two separate transactions, so a failure in between leaves the
        // table empty.
        clearFeeds();
        final SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            for (CSProto.GroupBadge bage : badges) {
                ContentValues values = new ContentValues();
                // Only the tid is stored, with no group id, so tids read back cannot be matched to
                // their groups.
                values.put("col_newest_tid", bage.getLastTid()); //最新tid
                db.insert("card_group_newest_tid", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null)
                cursor.close();
        } catch(Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public List<Integer> getNewestTids() {
        List<Integer> data = new ArrayList<Integer>();
        final SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            // In SQLite a bare column in WHERE keeps only rows whose value is truthy, so rows with
            // tid 0 or NULL are left out.
            cursor = db.rawQuery("SELECT * FROM card_group_newest_tid where col_newest_tid", null);
            while (cursor.moveToNext()) {
                int tid = cursor.getInt(cursor.getColumnIndex("col_newest_tid"));
                data.add(tid);
            }
        } catch(Exception e) {
            // On a query error, the tids collected so far are still returned.
            e.printStackTrace();
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    public int getCardGroupNewNum(int groupId) {
        // A group not in the last badge list has no new items.
        Integer num = mNewNumMap.get(groupId);
        return num == null ? 0 : num;
    }

    /**
     * Returns the internal list itself; it changes on the next setCardGroupsNewNum and keeps the
     * server counts even after setNewNumZero.
     */
    public List<CSProto.GroupBadge> getGroupbadge() {
        return mDataList;
    }

    public void setNewNumZero(int groupId) {
        // Unknown groups and zero counts are left untouched.
        Integer value = mNewNumMap.get(groupId);
        if (value != null && value != 0) {
            // Remove followed by put has the same effect as put alone; the group is kept with a
            // zero count.
            mNewNumMap.remove(groupId);
            mNewNumMap.put(groupId, 0);
        }
    }
}
