/*
 * Sends requests to a Tencent open API through the Weibo SDK's asynchronous runner. Each public
 * method builds its own parameter set and hands it to the private request helper. The helper
 * appends the app key, access token and open id from the held TencentTO and dispatches the call,
 * and results reach the caller's RequestListener. addWeibo posts to a full URL on another host
 * rather than one built from API_SERVER.
 */
package com.seldaro.yxgl.thirdpartcode.tecent;

import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public class TencentWeiboAPI {
	/** 微博 OpenAPI 地址 */
	public static final String API_SERVER = "https://open.t.qq.com/api";

	private static final String URL_USER_INFO = API_SERVER + "/user/info";
	private static final String URL_ADD = API_SERVER + "/t/add";
	
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";

	private TencentTO tencentTO;

	public TencentWeiboAPI(TencentTO tencentTO) {
		this.tencentTO = tencentTO;
	}

	
	/**
	 * 通用的请求函数
	 * 
	 * @param url
	 *            请求的接口地址
	 * @param params
	 *            请求参数
	 * @param httpMethod
	 *            请求方法：POST/GET
	 * @param listener
	 *            请求回调接口
	 */
	private void request(String url, WeiboParameters params, String httpMethod,
			RequestListener listener) {
		// These three credentials are added to every call, so the TencentTO passed to the
		// constructor must already carry the app key, token and open id.
		params.add("oauth_consumer_key", tencentTO.getAppkey());
		params.add("access_token", tencentTO.getAccessToken());
		params.add("openid", tencentTO.getOpenId());
		AsyncWeiboRunner.request(url, params, httpMethod, listener);
	}

	/**
	 * 发表一个分享 
	 * @param title
	 * @param content
	 * @param url
	 * @param listener
	 */
	public void addWeibo(String title, String content, String url,
			RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		// The caller's title gets a fixed tag prefix, while the comment and url are sent as given.
		params.add("title", "来自#玩吧攻略#" + title);		
		params.add("comment", content);	
		params.add("url", url);
		request("https://graph.qq.com/share/add_share", params, HTTPMETHOD_POST, listener);
	}

	public void getUserInfo(RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		// No parameters of its own are added, so the GET carries only the three credentials.
		request(URL_USER_INFO, params, HTTPMETHOD_GET, listener);
	}
}
