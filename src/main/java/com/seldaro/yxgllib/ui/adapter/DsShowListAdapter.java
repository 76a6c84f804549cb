/*
 * Binds DsValueBean items to list rows. The header part of each row shows the user's avatar, name
 * and a collapsible text. That text comes from the user group selected by
 * DsShowDetailFragment.getUserGroup. setValueView then adds a logo for each listed game id that
 * matches the game list captured in the constructor. It also fills up to four score slots, each
 * with a level indicator, a score and a label. addData appends and redraws, but clearData only
 * empties the list, so it should be followed by addData or another redraw.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.DsShowDetailFragment;
import com.seldaro.yxgllib.ui.widget.CollapsibleTextView;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.RectPointView;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DsShowListAdapter extends BaseAdapter {

	private DisplayImageOptions mImageOption;
	private LayoutInflater mInflater;
	private ArrayList<DsShowDetailFragment.DsValueBean> mData;
	private Context mContext;
	private List<CSProto.FamilyStruct> allGameList;

	public DsShowListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = new ArrayList<DsShowDetailFragment.DsValueBean>();
		// The game list is read once here and not refreshed, so games added to the manager later
		// never match in setValueView.
		allGameList = AppEngine.getInstance().getFamilyDataManager().getAllFamilies();
		mImageOption = ImageLoaderUtils.sNormalOption;
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * No notifyDataSetChanged here, so the list view is not told until the next addData.
	 */
	public void clearData() {
		mData.clear();
	}

	/**
	 * This appends to the current items, so paging adds rows after the existing ones.
	 */
	public void addData(ArrayList<DsShowDetailFragment.DsValueBean> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DsShowDetailFragment.DsValueBean sValue = (DsShowDetailFragment.DsValueBean) getItem(position);
		ViewHolder viewHolder;
		if (null == view || null == view.getTag()) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.fragement_ds_show_list_item,
					parent, false);
			viewHolder.imgDsIcon = (HeadView) view
					.findViewById(R.id.img_icon_ds);
			viewHolder.tvDsName = (TextView) view.findViewById(R.id.tv_ds_name);
			viewHolder.tvDsVerify = (CollapsibleTextView) view
					.findViewById(R.id.tv_ds_verify_detail);
			viewHolder.tvRq = (TextView) view.findViewById(R.id.tvRqName);
			viewHolder.tvGl = (TextView) view.findViewById(R.id.tvGlName);
			viewHolder.tvPe = (TextView) view.findViewById(R.id.tvPeName);
			viewHolder.tvCon = (TextView) view.findViewById(R.id.tvConName);
			viewHolder.rpRq = (RectPointView) view
					.findViewById(R.id.llRqIndicator);
			viewHolder.rpGl = (RectPointView) view
					.findViewById(R.id.llGlIndicator);
			viewHolder.rpPe = (RectPointView) view
					.findViewById(R.id.llPeIndicator);
			viewHolder.rpCon = (RectPointView) view
					.findViewById(R.id.llConIndicator);
			viewHolder.tvRqScore = (TextView) view.findViewById(R.id.tvRqScore);		
			viewHolder.tvGlScore = (TextView) view.findViewById(R.id.tvGlScore);
			viewHolder.tvPeScore = (TextView) view.findViewById(R.id.tvPeScore);
			viewHolder.tvConScore = (TextView) view
					.findViewById(R.id.tvConScore);
			viewHolder.linGoodAtGame = (LinearLayout) view
					.findViewById(R.id.lin_sc_game);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (null != sValue) {

			 CSProto.StForumUser user = sValue.getStFormUser();
			 // The text shown is getSave2 of the group picked from this user's group list.
			 String verify = DsShowDetailFragment.getUserGroup(user.getUserGroupsList()).getSave2();
			 viewHolder.tvDsVerify.setDesc(verify, TextView.BufferType.NORMAL);	
			 viewHolder.imgDsIcon.setHeadAndFlag(sValue.getStFormUser(), mContext);
			 if(!TextUtils.isEmpty(sValue.getStFormUser().getUserName())){  
				 viewHolder.tvDsName.setText(sValue.getStFormUser().getUserName());
			 }else{  
				 // An empty name falls back to the literal prefix plus the numeric id, so id 42
				 // gives "用户 42".
				 viewHolder.tvDsName.setText("用户 " + sValue.getStFormUser().getUserId());
			 }
			setValueView(viewHolder, sValue);
			
		}
			

		return view;
	}

	private void setValueView(ViewHolder holder, DsShowDetailFragment.DsValueBean mValue) {
		String[] score = mValue.getValue();
		String[] scoreName = mValue.getValueName();
		String[] goodAtGame = mValue.getGoodAtGameId();
		int size = mValue.getSize();
		int gameSize = goodAtGame.length;

		if (goodAtGame != null) {
			// This removes the logos left from an earlier bind of a recycled row before adding new
			// ones.
			holder.linGoodAtGame.removeAllViews();
		}
		for (int i = 0; i < gameSize; i++) {
			// Each logo is a 21dp square with an 8dp left gap, converted to pixels through
			// Utils.dip2px.
			int iSize = Utils.dip2px(mContext, 21);
			int leftMargin = Utils.dip2px(mContext, 8);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					iSize, iSize);
			params.setMargins(leftMargin, 0, 0, 0);
			for (CSProto.FamilyStruct family : allGameList) {
				final int gameId = family.getGameId();
				// The int id is compared as decimal text, so a listed id of "007" does not match
				// game 7. Every family whose id matches adds its own logo.
				if ((gameId + "").equals((goodAtGame[i]))) {
					String gameLogo = family.getGameLogoUrl();
					ImageView imgLogo = new ImageView(mContext);
					// dingzhiban
					if(!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()){
						imgLogo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("game_id", gameId);
							}
						});
					}
					// The view is added first, and then ImageLoader loads the logo URL into it
					// with the shared normal options.
					holder.linGoodAtGame.addView(imgLogo, params);
					ImageLoader.getInstance().displayImage(gameLogo, imgLogo,
							mImageOption);
				}
			}
		}

		// size drives all three loops, so score and scoreName need at least size entries. Only
		// indices 0 to 3 have views, and higher indices are ignored.
		for (int i = 0; i < size; i++) {

			if (score[i] == null) {
				continue;
			}
			// Integer division by 1000 gives the level, so the score string must parse as an
			// integer. For example, "7500" gives 7 and the middle colour, "4999" gives 4 and the
			// first colour, and 8000 or more gives the last colour.
			int scorelv = Integer.valueOf(score[i]) / 1000;
			int colorCode;
			if (scorelv < 5) {
				colorCode = 0xFF47C197;
			} else if (scorelv < 8) {
				colorCode = 0xFF4DD2FD;
			} else {
				colorCode = 0xFFDA5BFF;
			}

			// Slots 0 to 3 map to the Rq, Gl, Pe and Con indicators. Each gets the level, the
			// shared ds_value_bg background colour and the band colour.
			switch (i) {
			case 0:
				holder.rpRq.setData(scorelv, mContext.getResources()
						.getColor(R.color.ds_value_bg), colorCode);
				break;
			case 1:
				holder.rpGl.setData(scorelv, mContext.getResources()
						.getColor(R.color.ds_value_bg), colorCode);
				break;
			case 2:
				holder.rpPe.setData(scorelv, mContext.getResources()
						.getColor(R.color.ds_value_bg), colorCode);
				break;
			case 3:
				holder.rpCon.setData(scorelv, mContext.getResources()
						.getColor(R.color.ds_value_bg), colorCode);
				break;
			default:
				break;
			}
		}

		// A null score leaves the slot's text view as it was, which on a recycled row is the
		// previous item's value.
		for (int i = 0; i < size; i++) {
			if (score[i] == null) {
				continue;
			}
			switch (i) {
			case 0:
				holder.tvRqScore.setText(score[i]);
				break;
			case 1:
				holder.tvGlScore.setText(score[i]);
				break;
			case 2:
				holder.tvPeScore.setText(score[i]);
				break;
			case 3:
				holder.tvConScore.setText(score[i]);
				break;
			default:
				break;
			}
		}

		// Labels follow the same index-to-slot mapping as the scores, and null names are skipped
		// in the same way.
		for (int i = 0; i < size; i++) {
			if (scoreName[i] == null) {
				continue;
			}
			switch (i) {
			case 0:
				holder.tvRq.setText(scoreName[i]);
				break;
			case 1:
				holder.tvGl.setText(scoreName[i]);
				break;
			case 2:
				holder.tvPe.setText(scoreName[i]);
				break;
			case 3:
				holder.tvCon.setText(scoreName[i]);
				break;
			default:
				break;
			}
		}

	}

	private class ViewHolder {
		HeadView imgDsIcon;
		TextView tvDsName;
		CollapsibleTextView tvDsVerify;

		TextView tvRq;
		TextView tvRqScore;
		TextView tvGl;
		TextView tvGlScore;
		TextView tvPe;
		TextView tvPeScore;
		TextView tvCon;
		TextView tvConScore;

		RectPointView rpRq;
		RectPointView rpGl;
		RectPointView rpPe;
		RectPointView rpCon;

		LinearLayout linGoodAtGame;

	}
}
