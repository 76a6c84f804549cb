/*
 * Lists game families with icon, name, summary and a follow button whose image shows whether the
 * game id is in mDataListSelected. Clicking a row toggles that id both here and in the host
 * fragment's mSelected list. It then calls the fragment's updateInstalledList(true) and redraws.
 * The host must be a RecommendFollowSpecialAreaFragment, because getView casts it. setDataList
 * only adds to the selection, while updateSelectList replaces it.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowSpecialAreaFragment;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏专区推荐列表
 */
public class RecommandFollowSpecialAreaAdapter extends BaseAdapter {
	/**
	 * Replaced by reference in setDataList, so the caller's list becomes the adapter's rows.
	 */
	private List<CSProto.FamilyStruct> mDataList = new ArrayList<>();
	/**
	 * Game ids drawn as followed; setDataList only adds ids, so earlier selections persist across
	 * data changes.
	 */
	private List<Integer> mDataListSelected = new ArrayList<>();
	private final LayoutInflater mInflater;
	private final BaseFragment mContext;
	
	/**
	 * Returns the live list, so changes made by a caller show on the next redraw.
	 */
	public List<CSProto.FamilyStruct> getDataList() {
		return mDataList;
	}
	
	private DisplayImageOptions mDisplayImageOptions;

	public RecommandFollowSpecialAreaAdapter(BaseFragment context) {
		this.mContext = context;
		// The inflater comes from the host fragment's activity.
		this.mInflater = (LayoutInflater) mContext.getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_game)
                .showImageOnFail(R.drawable.default_game)
                .showImageOnLoading(R.drawable.default_game)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	}

	/**
	 * A null data list is ignored entirely, including the selection. Otherwise selected ids not
	 * already present are appended; selected must not be null.
	 */
	public void setDataList(List<CSProto.FamilyStruct> tmp, List<Integer> selected) {

		if (tmp != null) {
			mDataList = tmp;
			for (Integer id : selected) {
				if (!mDataListSelected.contains(id)) {
					mDataListSelected.add(id);
				}
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the selection wholesale; because null or empty input is ignored, the selection
	 * cannot be emptied through this method.
	 */
	public void updateSelectList(List<Integer> selected) {
		if(selected == null || selected.size()==0) {
			return;
		}
		
		mDataListSelected.clear();
		mDataListSelected.addAll(selected);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list that row clicks modify.
	 */
	public List<Integer> getDataListSelected() {
		return mDataListSelected;
	}

	@Override
	public int getCount() {
		return (mDataList == null) ? 0 : mDataList.size();
	}

	@Override
	public CSProto.FamilyStruct getItem(int position) {
		return (mDataList == null) ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.item_recommend_follow_specialarea, parent, false);
			holder = new ViewHolder();
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.ivAdd = (ImageView) convertView.findViewById(R.id.ivAdd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CSProto.FamilyStruct family = getItem(position);
			
		ImageLoader.getInstance().displayImage(family.getGameLogoUrl(), holder.ivIcon, ImageLoaderUtils.sRoundedCornersOption);
		holder.tvName.setText(family.getGameRealName());
		holder.tvDesc.setText(family.getGameSummary());
		
		// The int game id is boxed and matched by equals against the stored Integers.
		if(mDataListSelected.contains(family.getGameId())) {
			holder.ivAdd.setImageResource(R.drawable.btn_recommend_game_isfollowed);
		}else {
			holder.ivAdd.setImageResource(R.drawable.btn_recommend_game_addfollownew);
		}
		
		// Throws ClassCastException if the host fragment is of any other type.
		final RecommendFollowSpecialAreaFragment parentFragment = (RecommendFollowSpecialAreaFragment)mContext;
		holder.rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int gameId = family.getGameId();
				// Toggles the id in both lists together, so the adapter and the fragment agree on
				// what is followed.
				if (mDataListSelected.contains(gameId)) {
					// The Integer cast picks remove(Object) over remove(int); without it, game id
					// 7 would remove whatever sits at index 7.
					mDataListSelected.remove((Integer) gameId);
					parentFragment.mSelected.remove((Integer) gameId);
				} else {
					mDataListSelected.add((Integer)gameId);
					parentFragment.mSelected.add((Integer) gameId);
				}
				
				// The fragment is told first, then the redraw flips this row's button image.
				parentFragment.updateInstalledList(true);
				notifyDataSetChanged();
			}
		});
		

		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout rl;
		ImageView ivIcon;
		TextView tvName;
		TextView tvDesc;
		ImageView ivAdd;
	}

}
