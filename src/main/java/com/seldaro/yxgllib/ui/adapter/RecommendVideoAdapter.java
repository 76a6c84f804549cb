/*
 * Shows a flat list of videos two per row, so row p shows entries 2p and 2p+1. getCount rounds up
 * for an odd count, and then the last row's right half is hidden. Each half opens its video
 * through IntentForwardUtils when clicked and shows a preview image, title, click count, duration
 * and at most one badge. addDataList appends or replaces entries and always redraws.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommendVideoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Flat list; rows pair consecutive entries rather than holding pairs.
	 */
	private List<Video> mDataList = new ArrayList<Video>();

	public RecommendVideoAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * With needClear true and a null list, the rows become empty.
	 */
	public void addDataList(List<Video> datalist, boolean needClear) {
		if (needClear) {
			mDataList.clear();
		}
		if (datalist != null) {
			mDataList.addAll(datalist);
		}
		notifyDataSetChanged();
	}

	// each row shows two videos
	@Override
	public int getCount() {
		// Rounds up, for example 5 videos give 5/2 + 5%2 = 2 + 1 = 3 rows and 4 videos give 2.
		return mDataList.size() / 2 + mDataList.size() % 2;
	}

	@Override
	public Video getItem(int position) {
		// Indexes the flat list directly, so the result is not the first video of row position;
		// fillValue uses position * 2 for that.
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view without a holder tag is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_video_item, parent, false);
			holder.previewImg = (ImageView) convertView.findViewById(R.id.live_preview_pic);
			holder.liveName = (TextView) convertView.findViewById(R.id.live_username);
			holder.playTimes = (TextView) convertView.findViewById(R.id.play_times);
			holder.videoName = (TextView) convertView.findViewById(R.id.live_video_name);
			holder.hotIcon = (TextView) convertView.findViewById(R.id.hot_icon);
			holder.jinghuaIcon = (TextView) convertView.findViewById(R.id.jinghua_icon);
			holder.leftLayout = convertView.findViewById(R.id.left_layout);

			holder.previewImg2 = (ImageView) convertView.findViewById(R.id.live_preview_pic2);
			holder.liveName2 = (TextView) convertView.findViewById(R.id.live_username2);
			holder.playTimes2 = (TextView) convertView.findViewById(R.id.play_times2);
			holder.videoName2 = (TextView) convertView.findViewById(R.id.live_video_name2);
			holder.hotIcon2 = (TextView) convertView.findViewById(R.id.hot_icon2);
			holder.jinghuaIcon2 = (TextView) convertView.findViewById(R.id.jinghua_icon2);
			holder.rightLayout = convertView.findViewById(R.id.right_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		fillValue(holder, position);
		return convertView;
	}

	private void fillValue(ViewHolder holder, int position) {
		// Row 2 shows videos 4 and 5 of the flat list.
		final int realPostion = position * 2;
		final Video video1 = mDataList.get(realPostion);
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentForwardUtils.gotoVideoWatchingActivity(mContext, video1);
			}
		});
		ImageLoader.getInstance().displayImage(video1.getImage_url(), holder.previewImg, ImageLoaderUtils.sNormalOption);
		holder.videoName.setText(video1.getTitle());
		holder.playTimes.setText(String.valueOf(video1.getClick_num()));
		// Despite the field name, this view shows the video's duration formatted by
		// YSXUtils.formatDurtion.
		holder.liveName.setText(YSXUtils.formatDurtion(video1.getDuration()));

		// An essence value of 1 shows the jinghua icon whatever the hot value is. The hot icon
		// shows only for essence 0 with hot 1, and any other values hide both.
		if (video1.getEssence() == 1 && video1.getV_hot() == 1) {
			holder.jinghuaIcon.setVisibility(View.VISIBLE);
			holder.hotIcon.setVisibility(View.GONE);
		} else if (video1.getEssence() == 1 && video1.getV_hot() == 0) {
			holder.jinghuaIcon.setVisibility(View.VISIBLE);
			holder.hotIcon.setVisibility(View.GONE);
		} else if (video1.getEssence() == 0 && video1.getV_hot() == 1) {
			holder.jinghuaIcon.setVisibility(View.GONE);
			holder.hotIcon.setVisibility(View.VISIBLE);
		} else {
			holder.jinghuaIcon.setVisibility(View.GONE);
			holder.hotIcon.setVisibility(View.GONE);
		}

		// With 5 videos, row 2 has realPostion 4 and 4 + 1 >= 5, so the right half is hidden;
		// INVISIBLE keeps its space in the layout, unlike GONE.
		if (realPostion + 1 >= mDataList.size()) {
			holder.rightLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.rightLayout.setVisibility(View.VISIBLE);
			final Video video2 = mDataList.get(realPostion + 1);
			// The listener is rebound on every fill, so a recycled row opens the video it now
			// shows.
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentForwardUtils.gotoVideoWatchingActivity(mContext, video2);
				}
			});
			ImageLoader.getInstance().displayImage(video2.getImage_url(), holder.previewImg2, ImageLoaderUtils.sNormalOption);
			holder.videoName2.setText(video2.getTitle());
			holder.playTimes2.setText(String.valueOf(video2.getClick_num()));
			holder.liveName2.setText(YSXUtils.formatDurtion(video2.getDuration()));
			if (video2.getEssence() == 1 && video2.getV_hot() == 1) {
				holder.jinghuaIcon2.setVisibility(View.VISIBLE);
				holder.hotIcon2.setVisibility(View.GONE);
			} else if (video2.getEssence() == 1 && video2.getV_hot() == 0) {
				holder.jinghuaIcon2.setVisibility(View.VISIBLE);
				holder.hotIcon2.setVisibility(View.GONE);
			} else if (video2.getEssence() == 0 && video2.getV_hot() == 1) {
				holder.jinghuaIcon2.setVisibility(View.GONE);
				holder.hotIcon2.setVisibility(View.VISIBLE);
			} else {
				holder.jinghuaIcon2.setVisibility(View.GONE);
				holder.hotIcon2.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Holds the views of the left half, then the same set with suffix 2 for the right half.
	 */
	class ViewHolder {
		ImageView previewImg;
		TextView videoName;
		TextView liveName;
		TextView playTimes;
		TextView hotIcon;
		TextView jinghuaIcon;
		View leftLayout;

		ImageView previewImg2;
		TextView videoName2;
		TextView liveName2;
		TextView playTimes2;
		TextView hotIcon2;
		TextView jinghuaIcon2;
		View rightLayout;
	}

}
