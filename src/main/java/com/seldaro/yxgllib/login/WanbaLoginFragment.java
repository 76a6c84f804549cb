/*
 * Logs in with an email and a password typed into two fields. A tap on login shows a progress
 * dialog and calls HttpHelper.login with LoginManager's handler. The email and the processed
 * password go in the same id and token positions that OauthHelperFragment uses for SDK results.
 * Events 1016 and 1017 both dismiss the dialog, but only 1016 closes the screen, so the user can
 * edit and retry after 1017.
 */
package com.seldaro.yxgllib.login;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;

/**
 * 玩吧账号(邮箱)登陆. 回包由LoginManager处理, 成功(事件1016)后关闭
 */
public class WanbaLoginFragment extends NewBaseActivity implements View.OnClickListener, UIEventListener {

    private EditText etEmail;
    private EditText etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wanba_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1017, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also clears the dialog if the screen closes while a request is still pending.
        removeProgressDialog();
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1017, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            finish();
        } else if (v.getId() == R.id.tvLogin) {
            doLogin();
        }
    }

    private void doLogin() {
        // 约60年, 与注册一致
        final int expireTime = 60 * 60 * 24 * 365 * 60;
        String email = etEmail.getText().toString().trim();
        // Only the trimmed password, passed through processPassword, is sent; the raw text is not.
        String pwd = CommonUtils.processPassword(etPassword.getText().toString().trim());
        showProgressDialog();
        HttpHelper.login(LoginManager.getInstance().getHandler(), CSProto.eThirdType.Account_WanBa,
                email, pwd, expireTime);
    }

    @Override
    public void handleUIEvent(Message msg) {
        removeProgressDialog();
        if (msg.what == 1016) {
            finish();
        }
    }

    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
