package com.seldaro.yxgllib.login;

/**
 * 一种登陆方式, 由LoginManager注册
 */
public interface ILogin {
    /**
     * 初始化该登陆方式需要的第三方SDK
     */
    void init();
}
