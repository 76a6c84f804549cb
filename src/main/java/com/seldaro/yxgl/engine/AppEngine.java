/*
 * Holds one process-wide instance that owns the app's shared services: its two handlers, settings,
 * database helper, protocol senders and receiver, download helpers and the many per-feature data
 * managers. init builds them all in one pass and registers the event controller as the event
 * dispatcher's listener. Until init runs, each getter for these objects returns null. Other
 * classes reach them through getInstance() and then a getter. The class also caches a base URL
 * backed by Settings, and a server time that falls back to the device clock.
 */
package com.seldaro.yxgl.engine;

import CSProtocol.CSProto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;

import com.seldaro.common.UncaughtExceptionLoger;
import com.seldaro.yxgl.data.BBSZanDataManager;
import com.seldaro.yxgl.data.CacheDataManager;
import com.seldaro.yxgl.data.CacheUtils;
import com.seldaro.yxgl.data.DBHelper;
import com.seldaro.yxgl.data.DynamicReadDataManager;
import com.seldaro.yxgl.data.FamilyDataManager;
import com.seldaro.yxgl.data.GameInfoDataManager;
import com.seldaro.yxgl.data.IdleUploadPicDataManager;
import com.seldaro.yxgl.data.LoginInfoManager;
import com.seldaro.yxgl.data.MessageCenterManager;
import com.seldaro.yxgl.data.MyADDataManager;
import com.seldaro.yxgl.data.MyActionDataManager;
import com.seldaro.yxgl.data.MyArticleDataManager;
import com.seldaro.yxgl.data.MyCollectDataManager;
import com.seldaro.yxgl.data.MyGroupDataManager;
import com.seldaro.yxgl.data.MyHotDataManager;
import com.seldaro.yxgl.data.MyLoveCommentDataManager;
import com.seldaro.yxgl.data.MyLoveCopyDataManager;
import com.seldaro.yxgl.data.MyXFDataManager;
import com.seldaro.yxgl.data.Settings;
import com.seldaro.yxgl.data.SplashImageManager;
import com.seldaro.yxgl.engine.download.DefaultDownloadHelper;
import com.seldaro.yxgl.engine.download.DownloadManger;
import com.seldaro.yxgl.engine.download.PluginDownloader;
import com.seldaro.yxgl.event.EventController;
import com.seldaro.yxgl.event.EventDispatcher;
import com.seldaro.yxgl.protocol.ReceiveMessageHandle;
import com.seldaro.yxgl.protocol.SendMessageHelper;
import com.seldaro.yxgl.protocol.SendThirdMessageHandle;

public class AppEngine {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null, but the fields it
	 * exposes stay empty until init is called.
	 */
	private static final AppEngine mInstance = new AppEngine();

	private Context mContext;
	private Handler mHandler;
	private Handler mCommonHandler;
	private EventDispatcher mEventDispatcher;
	private EventController mEventController;

	private LocationFinder mLocationFinder;
	private Settings mSettings;
	private SendMessageHelper mSender;
	private ReceiveMessageHandle mReceiveMessageHandler;
	private AppConfigBase mAppConfig;
	private DBHelper mDBHelper;
	
	private SplashImageManager mSplashImageManager;
	private FamilyDataManager mFamilyDataManager;
	private MessageCenterManager mMsgCenterMgr;
	
	private MyCollectDataManager mCollectMgr;
	private MyArticleDataManager mArticleMgr;
	private MyActionDataManager mActionMgr;
	private DynamicReadDataManager mReadMgr;
	private CacheDataManager mCacheDataManager;
	private GameInfoDataManager mGameInfoDataManager;
	private BBSZanDataManager mZanMgr;
	private MyADDataManager mAdMgr;
	private MyGroupDataManager mGroupMgr;
	private MyHotDataManager mHotMgr;
	private MyLoveCopyDataManager mLoveCopyMgr;
	private MyLoveCommentDataManager mLoveCommentMgr;
	private MyXFDataManager mXFDataManager;
	private IdleUploadPicDataManager mIdleUploadPicDataManager;
	private boolean mIsLightMode;
	
	private SendThirdMessageHandle mThirdSender;
	
	private AppTick mAppTick;

	private DownloadManger mDownloadManger;
	private PluginDownloader mPluginDownloader;
	private LoginInfoManager mLoginInfoManager;
	
	private Typeface mCustomTypeface;
	private View mHtml5VideoView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	
	private String mCurrentGameName;
	
	private String mBaseUrl;
	private Activity mCurrActivity;

	public static final boolean IS_LAND = false;
	
	/**
	 * Zero means no server time has been set; getCurrentSvrTime treats any value that is not above
	 * zero the same way.
	 */
	private int mSvrTime = 0;
	
	public static final int ACTION_GET_GEO_INFO = -100;
	
	public static boolean sIsResLimit = true;

