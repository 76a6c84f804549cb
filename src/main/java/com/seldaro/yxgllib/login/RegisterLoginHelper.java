/*
 * Implements ILogin with an empty init that does no work.
 */
package com.seldaro.yxgllib.login;

/**
 * 注册账号登陆方式: 无需预先初始化
 */
public class RegisterLoginHelper implements ILogin {

    @Override
    public void init() {
    }
}
