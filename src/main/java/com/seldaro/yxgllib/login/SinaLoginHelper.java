/*
 * Implements ILogin, and its init is empty, so nothing is prepared.
 */
package com.seldaro.yxgllib.login;

/**
 * 新浪微博登陆方式: 无需预先初始化
 */
public class SinaLoginHelper implements ILogin {

    @Override
    public void init() {
    }
}
