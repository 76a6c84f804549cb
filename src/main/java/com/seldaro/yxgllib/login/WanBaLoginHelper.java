/*
 * ILogin implementation with an empty init, so it needs no setup.
 */
package com.seldaro.yxgllib.login;

/**
 * 玩吧账号登陆方式: 无需预先初始化
 */
public class WanBaLoginHelper implements ILogin {

    @Override
    public void init() {
    }
}
