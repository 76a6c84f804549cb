/*
 * Binds a list of feed posts to list rows and, when a recommended user is set, inserts one extra
 * row at position 2 for that user. Every position-based method (getCount, getItem, setItem,
 * getView) applies the same mapping: rows before 2 map straight to feed indexes, row 2 is the
 * user, and later rows map to the feed index one lower. Feed rows reuse recycled views through a
 * ViewHolder tag and are filled by syncItem. The user row is inflated fresh on each request. New
 * pages go through addDataList, which drops feeds whose id is already held.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedsAdapter extends BaseAdapter {

	/**
	 * Corner radius passed to the circle display option used for the game logo in the filter
	 * header.
	 */
	private static final int RADIUS = 27;
	// 推荐用户显示在前两条feeds之后
	private static final int TYPE_USER_POSITION = 2;
	/**
	 * The adapter has two view types, feed and recommended user, so the list keeps a separate
	 * recycle pool for each.
	 */
	private static final int ITEM_TYPE_COUNT = 2;
	public static final int ITEM_TYPE_FEEDS = 0;
	public static final int ITEM_TYPE_USER = 1;
	private Context mContext;
	private DisplayImageOptions mHeaderOptions;
	private List<CSProto.FeedStruct> mDataList;
	private LayoutInflater mInflater;
	private View.OnClickListener mClickListener;
	
	/**
	 * While this is null, no user row is inserted and every row is a feed.
	 */
	private CSProto.RecommendStruct mRecoUser = null;
	
	static class ViewHolder {
		HeadView avatar;
		ImageView preview_pic;
		TextView author;
		TextView type;
		TextView userId;
		TextView time;
		TextView support;
		TextView title;
		TextView commentTv1,commentTv2,commentTvTips;
		RelativeLayout video_info;
		TextView duration, play_count;
		//滤镜白色视图
		RelativeLayout dingbgLayout;
		//滤镜顶部logo
		ImageView zqicon,isJingxuan,zqiconBackUp;
	}

	public FeedsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
		mDataList = new ArrayList<CSProto.FeedStruct>();
	}


	public FeedsAdapter(Context context, View.OnClickListener listener) {
		this(context);
		mClickListener = listener;
	}
	
	/**
	 * Read only when the user row is built; while it is true, the follow button shows the followed
	 * label and background.
	 */
	boolean mHasFollowed = false;
	/**
	 * Calls notifyDataSetChanged so that getCount and the row mapping are recomputed with or
	 * without the user row.
	 */
	public void setRecoUser(CSProto.RecommendStruct data, boolean hasFollowed){
		mHasFollowed = hasFollowed;
		mRecoUser = data;
		FeedsAdapter.this.notifyDataSetChanged(); 
	}

	// 添加item，去掉重复项
	public void addDataList(List<CSProto.FeedStruct> list, boolean needClear) {
		//清空list
		if(needClear){
			// The clear runs before filtering, so after a refresh the incoming list is checked
			// against an empty list and kept whole.
			mDataList.clear();
		}
		// Only feeds whose id is already in the adapter are dropped; two items with the same id
		// inside the same incoming list are both kept.
		mDataList.addAll(removeDuplication(list));
		FeedsAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Builds a new list and leaves the argument untouched; the result keeps the incoming order.
	 */
	private List<CSProto.FeedStruct> removeDuplication(List<CSProto.FeedStruct> list) {
		List<CSProto.FeedStruct> newList = new ArrayList<CSProto.FeedStruct>();
		for (CSProto.FeedStruct fs : list) {
			if (!isDuplicate(fs.getFeedId())) {
				newList.add(fs);
			}
		}
		return newList;
	}

	/**
	 * Linear scan by feed id, so filtering a page of m items against n stored ones costs about n×m
	 * comparisons.
	 */
	private boolean isDuplicate(int feedId) {
		boolean flag = false;
		for (CSProto.FeedStruct mfs : mDataList) {
			if (mfs.getFeedId() == feedId) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	//获取当前列表的数据
	public List<CSProto.FeedStruct> getDataList(){
		// Returns the live backing list; changes made through it reach the adapter but do not call
		// notifyDataSetChanged.
		return mDataList;
	}
	
	@Override
	public int getCount() {
		// The user row is added only once at least two feeds exist. Example: with 5 feeds the list
		// has 6 rows. With 1 feed it stays 1, and the user is not shown.
		int count = mDataList.size();
		if(mRecoUser != null && count >= TYPE_USER_POSITION){
			count += 1;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// The user type is reported for row 2 and also for every row while no recommended user is
		// set.
		int ret = ITEM_TYPE_USER;
		if(mRecoUser == null || position == TYPE_USER_POSITION){
			ret = ITEM_TYPE_USER;
		}else{
			ret = ITEM_TYPE_FEEDS;
		}
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// Returns null for the user row and for positions past getCount. Example with a user set:
		// row 4 returns feed index 3, and row 1 returns feed index 1.
		if(mDataList != null && getCount() > position){
			if(mRecoUser == null){
				o = mDataList.get(position);
			}else if(position != TYPE_USER_POSITION){
				if(position < TYPE_USER_POSITION){
					o =  mDataList.get(position);
				}else{
					o =  mDataList.get(position -1);
				}
			}
		}
		return o;
	}

	/**
	 * Replaces the feed behind a list row using the same row-to-index mapping as getItem. A null
	 * item, or row 2 while a user is set, changes nothing.
	 */
	public void setItem(int position,CSProto.FeedStruct o){
		if(o != null){
			int pos = position;
			if(mRecoUser == null){
				
			}else if(position == TYPE_USER_POSITION){
				return;
			}else{
				if(position < TYPE_USER_POSITION){
					pos = position;
				}else{
					pos = position -1;
				}
			}
			// Removing and then inserting at the same index swaps the element in place and keeps
			// the order of the other feeds.
			mDataList.remove(pos);
			mDataList.add(pos, o);
			FeedsAdapter.this.notifyDataSetChanged(); 
		}
	}
	
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// convertView is passed on only to feed rows. The user row ignores it and inflates a new
		// view.
		if(mRecoUser == null){
			view = getFeedsView(position, convertView, parent);	
		}else {
			if (position == TYPE_USER_POSITION) {
				view = getUserView(parent);
			} else if (position < TYPE_USER_POSITION) {
				view = getFeedsView(position, convertView, parent);
			} else {
				view = getFeedsView(position - 1, convertView, parent);
			}
		}
		return view;
	}

	/**
	 * Inflates without attaching to parent, as an adapter row must. The view has no ViewHolder
	 * tag, so getFeedsView will not reuse it.
	 */
	private View getUserView(ViewGroup parent) {
		View item = mInflater.inflate(R.layout.item_reco_user, parent, false);
		if(mRecoUser != null){
			HeadView hvAvatar = (HeadView)item.findViewById(R.id.hvAvatar);
			TextView tvName = (TextView)item.findViewById(R.id.tvName);
			TextView tvDesc = (TextView)item.findViewById(R.id.tvDesc);
			TextView tvFollow = (TextView)item.findViewById(R.id.tvFollow);
			hvAvatar.setHeadAndFlag(mRecoUser.getUserInfo(), mContext);
			tvName.setText(mRecoUser.getUserInfo().getUserName());
			tvDesc.setText(mRecoUser.getReason());
			// The view is fresh on each call, so the unfollowed look from the layout needs no
			// reset.
			if(mHasFollowed){
				tvFollow.setText("已关注"); 
				// Padding is saved and restored because setting a background resource can replace
				// the view's padding with the drawable's own.
				int bottom = tvFollow.getPaddingBottom();
				int top = tvFollow.getPaddingTop();
				int right = tvFollow.getPaddingRight();
				int left = tvFollow.getPaddingLeft();
				
				tvFollow.setBackgroundResource(R.drawable.followed_bg);
				tvFollow.setPadding(left, top, right, bottom);
			}
			tvFollow.setOnClickListener(mClickListener);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle arg = new Bundle();
					arg.putInt("userId", mRecoUser.getUserInfo().getUserId());
				}
			});
		}
		return item;
	}
	
	/**
	 * 根据传进来的position，生成feed条目
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */

	private View getFeedsView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The instanceof check rejects a recycled user row, whose view has no ViewHolder tag, so a
		// feed layout is inflated instead.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_feeds, parent, false);
			holder.avatar = (HeadView) convertView.findViewById(R.id.hvAvatar);
			holder.preview_pic = (ImageView) convertView
					.findViewById(R.id.preview_pic);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.userId = (TextView) convertView.findViewById(R.id.userId);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.support = (TextView) convertView.findViewById(R.id.support);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.commentTv1 = (TextView) convertView.findViewById(R.id.commemt1);
			holder.commentTv2 = (TextView) convertView.findViewById(R.id.commemt2);
			holder.commentTvTips = (TextView) convertView.findViewById(R.id.commemttips);
			holder.video_info = (RelativeLayout) convertView.findViewById(R.id.video_info);
			holder.duration = (TextView) convertView.findViewById(R.id.duration);
			holder.play_count = (TextView) convertView.findViewById(R.id.play_count);
			holder.dingbgLayout = (RelativeLayout) convertView.findViewById(R.id.dinglayout);
			holder.zqicon = (ImageView) convertView.findViewById(R.id.zqicon);
			holder.zqiconBackUp = (ImageView) convertView.findViewById(R.id.zqiconinselect);
			holder.isJingxuan = (ImageView) convertView.findViewById(R.id.feed_hot_type);
			convertView.setTag(holder);
		}
		// position here is already a feed index, shifted by getView for rows after the user row.
		syncItem(mDataList.get(position), holder);
		return convertView;
	}
	
	/**
	 * Read on every bind. setDingFlag does not refresh the list, so a new value shows only on rows
	 * bound later.
	 */
	private boolean isNeedDing() {
		return needDing;
	}


	public void setDingFlag(boolean need) {
		this.needDing = need;
	}

	/**
	 * Defaults to true, so the filter header with its white layer and icon shows until
	 * setDingFlag(false) is called.
	 */
	private boolean needDing = true;
	
	/**
	 * Every visible part of a recycled row is set on each bind so that nothing is left over from
	 * the previous feed. A null feed leaves the row as it was.
	 */
	private void syncItem(final CSProto.FeedStruct data, final ViewHolder viewHolder) {
		if (data != null) {
			// An empty or null thumbnail url hides both the picture and the video bar.
			if (TextUtils.isEmpty(data.getThumbPicUrl())) {
				viewHolder.preview_pic.setVisibility(View.GONE);
				viewHolder.video_info.setVisibility(View.GONE);
			} else {
				viewHolder.preview_pic.setVisibility(View.VISIBLE);
				viewHolder.video_info.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						data.getThumbPicUrl(), viewHolder.preview_pic, ImageLoaderUtils.sNormalOption);
			}
			//如果是视频贴，则设置时长等属性
			if(data.getActionType().getNumber() == 4){
				// The action type check runs after the thumbnail check and decides the video bar
				// on its own. Type 4 shows it even without a thumbnail, and any other type hides
				// it.
				viewHolder.video_info.setVisibility(View.VISIBLE);
				// The play time is boxed as a Long because that is the form
				// CommonUtils.getVideoDuration takes here.
				Long sec = new Long(data.getVideoPlayTime());
				viewHolder.duration.setText(CommonUtils.getVideoDuration(sec));
				viewHolder.play_count.setText(String.valueOf(data.getVideoPlayCount()));
			}else{
				viewHolder.video_info.setVisibility(View.GONE);
			}
			//用户贴显示用户头像，专区贴显示游戏的logo
			if(data.getFeedType().getNumber() == 10){
				// Feed type 10 shows the author's own avatar and name. The head flag is set
				// visible because a game-area row using this view may have hidden it.
				viewHolder.avatar.setHeadAndFlag(data.getUserInfo(), mContext);
				viewHolder.author.setText(data.getUserInfo().getUserName());
				viewHolder.avatar.getIvHeadFlag().setVisibility(View.VISIBLE);
			}else if(data.getFeedType().getNumber() == 1){
				viewHolder.avatar.getIvHeadFlag().setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(data.getGameInfo().getGameLogoUrl(), viewHolder.avatar.getIvHead(),ImageLoaderUtils.sCircleOption);
				viewHolder.author.setText(data.getGameInfo().getGameName()+"专区");
				viewHolder.userId.setVisibility(View.GONE);
			}
			//滤镜游戏的logo图片 
			ImageLoader.getInstance().displayImage(data.getGameInfo().getGameLogoUrl(), viewHolder.zqiconBackUp, mHeaderOptions);
			
			//是否需要展示滤镜,如果不需要，隐藏
			if(!isNeedDing()){
				// With the filter off, only the backup logo stays visible. With it on, the layer
				// and top icon show and the backup logo is hidden.
				viewHolder.dingbgLayout.setVisibility(View.GONE);
				viewHolder.zqicon.setVisibility(View.GONE);
				viewHolder.zqiconBackUp.setVisibility(View.VISIBLE);
			}else{
				viewHolder.dingbgLayout.setVisibility(View.VISIBLE);
				viewHolder.zqicon.setVisibility(View.VISIBLE);
				viewHolder.zqiconBackUp.setVisibility(View.GONE);
			}
			//官方精选贴字样
			if(data.getIsSelected()){
				// Driven by data.getIsSelected(): the featured badge shows only for selected
				// feeds.
				viewHolder.isJingxuan.setVisibility(View.VISIBLE);
			}else{
				viewHolder.isJingxuan.setVisibility(View.GONE);
			}
			// A new listener is made per bind, so a recycled row always acts on the feed it
			// currently shows.
			viewHolder.type.setOnClickListener(new AvatarClickListener(data));
			viewHolder.author.setOnClickListener(new AvatarClickListener(data));
			viewHolder.avatar.setOnClickListener(new AvatarClickListener(data));
			//设置时间和点赞数量
			viewHolder.time.setText(getSupportNum(data.getCreateTime(), data.getGoodNum()));
			// The time text holds both the formatted create time and the like count, joined by
			// getSupportNum.
			viewHolder.title.setText(data.getTitle());
			//设置评论
			if(TextUtils.isEmpty(data.getCommentOne())){
				// Each of the two preview comments is hidden when empty. Otherwise it is formatted
				// by CommonUtils.getCommnet and rendered as HTML.
				viewHolder.commentTv1.setVisibility(View.GONE);
			}else{
				viewHolder.commentTv1.setVisibility(View.VISIBLE);
				viewHolder.commentTv1.setText(Html.fromHtml(CommonUtils.getCommnet(data.getCommentOne())));
			}
			if(TextUtils.isEmpty(data.getCommentTwo())){
				viewHolder.commentTv2.setVisibility(View.GONE);
			}else{
				viewHolder.commentTv2.setVisibility(View.VISIBLE);
				viewHolder.commentTv2.setText(Html.fromHtml(CommonUtils.getCommnet(data.getCommentTwo())));
			}

			// The tips text is built from the comment count by CommonUtils.getCommentTips.
			viewHolder.commentTvTips.setText(CommonUtils.getCommentTips(mContext,data.getCommentNum())); 
			//设置贴子的类型
			String type="";
			// The label depends on source type. Type 1 gives the original label when the feed
			// carries user info and the added label otherwise. Type 2 gives the recommended label.
			// Any other type leaves an empty label.
			if(data.getSourceType().getNumber() == 1){
				if(data.hasUserInfo()){
					type = mContext.getString(R.string.feed_key_orinal);
				}else{
					type = mContext.getString(R.string.feed_key_add);
				}
			}
			else if(data.getSourceType().getNumber() == 2){
				type = mContext.getString(R.string.feed_key_recommd);
			}
			viewHolder.type.setText(type);
			// The handler captures the final data parameter of this bind, so it reads the counts
			// of the feed shown at click time.
			viewHolder.commentTvTips.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Nothing happens at zero comments. With comments and action type 3, it opens
					// the article detail screen for getIntVal.
					if(data.getCommentNum()>0){
						if(data.getActionType().getNumber()==3){
							IntentForwardUtils.gotoArticleDetailActivity(mContext,data.getIntVal(), true);
						}else if(data.getActionType().getNumber()==4){
						}
					}
				}
			});
		}
	}

	/**
	 * Example: a formatted time T and 12 likes give T, then "|", then the home_support string with
	 * 12 filled in.
	 */
	private String getSupportNum(int time, int number) {
		String timetext = CommonUtils.getFormatTime(mContext, time), supportText = String
				.format(mContext.getString(R.string.home_support), number);
		return timetext + "|" + supportText;
	}

	/**
	 * Holds the feed it was created for and acts on its feed type when the avatar, author or type
	 * label is tapped.
	 */
	private class AvatarClickListener implements View.OnClickListener {

		private CSProto.FeedStruct mData;

		public AvatarClickListener(CSProto.FeedStruct data) {
			mData = data;
		}

		@Override
		public void onClick(View view) {
			if (mData != null) {
				if (mData.getFeedType().getNumber() == 10) {

				// 点击游戏专区贴的头像,切换到该游戏
				} else if (mData.getFeedType().getNumber() == 1) {
					// Stores the tapped game's id in the shared app config before the special-area
					// fragment is requested from it, so that fragment can read the new game.
					AppEngine.getInstance().getAppConfig().setGameID(mData.getGameInfo().getGameId());
					AppEngine.getInstance().getAppConfig().getSpecialAreaFragment();
				}
			}
		}
	}
}
