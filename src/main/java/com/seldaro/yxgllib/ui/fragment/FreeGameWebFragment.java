/*
 * Shows a free-game web page inside a WebView and hands every in-page navigation off to a separate
 * web activity. onCreateView inflates the layout and registers for UI event 1016. About 400 ms
 * later, init finds the views, sets up the WebView with JavaScript, DOM storage, app cache, file
 * access and the jstojava bridge, then loads the URL held by FreeGameUrlManager. When event 1016
 * arrives, that URL is reloaded if both it and the WebView exist. onDestroy cleans up the bridge
 * and removes the listener, so registration and removal stay paired.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgl.lib.image.DeviceUtils;
import com.seldaro.yxgl.protocol.SendMessageHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.FreeGameUrlManager;
import com.seldaro.yxgllib.data.Web2AppJavaScriptInterface;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

public class FreeGameWebFragment extends BaseFragment implements
        UIEventListener {
    private static final String JS2JAVA_TAG = "jstojava";
    private static final String DAFAULT_LOAD_DISCOVERY_ASSETS = "/android_asset/defaultdiscovery/index.html";
    private Web2AppJavaScriptInterface mWeb2AppObject;// 网页与客户端交互
    private View mLoadingView;// loading
    private WebView mWebView;// 加载网页

    /**
     * 网页加载监听
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        public void onPageFinished(WebView view, String url) {
        }

        // Returning true stops the WebView from following the link itself. loadNewUrl rewrites the
        // URL and opens it in a web activity, so this fragment's page never navigates away.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadNewUrl(url);
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.free_game_web_layout, container, false);
        registerEvent();
        // init runs later, so mWebView and mLoadingView stay null for about 400 ms. handleUIEvent
        // checks mWebView for null because an event can arrive in that window.
        lazyInit();
        applySkin();
        return mRoot;
    }

    private void lazyInit() {
        // The delayed runnable runs init on mHandler's thread after the root view has already been
        // returned.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                init();
            }
        }, 400);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null supplies no custom animation for this fragment's transitions.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridge is created only in initWebView, so it is still null if the fragment is
        // destroyed before the delayed init has run.
        if (mWeb2AppObject != null) {
            mWeb2AppObject.clean();
        }
        unReigsterEvent();
    }


    /**
     * 初始化数据
     */
    private void init() {

        mLoadingView = mRoot.findViewById(R.id.fullscreen_loading_indicator);
        mWebView = (WebView) mRoot.findViewById(R.id.hostwebview);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        initWebView();

        loadUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript must be enabled for the page to call the bridge registered below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings()
                .setAppCachePath(CommonUtils.getWebCachePath());
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(mWebViewClient);
        // The bridge receives mHandler, the context and the WebView. The page reaches it through
        // the global name jstojava.
        mWeb2AppObject = new Web2AppJavaScriptInterface(mHandler, getContext(), mWebView);
        mWebView.addJavascriptInterface(mWeb2AppObject, JS2JAVA_TAG);
        // Each override only delegates to WebChromeClient, so alerts, confirms, prompts, timeouts
        // and unload dialogs keep their default behaviour.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });
    }

    private void loadUrl() {
        if (mWebView != null) {
            // The loading indicator is hidden when loading starts rather than when it finishes,
            // since onPageFinished does nothing.
            mLoadingView.setVisibility(View.GONE);
            mWebView.loadUrl(getUrl());
        }
    }

    private String getUrl() {
        // The URL is read from the FreeGameUrlManager singleton on every call, so a reload picks
        // up whatever URL is current.
        String path = FreeGameUrlManager.getInstance().getFreeGameUrl();
        return path;
    }

    private void loadNewUrl(String url) {
        // Builds a query string of URL-encoded app and device values, each followed by an
        // ampersand. For example, a model of "Pixel 7" becomes hw_machine=Pixel%207&.
        StringBuffer sb = new StringBuffer();
        sb.append("gameid=");
        sb.append(Uri.encode(String.valueOf(AppEngine.getInstance().getAppConfig()
                .getGameID())));
        sb.append("&");
        sb.append("buildversion=");
        sb.append(Uri.encode(String.valueOf(SendMessageHelper.getVersion())));
        sb.append("&");
        sb.append("systemversion=");
        sb.append(Uri.encode(String.valueOf(Build.VERSION.RELEASE)));
        sb.append("&");
        sb.append("hw_machine=");
        sb.append(Uri.encode(String.valueOf(Build.MODEL)));
        sb.append("&");
        sb.append("devicetoken=");
        sb.append(Uri.encode(String.valueOf(DeviceUtils.getDeviceId(getContext()))));
        sb.append("&");
        sb.append("devicetoken=");
        sb.append(Uri.encode(String.valueOf(DeviceUtils
                .getDeviceId(getContext()))));
        sb.append("&");
        sb.append("imei=");
        sb.append(Uri.encode(String.valueOf(SendMessageHelper.getIMEI())));
        sb.append("&");
        // 将占位符（含各种大小写的URL编码形式）替换为设备参数
        if (url.contains("{wanba_idfa_info}")) {
            // Only the first spelling that matches is replaced, but replace swaps every occurrence
            // of that spelling. A URL with none of these forms is passed on unchanged.
            url = url.replace("{wanba_idfa_info}", sb.toString());
        } else if (url.contains("%7bwanba_idfa_info%7d")) {
            url = url.replace("%7bwanba_idfa_info%7d", sb.toString());
        } else if (url.contains("%7Bwanba_idfa_info%7d")) {
            url = url.replace("%7Bwanba_idfa_info%7d", sb.toString());
        } else if (url.contains("%7Bwanba_idfa_info%7D")) {
            url = url.replace("%7Bwanba_idfa_info%7D", sb.toString());
        } else if (url.contains("%7bwanba_idfa_info%7D")) {
            url = url.replace("%7bwanba_idfa_info%7D", sb.toString());
        }
        // The rewritten URL is always opened in a web activity, never in this fragment's WebView.
        IntentForwardUtils.gotoWebActivity(getContext(), url);
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }

    private void registerEvent() {
        // Listening for event 1016 lets handleUIEvent reload the page. unReigsterEvent removes the
        // same id in onDestroy.
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1016, this);
    }

    private void unReigsterEvent() {
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1016, this);
    }

    @Override
    public void handleUIEvent(Message msg) {

        switch (msg.what) {
            case 1016:
                // Reloads only when a URL exists and the delayed init has already created the
                // WebView. Otherwise the event is ignored.
                if (FreeGameUrlManager.getInstance().getFreeGameUrl() != null && mWebView != null) {
                    mWebView.loadUrl(FreeGameUrlManager.getInstance().getFreeGameUrl());
                }
                break;
        }
    }
}
