/*
 * Shows the login choices and routes each tap. QQ and Sina open OauthHelperFragment with the
 * matching third-party type. The account buttons log an analytics event and open the login or
 * registration screen through IntentForwardUtils. From onCreate until onDestroy the screen listens
 * for event 1016 on AppEngine's event controller, so it closes itself once any of those screens
 * finishes logging in.
 */
package com.seldaro.yxgllib.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 登陆方式选择界面(LoginManager打开): QQ/新浪走第三方授权, 玩吧账号登陆或注册; 登陆成功(事件1016)后关闭
 */
public class LoginFragment extends NewBaseActivity implements View.OnClickListener, UIEventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.sina).setOnClickListener(this);
        findViewById(R.id.wanba).setOnClickListener(this);
        View ivRegister = findViewById(R.id.ivRegister);
        // 资源受限时不开放注册
        ivRegister.setVisibility(AppEngine.sIsResLimit ? View.GONE : View.VISIBLE);
        ivRegister.setOnClickListener(this);
        // Must stay paired with removeUIEventListener for the same event number in onDestroy.
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.qq) {
            gotoOauth(2);
        } else if (id == R.id.sina) {
            gotoOauth(1);
        } else if (id == R.id.wanba) {
            MobclickAgent.onEvent(this, "132");
            IntentForwardUtils.gotoWanbaLoginActivity(this);
        } else if (id == R.id.ivRegister) {
            MobclickAgent.onEvent(this, "134");
            IntentForwardUtils.gotoWanbaRegisterActivity(this);
        }
    }

    /** thirdType: eThirdType的值, 1 新浪, 2 QQ */
    private void gotoOauth(int thirdType) {
        // OauthHelperFragment reads KEY_THIRD_TYPE to pick the SDK flow, and falls back to the QQ
        // type when the extra is missing.
        Intent intent = new Intent(this, OauthHelperFragment.class);
        intent.putExtra(OauthHelperFragment.KEY_THIRD_TYPE, thirdType);
        startActivity(intent);
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Only 1016 is registered, but the check keeps any other event from closing the screen.
        if (msg.what == 1016) {
            finish();
        }
    }

    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
