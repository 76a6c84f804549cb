/*
 * Defines the per-app configuration that the engine reads through AppEngine.getAppConfig().
 * Subclasses must supply the fragments, block and group ids, push and WeChat keys, download hints
 * and plugin package. Plain defaults cover the rest.
 */
package com.seldaro.yxgl.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class AppConfigBase {
	
	/**
	 * Set once in the constructor and left for subclasses to use.
	 */
	protected Context mContext;
	private View.OnClickListener mHomeBtnClickListener = null;
	
	public AppConfigBase(Context context) {
		mContext = context;
	}
	
	public abstract Fragment getMainFragment();
	public abstract Fragment getSpecialAreaFragment();
	
	public abstract int getBlockId();
	public abstract int getBluePrintBlockId();

	public abstract String getHomeBtnTitle(int groupId);
	public abstract Bitmap getHomeBtnIcon(int groupId);
	public abstract int getSeniorGroupId();
	public abstract int getJuniorGroupId();
	
	public abstract String getPushAppId();
	public abstract String getPushAppKey();
	public abstract String getWeChatAppId();	
	public abstract String getPackageNameForPlugin();
	
	public abstract String getXiaoMiDownloadUrl();
	public abstract String getXiaoMiDownloadHint();
	
	public boolean isXiaoMiChannel() {
		return false;
	}
	
	/**
	 * Delegates to getGameID, so a subclass that overrides only getGameID changes both values;
	 * with no override, both return 10000.
	 */
	public int getPTBGameID() {
		return getGameID();
	}
	
	public int getGameID() {
		return 10000;
	}
	
	public abstract boolean isSkipHome();
	
	public void setGameID(int gameId) {
		
	}
	
	public String getDBName() {
		return "yxgl.db";
	}
	
	public int getRawDBId() {
		return 0;
	}
	
	/**
	 * Returns null until setHomeBtnClickListener has been called, so callers must handle a missing
	 * listener.
	 */
	public View.OnClickListener getHomeBtnClickListener() {
		return mHomeBtnClickListener;
	}
	
	public void setHomeBtnClickListener(View.OnClickListener l) {
		mHomeBtnClickListener = l;
	}
	
	public abstract View getDZBHeaderView();

	public boolean isDingZhiBanVersion() {
		return false;
	}

	public String getGameName() {
		return "";
	}
	
	public int getDefaultSpalshDrawable() {
		return 0;
	}
	
}
