/*
 * A ScrollView that intercepts a touch gesture only while the gesture moves mostly vertically, so
 * horizontal drags stay with its children. The gesture detector latches canScroll to false on the
 * first mostly-horizontal move, and ACTION_UP resets it for the next gesture.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    
    View.OnTouchListener mGestureListener;
    private GestureDetector mGestureDetector = new GestureDetector(
            new YScrollDetector());
    
    private boolean canScroll = true;

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // Once false, canScroll stays false for the rest of the gesture: distanceX 10 with
            // distanceY 4 latches it off until ACTION_UP.
            if (canScroll) {
                if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            }
            return canScroll;
        }
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            canScroll = true;
        }
        // Interception needs both checks to pass; && short-circuits, so the detector sees an event
        // only when the ScrollView itself would intercept it.
        return super.onInterceptTouchEvent(ev)
                && mGestureDetector.onTouchEvent(ev);
    }
}
