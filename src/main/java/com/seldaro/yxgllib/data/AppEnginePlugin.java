/*
 * Eagerly created singleton that holds a PluginInfoDataManager built by init from a context;
 * getPluginInfoDataManager returns null until init runs and again after reset.
 */
package com.seldaro.yxgllib.data;

import android.content.Context;

public class AppEnginePlugin {
	private Context mContext;
	private PluginInfoDataManager mPluginInfoDataManager;

	private static final AppEnginePlugin mInstance = new AppEnginePlugin();
	public static AppEnginePlugin getInstance() {
		return mInstance;
	}
	
	private AppEnginePlugin() {

	}
	
	public void init(Context context) {
		// The context is held for the singleton's lifetime.
		mContext = context;
		mPluginInfoDataManager = new PluginInfoDataManager(mContext);
	}
	
	public void reset() {
		mPluginInfoDataManager = null;
	}
		
	
	public PluginInfoDataManager getPluginInfoDataManager() {
		return mPluginInfoDataManager;
	}
}
