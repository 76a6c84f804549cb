/*
 * A four-tab bar in which each tab is a LinearLayout row holding a TextView label. A tap, or
 * onClickItem simulating one through performClick, goes to onClick. onClick maps the tapped row to
 * an index from 0 to 3, highlights that label through setSelectedItem and then reports the index
 * to the OnClickCallBack. Calling setSelectedItem directly changes only the highlight and
 * mCurrentPosition and does not call back. isForthViewShow(true) must come before setData for the
 * fourth label to be filled.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class VideoContentNavigationBar extends LinearLayout implements OnClickListener {
	private View mLeftEmptyView;
	private View mRightEmptyView;
	private LinearLayout mLlFirstModularItem;
	private LinearLayout mLlSecondModularItem;
	private LinearLayout mLlThirdModularItem;
	private LinearLayout mLlForthModularItem;
	private TextView mTvFirstModularItem;
	private TextView mTvSecondModularItem;
	private TextView mTvThirdModularItem;
	private TextView mTvForthModularItem;
	
	private OnClickCallBack mCallBack;
	/**
	 * The last index given to setSelectedItem. That method stores any int, so this can also be -1
	 * or out of range.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Decides whether setData reads a fourth entry. It stays false until isForthViewShow(true) is
	 * called.
	 */
	private boolean isShowForthItem;
	
	
	public VideoContentNavigationBar(Context context) {
		super(context);
		initView();
	}

	public VideoContentNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VideoContentNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		initView();
	}

	public VideoContentNavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_video_content_navigation_bar, this);
		mLeftEmptyView = findViewById(R.id.left_empty_view);
		mRightEmptyView = findViewById(R.id.right_empty_view);
		
		mLlFirstModularItem = (LinearLayout) findViewById(R.id.ll_first_modular_item);
		mLlSecondModularItem = (LinearLayout) findViewById(R.id.ll_second_modular_item);
		mLlThirdModularItem = (LinearLayout) findViewById(R.id.ll_third_modular_item);
		mLlForthModularItem = (LinearLayout) findViewById(R.id.ll_forth_modular_item);
		
		mTvFirstModularItem = (TextView) findViewById(R.id.tv_first_modular);
		mTvSecondModularItem = (TextView) findViewById(R.id.tv_second_modular);
		mTvThirdModularItem = (TextView) findViewById(R.id.tv_third_modular);
		mTvForthModularItem = (TextView) findViewById(R.id.tv_forth_modular);
		
		mLlFirstModularItem.setOnClickListener(this);
		mLlSecondModularItem.setOnClickListener(this);
		mLlThirdModularItem.setOnClickListener(this);
		// The whole row is the click target, not just its label, and onClick compares against
		// these row views.
		mLlForthModularItem.setOnClickListener(this);
	}

	public static interface OnClickCallBack {
		public void onSelectedItem(int index);
	}
	
	public void setCallBack(OnClickCallBack callback) {
		this.mCallBack = callback;
	}
	
	public void isForthViewShow(boolean isShow) {
		if (isShow) {
			mLlForthModularItem.setVisibility(View.VISIBLE);
		} else {
			mLlForthModularItem.setVisibility(View.GONE);
		}
		isShowForthItem = isShow;
	}
	
	/**
	 * The entries are string resource ids, not text. The array needs at least three entries, or
	 * four once the fourth tab is shown. For example, {a, b, c} with the fourth tab shown throws
	 * ArrayIndexOutOfBoundsException at index 3.
	 */
	public void setData(int[] strings) {
		mTvFirstModularItem.setText(strings[0]);
		mTvSecondModularItem.setText(strings[1]);
		mTvThirdModularItem.setText(strings[2]);
		if(isShowForthItem) {
			mTvForthModularItem.setText(strings[3]);
		}
	}
	
	public void showEmptyView() {
		mLeftEmptyView.setVisibility(View.VISIBLE);
		mRightEmptyView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// This stays -1 if the view is not one of the four rows, which clears every highlight and
		// reports -1 to the callback.
		int clickItemNum = -1;
		if (v == mLlFirstModularItem) {
			clickItemNum = 0;
		} else if (v == mLlSecondModularItem) {
			clickItemNum = 1;
		} else if (v == mLlThirdModularItem) {
			clickItemNum = 2;
		} else if (v == mLlForthModularItem) {
			clickItemNum = 3;
		}
		
		// The highlight is updated before the callback runs, so getCurrentPosition called inside
		// onSelectedItem already returns the new index.
		setSelectedItem(clickItemNum);
		
		if (mCallBack != null) {
			mCallBack.onSelectedItem(clickItemNum);
		}
	}
	
	/**
	 * performClick runs the onClick path, so the callback fires just as it does for a real tap.
	 * Positions outside 0 to 3 do nothing.
	 */
	public void onClickItem(int position) {
		switch (position) {
		case 0:
			mLlFirstModularItem.performClick();
			break;
		case 1:
			mLlSecondModularItem.performClick();
			break;
		case 2:
			mLlThirdModularItem.performClick();
			break;
		case 3:
			mLlForthModularItem.performClick();
			break;

		default:
			break;
		}
	}
	
	public void setSelectedItem(int position) {
		// All four labels are cleared first, so at most one stays selected. An index outside 0 to
		// 3 leaves none selected but is still stored.
		mTvFirstModularItem.setSelected(false);
		mTvSecondModularItem.setSelected(false);
		mTvThirdModularItem.setSelected(false);
		mTvForthModularItem.setSelected(false);
		switch (position) {
		case 0:
			mTvFirstModularItem.setSelected(true);
			break;
		case 1:
			mTvSecondModularItem.setSelected(true);
			break;
		case 2:
			mTvThirdModularItem.setSelected(true);
			break;
		case 3:
			mTvForthModularItem.setSelected(true);
			break;
		default:
			break;
		}
		
		mCurrentPosition = position;
	}
	
	public int getCurrentPosition() {
		return mCurrentPosition;
	}
}
