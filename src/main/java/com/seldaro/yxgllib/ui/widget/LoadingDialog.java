/*
 * Shows a loadingDialog-styled dialog titled from a string resource id; touches outside it do not
 * close it, while setCancelable(true) still lets the back key cancel it.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

/**
 * 加载Dialog
 * 
 */

public class LoadingDialog extends Dialog{
	public LoadingDialog(Context context, int title) {
		super(context, R.style.loadingDialog);
		init(title);
	}

	private void init(int title) {
		setContentView(R.layout.dialog_loading);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}
}
