/*
 * Routes a tap on a group item to the right screen for a game. It checks the context, the item and
 * rapid repeat taps first. Plugin groups are then opened through the plugin manager. Other groups
 * are sent by their flag number to one of five screens.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;

import android.content.Context;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 专区分组点击
 */
public class SpecialAreaGroupClickHelper {

	public static void onGroupClick(Context context,
			CSProto.GroupStruct groupItem, int gameid) {

		// With a null context or item nothing can be opened, so the tap is dropped quietly.
		if (context == null) {
			return;
		}

		if (groupItem == null) {
			return;
		}
		
		// A second tap that arrives too soon after the first is ignored, so the same screen is not
		// opened twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}

		// 插件处理
		if (groupItem.getBPluginRun()) {
			// The return after opening the plugin means a plugin group never also falls through to
			// the flag switch below.
			AppEnginePlugin.getInstance().getPluginInfoDataManager()
					.openPlugin(context, groupItem, gameid,
							CSProto.ePluginType.E_Plugin_DataBase);
			return;
		}

		// Only flag numbers 11, 12, 10, 3 and 6 open a screen; any other number leaves the tap
		// without effect.
		switch (groupItem.getNewFlag().getNumber()) {
		case 11:
			IntentForwardUtils.gotoFeedsActivity(context,gameid);
			break;
		case 12:
			// Logs an analytics event with the game id as its label before opening the screen.
			MobclickAgent.onEvent(context, "183",String.valueOf(gameid));
			IntentForwardUtils.gotoFeedsBackActivity(context,5);
			break;
		case 10:
			IntentForwardUtils.gotoAskListActivity(context,gameid,4);
			break;
		case 3:
			IntentForwardUtils.gotoLoveActivity(context,gameid);
			break;
		case 6:
			IntentForwardUtils.gotoVideoActivity(context,gameid);
			break;
		default:
			break;
		}
	}
}
