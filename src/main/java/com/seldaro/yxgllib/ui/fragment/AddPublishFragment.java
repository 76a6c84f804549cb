/*
 * Shows a menu of three entries (publish, ask, and one that opens an activity in a separately
 * installed app) that slide in on a staggered schedule and slide out before the screen closes.
 * Every entry click first asks LoginManager whether the user is logged in and starts the login
 * flow instead when not. A logged-in tap sends a MobclickAgent event, starts the target screen and
 * finishes this one. The third entry passes a key from YSXUtils to the other app, or offers a
 * download dialog when Utils finds no matching package. The mIsEnterAnimtianFinished flag links
 * the enter and exit paths: the exit animation runs only once the publish entry has finished
 * sliding in.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

/**
 * Menu screen built as an activity on NewBaseActivity; the shared mHandler from the base class
 * schedules all delayed animation and finish steps.
 */
public class AddPublishFragment extends NewBaseActivity {
    
    
    private View mMainView;
    
    /** 攻略发表 */
    private RelativeLayout mPublishStrategy;
    private RelativeLayout mPublishAsk;
    private RelativeLayout mPublishBluePrint;
    private View mPublishGonglueLayout;
    private View mAskLayout;
    private View mBluePrintLayout;
    private View mExit;

    private Animation	mAnimGonglue;
    private Animation	mAnimAsk;
    private Animation   mAnimBluePrint;
    
    private Animation mCancleAnimGonglue;
    private Animation mCancleAnimAsk;
    private Animation mCancleAnimBluePrint;
    
