/*
 * Serves as the engine's message handler, created by AppEngine.init, and defines the message codes
 * used with it. handleMessage acts on a few codes directly: it saves fetched images, turns a
 * location fix into a geo-info request and shows a toast for download I/O faults. For request
 * errors, it converts a protocol command number into a CSProto.Cmd and maps it through
 * onHttpError. Static helpers carry a numeric result in a message's data Bundle, show a toast for
 * a result code and scan image URLs for ones with no local file.
 */
package com.seldaro.yxgl.engine;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.protobuf.ProtocolMessageEnum;
import com.seldaro.common.Utils;
import com.seldaro.dq_library_union.R;
import com.seldaro.yxgl.data.ITOImage;
import com.seldaro.yxgl.data.ImageDataManager;

import java.util.ArrayList;
import java.util.List;

public class MainHandler extends Handler{

	public static final String KEY_DOWNLOAD_TIP = "downloadTip";
	public static final String KEY_RESULT = "result";
		
	/**
	 * Codes from 1 upward cover request results and errors, while the 500s and 1000s cover UI and
	 * download events; every value must stay distinct because handleMessage switches on msg.what.
	 */
	public static final int MSG_SC_SUCC = 1;	
	public static final int MSG_GET_IMAGE_SUCC = 2;
	public static final int MSG_SC_ERROR = 3;
	public static final int MSG_SC_DATA_PARSE_ERROR = 4;
	public static final int MSG_PARSE_MSG_ERROR = 5;
	public static final int MSG_GET_IMAGE_FAULT = 6;

	//login module
	public static final int MSG_LOGIN = 7;
	
	//location
	public static final int MSG_GET_LOCATION_SUCC = 8;
	public static final int MSG_GET_LOCATION_ERROR = 9;
	
	public static final int MSG_CHECKVERSION = 10;
	
	//new bbs module
	public static final int MSG_GET_ORDINARY_LIST = 11;
	public static final int MSG_NEW_GONGLUE_LIST = 12;
	public static final int MSG_GET_ARTICLE = 13;
	public static final int MSG_SEARCH_ARTICLE = 14;
	public static final int MSG_GET_COMMENT = 15;
	public static final int MSG_COMMENT = 16;
	public static final int MSG_HEART = 17;
	
	public static final int MSG_GET_NOTIFY_LIST = 18;
	public static final int MSG_GET_FAMILY = 19;
	public static final int MSG_GET_WALLPAPER = 20;
	
	//love account module
	public static final int MSG_GET_LOVE_ACCOUNT_LIST = 21;
	public static final int MSG_GET_LOVE_ACCOUNT_MY_LIST = 22;
	public static final int MSG_GET_LOVE_COMMENT_LIST = 23;
	public static final int MSG_GET_LOVE_ACTION = 24;
	public static final int MSG_LOVE_ACCOUNT_ADD = 25;
	public static final int MSG_LOVE_COMMENT = 26;
	
	//FLB
	public static final int MSG_GET_GIFT_LIST = 27;
	public static final int MSG_GET_MY_GIFT_LIST = 28;
	public static final int MSG_GET_GIFT = 29;
	
	//VideoModule
	public static final int MSG_GET_VIDEO_GRUOPS = 30;
	public static final int MSG_GET_VIDEO_LIST = 31;
	public static final int MSG_GET_GIFT_FLITER = 32;

	public static final int MSG_CHECKRES_VERSION = 33;

	public static final int MSG_GET_FLOAT_BAR = 34;
	public static final int MSG_ORDINARY_GROUP = 35;
	
	public static final int MSG_GET_HOME_DYNAMIC_DATA = 36;
	public static final int MSG_CHECK_NUM = 37;

	public static final int MSG_GET_VIDEO_JH = 38;
	public static final int MSG_GET_GAME_CONFIG = 39;
	public static final int MSG_FOLLOW_GAME = 40;
	
	
	public static final int MSG_CLOSE_XF_GL = 514;
	public static final int MSG_SHOW_XF_GL = 515;
	public static final int MSG_HIDE_XF_GL = 516;
	
	public static final int MSG_SHOW_TOOLBAR = 517;
	public static final int MSG_HIDDEN_TOOLBAR = 518;
	public static final int MSG_SNAP_BANNER = 519;
	
	public static final int MSG_VIDEO_STOP = 506;
	
	//love account
	public static final int MSG_LOVE_REFRESH = 507;
	public static final int MSG_LOVE_COMMENT_NUM = 508;

