/*
 * Shows a web-based discovery page inside a fragment. onCreateView inflates the layout and
 * registers for UI event 1032. It then waits 400 ms on mHandler before looking up views, setting
 * the title to the game name, configuring the WebView and loading the page. getUrl picks a plugin
 * index file from the game's family data, or falls back to a bundled asset. Before every load,
 * including navigations caught by mWebViewClient, updateJavaScriptInterface adds or removes the JS
 * bridge based on the URL scheme.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.Web2AppJavaScriptInterface;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.io.File;

public class DZBDiscoveryFragment extends BaseFragment implements
		UIEventListener {
	/**
	 * Name under which mWeb2AppObject is visible to page scripts; the same constant is used for
	 * both adding and removing it, so the two calls pair up.
	 */
	private static final String JS2JAVA_TAG = "jstojava";
	/**
	 * Fallback page used when no plugin index file is found; it still goes through
	 * getImageLoaderPath like a plugin path.
	 */
	private static final String DAFAULT_LOAD_DISCOVERY_ASSETS = "/android_asset/defaultdiscovery/index.html";
	private View mLoadingView;
	private WebView mWebView;
	private ImageView mFailRefresh;
	private TextView mTitle;

	/**
	 * Handles every in-page navigation itself so the bridge is checked against the new URL's
	 * scheme before loading; returning true stops the WebView's own handling.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			updateJavaScriptInterface(url);
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.dzb_discovery_layout, container,
				false);
		// Registered before init runs, so a 1032 event inside the 400 ms window posts loadUrl,
		// whose runnable then skips the load because mWebView is still null.
		registerEvent();
		lazyInit();
		applySkin();
		return mRoot;
	}

	/**
	 * Until this delayed init runs, all view fields and mWeb2AppObject are null, which is why
	 * later callers check mWebView first.
	 */
	private void lazyInit() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 400);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterEvent();
		// The bridge exists only if init ran; if the fragment is destroyed within the first 400 ms
		// it is still null.
		if (mWeb2AppObject != null)
			mWeb2AppObject.clean();
	}

	private void init() {
		mLoadingView = mRoot.findViewById(R.id.fullscreen_loading_indicator);
		mWebView = (WebView) mRoot.findViewById(R.id.hostwebview);
		mFailRefresh = (ImageView) mRoot.findViewById(R.id.fail_refresh);
		mTitle = (TextView) mRoot.findViewById(R.id.title);
		mTitle.setText(String.valueOf(AppEngine.getInstance().getAppConfig()
				.getGameName()));
		initWebView();
		loadUrl();
	}

	private Web2AppJavaScriptInterface mWeb2AppObject;

	private void updateJavaScriptInterface(String url) {
		if (mWebView == null || mWeb2AppObject == null) {
			return;
		}
		String scheme = url == null ? null : Uri.parse(url).getScheme();
		if ("file".equalsIgnoreCase(scheme)) {
			mWebView.addJavascriptInterface(mWeb2AppObject, JS2JAVA_TAG);
		} else {
			mWebView.removeJavascriptInterface(JS2JAVA_TAG);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setAppCachePath(
				CommonUtils.getWebCachePath());
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebViewClient(mWebViewClient);
		// Created once per init and bound to this WebView; onDestroy calls clean on it.
		mWeb2AppObject = new Web2AppJavaScriptInterface(mHandler,
				getContext(), mWebView);
		// Added here without checking the scheme; the following loadUrl runs
		// updateJavaScriptInterface, which removes it again if the first URL is not a file URL.
		mWebView.addJavascriptInterface(mWeb2AppObject, JS2JAVA_TAG);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(android.webkit.WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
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
		// Posted to mHandler so the load runs after the current message. Event 1032 reuses this
		// path, so each event reloads from a freshly computed URL.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					// The indicator is hidden as soon as the load is requested, not when the page
					// finishes.
					mLoadingView.setVisibility(View.GONE);
					String url = getUrl();
					updateJavaScriptInterface(url);
					mWebView.loadUrl(url);
				}
			}
		});
	}

	private String getUrl() {
		String path = "";
		int gameId = AppEngine.getInstance().getAppConfig().getGameID();
		CSProto.FamilyStruct fs = AppEngine.getInstance()
				.getFamilyDataManager().getFamilyStruct(gameId);
		if (fs != null) {
			// The first plugin of type E_Plugin_DiscoverHomepage wins. Its lookup key is the
			// plugin name followed by the game id, so name "disc" with id 12 gives "disc12".
			for (CSProto.PluginInfo info : fs.getPlugInfoList()) {
				if (info.getPluginType() == CSProto.ePluginType.E_Plugin_DiscoverHomepage) {
					String pluginName = info.getPluginName();
					String url = pluginName + String.valueOf(gameId);
					path = AppEngine.getInstance().getSettings()
							.getPluginIndex(url);
					break;
				}
			}
		}

		// Falls back when there is no family struct, no matching plugin, an empty index, or an
		// index path that does not exist on disk.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			path = DAFAULT_LOAD_DISCOVERY_ASSETS;
		}
		WLog.d("phil", "loading path : " + path);
		return CommonUtils.getImageLoaderPath(path);
	}

	private void registerEvent() {
		// Must use the same id as handleUIEvent and unRegisterEvent, or events go unheard or the
		// listener is never removed.
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1032, this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1032, this);
	}

	@Override
	public void handleHttpResponse(Message msg) {

	}

	@Override
	public void handleUIEvent(Message msg) {
		// Only event 1032 is acted on; any other id is ignored.
		switch (msg.what) {
			case 1032:
				loadUrl();
				break;
		}

	}
}
