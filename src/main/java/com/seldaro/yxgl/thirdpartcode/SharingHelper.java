/*
 * Posts a share to Tencent Weibo or Sina Weibo with tokens read from the app settings. Both
 * requests run asynchronously. On success a "share succeeded" toast is shown on the UI thread.
 * Errors are logged, and I/O exceptions and binary results are ignored. Either method returns
 * without sending anything when the URL or title is empty; content may be empty.
 */
package com.seldaro.yxgl.thirdpartcode;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.thirdpartcode.tecent.TencentTO;
import com.seldaro.yxgl.thirdpartcode.tecent.TencentWeiboAPI;
import com.seldaro.yxgllib.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SharingHelper {
	
	public static void doShareToQQ(final Activity activity,String title, String content, String url){
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(title)){
			return;
		}			
			
		// Token, open id and app id all come from the settings saved at QQ login.
		TencentTO tencentTO = new TencentTO();
		tencentTO.setAccessToken(AppEngine.getInstance().getSettings().getQQToken());
		tencentTO.setOpenId(AppEngine.getInstance().getSettings().getQQOpenId());
		tencentTO.setAppkey(AppEngine.getInstance().getSettings().getQQAppId());
		TencentWeiboAPI txWeiboApi = new TencentWeiboAPI(tencentTO);
		txWeiboApi.addWeibo(title, content, url, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {

			}
			
			@Override
			public void onError(WeiboException arg0) {
				Log.e("ShareToSinaWeibo onError：", arg0.toString());
			}
			
			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0) {
				
			}
			
			@Override
			public void onComplete(String arg0) {
				// runOnUiThread posts the toast to the activity's UI thread, or runs it at once if
				// already there, so a callback arriving on another thread can still show it.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, R.string.share_succ, Toast.LENGTH_LONG).show();
					}
				});
				
			}
		});
	}
	
	public static void doShareToSinaWeibo(final Activity activity,String title, String content,String url){
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(title)){
			return;
		}
		int expiresIn = AppEngine.getInstance()
				.getSettings().getSinaExpireTime();
		String token = AppEngine.getInstance()
				.getSettings().getSinaToken();

		// The expiry is stored as an int and handed over as text, e.g. 7200 becomes "7200".
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token , ""+expiresIn);
		
		final String weibo_service = "https://api.weibo.com/2/statuses/update.json";
		
		WeiboParameters params = new WeiboParameters();
		// Title and content are joined with no separator, then the tag and URL: title "A", content
		// "B", url "u" gives "AB  来自#玩吧攻略#u".
		params.add("status", title + content + "  来自#玩吧攻略#" + url);
		// The token is sent as a form parameter of the POST, not as a header.
		params.add("access_token", accessToken.getToken());
		
		AsyncWeiboRunner.request(weibo_service, params, "POST", 
			new RequestListener() {
				/**
				 * 获取文件流完成
				 */
				@Override
				public void onComplete4binary(ByteArrayOutputStream arg0) {
					
				}
				
				/**
				 * 完成
				 */
				@Override
				public void onComplete(String arg0) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(activity, R.string.share_succ, Toast.LENGTH_LONG).show();
						}
					});
					
				}
				
				/**
				 * 请求异常
				 */
				@Override
				public void onError(WeiboException arg0) {
					// String.valueOf turns a null message into the text "null" instead of passing
					// null to Log.
					Log.e("ShareToSinaWeibo onError：", String.valueOf(arg0.getMessage()));
				}
				
				/**
				 * 发生异常
				 */
				@Override
				public void onIOException(IOException arg0) {
					
				}
				
			}

		);

	}

}
