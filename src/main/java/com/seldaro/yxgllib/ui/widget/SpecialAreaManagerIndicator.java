/*
 * Lists forum managers as rows of avatar and name inside a content container. Each setData call
 * rebuilds the rows from scratch. With a null or empty list, it shows a single placeholder row
 * with a no-manager message instead.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;

import java.util.List;

public class SpecialAreaManagerIndicator extends LinearLayout {

	
	private CSProto.FamilyStruct mFamilyStruct;
	private LayoutInflater mInflater;
	private LinearLayout mContentLayout;
	public SpecialAreaManagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpecialAreaManagerIndicator(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.special_area_manager_layout, this);
		mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
	}
	
	public void setData(List<CSProto.StForumUser> managerList) {
		// Clearing first makes each call replace the previous rows rather than append to them.
		mContentLayout.removeAllViews();
		if(managerList == null || managerList.size() == 0){
			View view = mInflater.inflate(R.layout.no_active_ranking_list_item, null);
			TextView noManager = (TextView)view.findViewById(R.id.no_active);
			noManager.setText(R.string.no_manager);
			mContentLayout.addView(view);
		} else {
			for (int i = 0; i < managerList.size(); i++) {
				CSProto.StForumUser userInfo = managerList.get(i);
				View view = mInflater.inflate(R.layout.special_area_manager_item, null);
				HeadView headView = (HeadView) view.findViewById(R.id.hvavtor);
				TextView name = (TextView) view.findViewById(R.id.userName);
				headView.setHeadAndFlag(userInfo, getContext());
				// A user without a name is shown through the username_tips format filled with
				// their user id.
				if(TextUtils.isEmpty(userInfo.getUserName())){
					name.setText(String.format(getContext().getResources().getString(R.string.username_tips), userInfo.getUserId()));
				}else {
					name.setText(userInfo.getUserName());
				}
				// Skins each row, keyed by this class's simple name, before the row is added.
				SkinEngine.getInstance().applySkin(view, getClass().getSimpleName());
				// After the clear, index i always equals the current child count, so rows keep the
				// list's order.
				mContentLayout.addView(view, i);
			}
		}
	}

	
	
}
