/*
 * Gets a QQ or Sina authorization and turns it into a login request. onCreate reads the type,
 * registers for events 1016 and 1017 and shows a progress dialog. LoginManager.checkLogin is tried
 * first, and the SDK flow starts only when it returns true. An SDK success goes to oauthed, which
 * calls HttpHelper.login with LoginManager's handler, and every failure or cancel goes to
 * oauthFail. Either event finishes the activity, and onDestroy removes the dialog and both
 * listeners.
 */
package com.seldaro.yxgllib.login;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 第三方(QQ/新浪)授权登陆: 本地保存过该方式的授权时直接用其登陆, 否则经QQ/新浪SDK授权后登陆;
 * 授权失败时提示并关闭, 登陆有结果(事件1016/1017)后关闭
 */
public class OauthHelperFragment extends NewBaseActivity implements UIEventListener {

    /**
     * Intent extra key for the eThirdType number chosen by the caller.
     */
    public static final String KEY_THIRD_TYPE = "thirdType";
    private static final String SINA_OAUTH_URL = "https://api.weibo.com/oauth2/access_token";

    private int mThirdType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than Account_Sina, including this default, takes the QQ branch below.
        mThirdType = getIntent().getIntExtra(KEY_THIRD_TYPE, CSProto.eThirdType.Account_Tencent.getNumber());
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1017, this);
        // The dialog stays up through authorization and the login request, and is dismissed only
        // in onDestroy.
        showProgressDialog();
        if (!LoginManager.checkLogin(CSProto.eThirdType.valueOf(mThirdType), LoginManager.getInstance().getHandler())) {
            // 已用保存的授权发起登陆, 等待结果
            return;
        }
        if (mThirdType == CSProto.eThirdType.Account_Sina.getNumber()) {
            WeiboParameters params = new WeiboParameters();
            params.add("client_id", AppEngine.getInstance().getSettings().getSinaAppId());
            params.add("redirect_uri", AppEngine.getInstance().getSettings().getSinaRedirectUrl());
            // The JSON reply supplies uid as the open id, plus access_token and expires_in. An
            // unparseable reply, a binary reply, an I/O error or a Weibo error all end in
            // oauthFail.
            AsyncWeiboRunner.request(SINA_OAUTH_URL, params, "POST", new RequestListener() {
                @Override
                public void onComplete(String response) {
                    try {
                        oauthed(new JSONObject(response), "uid");
                    } catch (JSONException e) {
                        oauthFail();
                    }
                }

                @Override
                public void onComplete4binary(ByteArrayOutputStream response) {
                    oauthFail();
                }

                @Override
                public void onIOException(IOException e) {
                    oauthFail();
                }

                @Override
                public void onError(WeiboException e) {
                    oauthFail();
                }
            });
        } else {
            // The QQ SDK hands back its result as the response object, read with openid as the id
            // key. An error and a user cancel both fail the same way.
            TencentManager.getInstance().getTencent().login(this, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    oauthed((JSONObject) response, "openid");
                }

                @Override
                public void onError(UiError e) {
                    oauthFail();
                }

                @Override
                public void onCancel() {
                    oauthFail();
                }
            });
        }
    }

    /** 授权成功: 用取得的openId/token登陆 */
    private void oauthed(JSONObject json, String openIdKey) {
        // optString and optInt do not throw: a missing key becomes an empty string or 0, and that
        // value is sent to the server as it is.
        HttpHelper.login(LoginManager.getInstance().getHandler(), CSProto.eThirdType.valueOf(mThirdType),
                json.optString(openIdKey), json.optString("access_token"), json.optInt("expires_in"));
    }

    private void oauthFail() {
        // The toast and finish are posted to the UI thread, so this works whichever thread the SDK
        // callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OauthHelperFragment.this, R.string.oauthed_fail, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeProgressDialog();
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1017, this);
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Only 1016 and 1017 are registered, so both login results close this screen.
        finish();
    }

    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
