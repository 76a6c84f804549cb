/*
 * A themed dialog built from one inflated layout with a title, a message, an optional content
 * frame, a sign button and a cancel button. The constructor inflates the views and wires both
 * buttons to the dialog's own onClick, which dismisses it, so either button closes the dialog
 * until a caller's listener replaces that one. Callers fill the dialog through the setters before
 * showing it, and each setter ignores null, so the layout's defaults stay in place.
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
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;

public class WanbaEggSignDialog extends Dialog implements
        View.OnClickListener{
    
    private final Context mContext;

    private ViewGroup vgContent;

    private TextView tvTitle;
    
    private FrameLayout flContent;
    
    private TextView tvContent;
    
    private Button btnSign;

    private TextView btnNegative;
    
    public WanbaEggSignDialog(Context context) {
        // Defaults to the ITODialogStyle theme.
        this(context, R.style.ITODialogStyle);
    }

    public WanbaEggSignDialog(Context context, int theme) {
        super(context, theme);        
        mContext = context;
        // Touching outside the window cancels the dialog.
        setCanceledOnTouchOutside(true);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        vgContent = (ViewGroup) inflater.inflate(R.layout.wanba_egg_sign_dialog,
                null);
        setContentView(vgContent);

        tvTitle = (TextView) vgContent.findViewById(R.id.tvTitle);
        btnSign = (Button) vgContent.findViewById(R.id.sign);
        // The custom typeface is applied to both buttons and the message, but not to the title.
        btnSign.setTypeface(AppEngine.getInstance().getCustomTypeface());
        btnSign.setOnClickListener(this);
        
        btnNegative = (TextView) vgContent.findViewById(R.id.btnCancel);
        btnNegative.setTypeface(AppEngine.getInstance().getCustomTypeface());
        btnNegative.setOnClickListener(this);
        tvContent = (TextView)vgContent.findViewById(R.id.tvContent);
        tvContent.setTypeface(AppEngine.getInstance().getCustomTypeface());
        flContent = (FrameLayout) vgContent.findViewById(R.id.flContent);
    }

    public void setMessage(Spanned spanned) {
        if (spanned != null) {
        	tvContent.setText(spanned);
        }
    }

    public void setMessage(String text) {
        if (text != null) {
        	tvContent.setText(text);
        }
    }

    public void setMessage(int resId) {
        setMessage(mContext.getString(resId));
    }

    /**
     * Routes the resource id to the String overload below, so the text lands in the layout's title
     * view rather than in the window title.
     */
    @Override
    public void setTitle(int resId) {
        setTitle(mContext.getString(resId));
    }

    public void setTitle(String text) {
        if (text != null) {
            tvTitle.setText(text);
        }
    }

    /**
     * Shows v in the content frame, which stays hidden until then.
     */
    public void setDialogContentView(View v) {
        if (v != null) {
            // Clearing first keeps at most one child in the frame across repeated calls.
            flContent.removeAllViews();
            flContent.addView(v);
            flContent.setVisibility(View.VISIBLE);
        }
    }
    
    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setNegativeButton(mContext.getString(textId), listener);
    }

    /**
     * Shows the cancel button when either argument is non-null. Passing only a listener keeps the
     * layout's text, and passing only text keeps the default dismissing listener. Nothing here
     * hides the button.
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        boolean isShow = false;
        if (text != null) {
            btnNegative.setText(text);
            isShow = true;
        }

        if (listener != null) {
            // This replaces the default dismiss-on-click listener, so the dialog stays open unless
            // the given listener closes it.
            btnNegative.setOnClickListener(listener);
            isShow = true;
        }

        if (isShow) {
            btnNegative.setVisibility(View.VISIBLE);
        }
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setPositiveButton(mContext.getString(textId), listener);
    }

    /**
     * Same rules as setNegativeButton, applied to the sign button.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        boolean isShow = false;
        if (text != null) {
            btnSign.setText(text);
            isShow = true;
        }

        if (listener != null) {
            btnSign.setOnClickListener(listener);
            isShow = true;
        }

        if (isShow) {
            btnSign.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Default handler for both buttons until a setter replaces it.
        dismiss();
    }

}
