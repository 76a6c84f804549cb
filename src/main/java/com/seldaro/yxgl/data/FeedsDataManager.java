/*
 * Caches serialized feed items and paging parameters in the local SQLite database, keyed by a feed
 * type and the current user id read from the app settings. Feeds are stored as byte blobs in
 * tb_feeds and read back in ascending mid order. After every batch add, trimFeeds prunes the table
 * so it keeps at most MAX_ITEMS rows across all types and users. Replacing a list first clears the
 * rows of that type and user, then inserts the new ones. Message-alert paging state lives in
 * tb_msg_alert as tagged blobs per type and user. Most database errors are caught inside each
 * method and are either printed or dropped.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.FeedItem;
import CSProtocol.CSProto.PagingParam;
import CSProtocol.CSProto.PageParam;
import CSProtocol.CSProto.eBodyType;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class FeedsDataManager {
    /**
     * trimFeeds applies this limit to the whole tb_feeds table, not to each type or user
     * separately.
     */
    private static final int MAX_ITEMS = 500; // max item count in database
    public static final int PAGE_TAG_TOP = 1; // top page param tag
    public static final int PAGE_TAG_BOTTOM = 2; // bottom page param tag
    public static final int TYPE_HOME_FEED = 0; // 首页feeds type
    public static final int TYPE_FRIEND_CIRCLE_FEED = 1; // 好友圈feeds type
    public static final int TYPE_MSG_ALERT_ORGINAL = 2; // 讨论区信息提醒
    public static final int TYPE_MSG_ALERT_FRIEND_CIRCLE = 3; // 好友圈信息提醒
    
    /**
     * Returns the decoded items stored for the given type and the current user, in ascending mid
     * order. If anything fails, including a blob that cannot be parsed, it returns the items
     * decoded before the failure, which may be an empty list.
     */
    public static List<FeedItem> getFeeds(final int type) {
        List<FeedItem> feeds = new ArrayList<FeedItem>();
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();
        Cursor cursor = null;
        try {
            String args[] = { String.valueOf(type), String.valueOf(AppEngine.getInstance().getSettings().getUserId())};
            cursor = database.rawQuery(
                    "SELECT * FROM tb_feeds"
                    + " where type=? AND uid=? ORDER BY mid", args);
            while (cursor.moveToNext()) {
                byte[] sblob = cursor.getBlob(cursor.getColumnIndex("feed_data"));
                FeedItem item = FeedItem.parseFrom(sblob);
                feeds.add(item);                
            } 
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return feeds;
    }

    /**
     * A null list leaves the stored feeds untouched. An empty list clears this type for the
     * current user and inserts nothing. The clear and the insert are separate steps, so if the
     * insert fails the type is left empty.
     */
    public static void replaceFeedList(List<FeedItem> items, int type) {
        if (items == null)
            return;

        clearFeedsByType(type);
        addFeedList(items, type);
    }

    /**
     * Inserts each item as a new row tagged with the type and the current user, then trims the
     * table to MAX_ITEMS.
     */
    public static void addFeedList(List<FeedItem> items, int type) {
        if (items == null) return;
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            // All inserts run in one transaction; an exception skips setTransactionSuccessful, the
            // transaction is still ended, and the exception is only printed.
            database.beginTransaction();
            try {
                for (FeedItem item: items) {
                    ContentValues values = new ContentValues();
                    // feed_id comes from the topic, question or video id, depending on the body
                    // type. Any other body type is stored without a feed_id, so deleteFeed cannot
                    // reach it.
                    if (item.getType() == eBodyType.BODY_TYPE_COMMUNITY)
                        values.put("feed_id", item.getTopic().getTid());
                    else if (item.getType() == eBodyType.BODY_TYPE_QUORA)
                        values.put("feed_id", item.getQuestion().getQid());
                    else if (item.getType() == eBodyType.BODY_TYPE_VIDEO)
                        values.put("feed_id", item.getVideo().getVid());
                    
                    values.put("feed_data", item.toByteArray());
                    values.put("type", type);
                    values.put("uid", AppEngine.getInstance().getSettings().getUserId());
                    database.insert("tb_feeds", null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        // Runs after the transaction has ended, including when the inserts failed.
        trimFeeds();
    }

    /**
     * Removes every row whose feed_id matches, whatever its type or user.
     */
    public static void deleteFeed(int id) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();
        
        try
        {
            database.delete("tb_feeds", "feed_id=?", new String[] {String.valueOf(id)});
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads every mid in descending order, skips the first MAX_ITEMS, and deletes each remaining
     * row one at a time. With 520 rows, the 20 with the smallest mid are removed; with 500 or
     * fewer, nothing is deleted. Errors are swallowed without being printed.
     */
    public static void trimFeeds() {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();
        Cursor cursor = null;
        try {
            cursor = database.query("tb_feeds",
                    new String[] { "mid" }, null, null, null, null, "mid DESC");
            int index = 0;
            // Moves past the rows that are kept, and stops early if the table has fewer than
            // MAX_ITEMS rows.
            while (index < MAX_ITEMS && cursor.moveToNext()) {
                index++;
            }
            while (cursor.moveToNext()) {
                int mid = cursor.getInt(0);
                database.delete("tb_feeds", "mid=" + mid, null);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Deletes all feeds for every type and user; errors are ignored.
     */
    public static void clearFeeds() {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();
        try {
            database.delete("tb_feeds", null, null);
        } catch (Exception e) {
        }
    }
    
    public static void clearFeedsByType(final int type) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();
        try {
            String[] whereArugs = { String.valueOf(type), String.valueOf(AppEngine.getInstance().getSettings().getUserId())};
            database.delete("tb_feeds", "type =? AND uid=?", whereArugs);
        } catch (Exception e) {
        }
    }
    
    /**
     * Deletes all stored paging rows for the type and the current user, then stores the top and
     * bottom params. A null param is skipped, so passing null for both just clears the rows.
     */
    public static void replaceMsgAlert(final int type, PagingParam topPagingParam, PagingParam bottomPagingParam) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper().getDB();
        try {
            String[] whereArugs = { String.valueOf(type), String.valueOf(AppEngine.getInstance().getSettings().getUserId())};
            database.delete("tb_msg_alert", "type =? AND uid=?", whereArugs);
        } catch (Exception e) {
        }
        
        addPageParam(type, PAGE_TAG_TOP, topPagingParam);
        addPageParam(type, PAGE_TAG_BOTTOM, bottomPagingParam);
    }
    
    /**
     * Each call inserts one tagged row in its own transaction and does not check for an existing
     * row with the same tag, which is why replaceMsgAlert deletes first.
     */
    private static void addPageParam(final int type, final int tag, PagingParam param){
        if(param == null)
            return;
        
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("page_tag", tag);
                values.put("uid", AppEngine.getInstance().getSettings().getUserId());
                values.put("sblob", param.toByteArray());
                database.insert("tb_msg_alert", null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
    }
    
    // the top page param, if stored, comes first in the returned list
    public static List<PageParam> getPageParam(final int type){
        List<PageParam> pages = new ArrayList<PageParam>();
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            String args[] = { String.valueOf(type), String.valueOf(AppEngine.getInstance().getSettings().getUserId())};
            cursor = database.rawQuery(
                    "SELECT * FROM tb_msg_alert"
                    + " where type=? AND uid=?", args);
            // Rows with a null blob are skipped. A top-tagged param is moved to the front and
            // every other tag is appended. A parse failure ends the loop, and the params read so
            // far are returned.
            while (cursor.moveToNext()) {
                byte[] sblob = cursor.getBlob(cursor.getColumnIndex("sblob"));
                int pageTag = cursor.getInt(cursor.getColumnIndex("page_tag"));
                if(sblob != null){
                    PageParam parm = PageParam.parseFrom(sblob);
                    if(pageTag == PAGE_TAG_TOP)
                        pages.add(0, parm);
                    else 
                        pages.add(parm);
                }              
            } 
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return pages;
    }
}
