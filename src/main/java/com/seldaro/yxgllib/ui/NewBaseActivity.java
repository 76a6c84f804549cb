/*
 * Base for the app's activities. It registers a receiver for an app-wide exit broadcast, owns a
 * Handler that passes every message to the abstract handleHttpResponse, and uses that Handler to
 * call onActivityDisplayFinished after a device-dependent delay. It also keeps one loading dialog
 * with immediate and delayed show/remove helpers, applies a skin to a chosen root view, and
 * installs swipe gestures on a slashable layout that finish the activity or step a WebView back.
 */
package com.seldaro.yxgllib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.seldaro.yxgl.lib.image.DeviceUtils;
import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.LoadingDialog;
import com.seldaro.yxgllib.ui.widget.OnSlashListener;
import com.seldaro.yxgllib.ui.widget.SlashableLinearLayout;
import com.seldaro.yxgllib.ui.widget.SlashableRelativeLayout;

public abstract class NewBaseActivity extends FragmentActivity {

    public static final String INTENT_ACTION_EXIT_APP = "INTENT_ACTION_EXIT_APP";

    protected BaseHandler mHandler;
    private View mConvertView;

    protected LoadingDialog mLoadingDialog = null;

    /**
     * Each live instance registers its own copy, so one broadcast of INTENT_ACTION_EXIT_APP closes
     * all of them.
     */
    private BroadcastReceiver mExitAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    protected String mPageName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);

        IntentFilter filter = new IntentFilter(INTENT_ACTION_EXIT_APP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mExitAppReceiver, filter);

        mPageName = this.getClass().getSimpleName();

        // The handler must exist before lazyCallbackFragentDisplayFinished, which posts on it.
        mHandler = new BaseHandler();

        // 延迟回调onActivityDisplayFinished
        lazyCallbackFragentDisplayFinished();


        //添加特效
        setOverLoadAnimtiaon();
    }

    protected void setOverLoadAnimtiaon(){

    }

    public void setConvertView(int resId) {
        // Must be called before applySkin, which otherwise passes a null view to SkinEngine.
        mConvertView = findViewById(resId);
    }

    public void applySkin() {
        SkinEngine.getInstance().applySkin(mConvertView, getPageName());
    }

    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    protected abstract void handleHttpResponse(Message msg);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mExitAppReceiver);
    }

    /**
     * Only what == 1 counts as success; every other value, including 0, returns false.
     */
    protected boolean checkNetworkMsg(Message msg) {
        boolean result = false;

        if (msg.what == 1) {
            result = true;
        }

        return result;
    }

    /**
     * Created on the thread running onCreate, so messages and posted runnables run there; every
     * message goes to handleHttpResponse whatever its what value.
     */
    public class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            handleHttpResponse(msg);
        }
    }


    private void lazyCallbackFragentDisplayFinished() {
        // The delay comes from DeviceUtils; posting through mHandler means the callback runs on
        // the main thread after onCreate has returned.
        long delayTime = DeviceUtils.getFragmentDisplayDelay();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onActivityDisplayFinished();
            }
        }, delayTime);
    }

    /**
     * Activity显示完成后被调用；通常要等到activity创建完毕并显示在界面上后才做的操作放在这里，譬如数据的获取操作
     */
    public void onActivityDisplayFinished() {
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.loading);
    }

    public void showProgressDialogDelayed(long delayMillis) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showProgressDialog();
            }
        }, delayMillis);
    }

    /**
     * Delayed calls are independent: a remove scheduled for 200 ms runs before a show scheduled
     * for 500 ms, so the later dialog stays up.
     */
    public void removeProgressDialog(long delayMills) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeProgressDialog();
            }
        }, delayMills);
    }

    public void showProgressDialog(int resId) {
        // Dismisses any current dialog first, so repeated calls leave one visible dialog.
        removeProgressDialog();
        mLoadingDialog = new LoadingDialog(this, resId);
        mLoadingDialog.show();
    }

    public void removeProgressDialog() {
        // Only dismisses; the field keeps the old dialog until the next showProgressDialog
        // replaces it.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public Context getContext() {
        return this;
    }

    /**
     * Shared by both gesture branches so that finish() is triggered at most once per instance.
     */
    private boolean isSlashFinishCalled = false;
    private SlashableRelativeLayout root = null;

    protected void setSlashFunction(int type, int id, final WebView mWebView){

        if(type == 0){
            try{
                root = (SlashableRelativeLayout) findViewById(id);
                root.setCatchMotionTarget(true);
                root.setOnSlashListener(new OnSlashListener() {

                    @Override
                    public boolean onSlash(float slashBeginX, float slashBeginY, int slashDirection) {
                        boolean catched = false;
                        if (slashDirection == 6
                                && slashBeginX > root.getWidth() / 4) {
                            catched = true;
                            if (mWebView != null){
                                if(mWebView.canGoBack()){
                                    // With WebView history, the swipe steps back after 100 ms
                                    // instead of closing; without history, or with no WebView, the
                                    // activity finishes. This variant does not check
                                    // isSlashFinishCalled.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWebView.goBack(); 
                                        }
                                    }, 100);
                                }
                                else {
                                    finish();
                                }
                            }
                            else {
                                finish();
                            }
                        }
                        return catched;
                    }
                    
                });
            }
            catch(Exception e){
                // A ClassCastException (id is not a SlashableRelativeLayout) or a
                // NullPointerException (id not found) lands here, and the gesture is then not
                // installed.
                e.printStackTrace();
            }
        }
    }
    
    protected void setSlashFunction(int type, int id){
        try{
            if(type == 0){
                root = (SlashableRelativeLayout) findViewById(id);
                root.setCatchMotionTarget(true);
                root.setOnSlashListener(new OnSlashListener() {

                    @Override
                    public boolean onSlash(float slashBeginX, float slashBeginY, int slashDirection) {
                        boolean catched = false;
                        // Once isSlashFinishCalled is set, later swipes return false and are not
                        // caught, so finish() runs at most once.
                        if (slashDirection == 6
                                && slashBeginX > root.getWidth() / 4
                                && !isSlashFinishCalled) {
                            catched = true;
                            isSlashFinishCalled = true;
                            finish();
                        }
                        return catched;
                    }
                });
            }
            else if (type == 1){
                // Type 1 uses a local SlashableLinearLayout and leaves the root field untouched; a
                // type other than 0 or 1 installs nothing.
                final SlashableLinearLayout root = (SlashableLinearLayout) findViewById(id);
                root.setCatchMotionTarget(true);
                root.setOnSlashListener(new OnSlashListener() {

                    @Override
                    public boolean onSlash(float slashBeginX, float slashBeginY, int slashDirection) {
                        boolean catched = false;
                        if (slashDirection == 6
                                && slashBeginX > root.getWidth() / 4
                                && !isSlashFinishCalled) {
                            catched = true;
                            isSlashFinishCalled = true;
                            finish();
                        }
                        return catched;
                    }
                });
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
