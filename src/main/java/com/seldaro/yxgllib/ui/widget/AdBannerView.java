/*
 * Shows a single advertisement banner with a close button. setAdData loads the ad's main picture
 * through the image loader and makes the banner and close views visible only when loading
 * completes. A tap on the banner opens the ad's click URL. Both closing and tapping record the
 * ad's channel id as read with the engine's read-data manager, and closing also hides the whole
 * view.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AdBannerView extends LinearLayout{

	private ImageView mImgBanner;
	private ImageView mImgClose;
	
	private LayoutInflater mInflater;
	
	/**
	 * Holds the last non-null ad passed to setAdData; the close handler uses it to know which
	 * channel to mark read.
	 */
	private CSProto.AdInfo mAdInfo;
	
	public AdBannerView(Context context) {
		super(context);
		init();
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.adbanner_layout, this);
		
		mImgBanner = (ImageView) findViewById(R.id.banner_img);
		mImgClose = (ImageView) findViewById(R.id.close);
		mImgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing before any ad was set just hides the view without recording anything.
				if (mAdInfo != null) {
					AppEngine.getInstance().getDynamicReadDataManager().addADHaveRead(String.valueOf(mAdInfo.getChannelId()));
				}
				setVisibility(GONE);
			}
		});
	}
	
	public void setAdData(final CSProto.AdInfo adInfo) {
		if (adInfo != null) {
			mAdInfo = adInfo;
			// A failed or cancelled load leaves the banner and close views with whatever
			// visibility the layout gave them.
			ImageLoader.getInstance().displayImage(adInfo.getMainPicUrl(), mImgBanner, ImageLoaderUtils.sRoundedCornersOption, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String s, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					mImgBanner.setVisibility(View.VISIBLE);
					mImgClose.setVisibility(View.VISIBLE);
					mImgBanner.setImageBitmap(bitmap);
				}
				
				@Override
				public void onLoadingCancelled(String s, View view) {
					
				}
			});
		}
		
		// The click handler reads adInfo directly; when this is called with null, a tap does
		// nothing.
		mImgBanner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adInfo == null) {
					return;
				}
				// The link is opened before the ad is marked read, and both steps use the adInfo
				// captured by this call rather than mAdInfo.
				IntentForwardUtils.gotoAdLink(getContext(), adInfo.getClickUrl());
				AppEngine.getInstance().getDynamicReadDataManager().addADHaveRead(String.valueOf(adInfo.getChannelId()));
			}
		});
	}
	

}
