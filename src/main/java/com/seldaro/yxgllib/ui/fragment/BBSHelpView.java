/*
 * Activity that shows a help page from the app's assets in a progress web view with JavaScript and
 * zoom enabled. The extras "fileName" and "title" are read once in init. An empty or missing file
 * name leaves the web view unloaded and an empty title keeps the layout's text, while a tap on the
 * logo area closes the activity.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.ProgressWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BBSHelpView extends NewBaseActivity implements View.OnClickListener {
    private ImageView ivLogo;
    private TextView tvTitle;
	private ProgressWebView myWebView;
	private String mAssetsFileName;
	private String mTitle;
	private LinearLayout llLogo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_help);
		init();
	}
	 private void init(){
	        mPageName = "BBSHelpView";
	        llLogo = (LinearLayout) findViewById(R.id.llLogo);
	        ivLogo  = (ImageView) findViewById(R.id.ivLogo);
	        tvTitle = (TextView) findViewById(R.id.title);
	        llLogo.setOnClickListener(this);
	        myWebView = (ProgressWebView) findViewById(R.id.wv);
	        myWebView.getSettings().setJavaScriptEnabled(true);
	        myWebView.getSettings().setSupportZoom(true);
	        if (null != this.getIntent()) {
	            mAssetsFileName =  this.getIntent().getStringExtra("fileName");
	            mTitle =  this.getIntent().getStringExtra("title");
	        }
	        if (!TextUtils.isEmpty(mAssetsFileName)){
	            myWebView.loadUrl("file:///android_asset/" + mAssetsFileName);
	        }
	        if (!TextUtils.isEmpty(mTitle)){
	            tvTitle.setText(mTitle);
	        }

	    }

	    @Override
	    public void onClick(View v) {
	        if (v.getId() == R.id.llLogo) {
	            finish();
	        }
	    }
	    
	/**
	 * Reads an asset line by line and joins the lines with no separator, so line breaks are
	 * dropped. Any exception is printed, and whatever was read before it, possibly "", is
	 * returned.
	 */
	public String getStringFromAssetsFile(String fileName) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public void handleHttpResponse(Message msg) {
	
	}
}
