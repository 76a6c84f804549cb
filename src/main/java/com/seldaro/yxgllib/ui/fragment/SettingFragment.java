/*
 * Runs the settings screen: the account avatar, switch account, recommend and share, about, logout
 * and image cache clearing. `onCreate` registers listeners for three UI event ids with the
 * `AppEngine` event controller, and `onDestroy` removes them. `handleUIEvent` refreshes the avatar
 * on 1016 and shows an error toast on 1019. `FileManger` computes and clears the image cache with
 * callbacks that post back through `mHandler` before touching the cache label. `setData` redraws
 * the avatar on every resume and on event 1016.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.FileManger;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 */
public class SettingFragment extends NewBaseActivity implements View.OnClickListener, UIEventListener {

    private TextView tvTitle;
    private TextView tvAccount;
    private HeadView headView;
    private RelativeLayout rlSwitchAccount, rlTuijian, rlAbout, rlLogin, rlClearCache;
    private LinearLayout llLogo;
    private LayoutInflater mInflater;

    private TextView mCurrentCache;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with `unRegisterUIEvent` in `onDestroy`; both methods must list the same event
        // ids so no listener stays registered after the screen is destroyed.
        registerUIEvent();
        setContentView(R.layout.fragement_setting);
        init();
        setConvertView(R.id.setting_parent);
        applySkin();
        setSlashFunction(0, R.id.setting_parent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterUIEvent();
    }

    protected void init() {
        mPageName = "SettingFragment";
        llLogo = (LinearLayout) findViewById(R.id.llLogo);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(R.string.setting);
        tvAccount = (TextView) findViewById(R.id.tvSwitchAccount);
        llLogo.setOnClickListener(this);

        headView = (HeadView) findViewById(R.id.hvSwitchAccount);
        rlSwitchAccount = (RelativeLayout) findViewById(R.id.rlSwitchAccount);
        rlTuijian = (RelativeLayout) findViewById(R.id.rlTuijian);
        rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        headView.setOnClickListener(this);
        rlSwitchAccount.setOnClickListener(this);
        rlTuijian.setOnClickListener(this);
        rlAbout.setOnClickListener(this);

        rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
        rlLogin.setOnClickListener(this);
        rlClearCache = (RelativeLayout) findViewById(R.id.rlClearCache);
        rlClearCache.setOnClickListener(this);
        mCurrentCache = (TextView)findViewById(R.id.currentCache);


        // When logged out, the account label shows the login text and the logout row is hidden
        // with INVISIBLE, so it still takes up layout space.
        if (!LoginManager.getInstance().isLogin()) {
            tvAccount.setText(R.string.mine_login);
            rlLogin.setVisibility(View.INVISIBLE);
        } else {
            rlLogin.setVisibility(View.VISIBLE);
        }

        // Starts the asynchronous size computation; the label shows the computing text until the
        // callback posts the result.
        computCache ();


    }


    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
          case 1016:
              setData();
              break;
            case 1019:
                removeProgressDialog();
                // `arg1` holds an error code: 10000 shows the network error toast, 10001 the
                // server exception toast, and any other value the unknown error toast.
                int icon = msg.arg1;
                if (icon == 10000) {
                    Toast.makeText(AppEngine.getInstance().getContext(), R.string.network_erro, Toast.LENGTH_SHORT).show();
                } else if (icon == 10001) {
                    Toast.makeText(AppEngine.getInstance().getContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppEngine.getInstance().getContext(), R.string.unknow_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    private void registerUIEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1017, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1019, this);
    }

