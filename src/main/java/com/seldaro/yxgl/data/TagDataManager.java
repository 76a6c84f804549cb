/*
 * Stores the tag history as serialized TagItem blobs in tb_tag_history, tagged with the current
 * user id, and caps the table at the newest 50 rows. addTagList removes earlier rows with the same
 * tag ids, inserts the new items in one transaction and then trims. getTagHistoryList parses the
 * current user's rows back in mid order.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.TagItem;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class TagDataManager {
	private static TagDataManager mInstance;

	private static final int MAX_ITEMS = 50;

	public static TagDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new TagDataManager();
		}
		return mInstance;
	}

	public List<TagItem> getTagHistoryList() {
		List<TagItem> lkTzInfos = new ArrayList<TagItem>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT * FROM tb_tag_history where uid=?  ORDER BY mid",
					new String[] {String.valueOf(AppEngine.getInstance().getSettings().getUserId()) });
			// A blob that fails to parse ends the loop through the catch; items parsed before it
			// are still returned.
			while (cursor.moveToNext()) {
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex("col_tagitem"));
				TagItem tii = TagItem.parseFrom(data);
				lkTzInfos.add(tii);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return lkTzInfos;
	}

	public void addTagList(List<TagItem> list) {
		if (list != null) {
			for (TagItem item : list) {
				// These deletes run before and outside the transaction and match col_tagid alone,
				// so earlier rows for a tag are removed for every uid.
				deleteTagItem(item.getId());
			}

			SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
			Cursor cursor = null;
			boolean began = false;
			try {
				db.beginTransaction();
				began = true;

				for (TagItem tagItem : list) {
					ContentValues values = new ContentValues();
					values.put("col_tagid", tagItem.getId());
					values.put("col_tagitem", tagItem.toByteArray());
					values.put("uid", AppEngine.getInstance().getSettings().getUserId());
					db.insert("tb_tag_history", null, values);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (began)
					db.endTransaction();
				if (cursor != null)
					cursor.close();
			}
			trimFeeds();
		}
	}

	public static void trimFeeds() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_tag_history", new String[] { "mid" }, null,
					null, null, null, "mid DESC");

			int count = 0;
			// count is checked before moveToNext, leaving the cursor on the 50th newest row so the
			// next loop deletes only older ones; the cap covers all users' rows together.
			while (count < MAX_ITEMS && cursor.moveToNext()) {
				count++;
			}

			while (cursor.moveToNext()) {
				// Column 0 is mid, the only projected column.
				int id = cursor.getInt(0);
				db.delete("tb_tag_history", "mid=" + id, null);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static void deleteTagItem(int tagid) {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_tag_history", "col_tagid=?", new String[] { String.valueOf(tagid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