    /**
     * Starts true, but init sets it false before the enter animations start. Only the end of
     * mAnimGonglue sets it back to true, and animationExit checks it.
     */
    private boolean   mIsEnterAnimtianFinished = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.add_publish);
	// The same slide pair is applied again when the exit button is pressed, so opening and closing
	// use matching transitions.
	overridePendingTransition(R.anim.slide_in_bottom,
		R.anim.slide_top_out);
	init();
    }


    private void init() {
	mPublishStrategy = (RelativeLayout)findViewById(R.id.publish_layout);
	mPublishAsk = (RelativeLayout) findViewById(R.id.ask_layout);
	mPublishBluePrint = (RelativeLayout) findViewById(R.id.blueprint_layout);

	mExit = findViewById(R.id.exit_layout);
	mPublishStrategy.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The publish and ask entries share this login gate. When the user is logged out, only the
		// login flow starts, and the menu stays open.
		if (LoginManager.getInstance().isLogin()) {
		    gotoPublish();
		} else {
		    LoginManager.getInstance().doLogin(getContext());
		}
	    }
	});

	mPublishAsk.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (LoginManager.getInstance().isLogin()) {
		    gotoAsk();
		} else {
		    LoginManager.getInstance().doLogin(getContext());
		}

	    }
	});
	
	mPublishBluePrint.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (LoginManager.getInstance().isLogin()) {
                // Looks up the installed package that matches the given name. An empty result
                // means the app is absent and sends the user to gotoDownlaod.
                MobclickAgent.onEvent(getContext(), "188", "LZSP");
                String pkg = "com.ixsatro.rectools";
                String loacalPkg = Utils.getPackageNameMatchered(getContext(), pkg);
                if (!TextUtils.isEmpty(loacalPkg)) {
                    Intent intent  = new Intent();
                    Bundle bundle  = new Bundle();
                    String  key = YSXUtils.getYSXRecordKey();
                    // With an empty key nothing is launched, and the menu stays open with no
                    // message.
                    if (!TextUtils.isEmpty(key)) {
                        WLog.d("test", "key == " + key);
                        bundle.putString("key", key);
                        // Explicit component in the other app, with the key passed as the "key"
                        // extra. Finishing afterwards keeps Back from returning to this menu.
                        ComponentName cn = new ComponentName("com.ixsatro.rectools","com.ixsatro.gameshow.ui.RecActivity");
                        if(cn != null){
                            intent.setComponent(cn);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    }
                    
                }else {
                    gotoDownlaod();
                }
               
            } else {
                LoginManager.getInstance().doLogin(getContext());
            }
        }
    });
	
	// Blocks the exit animation until the publish entry's enter animation ends (see
	// startAnimation).
	mIsEnterAnimtianFinished = false;
	
	// All three use the same resource but are separate Animation objects. Each object holds one
	// listener, so sharing a single instance would leave only the last listener set in
	// startAnimation.
	mAnimGonglue = AnimationUtils.loadAnimation(getContext(),
		R.anim.slide_out_publishstrategy);
	mAnimAsk = AnimationUtils.loadAnimation(getContext(),
		R.anim.slide_out_publishstrategy);
	mAnimBluePrint = AnimationUtils.loadAnimation(getContext(), 
	        R.anim.slide_out_publishstrategy);

	mExit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// animationExit may do nothing if the enter animation is still running. The finish posted
		// 300 ms later closes the screen either way.
		animationExit();
		mHandler.postDelayed(new Runnable() {

		    @Override
		    public void run() {
			finish();
		    }
		}, 300);

		overridePendingTransition(R.anim.slide_in_bottom,
			R.anim.slide_top_out);
	    }
	});
	startAnimation();

    }
   
    /**
     * The positive button opens the download address with ACTION_VIEW. Any exception from
     * startActivity, for example when no app can handle the URI, is printed and swallowed, and the
     * dialog is dismissed in both cases. The other button only dismisses.
     */
    private void gotoDownlaod() {
        String downUrl = "http://downloads.example/recorder.apk";
        DialogUtils.show2BtnDialog(getContext(), getString(R.string.download_video), getString(R.string.sue_download), getString(R.string.cancle_download), 
                new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(downUrl)) {
                    return;
                } else {
                    try {
                        Uri uri = Uri.parse(downUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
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
    
    /**
     * Attaches listeners that make each entry VISIBLE when its slide-in ends, then starts the
     * slides. The third entry starts at once, publish after 150 ms and ask after 300 ms.
     */
    private void startAnimation() {
	mAnimGonglue.setAnimationListener(new Animation.AnimationListener() {

	    @Override
	    public void onAnimationStart(Animation arg0) {
		

	    }

	    @Override
	    public void onAnimationRepeat(Animation arg0) {

	    }

	    @Override
	    public void onAnimationEnd(Animation arg0) {
		// Only this listener marks the enter phase finished, so the exit path waits for the
		// publish slide-in, not the other two.
		mPublishStrategy.setVisibility(View.VISIBLE);
		mIsEnterAnimtianFinished = true;
	    }
	});

	mAnimAsk.setAnimationListener(new Animation.AnimationListener() {

	    @Override
	    public void onAnimationStart(Animation arg0) {

	    }

	    @Override
	    public void onAnimationRepeat(Animation arg0) {

	    }

	    @Override
	    public void onAnimationEnd(Animation arg0) {
		mPublishAsk.setVisibility(View.VISIBLE);
	    }
	});
	
	mAnimBluePrint.setAnimationListener(new Animation.AnimationListener() {
	    
	    @Override
	    public void onAnimationStart(Animation arg0) {
	        
	    }
	    
	    @Override
	    public void onAnimationRepeat(Animation arg0) {
	        
	    }
	    
	    @Override
	    public void onAnimationEnd(Animation arg0) {
	        mPublishBluePrint.setVisibility(View.VISIBLE);
	        
	    }
	});

	// When resources are limited, or IsNeedShowLiveManaget says not to show it, the third entry is
	// set GONE and never animated. Its VISIBLE listener then never runs.
	if(AppEngine.sIsResLimit){
	    mPublishBluePrint.setVisibility(View.GONE);
	}else {
	    if (IsNeedShowLiveManaget.getInstance().getIsNeedShowPublishVideo()) {
	        mPublishBluePrint.startAnimation(mAnimBluePrint);
	    }else {
	        mPublishBluePrint.setVisibility(View.GONE);
	    }
	}
	
	mHandler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		mPublishStrategy.startAnimation(mAnimGonglue);
	    }
	}, 150);

	mHandler.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		mPublishAsk.startAnimation(mAnimAsk);
	    }
	}, 300);
    }
    
    

    /**
     * For a custom-version configuration, the publish screen gets the configured game id and name.
     * Otherwise the no-argument variant is used.
     */
    private void gotoPublish() {
	MobclickAgent.onEvent(getContext(), "190", "SQFT");
	if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
	    IntentForwardUtils.gotoPublishAcitivty(getContext(), 
		    AppEngine.getInstance().getAppConfig().getGameID(), 
		    AppEngine.getInstance().getAppConfig().getGameName(), false);
	} else {
	    IntentForwardUtils.gotoPublishAcitivty(getContext());
	}
	finish();
    }

    /**
     * Logs the event, opens the ask screen and closes the menu.
     */
    public void gotoAsk() {
	MobclickAgent.onEvent(getContext(), "189","ask");
	IntentForwardUtils.gotoPublishAskActiviy(getContext());
	finish();
    }

    /**
     * Same launch as the third entry's click handler, but with no check that the package is
     * installed. With an empty key it does nothing.
     */
    public void gotoRecord() {
        
        Intent intent  = new Intent();
        Bundle bundle  = new Bundle();
        String  key = YSXUtils.getYSXRecordKey();
        if (!TextUtils.isEmpty(key)) {
            WLog.d("test", "key == " + key);
            bundle.putString("key", key);
            ComponentName cn = new ComponentName("com.ixsatro.rectools","com.ixsatro.gameshow.ui.RecActivity");
            if(cn != null){
                intent.setComponent(cn);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }
    
    

     /**
      * Runs only after the enter phase has finished. Fresh cancel animations are loaded on each
      * call, and the three slide-outs are staggered at 0, 100 and 200 ms.
      */
     protected void animationExit() {
         
         if (mIsEnterAnimtianFinished) {
            
         
         mCancleAnimGonglue = AnimationUtils.loadAnimation(getContext(),
                 R.anim.slide_out_canclepublishstrategy);
         mCancleAnimAsk = AnimationUtils.loadAnimation(getContext(),
                 R.anim.slide_out_canclepublishstrategy);
         mCancleAnimBluePrint = AnimationUtils.loadAnimation(getContext(), 
                 R.anim.slide_out_canclepublishstrategy);
         mCancleAnimGonglue.setAnimationListener(new Animation.AnimationListener() {
             
             @Override
             public void onAnimationStart(Animation arg0) {
                 
             }
             
             @Override
             public void onAnimationRepeat(Animation arg0) {
                 
                 
             }
             
             @Override
             public void onAnimationEnd(Animation arg0) {
                 // INVISIBLE, not GONE, keeps the entry's space so the others do not shift while
                 // they are still animating.
                 mPublishStrategy.setVisibility(View.INVISIBLE);
             }
         });
         mCancleAnimAsk.setAnimationListener(new Animation.AnimationListener() {
             
             @Override
             public void onAnimationStart(Animation arg0) {
                 
             }
             
             @Override
             public void onAnimationRepeat(Animation arg0) {
                 
             }
             
             @Override
             public void onAnimationEnd(Animation arg0) {
                 mPublishAsk.setVisibility(View.INVISIBLE);
                 
             }
         });
         mCancleAnimBluePrint.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation arg0) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation arg0) {
                mPublishBluePrint.setVisibility(View.INVISIBLE);
                // The last slide-out to end also finishes the activity. This adds to the delayed
                // finish posted by the exit click handler.
                finish();
            }
        });
         
         mPublishStrategy.startAnimation(mCancleAnimGonglue);
         
         mHandler.postDelayed(new Runnable() {
             
             @Override
             public void run() {
                mPublishAsk.startAnimation(mCancleAnimAsk);
             }
         }, 100);
         
         mHandler.postDelayed(new Runnable() {
             
             @Override
             public void run() {
                 mPublishBluePrint.startAnimation(mCancleAnimBluePrint);
             }
         }, 200);
         
         
         }
     }

    /**
     * This screen makes no HTTP requests, so there is nothing to handle.
     */
    @Override
    public void handleHttpResponse(Message msg) {

    }

}
