/*
 * Chooses between a third-party login using stored credentials and the default login, and clears
 * login state on logout. Every path reads credentials from the engine settings and sends requests
 * through HttpHelper with the caller's Handler. Stored credentials count only when
 * isHaveRealAccountInfo finds a positive user id, an account type, a token and an open id.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.os.Handler;
import android.text.TextUtils;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;

public class LoginHelper {
	public static void autoLogin(Handler mHandler){
		LoginInfoManager infoMgr = AppEngine.getInstance().getLoginInfoManager();
		// A login status of 2 skips any new login request. logout sets the status to 1.
		if (infoMgr.getLoginStatus() == 2) {
			return;
		}
		CSProto.eThirdType type = isHaveRealAccountInfo();
		if (type != null) {
			autoThirdLogin(type, mHandler);
		} else {
			HttpHelper.defaultLogin(mHandler);
		}
	}

	public static boolean checkLogin(CSProto.eThirdType type, Handler mHandler){
		boolean isLogin = true;
		// For the Sina type with the app id setting equal to that literal, true is returned and no
		// request is sent.
		if (type  == CSProto.eThirdType.Account_Sina && AppEngine.getInstance().getSettings().getSinaAppId().equals("YOUR_SINA_APP_ID")) {
			isLogin =true;
		}else{
			// False is returned only when the stored account type matches the requested one, in
			// which case an automatic third-party login has already been sent.
			CSProto.eThirdType type1 = isHaveRealAccountInfo();
			if (type1 == type) {
				isLogin = false;
				autoThirdLogin(type1, mHandler);
			}
		}
		return isLogin;
	}

	public static void logout(Handler mHandler){
		HttpHelper.loginOut(mHandler);
		// The status and stored third-party info are reset right after the logout request is
		// issued, without waiting for its reply.
		AppEngine.getInstance().getLoginInfoManager().setLoginStatus(1);
		AppEngine.getInstance().getLoginInfoManager().delThirdLoginInfo();
		AppEngine.thirdUserInfo = null;
	}

	/**
	 * 真实登录的时候调用
	 */
	private static void autoThirdLogin(CSProto.eThirdType type, Handler mHandler){
		// This repeats the Sina app id check from checkLogin, so autoLogin also sends nothing in
		// that case.
		if (type  == CSProto.eThirdType.Account_Sina && AppEngine.getInstance().getSettings().getSinaAppId().equals("YOUR_SINA_APP_ID")) {
		}else{
			String accessToken = AppEngine.getInstance().getSettings().getAccessToken();
			String openId = AppEngine.getInstance().getSettings().getOpenId();
			int expireTime = AppEngine.getInstance().getSettings().getExpireTime();
			HttpHelper.login(mHandler, type, openId, accessToken, expireTime);
		}
	}

	public static CSProto.eThirdType isHaveRealAccountInfo(){
		int userId = AppEngine.getInstance().getSettings().getUserId();
		CSProto.eThirdType accountType = AppEngine.getInstance().getSettings().getAccountType();
		String accessToken = AppEngine.getInstance().getSettings().getAccessToken();
		String openId = AppEngine.getInstance().getSettings().getOpenId();
		// If any one credential is missing, null is returned, and autoLogin then falls back to the
		// default login.
		if (userId <= 0 || accountType == null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
			accountType = null;
		}
		return accountType;
	}
}
