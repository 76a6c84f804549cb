/*
 * A row view that shows the first public-number account's user name and latest article title, plus
 * a badge marking that title as unread. On creation it compares that title against the value kept
 * in the newest_public_number_list table and shows the badge when they differ.
 * setNewestArticleTitle overwrites the stored value, and later views compare against it. The other
 * public methods update the labels and the badge directly.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.PublicNumberAccountListManager;

public class WanbaPublicNumberView extends LinearLayout {

	private TextView mPublicNumberName;
	private TextView mPublicNumberDesc;
	private LayoutInflater mInflater;
	private TextView mBadge;

	public WanbaPublicNumberView(Context context) {
		super(context);
		init();
	}

	public WanbaPublicNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.wanba_publicnumber_layout, this);
		mBadge = (TextView) findViewById(R.id.icon_public_number_badge);
		mPublicNumberName = (TextView) findViewById(R.id.wanba_public_number_name);
		mPublicNumberDesc = (TextView) findViewById(R.id.wanba_public_number_desc);
		// Everything below reads item 0 only. With no items, the labels keep their layout text and
		// the badge keeps its layout visibility.
		if (PublicNumberAccountListManager.getInstance().getAccountItems() != null && PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
			// When the table is empty the stored value is "0", so any other title differs and the
			// badge shows.
			if (!getPublicNewestArticleTitle().equals(((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance().getAccountItems().get(0)).getTitle())) {
				mBadge.setVisibility(View.VISIBLE);
			} else {
				mBadge.setVisibility(View.GONE);
			}
			// An empty user name falls back to the username_tips format filled with the user id;
			// in both cases a full-width colon is appended.
			if (TextUtils.isEmpty(((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance()
					.getAccountItems().get(0)).getUserInfo().getUserName())) {
				mPublicNumberName
						.setText(String.format(
								getContext().getResources().getString(
										R.string.username_tips),
								((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance()
										.getAccountItems().get(0))
										.getUserInfo().getUserId())
								+ "：");
			} else {
				mPublicNumberName.setText(String.valueOf(((CSProto.AdvancedUserItem) PublicNumberAccountListManager
						.getInstance().getAccountItems().get(0)).getUserInfo()
						.getUserName() + "："));
			}
			mPublicNumberDesc.setText(String.valueOf(((CSProto.AdvancedUserItem) PublicNumberAccountListManager
					.getInstance().getAccountItems().get(0)).getTitle()));
		}
		// The skin is looked up by this class's simple name.
		SkinEngine.getInstance().applySkin(this, this.getClass().getSimpleName());
	}
	
	public void setReadBadgeVisible(boolean isVisible) {
		if (isVisible) {
			mBadge.setVisibility(View.VISIBLE);
		} else {
			// Hides with INVISIBLE, which keeps the badge's space, whereas init uses GONE.
			mBadge.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Applies the same naming rule as init, using the given user and description.
	 */
	public void setPublicNumberContent(CSProto.StForumUser user, String desc) {
		if (TextUtils.isEmpty(user.getUserName())) {
			mPublicNumberName.setText(String.format(getContext()
					.getResources()
					.getString(R.string.username_tips), user.getUserId()) + "：");
		} else {
			mPublicNumberName.setText(String.valueOf(user.getUserName() + "："));
		}
		mPublicNumberDesc.setText(desc);
	}
	
	public void setNewestArticleTitle(String newestArticleTitle) {
		// The table is emptied in its own transaction before the insert, so it holds one row
		// afterwards if the insert succeeds. A failure in the delete is ignored and the insert
		// still runs.
		clearFeeds();
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;
			ContentValues values = new ContentValues();
			values.put("newest_public_number_article_id", newestArticleTitle);
			db.insert("newest_public_number_list", null, values);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction is called only if beginTransaction returned, which keeps begin and
			// end paired.
			if (began)
				db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public String getPublicNewestArticleTitle() {
		Cursor cursor = null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		String articleTitle = "0";
		try {
			cursor = db.rawQuery("SELECT * FROM newest_public_number_list", null);
			// Reads every row and keeps the last one, so when there are several rows the final row
			// read wins.
			while (cursor.moveToNext()) {
				articleTitle = cursor
						.getString(cursor
								.getColumnIndex("newest_public_number_article_id"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return articleTitle;
	}
	
	private static void clearFeeds() {
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		boolean began = false;
		try {
			db.beginTransaction();
			began = true;
			db.delete("newest_public_number_list", null, null);

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (began)
				db.endTransaction();
		}
	}
}
