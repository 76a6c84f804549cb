/*
 * Runs a third-party login check once the fragment's empty view exists, then leaves the page. The
 * login type comes from the thirdType argument, and LoginManager.checkLogin decides the path. On
 * true, a failure toast is shown and close() runs at once. Otherwise the fragment registers for UI
 * events 1016 and 1017 and waits; the first of either removes both registrations and calls
 * close(). close() pops back when home has already been entered and otherwise opens home, and
 * onDestroyView also drops the registrations.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;

/**
 * 第三方(参数thirdType: 1 新浪, 2 QQ)授权登陆: 本地保存过该方式的授权时直接用其登陆并等待结果,
 * 否则提示授权失败; 结束后返回上一页, 尚未进入首页时进入首页
 */
public class OauthFragment extends BaseFragment implements UIEventListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = new FrameLayout(getContext());
        // Posted to mHandler rather than called here, so the check, and a possible close() that
        // changes the fragment stack, do not run inside onCreateView.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                oauth();
            }
        });
        return mRoot;
    }

    private void oauth() {
        // Missing arguments or a missing key both fall back to the Tencent type number.
        int thirdType = getArguments() != null ? getArguments().getInt("thirdType",
                CSProto.eThirdType.Account_Tencent.getNumber()) : CSProto.eThirdType.Account_Tencent.getNumber();
        if (LoginManager.checkLogin(CSProto.eThirdType.valueOf(thirdType), LoginManager.getInstance().getHandler())) {
            // 没有保存的授权, 第三方SDK授权在本版本不可用
            Toast.makeText(getContext(), R.string.oauthed_fail, Toast.LENGTH_SHORT).show();
            close();
        } else {
            AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
            AppEngine.getInstance().getEventController().addUIEventListener(1017, this);
        }
    }

    private void close() {
        if (getBaseActivity().isEnteredHome()) {
            getBaseActivity().popFragment();
        } else {
            getBaseActivity().enterHomeFragment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1017, this);
    }

    @Override
    public void handleUIEvent(Message msg) {
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1017, this);
        close();
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }
}
