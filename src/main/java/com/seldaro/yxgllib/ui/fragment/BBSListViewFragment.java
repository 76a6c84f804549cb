/*
 * Shows a list of forum question articles whose source depends on the type given in the launching
 * intent. The main and TYPE_PTB lists load articles by block id and build a right-hand sliding
 * menu, while TYPE_FAQI and TYPE_CANYU load the user's own article list and hide the menu button.
 * Setup waits until display finishes: it reads the intent extras, finishes the activity if no
 * positive block id is found, wires the views and makes MessagePage refresh, which calls back into
 * doRefresh and doLoadMore. Those call loadData, which sends an HttpHelper request on mHandler;
 * handleHttpResponse appends the reply's rows, keeps the paging cursors for the next load-more and
 * tells MessagePage the load is done. A local broadcast causes a delayed refresh, and UI event
 * 1016 updates the sliding menu's login header while the screen is resumed.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.BBSAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BBSListViewFragment extends NewBaseActivity implements View.OnClickListener, MessagePage.MessagePageDataSource,
		UIEventListener {

	/**
	 * Default list type, kept unless the intent carries a positive type extra.
	 */
	public static final int TYPE_MAIN = 0;
	// 我发起的
	public static final int TYPE_FAQI = 1;
	// 我参与的
	public static final int TYPE_CANYU = 2;

	public static final int TYPE_PTB = 4;

	/**
	 * KEY_GAMEID and KEY_GAME_ID hold the same string, so either names the same extra;
	 * initArguments reads KEY_GAME_ID.
	 */
	public static final String KEY_TYPE = "type";

	public static final String KEY_GAMEID = "gameId";

	public static final String CONFIG_BLOCK_ID = "config_block_id";

	public static final String KEY_GAME_ID = "gameId";

	/**
	 * Any local broadcast with this action, sent while the receiver is registered (from init to
	 * onDestroy), reloads the list from the first page.
	 */
	public static final String ACTION_BBSLISTVIEW_REFRESH = "ACTION_BBSLISTVIEW_REFRESH";

	public static final int NULL_BLOCK_ID = -1;

	private int mType = TYPE_MAIN;

	/**
	 * Stays -1 unless the intent supplies a positive game id, and is passed as is to
	 * CommonUtils.getBlockId.
	 */
	private int mGameID = -1;

	/**
	 * Set by initArguments; the activity only stays open when this is positive.
	 */
	private int blockId = 0 ;

	/**
	 * Reset to 0 by doRefresh, raised by doLoadMore and overwritten by the page number in a
	 * successful reply 45.
	 */
	private int mPageNum = 0;

	private int mTotalPageNum;

	private LinearLayout llLogo;

	private TextView tvTitle;

	private ImageView ivSlidingMenuBBS;

	private ImageView ivRight;

	private ImageView ivSignin;

	private RelativeLayout relSearch;

	private SlidingMenu mSlidingMenu;

	private MessagePage mMessagePage;

	private List<CSProto.StForumArticle> mListData = new ArrayList<CSProto.StForumArticle>();

	/**
	 * Paging cursors from the last successful reply 43, sent by load-more requests for TYPE_MAIN
	 * and TYPE_PTB; a refresh sends null in their place.
	 */
	private CSProto.PageParam mTopPageParam;
	private CSProto.PageParam mBottomPageParam;

	/**
	 * Paging cursors from the last successful reply 45, used only by the TYPE_FAQI and TYPE_CANYU
	 * requests.
	 */
	private CSProto.PageParam mAskTopPageParam;
	private CSProto.PageParam mAskBottomPageParam;

	private BBSAdapter mAdapter;

	/**
	 * Stays null if init finishes the activity early, which is why onDestroy checks it before
	 * unregistering.
	 */
	private BroadcastReceiver mReceiverRefreshData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_bbs_listview);
		setConvertView(R.id.bbs_list_parent);
		applySkin();
	}

	/**
	 * Setup runs here rather than in onCreate, so view lookups and the first load happen once the
	 * base class reports display finished.
	 */
	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();

		init();
	}

	/**
	 * Returns true only when an intent exists and the block id resolved for the game is positive.
	 * Missing extras read as 0 and zero or negative values keep the defaults, so an intent without
	 * a game id asks for the block of game -1.
	 */
	private boolean initArguments() {
		boolean result = false;
		if (this.getIntent() != null) {
			if (this.getIntent().getIntExtra(KEY_GAME_ID, 0) > 0) {
				mGameID = this.getIntent().getIntExtra(KEY_GAME_ID, 0);
			}

			if (this.getIntent().getIntExtra(KEY_TYPE, 0) > 0) {
				mType = this.getIntent().getIntExtra(KEY_TYPE, 0);
			}

			// Uses mGameID, so the game id extra must be read before this line.
			blockId = CommonUtils.getBlockId(mGameID, CSProto.eBlockType.E_Block_TypeAsk);

			if (blockId > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Requests the newest page with null cursors, so the server starts again from the top instead
	 * of after the stored cursors.
	 */
	@Override
	public boolean doRefresh() {
		mPageNum = 0;
		loadData(mPageNum, true);
		return true;
	}

	/**
	 * The title is set on every call. With isGetNewPage true both cursor arguments become null;
	 * with false the stored top and bottom pair for this list type is sent.
	 */
	private void loadData(int pageNum, boolean isGetNewPage) {
		switch (mType) {
			case TYPE_MAIN:
			case TYPE_PTB:
				tvTitle.setText(getContext().getString(R.string.bbs));
				// Only this branch builds the sliding menu, so mSlidingMenu stays null for FAQI
				// and CANYU. The first load builds it and puts it over the screen.
				HttpHelper.getArticlesListByBlockId(mHandler, AppEngine.getInstance().getSettings()
						.getUserId(), blockId, mGameID, 0, CSProto.eBlockType.E_Block_TypeAsk, null, isGetNewPage, isGetNewPage ? null : mTopPageParam,
						isGetNewPage ? null : mBottomPageParam);
				if (mSlidingMenu == null)
					initSlidingMenu();
				break;
			// TYPE_FAQI and TYPE_CANYU send identical getMyArticleList requests with the ask
			// cursor pair; only the title differs.
			case TYPE_FAQI:
				tvTitle.setText(getContext().getString(R.string.bbs_faqi));
				//我的提问，不是我参与的，逻辑跟问答列表的接口混用了
				HttpHelper.getMyArticleList(mHandler, 10000, AppEngine.getInstance().getSettings()
						.getUserId(), CSProto.ePostType.E_PostType_Ask, CSProto.eBlockType.E_Block_TypeAsk, isGetNewPage, isGetNewPage ? null : mAskTopPageParam,
						isGetNewPage ? null : mAskBottomPageParam);
				break;
			case TYPE_CANYU:
				tvTitle.setText(getContext().getString(R.string.bbs_canyu));
				HttpHelper.getMyArticleList(mHandler, 10000,  AppEngine.getInstance().getSettings()
						.getUserId(), CSProto.ePostType.E_PostType_Ask, CSProto.eBlockType.E_Block_TypeAsk, isGetNewPage, isGetNewPage ? null : mAskTopPageParam,
						isGetNewPage ? null : mAskBottomPageParam);

				break;
			default:
				break;
		}
	}

	/**
	 * Sends the stored cursors with isGetNewPage false, so the reply continues from where the last
	 * page ended.
	 */
	@Override
	public boolean doLoadMore() {
		mPageNum++;
		loadData(mPageNum, false);
		return true;
	}


	private void init() {

		MobclickAgent.onEvent(getContext(), "52");

		//注册统计
		mPageName = "BBSListViewFragment";

		// When initArguments fails none of the views below are looked up and nothing is loaded.
		if (!initArguments()) {
			finish();
		} else {
			llLogo = (LinearLayout) findViewById(R.id.llLogo);
			tvTitle = (TextView) findViewById(R.id.title);
			ivSlidingMenuBBS = (ImageView) findViewById(R.id.ivSlidingMenuBBS);
			ivRight = (ImageView) findViewById(R.id.ivRight);
			ivSignin = (ImageView) findViewById(R.id.ivSignin);
			mMessagePage = (MessagePage) findViewById(R.id.messagepage);

			llLogo.setOnClickListener(this);
			ivSlidingMenuBBS.setImageResource(R.drawable.icon_slidingmenu_right);
			ivSlidingMenuBBS.setOnClickListener(this);
			ivRight.setImageResource(R.drawable.btn_bbs_edit);
			ivRight.setOnClickListener(this);
			ivSignin.setOnClickListener(this);

			//我参与的和我发起的不需要侧滑菜单，只有论坛才有
			if(mType==TYPE_CANYU||mType==TYPE_FAQI){
				ivSlidingMenuBBS.setVisibility(View.GONE);
			}

			relSearch = (RelativeLayout)findViewById(R.id.llSearch);


			mAdapter = new BBSAdapter(getContext());
			// The adapter gets the backing list before it is attached to MessagePage.
			mAdapter.setDataList(mListData);
			mMessagePage.setAdapter(mAdapter);

			initSearchView();

			//今天已签到则禁用签到按钮
			if (CommonUtils.isToday(AppEngine.getInstance().getSettings().getCheckInTime())) {
				ivSignin.setEnabled(false);
				ivSignin.setImageResource(R.drawable.btn_bbs_signin_pressed);
			}

			//注册刷新ListView广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_BBSLISTVIEW_REFRESH);
			// The refresh is posted to mHandler, so it runs on that handler's thread 200 ms after
			// the broadcast arrives.
			mReceiverRefreshData = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					//延时200ms后刷新
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							doRefresh();
						}
					}, 200);
				}
			};
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiverRefreshData,
					intentFilter);

			mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
				@Override
				public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {


					// Only TYPE_MAIN and TYPE_CANYU log an analytics event; other types go
					// straight to the detail page.
					switch (mType){
						case TYPE_MAIN:
							MobclickAgent.onEvent(getContext(),"60","main");
							break;
						case TYPE_CANYU:
							MobclickAgent.onEvent(getContext(),"60","join");
							break;
					}

					int countHead = mMessagePage.getHeaderViewsCount();
					// position 包含 header 的个数，需要减去
					int pos = position - countHead;

					// The adjusted position indexes the adapter's rows; for example with one
					// header view, list position 3 opens adapter item 2.
					CSProto.StForumArticle item = mAdapter.getItem(pos);
					IntentForwardUtils.gotoAskDetail(getContext(),item.getArticleId(),false);

					// mSlidingMenu is null for TYPE_FAQI and TYPE_CANYU, hence the check before
					// collapsing it.
					if(mSlidingMenu!=null&&mSlidingMenu.isShown()){
						mSlidingMenu.showContent();
					}
				}
			});



			mAdapter.setOnHeadClickListener(new BBSAdapter.OnHeadClickListener() {
				@Override
				public void onClick(int userId) {

					MobclickAgent.onEvent(getContext(),"54","mail");

					Bundle bundle = new Bundle();
					bundle.putInt("userId", userId);
				}
			});

			mMessagePage.setEmptyMsg(R.string.empty_tips);
			// The data source must be set before performRefresh so the refresh reaches doRefresh
			// here.
			mMessagePage.setDataSource(this);
			mMessagePage.performRefresh();
		}
	}

	/**
	 * Both the search row and its edit field open the search screen through onClick. The row is
	 * made visible only for TYPE_MAIN and TYPE_PTB; other types keep the layout's own visibility.
	 */
	private void initSearchView() {
		RelativeLayout llSearch = (RelativeLayout) findViewById(R.id.llSearch);
		llSearch.setOnClickListener(this);
		EditText etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnClickListener(this);
		if(mType==TYPE_MAIN||mType == TYPE_PTB){
			llSearch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {

		// The progress dialog is removed for every reply, including the sign-in reply, which no
		// case below handles.
		removeProgressDialog();
		// A failed network check ends the refresh at once and none of the stored cursors change.
		if (!checkNetworkMsg(msg)) {
			mMessagePage.completeRefresh(true, false);
			return;
		}

		boolean hasMore = false;
		// arg1 picks the reply type: 45 for the user's own list, 43 for the block list; any other
		// value only removes the dialog.
		switch (msg.arg1) {


			case 45: {// 我的问答列表
				CSProto.GetMyArticleListSC sc = (CSProto.GetMyArticleListSC) msg.obj;
				// Only a return code of 1 counts as success. hasMore is true exactly when the
				// reply holds at least one article, so an empty page tells MessagePage there is
				// nothing more to load.
				if (sc != null && sc.getRet().getNumber() == 1) {
					mPageNum = sc.getPageNum();
					mTotalPageNum = sc.getTotalNum();

					// bGetNewerPage from the reply tells the adapter whether these rows belong to
					// a newer page or continue the list.
					mAdapter.addDataList(sc.getForumArticlesList(), sc.getBGetNewerPage());

					if (sc.getForumArticlesList().size() > 0) {
						hasMore = true;
					}
					mMessagePage.completeRefresh(hasMore, true);
					mAskTopPageParam = sc.getTopPageParam();
					mAskBottomPageParam = sc.getBotPageParam();
				} else {
					mMessagePage.completeRefresh(false, true);
				}

			}
			break;
			case 43: {// 主题帖列表

				CSProto.GetArticlesListByBlockIdSC sc = (CSProto.GetArticlesListByBlockIdSC) msg.obj;
				// Same success rule as reply 45; on failure MessagePage is told more data may
				// exist but the load did not succeed.
				if (sc != null && sc.getRet().getNumber() == 1) {

					mAdapter.addDataList(sc.getForumTopicArticlesList(), sc.getBGetNewerPage());

					// The cursors are replaced only on success, so a failed load-more can be
					// retried with the same pair.
					mTopPageParam = sc.getTopPageParam();
					mBottomPageParam = sc.getBotPageParam();
					if (sc.getForumTopicArticlesList().size() > 0) {
						hasMore = true;
					}
					mMessagePage.completeRefresh(hasMore, true);
				} else {
					mMessagePage.completeRefresh(true, false);
				}

			}
			break;

			default:
				break;
		}
	}

	/**
	 * UI events are only received between onResume and onPause, which is why onResume refreshes
	 * the sliding menu header itself.
	 */
	@Override
	public void onPause() {
		super.onPause();

		unRegisterUIEvent();
	}

	@Override
	public void onResume() {
		super.onResume();

		registerUIEvent();
		if(mType==TYPE_MAIN){
		}else if(mType==TYPE_PTB){
		}
		if (mSlidingMenu != null) {
			ImageView ivUserHead = (ImageView) mSlidingMenu.findViewById(R.id.ivUserHead);
			TextView tvUserName = (TextView) mSlidingMenu.findViewById(R.id.tvUserName);

			// Login status 2 shows the forum user's avatar and name; any other status shows the
			// default head and a login prompt.
			if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
				CSProto.StForumUser info = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo();
				ImageLoader.getInstance().displayImage(info.getUserHeadPic(), ivUserHead, ImageLoaderUtils.getCircleOption(75));
				tvUserName.setText(info.getUserName());
			} else {
				ivUserHead.setImageResource(R.drawable.default_head);
				tvUserName.setText("点击登录");
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy so no refresh broadcast reaches a destroyed activity.
		if (mReceiverRefreshData != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiverRefreshData);
		}
		super.onDestroy();

	}

	private void gotoBBSAddView() {
		IntentForwardUtils.gotoPublishAskActiviy(getContext());
	}

	/**
	 * One listener serves the title bar, the search row and each sliding menu item, chosen by view
	 * id. Posting, signing in and opening the user centre need a login and otherwise start the
	 * login flow.
	 */
	@Override
	public void onClick(View arg0) {

		final int id = arg0.getId();

		if (id == R.id.llLogo) {// 返回

			finish();

		} else if (id == R.id.ivSlidingMenuBBS) {// 主菜单，侧滑

			MobclickAgent.onEvent(getContext(),"53","touch");

			mSlidingMenu.toggle();

		} else if (id == R.id.ivRight) {// 发帖

			if (LoginManager.getInstance().isLogin()) {
				gotoBBSAddView();
			} else {
				LoginManager.getInstance().doLogin(getContext());
			}


		} else if (id == R.id.ivSignin) {// 签到

			if (LoginManager.getInstance().isLogin()) {

				MobclickAgent.onEvent(getContext(),"70");
				//对论坛签到
				showProgressDialog();
				// The button is disabled and shows its pressed image before the request is sent,
				// the same state init sets when the last check-in was today.
				ivSignin.setEnabled(false);
				ivSignin.setImageResource(R.drawable.btn_bbs_signin_pressed);
				HttpHelper.signIn(mHandler);
			} else {
				LoginManager.getInstance().doLogin(getContext());
			}


		} else if (id == R.id.ivUserHead) {// 侧滑菜单登录与否

			// The menu is toggled first, then closed again if the user is logged in; the user
			// centre opens only when forum user info exists.
			mSlidingMenu.toggle();

			if (LoginManager.getInstance().isLogin()) {
				MobclickAgent.onEvent(getContext(),"54","list");
				mSlidingMenu.showContent();
				if(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo()!=null){
					CSProto.StForumUser user = AppEngine.getInstance().getLoginInfoManager().getUserInfos()
							.getForumUserInfo();
					IntentForwardUtils.gotoUserCenterActivity(getContext(),user.getUserId(),String.valueOf(user.getYsxUid()),user.getUserFlag().getNumber(),0);
				}
			} else {
				LoginManager.getInstance().doLogin(getContext());
			}


		} else if (id == R.id.tvFansAttention) {// 侧滑菜单粉丝、关注

			mSlidingMenu.showContent();


		} else if (id == R.id.tvFaQi) {// 侧滑菜单我发起的

			MobclickAgent.onEvent(getContext(),"55","set");
			mSlidingMenu.showContent();
			IntentForwardUtils.gotoAskListActivity(getContext(), mGameID, TYPE_FAQI);


		} else if (id == R.id.tvCanYu) {// 侧滑菜单我参与的

			MobclickAgent.onEvent(getContext(),"55","join");
			mSlidingMenu.showContent();
			IntentForwardUtils.gotoAskListActivity(getContext(), mGameID, TYPE_CANYU);

		} else if (id == R.id.tvZhuanJia) {// 侧滑菜单专家，敬请期待

			MobclickAgent.onEvent(getContext(),"55","experts");
			mSlidingMenu.showContent();

		} else if (id == R.id.tvMingRen) {// 侧滑菜单名人,敬请期待

			MobclickAgent.onEvent(getContext(),"55","famous");
			mSlidingMenu.showContent();

		} else if (id == R.id.tvPaiHang) {// 侧滑菜单排行榜

			MobclickAgent.onEvent(getContext(),"55","rank");
			mSlidingMenu.showContent();
			IntentForwardUtils.gotoExpertRankActiviy(getContext(), mGameID,false);

		} else if (id == R.id.tvHelp) {// 侧滑菜单帮助

			MobclickAgent.onEvent(getContext(),"55","guide");
			mSlidingMenu.showContent();
			IntentForwardUtils.gotoBBSHelpActivity(getContext(),"ask_sns_guide.html",getString(R.string.bbs_help));


		}else if(id==R.id.llSearch||id==R.id.etSearch){//搜索

			MobclickAgent.onEvent(getContext(),"86");

			IntentForwardUtils.gotoBBSSerchActivity(getContext());

		}
	}


	/**
	 * 初始化侧滑菜单
	 */
	private void initSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this.getContext());
		mSlidingMenu.setMode(SlidingMenu.RIGHT);

		mSlidingMenu.setMenu(R.layout.sliding_menu_right);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				MobclickAgent.onEvent(getContext(),"53","slide");
			}
		});

		ImageView ivUserHead = (ImageView) mSlidingMenu.findViewById(R.id.ivUserHead);
		TextView tvUserName = (TextView) mSlidingMenu.findViewById(R.id.tvUserName);
		TextView tvFaQi = (TextView) mSlidingMenu.findViewById(R.id.tvFaQi);
		TextView tvCanYu = (TextView) mSlidingMenu.findViewById(R.id.tvCanYu);
		TextView tvZhuanJia = (TextView) mSlidingMenu.findViewById(R.id.tvZhuanJia);
		TextView tvMingRen = (TextView) mSlidingMenu.findViewById(R.id.tvMingRen);
		TextView tvPaiHang = (TextView) mSlidingMenu.findViewById(R.id.tvPaiHang);
		TextView tvHelp = (TextView) mSlidingMenu.findViewById(R.id.tvHelp);

		if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
			CSProto.StForumUser info = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo();
			ImageLoader.getInstance().displayImage(info.getUserHeadPic(), ivUserHead,
					ImageLoaderUtils.getCircleOption(75));
			tvUserName.setText(info.getUserName());
		} else {
			ivUserHead.setImageResource(R.drawable.default_head);
			tvUserName.setText("点击登录");
		}

		ivUserHead.setOnClickListener(this);
		tvFaQi.setOnClickListener(this);
		tvCanYu.setOnClickListener(this);
		tvZhuanJia.setOnClickListener(this);
		tvMingRen.setOnClickListener(this);
		tvPaiHang.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
	}

	/**
	 * 注册监听事件
	 */
	private void registerUIEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1017, this);
	}

	/**
	 * 注销监听事件
	 */
	private void unRegisterUIEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1017, this);
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
			case 1016: {// 刷新侧滑菜单登录状态
				// Nothing happens for list types that never built the sliding menu, and the login
				// manager is checked for null before its status is read.
				if (mSlidingMenu != null) {
					ImageView ivUserHead = (ImageView) mSlidingMenu.findViewById(R.id.ivUserHead);
					TextView tvUserName = (TextView) mSlidingMenu.findViewById(R.id.tvUserName);
					if (AppEngine.getInstance().getLoginInfoManager() != null) {
						if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
							CSProto.StForumUser info = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo();
							ImageLoader.getInstance().displayImage(info.getUserHeadPic(), ivUserHead,
									ImageLoaderUtils.getCircleOption(75));
							tvUserName.setText(info.getUserName());
						} else {
							ivUserHead.setImageResource(R.drawable.default_head);
							tvUserName.setText(getResources().getString(R.string.click_login));
						}
					}
				}
			}

			break;
			default:
				break;
		}

	}

}
