// Stand-in for the SlidingMenu library: a frame with a menu behind the content; showing the menu slides the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mTouchModeAbove;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;
    private float mDownX;
    private OnOpenedListener mOnOpenedListener;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        mAbove.removeAllViews();
        mAbove.addView(content);
    }

    // 挂到activity上: 它的内容移到菜单上层
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View v = content.getChildAt(0);
        content.removeView(v);
        setContent(v);
        content.addView(this);
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void setMode(int mode) {
        mMode = mode;
        layoutBehind();
    }

    // 菜单打开后内容露出的宽度
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        layoutBehind();
    }

    private void layoutBehind() {
        LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
        lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        lp.rightMargin = mMode == LEFT ? mBehindOffset : 0;
        mBehind.setLayoutParams(lp);
    }

    // 0: 只能从屏幕边缘拖出菜单; 其他值: 任意位置
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Jumps open at once and calls the opened listener immediately, unlike the library, which
     * slides the content over with an animation and reports opening once it settles.
     */
    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        int shift = getWidth() - mBehindOffset;
        mAbove.setTranslationX(mMode == LEFT ? shift : -shift);
        if (mOnOpenedListener != null) {
            mOnOpenedListener.onOpened();
        }
    }

    public void showContent() {
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        mBehind.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            // 菜单打开时点到露出的内容就收起菜单
            boolean onContent = mMode == LEFT ? x >= getWidth() - mBehindOffset : x <= mBehindOffset;
            if (mMenuShowing && onContent) {
                showContent();
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mSlidingEnabled) {
            float dx = x - mDownX;
            if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                return false;
            }
            boolean opening = (dx > 0) == (mMode == LEFT);
            boolean fromEdge = mMode == LEFT ? mDownX < getWidth() / 8 : mDownX > getWidth() * 7 / 8;
            if (opening && !mMenuShowing && (mTouchModeAbove != 0 || fromEdge)) {
                showMenu();
                return true;
            }
            if (!opening && mMenuShowing) {
                showContent();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 拦截下来的手势到此结束
        return true;
    }
}
