/*
 * Connects JavaScript in a WebView to the host app. Pages call the @JavascriptInterface methods,
 * mostly with JSON strings. The bridge reads a "callback" name and other fields, then checks
 * login, shares, takes a screenshot or navigates, and answers by loading a JavaScript URL built by
 * CommonUtils.getJsName into the same WebView. The constructor registers this object for five UI
 * event codes, and handleUIEvent turns those events into callbacks; clean must be called to
 * unregister it. Bridge methods run on the WebView's background thread, so navigation, screenshots
 * and share callbacks are posted through mHandler, and other callbacks through the WebView.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.seldaro.common.CyptoUtils;
import com.seldaro.common.MD5;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.ShareManager;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wanba webView js mehtod
 * 
 */
public class Web2AppJavaScriptInterface implements UIEventListener {

	/**
	 * Handler supplied by the owner; gotoPage, the screenshot flow and callShareJsMethod are all
	 * posted through it rather than run on the bridge thread.
	 */
	private Handler mHandler;

	private Context mContext;

	private WebView mWebView;

	/**
	 * JSON from the most recent doLogin call, read when event 1016 arrives to find the callback
	 * name; it is never cleared, so a later 1016 reuses it.
	 */
	private String mJsonText;

	/**
	 * These three fields hold a pending group-page target, saved when the family data had to be
	 * requested first and read back when event 1074 arrives.
	 */
	private int mGroupId;

	private int mGameID;

	private String mTitle;

	/**
	 * Values from the latest WBShareUrl or WBScreenshotAndShare request; each request overwrites
	 * them, and mWeb2AppReslutMethod stays "" until a page sends one.
	 */
	private String mWeb2AppTitle = "", mWeb2AppUrl = "", mWeb2AppDesc = "",
			mWeb2AppReslutMethod = "";

	/**
	 * Thumbnail from the last completed setShareWxIcon load; null until a load finishes.
	 */
	private Bitmap mShareWxThumbBitmap;

	/**
	 * Values of "pageid" in gotoWanbaPage JSON; any other value, including the 0 that optInt gives
	 * when the key is missing, opens nothing.
	 */
	private static final int PAGEID_ARTICLE_DETAIL = 1;// 文章详情页

	private static final int PAGEID_ARTICLE_GROUP = 2;// 文章组页

	private static final int PAGEID_VEDIO_LIST = 3;// 视频列表页

	private static final int PAGEID_VEDIO_DETAIL = 4;// 视频详情页

	private static final int PAGEID_SHOP = 5;// 商城

	private static final int PAGEID_PLETTE = 6;// 攻略列表页

	private static final int PAGEID_LOVE = 7;// 约战列表页

	private static final int PAGEID_ASK_LIST = 8;// 提问列表页

	private static final int PAGEID_ASK_DETAL = 9;// 提问详情页

	private static final int PAGEID_URL = 10;// web页

	private static final String KEY_GAMEID = "gameid";

	private static final String KEY_TITLE = "title";

	private static final String KEY_PARAM1 = "param1";

	private static final String KEY_PAGEID = "pageid";

	/**
	 * Returned by getHostVersion.
	 */
	private static final int HOST_VERSION = 1;

	// share
	private static final String JSON_KEY_TITLE = "title";
	private static final String JSON_KEY_URL = "url";
	private static final String JSON_KEY_DESC = "desc";
	/**
	 * Key whose value names the JavaScript function that receives a result.
	 */
	private static final String JSON_KEY_RESULT = "callback";

	public Web2AppJavaScriptInterface(Handler handler, Context context,
			WebView webView) {
		mHandler = handler;
		mContext = context;
		mWebView = webView;
		// Registering here means events are delivered as soon as the object exists, so every
		// instance must be paired with a clean call.
		registerEvent();
	}

