package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.seldaro.yxgllib.R;

/**
 * Dialog with a download image and a cancel image; by default tapping either one only dismisses
 * it. Callers can swap in their own handler for each button.
 */
public class RemindDownloadWanbaDialog extends Dialog implements View.OnClickListener {

    private ImageView mDownLoad;
    private ImageView mCancle;

    public RemindDownloadWanbaDialog(Context context) {
        super(context, R.style.remindDownloadWanbaDialog);
        init();
    }

    private void init() {
        setContentView(R.layout.reminddownloadwanbadialog);
        mDownLoad = (ImageView) findViewById(R.id.download);
        mCancle = (ImageView) findViewById(R.id.cancle);
        mDownLoad.setOnClickListener(this);
        mCancle.setOnClickListener(this);
    }

    /**
     * A non-null listener replaces the default dismiss handler, so the dialog then stays open
     * unless that listener dismisses it. A null listener keeps the default.
     */
    public void setDownloadButton(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            mDownLoad.setOnClickListener(onClickListener);
        }
    }

    public void setCancleButton(View.OnClickListener listener) {
        if (listener != null) {
            mCancle.setOnClickListener(listener);
        }
    }


    /**
     * Default handler for both buttons until one is replaced through the setters.
     */
    @Override
    public void onClick(View arg0) {
        dismiss();
    }
}
