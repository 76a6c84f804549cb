/*
 * Hosts a header, a list and a toast, and turns vertical drags on the list into pull-to-refresh at
 * the top and pull-to-load-more at the bottom. Every touch passes through dispatchTouchEvent to a
 * GestureDetector, whose onScroll moves the header and list by half the finger distance and
 * advances the header state in mCurrentType and the footer state in mFooterType. On ACTION_UP a
 * drag either snaps back, or starts a refresh and holds the header open, or runs the footer close
 * animation that asks for more data. The animation listeners finish each transition. Callers
 * report the end of work through onRefreshComplete and onLoadMoreComplete. Child views are found
 * by id in onFinishInflate, so the inflated layout must contain those ids.
 */
package com.seldaro.yxgllib.ui.widget.pullrefresh;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements Runnable so that post(this) runs invalidate on the next message loop, and
 * OnGestureListener so that it receives scroll distances from its own GestureDetector.
 */
public class PullRefreshView extends RelativeLayout implements Runnable,
		OnGestureListener {

	/**
	 * onRefresh gets isDrag true when a header drag is released and false when refresh() is
	 * called; onLoadMore gets true from the footer close animation.
	 */
	public static interface OnRefreshListener {
		public void onRefresh(boolean isDrag);

		public void onLoadMore(boolean isDrag);
	}

	private static final TimeZone TIMEZONE_SH = TimeZone
			.getTimeZone("Asia/Shanghai");

	/**
	 * Header states: TYPE_CLOSE is hidden, TYPE_MOVE is being dragged, TYPE_UPDATE is held open
	 * during a refresh. The footer states 5 to 7 live in a separate field, so both can be tracked
	 * at once.
	 */
	private static final int TYPE_CLOSE = 1;
	private static final int TYPE_UPDATE = 2;
	private static final int TYPE_MOVE = 3;
	private static final int TYPE_FOOTER_CLOSE = 5;
	private static final int TYPE_FOOTER_UPDATE = 6;
	private static final int TYPE_FOOTER_MOVE = 7;

	private PullRefreshListView mList;
	private PullRefreshHeader mHeader;
	private PullRefreshToast mToast;
	private GestureDetector mGestureDetector;
	private OnRefreshListener mOnRefreshListener;
	private int mCurrentType = TYPE_CLOSE;
	private int mFooterType = TYPE_FOOTER_CLOSE;

	/**
	 * Scroll steps smaller than this many pixels in either direction are treated as jitter and
	 * ignored.
	 */
	private int SCROLL_TOLERANCE_PIXEL = 2;
	/**
	 * 0 until the header has been pulled past the tolerance and pull() has been called, then 1
	 * until release() sets it back.
	 */
	private int mAnimType = 0;
	/**
	 * When closed, the header sits this many pixels above the top edge.
	 */
	private final int MIN_HEADER_HEIGHT;
	private final String TAG = "CustomeViewTesting";
	private Dynamics mDynamics = null;
	private String lastTime = "";
	private SoundPool snd;
	private int soundPulling;
	private int soundLoading;
	/**
	 * While true, onLayout leaves the current positions alone so the header stays open during a
	 * refresh.
	 */
	boolean isUpdate = false;
	/**
	 * Total upward offset of the list during a footer drag, used to clamp the way back and to snap
	 * back on release.
	 */
	private int footerMovingPixels = 0;
	/**
	 * Set by refresh() and cleared by the runnable in onRefreshComplete, so a second refresh()
	 * call in between does nothing.
	 */
	private boolean refreshing = false;
	private boolean hasMoreData = true;

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setIsLongpressEnabled(true);
		MIN_HEADER_HEIGHT = context.getResources().getDimensionPixelSize(
				R.dimen.refresh_header_height);
		mDynamics = new Dynamics();
		// Returns sound ids that onScroll and onRefreshComplete pass to play.
		snd = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPulling = snd.load(context, R.raw.refresh_pulling, 0);
		soundLoading = snd.load(context, R.raw.refresh_loading, 0);
	}

	/**
	 * 初始化布局
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Puts the header just above the top edge and makes the list MIN_HEADER_HEIGHT taller than
		// its measured height.
		if (isUpdate == false) {
			mHeader.layout(0, -MIN_HEADER_HEIGHT, mHeader.getMeasuredWidth(), 0);
			mList.layout(0, 0, mList.getMeasuredWidth(), mList
					.getMeasuredHeight()
					+ MIN_HEADER_HEIGHT);

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeader = (PullRefreshHeader) findViewById(R.id.pullrefreshheader);
		mList = (PullRefreshListView) findViewById(R.id.pullrefershlistview);
		mToast = (PullRefreshToast) findViewById(R.id.pullrefreshtoast);
	}

	@Override
	public void run() {
		invalidate();
	}

	private void repaint() {
		post(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (mList == null)
			return false;
		if (mList.getChildCount() == 0)
			return false;
		// The header branch runs only when the first item touches the top edge and refresh is
		// enabled. Otherwise the footer branch runs when the last adapter item is visible and
		// load-more is enabled.
		if(mList.getFirstVisiblePosition() == 0 &&
				mList.getChildAt(0).getTop() == 0 &&
				mList.getReflashEnable()){
			switch (mCurrentType) {
			case TYPE_CLOSE:
				// distanceY is the previous minus the current position, so a negative value means
				// the finger moves down. A clear downward step starts TYPE_MOVE and plays the
				// pulling sound 10 ms later.
				if (distanceY < -SCROLL_TOLERANCE_PIXEL) {
					this.postDelayed(new Runnable() {
							@Override
							public void run() {
								snd.play(soundPulling, 1, 1, 0, 0, 1);
							}
						}, 10);
					mCurrentType = TYPE_MOVE;
					mAnimType = 0;
					return true;
				} else
					return false;
			case TYPE_UPDATE:
				// While the header is held open, an upward drag snaps it shut and hides it. Once
				// it is fully shut, the list may scroll again.
				if (distanceY > 0) {
					mList.setListViewCanScroll(false);
				}
				if (distanceY > SCROLL_TOLERANCE_PIXEL) {
					if (mHeader.getTop() > -MIN_HEADER_HEIGHT) {
						mHeader.layout(0, -MIN_HEADER_HEIGHT,
								mHeader.getMeasuredWidth(), 0);
						mList.layout(0, 0, mList.getMeasuredWidth(),
								mList.getMeasuredHeight() + MIN_HEADER_HEIGHT);
						mHeader.setVisibility(View.GONE);
						return true;
					} else
						mList.setListViewCanScroll(true);
					return false;
				} else if (distanceY < -SCROLL_TOLERANCE_PIXEL) {
					if (mHeader.getTop() < 0) {
						mHeader.setVisibility(View.VISIBLE);
						return true;
					} else
						return false;
				}
				break;
			case TYPE_MOVE:
				if (distanceY > -SCROLL_TOLERANCE_PIXEL) {
					mList.setListViewCanScroll(false);
				}
				if (distanceY < -SCROLL_TOLERANCE_PIXEL) {
					// caculateMove ignores its top argument, so header and list move by the same
					// amount. For example, distanceY -10 gives -5, and both views move 5 pixels
					// down.
					mHeader.offsetTopAndBottom(-mDynamics.caculateMove(
							(int) distanceY, mHeader.getTop()));
					mList.offsetTopAndBottom(-mDynamics.caculateMove(
							(int) distanceY, mHeader.getTop()));
					repaint();
					// pull() is called once per drag, when the header top first passes the
					// tolerance.
					if (mHeader.getTop() > SCROLL_TOLERANCE_PIXEL
							&& mAnimType == 0) {
						mHeader.pull(lastTime);
						mAnimType = 1;
					}
					return true;
				} else if (distanceY > SCROLL_TOLERANCE_PIXEL) {
					if (mHeader.getTop() > -MIN_HEADER_HEIGHT) {
						int movePixes = mDynamics.caculateMove((int) distanceY,
								mHeader.getTop());
						// Stops the header from going above its closed position. With a header
						// height of 60 and top -50, distanceY 30 gives 15, which would reach -65,
						// so the move becomes 60 - 50 = 10 and the top lands at -60.
						if (mHeader.getTop() - movePixes < -MIN_HEADER_HEIGHT) {
							movePixes = MIN_HEADER_HEIGHT
									- Math.abs(mHeader.getTop());
						}
						mHeader.offsetTopAndBottom(-movePixes);
						mList.offsetTopAndBottom(-movePixes);
						repaint();
						if (mHeader.getTop() < SCROLL_TOLERANCE_PIXEL
								&& mAnimType == 1) {
							mHeader.release(lastTime);
							mAnimType = 0;
						}
						return true;
					} else {
						// The header is fully closed, so the drag ends and requestLayout puts the
						// views back in their laid-out positions.
						mCurrentType = TYPE_CLOSE;
						requestLayout();
						return false;
					}
				}
				break;
			}
		}else if(mList.getLastVisiblePosition() >= mList.getAdapter().getCount() - 1 &&
				mList.getLoadMoreEnable()){
			switch (mFooterType) {
			case TYPE_FOOTER_CLOSE:
				if(distanceY > -SCROLL_TOLERANCE_PIXEL){
					// Footer dragging starts only when the last child's bottom equals the list's
					// bottom.
					if(mList.getBottom() == mList.getChildAt(mList.getChildCount() -1).getBottom())
						mFooterType = TYPE_FOOTER_MOVE;
				}else
					return false;
				break;
			case TYPE_FOOTER_MOVE:
				if(distanceY < SCROLL_TOLERANCE_PIXEL){
					mList.setListViewCanScroll(false);
				}
				if(distanceY > SCROLL_TOLERANCE_PIXEL){
					// A finger moving up lifts the list by half the distance and adds that to
					// footerMovingPixels.
					int movePixes = mDynamics.caculateMove(
							(int)distanceY, mList.getBottom());
					mList.offsetTopAndBottom(-movePixes);
					repaint();
					footerMovingPixels += movePixes;
				}
				if(distanceY < -SCROLL_TOLERANCE_PIXEL){
					int movePixes = mDynamics.caculateMove(
							(int)distanceY, mList.getBottom());
					// Stops the list from going below where it started. With footerMovingPixels 8,
					// distanceY -20 gives -10, the sum would be -2, so the move becomes -8 and the
					// total returns to 0.
					if(footerMovingPixels + movePixes <= 0){
						movePixes = -footerMovingPixels;
					}
					mList.offsetTopAndBottom(-movePixes);
					repaint();
					footerMovingPixels += movePixes;
				}
				// Every footer-move scroll is consumed, whatever its direction.
				return true;
			}
		}else
			repaint();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		// On release, a header that never passed the tolerance closes without a toast. Otherwise
		// the listener is told to refresh and the header is held open.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (mCurrentType == TYPE_MOVE) {
				if(mList.getReflashEnable()){
					mList.setListViewCanScroll(true);
					if (mHeader.getTop() < SCROLL_TOLERANCE_PIXEL) {
						scrollClose(false);
					} else {
						refreshData(true);
						scrollUpdate();
					}
				}
			}
			if (mFooterType == TYPE_FOOTER_MOVE) {
				if(mList.getLoadMoreEnable()){
					mList.setListViewCanScroll(true);
					scrollCloseFooter();
				}
			}
		}
		// The other resting states also give scrolling back to the list on release.
		if (ev.getAction() == MotionEvent.ACTION_UP
				&& mCurrentType == TYPE_CLOSE)
			mList.setListViewCanScroll(true);
		if (ev.getAction() == MotionEvent.ACTION_UP
				&& mCurrentType == TYPE_UPDATE)
			mList.setListViewCanScroll(true);
		if (ev.getAction() == MotionEvent.ACTION_UP
				&& mFooterType == TYPE_FOOTER_CLOSE)
			mList.setListViewCanScroll(true);
		if (ev.getAction() == MotionEvent.ACTION_UP
				&& mFooterType == TYPE_FOOTER_UPDATE)
			mList.setListViewCanScroll(true);

		// The detector only watches; the event still reaches the children.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * caculateMove uses integer division, so odd distances lose a pixel, for example 5 becomes 2.
	 */
	class Dynamics {

		// Damps the drag: the view moves half as far as the finger
		public int caculateMove(int distanceY, int top) {
			return  distanceY / 2;
		}

	}

	/**
	 * Moves both views up by the header top so the header lands at 0, then animates them from that
	 * old offset down to 0 over 300 ms. With top 40, both views jump up by 40 and slide from +40
	 * to 0. updateAnim then calls update on the header.
	 */
	private void scrollUpdate() {
		isUpdate = true;
		mCurrentType = TYPE_UPDATE;
		int distance = mHeader.getTop();
		mList.offsetTopAndBottom(-distance);
		repaint();
		mHeader.offsetTopAndBottom(-distance);
		addAnimation(mList, null, distance, 0, 300);
		addAnimation(mHeader, updateAnim, distance, 0, 300);
	}

	/**
	 * isUpdate false and requestLayout let onLayout put the header back above the top. The
	 * animation starts MIN_HEADER_HEIGHT plus the old top below that, so the header appears to
	 * slide up from where it was.
	 */
	private void scrollClose(boolean isShowToast) {
		isUpdate = false;
		mHeader.setVisibility(View.VISIBLE);
		mHeader.requestLayout();
		addAnimation(mList, null, MIN_HEADER_HEIGHT + mHeader.getTop(), 0, 800);
		// Takes the toast path only when a toast has content; that header animation sets no
		// listener, because onRefreshComplete already passed closeAnim to mToast.show.
		if(isShowToast && !mToast.isEmptyContent())
			addToastAnim(closeAnim, MIN_HEADER_HEIGHT + mHeader.getTop(), 0, 800);
		else
			addAnimation(mHeader, closeAnim, MIN_HEADER_HEIGHT + mHeader.getTop(), 0, 800);
	}
	
	/**
	 * There is no onScroll case for TYPE_FOOTER_UPDATE, so setting it first stops further footer
	 * drags. addFooterAnim reads footerMovingPixels before it is cleared.
	 */
	private void scrollCloseFooter(){
		mFooterType = TYPE_FOOTER_UPDATE;
		addFooterAnim(mList, footerCloseAnim, -footerMovingPixels, 0, 500);
		footerMovingPixels = 0;
	}

	private void addAnimation(View viewTarget,
			AnimationListener animationListener, int fromYDelta, int toYDelta,
			int duration) {
		TranslateAnimation translateAnim = new TranslateAnimation(0, 0,
				fromYDelta, toYDelta);
		translateAnim.setInterpolator(new DecelerateInterpolator());
		translateAnim.setDuration(duration);
		translateAnim.initialize(getWidth(), getHeight(), getWidth(),
				getHeight());
		viewTarget.startAnimation(translateAnim);
		if (animationListener != null)
			translateAnim.setAnimationListener(animationListener);
	}
	
	private void addFooterAnim(View viewTarget,
			AnimationListener animationListener, int fromYDelta, int toYDelta,
			int duration) {
		// Puts the list back at its resting position before the animation starts it at
		// -footerMovingPixels and slides it down to 0.
		mList.offsetTopAndBottom(footerMovingPixels);
		repaint();
		addAnimation(viewTarget, animationListener, fromYDelta, toYDelta, duration);
	}
	
	private void addToastAnim(AnimationListener animationListener, int fromYDelta,
			int toYDelta, int duration){
		TranslateAnimation toastAnim = new TranslateAnimation(0, 0, 
				fromYDelta, toYDelta);
		toastAnim.setInterpolator(new DecelerateInterpolator());
		toastAnim.setDuration(duration);
		toastAnim.initialize(getWidth(), getHeight(), getWidth(), getHeight());
		mHeader.startAnimation(toastAnim);
	}

	private AnimationListener closeAnim = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The header has closed, so the state returns to TYPE_CLOSE, and the header and toast
			// are reset with the last success time.
			mCurrentType = TYPE_CLOSE;
			mHeader.reset(lastTime);
			mToast.reset();
		}

	};

	private AnimationListener updateAnim = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Header update is posted to run after the animation callback has returned.
			PullRefreshView.this.post(new Runnable() {

				@Override
				public void run() {
					mHeader.update(lastTime);
				}

			});
		}

	};
	
	private AnimationListener footerCloseAnim = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Asks for more data only when hasMoreData is true; otherwise the footer goes straight
			// back to closed.
			if(hasMoreData){
				mFooterType = TYPE_FOOTER_UPDATE;
				mList.getFooter().update();
				loadMoreData(true);
			}
			else
				mFooterType = TYPE_FOOTER_CLOSE;
		}

	};

	public PullRefreshListView getListView() {
		return this.mList;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	public void refreshData(boolean isDrag) {
		if (this.mOnRefreshListener != null)
			this.mOnRefreshListener.onRefresh(isDrag);
	}
	
	public void loadMoreData(boolean isDrag){
		if(this.mOnRefreshListener != null)
			this.mOnRefreshListener.onLoadMore(isDrag);
	}

	public void onRefreshComplete(boolean success) {
		onRefreshComplete(success, null);
	}

	public void onRefreshComplete(boolean success, final String toastMsg) {
		onRefreshComplete(success, toastMsg, true);
	}

	public void onRefreshComplete(boolean success, final String toastMsg,
			boolean delay) {
		onRefreshComplete(success, toastMsg, delay, false);
	}

	/**
	 * Shows the toast at once and holds TYPE_UPDATE. The close runs 500 ms later if delay or anim
	 * is set, otherwise on the next loop, so onRefreshComplete(true) waits 500 ms. Only a success
	 * updates lastTime.
	 */
	public void onRefreshComplete(final boolean success,
			final String toastMsg, boolean delay, boolean anim) {
		if(!TextUtils.isEmpty(toastMsg)){
			mToast.show(toastMsg, closeAnim);
			mCurrentType = TYPE_UPDATE;
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				if (!TextUtils.isEmpty(toastMsg)) {
					snd.play(soundLoading, 1, 1, 0, 0, 1);
				}
				if (success)
					lastTime = getCurrentDate();
				scrollClose(true);
			}
		}, delay || anim ? 500 : 0);
	}

	/**
	 * The footer view resets now, and the state returns to TYPE_FOOTER_CLOSE on the next loop.
	 */
	public void onLoadMoreComplete(){
		mList.getFooter().reset();
		post(new Runnable() {
			
			@Override
			public void run() {
				mFooterType = TYPE_FOOTER_CLOSE;
			}
		});
	}
	
	public void refresh() {
		refresh(true);
	}

	/**
	 * Scrolls the list to the first item and shows the header's updating state, then after 50 ms
	 * notifies the listener with isDrag false, and opens the header only when anim is true.
	 */
	public void refresh(final boolean anim) {
		if (!refreshing) {
			refreshing = true;
			mList.requestFocusFromTouch();
			mList.setSelection(0);
			mHeader.update(lastTime);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshData(false);
					if (anim)
						scrollUpdate();
				}
			}, 50);
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}
	
	public void setHasMoreData(boolean hasMoreData){
		this.hasMoreData = hasMoreData;
	}
	
	public boolean hasMoreData(){
		return hasMoreData;
	}
	
	public void setReflashEnable(boolean enable){
		mList.setReflashEnable(enable);
	}
	
	public void setLoadMoreEnable(boolean enable){
		mList.setLoadMoreEnable(enable, true);
	}
	
	public void setLoadMoreEnable(boolean enable, boolean changeFooter){
		mList.setLoadMoreEnable(enable, changeFooter);
	}
	
	/**
	 * Formats the current time as "yyyy-MM-dd HH:mm" in the Asia/Shanghai time zone.
	 */
	public static String getCurrentDate() {
		SimpleDateFormat sdf = getSimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm");
		return sdf.format(new Date());
	}

	/**
	 * Records a refresh done without the header being shown, so the next pull shows the new time.
	 */
	public void onRefreshCompleteBackground() {
		lastTime = getCurrentDate();
		mHeader.reset(lastTime);
	}
	
	/**
	 * Removes the current list and adds the given one; mList then points to the new list.
	 */
	public void setListView(PullRefreshListView list) {
		removeView(mList);
		mList = list;
		addView(mList);
	}
	
	/**
	 * Returns a new format each call with the default pattern, so callers may change the pattern
	 * freely.
	 */
	public static final SimpleDateFormat getSimpleDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.setTimeZone(TIMEZONE_SH);
		return sdf;
	}
	
	public PullRefreshToast getToast(){
		return mToast;
	}

}
