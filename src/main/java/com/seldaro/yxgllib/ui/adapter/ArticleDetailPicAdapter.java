/*
 * A ViewPager adapter for full-size pictures that pages over views the caller has already built,
 * one per URL in the parallel data list. instantiateItem returns the prepared view at once and
 * starts loading its URL; the loader callbacks then switch that page between a loading placeholder
 * and the zoomable image. A tap on the zoomable image closes the activity. A long press opens a
 * save-or-cancel dialog that writes the bitmap to storage and reports the outcome with a toast.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldaro.yxgl.lib.image.OnImageTouchedListener;
import com.seldaro.yxgl.lib.image.ZoomableImageView;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.FileUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 文章详情放大图片的adapter
 */
public class ArticleDetailPicAdapter extends PagerAdapter
{
	/**
	 * Pages indexed like mDataList; getCount reads this list, so mDataList needs at least as many
	 * URLs, or instantiateItem fails on a missing index.
	 */
	private List<View> mViewList;

	private List<String> mDataList;

	/**
	 * Both fields are overwritten by whichever load callback ran last, so they point into the most
	 * recently loaded page, not necessarily the visible one.
	 */
	private ImageView mDefaultImg;

	private ZoomableImageView mDragImageView;

	private Activity mActivity;

	public ArticleDetailPicAdapter(List<View> views, List<String> dataList, Activity activity)
	{
		this.mViewList = views;
		this.mDataList = dataList;
		this.mActivity = activity;

		WindowManager wm = mActivity.getWindowManager();
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();
	}

	private ViewTreeObserver viewTreeObserver;

	private int state_height, window_width, window_height;

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only detaches the view; it stays in mViewList and is added again when the page is
		// instantiated later.
		container.removeView(mViewList.get(position));
	}

	@Override
	public int getCount()
	{
		return mViewList.size();
	}

	/**
	 * The dialog items are indexed: 0 saves and 1 cancels, and any other index only dismisses.
	 */
	private void alertOption(final Bitmap bitmap, final String url)
	{
		String[] items = new String[]
		{ mActivity.getString(R.string.big_pic_option_save), mActivity.getString(R.string.big_pic_option_cancel) };
		DialogUtils.showListDialog(mActivity, items, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					// The dialog is dismissed right after the save starts, without waiting for
					// onSave. Result codes map to toasts: 1 saved, 2 failed, 3 already saved; any
					// other code shows nothing.
					FileUtils.saveImageToSDcard(bitmap, url, new FileUtils.OnFileReadWriteListener()
					{
						@Override
						public void onSave(final int ret)
						{
							// Toasts are posted through runOnUiThread so they show on the UI
							// thread, whichever thread calls onSave.
							mActivity.runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									if (ret == 1)
									{
										Toast.makeText(mActivity, mActivity.getString(R.string.pic_save_suc), Toast.LENGTH_LONG).show();
									}
									else if (ret == 2)
									{
										Toast.makeText(mActivity, mActivity.getString(R.string.pic_save_fail), Toast.LENGTH_LONG).show();
									}
									else if (ret == 3)
									{
										Toast.makeText(mActivity, mActivity.getString(R.string.pic_save_already),
												Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					});
					dialog.dismiss();
				}
				else if (which == 1)
				{
					dialog.dismiss();
				}
				else
				{
					dialog.dismiss();
				}
			}
		});

	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		String imageUrl = mDataList.get(position);
		// Values not starting with "http" are turned into a loader path first; the long-press
		// handler still passes the untouched list entry to alertOption.
		if (!imageUrl.startsWith("http"))
		{
			imageUrl = CommonUtils.getImageLoaderPath(imageUrl);
		}

		// loadImage is given no target view, so each state change is applied by hand in the
		// callbacks below, on the page found by position.
		ImageLoader.getInstance().loadImage(imageUrl, ImageLoaderUtils.sNormalOption, new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String arg0, View arg1)
			{
				View view = mViewList.get(position);
				mDefaultImg = (ImageView) view.findViewById(R.id.img_default);
				mDragImageView = (ZoomableImageView) view.findViewById(R.id.img_dragImgView);

				// The touch listener is set when loading starts, so it is in place before the
				// image appears.
				mDragImageView.setOnImageTouchedListener(new OnImageTouchedListener()
				{
					@Override
					public void onImageTouched()
					{
						mActivity.finish();
					}

					// long press shows a dialog to save the picture to the sdcard or cancel
					@Override
					public void onLongPressed(Bitmap bitmap)
					{
						alertOption(bitmap, mDataList.get(position));
					}
				});

				mDragImageView.setVisibility(View.GONE);
				mDefaultImg.setVisibility(View.VISIBLE);
				mDefaultImg.setBackgroundResource(R.drawable.img_loading);
				// Removing before adding avoids adding a view that already has a parent, which
				// addView rejects; it also moves the page to the end of the container's children.
				container.removeView(mViewList.get(position));
				container.addView(mViewList.get(position));
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
			{
				View view = mViewList.get(position);
				mDefaultImg = (ImageView) view.findViewById(R.id.img_default);
				mDragImageView = (ZoomableImageView) view.findViewById(R.id.img_dragImgView);

				// A failed load keeps the loading drawable on the placeholder and leaves the
				// zoomable view hidden.
				mDefaultImg.setBackgroundResource(R.drawable.img_loading);
				mDragImageView.setVisibility(View.GONE);
				mDefaultImg.setVisibility(View.VISIBLE);

				container.removeView(mViewList.get(position));
				container.addView(mViewList.get(position));
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap)
			{
				View view = mViewList.get(position);
				mDefaultImg = (ImageView) view.findViewById(R.id.img_default);
				mDragImageView = (ZoomableImageView) view.findViewById(R.id.img_dragImgView);

				mDefaultImg.setVisibility(View.GONE);
				mDragImageView.setVisibility(View.VISIBLE);
				mDragImageView.setImageBitmap(bitmap);
				container.removeView(mViewList.get(position));
				container.addView(mViewList.get(position));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1)
			{
			}
		});

		// The prepared view itself is the page key, which is why isViewFromObject compares by
		// identity.
		return mViewList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

}
