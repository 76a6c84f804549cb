/*
 * A horizontal scroller meant to sit inside a ViewPager or another scrolling parent and keep
 * horizontal drags for itself. Every dispatched event asks the parent chain not to intercept.
 * While it handles a move, it also tells the ViewPager passed to setViewPager to stay out, and it
 * releases that on up or cancel.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FriendlyHorizontalScrollView extends HorizontalScrollView {
	private ViewPager mPager;
	
	public FriendlyHorizontalScrollView(Context context) {
		super(context);
	}
	
	public FriendlyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FriendlyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewPager(ViewPager page) {
		mPager = page;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mPager != null) {
					mPager.requestDisallowInterceptTouchEvent(true);
				}
				break;
			// Up and cancel both end the gesture, so the pager may intercept again.
			case MotionEvent.ACTION_UP:
				if (mPager != null) {
					mPager.requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mPager != null) {
					mPager.requestDisallowInterceptTouchEvent(false);
				}
				break;
			default:
				break;
		}
		
		return super.onTouchEvent(ev);
	}
}
