/*
 * Feeds a list view of game areas: followed families first, then three marker rows (add, ds,
 * ranking), then the unfollowed families, then a trailing feedback row. refresh reloads the
 * followed IDs from the family data manager and rebuilds that order. getView then picks a row
 * builder by the marker game name, and each builder caches its holder under a tag key unique to
 * its row kind. changeEditStatus toggles whether followed rows show remove and pin controls. Row
 * clicks go out through the two listener interfaces, while pinning runs setFamilyTop on the thread
 * pool, then refreshes and dispatches a change event on the main handler.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.GameTabItem;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.fragment.SpecialAreaRankingListFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.RankingListIndicator;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpecialareaListAdapter extends BaseAdapter {
	/**
	 * Rows in display order. Marker rows are FamilyStruct objects whose only set field is the game
	 * name, which getView and getTagKey match on.
	 */
	private List<FamilyStruct> mDataList;
	private BaseActivity mContext;
	private BaseFragment mFragment;
	private FragmentManager mFragmentManager;
	private LayoutInflater mInflater;
	/**
	 * When true, followed rows show the remove button and the pin control; changeEditStatus flips
	 * it.
	 */
	private boolean isEditStatus = false;
	private OnActionButtonClickListener mListener;
	private OnMyItemClickListener mItemListener;
	/**
	 * Game IDs of followed families, checked for each row to choose between the followed and
	 * unfollowed layouts. It starts empty, so before the first refresh every family row draws as
	 * unfollowed.
	 */
	private List<Integer> mFollowedFamilyIDs;
	private DisplayImageOptions mDisplayImageOptions;
	
	private SpecialAreaRankingListFragment mSpecialAreaRankingListFragment;
	
	/**
	 * Row inflation needs mInflater, which is only set when ctx is non-null, so getView requires a
	 * non-null activity.
	 */
	public SpecialareaListAdapter(BaseActivity ctx, BaseFragment fragment) {
		mFragment = fragment;
		mContext = ctx;
		if (ctx != null) {
			mInflater = LayoutInflater.from(ctx);
		}
		
		mDataList = new ArrayList<FamilyStruct>();
		mFollowedFamilyIDs = new ArrayList<Integer>();
		
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.default_game)
				.showImageOnFail(R.drawable.default_game)
				.showImageOnLoading(R.drawable.default_game)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/**
	 * Loads the followed IDs before rebuilding the rows, because fillFollowListValue checks each
	 * row against that list. It calls notifyDataSetChanged, so it belongs on the main thread,
	 * which is why setHomeShowClickListener posts it to the main handler.
	 */
	public void refresh() {
		mFollowedFamilyIDs = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs();
		sortDataList("热门专区榜");
		notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds mDataList from scratch. With the name refresh passes, two followed and three
	 * unfollowed families give nine rows: F1, F2, add, ds, ranking, U1, U2, U3, feedback. Because
	 * followed families come first, they hold the lowest positions, which the position checks in
	 * fillFollowListValue depend on.
	 */
	private void sortDataList(String name) {
		//已关注专区列表（排序）
		List<FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
		//未关注专区
		List<FamilyStruct> unfollwedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(false, true);
		// Clearing first keeps repeated refreshes from duplicating rows.
		mDataList.clear();
		mDataList.addAll(follwedList);
		
		// Marker rows carry only a game name, so getView can tell them apart from real families.
		FamilyStruct.Builder rankingbuilder = FamilyStruct.newBuilder();
		rankingbuilder.setGameName("ranking_list_pos");
		FamilyStruct.Builder addbuilder = FamilyStruct.newBuilder();
		addbuilder.setGameName("recommend_game_area_add");
		FamilyStruct.Builder dsbuilder = FamilyStruct.newBuilder();
		dsbuilder.setGameName("recommend_ds_show_pos");
		FamilyStruct.Builder nowantbuilder = FamilyStruct.newBuilder();
		nowantbuilder.setGameName("recommend_noe_iwant_pos");
		
		mDataList.add(addbuilder.build());
		mDataList.add(dsbuilder.build());
		mDataList.add(rankingbuilder.build());
		
		if (name.equals("热门专区榜")) {
			mDataList.addAll(unfollwedList);
		} else {
			mDataList.addAll(follwedList);
		}
		mDataList.add(nowantbuilder.build());
		notifyDataSetChanged();
	}
	
	/**
	 * 切换编辑状态
	 */
	public void changeEditStatus(){
		if (isEditStatus) {
			isEditStatus = false;
		}else {
			isEditStatus = true;
		}
		// Redraws every row so remove buttons and pin icons appear or vanish together.
		notifyDataSetChanged();
	}
	
	
	public boolean isEditStatus() {
		return isEditStatus;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public FamilyStruct getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an ID names a slot rather than a family and shifts when the
		// list is rebuilt.
		return position;
	}
	
	/**
	 * 用特殊标识做key，需要在ID文件中设置不重复的tag值
	 * @param item
	 * @return
	 */
	private int getTagKey(FamilyStruct item) {
		// Each row kind gets its own view tag key. A recycled view yields a holder through
		// getTag(tagKey) only when it was built for the same kind; otherwise getTag returns null
		// and the row is inflated anew. All family rows share tag_zero.
		return (item.getGameName().equals("recommend_game_area_add") ? R.id.tag_first 
				: (item.getGameName().equals("recommend_ds_show_pos") ? R.id.tag_second 
				: (item.getGameName().equals("ranking_list_pos") ? R.id.tag_three 
				:(item.getGameName().equals("recommend_noe_iwant_pos") ? R.id.tag_four 
				: R.id.tag_zero))));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Dispatch is by game name: the four marker names pick their builders, and any other name
		// is treated as a family row.
		final FamilyStruct familyStruct = getItem(position);
		final int tagKey = getTagKey(familyStruct);
		if (familyStruct.getGameName().equals("recommend_game_area_add")) {
			return getAddView(familyStruct, tagKey, convertView, parent);
		}else if (familyStruct.getGameName().equals("recommend_ds_show_pos")){
			return getDsShowView(familyStruct, tagKey, convertView, parent);
		}else if (familyStruct.getGameName().equals("ranking_list_pos")){
			return getRankingListView(familyStruct, tagKey, convertView, parent);
		}else if (familyStruct.getGameName().equals("recommend_noe_iwant_pos")) {
			return getNoWantView(familyStruct, tagKey, convertView, parent);
		}

		return getFollowListView(position, familyStruct, tagKey, convertView, parent);
	}
	
	static class ViewHolderNoWant {
		RelativeLayout rlNotIWant;
	}
	
	/**
	 * Builds the trailing feedback row. Its click logs an analytics event, sets a game ID in the
	 * app config and opens the feedback activity.
	 */
	private View getNoWantView(final FamilyStruct familyStruct, int tagKey,
			View convertView, ViewGroup parent) {
		ViewHolderNoWant viewHolder = null;
		if (convertView == null || convertView.getTag(tagKey) == null) {
			viewHolder = new ViewHolderNoWant();
			convertView = mInflater.inflate(R.layout.fragement_specialarea_list_notiwant, parent, false);
			viewHolder.rlNotIWant = (RelativeLayout) convertView.findViewById(R.id.rel_notiwant_group);
			
			viewHolder.rlNotIWant.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "119", "suggest");
					AppEngine.getInstance().getAppConfig().setGameID(10000);
					IntentForwardUtils.gotoFeedsBackActivity(mContext, 2);
				}
			});
		}else {
			viewHolder = (ViewHolderNoWant) convertView.getTag(tagKey);
		}
		return convertView;
	}
	
	/**
	 * Holder for a family row; the same layout serves followed and unfollowed families.
	 */
	static class ViewHolder {
		View llContainer;
		ImageView ivGameIcon;
		ImageView ivRemove;
		ImageView tvGameIconFlag;
		TextView tvName;
		TextView tvDesc;
		TextView tvOther;
		ImageView ivRight;
	}
	
	private View getFollowListView(int position, final FamilyStruct familyStruct, int tagKey,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Reuse only when the recycled view carries a holder under the family tag key; a marker
		// row's view fails this check and is replaced.
		if (convertView == null || convertView.getTag(tagKey) == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragement_specialarea_list_item, parent, false);
			
			viewHolder.llContainer = convertView.findViewById(R.id.llContainer);
			viewHolder.ivGameIcon = (ImageView) convertView.findViewById(R.id.ivGameIcon);
			viewHolder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);
			viewHolder.tvGameIconFlag = (ImageView) convertView.findViewById(R.id.tvGameIconFlag);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			viewHolder.tvOther = (TextView) convertView.findViewById(R.id.tvOther);
			viewHolder.ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
			convertView.setTag(tagKey, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(tagKey);
		}
		
		fillFollowListValue(position, familyStruct, viewHolder);
		return convertView;
	}
	
	/**
	 * Rebinds on each call because holders are recycled across positions. Listeners capture this
	 * call's position and family, and every branch sets the visibility of ivRemove and the icon of
	 * ivRight anew.
	 */
	private void fillFollowListValue(final int position, final FamilyStruct familyStruct, final ViewHolder viewHolder) {
		viewHolder.llContainer.setOnClickListener(new OnClickListener() {
			//专区列表点击事件监听
			public void onClick(View v) {
				if (mItemListener != null) {
					mItemListener.onClick(familyStruct.getGameId());
				}
			};
		});
		
		// A family counts as followed when its game ID is in mFollowedFamilyIDs, not by where it
		// sits in the list.
		if (mFollowedFamilyIDs.contains(familyStruct.getGameId())) {
			if (isEditStatus) {
				viewHolder.ivRemove.setVisibility(View.VISIBLE);
				viewHolder.ivRemove.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//该游戏区是当前首页展示的游戏区，首页至少保留一个游戏区
						if (position == 0 && mDataList.size() > 1 && !mFollowedFamilyIDs.contains(getItem(1).getGameId())) {
							// Reached when the row at position 0 is followed and position 1 holds
							// no followed family, meaning this is the only followed area, so
							// removal is refused. With two followed areas, position 1 is the
							// second one and the removal goes to mListener.
							Toast.makeText(mContext, R.string.keep_at_least_one_game_area, Toast.LENGTH_SHORT).show();
						}else {
							if (mListener != null) {
								// Passes the list position, not the game ID, with isRemove true.
								mListener.onClick(position, true);
							}
						}
					}
				});
				//首页显示，不能点击，并显示icon
				if (position < 3) {
					// In this branch the first three positions are followed families; their pin
					// control loses its listeners and shows a fixed icon.
					viewHolder.ivRight.setOnClickListener(null);
					viewHolder.ivRight.setOnTouchListener(null);
					viewHolder.ivRight.setImageResource(R.drawable.icon_homeshow);
				}else {
					//置顶
					viewHolder.ivRight.setImageResource(R.drawable.btn_homeshow);
					setHomeShowClickListener(viewHolder.ivRight, familyStruct.getGameId(), true);
				}
			}else {
				// Outside edit mode the right icon is a plain arrow with no listeners, and the
				// remove button is hidden.
				viewHolder.ivRight.setOnClickListener(null);
				viewHolder.ivRight.setOnTouchListener(null);
				viewHolder.ivRight.setImageResource(R.drawable.icon_mine_item_jiantou);
				viewHolder.ivRemove.setVisibility(View.GONE);
			}
			
			//加载专区显示logo
			ImageLoader.getInstance().displayImage(familyStruct.getGameLogoUrl(), 
					viewHolder.ivGameIcon, ImageLoaderUtils.sRoundedCornersOption);
			
			viewHolder.tvName.setText(familyStruct.getGameRealName());
			viewHolder.tvDesc.setText(familyStruct.getGameSummary());
			
			// special_info is filled with followers, article count and expert count, then parsed
			// as HTML so markup in the string resource is rendered.
			CharSequence info = Html.fromHtml(mContext.getResources().getString(R.string.special_info, 
					familyStruct.getFollowedNum(), familyStruct.getTotalArticleNum(),
					familyStruct.getExpertAndSuperiorCount()));
			viewHolder.tvOther.setText(info);
			viewHolder.tvGameIconFlag.setVisibility(View.GONE);
		}else {
			//加载专区显示logo
			ImageLoader.getInstance().displayImage(familyStruct.getGameLogoUrl(), 
					viewHolder.ivGameIcon, ImageLoaderUtils.sRoundedCornersOption);
			
			// Bit 0x01 marks new and bit 0x02 marks hot. Both ifs can fire, and hot is set last so
			// it wins: markNum 3 shows the hot icon, 1 shows new, and 0 shows neither.
			int markNum = familyStruct.getMarkNum();
			//new
			int markNew = markNum & 0x01;
			//hot
			int markHot = markNum & 0x02;
			
			// Hides and detaches first, so a recycled view never keeps the previous family's flag
			// or remove button.
			viewHolder.ivRemove.setVisibility(View.GONE);
			viewHolder.tvGameIconFlag.setVisibility(View.GONE);
			viewHolder.tvGameIconFlag.setOnClickListener(null);
			if (markNew > 0) {
				viewHolder.tvGameIconFlag.setImageResource(R.drawable.icon_new);
				viewHolder.tvGameIconFlag.setVisibility(View.VISIBLE);
			}
			if (markHot > 0) {
				viewHolder.tvGameIconFlag.setImageResource(R.drawable.icon_hot);
				viewHolder.tvGameIconFlag.setVisibility(View.VISIBLE);
			}
			viewHolder.tvName.setText(familyStruct.getGameRealName());
			viewHolder.tvDesc.setText(familyStruct.getGameSummary());
			
			CharSequence info = Html.fromHtml(mContext.getResources().getString(R.string.special_info, 
					familyStruct.getFollowedNum(), familyStruct.getTotalArticleNum(),
					familyStruct.getExpertAndSuperiorCount()));
			viewHolder.tvOther.setText(info);
			
			viewHolder.ivRight.setImageResource(R.drawable.icon_specialarea_add);
			// The touch listener returns true for every event, so a tap alone never reaches the
			// click listener set next. On ACTION_UP it calls performClick, which runs that
			// listener and reports the position with isRemove false.
			setHomeShowClickListener(viewHolder.ivRight, familyStruct.getGameId(), false);
			viewHolder.ivRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClick(position, false);
					}
				}
			});
		}
	}

	
	static class ViewHolderAdd {
		RelativeLayout relAdd;
	}
	
	/**
	 * Builds the add row. Its click opens the add-area screen with the fragment's context, so
	 * mFragment must be set.
	 */
	private View getAddView(FamilyStruct familyStruct, int tagKey,
			View convertView, ViewGroup parent) {
		ViewHolderAdd viewHolder = null;
		if (convertView == null || convertView.getTag(tagKey) == null) {
			viewHolder = new ViewHolderAdd();
			convertView = mInflater.inflate(R.layout.fragment_specialarea_list_add, parent, false);
			viewHolder.relAdd = (RelativeLayout) convertView.findViewById(R.id.rel_item_add_group);
			viewHolder.relAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//专区添加
					IntentForwardUtils.gotoAddSpecialAreaActivity(mFragment.getContext());
				}
			});
			
			convertView.setTag(tagKey, viewHolder);
		}else{
			viewHolder = (ViewHolderAdd) convertView.getTag(tagKey);
		}
		
		return convertView;
	}

	
	static class ViewHolderDs {
		HeadView head;
		RelativeLayout relDs;
	}
	
	private View getDsShowView(FamilyStruct familyStruct, int tagKey,
			View convertView, ViewGroup parent) {
		ViewHolderDs viewHolder = null;
		if (convertView == null || convertView.getTag(tagKey) == null) {
			viewHolder = new ViewHolderDs();
			convertView = mInflater.inflate(R.layout.fragement_specialarea_list_ds, parent, false);
			viewHolder.relDs = (RelativeLayout) convertView.findViewById(R.id.rel_famous_group);
			viewHolder.head = (HeadView) convertView.findViewById(R.id.img_icon_ds_show);
			
			convertView.setTag(tagKey, viewHolder);
		}else{
			viewHolder = (ViewHolderDs) convertView.getTag(tagKey);
		}
		
		fillDsValue(familyStruct, viewHolder);
		return convertView;
	}
	
	/**
	 * The ds row's click reaches mItemListener with -1 in place of a game ID, so the item listener
	 * must handle that value as well as real IDs.
	 */
	private void fillDsValue(FamilyStruct familyStruct, ViewHolderDs viewHolder) {
		viewHolder.relDs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mItemListener != null) {
					mItemListener.onClick(-1);
				}
			}
		});
	}
	
	static class RankingListViewHolder {
		RankingListIndicator rankingListIndicator;
	}
	
	/**
	 * 获得专区排行榜列表
	 * @param familyStruct
	 * @param tagKey 标记type，用来标记同种类型的view
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getRankingListView(FamilyStruct familyStruct, int tagKey,
			View convertView, ViewGroup parent) {
		RankingListViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag(tagKey) == null) {
			viewHolder = new RankingListViewHolder();
			convertView = mInflater.inflate(R.layout.specialarea_ranking_list, parent, false);
			viewHolder.rankingListIndicator = (RankingListIndicator) convertView.findViewById(R.id.rankinglistIndicator);
			convertView.setTag(tagKey, viewHolder);
		}else{
			viewHolder = (RankingListViewHolder) convertView.getTag(tagKey);
		}
		
		fillRankingListValue(familyStruct, viewHolder);
		return convertView;
	}
	
	
	private void fillRankingListValue(FamilyStruct familyStruct,
			RankingListViewHolder viewHolder) {
		viewHolder.rankingListIndicator.setOnItemClickListener(new RankingListIndicator.OnItemClickListener() {
			@Override
			public void onItemClick(GameTabItem gameTabItem) {
			}
		});
	}

	private void initNotIWantView(View view) {
		RelativeLayout rlNotIWant = (RelativeLayout) view.findViewById(R.id.rel_notiwant_group);
		rlNotIWant.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "119", "suggest");
				AppEngine.getInstance().getAppConfig().setGameID(10000);
				IntentForwardUtils.gotoFeedsBackActivity(mContext, 2);
			}
		});
	}
	
	public void setOnMyItemClickListener(OnMyItemClickListener listener) {
		mItemListener = listener;
	}
	
	public void setOnActionButtonClickListener(OnActionButtonClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * Called by the action buttons of family rows; position indexes this adapter's list as it was
	 * when the row was bound.
	 */
	public static interface OnActionButtonClickListener {
		/**
		 * 
		 * @param position
		 * @param isRemove true: 移除关注，false:添加关注。
		 */
		void onClick(int position, boolean isRemove);
	}
	
	
	/**
	 * Receives a family's game ID from a row tap, or -1 from the ds row.
	 */
	public static interface OnMyItemClickListener {
		/**
		 * 
		 * @param gameId 跳转的游戏id
		 */
		void onClick(int gameId);
	}
	
	
	/**
	 * 设置置顶点击事件
	 * @param iv
	 * @param gameId
	 * @param isFollowed
	 */
	private void setHomeShowClickListener(final ImageView iv, 
			final int gameId, final boolean isFollowed) {
		// A recycled ImageView may still carry the gray filter from an earlier press, so the
		// filter is cleared before the new listener goes on.
		iv.getDrawable().clearColorFilter();
		iv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// MULTIPLY with gray darkens the icon while the finger is down; CANCEL and UP
					// both clear it.
					iv.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.GRAY,  
                            PorterDuff.Mode.MULTIPLY));
				}
					break;
				
				case MotionEvent.ACTION_CANCEL: {
					iv.getDrawable().clearColorFilter();
				}
					break;
				
				case MotionEvent.ACTION_UP: {
					if (isFollowed) {
						// setFamilyTop runs off the main thread. The adapter refresh and the
						// change event are posted back to the main handler because
						// notifyDataSetChanged must run on the UI thread.
						AppThreadPoolService.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								//修改关注列表，已关注排序
								AppEngine.getInstance()
								         .getFamilyDataManager()
								         .setFamilyTop(gameId);
								
								AppEngine.getInstance().getMainHandler().post(new Runnable() {
									@Override
									public void run() {
										refresh();
										sendChangeZqNotify();
									}
								});
							}
						});
					}else {
						//添加关注
						iv.performClick();
					}
					iv.getDrawable().clearColorFilter();
				}
					break;
				
				default:
					break;
				}
				
				// Consuming every event keeps the view's own click handling out, so clicks on
				// unfollowed rows happen only through the performClick above.
				return true;
			}
		});
	}

	/**
	 * Obtains a message with what 1023 from the app's event dispatcher and hands it straight back
	 * to that dispatcher; here it is called after a pin-to-top refresh.
	 */
	public void sendChangeZqNotify(){
		Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1023);
		AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);	
	}
}
