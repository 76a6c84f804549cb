/*
 * Full-screen dialog that shows one ad bitmap, records the ad's channel as read when it is built,
 * and opens the ad's click URL when the normal picture is tapped. Tapping the background or the
 * close button only dismisses the dialog. The bitmap passed in is recycled in onStop, so the
 * caller must not draw it after the dialog stops.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

public class PopUpAdDialog extends Dialog
{ 
	private ImageView mCloseBtn,mAdPic,mAdPicSpecial;
	private View mMainBg;
    private CSProto.AdInfo mAdInfo;
    private Bitmap mAdPicBitMap;

    public PopUpAdDialog(Context context,CSProto.AdInfo adInfo,Bitmap imageBitmap)
    {
        super(context, R.style.popupDialog);
        mAdInfo=adInfo;
        mAdPicBitMap=imageBitmap;
        setContentView(R.layout.popup_ad_layout);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        init();
        // The ad is marked as read at construction, even if showDialog is never called.
        AppEngine.getInstance().getDynamicReadDataManager().addADHaveRead(String.valueOf(mAdInfo.getChannelId()));
    }

    @Override
	protected void onStop() {
		super.onStop();
		// The field is cleared after recycling, so a second onStop finds null and skips recycle.
		if(mAdPicBitMap!=null){
			mAdPicBitMap.recycle();
			mAdPicBitMap=null;
		}
	}

	public void showDialog(){
        show();
    }

    private void init()
    {
        mCloseBtn=(ImageView)findViewById(R.id.close);
        mAdPic=(ImageView)findViewById(R.id.ad_image);
        mAdPicSpecial=(ImageView)findViewById(R.id.ad_image_special);
        mMainBg=findViewById(R.id.main_bg);
        mMainBg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {				
                 dismiss();				
			}});
        WLog.d("test", "型号："+Build.MODEL);
        // On one device model the alternate image view is shown instead of the normal one. Only
        // mAdPic gets the link click listener below, so mAdPicSpecial has no click listener of its
        // own.
        if(Build.MODEL.equals("X9007")){
        	mAdPicSpecial.setVisibility(View.VISIBLE);
        	mAdPic.setVisibility(View.GONE);
        	if(mAdPicBitMap!=null){
        		mAdPicSpecial.setImageBitmap(mAdPicBitMap);
            }
        }
        else{
        	mAdPicSpecial.setVisibility(View.GONE);
        	mAdPic.setVisibility(View.VISIBLE);
        	if(mAdPicBitMap!=null){
        		mAdPic.setImageBitmap(mAdPicBitMap);
            }
        }
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
                 dismiss();				
			}
		});
        mAdPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            IntentForwardUtils.gotoAdLink(getContext(), mAdInfo.getClickUrl());
				dismiss();
			}
		});
    }
}
