/*
 * Hosts a WebView that opens the URL passed under KEY_URL and keeps every link click inside the
 * same view. It provides refresh, back and forward buttons, and the back and forward buttons are
 * enabled from the history state each time a page starts loading. Downloads are passed to the
 * system as a view intent. The top-bar controls pop this fragment from its base activity.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.seldaro.yxgllib.R;

public class MyWebView extends BaseFragment implements View.OnClickListener{

	public static final String KEY_URL = "url";
	
	private WebView myWebView;
	private Button btnBack;
	private Button btnFoword;
	/**
	 * Captured in init because the download listener needs a Context later, outside the setup
	 * call.
	 */
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_mywebview, container, false);
		init(root);
		return root;
	}
	
	private void init(View root) {
		mContext = getContext();
		root.findViewById(R.id.ivBack).setOnClickListener(this);
		root.findViewById(R.id.ivLogo).setOnClickListener(this);
		
	    myWebView = (WebView)root.findViewById(R.id.wv);
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// JavaScript and pinch zoom with built-in controls are turned on for every page shown
		// here.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true); 
		
		root.findViewById(R.id.btnRefresh).setOnClickListener(this);
		btnBack = (Button) root.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnFoword = (Button) root.findViewById(R.id.btnFoword);
		btnFoword.setOnClickListener(this);
		
		Bundle b = getArguments();
		if (b != null) {
			// Without KEY_URL in the arguments, the view stays blank until navigated.
			if (b.containsKey(KEY_URL)) {
				myWebView.loadUrl(b.getString(KEY_URL));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the back icon and the logo close this screen, so the page history is not used to go
		// back.
		if (id == R.id.ivBack || id == R.id.ivLogo) {
			getBaseActivity().popFragment();
		} else if (id == R.id.btnRefresh) {
			myWebView.reload();
		} else if (id == R.id.btnBack) {
			myWebView.goBack();
		} else if (id == R.id.btnFoword) {
			myWebView.goForward();
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {
	}
	
	class MyWebViewDownLoadListener implements DownloadListener{  
    	  
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype,  
                long contentLength) {  
        	// Any exception from parsing or starting the view intent, such as no activity handling
        	// the URL, is printed and the download is dropped.
        	try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);  
			} catch (Exception e) {
				e.printStackTrace();
			}
        }  
    }
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every navigation inside this WebView.
			myWebView.loadUrl(url);
			return true;
		}
		
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {

	        // The buttons are updated at the start of a load, so they show the history state as it
	        // is when navigation begins.
	        if (myWebView.canGoBack()) {
	        	btnBack.setEnabled(true);
	        }
	        else {
	        	btnBack.setEnabled(false);
	        }

	        if (myWebView.canGoForward()) {
	        	btnFoword.setEnabled(true);
	        }
	        else {
	        	btnFoword.setEnabled(false);
	        }
	        super.onPageStarted(view, url, favicon);
	    }
	}
	
}
