/*
 * RelativeLayout that reports a keyboard state to one listener whenever its height changes while
 * its width stays the same.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的RelativeLayout: 高度变小视为弹出(-3), 变大视为收起(-2)
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private IOnKeyboardStateChangedListener mListener;

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 宽度变化是屏幕旋转, 不是键盘
        if (mListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Example: height going from 1920 to 1100 reports KEYBOARD_STATE_SHOW, back to 1920
        // reports KEYBOARD_STATE_HIDE, and equal heights report nothing.
        if (h < oldh) {
            mListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
        } else if (h > oldh) {
            mListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
        }
    }
}
