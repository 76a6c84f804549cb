/*
 * Stores one time value per game id in tb_ginfo, using mid as the key, and clears rows of a given
 * type from tb_dcache. A write first looks up the row, then updates it if it exists or inserts it
 * otherwise. A read returns 0 when no row exists or the query fails.
 */
package com.seldaro.yxgl.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;

public class GameInfoDataManager {
    private Context mContext;

    public GameInfoDataManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true once the update or insert has been issued, even if no row was affected, and
     * false only when an exception is thrown. The lookup and the write are separate statements,
     * not one transaction.
     */
    public boolean setNewItemTime(int gameId, int time) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            cursor = database.query("tb_ginfo", new String[] { "mid" },
                    "mid=?", new String[] { "" + gameId }, null, null, null,
                    null);
            if (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("time", time);

                database.update("tb_ginfo", values, "mid=?", new String[] { ""
                        + gameId });
                Utils.debug("setNewItemTime, update, gameId:" + gameId
                        + ", time:" + time);
            } else {
                ContentValues values = new ContentValues();
                values.put("mid", gameId);
                values.put("time", time);

                // Passing mid as the null column hack lets insert still build a valid statement if
                // values were ever empty.
                database.insert("tb_ginfo", "mid", values);
                Utils.debug("setNewItemTime, insert, gameId:" + gameId
                        + ", time:" + time);
            }
            return true;
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * A result of 0 cannot be told apart from a missing row or a failed query.
     */
    public int getNewItemTime(int gameId) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();

        Cursor cursor = null;
        try {
            cursor = database.query("tb_ginfo", new String[] { "time" },
                    "mid=?", new String[] { "" + gameId }, null, null, null,
                    null);
            if (cursor.moveToNext()) {
                Utils.debug("getNewItemTime, gameId:" + gameId + ", time:"
                        + cursor.getInt(0));
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Errors are ignored; deleting a type that has no rows does nothing.
     */
    public void clearData(int type) {
        SQLiteDatabase database = AppEngine.getInstance().getDBHelper()
                .getDB();
        Cursor cursor = null;

        try {
            database.delete("tb_dcache", "type=?", new String[] { "" + type });
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
