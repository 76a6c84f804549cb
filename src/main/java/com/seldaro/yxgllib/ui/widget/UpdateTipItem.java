/*
 * Update-tip item that shows a background image and an optional "look" button; tapping the button
 * asks the given activity to enter its home fragment.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.BaseActivity;

/**
 * 更新提示item
 */
public class UpdateTipItem extends RelativeLayout {
	private ImageView ivBg;
	private ImageView ivLook;
	/**
	 * Supplied at construction and needed by the button's click handler, which calls it directly.
	 */
	private BaseActivity mActivity = null;
	public UpdateTipItem(Context context,BaseActivity activity) {
		super(context);
		mActivity = activity;
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_updatetip, this);
		ivBg = (ImageView) findViewById(R.id.ivBg);
		ivLook = (ImageView) findViewById(R.id.ivLook);
		ivLook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.enterHomeFragment();
			}
		});
	}
	
	public void setBackground(int resId) {
		ivBg.setImageResource(resId);
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the hidden button takes up no layout space.
	 */
	public void setLookEnable(boolean isEnable) {
		if(isEnable) {
			ivLook.setVisibility(View.VISIBLE);
		} else {
			ivLook.setVisibility(View.GONE);
		}
	}
	
	public void setLookSrcResource(int resId) {
		ivLook.setImageResource(resId);
	}
}
