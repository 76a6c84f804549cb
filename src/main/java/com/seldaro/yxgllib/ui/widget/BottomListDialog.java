/*
 * Shows a bottom sheet with one tappable row per string, plus a cancel row. setData rebuilds the
 * rows, and a tap reports the row's index to the OnContentClickListener before closing the dialog.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class BottomListDialog extends Dialog {
    private LinearLayout mContentLayout;
    private LayoutInflater mInflater;
    private Context mContext;
    private TextView mCancle;
    private OnContentClickListener mListener;

    public BottomListDialog(Context context) {
        super(context, R.style.GiftDialogStyleBottom);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        setCanceledOnTouchOutside(true);
        init();
        // The window gets bottom gravity, 80% opacity, a 15 px offset, 98% of the display width
        // and its own window animation style.
        Window dialogWindow = getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.alpha = 0.8f;
        lp.y = 15;
        lp.width = (int) (wm.getDefaultDisplay().getWidth() * 0.98);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.BottomListDialogAnimation);
    }

    public interface OnContentClickListener {
        void onContentItemClick(int position);
    }

    /**
     * Must be set before any row is tapped, because row clicks call the listener without a null
     * check.
     */
    public void setOnItemClick(OnContentClickListener listener) {
        mListener = listener;
    }

    private void init() {
        setContentView(R.layout.bottom_list_dialog_layout);
        this.mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        this.mCancle = (TextView) findViewById(R.id.cancle);
        this.mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomListDialog.this.dismiss();
            }
        });

    }

    public void setData(String[] list) {
        // Null or empty input returns early and keeps the rows from any earlier call.
        if (list == null || list.length == 0)
            return;
        mContentLayout.removeAllViews();
        for (int i = 0; i < list.length; i++) {
            View view = mInflater.inflate(R.layout.bottom_list_dialog_item, null);
            TextView content = (TextView) view.findViewById(R.id.content);
            View line = view.findViewById(R.id.line);
            // The last row hides its divider, so dividers appear only between rows.
            if (i == list.length - 1)
                line.setVisibility(View.GONE);
            content.setText(list[i]);
            // The index is copied into a final local so each handler reports its own row; for
            // example, the third string reports 2.
            final int position = i;
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onContentItemClick(position);
                    BottomListDialog.this.dismiss();
                }
            });
            mContentLayout.addView(view, i);
        }
    }
}
