/*
 * Builds a bottom-anchored action dialog with a top button, a bottom button, two optional middle
 * buttons and a cancel row. The constructor inflates the views first and then shapes the window.
 * Callers set the button texts, reveal the middle buttons and register an OnClickCallBack. onClick
 * forwards each tap to that callback by matching the clicked view.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class BottomDialog extends Dialog implements View.OnClickListener {
    private LinearLayout mLlPhotoController;

    private TextView mBtnTop;
    private TextView mBtnBottom;
    private TextView mBtnMiddleFirst;
    private TextView mBtnMiddleSecond;

    private LinearLayout mLlMiddleFirst;
    private LinearLayout mLlMiddleSecond;

    private TextView mTvDeletePhoto;
    private TextView mTvCancel;
    private View mLine;
    private Context mContext;
    private OnClickCallBack mCallBack;
    private boolean isShowMiddleBtnFirst;
    private boolean isShowMiddleBtnSecond;
    /**
     * Index passed to middleBottonClick for the first middle button; MIDDLE_SECOND marks the
     * second.
     */
    public static final int MIDDLE_FIRST = 1;
    public static final int MIDDLE_SECOND = 2;

    public interface OnClickCallBack {
        void topButtonClick();

        void bottomButtonClick();

        void middleBottonClick(int index);
    }

    public BottomDialog(Context context) {
        super(context, R.style.GiftDialogStyleBottom);
        mContext = context;
        setCanceledOnTouchOutside(true);
        initView();
        // Window attributes are applied after initView, once setContentView has run.
        Window dialogWindow = getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The window is drawn at 80% opacity, 15 px above the bottom edge.
        lp.alpha = 0.8f;
        lp.y = 15;
        // Width is 98% of the display width, truncated: a 1080 px display gives 1058 px.
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.98);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Without a callback the four action buttons do nothing; only cancel still responds.
     */
    public void setCallback(OnClickCallBack callback) {
        mCallBack = callback;
    }

    private void initView() {
        setContentView(R.layout.dialog_selector_album_from);
        mLlPhotoController = (LinearLayout) findViewById(R.id.ll_photo_controller);
        mBtnTop = (TextView) findViewById(R.id.btn_top);
        mBtnBottom = (TextView) findViewById(R.id.btn_bottom);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mBtnTop.setOnClickListener(this);
        mBtnBottom.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        mLlMiddleFirst = (LinearLayout) findViewById(R.id.ll_middle_first);
        mLlMiddleSecond = (LinearLayout) findViewById(R.id.ll_middle_second);

        mBtnMiddleFirst = (TextView) findViewById(R.id.btn_middle_first);
        mBtnMiddleSecond = (TextView) findViewById(R.id.btn_middle_second);

        mBtnMiddleFirst.setOnClickListener(this);
        mBtnMiddleSecond.setOnClickListener(this);
    }

    /**
     * Only reveals rows. Passing false leaves a row as it is, so a row shown earlier cannot be
     * hidden again through this method.
     */
    public void isShowMiddleBtn(boolean first, boolean second) {
        if (first) {
            mLlMiddleFirst.setVisibility(View.VISIBLE);
        }
        if (second) {
            mLlMiddleSecond.setVisibility(View.VISIBLE);
        }
    }

    public void setMiddleBtnText(String firstText, String secText) {
        mBtnMiddleFirst.setText(firstText);
        mBtnMiddleSecond.setText(secText);
    }

    /**
     * 设置按钮文字
     */
    public void setButtonText(String textTop, String textBottom) {
        mBtnTop.setText(textTop);
        mBtnBottom.setText(textBottom);
    }

    /**
     * Views are matched by identity. The action buttons leave the dialog open, so the callback has
     * to dismiss it if that is wanted, while cancel dismisses directly.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnTop) {
            if (mCallBack != null) {
                mCallBack.topButtonClick();
            }
        } else if (v == mBtnBottom) {
            if (mCallBack != null) {
                mCallBack.bottomButtonClick();
            }
        } else if (v == mBtnMiddleFirst) {
            if (mCallBack != null)
                mCallBack.middleBottonClick(MIDDLE_FIRST);
        } else if (v == mBtnMiddleSecond) {
            if (mCallBack != null)
                mCallBack.middleBottonClick(MIDDLE_SECOND);
        } else if (v == mTvCancel) {
            dismiss();
        }
    }
}
