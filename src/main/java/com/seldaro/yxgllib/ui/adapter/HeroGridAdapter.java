/*
 * Fills a grid with hero entries from CSProto.StGameDB_Item, one cell per item showing a name and
 * a thumbnail avatar. getView reuses cells through a ViewHolder tag and starts an asynchronous
 * thumbnail load. It swaps the result in only if the avatar still belongs to the same hero. Avatar
 * taps report the item id to the listener set with setOnHeroClickListener.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.HeroGridFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HeroGridAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<CSProto.StGameDB_Item> mHeroes;
	/**
	 * Options shared by every thumbnail load: memory and disk caching, default_img configured for
	 * empty, failed and loading states, and ARGB_8888 bitmaps.
	 */
	private DisplayImageOptions mDisplayImageOptions;
	private HeroGridFragment.OnHeroClickListener mOnHeroClickListener = null;

	public HeroGridAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mHeroes = new ArrayList<CSProto.StGameDB_Item>();

		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.showImageOnLoading(R.drawable.default_img)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it appear after the
	 * next refresh. Null is ignored, and the previous list stays.
	 */
	public void setDataList(List<CSProto.StGameDB_Item> heroes) {
		if (heroes != null) {
			mHeroes = heroes;
			notifyDataSetChanged();
		}
	}

	public void setOnHeroClickListener(HeroGridFragment.OnHeroClickListener l) {
		this.mOnHeroClickListener = l;
	}

	@Override
	public int getCount() {
		return mHeroes.size();
	}

	@Override
	public CSProto.StGameDB_Item getItem(int position) {
		return mHeroes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_hero, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.tvName);
			viewHolder.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CSProto.StGameDB_Item item = mHeroes.get(position);
		final ImageView avatar = viewHolder.avatar;
		// A fresh listener is created on each bind and carries the current item id, so a recycled
		// cell reports the hero it now shows.
		avatar.setOnClickListener(new AvatarClickListener(item.getItemId()));
		// The avatar is captured in a final local so the async callback can reach it. loadImage
		// is not bound to the view, so the avatar is tagged with its current URI and a late
		// result for another hero is ignored.
		final String thumbnailUri = item.getThumbnailPicName();
		avatar.setTag(thumbnailUri);
		// Resets the background so a recycled cell does not show the previous hero's picture while
		// the new one loads.
		avatar.setBackgroundResource(R.drawable.default_img);
		ImageLoader.getInstance().loadImage(thumbnailUri,
				mDisplayImageOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					// The loaded bitmap becomes the background and bg_grid_item is drawn over it
					// as the foreground. On failure or cancel the default image set at bind time
					// remains.
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bmp) {
						if (avatar.getTag() != thumbnailUri) {
							return;
						}
						avatar.setBackgroundDrawable(new BitmapDrawable(bmp));
						avatar.setImageResource(R.drawable.bg_grid_item);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		viewHolder.name.setText(item.getName());
		return view;
	}

	private static class ViewHolder {
		TextView name;
		ImageView avatar;
	}

	/**
	 * Listener bound to one hero id. mOnHeroClickListener is read at click time, so a listener set
	 * after binding still receives taps. When none is set, taps do nothing.
	 */
	private class AvatarClickListener implements View.OnClickListener {
		private int mHeroId;

		public AvatarClickListener(int heroId) {
			mHeroId = heroId;

		}

		@Override
		public void onClick(View v) {
			if (mOnHeroClickListener != null) {
				mOnHeroClickListener.onClick(mHeroId);
			}
		}
	}
}
