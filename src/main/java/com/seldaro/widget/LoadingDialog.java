/*
 * Dialog showing a title from a string resource above an animated loading image.
 */
package com.seldaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.dq_library_union.R;

public class LoadingDialog extends Dialog {

	private AnimationDrawable mAnimation;

	public LoadingDialog(Context context, int titleId) {
		super(context, R.style.loadingDialog);
		init(titleId);
	}

	private void init(int titleId) {
		this.setContentView(R.layout.dialog_loading);
		ImageView ivLoading = (ImageView) findViewById(R.id.ivLoading);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		// The image's background in the layout must be an AnimationDrawable, otherwise this cast
		// throws.
		mAnimation = (AnimationDrawable) ivLoading.getBackground();

		tvTitle.setText(titleId);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Started on focus changes, once the window is shown, rather than during construction.
		mAnimation.start();
	}

}
