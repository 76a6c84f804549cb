/*
 * Shows a horizontal row with one chip per tag in TagMananger's selected list. addSelectedTagViews
 * rebuilds the row from scratch, and so does every UI event 1035. Tapping a chip removes its tag
 * from the manager and drops the chip at once. The row hides itself when the list is null or
 * empty.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.TagMananger;

import java.util.List;

public class AddTagView extends LinearLayout implements UIEventListener{

	private LayoutInflater mLayoutInflater;
	
	public AddTagView(Context context) {
		super(context);
		init();
	}
	
	public AddTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		registerEvent();
		setOrientation(HORIZONTAL);
		mLayoutInflater = LayoutInflater.from(getContext());
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unReigsterEvent();
	}
	
	public void addSelectedTagViews() {
		List<CSProto.TagItem> tagList = TagMananger.getInstance().getSelectedTagList();
		if (tagList != null && tagList.size() != 0) {
			setVisibility(View.VISIBLE);
			// Old chips are cleared first so a rebuild never duplicates entries.
			removeAllViews();
			for (CSProto.TagItem tag : tagList) {
				addView(tag);
			}
		} else {
			setVisibility(View.GONE);
		}
	}
	
	private void addView(final CSProto.TagItem tagItem) {
		// The chip is inflated without a parent, so the layout's root layout params are not
		// applied and LinearLayout's default params are used.
		final View view = mLayoutInflater.inflate(R.layout.addtag_adapter_item, null);
		
		TextView tagName = (TextView) view.findViewById(R.id.tag);
		tagName.setText(tagItem.getName());
		tagName.setSelected(true);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TagMananger.getInstance().removeTagItem(tagItem);
				// Removing a chip does not hide the row, even if it was the last one; this view
				// hides only when addSelectedTagViews runs again.
				removeView(view);
			}
		});
		
		addView(view);
	}

	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1035, this);
	}
	
	private void unReigsterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1035, this);
	}
	
	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1035:
			addSelectedTagViews();
			break;
		}
	}
}
