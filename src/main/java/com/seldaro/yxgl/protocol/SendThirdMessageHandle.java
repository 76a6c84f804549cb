/*
 * Sends requests to outside public services and signs OAuth-style calls. requestGeoInfo builds a
 * reverse-geocoding query, and sendGet appends it to the URL. The request is queued on RestClient
 * as a GET, with the AppEngine main handler and the given action code. The POST helpers queue form
 * values and optional headers the same way. computeQQWebSign builds an HMAC-SHA1 signature from a
 * sorted, encoded parameter string.
 */
package com.seldaro.yxgl.protocol;

import com.seldaro.common.Base64Coder;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.RestClient;
import com.seldaro.yxgl.communication.RestMsg;
import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * <data>处理第三方登陆或其他公开平台事件</data>
 * 
 * <type>SendThirdMessageHandle</type>
 */
public class SendThirdMessageHandle {
	
	private static final int R_INT = 9527;
	private Random mRandom;

	public static final String GOOGLE_GEO_SERVICE = "http://ditu.google.cn/maps/geo";
	public static final String GOOGLE_GEO_SERVICE_NEW = "http://maps.google.com/maps/api/geocode/json";
	
	// =============================================================================================
	// Renren
	public static final String SERVER_RENREN = "http://api.renren.com/restserver.do";
	// POST 获取token
	public static final String SERVER_RENREN_LOGIN ="https://graph.renren.com/oauth/token";
	public static final String SERVER_SOHU_LOGIN ="http://api.t.sohu.com/oauth/access_token";
	
	public SendThirdMessageHandle() {
		mRandom = new Random();
	}

	/**
	 * 通过Google GPS定位到地址信息
	 * 
	 * @param longtiude
	 * @param latitude
	 */
	public void requestGeoInfo(double longtiude, double latitude) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Latitude comes first, matching the lat,lng order of the latlng parameter.
		params.add(new BasicNameValuePair("latlng", latitude + "," + longtiude));
		params.add(new BasicNameValuePair("language", "zh-CN"));
		params.add(new BasicNameValuePair("sensor", "true"));
		// Action -100 is the code the main handler receives with the geocoding response.
		sendGet(GOOGLE_GEO_SERVICE_NEW, params, -100);
	}

	/**
	 * 发送请求
	 * 
	 * @param fullUrl
	 * @param values
	 */
	private void sendPost(String fullUrl, List<NameValuePair> values, int action) {
		// Same as the header variant, with no extra headers.
		sendPost(fullUrl, values, null, action);
	}

	/**
	 * 发送请求
	 * 
	 * @param fullUrl
	 * @param values
	 */
	private void sendPost(String fullUrl, List<NameValuePair> values, List<Header> headers, int action) {
		RestMsg restMsg = new RestMsg(action, fullUrl, values, headers,
				AppEngine.getInstance().getMainHandler(), null);
		RestClient.addTask(RestClient.TaskMehod.POST, restMsg);
	}

	/**
	 * 发送请求
	 * 
	 * @param fullUrl
	 * @param values
	 */
	private void sendGet(String fullUrl, List<NameValuePair> values, int action) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			// len is the last index, so '&' goes only between pairs. The geo call yields
			// latlng=...&language=zh-CN&sensor=true.
			int len = values.size() - 1;
			for (int i = 0; i <= len; i++) {
				NameValuePair pair = values.get(i);
				sb.append(pair.getName() + "=" + pair.getValue());
				if (i < len)
					sb.append("&");
			}
		}
		// A null or empty list leaves the URL without a '?'.
		if (sb.length() > 0) {
			fullUrl = fullUrl + "?" + sb.toString();
		}
		Utils.debug("fullUrl:" + fullUrl);

		RestMsg restMsg = new RestMsg(action, fullUrl, null, AppEngine
				.getInstance().getMainHandler(), null);
		RestClient.addTask(RestClient.TaskMehod.GET, restMsg);
	}

	/**
	 * 生成QQWeb 签名
	 * 
	 * @param url
	 * @param httpMethod
	 * @param consumerSecret
	 * @param tokenSecrect
	 * @param parameters
	 * @return
	 */
	public String computeQQWebSign(String url, String httpMethod,
			String consumerSecret, String tokenSecrect,
			List<NameValuePair> parameters) {
		// Names and values are encoded before sorting, so order follows the encoded "name=value"
		// text: by name, then by value on equal names.
		List<String> paramList = new ArrayList<String>();
		for (NameValuePair pair : parameters) {
			paramList.add(Utils.urlEncode(pair.getName()) + "="
					+ Utils.urlEncode(pair.getValue()));
		}
		Collections.sort(paramList);
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = paramList.size(); i < len; i++) {
			if (i != 0) {
				sb.append("&");
			}
			sb.append(paramList.get(i));
		}
		StringBuilder baseSb = new StringBuilder();
		// The signature base string is METHOD&encoded-url&encoded-joined-params. The joined params
		// are encoded a second time here.
		baseSb.append(httpMethod.toUpperCase());
		baseSb.append("&");
		baseSb.append(Utils.urlEncode(url));
		baseSb.append("&");
		baseSb.append(Utils.urlEncode(sb.toString()));
		String base = baseSb.toString();
		String signature = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key is encodedConsumerSecret&encodedTokenSecret; with a null token secret the
			// '&' stays, e.g. "abc&".
			String oauthSignature = Utils.urlEncode(consumerSecret)
					+ "&"
					+ (tokenSecrect == null ? ""
							: Utils.urlEncode(tokenSecrect));
			// getBytes uses the platform default charset for both key and base string.
			SecretKeySpec spec = new SecretKeySpec(oauthSignature.getBytes(),
					"HmacSHA1");
			mac.init(spec);
			byte[] bytes = mac.doFinal(base.getBytes());
			// The 20-byte HMAC-SHA1 digest becomes a 28-character Base64 string.
			signature = new String(Base64Coder.encode(bytes));
		} catch (Exception e) {
		}
		// Null when the Mac cannot be created or initialised, since the exception is swallowed.
		return signature;
	}

}
