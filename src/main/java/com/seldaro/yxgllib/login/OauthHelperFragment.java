package com.seldaro.yxgllib.login;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;

/**
 * 第三方(QQ/新浪)授权登陆: 本地保存过该方式的授权时直接用其登陆并等待结果, 否则提示授权失败并关闭
 */
public class OauthHelperFragment extends NewBaseActivity implements UIEventListener {

    public static final String KEY_THIRD_TYPE = "thirdType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int thirdType = getIntent().getIntExtra(KEY_THIRD_TYPE, CSProto.eThirdType.Account_Tencent.getNumber());
        if (LoginManager.checkLogin(CSProto.eThirdType.valueOf(thirdType), LoginManager.getInstance().getHandler())) {
            // 没有保存的授权, 第三方SDK授权在本版本不可用
            Toast.makeText(this, R.string.oauthed_fail, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // 已用保存的授权发起登陆, 等待结果
            AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
            AppEngine.getInstance().getEventController().addUIEventListener(1017, this);
            showProgressDialog();
        }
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
        finish();
    }

    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
