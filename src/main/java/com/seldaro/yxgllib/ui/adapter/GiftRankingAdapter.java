/*
 * Shows a ranking list of gift totals, one GiftRanking per row in list order. setData swaps in the
 * caller's list and refreshes. getView inflates or reuses a row through the ViewHolder tag, and
 * fillValues picks the rank display from the position. The first three rows get image badges and a
 * highlight color for the count, and later rows get a printed rank number in another color.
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
import com.seldaro.yxgllib.model.GiftRanking;
import com.seldaro.yxgllib.ui.widget.HeadView;

import java.util.ArrayList;

public class GiftRankingAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<GiftRanking> mList;

	public GiftRankingAdapter(Context context) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself. Null is allowed, and getCount then reports 0 rows.
	 */
	public void setData(ArrayList<GiftRanking> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public GiftRanking getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GiftRanking rank = getItem(position);
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gift_ranking, parent,
					false);
			holder.ivRanking = (ImageView) convertView
					.findViewById(R.id.iv_ranking);
			holder.tvRanking = (TextView) convertView
					.findViewById(R.id.tv_ranking);
			holder.headView = (HeadView) convertView
					.findViewById(R.id.hv_presenter_avatar);
			holder.nickTv = (TextView) convertView
					.findViewById(R.id.tv_presenter_name);
			holder.countTv = (TextView) convertView
					.findViewById(R.id.tv_gift_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fillValues(holder, rank, position);
		return convertView;
	}

	/**
	 * Every branch sets both rank views' visibility and the count color, because a recycled row
	 * may still carry the state of a different rank.
	 */
	private void fillValues(ViewHolder holder,
			GiftRanking ranking, int position) {
		holder.nickTv.setText(ranking.getNick());
		if (position == 0) {
			holder.ivRanking.setVisibility(View.VISIBLE);
			holder.tvRanking.setVisibility(View.GONE);
			holder.ivRanking.setImageResource(R.drawable.frist_active_user);
			holder.countTv.setTextColor(mContext.getResources().getColor(
					R.color.color_at_user));
		} else if (position == 1) {
			holder.ivRanking.setVisibility(View.VISIBLE);
			holder.tvRanking.setVisibility(View.GONE);
			holder.ivRanking.setImageResource(R.drawable.second_active_user);
			holder.countTv.setTextColor(mContext.getResources().getColor(
					R.color.color_at_user));
		} else if (position == 2) {
			holder.ivRanking.setVisibility(View.VISIBLE);
			holder.tvRanking.setVisibility(View.GONE);
			holder.ivRanking.setImageResource(R.drawable.thrid_active_user);
			holder.countTv.setTextColor(mContext.getResources().getColor(
					R.color.color_at_user));
		} else {
			// INVISIBLE, not GONE, keeps the badge's space in the layout. Position 3 prints rank
			// 4, since the text is position + 1.
			holder.ivRanking.setVisibility(View.INVISIBLE);
			holder.tvRanking.setVisibility(View.VISIBLE);
			holder.tvRanking.setText(String.valueOf(position + 1));
			holder.countTv.setTextColor(mContext.getResources().getColor(
					R.color.home_indictor_color_disable));
		}
		holder.headView.setHead(ranking.getHead_image_url());
		// The gift total is placed into the num_of_gift format string.
		holder.countTv.setText(mContext.getString(R.string.num_of_gift,
				ranking.getTotal_gift()));
	}

	static class ViewHolder {
		private ImageView ivRanking;
		private TextView tvRanking;
		private HeadView headView;
		private TextView nickTv;
		private TextView countTv;
	}
}
