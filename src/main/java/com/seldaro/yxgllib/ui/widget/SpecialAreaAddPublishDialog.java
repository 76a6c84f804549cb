/*
 * Shows a bottom-anchored dialog with three publish actions for one game: a strategy post, a
 * question, and a screen-recorded video. Each action first checks login. When the user is not
 * logged in, it starts login and leaves the dialog open; otherwise it launches the target screen
 * and dismisses the dialog. The video action is hidden when the engine's resource-limit flag is
 * set or the live manager says not to show it. When shown, it hands off to a separate recorder app
 * if one is installed, and otherwise offers a download prompt.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

public class SpecialAreaAddPublishDialog extends Dialog {

	private RelativeLayout mPublishStrategy;
	private RelativeLayout mPublishAsk;
	private RelativeLayout mPublishVideo;
	private ImageView mCancle;
	private LayoutInflater mInflater;
	private LinearLayout mContentLayout;
	/**
	 * Used to start the recorder and download activities and to load the download prompt's
	 * strings.
	 */
	private Context mContext;
	/**
	 * Game id and name are passed to the publish screens so they open for this game.
	 */
	private int mGameId;
	private String mGameName;

	public SpecialAreaAddPublishDialog(Context context, int gameId, String name) {
		super(context, R.style.GiftDialogStyleBottom);
		mContext = context;
		mGameId = gameId;
		mGameName = name;
		mInflater = LayoutInflater.from(context);
		this.setCanceledOnTouchOutside(true);
		init();
		Window dialogWindow = getWindow();
		WindowManager m = dialogWindow.getWindowManager();

		android.view.WindowManager.LayoutParams p = dialogWindow
				.getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.BOTTOM;
		// Lifts the bottom-anchored window 15 pixels above the screen edge.
		p.y = 15;
		p.width = (int) (m.getDefaultDisplay().getWidth() * 1); // 宽度为屏幕宽度

		dialogWindow.setAttributes(p);
		dialogWindow.setWindowAnimations(R.style.BottomListDialogAnimation);
	}

	private void init() {
		setContentView(R.layout.special_area_add_publish_layout);
		mPublishStrategy = (RelativeLayout) findViewById(R.id.publish_layout);
		mPublishAsk = (RelativeLayout) findViewById(R.id.ask_layout);
		mPublishVideo = (RelativeLayout) findViewById(R.id.video_layout);
		mCancle = (ImageView) findViewById(R.id.cancle);
		// The resource-limit flag takes priority: while it is set, the video row stays hidden
		// whatever the manager says.
		if (AppEngine.sIsResLimit) {
			mPublishVideo.setVisibility(View.GONE);
		} else {
			if (IsNeedShowLiveManaget.getInstance()
					.getIsNeedShowPublishVideo()) { // 需要显示上传视频
				mPublishVideo.setVisibility(View.VISIBLE);

			} else { // 不需要显示上传视频
				mPublishVideo.setVisibility(View.GONE);
			}
		}
		mPublishStrategy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed only after a successful hand-off; on the login branch it
				// stays open so the user can choose again after logging in.
				if (LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoPublishAcitivty(getContext(), mGameId, mGameName, true);
					dismiss();
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});
		mPublishAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoPublishAskActiviy(getContext(), mGameId, mGameName, true);
					dismiss();
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}

			}
		});
		mPublishVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (LoginManager.getInstance().isLogin()) {
					// Records an analytics event before checking whether the recorder app is
					// present.
					MobclickAgent.onEvent(getContext(), "188", "LZSP");
					String pkg = "com.ixsatro.rectools";
					// Looks up an installed package matching the recorder's name; an empty result
					// means it is not installed and leads to the download prompt.
					String loacalPkg = Utils.getPackageNameMatchered(getContext(), pkg);
					if (!TextUtils.isEmpty(loacalPkg)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						String key = YSXUtils.getYSXRecordKey();
						// Without a record key, nothing is launched and the dialog stays open;
						// otherwise the key travels to the recorder as the "key" extra.
						if (!TextUtils.isEmpty(key)) {
							WLog.d("test", "key loaded");
							bundle.putString("key", key);
							// Targets the recorder's activity by explicit package and class name
							// instead of letting the system choose an app.
							ComponentName cn = new ComponentName("com.ixsatro.rectools",
									"com.ixsatro.gameshow.ui.RecActivity");
							if (cn != null) {
								intent.setComponent(cn);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								dismiss();
							}
						}

					} else {
						gotoDownlaod();
					}
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});
		mCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SpecialAreaAddPublishDialog.this.dismiss();
			}
		});
	}


	/**
	 * Two-button prompt: confirm opens the download link through an ACTION_VIEW intent, and cancel
	 * only closes the prompt.
	 */
	private void gotoDownlaod() {
		DialogUtils.show2BtnDialog(getContext(), mContext.getString(R.string.download_video),
				mContext.getString(R.string.sue_download), mContext.getString(R.string.cancle_download),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty("http://download.example/recorder.apk")) {
							// Starting the view intent can throw, for example when no app handles
							// the link; the exception is only printed, and the prompt is still
							// dismissed afterwards.
							try {
								Uri uri = Uri.parse("http://download.example/recorder.apk");
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								mContext.startActivity(it);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
	}

}
