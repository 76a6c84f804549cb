/*
 * Sends share requests to WeChat through the WeChat open SDK and to QQ and Qzone through the
 * Tencent SDK, from one lazily created singleton. Each share call records its target in mShareType
 * before sending. QQ and Qzone results arrive in BaseUiListener, which shows a toast and, except
 * for empty responses, dispatches event 1029 with the share type in arg1 and a RET_ code in arg2.
 * WeChat calls set mShareType, which getCurrentShareType exposes, but this class handles no WeChat
 * result.
 */
package com.seldaro.yxgllib.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.TencentManager;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareManager {


    public static final int RET_SHARE_SUC = 1;
    public static final int RET_SHARE_FAIL = 2;
    public static final int RET_SHARA_USER_CANCENL = 3;
    public static final int RET_SHARE_UNKOWN = 0;

    public static final int TYPE_QQ = 1;
    public static final int TYPE_QQZONE = 2;
    public static final int TYPE_WX = 3;
    public static final int TYPE_WX_CIRCLE = 4;
    public static final int TYPE_WEIBO = 5;
    public static final int TYPE_UNKOWN = 0;

    /**
     * Type of the most recent share call of any kind; callbacks report this value.
     */
    private int mShareType;

    public static String shootCachePath = Environment.getExternalStorageDirectory() + "/wbgl/shootCache.png";

    private static ShareManager mInstance;

    public static ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    private Activity mActivity;

    private ShareManager() {
        // The mIWXAPI field initializer runs before this constructor body, so the API object
        // already exists when the app id is registered.
        mIWXAPI.registerApp(AppEngine.getInstance().getAppConfig().getWeChatAppId());
        // Starts with whichever activity is current when the singleton is first made; each QQ
        // share call refreshes it before use by the share and its toasts.
        mActivity = AppEngine.getInstance().getCurrActivity();
    }

    private IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(AppEngine.getInstance().getContext(), AppEngine
            .getInstance().getAppConfig().getWeChatAppId());

    public void shareToWX(String url, String title, String content, boolean isTimeLine) {
        shareToWX(url, title, content, isTimeLine, null);
    }

    public void shareToWX(String url, String title, String content, boolean isTimeLine,Bitmap thumbData) {

        // Without a URL or title nothing is sent, and mShareType keeps its previous value.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // Without a supplied thumbnail, the bundled share icon is decoded and used.
        if (thumbData == null) {
            msg.setThumbImage(BitmapFactory.decodeResource(AppEngine.getInstance().getContext()
                    .getResources(), R.drawable.icon_share));
        }else{
            msg.setThumbImage(thumbData);
        }
        if (!TextUtils.isEmpty(content)) {
            msg.description = content;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // isTimeLine picks the timeline scene and TYPE_WX_CIRCLE; otherwise it picks a chat
        // session and TYPE_WX.
        if (!isTimeLine) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mShareType = TYPE_WX;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            mShareType = TYPE_WX_CIRCLE;
        }
        mIWXAPI.sendReq(req);
    }
    
    public void shareToWxWithPic(String imgPath,boolean isTimeLine){
        WLog.d("phil", "shareToWxWithPic : "+imgPath);
        // An empty path returns before mShareType is set.
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        WXImageObject picObj = new WXImageObject();
        picObj.imagePath = imgPath;
        
        WXMediaMessage msg = new WXMediaMessage(picObj);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("picObj");
        req.message = msg;
        if (!isTimeLine) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            mShareType = TYPE_WX;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            mShareType = TYPE_WX_CIRCLE;
        }
        mIWXAPI.sendReq(req);
    }
    
    /**
     * Fixed image URL sent as imageUrl for type 1 QQ shares.
     */
    private String wbLogoUrl = "http://res.app-cdn.example/release/gameLogo/gameLogo_10000.png";
    public void shareToQQ(String mTitle,String mContent,String mUrl,int qqShareType) {
        mActivity = AppEngine.getInstance().getCurrActivity();
        final Bundle params = new Bundle();
        mShareType = TYPE_QQ;
        // Type 1 sends a link card with title, summary, target URL and the fixed image.
        if(qqShareType == 1){
            params.putInt("req_type", qqShareType);
            params.putString("title", mTitle);
            params.putString("summary", mContent);
            params.putString("targetUrl", mUrl );
            params.putString("imageUrl", wbLogoUrl);
        }
        // Type 5 sends a local image: an http URL is swapped for its file in the image loader's
        // disk cache, and any other value is passed as a local path; mUrl must be non-null here.
        if(qqShareType == 5){
            if (mUrl.startsWith("http")) {
                File cacheDir = ImageLoader.getInstance().getDiskCache().get(mUrl);
                String path = cacheDir != null ? cacheDir.getPath() : null;
                WLog.d("phil", "image path: " + path);
                // An image missing from the disk cache ends the call with an error toast, no
                // request and no event, though mShareType is already TYPE_QQ.
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                params.putString("imageLocalUrl",path);
            }else{
                params.putString("imageLocalUrl",mUrl);
            }
            
        }
        // Set for every type; for type 1 it overwrites the same value.
        params.putInt("req_type", qqShareType);
        TencentManager.getInstance().getTencent().shareToQQ(mActivity, params, new BaseUiListener());
    }
    
    public void shareToQQZone(String mTitle,String mContent,String mUrl,int qZoneShareType) {
        mActivity = AppEngine.getInstance().getCurrActivity();
        mShareType = TYPE_QQZONE;
        Bundle params = new Bundle();
        params.putInt("req_type", qZoneShareType);
        params.putString("title", mTitle);
        params.putString("summary", mContent);
        params.putString("targetUrl", mUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        // The one URL serves both as the link target and as the only image URL.
        imageUrls.add(mUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        TencentManager.getInstance().getTencent().shareToQzone(mActivity, params, new BaseUiListener());
    }

    /**
     * Example: "webpage" at 12345 ms gives "webpage12345"; a null type gives just the millisecond
     * count.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Reads mShareType and mActivity when the callback runs, so each result is tagged with
     * whichever share was started last.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null or empty JSON response shows the failure toast but dispatches no event.
            if (null == response) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, R.string.oauthed_fail, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, R.string.oauthed_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (mActivity != null) {
                    Toast.makeText(mActivity, R.string.share_suc, Toast.LENGTH_SHORT).show();
                }
                sendEvent(RET_SHARE_SUC,mShareType);
            }
        }

        @Override
        public void onError(UiError e) {
            if (mActivity != null) {
                Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
            }
            sendEvent(RET_SHARE_FAIL,mShareType);
        }

        @Override
        public void onCancel() {
            if (mActivity != null) {
                Toast.makeText(mActivity, R.string.cancel, Toast.LENGTH_SHORT).show();
            }
            sendEvent(RET_SHARA_USER_CANCENL,mShareType);
        }
    }

    public int getCurrentShareType() {
        return mShareType;
    }

    /**
     * Fires event 1029 on the app event dispatcher, with a TYPE_ constant in arg1 and a RET_
     * constant in arg2.
     */
    private void sendEvent(int ret,int shareType) {
        Message msg = AppEngine.getInstance().getEventDispatcher()
                .obtainMessage(1029);
        msg.arg1 = shareType;
        msg.arg2 = ret;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
    }

}