	/**
	 * Public, mutable and static, so one counter starting at zero is shared by the whole process.
	 */
	public static int mOfflineMsgNum = 0;

	public static CSProto.ThirdUserInfo thirdUserInfo;
	
	private AppEngine() {
	}

	public static AppEngine getInstance() {
		return mInstance;
	}

	/**
	 * Must run before any getter is used, with the app's config and a handler supplied by the
	 * caller; calling it again replaces every manager with a new one.
	 */
	public void init(Context context, AppConfigBase appConfig, Handler commonHandler) {
		mContext = context;
		// new MainHandler() binds to the Looper of the calling thread, so init must run on a
		// thread that has one, such as the main thread; Settings is handed this handler on the
		// next line.
		mHandler = new MainHandler();
		mCommonHandler = commonHandler;
		mAppConfig = appConfig;

		//init managers
		mDBHelper = new DBHelper(mContext);
		// Settings has to exist before the light-mode flag is read from it further down.
		mSettings = new Settings(mContext, mHandler);
		mCollectMgr = new MyCollectDataManager(mContext);
		mArticleMgr = new MyArticleDataManager(mContext);
		mActionMgr = new MyActionDataManager(mContext);
		mReadMgr = new DynamicReadDataManager(mContext);
		mAdMgr = new MyADDataManager(mContext);
		mGroupMgr = new MyGroupDataManager(mContext);
		mHotMgr = new MyHotDataManager(mContext);
		mLoveCopyMgr = new MyLoveCopyDataManager(mContext);
		mLoveCommentMgr = new MyLoveCommentDataManager(mContext);
		mXFDataManager = new MyXFDataManager(mContext);
		mCacheDataManager = new CacheDataManager(mContext);
		mGameInfoDataManager = new GameInfoDataManager(mContext);
		
		mThirdSender = new SendThirdMessageHandle();
		mReceiveMessageHandler = new ReceiveMessageHandle();
		mSender = new SendMessageHelper();
		// Read only here, so getLightMode keeps returning this value until init runs again.
		mIsLightMode = mSettings.getLightModeFlag();
		mLocationFinder = new LocationFinder(mContext);
		mAppTick = new AppTick();
		mDownloadManger = new DownloadManger(mContext);
		mPluginDownloader = new PluginDownloader(mContext);
		mLoginInfoManager = new LoginInfoManager();
		mSplashImageManager = new SplashImageManager(mContext);
		mFamilyDataManager = new FamilyDataManager();
		mIdleUploadPicDataManager = new IdleUploadPicDataManager();
		// Assigns the field that is declared further down the class, next to its getter.
		mDefaultDownloadHelper = new DefaultDownloadHelper(mContext);
		mMsgCenterMgr = new MessageCenterManager();
		mZanMgr = new BBSZanDataManager();
		
		//init eventDispatcher & eventController
		mEventDispatcher = EventDispatcher.getInstance(null);
		mEventController = EventController.getInstance();
		// Registers the controller as the dispatcher's listener right after both are obtained;
		// getEventDispatcher and getEventController return this same pair.
		mEventDispatcher.setListener(mEventController);
		
		mCustomTypeface = Typeface.DEFAULT;

		// Starts the uncaught-exception logger only after every manager above exists.
		UncaughtExceptionLoger.getInstance().init();
	}

	public EventDispatcher getEventDispatcher() {
		return mEventDispatcher;
	}
	
	public EventController getEventController() {
		return mEventController;
	}

	public Context getContext() {
		return mContext;
	}

	public Activity getCurrActivity() {
		return mCurrActivity;
	}
	
	/**
	 * getCurrActivity returns whatever was stored here last, or null if nothing has been stored.
	 */
	public void setCurrActivity(Activity activity) {
		mCurrActivity = activity;
	}

	public Handler getCommonHandler() {
		return mCommonHandler;
	}
	
	public Handler getMainHandler() {
		return mHandler;
	}
	
	public AppConfigBase getAppConfig() {
		return mAppConfig;
	}

	private DefaultDownloadHelper mDefaultDownloadHelper;
	
	public DefaultDownloadHelper getDefaultDownloadHelper() {
		return mDefaultDownloadHelper;
	}
	
	public DBHelper getDBHelper() {
		return mDBHelper;
	}
	
	public LocationFinder getLocationFinder() {
		return mLocationFinder;
	}
	
	public Settings getSettings() {
		return mSettings;
	}

	public SendMessageHelper getSendMessageHandler() {
		return mSender;
	}
	
	public LoginInfoManager getLoginInfoManager() {
		return mLoginInfoManager;
	}
	
	public SplashImageManager getSplashImageManager() {
		return mSplashImageManager;
	}
	
	public FamilyDataManager getFamilyDataManager() {
		return mFamilyDataManager;
	}
	
	public MessageCenterManager getMessageCenterManager() {
		return mMsgCenterMgr;
	}
	
	public BBSZanDataManager getBBSZanDataManager() {
		return mZanMgr;
	}