	/**
	 * These codes must match unRegisterEvent and the cases in handleUIEvent; adding an event needs
	 * all three changes.
	 */
	private void registerEvent() {
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1001, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1029, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1030, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1016, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1074, this);

	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1001, this);

		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1029, this);

		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1030, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1016, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1074, this);
	}

	/**
	 * 注销事件通知
	 */
	public void clean() {

		unRegisterEvent();
	}

	/**
	 * 获取用户sdk信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getUserInfo() {
		int userId = AppEngine.getInstance().getSettings().getUserId();
		String signUserId = CyptoUtils.encode(String.valueOf(userId));
		// Divided by 1000 to give whole seconds, and the same value goes into both the hashed
		// string and the returned JSON.
		long timestamp = System.currentTimeMillis() / 1000;
		// The hash input is the encoded id, then the timestamp digits, then a fixed suffix; for
		// example, encoded id "k" and timestamp 1000 produce "k1000" plus the suffix.
		String beforeMd5 = signUserId + timestamp + "YOUR_SIGN_SECRET";

		String sign = MD5.strMD5(beforeMd5.getBytes());
		return getJsonText(signUserId, timestamp, sign);

	};

	@JavascriptInterface
	public void close() {
		// Sends code 1075 through the engine dispatcher; this object is not registered for 1075,
		// so other listeners handle it.
		Message message = AppEngine.getInstance().getEventDispatcher()
				.obtainMessage(1075);
		AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
	};

	@JavascriptInterface
	public int getHostVersion() {
		return HOST_VERSION;
	};

	@JavascriptInterface
	public void shareToWXCircleofFriends(String url, String title, String content) {
		// Uses whatever thumbnail setShareWxIcon last loaded, or shares without one if no load has
		// finished yet.
		ShareManager.getInstance().shareToWX(url, title, content, true,
				mShareWxThumbBitmap == null ? null : mShareWxThumbBitmap);
	};

	@JavascriptInterface
	public void setShareWxIcon(String url) {
		// Loading is asynchronous; on failure or cancel the previous thumbnail is kept.
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bm) {

				// 先回收，再传递给微信sdk
				if (mShareWxThumbBitmap != null
						&& !mShareWxThumbBitmap.isRecycled()) {
					// The old bitmap is recycled before it is replaced, which frees its pixels; it
					// must not still be in use by a share in progress.
					mShareWxThumbBitmap.recycle();
					mShareWxThumbBitmap = null;
				}

				mShareWxThumbBitmap = bm;
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	};

	/**
	 * 网游app分发js接口函数，获取基本信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getBaseInfo() {
		return Utils.getBaseInfo();
	};

	@JavascriptInterface
	public void isLogin(String jsonText) {
		try {
			// Invalid JSON throws, and a toast is shown; a missing key makes optString return "",
			// which is then passed on as the callback name.
			JSONObject jsonObject = new JSONObject(jsonText);
			String callbackMethodName = jsonObject
					.optString(JSON_KEY_RESULT);

			boolean mLogined = LoginManager.getInstance().isLogin();
			String jsName = CommonUtils
					.getJsName(callbackMethodName, mLogined ? 1 : 0);
			callJsMethod(jsName);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(R.string.share_argu_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void doLogin(String jsonText) {
		// Saved before login starts because the result arrives later through event 1016, and that
		// handler needs this JSON to find the callback.
		mJsonText = jsonText;
		try {
			LoginManager.getInstance().doLogin(mContext);
			// 具体回调方法接受handlerUI回调信号
		} catch (Exception e) {
			Toast.makeText(mContext, mContext.getString(R.string.share_argu_error),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void getUserNetWorkType(String jsonText) {
		try {
			JSONObject jsonObject = new JSONObject(jsonText);
			String callbackMethodName = jsonObject
					.optString(JSON_KEY_RESULT);
			// The integer network type from NetworkInfoManager is passed unchanged as the callback
			// argument.
			int netTpye = NetworkInfoManager.getUserNetWorkType(mContext);
			String jsName = CommonUtils.getJsName(callbackMethodName, netTpye);
			callJsMethod(jsName);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(R.string.share_argu_error),
					Toast.LENGTH_LONG).show();
		}

	}

	@JavascriptInterface
	public void WBShareUrl(String jsontext) {

		try {
			JSONObject jsonObject = new JSONObject(jsontext);

			// Stored in fields instead of locals because the share result comes back through
			// handleUIEvent, which reads the callback name from here.
			mWeb2AppTitle = jsonObject.optString(JSON_KEY_TITLE);
			mWeb2AppUrl = jsonObject.optString(JSON_KEY_URL);
			mWeb2AppDesc = jsonObject.optString(JSON_KEY_DESC);
			mWeb2AppReslutMethod = jsonObject.optString(JSON_KEY_RESULT);

			// 分享类型：网址，来源：网页
			IntentForwardUtils.gotoShareActivity(mContext, mWeb2AppTitle,
					mWeb2AppDesc, mWeb2AppUrl, true, 1, 1);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(R.string.share_argu_error),
					Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void WBScreenshotAndShare(String jsontext) {
		try {
			JSONObject jsonObject = new JSONObject(jsontext);

			mWeb2AppTitle = jsonObject.optString(JSON_KEY_TITLE);
			mWeb2AppUrl = jsonObject.optString(JSON_KEY_URL);
			mWeb2AppDesc = jsonObject.optString(JSON_KEY_DESC);
			mWeb2AppReslutMethod = jsonObject.optString(JSON_KEY_RESULT);
			// Only the request fields are stored on the bridge thread; the screenshot itself is
			// posted to mHandler.
			shootAndShareInUiThread();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(R.string.shoot_screen_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the getUserInfo reply with Gson, so timestamp is written as a JSON number and the
	 * other two values as strings.
	 */
	private String getJsonText(String userId, long timestamp, String sign) {
		JsonObject object = new JsonObject();
		object.addProperty("userid", userId);
		object.addProperty("timestamp", timestamp);
		object.addProperty("sign", sign);
		return object.toString();
	}

	private void callJsMethod(final String callback) {
		// With no WebView the callback is dropped; posting moves loadUrl off the bridge thread
		// onto the WebView's thread.
		if (mWebView != null) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl(callback);
				}

			});

		}
	}

	private void shootAndShareInUiThread() {
		// The first post runs the screenshot on the handler with the engine's current activity,
		// writing to ShareManager.shootCachePath.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				CommonUtils.shoot(
						AppEngine.getInstance().getCurrActivity(),
						new File(ShareManager.shootCachePath),
						new CommonUtils.OnScreeeShotListener() {
							@Override
							public void onScreenShotFinished(final boolean isSuc) {

								// The listener's result is posted again before the UI is touched;
								// title and description are read when this runs, so a newer share
								// request in between changes them.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (isSuc) {
											// 分享类型：图片，来源：截屏
											IntentForwardUtils
													.gotoShareActivity(
															mContext,
															mWeb2AppTitle,
															mWeb2AppDesc,
															ShareManager.shootCachePath,
															true,
															2,
															2);
										} else {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.shoot_screen_fail),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

							}
						});
			}
		});
	}

	/**
	 * 新闻，攻略等分发接口
	 * 
	 * @param jsonText
	 */
	@JavascriptInterface
	public void gotoWanbaPage(String jsonText) {
		try {
			JSONObject jsonObject = new JSONObject(jsonText);
			// optInt and optString give 0 and "" for missing keys; only JSONException is caught,
			// so a non-JSON string is just logged.
			int pageId = jsonObject.optInt(KEY_PAGEID);
			String param = jsonObject.optString(KEY_PARAM1);
			String title = jsonObject.optString(KEY_TITLE);
			int gameId = jsonObject.optInt(KEY_GAMEID);
			gotoPageInUiThread(pageId, param, title, gameId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void gotoPageInUiThread(final int pageId, final String param,
			final String param2, final int gameId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				gotoPage(pageId, param, param2, gameId);
			}
		});
	}

	private void gotoPage(final int pageId, final String param,
			final String param2, final int gameId) {
		// Cases with a numeric id first check for a non-empty, digit-only param; a digit string
		// beyond int range still makes parseInt throw.
		switch (pageId) {
		case PAGEID_ARTICLE_DETAIL: {
			// 进入文章详情页
			if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
				int articleId = Integer.parseInt(param);
				IntentForwardUtils.gotoArticleDetailActivity(mContext,
						articleId, false);
			}
			break;
		}

		case PAGEID_ARTICLE_GROUP: {
			// 进入文章组页
			if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
				// The family is looked up by the gameid from the JSON; when it is absent, the page
				// opens only after the fetch, and only in the custom build, where the target is
				// saved for event 1074.
				CSProto.FamilyStruct mFamilyStruct = AppEngine.getInstance()
						.getFamilyDataManager().getFamilyStruct(gameId);
				if (mFamilyStruct == null) {
					// 如果familyStruct在本地没有，需要上网请求最新的组信息。
					if (AppEngine.getInstance().getAppConfig()
							.isDingZhiBanVersion()) {
						// 只有当定制版才请求该游戏的信息。
						HttpHelper.getSpecialAreaInfo(AppEngine.getInstance()
								.getCommonHandler(), gameId);
						mGroupId = Integer.parseInt(param);
						mGameID = gameId;
						mTitle = param2;
					}
				} else {
					int groupiId = Integer.parseInt(param);
					List<CSProto.GroupStruct> tempGroupList = CommonUtils
							.getChildGroupList(mFamilyStruct, groupiId);
					// The child groups are stored in the singleton before the activity starts, so
					// the new screen can read them from there.
					SpecialAreaGroupListManager.getInstance().setGroupList(
							tempGroupList);
					IntentForwardUtils.gotoSplecialGroupActivity(mContext,
							param2, mFamilyStruct.getGameId(), groupiId);
				}
			}
			break;
		}

		case PAGEID_VEDIO_LIST: {
			// 进入视频列表页
			IntentForwardUtils.gotoVideoActivity(mContext, AppEngine
					.getInstance().getAppConfig().getGameID());
			break;
		}

		case PAGEID_VEDIO_DETAIL: {
			// 进入视频详情页
			if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
				int videoId = Integer.parseInt(param);
				IntentForwardUtils.gotoVideoDetailActivity(mContext, videoId,
						false);
			}
			break;
		}
		case PAGEID_SHOP: {
			// 进入商城
			IntentForwardUtils.gotoShopActivity(mContext);
			break;
		}
		case PAGEID_PLETTE: {
			// 进入攻略页
			IntentForwardUtils.gotoStrategyDiagram(mContext);
			break;
		}
		case PAGEID_LOVE: {
			// 进入约战列表页
			IntentForwardUtils.gotoLoveActivity(mContext, AppEngine
					.getInstance().getAppConfig().getGameID());
			break;
		}
		case PAGEID_ASK_LIST: {
			// 进入提问列表页
			IntentForwardUtils.gotoAskListActivity(mContext, AppEngine
					.getInstance().getAppConfig().getGameID(),
					4);
			break;
		}
		case PAGEID_ASK_DETAL: {
			// 进入提问详情页
			if (!TextUtils.isEmpty(param) && TextUtils.isDigitsOnly(param)) {
				int tid = Integer.parseInt(param);
				IntentForwardUtils.gotoAskDetail(mContext, tid, false);
			}
			break;
		}
		// param is passed as the URL with no checks; this case has no break, so it runs on into
		// default, which only breaks.
		case PAGEID_URL: {
			// 进入URL指向的页
			IntentForwardUtils.gotoWebActivity(mContext, param);
		}

		default:
			break;
		}
	}

	/**
	 * 分享、登录等事件回调处理
	 */
	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {

		case 1001: {
			// 分享结果
			boolean isOk = (Boolean) msg.obj;

			if (isOk) {
				// On success the page's fixed success method is called first, then the stored
				// callback with result 1; a failure sends result 2.
				String call = CommonUtils.getJsShareSucMethodName();
				if (mWebView != null) {
					mWebView.loadUrl(call);
				}
				
				int shareType = ShareManager.getInstance().getCurrentShareType();
				callShareJsMethod(1, shareType);

			} else {
				int shareType = ShareManager.getInstance().getCurrentShareType();
				callShareJsMethod(2, shareType);

			}

			break;
		}

		case 1029: {
			// 分享结果：arg1为分享类型，arg2为结果
			int shareType = msg.arg1;
			int state = msg.arg2;
			// For example, arg1 = 4 and arg2 = 1 calls getJsName with the stored callback, 1 and
			// 4.
			callShareJsMethod(state, shareType);
			break;
		}

		case 1030: {
			// Code 1030 always reports result 3 with share type 0.
			callShareJsMethod(3, 0);
			break;
			
		}

		case 1016: {

			// 登录成功后直接回调
			if (mJsonText != null && !TextUtils.isEmpty(mJsonText)) {

				try {
					JSONObject jsonObject = new JSONObject(mJsonText);
					String callbackMethodName = jsonObject
							.optString(JSON_KEY_RESULT);
					String jsName = CommonUtils
							.getJsName(callbackMethodName);
					callJsMethod(jsName);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}

		case 1074: {
			// Uses the target saved in gotoPage; if no group request came first, the fields still
			// hold 0 and null.
			IntentForwardUtils.gotoSplecialGroupActivity(mContext, mTitle,
					mGameID, mGroupId);
			break;
		}

		default:
			break;
		}
	}

	// 通知网页分享结果
	private void callShareJsMethod(final int shareResult, int shareType) {
		// The callback name comes from the latest share request, so results are sent to whichever
		// page function asked last.
		final String method = CommonUtils.getJsName(mWeb2AppReslutMethod,
				shareResult, shareType);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebView != null) {
					mWebView.loadUrl(method);
				}
			}
		});
	}

}
