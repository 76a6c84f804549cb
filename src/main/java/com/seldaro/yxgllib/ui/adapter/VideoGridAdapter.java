/*
 * Shows StVideo messages from the protocol in a two-column grid. The constructor computes the
 * preview image size once from the screen width, and setDataList appends to or replaces the list.
 * getView binds the preview, the uploader avatar, the title, the duration and the play count
 * through a tagged ViewHolder.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends SkinSupportAdapter {
	private List<CSProto.StVideo> mDataList;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private int mPhotoWidth;
	private int mPhotoHeight;

	public VideoGridAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataList = new ArrayList<CSProto.StVideo>();
		int margin = context.getResources().getDimensionPixelOffset(
				R.dimen.normal_margin_xx);
		// Three margins are subtracted from the screen width and the rest is split into two
		// columns, with the height set to two thirds of the width; for example, a 1080 px screen
		// and a 30 px margin give (1080 - 90) / 2 = 495 by 330.
		mPhotoWidth = (Utils.getScreenWidth() - margin * 3) / 2;
		mPhotoHeight = mPhotoWidth * 2 / 3;
	}

	public void setDataList(List<CSProto.StVideo> list, boolean isAdd) {
		// A null list is ignored and no refresh happens; isAdd false replaces the list, and true
		// appends to it.
		if (list == null) {
			return;
		}
		if (!isAdd) {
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
	public CSProto.StVideo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_video, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.preview = (ImageView) view.findViewById(R.id.ivPreview);
			// The size is set only when a row is inflated, so reused rows keep the preview size
			// computed in the constructor.
			viewHolder.preview.getLayoutParams().width = mPhotoWidth;
			viewHolder.preview.getLayoutParams().height = mPhotoHeight;
			viewHolder.title = (TextView) view.findViewById(R.id.tvTitle);
			viewHolder.duration = (TextView) view.findViewById(R.id.duration);
			viewHolder.playCount = (TextView) view.findViewById(R.id.play_count);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CSProto.StVideo info = mDataList.get(position);
		ImageLoader.getInstance().displayImage(info.getPicUrl(),
				viewHolder.preview, ImageLoaderUtils.sNormalOption);
		ImageLoader.getInstance().displayImage(info.getUserHeadPic(),
				viewHolder.avatar, ImageLoaderUtils.getCircleOption(20));
		viewHolder.title.setText(info.getVideoName());
		// Play time is widened to a Long before CommonUtils.getVideoDuration formats it.
		Long sec = (long) info.getPlayTime();
		viewHolder.duration.setText(CommonUtils.getVideoDuration(sec));
		viewHolder.playCount.setText(String.valueOf(info.getPlayCount()));

		// 处理夜间模式
		applySkin(view);
		return view;
	}

	private static class ViewHolder {
		ImageView avatar;
		ImageView preview;
		TextView title;
		TextView duration;
		TextView playCount;
	}

}
