/*
 * Creates the shared QQ SDK instance through TencentManager, using AppEngine's context.
 */
package com.seldaro.yxgllib.login;

import com.seldaro.yxgl.engine.AppEngine;

/**
 * QQ登陆方式: 初始化QQ SDK
 */
public class QQLoginHelper implements ILogin {

    @Override
    public void init() {
        TencentManager.getInstance().init(AppEngine.getInstance().getContext());
    }
}
