/*
 * A LinearLayout that shows a description capped at four lines, with a toggle label and a dot row
 * for expanding and collapsing it. setDesc first shows the text uncapped and, after a short delay,
 * reads the laid-out line count to decide whether a toggle is needed at all. Every click, and
 * setDesc when the text is long, posts InnerRunnable, which flips mState between collapsed and
 * expanded and updates the label, dots and line cap together. mState is shared by setDesc and the
 * runnable, and it decides what the next click does.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

/**
 * 可折叠文本view
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    
    // 最大行数
    private static final int DEFAULT_MAX_LINE_COUNT = 4;
    // 行数未超过最大行数的状态
    private static final int COLLAPSIBLE_STATE_NONE = 0;
    // 收缩状态
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
    // 展开状态
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;

    /**
     * Holds one of the three COLLAPSIBLE_STATE values; a click does nothing while it is
     * COLLAPSIBLE_STATE_NONE, because InnerRunnable handles only the other two.
     */
    private int mState;

    private LinearLayout linMore;
    private TextView desc, descOp, tvDot;
    private LinearLayout linTv;
    private String shrinkup, spread;
    
    /**
     * Bound to the looper of the thread that builds the view; used only for the delayed line-count
     * check in setDesc.
     */
    private Handler mHandler = new Handler();

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // shrinkup becomes the label while the text is expanded, and spread while it is collapsed
        // (see InnerRunnable).
        shrinkup = context.getString(R.string.desc_shrinkup);
        spread = context.getString(R.string.desc_spread);
        View view = inflate(context, R.layout.collapsible_textview, this);
        view.setPadding(0, -1, 0, 0);
        linTv = (LinearLayout)view.findViewById(R.id.lin_des_more);
        linMore = (LinearLayout) view.findViewById(R.id.lin_more);
        desc = (TextView) view.findViewById(R.id.desc_tv);
        descOp = (TextView) view.findViewById(R.id.desc_op_tv);
        tvDot = (TextView) view.findViewById(R.id.dot_tv);
        tvDot.setText("......");
        // All three views share one handler, so a tap on the label, the more row or the text area
        // toggles the same way.
        descOp.setOnClickListener(this);
        linMore.setOnClickListener(this);
        linTv.setOnClickListener(this);
    }

    /**
     * The text is shown without a line cap, and the state is set to expanded, so the line count
     * read later covers the whole text; the 100 ms delay gives the TextView time to lay out, since
     * getLineCount reports 0 before a layout exists. Example: 3 lines gives NONE with the toggle
     * hidden, while 7 lines collapses the text to 4 lines and shows the spread label.
     */
    public final void setDesc(CharSequence text, TextView.BufferType type) {
        desc.setText(text, type);
        desc.setMaxLines(Integer.MAX_VALUE);
        mState = COLLAPSIBLE_STATE_SPREAD;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (desc.getLineCount() <= DEFAULT_MAX_LINE_COUNT) {
                    mState = COLLAPSIBLE_STATE_NONE;
                    descOp.setVisibility(View.GONE);
                    tvDot.setVisibility(View.GONE);
                    // With four lines or fewer, a cap of five leaves the current text fully
                    // visible.
                    desc.setMaxLines(DEFAULT_MAX_LINE_COUNT + 1);
                } else {
                    // The state is still SPREAD here, so the posted runnable takes the collapse
                    // branch.
                    post(new InnerRunnable());
                }
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        post(new InnerRunnable());
    }

    class InnerRunnable implements Runnable {

        @Override
        public void run() {
            // Each run moves the view one step, SPREAD to SHRINKUP or back, so the label and dots
            // always match mState.
            if (mState == COLLAPSIBLE_STATE_SPREAD) {
                // 展开状态,要进行收缩
                desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
                descOp.setVisibility(View.VISIBLE);
                tvDot.setVisibility(View.VISIBLE);
                // The 5-pixel left padding separates the label from the dots, which are visible
                // only in this collapsed branch.
                descOp.setPadding(5, 0, 0, 0);
                descOp.setText(spread);
                mState = COLLAPSIBLE_STATE_SHRINKUP;
            } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                // 收缩状态,要进行展开
                desc.setMaxLines(Integer.MAX_VALUE);
                descOp.setVisibility(View.VISIBLE);
                tvDot.setVisibility(View.GONE);
                descOp.setPadding(0, 0, 0, 0);
                descOp.setText(shrinkup);
                mState = COLLAPSIBLE_STATE_SPREAD;
            }
        }
    }
}
