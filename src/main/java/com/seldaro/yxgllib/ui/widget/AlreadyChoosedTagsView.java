/*
 * Shows a read-only row of chosen tag names. setData copies the list and rebuilds the inner
 * content layout, adding one text item per tag with a separator item between neighbours.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

public class AlreadyChoosedTagsView extends LinearLayout{

	private List<CSProto.TagItem> mDataList = new ArrayList<CSProto.TagItem>();
	private LayoutInflater mInflater;
	
	private LinearLayout mContent;
	
	public AlreadyChoosedTagsView(Context context) {
		super(context);
		init();
	}

	public AlreadyChoosedTagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.already_choosed_tags_layout, this);
		
		mContent = (LinearLayout) findViewById(R.id.content);
	}
	
	public void setData(List<CSProto.TagItem> list) {
		// A null or empty list keeps whatever was shown before instead of clearing it.
		if (list != null && list.size() != 0) {
			mDataList.clear();
			mDataList.addAll(list);
			mContent.removeAllViews();
			for (int i = 0;i < list.size();i++) {
				CSProto.TagItem tagItem = mDataList.get(i);
				addView(tagItem, i);
			}
		}
	}
	
	private void addView(CSProto.TagItem tag, int i) {
		TextView tagName = (TextView) mInflater.inflate(R.layout.already_choosed_tag_item_layout, null);
		tagName.setText(String.valueOf(tag.getName()));
		mContent.addView(tagName);
		// Separators go only between items; for example, three tags give name, split, name, split,
		// name, which is five views. The split text is R.string.split_word formatted with the
		// current tag's name.
		if (i != mDataList.size() - 1) {
			TextView split = (TextView) mInflater.inflate(R.layout.already_choosed_tag_item_layout, null);
			split.setText(String.format(getContext().getString(R.string.split_word), tag.getName()));
			mContent.addView(split);
		}
	}
}