	public static final int MSG_COLLATE_CHANGE = 501;
	
	public static final int MSG_UPDATE_GIFT_LIST = 509;

	
	//oauth
	public static final int MSG_OAUTH_QQ_SUCC = 502;
	public static final int MSG_OAUTH_SINA_SUCC = 503;

	//directly 2 dwn
	public static final int MSG_DOWNLOAD_FAULT_IO = 504;

	//merge city
	public static final int MSG_DIRECT_2_CHILD_START = 1000;
	public static final int MSG_UPDATE_CITY = 1001;
	public static final int MSG_DB_COMPARE = 512;
	public static final int MSG_XF_VISABLE = 513;

	public MainHandler() {
		super();
	}

	@Override
    public void handleMessage(Message msg) {
		super.handleMessage(msg);
			
		boolean isNeedChildDo = true;
        switch(msg.what) {
        // msg.obj must be an ITOImage here; any other object throws a ClassCastException.
        case MSG_GET_IMAGE_SUCC:
        	ITOImage ii = (ITOImage) msg.obj;
			ImageDataManager.saveImage2SDCard(ii);
			break;
        // Both error codes share one path, and msg.obj decides the rest: an Integer is read as a
        // protocol command number, while an ITOImage marks a failed image fetch.
        case MSG_SC_ERROR:
        case MSG_SC_DATA_PARSE_ERROR:
        	isNeedChildDo = false;
        	if (msg.obj instanceof Integer) {
        		int action = (Integer)msg.obj;
        		// The generated valueOf returns null for a number with no matching Cmd, so unknown
        		// commands are skipped.
        		CSProto.Cmd cmd = CSProto.Cmd.valueOf(action);
        		if (cmd != null) {
        			onHttpError(cmd, msg);
        		}
        	} else if (msg.obj instanceof ITOImage) {
        		Utils.debug("get image fault.");
        		Message deltaMsg = obtainMessage(MainHandler.MSG_GET_IMAGE_FAULT);
        		deltaMsg.obj = msg.obj;
        	}
        	break;
        case MSG_GET_LOCATION_SUCC:
        	// Coordinates come from the message's Bundle under "longitude" and "latitude"; a
        	// missing key reads as 0.0, and the pair goes straight to the third-party sender.
        	Bundle data = msg.getData();
        	double longitude = data.getDouble("longitude");
        	double latitude = data.getDouble("latitude");
        	AppEngine.getInstance().getSendThirdMessageHandler().requestGeoInfo(longitude, latitude);
        	break;
		// msg.obj must be the toast text as a String; it is shown centred for the long duration.
		case MSG_DOWNLOAD_FAULT_IO:
			Utils.showGlobleToast((String) msg.obj, Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Maps each listed command to the result code for the same feature; for example,
	 * Cmd_GetComment gives MSG_GET_COMMENT. A failed login is the only case that sets arg1, to -1.
	 * Any command not listed gets a copy of the incoming message through Message.obtain(msg),
	 * which keeps its what, args, obj and data.
	 */
	private Message onHttpError(CSProto.Cmd cmd, Message msg) {
		Message deltaMsg = null;
		switch(cmd) {
		case Cmd_DefaultLogin:
			deltaMsg = obtainMessage(MSG_LOGIN);
			deltaMsg.arg1 = -1;
			break;
		case Cmd_GetArticleDetail:
			deltaMsg = obtainMessage(MSG_GET_ARTICLE);
			break;
		case Cmd_GetComment:
			deltaMsg = obtainMessage(MSG_GET_COMMENT);
			break;
		case Cmd_GetFamily:
			deltaMsg = obtainMessage(MSG_GET_FAMILY);
			break;
		case Cmd_OrdinaryList:
			deltaMsg = obtainMessage(MSG_GET_ORDINARY_LIST);
			break;
		case Cmd_NewGongLue:
			deltaMsg = obtainMessage(MSG_NEW_GONGLUE_LIST);
			break;
		case Cmd_Comment:
			deltaMsg = obtainMessage(MSG_COMMENT);
			break;
		case Cmd_GetNotifyList:
			deltaMsg = obtainMessage(MSG_GET_NOTIFY_LIST);
			break;
		case Cmd_Wallpaper:
			deltaMsg = obtainMessage(MSG_GET_WALLPAPER);
			break;	
		case Cmd_NewLoveAccount:
			deltaMsg = obtainMessage(MSG_LOVE_ACCOUNT_ADD);
			break;
		case Cmd_GetLoveAccountList:
			deltaMsg = obtainMessage(MSG_GET_LOVE_ACCOUNT_LIST);
			break;
		case Cmd_LoveAction:
			deltaMsg = obtainMessage(MSG_GET_LOVE_ACTION);
			break;
		case Cmd_LoveComment:
			deltaMsg = obtainMessage(MSG_LOVE_COMMENT);
			break;
		case Cmd_GetLoveCommentList:
			deltaMsg = obtainMessage(MSG_GET_LOVE_COMMENT_LIST);
			break;
		case Cmd_GetMyLoveAccount:
			deltaMsg = obtainMessage(MSG_GET_LOVE_ACCOUNT_MY_LIST);
			break;	
		case Cmd_GetGift:
			deltaMsg = obtainMessage(MSG_GET_GIFT);
			break;
		case Cmd_GetMyGiftList:
			deltaMsg = obtainMessage(MSG_GET_MY_GIFT_LIST);
			break;
		case Cmd_GetGiftList:
			deltaMsg = obtainMessage(MSG_GET_GIFT_LIST);
			break;
		case Cmd_GetVideoCatalog:
			deltaMsg = obtainMessage(MSG_GET_VIDEO_GRUOPS);
			break;
		case Cmd_GetVideoList:
			deltaMsg = obtainMessage(MSG_GET_VIDEO_LIST);
			break;
		case Cmd_GetHomeDynamicData:
			deltaMsg = obtainMessage(MSG_GET_HOME_DYNAMIC_DATA);
			break;
		case Cmd_CheckNum:
			deltaMsg = obtainMessage(MSG_CHECK_NUM);
			break;	
		case Cmd_GetJHVideo:
			deltaMsg = obtainMessage(MSG_GET_VIDEO_JH);
			break;
		default:
			deltaMsg = Message.obtain(msg);
		}
		
		return deltaMsg;
	}
	
	/**
	 * Stores the enum's wire number under KEY_RESULT in the message's data Bundle, which getData
	 * creates if absent. A null message or enum leaves everything unchanged, and the message is
	 * returned either way so calls can be chained.
	 */
	public static Message setResultData(Message msg, ProtocolMessageEnum ret) {
		if (msg != null && ret != null) {
			msg.getData().putInt(KEY_RESULT, ret.getNumber());
		}
		
		return msg;
	}
	
	/**
	 * Same as the enum form but takes the number directly, so only a null message is skipped.
	 */
	public static Message setResultData(Message msg, int ret) {
		if (msg != null) {
			msg.getData().putInt(KEY_RESULT, ret);
		}
		
		return msg;
	}
	
	/**
	 * Reads back what setResultData stored, or 0 when the message is null or no result was set;
	 * for example, after setResultData(msg, 6) it returns 6.
	 */
	public static int getResultData(Message msg) {
		return msg != null ? msg.getData().getInt(KEY_RESULT, 0) : 0;
	}

	/**
	 * Picks a fixed string for result codes 2, 4, 5, 6, 7 and 8. Any other code, say 9, falls to
	 * sys_error with the code formatted into the text, and the tip is shown as a short toast.
	 */
	public static void showFaultToast(Context context, int commRet) {
		String tip;

		switch(commRet) {
		case 7:
			tip = context.getString(R.string.dirtywords_error);
			break;
		case 8:
			tip = context.getString(R.string.frenquence_error);
			break;
		case 4:
			tip = context.getString(R.string.network_error);
			break;
		case 5:
			tip = context.getString(R.string.param_error);
			break;
		case 6:
			tip = context.getString(R.string.nodata_error);
			break;
		case 2:
			tip = context.getString(R.string.fail_error);
			break;
		default:
			tip = context.getString(R.string.sys_error, commRet);
		}
		
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Takes each URL whose file name has no local image path for the given type and adds it to a
	 * list, skipping empty URLs; a null input list does nothing.
	 */
	public static void tryLoadPicList(List<String> l, int imgType) {
		if (l != null) {
			List<String> urlList = new ArrayList<String>();
			String path;
			for (String u : l) {
				path = ImageDataManager.getFullImagePathByName(Utils.getFileNameByUrlPath(u), imgType);
				if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(u)) {
					boolean isHaved = false;
					// A linear check against URLs already collected, so a URL repeated in the
					// input is added only once; the cost grows with the square of the list size.
					for (String url : urlList) {
						if (u.equals(url)) {
							isHaved = true;
							break;
						}
					}
					
					if (!isHaved) {
						urlList.add(u);
					}
				}
			}
		}
	}
	
}
