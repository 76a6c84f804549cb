/*
 * Shows a plugin image with a download-progress overlay that follows a shared plugin data manager.
 * While the view is attached, it registers a status listener. Each change notification takes the
 * first plugin entry from the map and posts it to the UI thread. syncView then shows progress for
 * this view's group, hides the overlay on success, or shows an error dialog on failure. setGroupId
 * must be called for progress updates to reach this view.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.AppEnginePlugin;
import com.seldaro.yxgllib.data.MyPluginInfo;
import com.seldaro.yxgllib.data.PluginInfoDataManager;
import com.seldaro.yxgllib.utils.WLog;

import java.util.Iterator;
import java.util.Map;

public class SupportPercentRelativeLayout extends RelativeLayout {
	private ImageView mImageView;
	private TextView mPercentNum;
	private RelativeLayout mSchedule;
	private LayoutInflater mInflater;
	/**
	 * Only progress for a download whose group id equals this value is shown; success and failure
	 * are handled whatever the group.
	 */
	private int mGroupId;
	private int mGameId;
	private PluginInfoDataManager.PluginStatusListener mPluginStatusListener;

	public SupportPercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SupportPercentRelativeLayout(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.support_percent_view, this);
		mImageView = (ImageView) findViewById(R.id.img);
		mPercentNum = (TextView) findViewById(R.id.percentnum);
		mSchedule = (RelativeLayout) findViewById(R.id.schedule);
	}

	// The status listener is held only while the view is attached, so the shared manager keeps no
	// closed screen alive; callbacks are posted to the UI thread.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new listener object is created on every attach; detach unregisters the most recent one
		// held in mPluginStatusListener.
		registerPluginStatusListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		PluginInfoDataManager pluginManger = AppEnginePlugin.getInstance().getPluginInfoDataManager();
		// Attach and detach both skip the manager when it is null.
		if (pluginManger != null) {
			pluginManger.unregisterPluginStatusListener(mPluginStatusListener);
		}
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setGameId(int gameId) {
		mGameId = gameId;
	}

	public void setGroupId(int groupId) {
		mGroupId = groupId;
		WLog.d("plugin", "this:" + mGroupId);
	}

	// 数据在其他线程更新，需切回UI线程刷新
	private void postSyncView(final MyPluginInfo inf) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				syncView(inf);
			}
		};

		post(run);

	}

	private void syncView(MyPluginInfo inf) {
		if (inf != null) {
			// 正在下载
			if (inf.getStatus() == 1) {
				int mDownloadingGroupId = inf.getDownloadingGroupId();
				int mDownloadingProgress = inf.getDownloadProgressInPercent();
				// Progress for another group's download leaves this view unchanged.
				if (mDownloadingGroupId == mGroupId) {
					setPercent(mDownloadingProgress);
				}
			} else
			// 下载成功
			if (inf.getStatus() == 2) {
				downloadSuc();
			} else
			// 下载失败
			if (inf.getStatus() == 3) {
				// A failure shows a dialog and then resets the shared info to status 0, so the
				// same object does not raise the dialog again on a later sync.
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.download_plugin_error).setPositiveButton(R.string.ok, null);
				builder.create().show();
				// 下载失败的状态重置为准备下载
				inf.setStatus(0);
			}
		}
	}

	private void setPercent(int percent) {
		WLog.d("plugin", "percent:" + percent);
		mSchedule.setVisibility(View.VISIBLE);
		// Appends a percent sign to the value; for example, 42 becomes "42%".
		mPercentNum.setText(String.valueOf(percent + "%"));
	}

	private void downloadSuc() {
		// Hides both the number and the progress container; a later setPercent makes only the
		// container visible again, not the number.
		mPercentNum.setVisibility(View.GONE);
		mSchedule.setVisibility(View.GONE);
	}

	private void registerPluginStatusListener() {
		mPluginStatusListener = new PluginInfoDataManager.PluginStatusListener() {

			@Override
			public void onChange(Map<String, MyPluginInfo> plugins) {
				if (plugins != null) {
					Iterator<String> it = plugins.keySet().iterator();
					// Reads only the first entry the map's iterator returns, so other plugins in
					// the same notification are not synced.
					if (it.hasNext()) {
						String key = it.next();
						MyPluginInfo tmp = plugins.get(key);

						postSyncView(tmp);

					}
				}
			}
		};
		PluginInfoDataManager pluginManger = AppEnginePlugin.getInstance().getPluginInfoDataManager();
		if (pluginManger != null && mPluginStatusListener != null) {
			pluginManger.registerPluginStatusListener(mPluginStatusListener);
		}
	}
}
