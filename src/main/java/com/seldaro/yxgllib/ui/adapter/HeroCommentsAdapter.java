/*
 * Lists comments from CSProto.StDBComment records, one per row, showing author name, avatar,
 * content and a formatted creation time. setDataList replaces or appends the records, and getView
 * binds them through a ViewHolder tag. The avatar image loads asynchronously through the shared
 * ImageLoader with the circular display option.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HeroCommentsAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<CSProto.StDBComment> mDataList;

	private final BaseFragment mFragment;

	/**
	 * The fragment must already be attached to an activity here, because its activity supplies the
	 * layout inflater.
	 */
	public HeroCommentsAdapter(BaseFragment fragment) {
		mFragment = fragment;
		mInflater = (LayoutInflater) mFragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mDataList = new ArrayList<CSProto.StDBComment>();
	}

	/**
	 * A null list changes nothing. With isAdd false the old comments are dropped first; otherwise
	 * the new ones are appended after them.
	 */
	public void setDataList(List<CSProto.StDBComment> dataList, boolean isAdd) {
		if (dataList != null) {
			if(!isAdd)
				mDataList.clear();
			mDataList.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public CSProto.StDBComment getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_hero_comment, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) view.findViewById(R.id.tvContent);
			viewHolder.time = (TextView) view.findViewById(R.id.tvTime);
			viewHolder.avatar = (HeadView) view.findViewById(R.id.hvAvatar);
			viewHolder.username = (TextView) view
					.findViewById(R.id.tvUsername);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CSProto.StDBComment info = mDataList.get(position);
		// The time is formatted with the fragment's context at bind time.
		viewHolder.time.setText(CommonUtils.getFormatTime(mFragment
				.getContext(), info.getCreateTime()));
		viewHolder.content.setText(info.getContent());
		ImageLoader.getInstance().displayImage(info.getUserHeadPic(), viewHolder.avatar.getIvHead(), ImageLoaderUtils.sCircleOption);
		// A new listener is created on each bind and holds this row's comment, so a recycled
		// avatar refers to the comment it now shows.
		viewHolder.avatar.setOnClickListener(new OnItemClickListener(info));
		viewHolder.username.setText(info.getUserName());
		return view;
	}

	private static class ViewHolder {
		TextView content;
		TextView time;
		HeadView avatar;
		TextView username;
	}

	/**
	 * Click handler bound to one comment; on click it reads that comment's user id into a Bundle
	 * under the key userId.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private CSProto.StDBComment mTargrt;

		public OnItemClickListener(CSProto.StDBComment targrt) {
			this.mTargrt = targrt;
		}

		@Override
		public void onClick(View v) {
			if (mTargrt != null) {
				Bundle arg = new Bundle();
				arg.putInt("userId", mTargrt.getUserId());
			}
		}
	}

}
