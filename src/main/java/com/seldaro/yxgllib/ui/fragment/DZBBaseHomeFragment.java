/*
 * Builds an abstract home screen: a list header holding a rotating banner, a public-account entry
 * and an under-banner ad, above a pull-to-refresh feed list. onCreateView registers for engine UI
 * events, inflates the layout and defers init by 350 ms. init wires the views, shows the cached
 * ads and feeds, starts a refresh, and schedules the sign-in reminder, push and third-party
 * handling, and the pop-up ad. Refreshes run through doRefresh or doLoadMore into loadData on the
 * thread pool; replies reach handleHttpResponse keyed by msg.arg1, which updates the adapter and
 * the paging params and writes pulled-down feeds to the database. Subclasses supply
 * addDZBHeaderView and initGameName, and the listeners registered in onCreateView are removed in
 * onDestroyView.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.FeedsDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.data.PublicNumberAccountListManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.PushManager;
import com.seldaro.yxgllib.manager.ThridPartOpenWanbaManager;
import com.seldaro.yxgllib.ui.adapter.FeedListAdapter;
import com.seldaro.yxgllib.ui.widget.AdBannerView;
import com.seldaro.yxgllib.ui.widget.BannerWithIndicator;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.PopUpAdDialog;
import com.seldaro.yxgllib.ui.widget.RecommendLiveView;
import com.seldaro.yxgllib.ui.widget.WanbaEggSignDialog;
import com.seldaro.yxgllib.ui.widget.WanbaPublicNumberView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.AnchorBannerListResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Acts as the list's data source, the click handler for the enter-game button, and a listener for
 * engine UI events, so the message page and the event controller both call back into this
 * fragment.
 */
