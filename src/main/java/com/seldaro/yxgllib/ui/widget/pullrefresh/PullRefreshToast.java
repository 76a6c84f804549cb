/*
 * Builds a self-contained banner that inflates its own layout, shows a text message and can slide
 * it in and out like a toast. show sets the text, makes the view visible and runs a three-second
 * slide-down, hold and slide-up animation. The one-argument form hides the view when that
 * animation ends, while reset clears the text and hides it at once.
 */
package com.seldaro.yxgllib.ui.widget.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class PullRefreshToast extends LinearLayout {
	private TextView mTxtContent;
	private ImageView mBtnClose;

	/**
	 * This constructor runs init as well, so the child fields are set before any other method
	 * is called.
	 */
	public PullRefreshToast(Context context) {
		super(context);
		init();
	}

	public PullRefreshToast(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private View mainView;

	private void init() {
		LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true returns this layout itself, so mainView is the whole
		// banner and setMainViewOnClickListener listens on all of it.
		mainView = infalter.inflate(R.layout.pull_refresh_toast, this, true);
		mTxtContent = (TextView) findViewById(R.id.content);
		mBtnClose = (ImageView) findViewById(R.id.closebtn);
	}

	public void setMainViewOnClickListener(OnClickListener onClickListener) {
		mainView.setOnClickListener(onClickListener);
	}

	public void disableCloseBtn() {
		mBtnClose.setVisibility(View.GONE);
	}

	public void enableCloseBtn() {
		mBtnClose.setVisibility(View.VISIBLE);
	}

	public void setContent(String text) {
		mTxtContent.setText(text);
	}

	public boolean isEmptyContent() {
		// True for empty text, as after reset.
		return TextUtils.isEmpty(mTxtContent.getText().toString());
	}

	public void reset() {
		mTxtContent.setText("");
		this.setVisibility(View.GONE);
	}

	public void showContent() {
		this.setVisibility(View.VISIBLE);
	}

	public void show(String msg, Animation.AnimationListener afterListener) {
		mTxtContent.setText(msg);
		this.setVisibility(View.VISIBLE);
		bringToFront();
		AnimationSet set = new AnimationSet(true);
		
		// Offsets are in pixels. The first step slides down from 100 px above to rest during the
		// first second. The second step waits until 2000 ms, then slides back up 100 px, so the
		// set runs 3000 ms with about one second at rest.
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, -100, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(1000);
		set.addAnimation(anim);
		TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, 0, -100);
		anim1.setInterpolator(new AccelerateDecelerateInterpolator());
		anim1.setStartOffset(2000);
		anim1.setDuration(1000);
		set.addAnimation(anim1);
		setAnimation(set);
		// A null listener is allowed; the view then stays visible after the animation ends.
		if (afterListener != null) {
			set.setAnimationListener(afterListener);
		}
		
		set.start();
	}

	public void show(String msg) {
		show(msg, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PullRefreshToast.this.setVisibility(View.GONE);
			}
		});
	}
}
