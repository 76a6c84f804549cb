/*
 * A relative layout that inflates bbs_replylist_pic_view into itself. It has only the constructor
 * that takes an AttributeSet.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;

public class BBSReplyListImages extends RelativeLayout {

	public BBSReplyListImages(Context context, AttributeSet attributes) {
		super(context, attributes);
		LayoutInflater.from(context).inflate(R.layout.bbs_replylist_pic_view, this);
	}
}
