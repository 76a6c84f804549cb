/*
 * Activity that shows a static description page, showing one of two text blocks depending on
 * whether the app config reports isDingZhiBanVersion.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;

/**
 * 吧务说明
 */
public class ManagerDiscreptionFragment extends NewBaseActivity {
	
	private ImageView mBack;
	private LinearLayout mPTB;	// 普通版说明文字
	private LinearLayout mDZB;	// 定制版说明文档
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_discreption_layout);
	}
	
	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// Views are looked up only after onActivityDisplayFinished, not in onCreate.
		init();
	}

	private void init() {
		mBack = (ImageView) findViewById(R.id.ivBack);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPTB = (LinearLayout) findViewById(R.id.ptb);
		mDZB = (LinearLayout) findViewById(R.id.dzb);
		// Exactly one of the two blocks is visible afterwards.
		if(AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()){
			// 定制版
			mPTB.setVisibility(View.GONE);
			mDZB.setVisibility(View.VISIBLE);
		} else {
			mPTB.setVisibility(View.VISIBLE);
			mDZB.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void handleHttpResponse(Message msg) {
	}

}