@SuppressWarnings("ResourceType")
public abstract  class DZBBaseHomeFragment extends BaseFragment implements View.OnClickListener,
		MessagePage.MessagePageDataSource, UIEventListener
{

	/**
	 * Looked up in init for subclasses to use; stays null until the deferred init has run.
	 */
	protected RelativeLayout mRlTop;
	/**
	 * Family data for the configured game ID, read in init when the family manager exists and
	 * again in enterGame if still null. popDownloadDialog reads it without a null check, so
	 * callers must make sure it is set.
	 */
	protected CSProto.FamilyStruct mFamilyStruct;

	/**
	 * Handled in onFragmentResult, which passes the message to updateFeedItem with arg1 as the
	 * comment count and arg2 as the good count.
	 */
	public static final int MSG_ID_SYNC_FEEDS = 1001; // 异步操作所用msgID
	/**
	 * Handled in onFragmentResult by starting a pull-down load, the same path doRefresh uses.
	 */
	public static final int MSG_ID_REFRESH = 1002;
    public static final String ACTION_RECEIVE_LIMIT = "action_receive_limit";

	/**
	 * Null until init runs, which is why refresh checks it before use.
	 */
	protected MessagePage mMessagePage;
	protected LayoutInflater mInflater;
	protected TextView mGameName;

	private BannerWithIndicator mBanner;
	private WanbaPublicNumberView mPublicView;
	private WanbaPublicNumberView mPublicNumberView;
	private RecommendLiveView mRcommentLiveView;
	private AdBannerView mUnderBanner;
	private ImageView btnEnterGame;
	/**
	 * Filled by refreshRecommendList, which stores the given list here and splits it into the QA
	 * and article lists below.
	 */
	private List<CSProto.RecommendStruct> mRecommList = new ArrayList<CSProto.RecommendStruct>();
	private List<CSProto.RecommendStruct> mRecommQAList = new ArrayList<CSProto.RecommendStruct>();
	private List<CSProto.RecommendStruct> mRecommArticleList = new ArrayList<CSProto.RecommendStruct>();

	/**
	 * Created in initFeedsList; the feed-reply branch of handleHttpResponse uses it without a null
	 * check, so it assumes init has already run.
	 */
	private FeedListAdapter mAdapter;

	// 信息流分页参数
	private CSProto.PagingParam mTopParam, mBottomParam;
	/**
	 * Found in the header by initHeader.
	 */
	private View viewRecommendArticleLine;

	/**
	 * The order matters: listeners are registered before anything else, and the layout must be
	 * inflated before lazyInit because init looks up every view in mRoot.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registerEvent();
		mInflater = inflater;
		mRoot = inflater
                .inflate(R.layout.dzb_base_homefragment, container, false);
		// Runs before init, so its followed-family check uses whatever family data is already in
		// memory.
		openRecommandPage();
		// Returns at once; the view lookups and first data load happen 350 ms later on mHandler.
		lazyInit();
		// Applied here for the bare layout and again at the end of init, once the header and list
		// views exist.
		applySkin();
		return mRoot;
	}

	/**
	 * Listens for five engine event IDs; unRegisterEvent removes exactly the same five, so keep
	 * the two lists matching when adding an ID.
	 */
	private void registerEvent() {
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1015, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1016, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1023, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1053, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1062, this);

	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1015, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1016, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1023, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1053, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1062, this);
	}

	/**
	 * Returns true only when the user follows at least one family, has not checked in today, and
	 * the last alert time is neither today nor later than today. Example: checked in two days ago,
	 * alert shown yesterday, one family followed, so every test fails and the result is true.
	 */
	private boolean isNeedAlertCheckIn() {
		if (AppEngine.getInstance().getFamilyDataManager()
				.getFollowedFamilyIDs().size() == 0
				|| CommonUtils.isToday(AppEngine.getInstance().getSettings()
						.getCheckInTime())
				|| CommonUtils.isToday(AppEngine.getInstance().getSettings()
						.getAlertCheckInTime())
				|| CommonUtils.isAfterOfToday(AppEngine.getInstance()
						.getSettings().getAlertCheckInTime())) {
			return false;
		}
		return true;
	}

	/**
	 * Waits one second, then shows the sign-in dialog only if login status is 2 and
	 * isNeedAlertCheckIn agrees. Both buttons record the alert time, which makes
	 * isNeedAlertCheckIn return false for the rest of the day.
	 */
	private void remindGoToSign() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// 登陆并且为打开过签到
				if (AppEngine.getInstance().getLoginInfoManager()
						.getLoginStatus() == 2
						&& isNeedAlertCheckIn()) {
					final WanbaEggSignDialog dialog = new WanbaEggSignDialog(
							getContext());
					dialog.setTitle(R.string.wanba_egg_sign_today);
					dialog.setMessage(R.string.wanba_egg_sign_today_content);
					dialog.setPositiveButton(
                            R.string.wanba_egg_sign_today_now,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                    MobclickAgent.onEvent(getContext(), "198", "Sign in");
									// If the fragment has lost its activity, the tap does nothing:
									// the dialog stays open and no alert time is recorded.
									if (getBaseActivity() != null) {
										IntentForwardUtils.gotoGetWanbaDanActivity(getContext());
                                        AppEngine.getInstance().getSettings().setAlertCheckInTime(System.currentTimeMillis());
										dialog.dismiss();
									}
								}
							});
					dialog.setNegativeButton(
                            R.string.wanba_egg_sign_today_cancle,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                    MobclickAgent.onEvent(getContext(), "198", "cancel");
									AppEngine.getInstance().getSettings().setAlertCheckInTime(System.currentTimeMillis());
                                    dialog.dismiss();
								}
							});
					dialog.show();
				}
			}
		}, 1000);
	}

	/**
	 * Delays init by 350 ms on mHandler, so onCreateView can return the inflated view before the
	 * heavier setup runs.
	 */
	private void lazyInit() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 350);
	}

	/**
	 * Returning null means this override supplies no custom transition animation.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

	/**
	 * Does the main view and data setup once the lazy delay has passed. It must run after
	 * onCreateView has set mRoot and mInflater.
	 */
	private void init() {
		mPageName = "HomeFragment";
		// 进入游戏
		btnEnterGame = (ImageView) mRoot.findViewById(R.id.tvEnterGame);
		mGameName = (TextView) mRoot.findViewById(R.id.tvName);
		mRlTop = (RelativeLayout) mRoot.findViewById(R.id.rlTop);
		initGameName();
        // In resource-limited mode the enter-game button is hidden and gets no click listener, so
        // onClick never sees it.
        if(AppEngine.sIsResLimit)
        {
            btnEnterGame.setVisibility(View.GONE);
        }else
        {
            btnEnterGame.setVisibility(View.VISIBLE);
            btnEnterGame.setOnClickListener(this);
        }

		// 信息流
		mMessagePage = (MessagePage) mRoot.findViewById(R.id.lscs_messagepage);

		// initHeader creates mBanner and mUnderBanner, so it must run before refreshBanner and
		// refreshSmallBanner below; refreshSmallBanner does not check for null. Headers are added
		// before initFeedsList sets the adapter.
		mMessagePage.addHeaderView(initHeader());
		addDZBHeaderView();
		// Pauses image loading while the list scrolls and while it flings, and resumes it when
		// scrolling stops.
		mMessagePage.getPullToRefreshable().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// 先展示先前缓存的最新的游戏信息
		if (AppEngine.getInstance().getFamilyDataManager() != null) {
			// Shows previously cached game data right away, before any network reply arrives.
			mFamilyStruct = AppEngine.getInstance().getFamilyDataManager()
					.getFamilyStruct(
							AppEngine.getInstance().getAppConfig()
									.getGameID());
		}

		// 初始化feedlist
		initFeedsList();
		// Fills the banner and feed list from in-memory ads and the cached feed page 0 that
		// SyncDbRunnable writes after a pull-down. The banner then starts switching.
		refreshBanner(AppEngine.getInstance().getMyADDataManager()
				.getAdListInMemoery());
		refreshSmallBanner();
		refreshFeedsList(FeedsDataManager.getFeeds(0), true);
		startBanner();

		// 刷新信息流
		mMessagePage.setRefreshing();
		// Keeps the empty view hidden during the first load; the feed-reply branch sets it to
		// false again once items arrive.
		mMessagePage.setEmptyViewEnable(false);

		// These delays count from when init runs: pop-up ad after 300 ms, push and third-party
		// handling after 400 ms, and the sign-in reminder after 1000 ms.
		remindGoToSign();

        lazyHandlePushInfo();

        lazyhandleThridPartInfo();

		lazyshowPopUpAdIfNeed();

		loadPublicNumberList();

		applySkin();
	}

	/**
	 * Hands third-party launch data to its manager 400 ms after init, with the current context.
	 */
	private void lazyhandleThridPartInfo() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ThridPartOpenWanbaManager.getInstance().handleThridPartValue(getContext());
			}
		}, 400);
	}

	/**
	 * Defers the pop-up ad check by 300 ms after init.
	 */
	private void lazyshowPopUpAdIfNeed() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPopUpAdIfNeed();
			}
		}, 300);
	}

	/**
	 * Shows a pop-up only when an available PopUp ad exists and the user follows at least one
	 * family. The dialog appears only after the image finishes loading, and the show time is
	 * recorded then. A failed or cancelled load drops the pop-up without telling the user.
	 */
	private void showPopUpAdIfNeed() {

		if(AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.PopUp)!=null)
		{

			final CSProto.AdInfo popUpAdInfo = AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.PopUp);

			// 判断是否需要弹出
			if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() != 0 ) {

				// The loaded Bitmap goes straight into the dialog, so nothing is shown until the
				// image is ready.
				ImageLoader.getInstance().loadImage(popUpAdInfo.getMainPicUrl(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						PopUpAdDialog popUpAdDialog = new PopUpAdDialog(getContext(), popUpAdInfo, loadedImage);
						popUpAdDialog.showDialog();
						AppEngine.getInstance().getSettings().setShowPopUpTime(System.currentTimeMillis());
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
		}
	}

	/**
	 * Shows the under-banner ad when one is available and hides the view otherwise. mUnderBanner
	 * must already exist, as init and the 1053 event branch ensure.
	 */
	private void refreshSmallBanner() {

		if(AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.Banner_Under)!=null)
		{
			mUnderBanner.setVisibility(View.VISIBLE);
			mUnderBanner.setAdData(AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.Banner_Under));
		}else
		{
			mUnderBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the game IDs of the followed families in list order; adding at index i onto a list
	 * of size i appends. Then it asks for the first page of the advanced-user list, using
	 * SLIDE_DOWN and null paging, on the common handler.
	 */
	private void loadPublicNumberList() {

		List<CSProto.FamilyStruct> followList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
		List<Integer> gameIds = new ArrayList<>();
		for(int i = 0; i < followList.size(); i++) {
			gameIds.add(i, followList.get(i).getGameId());
		}
		HttpHelper.getPublicNumberAccountList(
				AppEngine.getInstance().getCommonHandler(), gameIds,
				CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER,
				CSProto.eSlide.SLIDE_DOWN, null, null);
	}

	/**
	 * Hands pending push data to PushManager 400 ms after init.
	 */
	private void lazyHandlePushInfo() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handlePushInfo();
			}
		}, 400);
	}

	private void handlePushInfo() {
		PushManager.getInstance().handlePushInfo(getContext());
	}

	/**
	 * Runs on the thread pool. ids holds only the configured game ID, so randomId is always that
	 * ID. A pull-down sends null paging to get the newest page; a pull-up sends the top and bottom
	 * params saved from the last feed reply. The recommend request is sent in both cases.
	 */
	private void loadData(final CSProto.eSlide slide) {
		
		AppThreadPoolService.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(AppEngine.getInstance().getAppConfig().getGameID());
				if(ids.size() > 0)
				{
					HttpHelper.getRecommendData(mHandler, ids);
					Random random = new Random();
					int randomId = ids.get(random.nextInt(ids.size()));
					if (slide == CSProto.eSlide.SLIDE_DOWN) {// 下拉刷新
						HttpHelper.getJingXuanFeedList(mHandler, ids, slide,
								randomId, null, null);
					} else {
						HttpHelper.getJingXuanFeedList(mHandler, ids, slide,
								randomId, mTopParam, mBottomParam);
					}
				}
			}
		});
	}

	/**
	 * With no followed families, it creates a detached public-number view titled "0". The
	 * first-run flag is cleared on every view creation.
	 */
	private void openRecommandPage() {
		if (AppEngine.getInstance().getFamilyDataManager()
				.getFollowedFamilyIDs().size() == 0) {
			mPublicView = new WanbaPublicNumberView(getContext());
			mPublicView.setNewestArticleTitle("0");
		}
		AppEngine.getInstance().getSettings().setIsFirstFLag(false);
	}

	/**
	 * Sends a user action of enum value 1 for the given topic and game.
	 */
	private void sendUserAction(int tid, int gameid) {
		HttpHelper.sendUserAction(mHandler, tid, CSProto.eAction.valueOf(1),
				gameid);
	}

	/**
	 * Sends a video user action of enum value 2 for the given video and game.
	 */
	private void sendVideoUserAction(int tid, int gameid) {
		HttpHelper.sendVideoUserAction(mHandler, tid,
				CSProto.eVideoUserAction.valueOf(2), gameid);
	}

	/**
	 * 初始化 信息流
	 */
	private void initFeedsList() {

		// feeds
		mAdapter = new FeedListAdapter(getContext(), true);
		// setDataSource(this) routes the page's pull-down and load-more gestures to doRefresh and
		// doLoadMore.
		mMessagePage.setAdapter(mAdapter);
		mMessagePage.setDataSource(this);
		mMessagePage.setUseEmptyView(false);

		// Builds a two-entry popup whose like label reflects the topic's liked state; the entry
		// order fixes the positions handled below.
		mAdapter.setOnMoreClickLintener(new FeedListAdapter.OnMoreClickListener() {

			@Override
			public void onMoreViewClick(View anthorView, final CSProto.FeedItem feedItem, final CSProto.TopicItem topicItem) {


				List<MoreActionView.MoreActionItem> list = new ArrayList<>();
				list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan,
						topicItem.getStatusSet().getLiked() ? getString(R.string.showmore_already_zan) : getString(R.string.showmore_zan)));
				list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
						getString(R.string.showmore_reply)));

				MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, list);
				moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {
					@Override
					public void onItemClick(int postion) {
						// Position 0 is the like entry and position 1 is the reply entry, matching
						// the order in which they were added to the list.
						if(postion == 0)
						{
							support(topicItem);
						}else if(postion == 1)
						{
							reply(feedItem);
						}
					}
				});
			}

			@Override
			public void onTabClick(CSProto.TagItem tagItem) {
                IntentForwardUtils.gotoBrowseTagActivity(getContext(), tagItem);
			}
		});

		mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener()
		{
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				MobclickAgent.onEvent(getContext(), "106", "Feed");

				// 跳转到正文，不触发评论，点赞
				if (mAdapter != null) {
					// 获取头部数
					int pos = position - mMessagePage.getHeaderViewsCount();
					// List positions include header rows, so they are shifted before indexing the
					// adapter. With one header, tapping position 3 reads adapter item 2.
					CSProto.FeedItem item = mAdapter.getItem(pos);
					if(item!=null)
					{
						// Community items open their jump URL in a web page if they have one.
						// Otherwise game-dimension items open the article page and the rest open
						// the community page. QA, video and ad items open their own screens, and
						// any other type is ignored.
						if(item.getType() == CSProto.eBodyType.BODY_TYPE_COMMUNITY)
						{
							if(!TextUtils.isEmpty(item.getTopic().getJumpUrl()))
							{
								IntentForwardUtils.gotoWebActivity(getContext(), item.getTopic().getJumpUrl());
							}else
							{
								if (item.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
									IntentForwardUtils.gotoArticleDetailActivity(getContext(), item.getTopic().getTid(), false);
								} else {
									IntentForwardUtils.gotoCommunityDetailActivity(getContext(), item.getTopic().getTid(), item.getTopic().getBrief(), false);
								}
							}

						}else if(item.getType() == CSProto.eBodyType.BODY_TYPE_QUORA)
						{
							IntentForwardUtils.gotoAskDetail(getContext(), item.getQuestion().getQid(), false);

						}else if(item.getType() == CSProto.eBodyType.BODY_TYPE_VIDEO)
						{
							IntentForwardUtils.gotoVideoWatchingActivity(getContext(), String.valueOf(item.getVideo().getVid()));
						}else if(item.getType() == CSProto.eBodyType.BODY_TYPE_AD)
						{
							IntentForwardUtils.gotoAdLink(getContext(), item.getAdInfo().getClickUrl());
						}
					}
				}
			}
		});
	}

	/**
	 * Opens the same detail page as an item tap, but with the flag set to true; users who are not
	 * logged in are sent to login instead.
	 */
	private void reply(CSProto.FeedItem feedItem) {
		if (LoginManager.getInstance().isLogin()) {
			if (feedItem.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                IntentForwardUtils.gotoArticleDetailActivity(getContext(), feedItem.getTopic().getTid(), true);
			} else {
                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feedItem.getTopic().getTid(), feedItem.getTopic().getBrief(), true);
			}
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	/**
	 * Checks run in order: already liked shows a toast, no network shows a toast, not logged in
	 * starts login, and only then is the like request sent. Its result is reported by the 1006
	 * branch of handleHttpResponse.
	 */
	private void support(CSProto.TopicItem topicItem) {
		if(!topicItem.getStatusSet().getLiked())
		{
			if(Utils.isNetworkConnected(getContext()))
			{
				if (LoginManager.getInstance().isLogin()) {
					HttpHelper.sendCommunityLike(mHandler, topicItem.getTid());
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
			}else
			{
				Toast.makeText(getContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			}
		}else
		{
			Toast.makeText(getContext(), getString(R.string.already_support), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 初始化 列表头部
	 */
	private View initHeader() {

		// 初始化头部的控件
		View header = mInflater.inflate(
                R.layout.dzb_base_homefragment_header, null, false);

		// The header is inflated without a parent, so it is sized by the list it is added to.
		viewRecommendArticleLine = header
				.findViewById(R.id.viewRecommendArticleLine);
		mBanner = (BannerWithIndicator) header.findViewById(R.id.home_banner);
		mPublicNumberView = (WanbaPublicNumberView) header
				.findViewById(R.id.wanba_publicnumber);
		header.findViewById(R.id.tv_ds_title);
		mUnderBanner = (AdBannerView) header.findViewById(R.id.under_ad_banner);

		// The banner needs the hosting activity; getBaseActivity may return null if this runs
		// after the fragment is detached.
		mBanner.setActivity(getBaseActivity());

		if (mPublicNumberView != null) {
			// A tap opens the account list, then shows the first cached account's title if there
			// is one, and always hides the unread badge.
			mPublicNumberView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					IntentForwardUtils.gotoPublicNumberAccountListActivity(getContext());

					if (PublicNumberAccountListManager.getInstance()
							.getAccountItems() != null
							&& PublicNumberAccountListManager.getInstance()
									.getAccountItems().size() != 0) {
                        MobclickAgent.onEvent(getContext(), "213", "SYGZH");
						mPublicNumberView.setNewestArticleTitle(PublicNumberAccountListManager
								.getInstance().getAccountItems().get(0)
								.getTitle());
					}
					mPublicNumberView.setReadBadgeVisible(false);
				}
			});
		}

        // Resource-limited mode hides the banner; refreshBanner then also gives it an empty list.
        if(AppEngine.sIsResLimit)
        {
            mBanner.setVisibility(View.GONE);
        }else
        {
            mBanner.setVisibility(View.VISIBLE);
        }

		return header;
	}

	/**
	 * Called from init right after the common header is added, so subclass headers appear below
	 * it.
	 */
	protected abstract void addDZBHeaderView();

	/**
	 * Called from init after mGameName and mRlTop are found, so subclasses can fill them.
	 */
	protected abstract void initGameName();

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		// Stopping the banner on pause and restarting it on resume keeps it from switching while
		// the fragment is hidden.
		stopBanner();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		startBanner();
	}

	/**
	 * The null checks matter because resume can come before the deferred init has created mBanner.
	 */
	private void startBanner() {
		if (mBanner != null && mBanner.getBanner() != null) {
			mBanner.getBanner().startSwitching();
		}
	}

	private void stopBanner() {
		if (mBanner != null && mBanner.getBanner() != null) {
			mBanner.getBanner().stopSwitching();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the five event listeners added in onCreateView, so events stop reaching a
		// fragment whose view is gone.
		unRegisterEvent();
	}

	/**
	 * Ignores a null list or a missing banner. In resource-limited mode it shows an empty list;
	 * otherwise it sets the list and then overlays any banner ad infos.
	 */
	public void refreshBanner(List<CSProto.AdStruct> list) {
		if (list != null && mBanner != null) {
			if(AppEngine.sIsResLimit)
			{
				List<CSProto.AdStruct> fakeList = new ArrayList<>();
				mBanner.setBannerInfoList(fakeList);
			}else
			{
				mBanner.setBannerInfoList(list);
				refreshBannerAd();
			}
			WLog.d("good", "adList:" + list.size());
		}
	}

	/**
	 * A non-empty list replaces the adapter data. An empty one allows only pull-from-start, so
	 * load-more stays off until the feed-reply branch restores BOTH.
	 */
	private void refreshFeedsList(final List<CSProto.FeedItem> list, boolean newer) {
		if (list != null && list.size() != 0) {
			mAdapter.setDataList(list, true);
		} else {
			mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		mMessagePage.setLoadingViewEnable(false);
	}

	@Override
	public void handleBroadcast(Message msg) {
		int what = msg.what;
	}

	@Override
	public void onFragmentResult(Message msg) {
		// 异步操作完成之后的消息
		if (msg.what == MSG_ID_SYNC_FEEDS) { // 同步feeds 到DB 之后的消息
			// Updates the clicked feed item once the feed sync has finished.
			updateFeedItem(msg);

		}else if (msg.what == MSG_ID_REFRESH) {
			loadData(CSProto.eSlide.SLIDE_DOWN);
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {

		// checkNetworkMsg picks the success branch. Inside it msg.arg1 says which request the
		// reply belongs to, and a ret number of 1 counts as success.
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 300) {// 推荐页数据
				CSProto.GetRecommendDataSC sc = (CSProto.GetRecommendDataSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// Stores the refresh time and merges the new ads before redrawing the banner
					// from the full ad list.
					HttpHelper.setRecommendRefreshTime(sc.getRefreshTime());
					AppEngine.getInstance().getMyADDataManager()
							.addAdList(sc.getAdsList());
				
					refreshBanner(AppEngine.getInstance().getMyADDataManager()
							.getAdList());
					// 更新闪屏
					AppEngine.getInstance().getSplashImageManager()
							.calculateNextSplash(sc.getFlashsList());

				}
			} else if (msg.arg1 == 1803) {
				CSProto.GetFeedListSC sc = (CSProto.GetFeedListSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					List<CSProto.FeedItem> list = sc.getItemsList();
					// Non-empty replies are merged with the feed ads, at the top for a pull-down
					// and at the bottom otherwise. Load-more is re-enabled, and the paging params
					// are saved for the next SLIDE_UP.
					if(list!=null&&list.size() > 0) {
						mAdapter.addDataList(
								list,
								sc.getSlide() == CSProto.eSlide.SLIDE_DOWN,
								AdInfoMananger.getInstance().getFeedAdInfoList(CSProto.eAdPlace.Feed_HomePage));
						mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
						mMessagePage.completeRefresh(sc.getItemsList().size() > 0, true);
						mTopParam = sc.getTop();
						mBottomParam = sc.getBottom();

						// 更新数据库
						AppThreadPoolService.getInstance().execute(
								new SyncDbRunnable(list, sc.getSlide() == CSProto.eSlide.SLIDE_DOWN));

						mMessagePage.setEmptyViewEnable(false);
						mMessagePage.completeRefresh(true, true);
					}else
					{
						// An empty list ends the refresh and passes false as the first argument to
						// completeRefresh.
						mMessagePage.completeRefresh(false, true);
					}

				}else
				{
					// A reply that is missing or has a ret other than 1 ends the refresh and
					// passes false as the second argument.
					mMessagePage.completeRefresh(true, false);
				}
			} else if (msg.arg1 == 303) {
				CSProto.PlatFollowUserSC sc = (CSProto.PlatFollowUserSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// A successful follow reloads the newest feed page.
					loadData(CSProto.eSlide.SLIDE_DOWN);
				}
			} else if(msg.arg1 == 100008) {
				String bannerJson = (String)msg.obj;
				Gson bannerGson = new Gson();
				AnchorBannerListResult bannerListResult = bannerGson.fromJson(bannerJson, AnchorBannerListResult.class);

			}else if(msg.arg1 == 1802)
			{
				CSProto.GetAdvancedUserListSC sc = (CSProto.GetAdvancedUserListSC)msg.obj;
				if(sc!=null&&sc.getRet().getNumber() == 1)
				{

					if (sc.getItemsList().size() != 0) {
						// Shows the first account and its title on the header entry, then caches
						// the whole list with its paging bounds for the account list screen.
						mPublicNumberView.setPublicNumberContent(sc.getItemsList().get(0).getUserInfo(), sc.getItemsList().get(0).getTitle());
					}
					PublicNumberAccountListManager.getInstance().setPublicNumberList(sc.getItemsList());
					WLog.d("good", "size:"+sc.getItemsList().size());
					PublicNumberAccountListManager.getInstance().setTopAndBottom(sc.getTop(), sc.getBottom());
				}
			}else if(msg.arg1 == 1006)
			{
				// Reports whether the like request started by support worked.
				CSProto.CommunityLikeSC sc = (CSProto.CommunityLikeSC)msg.obj;
				if(sc!=null&&sc.getRet().getNumber() == 1)
				{
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_suc),Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// On failure msg.obj holds the command id as an Integer.
			if (msg.obj != null) {
				// Commands 301 and 1803 end the refresh as failed and show a toast; 321 and 1802
				// only show a toast; 100008 hides the live view; any other command is ignored.
				int cmd = (Integer) msg.obj;
				if (cmd == 301) {
					mMessagePage.completeRefresh(true, false);
					Toast.makeText(getActivity(), R.string.network_error,
							Toast.LENGTH_SHORT).show();
				} else if (cmd == 321) {
					Toast.makeText(getActivity(), R.string.network_error,
							Toast.LENGTH_SHORT).show();
				} else if (cmd == 1803) { // 获取FEED 超时
					mMessagePage.completeRefresh(true, false);
					Toast.makeText(getActivity(), R.string.network_error,
							Toast.LENGTH_SHORT).show();
				} else if (cmd == 100008) {
					//主播接口请求失败，不展示
					if (mRcommentLiveView != null) {
						mRcommentLiveView.setVisibility(View. GONE);
					}
				} else if(cmd == 1802)
				{
					Toast.makeText(getActivity(), R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void insertFeedAd() {
	}

	@Override
	public void onClick(View v) {
		// Only the enter-game button is handled here; any other view ID is ignored.
		int viewId = v.getId();
		if (viewId == R.id.tvEnterGame) {
			enterGame();
		}
	}

	/**
	 * Loads the family data if needed and returns quietly if there is none. It then matches an
	 * installed package by game identifier. No match opens the download dialog; if launching
	 * fails, for example because no launch intent exists, the exception is caught and the download
	 * dialog is shown too.
	 */
	private void enterGame() {
		if (mFamilyStruct == null) {
			mFamilyStruct = AppEngine.getInstance().getFamilyDataManager()
					.getFamilyStruct(AppEngine.getInstance().getAppConfig().getGameID());
			if (mFamilyStruct == null) {
				return;
			}
		}
		String pkg = Utils.getPackageNameMatchered(getActivity(),
				mFamilyStruct.getGameIdentifier());
		if (pkg == null) {
			// 弹出下载游戏的对话框
			popDownloadDialog();
		} else {
			try {
				Intent intent = getActivity().getPackageManager()
						.getLaunchIntentForPackage(pkg);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				// 仍然没有找到游戏
				popDownloadDialog();
			}
		}
	}

	public void popDownloadDialog() {
		// An empty or null download URL means no dialog is shown at all.
		final String url = mFamilyStruct.getGameDownloadUrl();
		if (!TextUtils.isEmpty(url)) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE: // "下载"按钮打开下载地址
						// Opens the URL with ACTION_VIEW. A failure, such as no app able to handle
						// it, is only logged.
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					case DialogInterface.BUTTON_NEGATIVE: // "取消"第二个按钮取消对话框
					default:
						break;
					}
				}
			};

			// The dialog cannot be dismissed with back; a button must be pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false)
					.setMessage(R.string.download_game_query)
					.setPositiveButton(R.string.download, listener)
					.setNegativeButton(R.string.cancel, listener);

			builder.create().show();
		}
	}

	/**
	 * Searches the configured game's groups one by one for groupId. It returns null when the
	 * family data is missing or no group matches.
	 */
	private CSProto.GroupStruct getGroupStruct(int groupId) {
		CSProto.FamilyStruct data = AppEngine
				.getInstance()
				.getFamilyDataManager()
				.getFamilyStruct(
						AppEngine.getInstance().getAppConfig()
								.getGameID());
		List<CSProto.GroupStruct> mGames = null;
		if (data == null) {
			return null;
		} else {
			mGames = data.getGroupsList();
		}
		Iterator<CSProto.GroupStruct> iterator = mGames.iterator();
		while (iterator.hasNext()) {
			CSProto.GroupStruct game = iterator.next();
			if (game.getGroupId() == groupId) {
				return game;
			}
		}
		return null;
	}

	/**
	 * Keeps a reference to the given list, clears both sub-lists, then sorts entries by action
	 * type number. Example: types [2, 4, 1] put the first in the QA list and the second in the
	 * article list, and drop the third.
	 */
	private void refreshRecommendList(List<CSProto.RecommendStruct> list) {
		mRecommList = list;
		if(mRecommQAList != null) {
			mRecommQAList.clear();
		}
		if(mRecommArticleList != null) {
			mRecommArticleList.clear();
		}

		if (list != null && list.size() > 0) {
			for (CSProto.RecommendStruct rc : list) {
				int type = rc.getActionType().getNumber();
				switch (type) {
					case 2: // QAList 问答列表
						mRecommQAList.add(rc);
						break;
					case 3: // BoardList Board列表
					case 4: // TopicList 帖子列表
						mRecommArticleList.add(rc);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 修改对应 feedItem 的数据
	 */
	private void updateFeedItem(Message msg) {
		// Acts only when a position has been recorded. It copies that item into a builder with
		// comment count arg1 and good count arg2, then resets the position to -1, so later sync
		// messages do nothing until a position is set again.
		if (mClickedPosition != -1) {
			CSProto.FeedItem item = mAdapter.getItem(mClickedPosition);
			if (item != null) {
				CSProto.FeedStruct data = (CSProto.FeedStruct) (Object) item;
				CSProto.FeedStruct.Builder builder = CSProto.FeedStruct.newBuilder(data);
				builder.setCommentNum(msg.arg1);
				builder.setGoodNum(msg.arg2);
				builder.build();
				mClickedPosition = -1;
			}
		}
	}

	/**
	 * -1 means no feed item position is pending an update.
	 */
	private int mClickedPosition = -1;

	// 列表消息视图接口实现

	@Override
	public boolean doLoadMore() {
		AppEngine.getInstance().getFamilyDataManager()
				.getFollowedFamilyIDs();

		// Load-more asks for the page after the saved bottom param.
		loadData(CSProto.eSlide.SLIDE_UP);
		return true;
	}

	@Override
	public boolean doRefresh() {
		// A pull-down reloads the newest feeds and the recommend data, and also asks for the
		// anchor banner handled under 100008.
		loadData(CSProto.eSlide.SLIDE_DOWN);
		getGameLiveBanner();
		return true;
	}

	private void getGameLiveBanner() {
		HttpHelper.getAnchorBanner(mHandler, getContext());
	}

	@Override
	public void handleUIEvent(Message msg) {
		// 1016 redraws the banner and public account, shows the banner unless resource-limited,
		// and refreshes the list. 1023 only refreshes. 1053 redraws the ad spots that exist and
		// rechecks the pop-up. 1062 redraws the public account; every other ID is ignored.
		switch (msg.what) {
		case 1016:
			refreshBanner(AppEngine.getInstance().getMyADDataManager()
					.getAdList());

			if(mPublicNumberView!=null&&PublicNumberAccountListManager.getInstance().getAccountItems()!=null&&PublicNumberAccountListManager.getInstance().getAccountItems().size()!=0)
			{
				mPublicNumberView.setPublicNumberContent(PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getUserInfo(),
						PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getTitle());
			}
            if(!AppEngine.sIsResLimit&&mBanner!=null){
                mBanner.setVisibility(View.VISIBLE);
            }
			refresh();
			break;
		case 1023:
			refresh();
			break;
		case 1053:
			if(mBanner!=null) {
				refreshBannerAd();
			}
			if(mUnderBanner!=null)
			{
				refreshSmallBanner();
			}


			showPopUpAdIfNeed();

			break;

		case 1062:
			if(mPublicNumberView!=null&&PublicNumberAccountListManager.getInstance().getAccountItems()!=null&&PublicNumberAccountListManager.getInstance().getAccountItems().size()!=0)
			{

				mPublicNumberView.setPublicNumberContent(PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getUserInfo(),
						PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getTitle());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the banner ad infos only when not resource-limited, the banner exists, and the ad list
	 * is non-null and non-empty.
	 */
	private void refreshBannerAd()
	{
        if(!AppEngine.sIsResLimit&&mBanner!=null&&AdInfoMananger.getInstance().getBannerAdInfoList()!=null&&AdInfoMananger.getInstance().getBannerAdInfoList().size()!=0)
        {
            mBanner.setAdInfoList(AdInfoMananger.getInstance().getBannerAdInfoList());
        }

	}

	private void refresh() {
		// Engine events can arrive before init has created the message page, so the null check is
		// needed.
		if (mMessagePage != null) {
			mMessagePage.setRefreshing();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the thread pool. When its flag is true (a pull-down reply) it replaces cached page
	 * 0, which init later reads back through FeedsDataManager.getFeeds(0).
	 */
	private class SyncDbRunnable implements Runnable {

		private List<CSProto.FeedItem> mFeedList;
		private boolean mNeedSysnDb;

		public SyncDbRunnable(List<CSProto.FeedItem> list, boolean needSysnDb) {
			mFeedList = list;
			mNeedSysnDb = needSysnDb;
		}

		@Override
		public void run() {

			if (mNeedSysnDb) {
				FeedsDataManager.replaceFeedList(mFeedList, 0);
			}
		}
	}

}
