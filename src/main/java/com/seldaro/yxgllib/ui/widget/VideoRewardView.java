/*
 * Shows a video's reward count and a grid of rewarding users, with a button whose taps go to an
 * OnRewardClickListener. setData(VideoRewardInfo) sets the list and count from a result.
 * setData(VideoRewardUser) puts one user at the front and adds one to the count read back from the
 * label. A tap on a grid item whose id is "0" opens the full reward list, and a tap on any other
 * item opens that user's center page. setVideoInfo supplies the strings passed to the full-list
 * screen, so it should run before such taps.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.VideoRewardInfo;
import com.seldaro.yxgllib.model.VideoRewardUser;
import com.seldaro.yxgllib.ui.adapter.VideoRewardAdapter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频Reward布局
 * 
 */
public class VideoRewardView extends LinearLayout implements OnClickListener {
	private TextView mTvRewardNum;
	private TextView mTvNoReward;
	private GridView mGvReward;
	private ImageView mIvReward;
	
	private VideoRewardAdapter mAdapter;
	/**
	 * Handed to the adapter by setDataList. It is null until setData(VideoRewardInfo) runs, so
	 * that call must come before setData(VideoRewardUser), which adds to this list.
	 */
	private List<VideoRewardUser> mList;
	
	private OnRewardClickListener mListener;
	public static interface OnRewardClickListener {
		void onRewardClick();
	}
	
	private String mVideoName;
	private String mVideoAuthor;
	private String mVideoId;
	private String mVideoAuthorId;
	
	public VideoRewardView(Context context) {
		super(context);
		initView();
	}

	public VideoRewardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void setVideoInfo(String videoName, String videoAuthor, String videoId, String videoAuthorId) {
		this.mVideoName = videoName;
		this.mVideoAuthor = videoAuthor;
		this.mVideoId = videoId;
		this.mVideoAuthorId = videoAuthorId;
	}
	
	public void setOnRewardClickListener(OnRewardClickListener listener) {
		this.mListener = listener;		
	}

	public void setData(VideoRewardInfo info) {
		// A null result shows the empty state with "0" and starts a fresh list that later
		// single-user additions can grow.
		if (info == null) {
			mGvReward.setVisibility(GONE);
			mTvRewardNum.setText("0");
			mList = new ArrayList<VideoRewardUser>();
			mTvNoReward.setVisibility(VISIBLE);
		} else {
			String count = info.getCount();
			mList = info.getResult();
			// The count is parsed with YSXUtils.toInt. A positive value shows the raw string, so
			// "12" displays "12" whatever the size of the result list.
			int userCount = YSXUtils.toInt(count);
			if ( userCount > 0) {
				mGvReward.setVisibility(VISIBLE);
				mTvRewardNum.setText(count);
				mAdapter.setDataList(mList, true);
				mTvNoReward.setVisibility(GONE);
			} else if (userCount <= 0 ) {
				mGvReward.setVisibility(GONE);
				mTvRewardNum.setText("0");
				// A zero or negative count discards info's result and starts an empty list for
				// later additions.
				mList = new ArrayList<VideoRewardUser>();
				mTvNoReward.setVisibility(VISIBLE);
			}
		}
	}
	
	public void setData(VideoRewardUser user) {
		// The count comes from the label text, so "3" becomes "4". The first addition after the
		// empty state also swaps the tip for the grid.
		String count = mTvRewardNum.getText().toString();
		int countNum = YSXUtils.toInt(count) + 1;
		mTvRewardNum.setText(String.valueOf(countNum));
		if (mGvReward.getVisibility() != VISIBLE) {
			mGvReward.setVisibility(VISIBLE);
			mTvNoReward.setVisibility(GONE);
		}
		// Inserting at index 0 puts the newest user first, and the adapter is given the updated
		// list again.
		mList.add(0, user);
		mAdapter.setDataList(mList, true);
	}
	
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_reward, this);
		mTvRewardNum = (TextView) view.findViewById(R.id.tv_reward_num);
		mAdapter = new VideoRewardAdapter(getContext(), false);
		mGvReward = (GridView) view.findViewById(R.id.gv_reward);
		mGvReward.setAdapter(mAdapter);
		
		mGvReward.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoRewardUser user = (VideoRewardUser) mAdapter.getItem(position);
				// An item whose id is "0" opens the full reward list with the strings from
				// setVideoInfo. Any other item opens the user center, with its ids and flag
				// converted by YSXUtils.toInt.
				if ("0".equals(user.getId())) {
					IntentForwardUtils.gotoVideoRewardMoreActivity(getContext(), mVideoName, mVideoAuthor, mVideoId, mVideoAuthorId);
				} else {
					String wanbaUserId = user.getWb_uid();
					String ysxUsrid = user.getId();
					String userflag = user.getUser_flag();
					IntentForwardUtils.gotoUserCenterActivity(getContext(), YSXUtils.toInt(wanbaUserId), ysxUsrid, YSXUtils.toInt(userflag), 0);
				}
			}
		});
		mIvReward = (ImageView) view.findViewById(R.id.iv_reward);
		mIvReward.setOnClickListener(this);
		mTvNoReward = (TextView) view.findViewById(R.id.tv_no_reward_tips);
	}

	@Override
	public void onClick(View v) {
		// Only the reward image has this listener, and a null listener makes the tap do nothing.
		if (v == mIvReward) {
			if (mListener != null) {
				mListener.onRewardClick();
			}
		}
	}
	
	 
}
