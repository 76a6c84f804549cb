/*
 * Keeps two queues of pictures awaiting upload in SQLite. t_up_pic is keyed by article id, parent
 * id, post type and position; t_gonglue_up_pic is keyed by picture name. Adding a picture stores
 * its bytes, size and the current time in milliseconds. The getters return the row with the latest
 * addtime as an IdlePicItem, deleting rows with empty bytes along the way, and the caller removes
 * a row once it has been handled. Database errors are swallowed, so a failure shows up at most as
 * a false or null return.
 */
package com.seldaro.yxgl.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

public class IdleUploadPicDataManager {
    public boolean addPicItem(int articleId, int fatherArticleId, int postType,
            int position, byte[] bmBytes, int width, int height) {
        // A null byte array is rejected before the database is touched.
        if (bmBytes == null)
            return false;

        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("mid", articleId);
            values.put("tid", fatherArticleId);
            values.put("type", postType);
            values.put(" position", position);
            values.put("sblob", bmBytes);
            values.put(" width", width);
            values.put(" height", height);
            // addtime orders the queue, so getPicItem returns the most recently added picture
            // first.
            values.put("addtime", System.currentTimeMillis());
            database.insert("t_up_pic", null, values);
        } catch (Exception ex) {
            // failures are ignored; the item is reported as added
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    // 用于攻略的addPictItem
    public boolean addGonglueItem(int tid, String picName, byte[] bmBytes,
            int postType, int position, int width, int height) {
        // Returns false at once for a null byte array; otherwise returns true as soon as insert
        // returns without throwing.
        if (bmBytes == null)
            return false;

        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("tid", tid);
            values.put("type", postType);
            values.put("picname", picName);
            values.put(" position", position);
            values.put("sblob", bmBytes);
            values.put(" width", width);
            values.put(" height", height);
            values.put("addtime", System.currentTimeMillis());
            database.insert("t_gonglue_up_pic", null, values);
            return true;
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    // 用于攻略
    public void removeGongluePicItem(String picName) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            database.delete("t_gonglue_up_pic", "picname=?",
                    new String[] { picName });
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * All four values must match the stored row, and each is bound as text.
     */
    public void removePicItem(int articleId, int fatherArticleId, int postType,
            int position) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            database.delete("t_up_pic", "mid=? and tid=? and type=? and " +
                    " position=?", new String[] { "" + articleId,
                    "" + fatherArticleId, "" + postType, "" + position });
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the queued picture with the latest addtime, or null if the queue is empty or the
     * query fails. A row whose blob is null or empty is deleted when reached and the scan moves
     * on, so a queue holding only empty rows is emptied and null is returned.
     */
    public IdlePicItem getPicItem() {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            cursor = database.query("t_up_pic", new String[] { "mid", /* index: 0 */
                            "tid", /* index: 1 */
                            "type", /* index: 2 */
                            " position", /* index: 3 */
                            "sblob", /* index: 4 */
                            " width", /* index: 5 */
                            " height" /* index: 6 */}, null, null, null, null,
                    "addtime DESC");

            while (cursor.moveToNext()) {
                // The column indexes follow the order of the projection above.
                int articleId = cursor.getInt(0);
                int fatherArticleId = cursor.getInt(1);
                int postType = cursor.getInt(2);
                int position = cursor.getInt(3);
                byte[] bmBytes = cursor.getBlob(4);
                int width = cursor.getInt(5);
                int height = cursor.getInt(6);

                if (bmBytes == null || bmBytes.length == 0) {
                    removePicItem(articleId, fatherArticleId, postType,
                            position);
                    continue;
                }

                return new IdlePicItem(articleId, fatherArticleId, postType,
                        position, bmBytes, width, height);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    // 用于攻略
    public IdlePicItem getGongluePicItem() {
        // Runs the same scan as getPicItem over the named-picture queue, but deletes empty rows by
        // name, which also removes any other row with that name.
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            cursor = database.query("t_gonglue_up_pic", new String[] { "tid", /* index: 0 */
                            "picname", /* index: 1 */
                            "type", /* index: 2 */
                            " position", /* index: 3 */
                            "sblob", /* index: 4 */
                            " width", /* index: 5 */
                            " height" /* index: 6 */}, null, null, null, null,
                    "addtime DESC");

            while (cursor.moveToNext()) {
                int tid = cursor.getInt(0);
                String picname = cursor.getString(1);
                int postType = cursor.getInt(2);
                int position = cursor.getInt(3);
                byte[] bmBytes = cursor.getBlob(4);
                int width = cursor.getInt(5);
                int height = cursor.getInt(6);

                if (bmBytes == null || bmBytes.length == 0) {
                    removeGongluePicItem(picname);
                    continue;
                }

                // Uses the named-picture constructor, so the returned item has mFatherArticleId
                // set to 0.
                return new IdlePicItem(tid, picname, postType, position,
                        bmBytes, width, height);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

}
