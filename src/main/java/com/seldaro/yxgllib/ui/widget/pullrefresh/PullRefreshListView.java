/*
 * Extends ListView so that, while load-more is enabled, each footer passed in goes into one
 * container inside an inflated wrapper layout, and that wrapper joins the list at most once.
 * isLoadMoreEnable picks between this path and the plain ListView footer path in both
 * addFooterView and removeFooterView, and isFooterWrapperAdded records whether the wrapper is
 * attached. The constructor also replaces the top and bottom edge effects with blank drawables
 * through reflection, touch can be switched off as a whole, and a Handler gives a delayed smooth
 * scroll to the top.
 */
package com.seldaro.yxgllib.ui.widget.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.seldaro.yxgllib.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PullRefreshListView extends ListView {
	//启用拖动页面
	private boolean mIsListViewCanScroll = true;
	
	private LinearLayout footerView;
	private FrameLayout container;
	private PullRefreshFooter footer;
	
	private boolean isHaveLoadingHeader = false;
	
	private boolean isFooterWrapperAdded = false;
	
	private boolean isLoadMoreEnable 	= true;
	private boolean isReflashEnable 	= true;
	
	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
		// The wrapper is inflated without a parent; container and footer are looked up inside it
		// once and kept for the life of the list.
		footerView = (LinearLayout)infalter.inflate(R.layout.pull_refresh_footer_layout, null);
		container = (FrameLayout)footerView.findViewById(R.id.container);
		footer = (PullRefreshFooter)footerView.findViewById(R.id.pullrefreshfooter);
		
		//去除首尾蓝色效果
		delOverScroll();
	}

	private void delOverScroll(){
		Class<?> c = AbsListView.class;
		try {
			// Reads AbsListView's private glow fields and picks a path by the field type's name. A
			// type containing EdgeGlow gets new instances built from blank drawables, and one
			// containing EdgeEffect gets its mEdge and mGlow overwritten. Any missing field or
			// constructor lands in the catch, and a type matching neither name is left as it is.
			final Field edgeTop = c.getDeclaredField("mEdgeGlowTop");
			edgeTop.setAccessible(true);
			final Field edgeBottom = c.getDeclaredField("mEdgeGlowBottom");
			edgeBottom.setAccessible(true);
			final Drawable blank = getResources().getDrawable(R.drawable.blank_s);

			final Class<?> target = edgeTop.getType();
			if (target.getName().contains("EdgeGlow")) {
				final Constructor<?> ct = target.getConstructor(Drawable.class, Drawable.class);
				edgeTop.set(this, ct.newInstance(blank, blank));
				edgeBottom.set(this, ct.newInstance(blank, blank));
			} else if (target.getName().contains("EdgeEffect")) {
				final Constructor<?> ct = target.getConstructor(Context.class);
				final Object et = ct.newInstance(getContext());
				final Field mEdge = target.getDeclaredField("mEdge");
				mEdge.setAccessible(true);
				mEdge.set(et, blank);
				final Field mGlow = target.getDeclaredField("mGlow");
				mGlow.setAccessible(true);
				mGlow.set(et, blank);

				final Object eb = ct.newInstance(getContext());
				mEdge.set(eb, blank);
				mGlow.set(eb, blank);
				edgeTop.set(this, et);
				edgeBottom.set(this, eb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When disabled, returns false without dispatching, so neither the list nor its children
		// see the event.
		return mIsListViewCanScroll ? super.dispatchTouchEvent(ev) : mIsListViewCanScroll;
	}
	/**
	 * @param isListViewCanScroll 是否启用拖动页面
	 */
	public void setListViewCanScroll(boolean isListViewCanScroll) {
		mIsListViewCanScroll = isListViewCanScroll;
	}


	
	@Override
    public void addFooterView(View v) {
		if(isLoadMoreEnable){
			// A null view adds nothing to the container but still attaches the wrapper, which
			// setLoadMoreEnable relies on.
			if(v != null){
				container.addView(v);
			}
			if(!isFooterWrapperAdded){
				super.addFooterView(footerView);
				isFooterWrapperAdded = true;
			}
		}else{
			super.addFooterView(v);
		}
    }
    
	@Override
    public boolean removeFooterView(View v) {
		boolean flag = true;
		if(isLoadMoreEnable){
			// In load-more mode only the container child is removed, the wrapper stays attached
			// and the result is always true.
			container.removeView(v);
		}else{
			flag = super.removeFooterView(v);
			// Clearing the flag lets a later addFooterView attach the wrapper again.
			if(flag && v == footerView){
				isFooterWrapperAdded = false;
			}
		}
		return  flag;
    }
    
    public void setLoadMoreEnable(boolean enable, boolean changeFooter){
    	isLoadMoreEnable	= enable;
    	if(isLoadMoreEnable && changeFooter){
    		addFooterView(null);
    	}
    }
    
    public void setReflashEnable(boolean enable){
    	isReflashEnable	= enable;
    }
    
    public boolean getLoadMoreEnable(){
    	return isLoadMoreEnable;
    }
    
    public boolean getReflashEnable(){
    	return isReflashEnable;
    }
    
    public PullRefreshFooter getFooter(){ return footer; }

	
	public static int getAndroidSDKVersion() {    
		int version = 0;    
		try {        
			// Build.VERSION.SDK is a string; a value that does not parse yields 0.
			version = Integer.valueOf(Build.VERSION.SDK);        
		} catch(NumberFormatException e) {        
		}    
		return version;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Any exception thrown while drawing is caught and discarded here.
		try {
			super.draw(canvas);
		} catch (Exception e) {
		}
	}
	
	private boolean shielded = false;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While shielded is true the list never intercepts, so child views receive the whole
		// gesture.
		if(shielded){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
	// Smoothly scrolls back to the first item, called through reflection
	Handler handler = new Handler() {
    	  public void handleMessage(Message msg) {
    	      super.handleMessage(msg);
    	      try {
				// Whatever the message, scrolls smoothly to position 0; if the lookup or the call
				// fails, the stack trace is printed and the list stays put.
				Method method = ListView.class.getMethod("smoothScrollToPosition", int.class);
    		      method.invoke(PullRefreshListView.this, 0);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	  }
    	};
	
	public void setSmoothSelection(int position) {
		// Jumps to item 1 at once, then 40 ms later has the handler scroll to 0, so the animated
		// part spans only item 1 to item 0.
		setSelection(1);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 40);
	}
	
	
	public void setHasLoadingHeader(boolean have){
		isHaveLoadingHeader = have;
	}
	
	public boolean isHaveLoadingHeader(){
		return isHaveLoadingHeader;
	}
}
