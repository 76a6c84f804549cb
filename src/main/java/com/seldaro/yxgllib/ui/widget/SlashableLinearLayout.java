/*
 * LinearLayout that watches every touch stream it dispatches for one straight swipe per touch-down
 * and reports it to OnSlashListener. dispatchTouchEvent tracks from ACTION_DOWN, classifies each
 * move with getDirection, and stops tracking after the first recognised direction. If the listener
 * accepts it and catching is on, children get a cancel and the rest of the gesture is swallowed
 * until it ends.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可识别滑动手势(如右滑返回)的LinearLayout, 手势交给OnSlashListener处理
 */
public class SlashableLinearLayout extends LinearLayout {

    private OnSlashListener mListener;
    private boolean mCatchMotionTarget = false;
    private float mDownX, mDownY;
    private boolean mTracking = false;
    /**
     * Set when a handled swipe took over the gesture; while true every event is consumed, and
     * ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean mCaught = false;
    private int mSlashDistance;

    public SlashableLinearLayout(Context context) {
        super(context);
        init();
    }

    public SlashableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Three touch slops must be covered before a swipe counts, e.g. a slop of 8 px gives 24
        // px.
        mSlashDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
    }

    public void setOnSlashListener(OnSlashListener listener) {
        mListener = listener;
    }

    /**
     * 为true时, 手势被处理后其余触摸事件由本View截获, 子View收到取消事件
     */
    public void setCatchMotionTarget(boolean catchMotionTarget) {
        mCatchMotionTarget = catchMotionTarget;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mCaught) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCaught = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTracking = mListener != null;
        } else if (action == MotionEvent.ACTION_MOVE && mTracking) {
            int direction = getDirection(ev.getX() - mDownX, ev.getY() - mDownY);
            if (direction != 0) {
                mTracking = false;
                if (mListener.onSlash(mDownX, mDownY, direction) && mCatchMotionTarget) {
                    mCaught = true;
                    // A copy of the current event turned into ACTION_CANCEL tells children to drop
                    // the touch they are handling; the copy is recycled after use.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private int getDirection(float dx, float dy) {
        // Example with 24 px: dx 30, dy 10 gives 6, while dx 30, dy 20 fails the two-to-one ratio
        // and returns 0, so tracking continues.
        if (Math.abs(dx) > mSlashDistance && Math.abs(dx) > Math.abs(dy) * 2) {
            return dx > 0 ? 6 : 4;
        }
        if (Math.abs(dy) > mSlashDistance && Math.abs(dy) > Math.abs(dx) * 2) {
            return dy > 0 ? 2 : 8;
        }
        return 0;
    }
}
