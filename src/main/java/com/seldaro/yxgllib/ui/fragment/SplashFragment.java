/*
 * Shows the startup splash screen and decides where the app goes next. init(View) wires the skip
 * button, starts the family or special-area request and auto-login, then hands init() to the
 * thread pool; there loadSplash reads the saved splash and ad data and posts the view work to
 * mHandler, which shows either a first-screen ad or the saved splash picture. Both branches of
 * loadSplash schedule finishSplash through finishSplashDelay, and clicks call it directly, while
 * mJumped lets only the first call navigate. MIN_TIME is shared state that loadSplash may raise
 * before its delay is scheduled.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.RecommendsDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.ContentPaserManager;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SplashFragment extends BaseFragment
{

    /**
     * Made visible only when an ad image finishes loading; a click calls finishSplash at once.
     */
    private TextView mBtnJump;
    
    /**
     * Set by the first finishSplash call so that the skip button, an ad click and any pending
     * delayed runnables navigate only once.
     */
    private boolean mJumped = false;
    
    private ImageView mSplash;

    /**
     * Delay in milliseconds before leaving the splash when no ad is shown or the ad image fails;
     * loadSplash raises it to 2000 when a saved splash picture exists.
     */
    private int MIN_TIME = 1000;
    
    /**
     * Delay in milliseconds an ad stays on screen after its image has loaded.
     */
    private int AD_TIME = 3000;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated without attaching, since the fragment framework adds the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.splash, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void handleHttpResponse(Message msg)
    {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // Returning null leaves fragment transitions to the default behaviour, with no custom
        // animation.
        return null;
    }

    /**
     * Called from onCreateView: sets up the views and image loader, fires the requests whose
     * replies go to the common handler, then moves the slower startup work onto the thread pool.
     */
    public void init(View rootView)
    {
        mPageName = "SplashFragment";

        mBtnJump = (TextView)rootView.findViewById(R.id.click_jump);
        mBtnJump.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finishSplash();
            }
        });

        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
        .build();

        mSplash = (ImageView)rootView.findViewById(R.id.ivSplash);
        
        // 初始化 sImageLoader
        ImageLoaderUtils.initImageLoader(getContext());

        // When isDingZhiBanVersion() is true the special-area info for the configured game id is
        // requested, otherwise the family list; replies go to the common handler, not to this
        // fragment's empty handleHttpResponse.
        if(AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            HttpHelper.getSpecialAreaInfo(AppEngine.getInstance().getCommonHandler(), AppEngine.getInstance().getAppConfig().getGameID());
        } else {
            HttpHelper.getFamily(AppEngine.getInstance().getCommonHandler());
        }

        LoginManager.getInstance().autoLogin();

        // run the rest of the startup work on a background thread
        AppThreadPoolService.getInstance().execute(new Runnable()
        {

            @Override
            public void run()
            {
                init();
            }
        });

    }

    /**
     * Does the data reads on the calling pool thread and posts all view changes to mHandler.
     */
    private void loadSplash()
    {
        // 缓存开屏页
        final String currSplash = AppEngine.getInstance().getSettings()
                .getNextFlashPic(getContext());

        // loadAdInfo runs before getAavailableAdInfo so the lookup works on the list it loads.
        AdInfoMananger.getInstance().loadAdInfo();
        final CSProto.AdInfo adInfo = AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.First_Screen);
        mHandler.post(new Runnable()
        {
            @Override
            public void run() {
                // An ad is shown only when one is available and its main picture already exists on
                // the SD card; otherwise ads are preloaded for a later launch and the saved splash
                // is used.
                if(adInfo != null && CommonUtils.isPicExistOnSdcard(adInfo.getMainPicUrl()))
                {
                    mSplash.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // Opens the ad's click URL and leaves the splash; the pending delayed
                            // finish then does nothing because mJumped is already set.
                            IntentForwardUtils.gotoAdLink(getContext(), adInfo.getClickUrl());
                            finishSplash();
                        }
                    });
                    ImageLoader.getInstance().displayImage(adInfo.getMainPicUrl(), mSplash, new ImageLoadingListener()
                    {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason)
                        {
                            // If the ad picture can't be loaded the splash still ends after
                            // MIN_TIME.
                            finishSplashDelay(MIN_TIME);
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view,
                                                      Bitmap loadedImage)
                        {
                            // The skip button appears only once the ad is on screen, and the ad
                            // then stays for AD_TIME (3000 ms) unless skipped or clicked.
                            mBtnJump.setVisibility(View.VISIBLE);
                            mSplash.setImageBitmap(loadedImage);
                            finishSplashDelay(AD_TIME);
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view)
                        {
                            finishSplashDelay(MIN_TIME);
                        }
                    });
                }
                else
                {
                    // Loads the pictures of every first-screen ad whose end time has not passed,
                    // for use on a later launch.
                    preLoadSplashAd();

                    if (!TextUtils.isEmpty(currSplash))
                    {
                        // Raising MIN_TIME before finishSplashDelay below reads it keeps a saved
                        // splash picture on screen for 2000 ms instead of 1000 ms.
                        MIN_TIME = 2000;
                        // The saved value is '|'-separated: field 0 is the image URI and, with
                        // exactly five fields, field 4 is a link; for example "u|a|b|c|l" shows u
                        // and opens l on click, while a four-field value gets no click handler.
                        final String[] splashInfo = currSplash.split("\\|");
                        ImageLoader.getInstance().displayImage(splashInfo[0], mSplash, new ImageLoadingListener()
                        {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        // Checking length == 5 also guards the splashInfo[4] access against
                        // shorter saved values.
                        if (splashInfo.length == 5
                                && !TextUtils.isEmpty(splashInfo[4]))
                        {
                            mSplash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A generic VIEW intent lets the system pick the app for the
                                    // link, then the splash is left.
                                    Intent i = new Intent(
                                            "android.intent.action.VIEW");
                                    i.setData(Uri.parse(splashInfo[4]));
                                    startActivity(i);
                                    finishSplash();
                                }
                            });
                        }
                    }
                    else if (mSplash != null && !AppEngine.getInstance().getAppConfig().isDingZhiBanVersion())
                    {
                        // With no saved picture the bundled splash image is set as background,
                        // except when isDingZhiBanVersion() is true, where the layout is left as
                        // it is.
                        mSplash.setBackgroundResource(R.drawable.new_splash_icon);
                    }
                    // Reached in every non-ad case, so the splash ends after MIN_TIME: 1000 ms by
                    // default, 2000 ms when a saved picture was shown.
                    finishSplashDelay(MIN_TIME);
                }
            }
        });
    }

    /**
     * Background startup work: loadSplash runs first so the splash choice is made early, then
     * analytics setup, local article data and the remaining requests, whose replies all go to the
     * common handler.
     */
    private void init()
    {
        loadSplash();

        System.currentTimeMillis();

        MobclickAgent.openActivityDurationTrack(false); 
        MobclickAgent.setDebugMode( true );
        MobclickAgent.updateOnlineConfig(getContext());

        /*
         * 初始化本地文章集合
         */
        ContentPaserManager.getInstance().init(getContext());

        HttpHelper.getQiniuConfigInfo(AppEngine.getInstance().getCommonHandler());

        HttpHelper.getSpecialAreaRankingKinds(AppEngine.getInstance().getCommonHandler());

        // On first use 0 is sent in place of the stored ad version from getADVersion().
        if(AppEngine.getInstance().getSettings().getIsFirstFlag()) {
            HttpHelper.getAdInfo(AppEngine.getInstance().getCommonHandler(), 0);
        } else {
            HttpHelper.getAdInfo(AppEngine.getInstance().getCommonHandler(), AppEngine.getInstance().getSettings().getADVersion());
        }

        HttpHelper.getShopGameList(AppEngine.getInstance().getCommonHandler());

        initData();
    }
    
    /**
     * Loads first-screen ad pictures through ImageLoader with sNormalOption; the listener ignores
     * every outcome.
     */
    private void preLoadSplashAd()
    {
        List<CSProto.AdInfo> adList = AdInfoMananger.getInstance().getAdInfoList(CSProto.eAdPlace.First_Screen);
        if(CommonUtils.isListValid(adList))
        {
            for(CSProto.AdInfo mainAdInfo : adList)
            {
                // The current time is taken in seconds to compare with getEndTime(); an ad whose
                // end time equals now still counts as current.
                int currentTime = (int)(System.currentTimeMillis()/1000);
                if(mainAdInfo.getEndTime() >= currentTime)
                {
                    ImageLoader.getInstance().loadImage(mainAdInfo.getMainPicUrl(), ImageLoaderUtils.sNormalOption, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String s, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason)
                        {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap)
                        {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view)
                        {

                        }
                    });
                }
            }
        }
    }
    
    /**
     * Schedules finishSplash on mHandler after delayTime ms; several such posts can be pending at
     * once, which is why finishSplash checks mJumped.
     */
    private void finishSplashDelay(long delayTime) {
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                finishSplash();
            }
        }, delayTime);
    }

    /**
     * Runs last in init() on the pool thread, after the requests above have been sent.
     */
    private void initData()
    {
        AppEngine.getInstance().getMyADDataManager().getAdListInMemoery();
        RecommendsDataManager.getRecommentListInMemery();
    }

    /**
     * 决定跳转到哪里
     */
    private void finishSplash() {
        // Only the first caller passes this check; later clicks or delayed runnables return
        // without effect.
        if (!mJumped) {
            mJumped = true;
            // A missing SD card only shows a warning; navigation still goes ahead.
            if (!Utils.isSDCardEnable()) {
                Toast.makeText(getContext(), R.string.sdcard_no, Toast.LENGTH_LONG).show();
            }
            boolean isSysFirst = AppEngine.getInstance().getSettings().getIsFirstFlag();
            // When getBaseActivity() returns null no fragment is replaced, yet mJumped stays true,
            // so no later call tries again.
            BaseActivity main = getBaseActivity();
            if (main != null) {
                if (isSysFirst) {
                    // 如果是第一次使用,进入软件更新信息展示页面
                    main.replaceFragment(new UpdateTipFragment(), null);
                } else {
                    // 否则直接进入首页
                    main.enterHomeFragment();
                }
            }
            
            // Clears the fullscreen flag and window background so the next screen is drawn with
            // the status bar and its own background.
            if(getActivity() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setBackgroundDrawable(null);  
            }
        }
    }
}
