/*
 * Shows a full-screen dialog of share targets and sends the title, content and URL given to the
 * constructor to whichever target is tapped. Construction creates and registers the WeChat API
 * with the configured app ID, lets it handle the host activity's intent through
 * MyIWXAPIEventHandler, and wires each button to onClick, which dispatches by view ID. The wanba
 * target posts a request through HttpHelper on the common handler and depends on
 * setShareWanbaInfo. QQ zone opens a view intent built from query parts. Sina Weibo shares
 * directly while the stored expiry lies ahead, and otherwise opens OauthFragment with the share
 * data.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.thirdpartcode.SharingHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.fragment.OauthFragment;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareDialog extends Dialog implements View.OnClickListener {
	private IWXAPI mIWXAPI;
    private MyIWXAPIEventHandler mIWXAPIEventHandler;
    private String mTitle;
	private String mContent;
	private String mUrl;
	private BaseActivity mActivity = null;
	private boolean mIsVideo = false;
    /**
     * Stays -1 until setShareWanbaInfo supplies a jump ID, and while it is -1 the wanba button
     * sends nothing.
     */
    private int mJumpId = -1;
    public ShareDialog(BaseActivity activity,String title, String content,
			String url) {
        super(activity,R.style.loginDialog);
		mActivity = activity;
		mTitle = title;
		mContent = content;
		mUrl = url;
		init();
	}

    /**
     * Must be called before the wanba button is tapped; isVideo picks the video share request, and
     * jumpId is passed to whichever request is sent.
     */
    public void setShareWanbaInfo(boolean isVideo,int jumpId){
        mIsVideo =isVideo;
        mJumpId = jumpId;
    }
    /**
     * Runs from the constructor after mActivity is assigned, because the WeChat API is created
     * with that activity and the activity's intent is handed to it.
     */
    private void init(){
        setContentView(R.layout.dialog_share);
        // Stretches the dialog window to the whole screen so the share layout fills it rather than
        // wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mIWXAPI = WXAPIFactory.createWXAPI(mActivity,
				AppEngine.getInstance().getAppConfig().getWeChatAppId(), false);
		mIWXAPI.registerApp(AppEngine.getInstance().getAppConfig()
				.getWeChatAppId());
		mIWXAPIEventHandler = new MyIWXAPIEventHandler();
		// Any WeChat response carried by the host activity's intent is delivered here to
		// MyIWXAPIEventHandler, which toasts on success.
		mIWXAPI.handleIntent(mActivity.getIntent(), mIWXAPIEventHandler);
        initBtns();
    }
    private void initBtns(){
        findViewById(R.id.share_wanba).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_pengyouquan).setOnClickListener(this);
        findViewById(R.id.share_qqzone).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if(i == R.id.share_wanba)
        {
            shareToWanba();
        }
        else if(i == R.id.share_weixin || i == R.id.share_pengyouquan)
        {
            shareToWeixin(v.getId());
        }
        else if(i == R.id.share_qqzone)
        {
            shareToQQ();
        }
        else if(i == R.id.share_weibo)
        {
            shareToSinaWeibo();
        }
        else if(i == R.id.share_more)
        {
            // Shares one text made of the title, a fixed tag and the URL through
            // CommonUtils.share, and shares nothing when the URL is empty.
            if (!TextUtils.isEmpty(mUrl)) {
                CommonUtils.share(mActivity, mTitle + " 来自#玩吧攻略# "
                        + mUrl);
            }
        }
        // Reached after every button, cancel included, so the dialog closes even when a target
        // skips its share because data is missing.
        dismiss();
    }
    private void shareToWanba() {
        // Nothing happens, not even a toast, unless a jump ID was set and the user is logged in.
        if (mJumpId != -1) {
            if (LoginManager.getInstance().isLogin()) {
                sendShareToWb();
            }
        }
    }
    private void sendShareToWb() {
        Handler handler = AppEngine.getInstance().getCommonHandler();
        if (!mIsVideo) {
            HttpHelper.shareToWanba(handler, mJumpId);
        } else {
            HttpHelper.shareVideoToWanba(handler, mJumpId);
        }
        // The success toast appears as soon as the request call returns, not from any reply
        // delivered to the common handler.
        Toast.makeText(mActivity, R.string.share_succ, Toast.LENGTH_LONG).show();
    }
    private void shareToWeixin(int btnId) {
        // WeChat sharing needs both a URL and a title; the description is set only when content is
        // non-empty, and the app icon is decoded as the thumbnail on each share.
        if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mTitle)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mTitle;
            msg.setThumbImage(BitmapFactory.decodeResource(
                    mActivity.getResources(), R.drawable.icon));
            if (!TextUtils.isEmpty(mContent)) {
                msg.description = mContent;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Only the weixin and pengyouquan buttons call this, so any ID other than weixin
            // targets the timeline scene.
            if (btnId == R.id.share_weixin) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            mIWXAPI.sendReq(req);
        }
    }
    /**
     * Builds a transaction tag by appending the current milliseconds, e.g. type webpage at 12345
     * ms gives webpage12345; a null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
    public class MyIWXAPIEventHandler implements IWXAPIEventHandler {
        @Override
        public void onReq(BaseReq req) {
        }
        @Override
        public void onResp(BaseResp resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(mActivity, R.string.share_succ, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
    private void shareToQQ() {
        try {
            String baseUrl = "http://openmobile.qq.com/api/check2?";
            String ltype = "";
            String qzone = "logintype=qzone";
            String page = "&loginpage=loginindex.html&sdkv=2.3";
            String title = "&title=" + URLEncoder.encode(String.valueOf(mTitle), "utf-8");
            String summary = "&summary=" + URLEncoder.encode(String.valueOf(mContent), "utf-8");
            String htm = "&page=qzshare.html";
            // The target URL, title and summary are percent-encoded; the site name goes into the
            // query as it is.
            String website = "&targeturl=" + URLEncoder.encode(mUrl, "utf-8");
            String from = "&site=" + mActivity.getString(R.string.app_name);
            String appId = "&appId=" + AppEngine.getInstance().getSettings().getQQAppId();
            String sdkp = "&sdkp=i";

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // ltype is empty, so the query opens with the qzone login type and then appends the
            // parts in exactly this order.
            Uri content_url = Uri.parse(baseUrl + ltype + qzone + title + page
                    + summary + htm + website + from + appId + sdkp);
            intent.setData(content_url);
            mActivity.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    private void shareToSinaWeibo() {
        // The OAuth page opens only when the stored expiry (epoch seconds) has passed.
        int expiresIn = AppEngine.getInstance().getSettings().getSinaExpireTime();
        // Current time in whole seconds, cast to int so it can be compared with the stored expiry.
        int nowTime = (int) (System.currentTimeMillis() / 1000);
        if (nowTime < expiresIn) {
            SharingHelper.doShareToSinaWeibo(mActivity, mTitle, mContent, mUrl);
        } else {
            gotoOauthPage(1);
        }
    }

    /**
     * Bundles the share title, content and URL with the given third-party type and an OAuth type
     * of 101, so OauthFragment, started by the activity, receives them.
     */
    private void gotoOauthPage(final int thirdType) {
        Bundle bundle = new Bundle();
        bundle.putInt("thirdType", thirdType);
        bundle.putInt("oauthType", 101);
        bundle.putString("shareTitle", mTitle);
        bundle.putString("shareContent", mContent);
        bundle.putString("shareUrl", mUrl);
        OauthFragment fragment = new OauthFragment();
        mActivity.startFragment(fragment, bundle);
    }
}
