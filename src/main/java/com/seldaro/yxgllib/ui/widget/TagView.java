/*
 * Horizontal row of tag labels built from one of two list types. Protocol tag items produce
 * clickable, skinned labels, while TagInfo items are shown as plain labels. Each setData call
 * hides the row for a null or empty list and otherwise replaces all existing labels.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.TagInfo;

import java.util.List;

public class TagView extends LinearLayout {

	private OnTagNameClickListener mListener;
	private LayoutInflater mInflater;
	
	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagView(Context context) {
		super(context);
		init();
	}
	
	public void setOnTagNameClickListener(OnTagNameClickListener listener){
		this.mListener = listener;
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		this.setOrientation(HORIZONTAL);
	}

	public void setData(List<CSProto.TagItem> tagItemList) {
		// For an empty list the row is only hidden; earlier labels stay as children until the next
		// non-empty call.
		if (tagItemList == null || tagItemList.size() == 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			this.removeAllViews();
			refreshUi(tagItemList);
		}
	}

	private void refreshUi(List<CSProto.TagItem> tagItemList) {
		for (int i = 0; i < tagItemList.size(); i++) {
			final CSProto.TagItem tagItem = tagItemList.get(i);
			View view = mInflater.inflate(R.layout.tag_view_item_layout, null);
			TextView tagName = (TextView) view.findViewById(R.id.tagName);
			tagName.setText(tagItem.getName());
			tagName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Reports the tapped item; a listener must be set beforehand because it is
					// called directly.
					mListener.OnTagNameClick(tagItem);
					
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = 0x10;
			SkinEngine.getInstance().applySkin(view, this.getClass().getSimpleName());
			addView(view,params);
			
		}
	}

	public interface OnTagNameClickListener {
		public void OnTagNameClick(CSProto.TagItem tagItem);
	}

	/**
	 * Labels built from TagInfo items get no click handler and no skin, unlike those from the
	 * protocol-item overload.
	 */
	public void setData(List<TagInfo> tagItemList, boolean isFromVideo) {
		if (tagItemList == null || tagItemList.size() == 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			this.removeAllViews();
			refreshUi(tagItemList, true);
		}
	}

	private void refreshUi(List<TagInfo> tagItemList,boolean isFromVideo) {
		for (int i = 0; i < tagItemList.size(); i++) {
			final TagInfo tagItem = tagItemList.get(i);
			View view = mInflater.inflate(R.layout.tag_view_item_layout, null);
			TextView tagName = (TextView) view.findViewById(R.id.tagName);
			tagName.setText(tagItem.getTag_name());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = 0x10;
			addView(view, params);
		}
	}
}