    private void unRegisterUIEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1017, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1019, this);
    }

    /**
     * 计算图片缓存
     */
    private void computCache (){
        mCurrentCache.setText(R.string.computeing_image_cache);
        FileManger.getInstance().computeImageCache(new FileManger.OnFileListener() {
            @Override
            public void onFileDeleteResult(boolean isSuc) {

            }

            @Override
            public void onComputeImageCacheResult(final long cacheImageSize) {

                // Posting through `mHandler` makes the `TextView` update run on the thread that
                // owns `mHandler`, whatever thread the callback ran on.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // `CommonUtils.getImageSizeText` turns the byte count into display text.
                        mCurrentCache.setText(CommonUtils.getImageSizeText(getContext(), cacheImageSize));

                    }
                });

            }
        });
    }

    /**
     * 清除缓存
     */
    private void clearImageCache (){
        mCurrentCache.setText(R.string.clearing_image_cache);

        // On success the label is reset to the formatted size of 0 and a toast is shown; on
        // failure the label keeps the clearing text.
        FileManger.getInstance().clearImageCache(new FileManger.OnFileListener() {
            @Override
            public void onFileDeleteResult(final boolean isSuc) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (isSuc){
                            mCurrentCache.setText(CommonUtils.getImageSizeText(getContext(),0L));
                            Toast.makeText(getContext(), R.string.clear_image_cache_suc, Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }

            @Override
            public void onComputeImageCacheResult(long cacheImageSize) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Picks the action by the clicked view's id.
        int id = v.getId();
        if (id == R.id.llLogo) {
              finish();
        } else if (id == R.id.hvSwitchAccount) {
              // A logged-in user opens the user center with the forum user id, the uid as a string
              // and the flag's number; otherwise the login flow starts.
              if (LoginManager.getInstance().isLogin()) {
                  CSProto.StForumUser user = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo();
                  IntentForwardUtils.gotoUserCenterActivity(getContext(), user.getUserId(), String.valueOf(user.getYsxUid()), user.getUserFlag().getNumber());
              } else {
                  LoginManager.getInstance().doLogin(getContext());
              }
        } else if (id == R.id.rlSwitchAccount) {
              MobclickAgent.onEvent(getContext(), "181", "Account");
              // Switching account only starts the login flow; the avatar is refreshed later by
              // `setData` on resume or on event 1016.
              LoginManager.getInstance().doLogin(getContext());
        } else if (id == R.id.rlTuijian) {
              MobclickAgent.onEvent(getContext(), "181", "Recommend");
              String url = AppEngine.getInstance().getAppConfig().getXiaoMiDownloadUrl();
              // The share text is filled with the app name and the download URL, and the URL is
              // also passed on its own to the share screen.
              String content = String.format(getString(R.string.siderbar_tuijian_content), getString(R.string.app_name), url);
              IntentForwardUtils.gotoShareActivity(getContext(), "推荐", content, url, true, 1, 2);
        } else if (id == R.id.rlAbout) {
              MobclickAgent.onEvent(getContext(), "181", "About");
              IntentForwardUtils.gotoAboutWanbaActivity(getContext());
        } else if (id == R.id.rlLogin) {
              // Logout runs only while logged in; the dialog is removed on either result, but the
              // screen closes only when logout succeeds.
              if (LoginManager.getInstance().isLogin()) {
                  showProgressDialog(R.string.login_out_ing);
                  LoginManager.getInstance().doLogout(new LoginManager.LogoutResultListener() {
                      @Override
                      public void OnLogoutResult(boolean isSucc) {
                          if (isSucc){
                              removeProgressDialog();
                              finish();
                          }else {
                              removeProgressDialog();
                          }
                      }
                  });
              }
        } else if (id == R.id.rlClearCache) {
                clearImageCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the avatar on each resume, for example after returning from the login flow.
        setData();
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }

    private void setData() {
        // A login status of 2 with user info present shows the forum user's avatar and flag;
        // status 2 with null info leaves the avatar as it is, and any other status shows the
        // default avatar.
        if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
            if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
                CSProto.StForumUser info = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo();
                headView.setHeadAndFlag(info, this);

            }
        } else {
            headView.setHeadImage(R.drawable.default_head);
        }
    }

}
