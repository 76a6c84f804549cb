/*
 * Shows a web page in an in-app WebView, loading the URL passed in the launching Intent once the
 * base class reports that display has finished. It provides title, progress, back, forward,
 * refresh and close controls. A WebViewClient keeps http(s) navigation inside the view and hands
 * other schemes and downloads to external apps. A WebChromeClient updates the title and progress
 * and opens an image picker, whose result comes back through onActivityResult to the pending
 * ValueCallback. Page script calls native code through a bridge object, and share results arriving
 * as UI events are reported to the page by loading JavaScript built from the callback name the
 * page supplied.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.seldaro.common.CyptoUtils;
import com.seldaro.common.MD5;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.Web2AppJavaScriptInterface;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.ShareManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.ProgressWebView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Stack;

import org.json.JSONObject;

public class WebFragment extends NewBaseActivity implements UIEventListener{
	/**
	 * Intent extra key that initArugment reads the page URL from, so a caller must put the address
	 * under this key.
	 */
	public static final String WEB_URL = "webUrl";
	
	/**
	 * Global name under which the registered bridge object is visible to page script.
	 */
	private static final String JS2JAVA_TAG = "jstojava";
	
	private static final String JSON_KEY_TITLE = "title";
	private static final String JSON_KEY_URL = "url";
	private static final String JSON_KEY_DESC = "desc";
	/**
	 * JSON key holding the name of the page's callback function; query methods use it at once,
	 * while share methods store it for the later result.
	 */
	private static final String JSON_KEY_RESULT = "callback";
	private TextView tvTitle;
	private ProgressWebView wvContent;
	private ImageView mCloseBtn;
	private ProgressBar mProgressBar;
	private ImageView mFailRefresh;
	private ImageView mBack;
	private ImageView mForward;
	private ImageView mRefresh;
	private Stack<String> mHistoryUrls = new Stack<String>();
	private Web2AppJavaScriptInterface mWeb2AppObject;
	/**
	 * These four fields are filled by WBShareUrl or WBScreenshotAndShare and read when the share
	 * finishes, so each new share request overwrites the previous one's values.
	 */
	private String mWeb2AppTitle = "";
	private String mWeb2AppUrl= "";
	private String mWeb2AppDesc = "";
	private String mWeb2AppReslutMethod = "";
	private String mUrl;
	private ImageView linBack;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled pick, still answers the pending callback with
		// null, so the page's file input is not left waiting for a value.
		if ((requestCode != FILECHOOSER_RESULTCODE && requestCode != FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
				|| resultCode != RESULT_OK) {
			cancelFileChooser();
			return;
		}
		
		if(null == data){
			cancelFileChooser();
			return;
		}
		// Prefers a file Uri built from the MediaStore DATA path; when no path is found, it falls
		// back to the content Uri the picker returned.
		String filePathStr = getRealPathFromURI(data.getData());
		Uri result = filePathStr != null ? Uri.fromFile(new File(filePathStr)) : data.getData();
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
		}
		if (mUploadMessageForAndroid5 != null) {
			// The Android 5 callback takes an array, so one picked file becomes a one-element
			// array and no file becomes null.
			mUploadMessageForAndroid5.onReceiveValue(result != null ? new Uri[]{result} : null);
		}
		// Clearing both callbacks after delivery ensures each one is answered only once.
		mUploadMessage = null;
		mUploadMessageForAndroid5 = null;
	}
	
	private void cancelFileChooser() {
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
		}
		if (mUploadMessageForAndroid5 != null) {
			mUploadMessageForAndroid5.onReceiveValue(null);
		}
		mUploadMessage = null;
		mUploadMessageForAndroid5 = null;
	}
	
	 /**
	  * Queries the resolver for the DATA column of the given Uri and returns the first row's
	  * value. It returns null when the query yields no cursor or no rows, and closes the cursor
	  * before returning.
	  */
	 public String getRealPathFromURI(Uri contentUri) {  
	        String res = null;  
	        String[] proj = { MediaStore.Images.Media.DATA }; 
	        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	        if(cursor == null){
	           return null;
	        }
	        if(cursor.moveToFirst()){;  
	           int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
	           res = cursor.getString(column_index);  
	        }  
	        cursor.close();  
	        return res;  
	    } 
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only inflates the layout; view lookup and page loading wait for
		// onActivityDisplayFinished.
		setContentView(R.layout.fragment_web);
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// Wiring happens here rather than in onCreate, so views and the page are set up only after
		// the base class signals that display is finished.
		init();
	}

	private void init() {
		// Must run first so mUrl is set before the loadUrl call at the end of this method.
		initArugment();
		mPageName = "WebFragment";

		tvTitle = (TextView) findViewById(R.id.title);
		linBack = (ImageView) findViewById(R.id.ivBack);
		wvContent = (ProgressWebView) findViewById(R.id.wvContent);
		wvContent.getSettings().setDefaultTextEncodingName("UTF-8");
		mCloseBtn = (ImageView) findViewById(R.id.close);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mFailRefresh = (ImageView) findViewById(R.id.fail_refresh);
		
		// The title-bar back icon steps back through WebView history and finishes the activity
		// once there is nothing left to go back to.
		linBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(wvContent.canGoBack()){
					wvContent.goBack();
				}else{
					finish();
				}
			}
			
		});
		
		mCloseBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mFailRefresh.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Restores the WebView's visibility before reloading, in case it was hidden.
				if(wvContent!=null){
					wvContent.setVisibility(View.VISIBLE);
					wvContent.reload();
				}
			}
		});
		
		
		// Settings, clients and the bridge are installed before any URL loads.
		initWebView();
		
		// mBack and mForward are assigned before loadUrl below, so refreshOptionBtn from
		// onPageFinished finds them set.
		mBack = (ImageView) findViewById(R.id.back);
		mForward = (ImageView) findViewById(R.id.forward);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wvContent.canGoBack()){
					wvContent.goBack();
					
				}
			}
		});
		
		mForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wvContent.canGoForward()){
					wvContent.goForward();
					
				}
			}
		});
		
		mRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wvContent.reload();
			}
		});
		
		// 加载网页
		wvContent.loadUrl(mUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thumbnail bitmap is recycled once and nulled, so a later check cannot recycle it
		// twice.
		if (mShareWxThumbBitmap != null && !mShareWxThumbBitmap.isRecycled()) {
			mShareWxThumbBitmap.recycle();
			mShareWxThumbBitmap = null;
		}
		if (wvContent != null) {
			wvContent.clearHistory();
		}
		if (mWeb2AppObject != null) {
			mWeb2AppObject.clean();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		wvContent.getSettings().setJavaScriptEnabled(true);
		// Lets script open windows without a user gesture; the app cache lives under the path
		// returned by CommonUtils.
		wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wvContent.getSettings().setAppCacheEnabled(true);
		wvContent.getSettings().setAppCachePath(CommonUtils.getWebCachePath());
		wvContent.getSettings().setAllowFileAccess(true);
		
		
		wvContent.setWebViewClient(new MyWebviewCient());
		wvContent.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				tvTitle.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; otherwise it reappears if hidden and shows the value, so
				// 40 shows a visible bar at 40 and a later 100 hides it.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() == View.GONE)
						mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				
				super.onProgressChanged(view, newProgress);
			}
			
			// For Android < 3.0
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooserImpl(uploadMsg);
			}

			// For Android  >= 3.0  
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				openFileChooserImpl(uploadMsg);
			}

			//For Android  >= 4.1
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooserImpl(uploadMsg);
			}
			
			// For Android 5.0
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
				openFileChooserImplForAndroid5(uploadMsg);
			
			    return true;
			}
		});
		// The bridge receives this activity's handler, context and WebView, and clean() is called
		// on it in onDestroy.
		mWeb2AppObject = new Web2AppJavaScriptInterface(mHandler, getContext(),wvContent);
		wvContent.addJavascriptInterface(mWeb2AppObject, JS2JAVA_TAG);
		wvContent.setDownloadListener(new MyWebViewDownLoadListener());
		wvContent.getSettings().setSupportZoom(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
	}
	
	
	/**
	 * Pending upload callbacks, one per API style, answered in onActivityResult or
	 * cancelFileChooser.
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Request codes that onActivityResult uses to recognise the two picker flows.
	 */
	public final static int FILECHOOSER_RESULTCODE=1;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
	
	
	/**
	 * Stores the callback, then opens a chooser over openable image content.
	 */
	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		  i.addCategory(Intent.CATEGORY_OPENABLE);
		  i.setType("image/*");
		  startActivityForResult(Intent.createChooser(i,"选择图片"), FILECHOOSER_RESULTCODE);
		
	}
	
	

	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg){
		mUploadMessageForAndroid5 = uploadMsg;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		  contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		  contentSelectionIntent.setType("image/*");
		  
		  // Wraps the content intent in an explicit ACTION_CHOOSER with a title, matching the
		  // other picker flow.
		  Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		  chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		  chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片");

		  startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}
	
	private void initArugment() {
		// Finishes when no Intent exists; a missing extra leaves mUrl null.
		if (getIntent() != null) {
			mUrl = getIntent().getStringExtra(WEB_URL);
		} else {
			finish();
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {
		
		
	}
	
	

	public class MyWebviewCient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After every page load, back and forward are enabled according to WebView history.
			refreshOptionBtn(view);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			 //在页面加载开始时调用
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WLog.d("phil", "url:"+url);
			boolean isLoad = true;
			// http and https links are loaded manually in the same view and pushed onto
			// mHistoryUrls; returning true stops the WebView from loading them a second time.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				mHistoryUrls.push(url);
				wvContent.loadUrl(url);
				return true;
			} else {
				// Other schemes, such as tel: or market:, go to whatever app handles ACTION_VIEW;
				// a failure such as no handling app is caught and printed.
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isLoad = false;
			}
			
			return isLoad;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Records an analytics event for the failed load before the default handling.
			MobclickAgent.onEvent(getContext(), "212", "webFailure");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	
	
	
	/**
	 * Downloads are not handled in-app; the URL is passed to an external viewer, and the MIME type
	 * and length are ignored.
	 */
	class MyWebViewDownLoadListener implements DownloadListener {

	     @Override
	     public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	        try {
	        	Uri uri = Uri.parse(url);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	     }
	 }
	
	
	 
	
	
	class MyJavaScriptInterface {
		// isLogin，  1登陆，0未登录。
		@JavascriptInterface
		public String getUserInfo() {
			
			// Signs the user id: it encodes the id, takes whole seconds (12345678 ms gives 12345),
			// and MD5-hashes the encoded id, the timestamp and a fixed suffix joined together.
			int userId = AppEngine.getInstance().getSettings().getUserId();
			String signUserId = CyptoUtils.encode(String.valueOf(userId));
			long timestamp = System.currentTimeMillis() / 1000;
			String beforeMd5 = signUserId + timestamp + "YOUR_SIGN_SALT";
			String sign = MD5.strMD5(beforeMd5.getBytes());
			
			return getJsonText(signUserId, timestamp, sign);
		}
		
		@JavascriptInterface
		public void shareToWXCircleofFriends(String url, String title, String content) {
			// Passes the thumbnail loaded by setShareWxIcon, or null if none has loaded yet.
			ShareManager.getInstance().shareToWX(url, title, content, true, mShareWxThumbBitmap != null ? mShareWxThumbBitmap : null);
		}
		
		@JavascriptInterface
		public void setShareWxIcon(String url) {
			// Loading is asynchronous; only a completed load replaces the thumbnail, after
			// recycling the previous one, while failures leave it as it was.
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (mShareWxThumbBitmap != null && !mShareWxThumbBitmap.isRecycled()) {
						mShareWxThumbBitmap.recycle();
						mShareWxThumbBitmap = null;
					}
					mShareWxThumbBitmap = loadedImage;
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
		}
		
		@JavascriptInterface
		public String getBaseInfo() {
			return Utils.getBaseInfo();
		}
		
		
		@JavascriptInterface
		public void isLogin(String jsonText) {
			
			JSONObject json;
			try {
				json = new JSONObject(jsonText);
				String callbackMethodName = json.optString(JSON_KEY_RESULT);
				boolean isLogin = LoginManager.getInstance().isLogin();
				
				String callback = CommonUtils.getJsName(callbackMethodName, isLogin ? 1 : 0);
				callJsMethod(callback);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), getString(R.string.share_argu_error), Toast.LENGTH_LONG).show();
			}
			
		}
		
		@JavascriptInterface
		public void doLogin(String jsonText) {
			JSONObject json;
			try {
				json = new JSONObject(jsonText);
				String callbackMethodName = json.optString(JSON_KEY_RESULT);
				LoginManager.getInstance().doLogin(getContext());
				
			} catch (Exception e) {
				Toast.makeText(getContext(), getString(R.string.share_argu_error), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void getUserNetWorkType(String jsonText) {
			JSONObject json;
			try {
				json = new JSONObject(jsonText);
				String callbackMethodName = json.optString(JSON_KEY_RESULT);
				int type = NetworkInfoManager.getUserNetWorkType(getContext());
				// Calls the page's callback with the network type code from NetworkInfoManager.
				String callback = CommonUtils.getJsName(callbackMethodName, type);
				callJsMethod(callback);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), getString(R.string.share_argu_error), Toast.LENGTH_LONG).show();
			}
		}
		
		
		
		@JavascriptInterface
		public void WBShareUrl(String jsontext){
			try {
				JSONObject obj = new JSONObject(jsontext);
				mWeb2AppTitle=obj.optString(JSON_KEY_TITLE);
				mWeb2AppUrl=obj.optString(JSON_KEY_URL);
				mWeb2AppDesc=obj.optString(JSON_KEY_DESC);
				mWeb2AppReslutMethod = obj.optString(JSON_KEY_RESULT);
				IntentForwardUtils.gotoShareActivity(getContext(), mWeb2AppTitle, mWeb2AppDesc, mWeb2AppUrl, true, 1 , 1);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), getString(R.string.share_argu_error), Toast.LENGTH_LONG).show();
			}
			
		}
		
		@JavascriptInterface
		public void WBScreenshotAndShare(String jsontext){
			try {
				JSONObject obj = new JSONObject(jsontext);
				mWeb2AppTitle = obj.optString(JSON_KEY_TITLE);
				mWeb2AppUrl = obj.optString(JSON_KEY_URL);
				mWeb2AppDesc = obj.optString(JSON_KEY_DESC);
				mWeb2AppReslutMethod = obj.optString(JSON_KEY_RESULT);
				
				// The screenshot work is posted to the handler instead of running on the bridge
				// thread.
				shootAndShareInUiThread();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), getString(R.string.shoot_screen_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * Captures the current activity into ShareManager.shootCachePath, then posts the result back
	 * to the handler. On success it opens the share screen with the image path in place of a URL;
	 * on failure it shows a toast.
	 */
	private void shootAndShareInUiThread() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CommonUtils.shoot(AppEngine.getInstance().getCurrActivity(), new File(ShareManager.shootCachePath), new CommonUtils.OnScreeeShotListener() {
					
					@Override
					public void onScreenShotFinished(final boolean isSuc) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (isSuc) {
									IntentForwardUtils.gotoShareActivity(getContext(), mWeb2AppTitle, mWeb2AppDesc,
											ShareManager.shootCachePath, true, 2 , 1);
								} else {
									Toast.makeText(getContext(), getString(R.string.shoot_screen_fail), Toast.LENGTH_SHORT).show();
								}
							}
						});
						
					}
				});
			}
		});
	}


	
	/**
	 * Builds the JSON returned by getUserInfo with keys userid, timestamp and sign.
	 */
	private String getJsonText(String signUserId, long timestamp, String sign) {
		JsonObject json = new JsonObject();
		json.addProperty("userid", signUserId);
		json.addProperty("timestamp", timestamp);
		json.addProperty("sign", sign);
		return json.toString();
	}


	@Override
	public void handleUIEvent(Message msg) {
		// For 1001, msg.obj must be a Boolean: true loads the success script and reports result 1,
		// and false reports 2, both with the current share type. For 1029, arg1 is the share type
		// and arg2 the result. For 1030, the result is 3 with type 0.
		switch (msg.what) {
			case 1001:
				boolean isOk = (Boolean) msg.obj;
				if (isOk) {
					String call = CommonUtils.getJsShareSucMethodName();
					if (wvContent != null) {
						wvContent.loadUrl(call);
					}
					int currentShareType = ShareManager.getInstance().getCurrentShareType();
					callShareJsMethod(1, currentShareType);
				} else {
					int currentShareType = ShareManager.getInstance().getCurrentShareType();
					callShareJsMethod(2, currentShareType);
				}
				break;
			case 1029:
				int shareType = msg.arg1;
				int ret = msg.arg2;
				callShareJsMethod(ret, shareType);
				break;
			case 1030:
				callShareJsMethod(3, 0);
				break;
		}
	}
	
	private void callShareJsMethod(int ret, int shareType) {
		// Script is built from the callback name stored by the latest share request, followed by
		// the result and share type.
		String method = CommonUtils.getJsName(mWeb2AppReslutMethod,  ret, shareType);
		if (wvContent != null) {
			wvContent.loadUrl(method);
		}
	}
	
	private Bitmap mShareWxThumbBitmap;
	
	/**
	 * Called from onPageFinished to match each button's enabled state to the history the WebView
	 * reports.
	 */
	private void refreshOptionBtn(WebView view) {
		if (view.canGoBack()) {
			mBack.setEnabled(true);
		} else {
			mBack.setEnabled(false);
		}
		
		if (view.canGoForward()) {
			mForward.setEnabled(true);
		} else {
			mForward.setEnabled(false);
		}
	}
	
	
	private void callJsMethod(final String callback) {
		if (wvContent != null) {
			// Posting moves loadUrl onto the WebView's own thread, because the bridge methods that
			// call this run on another thread.
			wvContent.post(new Runnable() {
				
				@Override
				public void run() {
					wvContent.loadUrl(callback);
				}
			});
		}
	}
	
}
