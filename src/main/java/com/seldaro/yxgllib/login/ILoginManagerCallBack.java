package com.seldaro.yxgllib.login;

/**
 * 登陆结果回调
 */
public interface ILoginManagerCallBack {
    /**
     * @param isSuc 是否登陆成功
     * @param ret   服务器返回码(1/2 成功), 网络错误为LoginManager.RET_NETWORK_ERROR
     */
    void onLoginResult(boolean isSuc, int ret);
}
