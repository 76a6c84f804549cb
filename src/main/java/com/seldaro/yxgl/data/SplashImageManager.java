/*
 * Chooses which splash picture to show next and persists the choice in the app settings as a
 * pipe-separated string. The constructor reads the stored entry's picId. calculateNextSplash
 * filters the server list by time window, rotates to the entry after that id, and saves it only
 * once ImageLoader has fetched its picture.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.StFlashPicInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SplashImageManager {
	private Context mContext;
	/**
	 * picId of the stored entry, or -1 when nothing is stored; set only in the constructor, so
	 * repeated calls on one instance rotate from the same starting id.
	 */
	private int mCurrentSplashId = -1;

	public SplashImageManager(Context context) {
		mContext = context;
		String currSplash = AppEngine.getInstance().getSettings()
				.getNextFlashPic(mContext);
		if (!TextUtils.isEmpty(currSplash)) {
			// Takes the second field; a non-numeric value makes the constructor throw
			// NumberFormatException.
			mCurrentSplashId = Integer.valueOf(currSplash.split("\\|")[1]);
		}

	}

	public void calculateNextSplash(List<StFlashPicInfo> list) {
		if (list == null) {
			return;
		}
		// Seconds since the epoch, compared with each entry's startTime and endTime.
		int now = (int) (System.currentTimeMillis() / 1000);
		List<StFlashPicInfo> tmpActiveList = new ArrayList<StFlashPicInfo>();
		List<StFlashPicInfo> longActiveList = new ArrayList<StFlashPicInfo>();
		StFlashPicInfo nextInfo = null;
		for (StFlashPicInfo info : list) {
			if (info.getStartTime() != 0 || info.getEndTime() != 0) {
				// 当前活动支持startTime和endTime都为0，这样可以实现永久有效
				if (isActive(info, now)) {
					tmpActiveList.add(info);
				}
			} else {
				longActiveList.add(info);
			}

		}
		// Entries with a current time window take priority; entries with both times zero are used
		// only when no timed entry is active, and if neither list has entries the stored choice is
		// cleared.
		if (tmpActiveList.size() == 0) {
			if (longActiveList.size() != 0) {
				nextInfo = getFlashPicInfo(longActiveList);
			}
		} else {
			nextInfo = getFlashPicInfo(tmpActiveList);
		}

		if (nextInfo == null) {
			AppEngine.getInstance().getSettings().setNextFlashPic(mContext, "");
		} else {
			// picUrl|picId|startTime|endTime|jumpUrl
			final String storeInfo = nextInfo.getPicUrl() + "|"
					+ nextInfo.getPicId() + "|" + nextInfo.getStartTime()
					+ "|" + nextInfo.getEndTime() + "|" + nextInfo.getJumpUrl();
			ImageLoader.getInstance().loadImage(nextInfo.getPicUrl(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The stored choice changes only after the picture has loaded; on
							// failure or cancel the previous entry stays stored.
							AppEngine.getInstance().getSettings()
									.setNextFlashPic(mContext, storeInfo);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}

	}

	private boolean isActive(StFlashPicInfo info, int now) {
		int startTime = Integer.valueOf(info.getStartTime());
		int endTime = Integer.valueOf(info.getEndTime());
		// Both bounds are inclusive.
		if (startTime <= now && endTime >= now) {
			return true;
		}
		return false;
	}

	private StFlashPicInfo getFlashPicInfo(List<StFlashPicInfo> list) {

		// With ids [4, 7, 9] and current id 9, index 2 advances to 3, wraps to 0 and id 4 is
		// returned; an id not in the list yields the first entry.
		StFlashPicInfo currentFlash = findFlashPicInfo(list, mCurrentSplashId);
		StFlashPicInfo nextFlash;
		if (currentFlash != null) {
			int currentIndex = Utils.listIndexOf(list, currentFlash);
			int nextIndex = currentIndex + 1;
			if (nextIndex >= list.size()) {
				nextIndex = 0;
			}
			nextFlash = list.get(nextIndex);
		} else {
			nextFlash = list.get(0);
		}
		return nextFlash;
	}

	private StFlashPicInfo findFlashPicInfo(List<StFlashPicInfo> list, int id) {
		for (StFlashPicInfo item : list) {
			if (item.getPicId() == id) {
				return item;
			}
		}
		return null;
	}

}
