/*
 * Feeds a list view with videos laid out two per row. A flat list of Video is kept, getCount
 * reports rows, and fillValue binds entries 2*row and 2*row+1 into left and right halves. Each
 * half shows the preview image, title, click count and formatted duration, plus at most one of two
 * badges chosen from the essence and hot flags. Rows are recycled through a ViewHolder tag. After
 * filling, getView passes the row to applySkin from SkinSupportAdapter.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoAdapter extends SkinSupportAdapter{

	private List<Video> mDataList = new ArrayList<Video>();
	private Context mContext;
	private LayoutInflater mInflater;
	public HomeVideoAdapter(Context context){
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * needClear empties the list even when datalist is null, and the view is always notified.
	 * addDataList(null, true) therefore leaves an empty list, as clear() does.
	 */
	public void addDataList(List<Video> datalist , boolean needClear){
		if(needClear)
			mDataList.clear();
		if(datalist != null)
			mDataList.addAll(datalist);
		notifyDataSetChanged();
	}
	/**
	 * Rounds up: 7 videos give 7/2 + 7%2 = 3 + 1 = 4 rows, and the last row has only a left video.
	 */
	@Override
	public int getCount() {
		// each row shows two videos
		return (mDataList.size() / 2 + mDataList.size() % 2);
	}

	@Override
	public Video getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_video_item, parent,false);
			holder.previewImg = (ImageView)convertView.findViewById(R.id.live_preview_pic);
			holder.liveName = (TextView)convertView.findViewById(R.id.live_username);
			holder.playTimes = (TextView)convertView.findViewById(R.id.play_times);
			holder.videoName = (TextView)convertView.findViewById(R.id.live_video_name);
			holder.hotIcon = (TextView)convertView.findViewById(R.id.hot_icon);
			holder.jinghuaIcon = (TextView)convertView.findViewById(R.id.jinghua_icon);
			holder.leftLayout = convertView.findViewById(R.id.left_layout);
			holder.previewImg2 = (ImageView)convertView.findViewById(R.id.live_preview_pic2);
			holder.liveName2 = (TextView)convertView.findViewById(R.id.live_username2);
			holder.playTimes2 = (TextView)convertView.findViewById(R.id.play_times2);
			holder.videoName2 = (TextView)convertView.findViewById(R.id.live_video_name2);
			holder.hotIcon2 = (TextView)convertView.findViewById(R.id.hot_icon2);
			holder.jinghuaIcon2 = (TextView)convertView.findViewById(R.id.jinghua_icon2);
			holder.rightLayout = convertView.findViewById(R.id.right_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		fillValue(holder,position);
		// Called on every bind, after the values are filled, for both new and recycled rows.
		applySkin(convertView);
		return convertView;
	}
	private void fillValue(ViewHolder holder , final int position){
		// Left video's list index; row 3 starts at entry 6.
		final int realPostion = 2 * position;
		Video video1 = mDataList.get(realPostion);
		ImageLoader.getInstance().displayImage(video1.getImage_url(), holder.previewImg, ImageLoaderUtils.sNormalOption);
		holder.videoName.setText(video1.getTitle());
		holder.playTimes.setText(String.valueOf(video1.getClick_num()));
		// The liveName view receives the duration formatted by YSXUtils.formatDurtion.
		holder.liveName.setText(YSXUtils.formatDurtion(video1.getDuration()));
		// Badge choice: essence 1 with hot 0 or 1 shows only the jinghua badge, and essence 0 with
		// hot 1 shows only the hot badge. Any other combination, including values other than 0 and
		// 1, hides both. Both visibilities are set in every branch because rows are recycled.
		if(video1.getEssence() == 1 && video1.getV_hot() == 1){
			holder.jinghuaIcon.setVisibility(View.VISIBLE);
			holder.hotIcon.setVisibility(View.GONE);
		}else if(video1.getEssence() == 1 && video1.getV_hot() == 0){
			holder.jinghuaIcon.setVisibility(View.VISIBLE);
			holder.hotIcon.setVisibility(View.GONE);
		}else if(video1.getEssence() == 0 && video1.getV_hot() == 1){
			holder.jinghuaIcon.setVisibility(View.GONE);
			holder.hotIcon.setVisibility(View.VISIBLE);
		}else{
			holder.jinghuaIcon.setVisibility(View.GONE);
			holder.hotIcon.setVisibility(View.GONE);
		}
		// With 7 videos, row 3 gives 6 + 1 >= 7, so the right half is hidden but keeps its space.
		// Otherwise the right half is made visible again, since a recycled row may have hidden it.
		if(realPostion + 1 >=  mDataList.size()){
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}else{
			holder.rightLayout.setVisibility(View.VISIBLE);
			Video video2 = mDataList.get(realPostion + 1);
			ImageLoader.getInstance().displayImage(video2.getImage_url(), holder.previewImg2, ImageLoaderUtils.sNormalOption);
			holder.videoName2.setText(video2.getTitle());
			holder.playTimes2.setText(String.valueOf(video2.getClick_num()));
			holder.liveName2.setText(YSXUtils.formatDurtion(video2.getDuration()));
			// The right video follows the same badge rules as the left one.
			if(video2.getEssence() == 1 && video2.getV_hot() == 1){
				holder.jinghuaIcon2.setVisibility(View.VISIBLE);
				holder.hotIcon2.setVisibility(View.GONE);
			}else if(video2.getEssence() == 1 && video2.getV_hot() == 0){
				holder.jinghuaIcon2.setVisibility(View.VISIBLE);
				holder.hotIcon2.setVisibility(View.GONE);
			}else if(video2.getEssence() == 0 && video2.getV_hot() == 1){
				holder.jinghuaIcon2.setVisibility(View.GONE);
				holder.hotIcon2.setVisibility(View.VISIBLE);
			}else{
				holder.jinghuaIcon2.setVisibility(View.GONE);
				holder.hotIcon2.setVisibility(View.GONE);
			}
		}
	}
	
	public void clear(){
		this.mDataList.clear();
		this.notifyDataSetChanged();
	}

	
	class ViewHolder{
		ImageView previewImg;
		TextView liveName;
		TextView videoName;
		TextView playTimes;
		TextView hotIcon;
		TextView jinghuaIcon;
		View leftLayout;
		ImageView previewImg2;
		TextView liveName2;
		TextView videoName2;
		TextView playTimes2;
		TextView hotIcon2;
		TextView jinghuaIcon2;
		View rightLayout;
	}

}
