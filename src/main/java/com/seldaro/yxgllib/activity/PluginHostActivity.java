/*
 * Hosts one WebView and exposes the bridge object under jstojava only while a file URL is shown.
 * Link navigation is checked in shouldOverrideUrlLoading, and back navigation checks the previous
 * history entry. The activity registers with the EventController in onCreate and unregisters in
 * onDestroy, where it also cleans up the bridge and destroys the WebView.
 */
package com.seldaro.yxgllib.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.data.H5PluginManager;
import com.seldaro.yxgllib.data.Web2AppJavaScriptInterface;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;

/**
 * 显示已下载H5插件的首页(extra plugin_index_html 为本地路径), 本地页面可调用jstojava接口, 插件调用close(事件1075)时关闭
 */
public class PluginHostActivity extends NewBaseActivity implements UIEventListener {
    private static final String JS2JAVA_TAG = "jstojava";

    private WebView mWebView;
    private Web2AppJavaScriptInterface mWeb2AppObject;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is created in code and forms the whole content view.
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有本地插件页面可以使用js接口
                if ("file".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                    // The scheme is compared case-insensitively. A URL without a scheme parses to
                    // a null scheme and takes the remove branch.
                    mWebView.addJavascriptInterface(mWeb2AppObject, JS2JAVA_TAG);
                } else {
                    mWebView.removeJavascriptInterface(JS2JAVA_TAG);
                }
                // Loading the URL here and returning true keeps every link inside this WebView
                // after the bridge has been added or removed.
                view.loadUrl(url);
                return true;
            }
        });
        mWeb2AppObject = new Web2AppJavaScriptInterface(mHandler, this, mWebView);
        // The bridge is added before the first loadUrl, so the local index page has it from its
        // first script.
        mWebView.addJavascriptInterface(mWeb2AppObject, JS2JAVA_TAG);
        AppEngine.getInstance().getEventController().addUIEventListener(1075, this);
        mWebView.loadUrl(CommonUtils.getImageLoaderPath(getIntent().getStringExtra(H5PluginManager.OPEN_H5_TAG)));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            WebBackForwardList history = mWebView.copyBackForwardList();
            // canGoBack ensures an entry exists before the current index. That entry is the page
            // goBack returns to, so its scheme decides the bridge before navigating.
            if ("file".equalsIgnoreCase(Uri.parse(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl()).getScheme())) {
                mWebView.addJavascriptInterface(mWeb2AppObject, JS2JAVA_TAG);
            } else {
                mWebView.removeJavascriptInterface(JS2JAVA_TAG);
            }
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further close events from reaching the finished activity. The bridge
        // is then cleaned up and the WebView destroyed.
        AppEngine.getInstance().getEventController().removeUIEventListener(1075, this);
        mWeb2AppObject.clean();
        mWebView.destroy();
    }

    @Override
    public void handleUIEvent(Message msg) {
        if (msg.what == 1075) {
            // Only this id finishes the page. It is also the only id the activity registers for.
            finish();
        }
    }

    /**
     * Responses delivered through the base class are ignored here.
     */
    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
