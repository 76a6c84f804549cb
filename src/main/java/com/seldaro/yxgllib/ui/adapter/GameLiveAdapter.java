/*
 * Feeds a list view with live entries laid out two per row. A flat list of LiveInfo is kept,
 * getCount reports rows, and each row binds the entries at indexes 2*row and 2*row+1 into a left
 * and a right half. Rows are recycled through a ViewHolder stored as the view tag, so fillValue
 * resets every field and click listener on each bind. setDataList appends to or replaces the list
 * and refreshes the view. Taps on either half go to the listener given to setOnItemClickListener,
 * if one is set.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameLiveAdapter extends BaseAdapter{

	/**
	 * Flat list of entries in arrival order; row r owns indexes 2r and 2r+1.
	 */
	private List<LiveInfo> mDataList = new ArrayList<LiveInfo>();
	private Context mContext;
	private LayoutInflater mInflater;
	public GameLiveAdapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Null or empty input returns before anything else, so even with needClear the old entries
	 * stay and no refresh happens. Otherwise the list is optionally cleared, then extended, and
	 * the view is notified.
	 */
	public void setDataList(ArrayList<LiveInfo> datalist, boolean needClear){
		if(datalist == null || datalist.size() == 0){
			return;
		}
		if(needClear)
			mDataList.clear();
		WLog.d("phil", "size : " + datalist.size());
		mDataList.addAll(datalist);
		notifyDataSetChanged();
	}
	/**
	 * Rounds the pair count up: 5 entries give 5/2 + 5%2 = 2 + 1 = 3 rows, and the last row holds
	 * one entry.
	 */
	@Override
	public int getCount() {
		// each row shows two items
		return (mDataList.size() / 2 + mDataList.size() % 2);
	}

	@Override
	public LiveInfo getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A missing tag means the view was not built here, so it is inflated fresh rather than
		// cast.
		if(convertView == null || convertView.getTag() == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.game_live_list_item, parent,false);
			holder.preViewPic1 = (ImageView)convertView.findViewById(R.id.live_preview_pic);
			holder.liveUserName1 = (TextView)convertView.findViewById(R.id.live_username);
			holder.playTimes1 = (TextView)convertView.findViewById(R.id.play_times);
			holder.leftLayout = convertView.findViewById(R.id.left_layout);
			holder.liveVideoName1 = (TextView)convertView.findViewById(R.id.live_video_name);
			holder.preViewPic2 = (ImageView)convertView.findViewById(R.id.live_preview_pic2);
			holder.liveUserName2 = (TextView)convertView.findViewById(R.id.live_username2);
			holder.playTimes2 = (TextView)convertView.findViewById(R.id.play_times2);
			holder.rightLayout = convertView.findViewById(R.id.right_layout);
			holder.liveVideoName2 = (TextView)convertView.findViewById(R.id.live_video_name2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		fillValue(holder,position);
		return convertView;
	}
	private void fillValue(ViewHolder holder , final int position){
		// Turns the row index into the list index of the left entry; row 2 starts at entry 4.
		final int realPostion = 2 * position;
		final LiveInfo liveInfo1 = mDataList.get(realPostion);
		ImageLoader.getInstance().displayImage(liveInfo1.getImage_url(), holder.preViewPic1, ImageLoaderUtils.sNormalOption);
		holder.liveUserName1.setText(liveInfo1.getNick());
		holder.playTimes1.setText(liveInfo1.getT_count());
		holder.liveVideoName1.setText(liveInfo1.getName());
		// The listener is replaced on every bind and captures this row's entry, so a recycled view
		// reports the entry it now shows.
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null)
					mOnItemClickListener.onItemClick(liveInfo1);
			}
		});
		// With an odd count the last row has no right entry. With 5 entries, row 2 gives 4 + 1 >=
		// 5, so the right half is hidden, and INVISIBLE keeps its space in the layout.
		if(realPostion + 1 >=  mDataList.size()){
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}else{
			// Set back to VISIBLE because a recycled view may come from a last row that hid it.
			holder.rightLayout.setVisibility(View.VISIBLE);
			final LiveInfo liveInfo2 = mDataList.get(realPostion + 1);
			ImageLoader.getInstance().displayImage(liveInfo2.getImage_url(), holder.preViewPic2, ImageLoaderUtils.sNormalOption);
			holder.liveUserName2.setText(liveInfo2.getNick());
			holder.playTimes2.setText(liveInfo2.getT_count());
			holder.liveVideoName2.setText(liveInfo2.getName());
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(liveInfo2);
				}
			});
		}
	}
	
	private OnItemClickListener mOnItemClickListener;
	public void setOnItemClickListener(OnItemClickListener listener){
		this.mOnItemClickListener = listener;
	}
	
	public interface OnItemClickListener{
		public void onItemClick(LiveInfo liveInfo);
	}
	class ViewHolder{
		ImageView preViewPic1;
		TextView liveUserName1;
		TextView playTimes1;
		TextView liveVideoName1;
		View leftLayout;
		ImageView preViewPic2;
		TextView liveUserName2;
		TextView playTimes2;
		TextView liveVideoName2;
		View rightLayout;
	}
}
