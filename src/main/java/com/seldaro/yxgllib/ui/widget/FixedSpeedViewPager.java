/*
 * ViewPager whose page-change scrolls always take the same time, by swapping its private scroller
 * through reflection at construction.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 翻页动画时长固定的ViewPager(轮播图用)
 */
public class FixedSpeedViewPager extends ViewPager {

    /**
     * Duration in milliseconds for every page scroll, whatever duration ViewPager requests.
     */
    private static final int SCROLL_DURATION = 600;

    public FixedSpeedViewPager(Context context) {
        super(context);
        init();
    }

    public FixedSpeedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            // If the mScroller field cannot be found or set, the exception is only printed and the
            // pager keeps its default scroller and timing.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The requested duration is dropped; start position and distance pass through
                    // unchanged.
                    super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
