/*
 * Registers a new email account after checking the three fields locally. A tap on register logs an
 * analytics event and runs checkInput. Only if that passes does it show a progress dialog and call
 * HttpHelper.registerWanba with LoginManager's handler and the processed password. Events 1016 and
 * 1017 dismiss the dialog, and 1016 also closes the screen. onDestroy removes the dialog and both
 * listeners.
 */
package com.seldaro.yxgllib.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 玩吧账号(邮箱)注册. 注册成功即登陆, 回包由LoginManager处理, 成功(事件1016)后关闭
 */
public class WanbaRegisterFragment extends NewBaseActivity implements View.OnClickListener, UIEventListener {

    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wanba_register);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1017, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeProgressDialog();
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1017, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            finish();
        } else if (v.getId() == R.id.tvRegister) {
            // Logged before validation, so taps that then fail checkInput are counted too.
            MobclickAgent.onEvent(this, "135");
            if (checkInput()) {
                showProgressDialog();
                // The confirm field is only compared in checkInput, and just the trimmed,
                // processed password is sent.
                HttpHelper.registerWanba(LoginManager.getInstance().getHandler(),
                        etEmail.getText().toString().trim(),
                        CommonUtils.processPassword(etPassword.getText().toString().trim()));
            }
        }
    }

    /**
     * 依次检查: 邮箱6-20位, 无全角字符, 邮箱格式, 密码6-20位字母或数字, 两次密码一致
     */
    private boolean checkInput() {
        String email = etEmail.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        // 0 means no error, and Android resource ids are never 0, so any message id set below is
        // nonzero.
        int error = 0;
        if (email.length() > 20 || email.length() < 6) {
            error = R.string.error_hint1;
        } else if (CommonUtils.containsFullWidthChar(email)) {
            error = R.string.error_hint2;
        } else if (!Utils.isEMail(email)) {
            error = R.string.error_hint3;
        } else if (!pwd.matches("^[0-9A-Za-z]{6,20}$")) {
            error = R.string.error_hint4;
        } else if (!pwd.equals(etConfirmPassword.getText().toString().trim())) {
            error = R.string.error_hint5;
        }
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        return error == 0;
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Dismisses the dialog on either event. Staying open after 1017 lets the user correct the
        // fields and tap again.
        removeProgressDialog();
        if (msg.what == 1016) {
            finish();
        }
    }

    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
