/*
 * Builds a custom alert dialog from the alert_dialog layout, with a title, a message, two buttons
 * and an optional extra content frame. The constructor inflates the layout and binds the views.
 * Each setter fills one view, and the int-resource overloads resolve the string through the stored
 * context before calling the String versions. Until a caller installs its own listener, both
 * buttons dismiss the dialog through onClick. show() sets button margins from which buttons are
 * visible and then displays the dialog.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;

public class ITOAlertDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Used to resolve string resources in the setters and dimension values in show().
	 */
	private final Context mContext;

	private TextView tvTitle;
	private TextView tvContent;

	private Button btnNegative;
	private Button btnPositive;

	private ViewGroup vgContent;
	private FrameLayout flContent;

	public ITOAlertDialog(Context context)
	{
		this(context, R.style.ITODialogStyle);
	}

	/**
	 * <p>
	 * 自定义AlertDialog
	 * </p>
	 * 
	 * @param context
	 * @param theme
	 */
	public ITOAlertDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
		// Must run here because every setter dereferences the view fields it assigns.
		initView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * <p>
	 * 初始化主界面
	 * </p>
	 */
	private void initView()
	{
		LayoutInflater inflater = getLayoutInflater();
		vgContent = (ViewGroup) inflater.inflate(R.layout.alert_dialog, null);
		setContentView(vgContent);
		
		tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);

		btnPositive = (Button) vgContent.findViewById(R.id.btnOK);
		btnPositive.setTypeface(AppEngine.getInstance().getCustomTypeface());
		// The dialog itself is the first listener, so a tap dismisses it until setPositiveButton
		// or setNegativeButton replaces this listener with the caller's.
		btnPositive.setOnClickListener(this);
		btnNegative = (Button) vgContent.findViewById(R.id.btnCancel);
		btnNegative.setTypeface(AppEngine.getInstance().getCustomTypeface());
		btnNegative.setOnClickListener(this);

		tvContent = (TextView) vgContent.findViewById(R.id.tvContent);
		tvContent.setTypeface(AppEngine.getInstance().getCustomTypeface());
		flContent = (FrameLayout) vgContent.findViewById(R.id.flContent);
		// The extra frame stays hidden until setDialogContentView supplies a view.
		flContent.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * 设置AlertDialog主体内容
	 * </p>
	 * 
	 * @param message
	 */
	public void setMessage(Spanned message)
	{
		// A null message leaves the current text unchanged, as in the String overload below.
		if (null != message)
			tvContent.setText(message);
	}

	/**
	 * <p>
	 * 设置AlertDialog主体内容
	 * </p>
	 * 
	 * @param message
	 */
	public void setMessage(String message)
	{
		if (null != message)
			tvContent.setText(message);
	}

	/**
	 * <p>
	 * 设置AlertDialog主体内容
	 * </p>
	 * 
	 * @param resId
	 */
	public void setMessage(int resId)
	{
		setMessage(mContext.getString(resId));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#setTitle(int)
	 */
	@Override
	public void setTitle(int resId)
	{
		// Overrides the platform version so the title goes to the custom tvTitle view instead of
		// the window title.
		setTitle(mContext.getString(resId));
	}

	/**
	 * <p>
	 * 设置标题
	 * </p>
	 * 
	 * @param title
	 */
	public void setTitle(String title)
	{
		if (null != title)
			tvTitle.setText(title);
	}

	/**
	 * <p>
	 * 扩展AlertDialog视图
	 * </p>
	 * 
	 * @param v
	 */
	public void setDialogContentView(View v)
	{
		if (null != v)
		{
			// Clearing first makes repeated calls replace the extra view instead of stacking
			// views.
			flContent.removeAllViews();
			flContent.addView(v);
			flContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * <p>
	 * 设置取消按钮
	 * </p>
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setNegativeButton(int resId, View.OnClickListener listener)
	{
		setNegativeButton(mContext.getString(resId), listener);
	}

	/**
	 * <p>
	 * 设置取消按钮
	 * </p>
	 * 
	 * @param negativeButton
	 * @param listener
	 */
	public void setNegativeButton(String negativeButton, View.OnClickListener listener)
	{
		// The button is shown if either a label or a listener is given. With both null nothing
		// changes, and this method never hides the button.
		boolean isShow = false;
		if (null != negativeButton)
		{
			isShow = true;
			btnNegative.setText(negativeButton);
		}

		if (null != listener)
		{
			isShow = true;
			// This replaces the dialog's default dismiss handler, so whether the dialog closes on
			// this tap now depends on the caller's listener.
			btnNegative.setOnClickListener(listener);
		}

		if (isShow)
			btnNegative.setVisibility(View.VISIBLE);
	}

	/**
	 * <p>
	 * 设置确定按钮
	 * </p>
	 * 
	 * @param resId
	 * @param listener
	 */
	public void setPositiveButton(int resId, View.OnClickListener listener)
	{
		setPositiveButton(mContext.getString(resId), listener);
	}

	/**
	 * <p>
	 * 设置确定按钮
	 * </p>
	 * 
	 * @param positiveButton
	 * @param listener
	 */
	public void setPositiveButton(String positiveButton, View.OnClickListener listener)
	{
		boolean isShow = false;
		if (null != positiveButton)
		{
			isShow = true;
			btnPositive.setText(positiveButton);
		}

		if (null != listener)
		{
			isShow = true;
			btnPositive.setOnClickListener(listener);
		}

		if (isShow)
			btnPositive.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show()
	{
		// 0 is View.VISIBLE. If the two visibilities differ, only the positive button's params are
		// changed when it is visible, otherwise the negative's. For example, positive VISIBLE (0)
		// and negative GONE (8) gives the positive button the one-button margin. If both are
		// VISIBLE, both get the two-button margin. If both are equal but not visible, the margins
		// are left as they are.
		int po = btnPositive.getVisibility(), ne = btnNegative.getVisibility();
		if (po != ne)
		{
			// The cast requires the buttons' parent layout to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (0 == po ? btnPositive.getLayoutParams() : btnNegative.getLayoutParams());
			int margin = mContext.getResources().getDimensionPixelSize(R.dimen.ddialog_only_one_btn_margin);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
		}
		else if (0 == po)
		{
			int margin = mContext.getResources().getDimensionPixelSize(R.dimen.ddialog_two_btn_margin);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			lp = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
			lp.leftMargin = margin;
			lp.rightMargin = margin;
		}
		super.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Default handler for both buttons.
		dismiss();
	}
}
