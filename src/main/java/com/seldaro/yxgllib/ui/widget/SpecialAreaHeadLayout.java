/*
 * Header that shows forum user lists in a pager linked to a tab indicator. Tapping a tab moves the
 * pager, and swiping the pager selects the tab. Both paths record the current page in
 * mActiveKinds, which is reported to the outside listener when the adapter's "more" action is
 * clicked. Item clicks from the adapter are forwarded to the same listener.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.ZqUserInfoPagerAdapter;

import java.util.List;

public class SpecialAreaHeadLayout extends LinearLayout implements HomeZqPageIndicator.OnTabReselectedListener {

	private MainPager mViewPager;
	private ZqUserInfoPagerAdapter mAdapter;
	private ActiveUserIndicator mIndicator;
	/**
	 * Index of the page last selected through either the indicator or the pager; it starts at 0 to
	 * match the initial selection made in init.
	 */
	private int mActiveKinds;
	
	
	/**
	 * Must be set through setOnMoreActionClick before the adapter fires any callback, because both
	 * callbacks call it directly.
	 */
	private OnMoreActiveRankClickListener mListener;
	
	

	public SpecialAreaHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpecialAreaHeadLayout(Context context) {
		super(context);
		init();
	}

	public void setOnMoreActionClick(OnMoreActiveRankClickListener listener) {
		mListener = listener;
	}
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		inflate(getContext(), R.layout.specialheader, this);
		mViewPager = (MainPager) findViewById(R.id.userInfo_viewpager);
		mAdapter = new ZqUserInfoPagerAdapter(getContext(), mViewPager);
		mViewPager.setAdapter(mAdapter);
		mIndicator = (ActiveUserIndicator) this.findViewById(R.id.indicator);
		mIndicator.setOnIndictorListener(new com.seldaro.yxgllib.ui.widget.ActiveUserIndicator.OnIndictorChangedListener() {
			
			@Override
			public void onIndictorChanged(int pos) {
				mViewPager.setCurrentItem(pos);
				mActiveKinds = pos;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				mIndicator.setSelected(position);
				mActiveKinds = position;
			}
		});
		
		// Starts the indicator and the pager on the first page so that they agree with
		// mActiveKinds, which defaults to 0.
		mIndicator.setSelected(0);
		mViewPager.setCurrentItem(0);
		mAdapter.setOnMoreActiveClickListener(new ZqUserInfoPagerAdapter.OnMoreActiveClickListener() {
			
			@Override
			public void onMoreClick() {
				mListener.onMoreActiveClick(mActiveKinds);
			}

			@Override
			public void onItemClick(CSProto.StForumUser user) {
				mListener.onItemClick(user);
				
			}
		});
	}


	@Override
	public void onTabReselected(int position) {
		
	}

	public void setData(List<CSProto.StForumUser> activeUserList,List<CSProto.StForumUser> activeExpertList) {
		// The adapter is updated whenever at least one list is non-null, and a single null list is
		// passed through as is; a call with both lists null keeps the previous data.
		if(activeUserList!= null || activeExpertList != null){
			mAdapter.setData(activeUserList, activeExpertList);
		}
		
	}

	public interface OnMoreActiveRankClickListener {
		public void onMoreActiveClick(int specialAreaActiveType);
		public void onItemClick(CSProto.StForumUser user);
	}

}
