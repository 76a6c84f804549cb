/*
 * Holds reward users for a grid of avatars, in one of two modes fixed by the constructor flag. In
 * detail mode, setDataList shows every user passed to it. Otherwise users build up in
 * mNineDataList, and the visible list is rebuilt from them, capped at six users plus a "more"
 * tile. getView inflates a row when no tagged view is given and sets the avatar from the user's
 * head image URL.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.VideoRewardUser;
import com.seldaro.yxgllib.ui.widget.HeadView;

import java.util.ArrayList;
import java.util.List;

public class VideoRewardAdapter extends BaseAdapter{
	private List<VideoRewardUser> mDataList = new ArrayList<VideoRewardUser>();
	private List<VideoRewardUser> mNineDataList = new ArrayList<VideoRewardUser>();
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean isRewardDetail ;
	class ViewHolder{
		HeadView headView;
	}
	
	public VideoRewardAdapter(Context context,boolean isRewardDetail) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.isRewardDetail = isRewardDetail;
	}
	
	public void setDataList(List<VideoRewardUser> list,boolean needClear){
		if(isRewardDetail){
			
			if(needClear){
				mDataList.clear();
			}
			
			mDataList.addAll(list);
			notifyDataSetChanged();
		}else{
			// In the capped mode, needClear only decides whether earlier users are forgotten; the
			// visible list is emptied either way.
			if(needClear){
				mNineDataList.clear();
				mDataList.clear();
			}
			
			mNineDataList.addAll(list);
			mDataList.clear();
			
			// Above six users, the first six are shown and a placeholder with the "more" drawable
			// and id "0" is added. The visible tiles are rebuilt from every user received so far
			// on each call.
			if(mNineDataList.size() > 6){
				// For example, nine users received so far give tiles for the first six plus one
				// "more" tile, seven in all; exactly six users give six tiles and no "more" tile.
				for(int i= 0 ; i< 6 ;i++ ){
					
					mDataList.add(mNineDataList.get(i));
				}
				
				if(mNineDataList.size() > 6){
					
					VideoRewardUser item = new VideoRewardUser();
					// The placeholder's head URL points to a drawable resource, so it goes through
					// the same setHead call as real avatars.
					item.setHead_image_url("drawable://" + R.drawable.more_dashang_users);
					item.setId("0");
					mDataList.add(item);
				}
			}else{
				
				mDataList.addAll(mNineDataList);
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends straight to the visible list, bypassing mNineDataList and the six-tile cap.
	 */
	public void setNineDataList(List<VideoRewardUser> list,boolean needClear){
		if(needClear){
			mDataList.clear();
		}
		
		mDataList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return mDataList.size();
	}
	
	@Override
	public VideoRewardUser getItem(int position) {
		
		return mDataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		VideoRewardUser  rewardInfo = getItem(position);
		
		if( (convertView != null) && (convertView.getTag() != null)){
			
			holder =(ViewHolder)convertView.getTag();
		}else{
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.dashang_userview_item_layout , parent,false);
			holder.headView = (HeadView)convertView.findViewById(R.id.headView);
			
		}
		
		fillValue(holder,position,rewardInfo);
		
		return convertView;
	}
	
	private void fillValue(ViewHolder holder,int postion,VideoRewardUser rewardInfo){
		holder.headView.setHead(rewardInfo.getHead_image_url());
	}

	

}