	public MyCollectDataManager getMyCollectDataManager() {
		return mCollectMgr;
	}
	
	public MyArticleDataManager getMyArticleDataManager() {
		return mArticleMgr;
	}
	
	public MyActionDataManager getMyActionDataManager() {
		return mActionMgr;
	}
	
	public DynamicReadDataManager getDynamicReadDataManager() {
		return mReadMgr;
	}
	
	public CacheDataManager getCacheDataManager() {
		return mCacheDataManager;
	}
	
	public GameInfoDataManager getGameInfoDataManager() {
		return mGameInfoDataManager;
	}
	
	public MyADDataManager getMyADDataManager() {
		return mAdMgr;
	}
	
	public MyGroupDataManager getMyGroupDataManager() {
		return mGroupMgr;
	}
	
	public MyHotDataManager getMyHotDataManager() {
		return mHotMgr;
	}
	
	public MyLoveCopyDataManager getMyLoveCopyDataManager() {
		return mLoveCopyMgr;
	}
	
	public MyLoveCommentDataManager getMyLoveCommentDataManager() {
		return mLoveCommentMgr;
	}
	
	public MyXFDataManager getMyXFDataManager() {
		return mXFDataManager;
	}
	
	public SendThirdMessageHandle getSendThirdMessageHandler() {
		return mThirdSender;
	}
	
	public ReceiveMessageHandle getReceiveMessageHandler() {
		return mReceiveMessageHandler;
	}

	public AppTick getAppTick() {
		return mAppTick;
	}
	
	public DownloadManger getDownloadManager() {
		return mDownloadManger;
	}
	
	public PluginDownloader getPluginDownloader() {
		return mPluginDownloader;
	}

	/**
	 * Only clears CacheUtils' cache; the managers held here are left untouched.
	 */
	public void onLowMemory() {
		CacheUtils.clearCache();
	}

	public boolean getLightMode() {
		return mIsLightMode;
	}
	
	/**
	 * Returns the last value passed to setCurrentSvrTime unchanged, without adding elapsed time.
	 * When no positive value is set, it returns device epoch seconds; for example, 12345678 ms
	 * gives 12345 after integer division and the int cast.
	 */
	public int getCurrentSvrTime() {
		if (mSvrTime <= 0) {
			return (int)(System.currentTimeMillis() / 1000);
		} else {
			return mSvrTime;
		}
	}
	
	/**
	 * Loads the URL from Settings on first use, and again whenever the cached value is null or
	 * empty, then caches it. For example, with an empty cache and Settings holding "B", it returns
	 * "B" and keeps it for later calls.
	 */
	public String getBaseUrl() {
		if (TextUtils.isEmpty(mBaseUrl)) {
			mBaseUrl = AppEngine.getInstance().getSettings().getBaseUrl();
		}
		
		return mBaseUrl;
	}
	
	/**
	 * Appends the city path and resource name to the base URL without checks. For example, base
	 * "B", cityId 3 and resName "a.zip" give "B/city_3/a.zip"; an empty base gives a result
	 * starting with "/city_".
	 */
	public String getDownloadUrl(int cityId, String resName) {
		String returnString = getBaseUrl();
		returnString += "/city_";
		returnString += cityId;
		returnString += "/";
		returnString += resName;
		return returnString;
	}
	
	/**
	 * Writes the cache and Settings together. A non-empty url is then returned by getBaseUrl
	 * without reading Settings, while an empty one makes the next getBaseUrl read Settings again.
	 */
	public void setBaseUrl(String url) {
		mBaseUrl = url;
		AppEngine.getInstance().getSettings().setBaseUrl(url);
	}
	
	/**
	 * Stored as given, so passing zero or less makes getCurrentSvrTime fall back to the device
	 * clock again.
	 */
	public void setCurrentSvrTime(int time) {
		mSvrTime = time;
	}
	
    public Typeface getCustomTypeface() {
        return mCustomTypeface;
    }
    
    /**
     * Plain holders for a custom view and the WebChromeClient callback that goes with it; each
     * keeps whatever was last set, including null.
     */
    public View getHtml5VideoView() {
        return mHtml5VideoView;
    }

    public void setHtml5VideoView(View child) {
        mHtml5VideoView = child;
    }
    
    public WebChromeClient.CustomViewCallback getCustomViewCallback() {
        return mCustomViewCallback;
    }
    
    public void setCustomViewCallback(WebChromeClient.CustomViewCallback callback) {
        mCustomViewCallback = callback;
    }

    /**
     * Returns whatever setCurrentGameName stored last, or null before the first call.
     */
    public String getCurrentGameName() {
    	return mCurrentGameName;
    }
    
    public void setCurrentGameName(String gameName) {
    	mCurrentGameName = gameName;
    }
    
	public IdleUploadPicDataManager getIdleUploadPicDataManager() {
		return mIdleUploadPicDataManager;
	}
}
