/*
 * Mutable holder for an access token, an open id and an app key. All fields start as null and are
 * set one at a time through the setters, with no validation.
 */
package com.seldaro.yxgl.thirdpartcode.tecent;

/**
 * QQ credentials sent with each TencentWeiboAPI request.
 */
public class TencentTO {
	private String accessToken;
	private String openId;
	private String appkey;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
}
