/*
 * Full-screen activity whose whole content is a DoodleView built in code and given a reference to
 * the activity. An image-pick result with request code 1 is turned into a file path and handed to
 * the view. Back presses go to the view's save dialog, and page start and end are reported to
 * Umeng analytics.
 */
package com.seldaro.yxgllib.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.bbstrategy.DoodleView;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class StrategyDiagramActivity extends Activity {
	private DoodleView	mDoodleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		mDoodleView = new DoodleView(this);
		mDoodleView.setActivity(this);
		setContentView(mDoodleView);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and resultCode is not checked, so a cancelled pick with
		// no data shows the error toast.
		if (requestCode == 1) {
			Uri uri = null;
			if (data != null)
				uri = data.getData();
			if (uri == null) {
				Utils.toastDebugMsg(getString(R.string.insert_pic_error));
			} else {
				// The content Uri is converted to a file path before it reaches the view.
				String path = CommonUtils.getPath(uri, this);
				mDoodleView.onGetImage(path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity closes only if the doodle view's
		// dialog finishes it.
		mDoodleView.popSaveDialogAndExit();
	}

	public void onResume() {
	       super.onResume();
	       MobclickAgent.onPageStart("StrategyDiagramActivity");
	       MobclickAgent.onResume(this);
	}
	
	public void onPause() {
	       super.onPause();
	       MobclickAgent.onPageEnd("StrategyDiagramActivity");
	       MobclickAgent.onPause(this);
	}
}
