/*
 * Holds a Context and offers a single operation, clearTable, which deletes every row of tb_xf_data
 * in the database from AppEngine's DB helper.
 */
package com.seldaro.yxgl.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

public class MyXFDataManager {
	private final Context mContext;

	public MyXFDataManager(Context context) {
		mContext = context;
	}

	public void clearTable() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try {
			db.delete("tb_xf_data", null, null);
		} catch (Exception e) {

		}
	}
}
