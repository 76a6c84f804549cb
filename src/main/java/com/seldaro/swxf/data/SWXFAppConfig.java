/*
 * Configures the customised single-game build for the shared app engine. mGameId starts at GAME_ID
 * and can be replaced through setGameID. Block ids and the game name are derived from getGameID on
 * each call, so they follow any later change. The main and special-area screens are the DZB
 * fragments, and home buttons, the push and WeChat ids, and the junior and senior groups are left
 * empty or zero.
 */
package com.seldaro.swxf.data;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.seldaro.swxf.ui.widget.HeaderView;
import com.seldaro.yxgl.engine.AppConfigBase;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.fragment.DZBHomeFragment;
import com.seldaro.yxgllib.ui.fragment.DZBMainFragment;
import com.seldaro.yxgllib.utils.CommonUtils;

/**
 * 定制版配置: the app is locked to one game, whose family (groups 13xx used by HeaderView)
 * comes from cmd 1606 at splash.
 */
public class SWXFAppConfig extends AppConfigBase {

	private static final int GAME_ID = 13;

	private int mGameId = GAME_ID;

	public SWXFAppConfig(Context context) {
		super(context);
	}

	@Override
	public Fragment getMainFragment() {
		return new DZBMainFragment();
	}

	// 定制版的专区就是该游戏的首页
	@Override
	public Fragment getSpecialAreaFragment() {
		return new DZBHomeFragment();
	}

	@Override
	public int getBlockId() {
		// Computed from getGameID on every call, so it changes after setGameID.
		return CommonUtils.getBlockId(getGameID(), CSProto.eBlockType.E_Block_TypeAsk);
	}

	@Override
	public int getBluePrintBlockId() {
		return CommonUtils.getBlockId(getGameID(), CSProto.eBlockType.E_Block_TypeShowPic);
	}

	@Override
	public String getHomeBtnTitle(int groupId) {
		return null;
	}

	@Override
	public Bitmap getHomeBtnIcon(int groupId) {
		return null;
	}

	// 0: 侧边栏不显示新手/高手分组
	@Override
	public int getSeniorGroupId() {
		return 0;
	}

	@Override
	public int getJuniorGroupId() {
		return 0;
	}

	@Override
	public String getPushAppId() {
		return "";
	}

	@Override
	public String getPushAppKey() {
		return "";
	}

	@Override
	public String getWeChatAppId() {
		return "";
	}

	@Override
	public String getPackageNameForPlugin() {
		// The plugin package is this app's own package.
		return mContext.getPackageName();
	}

	@Override
	public String getXiaoMiDownloadUrl() {
		return "http://download.example/swxf.apk";
	}

	@Override
	public String getXiaoMiDownloadHint() {
		return "下载完整版，体验全部功能";
	}

	@Override
	public boolean isSkipHome() {
		return false;
	}

	@Override
	public View getDZBHeaderView() {
		return new HeaderView(mContext);
	}

	@Override
	public int getGameID() {
		return mGameId;
	}

	@Override
	public void setGameID(int gameId) {
		mGameId = gameId;
	}

	@Override
	public boolean isDingZhiBanVersion() {
		return true;
	}

	@Override
	public String getGameName() {
		// Returns "" when the family manager is not yet available or has no entry for the current
		// game id.
		CSProto.FamilyStruct fs = null;
		if (AppEngine.getInstance().getFamilyDataManager() != null) {
			fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(getGameID());
		}
		return fs != null ? fs.getGameName() : "";
	}
}
