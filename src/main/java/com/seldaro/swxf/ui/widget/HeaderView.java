/*
 * Home header with five entry tiles for the current game. Construction inflates the layout, takes
 * one snapshot of the game's family struct and wires every tile to this listener. On a click,
 * three tiles pick the child groups under a fixed group id from that snapshot, hand the list to
 * the shared group-list manager and open the special-group screen with a matching title. The hero
 * tile looks its group up afresh and delegates the click, and the video tile opens the video
 * screen with the game id.
 */
package com.seldaro.swxf.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldaro.swxf.R;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.SpecialAreaGroupClickHelper;
import com.seldaro.yxgllib.data.SpecialAreaGroupListManager;
import com.seldaro.yxgllib.ui.widget.SupportPercentRelativeLayout;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.List;

public class HeaderView extends LinearLayout implements View.OnClickListener {
	/**
	 * 游戏资讯
	 */
	private static final int GAME_NEWS = 1304;
	/**
	 * 战术分析
	 */
	private static final int TACTICAL_ANALYSIS = 1305;
	/**
	 * 英雄攻略
	 */
	private static final int HERO_DATA = 1307;
	/**
	 * 新手指导
	 */
	private static final int NOVICE_GUIDE = 1308;

	private ImageView mGameNews;
	private ImageView mTacticalAnalysis;
	private SupportPercentRelativeLayout mHeroGonglue;
	private ImageView mVideo;
	private ImageView mNoviceGuide;

	/**
	 * Snapshot taken in init; it stays null when the family data manager is absent at
	 * construction, and it is not refreshed afterwards.
	 */
	private CSProto.FamilyStruct mFamilyStruct;

	private LayoutInflater mInflater;

	public HeaderView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		init();
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		init();
	}

	private void init() {
		// Attaches the layout to this view, so the view lookups below must follow it.
		inflate(getContext(), R.layout.coc_fragment_home_headerview, this);
		if (AppEngine.getInstance().getFamilyDataManager() != null) {
			mFamilyStruct = AppEngine.getInstance().getFamilyDataManager()
					.getFamilyStruct(AppEngine.getInstance().getAppConfig().getGameID());
		}

		mGameNews = (ImageView) findViewById(R.id.gameNews);
		mTacticalAnalysis = (ImageView) findViewById(R.id.tacticalAnalysis);
		mHeroGonglue = (SupportPercentRelativeLayout) findViewById(R.id.heroGonglue);
		mVideo = (ImageView) findViewById(R.id.video);
		mNoviceGuide = (ImageView) findViewById(R.id.noviceGuide);

		mGameNews.setOnClickListener(this);
		mTacticalAnalysis.setOnClickListener(this);
		mHeroGonglue.setOnClickListener(this);
		mVideo.setOnClickListener(this);
		mNoviceGuide.setOnClickListener(this);

		// The hero tile is a custom layout that gets its own image, game id and group 1307 rather
		// than being a plain image.
		mHeroGonglue.setImageResource(R.drawable.home_hero_gonglue_icon);
		mHeroGonglue.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
		mHeroGonglue.setGroupId(HERO_DATA);
	}

	/**
	 * Re-reads the family struct on every call and scans only its top-level groups, returning the
	 * first whose id matches, or null when the struct or the group is missing; for example, 1307
	 * is found only if it is a direct group.
	 */
	private CSProto.GroupStruct getGroupStruct(int groupId) {
		CSProto.FamilyStruct familyStrut = AppEngine.getInstance().getFamilyDataManager()
				.getFamilyStruct(AppEngine.getInstance().getAppConfig().getGameID());
		if (familyStrut != null) {
			List<CSProto.GroupStruct> gsList = familyStrut.getGroupsList();
			for (CSProto.GroupStruct gs : gsList) {
				if (gs.getGroupId() == groupId) {
					return gs;
				}
			}
		}

		return null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tacticalAnalysis) {
			List<CSProto.GroupStruct> groupList = CommonUtils.getChildGroupList(mFamilyStruct, TACTICAL_ANALYSIS);
			// The list travels through the shared manager, not the intent, so it is set before the
			// screen opens.
			SpecialAreaGroupListManager.getInstance().setGroupList(groupList);

			IntentForwardUtils.gotoSplecialGroupActivity(getContext(),
					WBApplication.getSelf().getString(R.string.tactical_anasysis),
					AppEngine.getInstance().getAppConfig().getGameID());
		} else if (id == R.id.heroGonglue) {
			CSProto.GroupStruct gs = getGroupStruct(HERO_DATA);
			// With no matching group the click does nothing.
			if (gs != null) {
				SpecialAreaGroupClickHelper.onGroupClick(getContext(), gs,
						AppEngine.getInstance().getAppConfig().getGameID());
			}

		} else if (id == R.id.gameNews) {
			List<CSProto.GroupStruct> groupList = CommonUtils.getChildGroupList(mFamilyStruct, GAME_NEWS);
			SpecialAreaGroupListManager.getInstance().setGroupList(groupList);

			IntentForwardUtils.gotoSplecialGroupActivity(getContext(),
					WBApplication.getSelf().getString(R.string.game_news),
					AppEngine.getInstance().getAppConfig().getGameID());

		} else if (id == R.id.video) {
			// Videos need only the game id, no group list.
			IntentForwardUtils.gotoVideoActivity(getContext(), AppEngine.getInstance().getAppConfig().getGameID());
		} else if (id == R.id.noviceGuide) {
			List<CSProto.GroupStruct> groupList = CommonUtils.getChildGroupList(mFamilyStruct, NOVICE_GUIDE);
			SpecialAreaGroupListManager.getInstance().setGroupList(groupList);

			IntentForwardUtils.gotoSplecialGroupActivity(getContext(),
					WBApplication.getSelf().getString(R.string.novice_guide),
					AppEngine.getInstance().getAppConfig().getGameID());
		}

	}
}
