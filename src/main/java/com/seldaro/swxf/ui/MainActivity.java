/*
 * Main screen host: on creation it sets the main and sliding-menu layouts, starts the push agent,
 * then runs init. Init sets up the app engine with a main-thread handler, starts skin replacement,
 * sends platform statistics, records the screen size, shows the splash fragment and migrates
 * stored data by app version. Later steps read the engine's handler and settings, so the engine's
 * init must come first.
 */
package com.seldaro.swxf.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.Display;

import com.seldaro.common.Utils;
import com.seldaro.swxf.R;
import com.seldaro.swxf.data.SWXFAppConfig;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.FeedsDataManager;
import com.seldaro.yxgl.data.StatisticsDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.data.AppEnginePlugin;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.engine.CommonHandler;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.fragment.SplashFragment;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends BaseActivity {
	private AppThreadPoolService mThreadPoolServiece;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_lscs_main);
		// Layout behind the main content for the sliding menu; init turns sliding off, so a swipe
		// does not open it.
		setBehindContentView(R.layout.sliding_menu);

		mThreadPoolServiece = AppThreadPoolService.getInstance();
		AppEnginePlugin.getInstance().init(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(this).onAppStart();

		String device_token = UmengRegistrar.getRegistrationId(this);
		WLog.d("good", "device_token:" + device_token);

		init();
	}

	/**
	 * 初始化
	 */
	private void initSkinEngine() {
		SkinEngine skinEngine = SkinEngine.getInstance();
		// 替换皮肤的功能
		skinEngine.setXmlResId(R.xml.skin_config); // 在xml文件里面配置想替换的id
		skinEngine.startAysn(); // 该方法是一步执行的，具体替换的时间根据xml里面的数据
	}

	private void init() {
		handlePushInfo();

		// The handler is bound to the main looper, so messages sent through it are handled on the
		// UI thread.
		AppEngine.getInstance().init(this, new SWXFAppConfig(this),
				new CommonHandler(Looper.getMainLooper()));

		initSkinEngine();

		// 上传平台统计
		HttpHelper.sendPlatStatistics(AppEngine.getInstance().getCommonHandler(),
				StatisticsDataManager.getStatistics());

		Display dis = getWindowManager().getDefaultDisplay();

		Utils.setScreenSize(dis.getWidth(), dis.getHeight());

		getSlidingMenu().setSlidingEnabled(false);

		replaceFragment(new SplashFragment(), null);

		// Outside dev builds the test-server type is reset to 0 on every launch.
		if (!GlobalConfig.isDev()) {
			AppEngine.getInstance().getSettings().setTestServerUrlType(0);
		}

		versionUpgradDataMove();
	}

	private void versionUpgradDataMove() {
		// version2
		int oldVersion = AppEngine.getInstance().getSettings().getAppVersion();
		// Example: a stored version of 0 clears the feeds and becomes 2, a version of 1 only
		// becomes 2, and 2 or higher is left alone, so the migration runs once.
		if (oldVersion < 2) {
			if (oldVersion == 0) {
				// 因为资讯结构变化，历史数据全部幵除
				FeedsDataManager.clearFeeds();
			}
			AppEngine.getInstance().getSettings().setAppVersion(2);
		}
	}

	@Override
	public int getContianerViewId() {
		return R.id.root;
	}

}
