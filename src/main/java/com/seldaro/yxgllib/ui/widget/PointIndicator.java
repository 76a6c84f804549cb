/*
 * Shows a row of point images, one per page, with one point marked as focused. setSize rebuilds
 * the row and focuses index 0, and setCurrItem later swaps images so that the child at pos shows
 * the focus drawable and every other child shows the plain one.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldaro.yxgllib.R;

public class PointIndicator extends LinearLayout {

	public PointIndicator(Context context) {
		super(context);
		init();
	}

	public PointIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	public void setSize(int size) {
		int dividerWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.point_indicator_margin);
		
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only a right margin is set, so each point, the last one included, is followed by the
		// point_indicator_margin gap.
		lp.setMargins(0, 0, dividerWidth, 0);
		
		this.removeAllViews();
		for (int i = 0; i < size; ++i) {
			ImageView iv = (ImageView)genPointView();
			this.addView(iv, lp);
		}
		setCurrItem(0);
	}
	
	public void setCurrItem(int pos) {
		int count = getChildCount();
		// A position at or past the child count leaves every image as it was; a negative position
		// matches no child, so all points show the plain drawable.
		if (pos < count) {
			for (int i = 0; i < count; ++i) {
				ImageView iv = (ImageView)getChildAt(i);
				if (iv != null) {
					if (i == pos) {
						iv.setImageResource(R.drawable.point_focus);
					} else {
						iv.setImageResource(R.drawable.point);
					}
				}
			}
			
		}
	}
	
	private View genPointView() {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(R.drawable.point);
		return iv;
	}
}
