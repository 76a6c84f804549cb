/*
 * Footer row with a small spinner beside a text label, centred; update() switches to the loading
 * state and reset() back to the idle prompt.
 */
package com.seldaro.yxgllib.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

/**
 * Load-more footer of PullRefreshListView: a prompt, and a spinner while more is loading.
 */
public class PullRefreshFooter extends LinearLayout {

	private ProgressBar mProgress;
	private TextView mTxtLoad;

	public PullRefreshFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mTxtLoad = new TextView(context);
		addView(mTxtLoad);
		// Called here so a new footer starts idle, with the spinner hidden and the load-more
		// prompt shown.
		reset();
	}

	/**
	 * Both update and reset set the spinner and the label together, so calling either one again
	 * leaves the same state.
	 */
	public void update() {
		mProgress.setVisibility(View.VISIBLE);
		mTxtLoad.setText(R.string.str_load_more_loading);
	}

	public void reset() {
		mProgress.setVisibility(View.GONE);
		mTxtLoad.setText(R.string.str_load_more);
	}
}
