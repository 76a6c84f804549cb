/*
 * Builds and queues HTTP requests to the app's own servers through RestClient. Binary requests get
 * a 4-byte big-endian command word in front of the payload. The whole buffer is Base64-encoded and
 * sent as the data query parameter of a GET to the main server or the ad server. JSON bodies are
 * queued as JSON_POST tasks instead. Each send overload draws a number from one shared
 * synchronized counter and returns it, so callers can match it with what later reaches their
 * Handler. Device identifier, channel and version code are read from the AppEngine context.
 */
package com.seldaro.yxgl.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.seldaro.common.Base64Coder;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.RestClient;
import com.seldaro.yxgl.communication.RestMsg;
import com.seldaro.yxgl.data.ITOImage;
import com.seldaro.yxgl.engine.AppEngine;
import com.squareup.okhttp.RequestBody;

import java.nio.ByteBuffer;

/**
 * 
 * <data>协议发送辅助类</data>
 * 
 * <type>SendMessageHelper</type>
 */
public class SendMessageHelper
{
	public static final int XF_USER_ID = 1;
	
	/**
	 * Shared counter for all send overloads; getRequestId pre-increments it, so the first id
	 * handed out is 1001.
	 */
	private static int mRequestId = 1000;
	
	/**
	 * <data>获取平台识别码</data>
	 * 
	 * @return 识别码
	 */
	public static String getIMEI()
	{
		Context context = AppEngine.getInstance().getContext();
		String imid = Utils.getIMEINum(context);
		// Wifi Mac address
		if(TextUtils.isEmpty(imid.trim()))
		{
			// Any failure here is swallowed, so the blank identifier is returned unchanged because
			// imid is only assigned on the last step.
			try {
				WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
				WifiInfo info = wifi.getConnectionInfo();
				imid = info.getMacAddress();
			} catch (Exception e) {

			}
			
		}
		return imid;
	}
	
	public static String getChannelInfo(){
		// Returned as is when the package lookup fails; if the key is absent in meta-data,
		// Bundle.getString yields null instead.
		String channelCode = "UnknowMarket";
		Context context = AppEngine.getInstance().getContext();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channelCode = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelCode;
	}
	
	/**
	 * <data>获取版本号</data>
	 * 
	 * @return 平台版本号
	 */
	public static int getVersion()
	{
		int LEVEL = 0;
		try
		{
			Context context = AppEngine.getInstance().getContext();
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			LEVEL = pi.versionCode;
		}
		catch (Exception e)
		{
			// Any failure, not just a missing package, reports version 0.
			LEVEL = 0;
		}
		
		return LEVEL;
	}
	
	
	/**
	 * <data>发送协议</data>
	 * 
	 * @param req 请求协议
	 * @param cmd 命令词
	 */
	private void send (byte[] req, int cmd)
	{
		send(req, cmd, AppEngine.getInstance().getMainHandler());
	}


	/**
	 * 发送协议
	 * 
	 * @param req
	 * @param cmd
	 * @param handler
	 * @return
	 */
	public static int send(byte[] req, int cmd, Handler handler)
	{
		// Non-ad path: the request goes to the main server URL.
		return send(req, cmd, false, handler);
	}
	
	/**
	 * <data>发送协议</data>
	 * 
	 * @param req 请求协议
	 * @param cmd 命令词
	 * @return 请求序列号
	 */
	public static int send (byte[] req, int cmd, boolean isAd, Handler handler)
	{
		// The id is taken before encoding, so it is still returned when the GBK step fails and
		// nothing is queued.
		int requestId = getRequestId();
		// Four extra bytes hold the command word; e.g. a 10-byte payload with cmd 5 becomes 14
		// bytes: 00 00 00 05 followed by the payload.
		int len = req.length + 4;
		byte[] sendbuf = new byte[len];
		SendMessageHelper.h2n_32(sendbuf, cmd, 0);
		System.arraycopy(req, 0, sendbuf, 4, req.length);
		char[] send = Base64Coder.encode(sendbuf, len);
		String reqStr;
		try {
			// Base64 output is ASCII, which GBK decodes byte for byte, so the text keeps its
			// characters.
			reqStr = new String(String.valueOf(send).getBytes(), "GBK");
		} catch (Exception e){
			Utils.debug("reqStr to gbk is exception.");
			return requestId;
		}
		// isAd only changes the base URL; the message, id and task method are otherwise identical.
		if(isAd){
			RestMsg restMsg = new RestMsg(cmd, getAdUri(reqStr, cmd),
					null,handler,null);
			restMsg.setRequestId(requestId);
			RestClient.addTask(RestClient.TaskMehod.GET, restMsg);
		}else{
			RestMsg restMsg = new RestMsg(cmd, getFullUri(reqStr, cmd),
					null,handler,null);
			restMsg.setRequestId(requestId);
			RestClient.addTask(RestClient.TaskMehod.GET, restMsg);
		}
		return requestId;
	}
	
	/**
	 * <data>获取完整的访问链接</data>
	 * 
	 * @param data 参数
	 * @param cmd 命令词
	 * @return 访问链接
	 */
	private static String getFullUri(String data, int cmd)
	{
		return  RestClient.getServerURL()+"?cmd="+cmd+"&data="+data;
	}
	
	private static String getAdUri(String data, int cmd)
	{
		return  RestClient.getAdServerUrl()+"?cmd="+cmd+"&data="+data;
	}
	
	/**
	 * <data>整数(主机序)转网络序</data>
	 * 
	 * @param dest
	 * @param i
	 * @param offset
	 */
	public static void h2n_32(byte[] dest, int i, int offset)
	{
		// A new ByteBuffer is big-endian by default, so 0x01020304 is written as 01 02 03 04. The
		// caller must leave four bytes free from offset.
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(i);
		byte[] b = bb.array();
		dest[offset] = b[0];
		dest[offset + 1] = b[1];
		dest[offset + 2] = b[2];
		dest[offset + 3] = b[3];
	}

	public static void h2n_16(byte[] dest, short i, int offset)
	{
		// Same big-endian layout for two bytes; dest needs room at offset and offset + 1.
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.putShort(i);
		byte[] b = bb.array();
		dest[offset] = b[0];
		dest[offset + 1] = b[1];
	}



	
	
	/**
	 * <data>根据URL获得图像</data>
	 * @param url 访问链接
	 * @param ii 图像缓冲
	 */
	public void getImageByUrl(String url,ITOImage ii)
	{
		// Null or empty URLs are only logged and never queued.
		if(url != null && url.length()>0)
		{
			// Fixed command 1000 and the ITOImage as the last argument; no request id is set on
			// this message.
			RestMsg restMsg = new RestMsg(1000,url,null,AppEngine.getInstance().getMainHandler(),ii);
			RestClient.addTask(RestClient.TaskMehod.GET, restMsg);
		}
		else
		{
			Utils.debug("url is empty!");
		}
	}
	
	/**
	 * 通过json post 方式提交
	 * 
	 * @param url
	 */
	public static int send(String url,RequestBody body,int cmd,Handler handler)
	{
		// Shares the counter with the GET path, so ids stay distinct across both kinds of request.
		int requestId = getRequestId();
		RestMsg restMsg = new RestMsg(cmd,url,null,handler,body);
		restMsg.setRequestId(requestId);
		RestClient.addTask(RestClient.TaskMehod.JSON_POST, restMsg);
		
		return requestId;
	}
	
	/**
	 * Synchronized on the class so concurrent callers never get the same id.
	 */
	public static synchronized int getRequestId()
	{
		return ++mRequestId;
	}

}
