/*
 * Plays a video page in a full-screen WebView with JavaScript enabled, loading the URL passed in
 * the VIDEO_URL extra. A loading dialog is shown while the page loads and dismissed when the
 * WebView client reports the page finished. When the extra is missing or empty, nothing is loaded
 * and a "no content" text is shown instead. Page statistics are reported through MobclickAgent in
 * onResume and onPause, and the WebView is destroyed with the activity.
 */
package com.seldaro.yxgllib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class VideoActivity extends Activity {


    public static final String VIDEO_URL= "videoUrl";

    private WebView wvVideo;
    private TextView tvNoContent;
    protected LoadingDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the window is already full-screen when the layout is
        // attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragement_video_detail);
        init();
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        tvNoContent = (TextView) findViewById(R.id.tvNoContent);
        wvVideo = (WebView) findViewById(R.id.wvVideo);
        wvVideo.getSettings().setJavaScriptEnabled(true);
        wvVideo.setWebViewClient(new MyWebviewCient());
        // A plain WebChromeClient is installed alongside the custom client, which only overrides
        // onPageFinished.
        wvVideo.setWebChromeClient(new WebChromeClient());
        String url = getIntent().getStringExtra(VIDEO_URL);
        // Null and "" both count as empty, so the no-content text is shown and no dialog is
        // opened.
        if (!TextUtils.isEmpty(url)) {
            showProgressDialog();
            wvVideo.loadUrl(url);
        } else {
            tvNoContent.setVisibility(View.VISIBLE);
        }
    }

    public class MyWebviewCient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url) {
            removeProgressDialog();
            super.onPageFinished(view, url);
        }
    }

    private void showProgressDialog() {
        // Each call builds a new dialog and overwrites the field, so only the latest dialog can be
        // dismissed.
        mLoadingDialog = new LoadingDialog(this, R.string.loading);
        mLoadingDialog.show();
    }

    private void removeProgressDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (wvVideo != null) {
            // Destroyed before super.onDestroy while the activity still exists.
            wvVideo.destroy();
        }
        super.onDestroy();
    }

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart/onResume here and onPageEnd/onPause below must stay paired so each visit is
		// counted as one page session.
		MobclickAgent.onPageStart("VideoActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoActivity");
		MobclickAgent.onPause(this);
	}

}
