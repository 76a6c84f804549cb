/*
 * Shows up to two live-stream entries side by side, plus a "more" area. setData fills the left
 * slot from the first LiveInfo and, when there are more, the right slot from the second. Each
 * preview image is loaded through the shared ImageLoader with ImageLoaderUtils.sNormalOption.
 * Tapping a slot passes its LiveInfo to OnItemClick, and tapping the more area calls
 * OnMoreClickListener. Neither does anything while no listener is set.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EntertainmentLiveView extends LinearLayout {
	private View mMoreLayout;
	/**
	 * Read at click time, so a listener set after setData still takes effect.
	 */
	private OnItemClickListener mOnItemClickListener;
	private ImageView preViewPic1;
	private TextView liveUserName1;
	private TextView playTimes1;
	private TextView liveVideoName1;
	private ImageView preViewPic2;
	private TextView liveUserName2;
	private TextView playTimes2;
	private TextView liveVideoName2;
	private View leftLayout;
	private View rightLayout;
	
	public interface OnItemClickListener {
		void OnItemClick(LiveInfo liveInfo);
		void OnMoreClickListener();
	}
	
	public EntertainmentLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EntertainmentLiveView(Context context) {
		super(context);
		init();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
	
	private void init() {
		inflate(getContext(), R.layout.enterainment_live_view_layout, this);
		// Stays hidden until setData receives a non-empty list.
		this.setVisibility(View.GONE);
		mMoreLayout = findViewById(R.id.more_layout);
		// This handler is set once here and does not depend on the data.
		mMoreLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.OnMoreClickListener();
				}
			}
		});
		
		preViewPic1 = (ImageView)findViewById(R.id.live_preview_pic);
		liveUserName1 = (TextView)findViewById(R.id.live_username);
		playTimes1 = (TextView)findViewById(R.id.play_times);
		leftLayout = findViewById(R.id.left_layout);
		liveVideoName1 = (TextView)findViewById(R.id.live_video_name);
		
		preViewPic2 = (ImageView)findViewById(R.id.live_preview_pic2);
		liveUserName2 = (TextView)findViewById(R.id.live_username2);
		playTimes2 = (TextView)findViewById(R.id.play_times2);
		rightLayout = findViewById(R.id.right_layout);
		liveVideoName2 = (TextView)findViewById(R.id.live_video_name2);
	}
	
	public void setData(ArrayList<LiveInfo> liveList) {
		// Null or empty input hides the whole view and returns without touching the slots. Entries
		// after the second are ignored.
		if (liveList == null || liveList.size() <= 0) {
			this.setVisibility(View.GONE);
			return;
		} else {
			this.setVisibility(View.VISIBLE);
		}
		if (liveList.size() == 1) { // 只显示一个直播
			final LiveInfo liveInfo = liveList.get(0);
			// INVISIBLE rather than GONE keeps the right slot's space reserved in the layout.
			rightLayout.setVisibility(View.INVISIBLE);
    		ImageLoader.getInstance().displayImage(liveInfo.getImage_url(), preViewPic1, ImageLoaderUtils.sNormalOption);
    		liveUserName1.setText(liveInfo.getNick());
    		playTimes1.setText(liveInfo.getT_count());
    		liveVideoName1.setText(liveInfo.getName());
    		// The listener captures this call's LiveInfo, so each setData replaces the earlier
    		// handler and a click reports the current first entry.
    		leftLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.OnItemClick(liveInfo);
					}
				}
			});
		} else if (liveList.size() > 1) { // 超过一个显示两个直播游戏
			final LiveInfo liveInfo = liveList.get(0);
    		ImageLoader.getInstance().displayImage(liveInfo.getImage_url(), preViewPic1, ImageLoaderUtils.sNormalOption);
    		liveUserName1.setText(liveInfo.getNick());
    		playTimes1.setText(liveInfo.getT_count());
    		liveVideoName1.setText(liveInfo.getName());
    		
    		final LiveInfo liveInfo2 = liveList.get(1);
			// Needed because an earlier one-item call may have left the right slot invisible.
			rightLayout.setVisibility(View.VISIBLE);
    		ImageLoader.getInstance().displayImage(liveInfo2.getImage_url(), preViewPic2, ImageLoaderUtils.sNormalOption);
    		liveUserName2.setText(liveInfo2.getNick());
    		playTimes2.setText(liveInfo2.getT_count());
    		liveVideoName2.setText(liveInfo2.getName());
    		
    		leftLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.OnItemClick(liveInfo);
					}
				}
			});
    		// Bound to the second entry. Each setData call with two or more items replaces this
    		// handler.
    		rightLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.OnItemClick(liveInfo2);
					}
				}
			});
		}
	}
}
