/*
 * Shows one community topic: a WebView renders the post body as HTML, and a ListView below it
 * holds the replies, with the WebView sitting inside the list header. init() reads the topic id
 * from the Intent and asks HttpHelper for the topic detail. The answer arrives in
 * handleHttpResponse, which stores it in mScData, loads the parsed HTML, and after a delay fills
 * the header and requests the first page of replies. All network results come back through
 * mHandler, keyed by a command code. Engine UI events registered in init and removed in onDestroy
 * let other screens insert, replace or delete reply rows and add reward users while the page is
 * open. Most click handlers read mScData, so they rely on a successful detail response having
 * arrived first.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.SortTypeDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.data.ArticleContentInfo;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.data.Web2AppJavaScriptInterface;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.ContentPaserManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.CommunityGenTieAdapter;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.DaShangUsersView;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.TagView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略详情页
 */
public class CommunityDetailFragment extends NewBaseActivity implements
		View.OnClickListener, UIEventListener {
	/**
	 * Intent extra keys read by getArugment and initArgument. KEY_TID is read as an int that
	 * defaults to 0. KEY_CONTENT, when not empty, replaces the title as the share text.
	 * KEY_NEED_SHOW_KEYBORD makes the header refresh open the reply publisher on its own.
	 */
	public static final String KEY_TID = "tid";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_NEED_SHOW_KEYBORD = "need_showkeybord";
	private static final int NUMBER_THIRTY_FOUR_DASHANG_USER = 34;
	private static final int MOST_DASHANG_USERS_NUM = 35;

	/**
	 * Header widgets below are bound in initHeader from the inflated header layout, not from the
	 * activity layout, so they exist only after initHeader has run.
	 */
	private WebView mWebView;
	private ListView mListView;
	private View mEmptyView;// 错误页面
	private View mLoadingView;
	private ViewSwitcher mBlackSwitcher;
	private TextView failedRefreshBtn;
	private ImageView mManagerAction;

	private TextView mFrom_zhuanqu;
	private TextView mBtnDelete;
	private TextView mTvJinghuaTips;
	private ImageView mBtnBack;
	private TextView mTvDashangCount;
	private TextView mDaShangTips;
	private ImageView mBtnDaShang;
	private DaShangUsersView mDaShangView;
	private RelativeLayout mPostList;
	private LayoutInflater mInflater;
	/**
	 * Holds the reply rows under the header. Its page state decides whether the scroll listener
	 * may request another page.
	 */
	private CommunityGenTieAdapter mAdapter;
	/**
	 * Optional share text passed in through KEY_CONTENT. When it is empty, sharing uses the topic
	 * title for both title and description.
	 */
	private String mSimpleContent;
	private TextView mZhengxu;
	private TextView mDaoxu;
	private View mLine, mLine2;
	private TagView mTagView;

	private View mAdLayout;
	private ImageView mAdPic;
	private ImageView mNoDataGentie;
	/**
	 * Paging cursors copied from the last successful post-list response. doLoadMore sends them
	 * back, and doRefresh sends null so the list starts over.
	 */
	private CSProto.PagingParam mTopPageParam;
	private CSProto.PagingParam mBottomPageParm;
	private Web2AppJavaScriptInterface mWeb2AppObject;
	/**
	 * Whether the current user has already liked the topic, taken from the detail response. It
	 * picks which click behaviour ivSupportStatus installs.
	 */
	private Boolean mIsSupported = true;
	/**
	 * Award amount from the last successful reward response. It is subtracted from the cached coin
	 * balance and shown in the success toast.
	 */
	private int mReduceEggnum = 0;
	private int mSupportNum;
	private static final String JS2JAVA_TAG = "jstojava";
	/**
	 * Reward count shown in the header. It is seeded from the detail's award times and raised by
	 * one locally on each successful reward or reward event, without asking the server again.
	 */
	private int mDaShangUsersNum;
	private boolean mNeedShowKeyBroad;
	private RelativeLayout mrelInput, mLin_support, mLin_share;
	private ImageView mIvSupport;
	private TextView mIvSupportNum;
	/**
	 * Positions in the community_tie_manager_action string array shown by showMoreDialog; a click
	 * position is compared with these to pick the action.
	 */
	private static final int MANAGER_ACTION_ADD_JING = 0;
	private static final int MANAGER_ACTION_DELETE_TIE = 1;
	private static final int MANAGER_ACTION_SILENCE = 2;
	/**
	 * Last detail response whose ret was 1. Delete, elite, silence, share and navigation handlers
	 * all read the game id or info from it, so they assume it is non-null.
	 */
	private CSProto.CommunityGetTopicDetailSC mScData;
	/**
	 * The current user's role in this topic's game, from the cached position list, falling back to
	 * GAME_POSITION_COMMON. Host or steward unlocks the manager menu and the silence action.
	 */
	private CSProto.eGamePosition mPosition;
	private ImageView mFristViewicon;
	private RelativeLayout mFristView;

	private static final String TEMPLATE_HTML = "show.html";
	/**
	 * Assigned in initView, but handleHttpResponse parses content through a local from
	 * ContentPaserManager.getInstance() instead of this field.
	 */
	private ContentPaserManager mContentPaserManager;
	private CSProto.TopicDetailInfo mDetailInfo = null;
	private boolean mHasAuthor = false;
	private boolean mIsFollowed = true;
	/**
	 * mTid is the id from the Intent, used for every request. mHostPostId is set from the detail
	 * info's tid and is the target when the author deletes their own post or replies.
	 */
	private int mTid, mHostPostId;
	/**
	 * Author of the topic, set from the detail response. The reply-row menus, navigation and the
	 * self checks compare user ids against it.
	 */
	private CSProto.StForumUser mUserInfo = null;// 楼主信息
	/**
	 * Image URLs gathered while parsing the post HTML. They are handed to the large-photo viewer
	 * when the page's script calls openLargePhoto.
	 */
	private ArrayList<String> picList = new ArrayList<String>();// 图片列表
	private boolean mIsJing;
	private MoreActionView mMoreAction;
	/**
	 * True when the last post-list page came back with no items. It is passed on to the reply
	 * publisher.
	 */
	private boolean mIsLastPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here. Views are bound and data is requested later, in
		// onActivityDisplayFinished.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_detail_layout);
	}

	@Override
	public void onActivityDisplayFinished() {
		// Setup waits until the activity is displayed, so every findViewById in init runs against
		// the finished layout.
		super.onActivityDisplayFinished();
		init();
	}

	/**
	 * Subscribes to engine UI events 1036, 1037, 1038, 1042 and 1043, which handleUIEvent
	 * dispatches. Each code must also be removed in unReigsterEvent, or the engine keeps a
	 * reference to this finished activity.
	 */
	private void registerEvent() {
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1036, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1037, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1042, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1043, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1038, this);
	}

	private void unReigsterEvent() {
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1036, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1037, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1042, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1043, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1038, this);
	}

	private void initArgument() {
		if (getIntent() != null) {
			// Both extras are optional. The keyboard flag defaults to false, and a missing content
			// extra leaves mSimpleContent null, which TextUtils.isEmpty treats as empty when
			// sharing.
			mNeedShowKeyBroad = getIntent().getBooleanExtra(
					KEY_NEED_SHOW_KEYBORD, false);
			mSimpleContent = getIntent().getStringExtra(KEY_CONTENT);
		}
	}

	private void init() {
		// getArugment must run before initHeader, because initHeader reads the saved sort type for
		// mTid. It returns false only when there is no Intent, and then the activity finishes
		// before any listener is registered.
		initArgument();
		boolean isArguOk = getArugment();
		if (!isArguOk) {
			finish();
			return;
		}
		registerEvent();
		// initView calls initHeader again for the header it adds to the list. Since that call runs
		// second, all header fields end up pointing at the second inflated header.
		initHeader();
		initView();
		setSlashFunction(0, R.id.community_detail_parent);
		// The first request of the page. Its 1008 response drives the WebView load, the header
		// refresh and the first post-list request.
		getCommunityDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unReigsterEvent();
	}

	private void initView() {
		mEmptyView = findViewById(R.id.list_empty);
		mLoadingView = findViewById(R.id.fullscreen_loading_indicator);
		mBlackSwitcher = (ViewSwitcher) findViewById(R.id.blank_vs);
		failedRefreshBtn = (TextView) findViewById(R.id.blank_refresh);
		// The retry button on the error page simply repeats the detail request; getCommunityDetail
		// hides the error view again before sending.
		failedRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCommunityDetail();
			}
		});
		mManagerAction = (ImageView) findViewById(R.id.managerAction);
		mManagerAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
		mBtnBack = (ImageView) findViewById(R.id.ivBack);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.addHeaderView(initHeader());
		mAdapter = new CommunityGenTieAdapter(this);
		mListView.setAdapter(mAdapter);
		// Loads the next page when the last row is visible. onScroll fires many times per gesture,
		// so the state is set to 1 before the request, and the state-0 check then blocks
		// duplicates until the response sets it back.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (mAdapter.getPageState() == 0) {
						mAdapter.updatePageState(1);
						doLoadMore();
					}
				}
			}
		});
		// The list starts in state 23, not 0, so scrolling an empty list cannot trigger doLoadMore
		// before the first post-list response has set the cursors.
		mAdapter.updatePageState(23);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header views take list positions before the adapter's rows. For example, with
				// one header, tapping list position 3 reads adapter item 2.
				CSProto.DataItem item = (CSProto.DataItem) mAdapter
						.getItem(position - mListView.getHeaderViewsCount());
				if (item != null && item.getId() > 0) {
					// Rows on layer 3 open the thread of their parent id; other rows open their
					// own id. Items with id 0 or less, including a null item, are ignored.
					if (item.getLayer() == CSProto.eDataLayer.DATA_LAYER_3) {
						IntentForwardUtils.gotoThreadDetailActivity(
								getContext(), item.getParentId(), mTid,
								mUserInfo.getUserId(),
								mScData.getInfo().getGameInfo().getGameId());
					} else {
						IntentForwardUtils.gotoThreadDetailActivity(
								getContext(), item.getId(), mTid,
								mUserInfo.getUserId(),
								mScData.getInfo().getGameInfo().getGameId());
					}
				}
			}
		});
		// Builds the "more" menu for a reply row. Each branch pairs a list of labels with an
		// action-code array of the same order, which doAction uses to turn a tapped position into
		// an action.
		mAdapter.setOnMoreClickListener(new CommunityGenTieAdapter.OnMoreClickListener() {
			@Override
			public void onMoreViewClick(View anthorView, final CSProto.DataItem dataItem,
					final CSProto.eDataLayer layerId) {
				final List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();

				// First case: the row's author is the topic author and not the logged-in user.
				// That user may be silenced by a host or steward, or else reported, and can be
				// replied to or deleted.
				if (CommonUtils.isLouzhu(mUserInfo.getUserId(),
						dataItem.getUserInfo().getUserId())
						&& CommonUtils.isNotLoginUserSelf(dataItem.getUserInfo()
								.getUserId())) {// 作为二层楼是楼主并且不是自己

					if (isHostOrSteward(mPosition)) { // 是版主或者管家
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_jubao,
								getString(R.string.silence_user)));
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
								getString(R.string.showmore_reply)));
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete,
								getString(R.string.msg_center_del)));
						// Codes by position: 5 is silence, 1 is reply, 2 is delete. The reporting
						// branch below uses 3 in place of 5.
						final int[] actions = new int[] { 5, 1, 2 };
						setMoreActionViewOnClick(list, actions, anthorView,
								dataItem, layerId);

					} else {
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_jubao,
								getString(R.string.bbs_reply_pop_jubao)));
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
								getString(R.string.showmore_reply)));
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete,
								getString(R.string.msg_center_del)));
						final int[] actions = new int[] { 3, 1, 2 };
						setMoreActionViewOnClick(list, actions, anthorView,
								dataItem, layerId);
					}
				} else if (CommonUtils.isCommentItemLoginUserSelf(dataItem
						.getUserInfo().getUserId())) {
					list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
							getString(R.string.showmore_reply)));
					list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete,
							getString(R.string.msg_center_del)));
					final int[] actions = new int[] { 1, 2 };
					setMoreActionViewOnClick(list, actions, anthorView,
							dataItem, layerId);
				} else { // 别人发的跟帖: 版主或管家可禁言和回复，其他人可举报和回复
					if (isHostOrSteward(mPosition)) {
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_jubao,
								getString(R.string.silence_user)));
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
								getString(R.string.showmore_reply)));
						final int[] actions = new int[] { 5, 1 };
						setMoreActionViewOnClick(list, actions, anthorView,
								dataItem, layerId);
					} else {
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_jubao,
								getString(R.string.bbs_reply_pop_jubao)));
						list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
								getString(R.string.showmore_reply)));
						final int[] actions = new int[] { 3, 1 };
						setMoreActionViewOnClick(list, actions, anthorView,
								dataItem, layerId);
					}
				}
			}
		});
		initWebView();
		mBtnBack.setOnClickListener(this);
		mContentPaserManager = new ContentPaserManager();
		initBottomBar();
	}

	/**
	 * 点击"..."管家版主的操作
	 */
	private void showMoreDialog() {
		// Manager menu for the whole topic. The button is shown only to hosts or stewards, and
		// only on topics whose author is not a V user.
		BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(getResources().getStringArray(
				R.array.community_tie_manager_action));
		BottomlistDialog.show();
		BottomlistDialog
				.setOnItemClick(new BottomListDialog.OnContentClickListener() {

					@Override
					public void onContentItemClick(int position) {
						if (position == MANAGER_ACTION_ADD_JING) {// 加精
							MobclickAgent.onEvent(getContext(), "227", "JJ");
							// Elite status comes from the stored detail. A topic already marked
							// elite can neither be marked again nor deleted from this menu, so
							// both branches stop at a toast.
							if (mScData.getInfo().getStatusSet().getElited()) {// 帖子已经加精了
								Toast.makeText(
										CommunityDetailFragment.this,
										getString(R.string.tie_already_jing),
										Toast.LENGTH_SHORT).show();
							} else {
								showJingNumList();
							}
						} else if (position == MANAGER_ACTION_DELETE_TIE) {// 删帖
							MobclickAgent.onEvent(getContext(), "227", "SC");
							if (mScData.getInfo().getStatusSet().getElited()) {// 帖子已经加精了，不能删除了
								Toast.makeText(
										CommunityDetailFragment.this,
										getString(R.string.tie_already_jing_cant_delete),
										Toast.LENGTH_SHORT).show();
							} else {
								showDelete();
							}
						} else if (position == MANAGER_ACTION_SILENCE) {// 禁言
							MobclickAgent.onEvent(getContext(), "227", "JY");
							// Silencing from this menu always targets the topic author, taken from
							// mScData.
							showSilenceTime(mScData.getInfo().getUserInfo()
									.getUserId());
						} else {
							BottomlistDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 禁言时间
	 * 
	 * @param userId
	 */
	private void showSilenceTime(final int userId) {
		// Prefers the silence durations cached in StewardAddJingOrSilenceNumManager. When that
		// list is null or empty, it falls back to the community_silence_user string array.
		if (StewardAddJingOrSilenceNumManager.getInstance()
				.getSilenceDayList() != null
				&& StewardAddJingOrSilenceNumManager.getInstance()
						.getSilenceDayList().size() > 0) {
			List<CSProto.ConfigNumItem> silenceDaylist = StewardAddJingOrSilenceNumManager
					.getInstance().getSilenceDayList();
			String[] choosedayNumList = new String[silenceDaylist.size()];
			String[] chooseDayList = new String[silenceDaylist.size()];
			for (int i = 0; i < silenceDaylist.size(); i++) {
				choosedayNumList[i] = String.valueOf(silenceDaylist.get(i)
						.getNum());
				// Durations are in hours. Under 24 they are labelled as hours; otherwise they are
				// divided by 24 with integer division, so 72 shows as 3 days and 36 as 1 day. The
				// raw hour strings travel alongside for the request.
				if (silenceDaylist.get(i).getNum() < 24) {
					chooseDayList[i] = String.valueOf(silenceDaylist.get(i)
							.getNum()) + "小时";
				} else {
					chooseDayList[i] = String.valueOf(silenceDaylist.get(i)
							.getNum() / 24) + "天";
				}
			}
			showChooseSilendayList(chooseDayList, userId, choosedayNumList);
		} else {
			String[] locationList = getResources().getStringArray(
					R.array.community_silence_user);
			String[] chooseDayList = new String[locationList.length];
			for (int i = 0; i < locationList.length; i++) {
				// The fallback resource strings must parse as integers; any other entry makes
				// Integer.parseInt throw.
				if (Integer.parseInt(locationList[i]) < 24) {// 无缓存的转换
					chooseDayList[i] = locationList[i] + "小时";
				} else {
					chooseDayList[i] = String.valueOf(Integer
							.parseInt(locationList[i]) / 24) + "天";
				}
			}
			showChooseSilendayList(chooseDayList, userId, locationList);
		}
	}

	/**
	 * 禁言时长列表
	 * 
	 * @param chooseDay
	 * @param userId
	 * @param locationList
	 */
	private void showChooseSilendayList(String[] chooseDay, final int userId,
			final String[] locationList) {
		BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(chooseDay);
		BottomlistDialog.show();
		BottomlistDialog
				.setOnItemClick(new BottomListDialog.OnContentClickListener() {

					@Override
					public void onContentItemClick(int position) {
						makeSureToSilenceUser(userId,
								Integer.parseInt(locationList[position]));
					}
				});
	}

	/**
	 * 确认禁言
	 */
	private void makeSureToSilenceUser(final int userId, final int silenceTime) {
		DialogUtils.show2BtnDialog(this, getString(R.string.silence_user_sure),
				getString(R.string.sure_to_delete),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog stays up until handleHttpResponse removes it. The
						// result returns as command 1810.
						showProgressDialog();
						HttpHelper.makeUsersNoTalk(mHandler, userId,
								silenceTime,
								mScData.getInfo().getGameInfo().getGameId());
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 确定删帖
	 */
	private void showDelete() {
		DialogUtils.show2BtnDialog(this, getString(R.string.sure_for_delete),
				getString(R.string.sure_to_delete),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						// Deletes the whole topic as layer 1 using mTid. A success for layer 1
						// finishes the activity in handleHttpResponse.
						HttpHelper
								.deleteContent(
										mHandler,
										CSProto.eDataLayer.DATA_LAYER_1,
										mTid,
										mScData.getInfo().getGameInfo()
												.getGameId(), CSProto.eBodyType.BODY_TYPE_COMMUNITY);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 加精楼主设置的硬币数量列表
	 */
	private void showJingNumList() {
		// Reward-coin amounts for marking elite come from the cached config when it has entries.
		// Each label is formatted with the wanbadan_num string and the matching int is kept by
		// index.
		if (StewardAddJingOrSilenceNumManager.getInstance().getJingNumList() != null
				&& StewardAddJingOrSilenceNumManager.getInstance()
						.getJingNumList().size() > 0) {// 有缓存的
			List<CSProto.ConfigNumItem> jingNumlist = StewardAddJingOrSilenceNumManager
					.getInstance().getJingNumList();
			String[] chooseJingList = new String[jingNumlist.size()];
			final int[] wanbaNumList = new int[jingNumlist.size()];
			for (int i = 0; i < jingNumlist.size(); i++) {
				chooseJingList[i] = String.format(
						getContext().getResources().getString(
								R.string.wanbadan_num), jingNumlist.get(i)
								.getNum());
				wanbaNumList[i] = jingNumlist.get(i).getNum();
			}
			showChooseJingNumList(chooseJingList, wanbaNumList);
		} else {// 无缓存的
			// Fallback amounts come from the community_add_jing_wanbaegg array, parsed to ints by
			// index. The dialog is given those resource strings as its labels.
			String[] jingNumlist = getResources().getStringArray(
					R.array.community_add_jing_wanbaegg);
			String[] chooseJingList = new String[jingNumlist.length];
			final int[] wanbaNumList = new int[jingNumlist.length];
			for (int i = 0; i < jingNumlist.length; i++) {
				chooseJingList[i] = String.format(
						getContext().getResources().getString(
								R.string.wanbadan_num), jingNumlist[i]);
				wanbaNumList[i] = Integer.parseInt(jingNumlist[i]);
			}
			showChooseJingNumList(
					getResources().getStringArray(
							R.array.community_add_jing_wanbaegg), wanbaNumList);
		}
	}

	/**
	 * 加精硬币数量选择列表
	 * 
	 * @param wanbaEggList
	 * @param wanbaNumlist
	 */
	private void showChooseJingNumList(final String[] wanbaEggList,
			final int[] wanbaNumlist) {
		BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(wanbaEggList);
		BottomlistDialog.show();
		BottomlistDialog
				.setOnItemClick(new BottomListDialog.OnContentClickListener() {

					@Override
					public void onContentItemClick(int position) {
						// Positions past the label array only dismiss the dialog. A valid position
						// sends the amount at the same index, and the reply comes back as command
						// 1809.
						if (position < wanbaEggList.length) {
							int wabbaEggNum = wanbaNumlist[position];
							HttpHelper.addElite(mHandler,
									CSProto.eBodyType.BODY_TYPE_COMMUNITY, mTid, wabbaEggNum,
									mScData.getInfo().getGameInfo()
											.getGameId());
						} else {
							BottomlistDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Wraps a reply row's menu. The click position is mapped through the actions array, which must
	 * line up with list index by index.
	 */
	private void setMoreActionViewOnClick(List<MoreActionView.MoreActionItem> list,
			final int[] actions, View anthorView, final CSProto.DataItem dataItem,
			final CSProto.eDataLayer layerId) {
		final MoreActionView moreActionView = new MoreActionView(getContext(),
				anthorView, list);
		moreActionView
				.setOnActionListener(new MoreActionView.OnActionClickLister() {

					@Override
					public void onItemClick(int postion) {
						doAction(postion, actions, moreActionView, dataItem,
								layerId);
					}
				});
	}

	private void doAction(int postion, final int[] actions,
			final MoreActionView moreActionView, final CSProto.DataItem dataItem,
			final CSProto.eDataLayer layerId) {
		// For example, with actions {5, 1, 2}, position 0 gives 5 and opens the silence durations
		// for the row's author. Any code not listed only hides the menu.
		int action = actions[postion];

		if (action == 1) {
			reply(dataItem);
		} else if (action == 2) {
			Delete(dataItem, layerId);
		} else if (action == 3) {
			report(dataItem);
		} else if (action == 5) {
			showSilenceTime(dataItem.getUserInfo().getUserId());
		} else {
			moreActionView.setVisibility(View.GONE);
		}
	}

	/**
	 * more item：举报
	 * 
	 * @param dataItem
	 */
	private void report(CSProto.DataItem dataItem) {
		// Reporting needs a login. Without one, the login flow starts and no report screen opens.
		if (LoginManager.getInstance().isLogin()) {
			IntentForwardUtils.gotoReportActivity(getContext(),
					dataItem.getId(), 2, false);
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	/**
	 * item：删除
	 */
	private void Delete(final CSProto.DataItem dataItem, final CSProto.eDataLayer layerId) {
		DialogUtils.show2BtnDialog(getContext(),
				getString(R.string.sure_for_delete),
				getString(R.string.sure_to_delete),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						// Deletes a single reply at the layer of the row. A non-layer-1 success
						// removes the row from the adapter without reloading.
						HttpHelper
								.deleteContent(
										mHandler,
										layerId,
										dataItem.getId(),
										mScData.getInfo().getGameInfo()
												.getGameId(), CSProto.eBodyType.BODY_TYPE_COMMUNITY);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void reply(CSProto.DataItem dataItem) {
		if (LoginManager.getInstance().isLogin()) {
			// A layer-2 row is replied to in its own thread. Deeper rows open their parent's
			// thread. Both pass true as the last argument and use mHostPostId for the topic.
			if (dataItem.getLayer() == CSProto.eDataLayer.DATA_LAYER_2) {// 二楼
				IntentForwardUtils.gotoThreadDetailActivity(getContext(),
						dataItem.getId(), mHostPostId, mUserInfo.getUserId(),
						mScData.getInfo().getGameInfo().getGameId(), true);
			} else {
				IntentForwardUtils.gotoThreadDetailActivity(getContext(),
						dataItem.getParentId(), mHostPostId,
						mUserInfo.getUserId(), mScData.getInfo().getGameInfo()
								.getGameId(), true);
			}
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	private void initBottomBar() {
		// Bottom bar views. The input and like clicks are wired later, in handleBottomBar and
		// ivSupportStatus, once the detail has loaded.
		mrelInput = (RelativeLayout) findViewById(R.id.relInput);
		mLin_support = (RelativeLayout) findViewById(R.id.lin_support);
		mIvSupport = (ImageView) findViewById(R.id.ivSupport);
		mIvSupportNum = (TextView) findViewById(R.id.ivSupportNum);
		mLin_share = (RelativeLayout) findViewById(R.id.lin_share);
		mLin_share.setOnClickListener(this);
	}

	private View initHeader() {
		// Inflates a new header each time it is called and rebinds every header field to it. All
		// dynamic parts start GONE until refreshHeader decides what to show.
		mInflater = LayoutInflater.from(this);
		View header = mInflater.inflate(
				R.layout.community_detail_header_layout, null, false);
		mWebView = (WebView) header.findViewById(R.id.content_webview);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mTvJinghuaTips = (TextView) header.findViewById(R.id.jinghua_tips);
		mTvJinghuaTips.setVisibility(View.GONE);
		mBtnDaShang = (ImageView) header.findViewById(R.id.btn_reward);
		mBtnDaShang.setVisibility(View.GONE);
		mTagView = (TagView) header.findViewById(R.id.tag_view);
		mTagView.setVisibility(View.GONE);
		mTagView.setOnTagNameClickListener(new TagView.OnTagNameClickListener() {

			@Override
			public void OnTagNameClick(CSProto.TagItem tagItem) {
				MobclickAgent.onEvent(getContext(), "215", "TZNBQ");
				IntentForwardUtils.gotoBrowseTagActivity(getContext(), tagItem);
			}
		});
		mTvDashangCount = (TextView) header.findViewById(R.id.reward_count);
		mDaShangTips = (TextView) header.findViewById(R.id.reward_tips);
		mLine = header.findViewById(R.id.line);
		mLine2 = header.findViewById(R.id.line2);
		mTvDashangCount.setVisibility(View.GONE);
		mDaShangTips.setVisibility(View.GONE);
		mBtnDelete = (TextView) header.findViewById(R.id.delete);
		mBtnDelete.setVisibility(View.GONE);
		mPostList = (RelativeLayout) header.findViewById(R.id.postList);
		mDaShangView = (DaShangUsersView) header
				.findViewById(R.id.dashang_user_view);
		mDaShangView.setVisibility(View.GONE);
		mBtnDelete.setOnClickListener(this);
		mNoDataGentie = (ImageView) header.findViewById(R.id.icon_comment);
		mFrom_zhuanqu = (TextView) header.findViewById(R.id.from_zq);
		mZhengxu = (TextView) header.findViewById(R.id.zhengxu_view);
		mZhengxu.setOnClickListener(this);
		mDaoxu = (TextView) header.findViewById(R.id.daoxue_view);
		mDaoxu.setOnClickListener(this);
		mAdLayout = header.findViewById(R.id.ad_layout);
		mAdPic = (ImageView) header.findViewById(R.id.ad_info);
		mFristViewicon = (ImageView) header.findViewById(R.id.fristViewIcon);
		// The highlighted sort button reflects the order saved for this topic, so mTid must
		// already be set.
		CSProto.eSequenceType sequenceType = SortTypeDataManager.getInstance()
				.getSortType(mTid);
		if (sequenceType == CSProto.eSequenceType.SEQUENCE_TYPE_POSITIVE) {
			mZhengxu.setSelected(true);
			mDaoxu.setSelected(false);
		} else {
			mZhengxu.setSelected(false);
			mDaoxu.setSelected(true);
		}
		return header;
	}

	private void refreshAdInfo() {
		// The ad layout stays hidden until the image has loaded, so a failed or cancelled load
		// never shows an empty slot. No ad at all keeps it GONE.
		final CSProto.AdInfo adInfo = AdInfoMananger.getInstance()
				.getAavailableAdInfo(CSProto.eAdPlace.Article_Bottom);
		if (adInfo != null) {
			mAdLayout.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(adInfo.getMainPicUrl(),
					mAdPic, ImageLoaderUtils.sNormalOption,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							// Runs only after a successful load; the click listener set below
							// works only then, since the view is hidden before that.
							mAdLayout.setVisibility(View.VISIBLE);
							mAdPic.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					});
			mAdPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentForwardUtils.gotoAdLink(getContext(),
							adInfo.getClickUrl());
				}
			});
		} else {
			mAdLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏全屏加载界面
	 */
	private void hideFullScreenLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * 显示错误页面
	 */
	private void showFailView() {
		mEmptyView.setVisibility(View.VISIBLE);
		// Child 1 of the switcher is the failure page with the retry button.
		mBlackSwitcher.setDisplayedChild(1);
	}

	private void getCommunityDetail() {
		// Hides the error page first, so a retry from there shows no stale failure while the
		// request runs.
		mEmptyView.setVisibility(View.GONE);
		HttpHelper.getTopicDetail(mHandler, mTid);
	}

	/**
	 * 显示“是否支持”按钮的状态
	 * 
	 * @param isSupported
	 */
	private void ivSupportStatus(boolean isSupported) {
		// When already liked, the icon is disabled and a click only tells the user so, or starts
		// login. Otherwise a logged-in click sends the like request, answered as command 1006.
		if (isSupported) {
			mIvSupport.setEnabled(false);
			mLin_support.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getContext(), "221", "TZNDZ");
					if (LoginManager.getInstance().isLogin()) {
						Toast.makeText(CommunityDetailFragment.this,
								getString(R.string.already_support),
								Toast.LENGTH_SHORT).show();
					} else {// 未登陆
						LoginManager.getInstance().doLogin(getContext());
					}
				}
			});
		} else {
			mIvSupport.setEnabled(true);
			mLin_support.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LoginManager.getInstance().isLogin()) {
						HttpHelper.sendCommunityLike(mHandler, mTid);
					} else {
						LoginManager.getInstance().doLogin(getContext());
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The author's own delete button uses mHostPostId at layer 1, unlike the menu delete,
		// which uses mTid.
		if (id == R.id.delete) {// 删帖
			DialogUtils.show2BtnDialog(this,
					getString(R.string.sure_for_delete),
					getString(R.string.sure_to_delete),
					getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressDialog();
							HttpHelper.deleteContent(mHandler,
									CSProto.eDataLayer.DATA_LAYER_1, mHostPostId,
									mScData.getInfo().getGameInfo().getGameId(),
									CSProto.eBodyType.BODY_TYPE_COMMUNITY);
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		else if (id == R.id.ivBack) {// 返回按钮
			// Leaving with the back button also clears the first-use flag, so the hint icon is not
			// shown next time.
			AppEngine.getInstance().getSettings()
					.setFristUseCommunityDetail(false);
			finish();
		}else if(id==R.id.zhengxu_view){
			// Both sort buttons clear the list at once, save the order per topic and reload from
			// the start. The progress dialog closes when the 1009 response arrives.
			showProgressDialog();
			mAdapter.clearList();
			mZhengxu.setSelected(true);
			mDaoxu.setSelected(false);
			SortTypeDataManager.getInstance().addSortType(mTid,
					CSProto.eSequenceType.SEQUENCE_TYPE_POSITIVE);
			doRefresh();
		} else if(id==R.id.daoxue_view){
			showProgressDialog();
			mAdapter.clearList();
			mZhengxu.setSelected(false);
			mDaoxu.setSelected(true);
			SortTypeDataManager.getInstance().addSortType(mTid,
					CSProto.eSequenceType.SEQUENCE_TYPE_REVERSE);
			doRefresh();
		} else if (id == R.id.lin_share) {// 分享
			// Both share calls use the same arguments apart from the description: the title, or
			// mSimpleContent when it was passed in.
			if (TextUtils.isEmpty(mSimpleContent)) {

				IntentForwardUtils.gotoShareActivity(getContext(),
						mScData.getInfo().getTid(),
						mScData.getInfo().getTitle(),
						mScData.getInfo().getTitle(),
						mScData.getInfo().getShareUrl(), false,
						1,
						1, 0, mScData.getInfo().toByteArray());
			} else {
				IntentForwardUtils.gotoShareActivity(getContext(),
						mScData.getInfo().getTid(),
						mScData.getInfo().getTitle(), mSimpleContent,
						mScData.getInfo().getShareUrl(), false,
						1,
						1, 0, mScData.getInfo().toByteArray());
			}
		} else if (id == R.id.fristViewIcon) {// 攻略详情页点击消失
			mFristViewicon.setVisibility(View.GONE);
			AppEngine.getInstance().getSettings()
					.setFristUseCommunityDetail(false);
		}
	}

	private void initDaShangView(final CSProto.CommunityGetTopicDetailSC sc) {
		// The count text comes from mDaShangUsersNum, and the avatars from the award-user list of
		// the given response.
		mTvDashangCount.setText(String.valueOf(mDaShangUsersNum));
		mDaShangView.setAdapterList(getContext(), sc.getInfo()
				.getAwardUsersList(), true);
		mDaShangView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first 15 positions open a user's profile. Any later position opens the full
				// reward-user list for this topic.
				if (position < 15) {
					CSProto.UserMiniInfo info = mDaShangView.getItem(position);
					IntentForwardUtils.gotoUserCenterActivity(getContext(),
							info.getUid(), String.valueOf(info.getYsxUid()),
							info.getUserFlag().getNumber(), 0);
				} else {
					IntentForwardUtils.gotoMoreDashangUsersActivity(getContext(),
							mTid, sc.getInfo().getTitle(), sc.getInfo().getUserInfo().getUserName(), sc.getInfo().getUserInfo().getUserId());
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// JavaScript must be enabled, because the rendered post calls back through JSInvokeClass
		// under the name in JS2JAVA_TAG.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setAppCachePath(CommonUtils.getWebCachePath());
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.setWebViewClient(new MyWebviewCient());
		mWebView.addJavascriptInterface(new JSInvokeClass(), JS2JAVA_TAG);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	@Override
	public void handleUIEvent(Message msg) {
		// Engine UI events registered in registerEvent. Each case checks msg.obj's type before
		// casting, so a payload of the wrong type is ignored.
		switch (msg.what) {
		case 1036:// 评论成功后往前端插入fakemsg
			if (msg.obj != null && msg.obj instanceof CSProto.DataItem) {
				CSProto.DataItem dataItem = (CSProto.DataItem) msg.obj;
				createGentieFakeMsg(dataItem);
			}
			break;
		case 1037:// 进入详情页面回复后从前端获取个人的一楼信息
			if (msg.obj != null && msg.obj instanceof CSProto.DataItem) {
				CSProto.DataItem dataItem = (CSProto.DataItem) msg.obj;
				replaceGentieFakeMsg(dataItem);
			}
			break;
		case 1038:
			// 1038 drops any placeholder replies the adapter is holding.
			if (mAdapter != null) {
				mAdapter.clearFakeMsg();
			}
			break;
		case 1042:// 删除二层楼，更新列表
			if (msg.obj != null && msg.obj instanceof CSProto.DeleteObjectSC) {
				CSProto.DeleteObjectSC sc = (CSProto.DeleteObjectSC) msg.obj;
				mAdapter.deletePostCommentItem(sc.getId());
			}
			break;
		case 1043:// 打赏成功后从前端获取新的用户加入到打赏列表
			if (msg.obj != null && msg.obj instanceof CSProto.UserMiniInfo) {
				CSProto.UserMiniInfo info = (CSProto.UserMiniInfo) msg.obj;
				// A reward made elsewhere raises the local count and adds the payload user to the
				// avatar strip.
				refreshDaShagnTitle();
				mDaShangView.addNewDaShangUSer(info);
			}
			break;
		default:
			break;
		}
	}

	private void refreshDaShagnTitle() {
		// Raises the count locally by one; the server is not asked again.
		mDaShangUsersNum++;
		mTvDashangCount.setText(String.valueOf(mDaShangUsersNum));
	}

	private void createGentieFakeMsg(CSProto.DataItem dataItem) {
		CSProto.eSequenceType sequenceType = SortTypeDataManager.getInstance()
				.getSortType(mTid);
		// In normal order the placeholder goes to the end and the list scrolls to the last row. In
		// reverse order it is inserted first and the list scrolls to the top.
		if (sequenceType == CSProto.eSequenceType.SEQUENCE_TYPE_POSITIVE) {
			mAdapter.addFakeMsg(dataItem, false);
			setSelection(mAdapter.getCount());
		} else {
			mAdapter.addFakeMsg(dataItem, true);
			setSelection(0);
		}
	}

	private void setSelection(final int postion) {
		// Posted with a 100 ms delay instead of being called directly, so the selection runs after
		// the current message has finished handling the adapter change.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.setSelection(postion);
			}
		}, 100);
	}

	/**
	 * 发帖成功后替换fakemsg
	 */
	private void replaceGentieFakeMsg(CSProto.DataItem data) {
		mAdapter.replaceFakeMsg(data);
	}

	private void lazyRefreshUi() {
		// The header refresh and the first post-list request wait 500 ms after the WebView load
		// was posted. Both read mScData and mUserInfo, which the 1008 handler has already set.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshHeader();
				doRefresh();
			}
		}, 500);
	}

	private void refreshHeader() {
		mLine.setVisibility(View.VISIBLE);
		mLine2.setVisibility(View.VISIBLE);
		// The elite tip shows the bonus number from the detail response. mIsJing is set from the
		// detail and not updated after a successful elite action here.
		if (mIsJing) {// 如果是加精的,显示提示语
			mTvJinghuaTips.setVisibility(View.VISIBLE);
			mTvJinghuaTips.setText(String.format(getContext().getString(
					R.string.jinghua_tips_content, mScData.getInfo()
							.getBonusInfo().getNum())));
		} else {
			mTvJinghuaTips.setVisibility(View.GONE);
		}
		// The delete button appears only when the logged-in user id equals the topic author's id.
		if (AppEngine.getInstance().getSettings().getUserId() == mUserInfo
				.getUserId()) {// 如果是自己
			mBtnDelete.setVisibility(View.VISIBLE);
		} else {
			mBtnDelete.setVisibility(View.GONE);
		}
		mFrom_zhuanqu.setVisibility(View.VISIBLE);
		AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mScData.getInfo().getGameInfo().getGameId());
		// Posts by V users link to the public-account list. Others show the game name and link to
		// that game's zone.
		if (isAuthedUser(mScData.getInfo().getUserInfo())) {
			mFrom_zhuanqu.setText(String.valueOf(WBApplication.getSelf()
					.getString(R.string.from_vuser)));
			mFrom_zhuanqu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentForwardUtils.gotoPublicNumberAccountListActivity(getContext());
				}
			});
		} else {
			mFrom_zhuanqu.setText(String.format(WBApplication.getSelf()
					.getString(R.string.from_zq), mScData.getInfo().getGameInfo().getGameName()));
			mFrom_zhuanqu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentForwardUtils.gotoZqActivity(getContext(), mScData.getInfo().getGameInfo().getGameId(), mScData.getInfo().getGameInfo().getYsxGameId(),
							mScData.getInfo().getGameInfo().getGameName());
				}
			});
		}
		mBtnDaShang.setVisibility(View.VISIBLE);
		// Rewarding needs a login and is refused for the author's own topic. The amounts come from
		// the award_choose_num array, whose entries must parse as ints.
		mBtnDaShang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "220", "TZLDS");
				if (LoginManager.getInstance().isLogin()) {
					if (AppEngine.getInstance().getSettings().getUserId() == mUserInfo.getUserId()) {
						Toast.makeText(CommunityDetailFragment.this, R.string.cant_reward_self, Toast.LENGTH_SHORT).show();
					} else {// 展现列表选择打赏的蛋数
						String[] playList = getResources().getStringArray(R.array.award_choose_num);
						String[] jingList = new String[playList.length];
						final int[] jingNumList = new int[playList.length];
						for (int i = 0; i < playList.length; i++) {
							jingList[i] = String.format(getContext()
									.getResources().getString(
											R.string.wanbadan_num),
									playList[i]);
							jingNumList[i] = Integer.parseInt(playList[i]);
						}
						BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
						BottomlistDialog.setData(jingList);
						BottomlistDialog.show();
						BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {

							@Override
							public void onContentItemClick(int position) {
								int value = jingNumList[position];
								// The balance check uses the locally cached coin count, so a short
								// balance is refused before any request. A sent request is
								// answered as command 1005.
								if (AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins() >= value) {
									HttpHelper.CommunityAward(mHandler, mTid, value);
								} else {
									Toast.makeText(CommunityDetailFragment.this, R.string.egg_not_enough, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				} else {// 未登陆
					LoginManager.getInstance().doLogin(getContext());
				}
				// Any tap on the reward button, whether logged in or not, hides the first-use hint
				// and clears its flag.
				mFristViewicon.setVisibility(View.GONE);
				AppEngine.getInstance().getSettings()
						.setFristUseCommunityDetail(false);
			}
		});

		// With no rewards yet, only the no-reward tip shows. Otherwise the count, the avatar strip
		// and its click handling are set up through initDaShangView.
		if (mDaShangUsersNum == 0) {
			mDaShangTips.setVisibility(View.VISIBLE);
			mDaShangTips.setText(R.string.noone_award);
			mTvDashangCount.setVisibility(View.GONE);
			mDaShangView.setVisibility(View.GONE);
		} else {
			mDaShangTips.setVisibility(View.VISIBLE);
			mDaShangTips.setText(R.string.dashang_tips);
			mTvDashangCount.setVisibility(View.VISIBLE);
			mDaShangView.setVisibility(View.VISIBLE);
			initDaShangView(mScData);
		}
		mPostList.setVisibility(View.VISIBLE);
		refreshFristView();
		refreshTagView(mScData.getInfo().getTagsList());
		refreshAdInfo();
		showPublishGentieFragment();
	}

	/**
	 * 刷新首次提示
	 */
	private void refreshFristView() {
		// The hint icon shows while the first-use setting is true. Tapping it reaches onClick,
		// which hides it and clears the flag.
		if (AppEngine.getInstance().getSettings().isFristUseCommunityDetail()) {
			mFristViewicon.setVisibility(View.VISIBLE);
			mFristViewicon.setOnClickListener(this);
		}
	}

	private void showPublishGentieFragment() {
		// Opens the reply publisher 500 ms after the header refresh, only when the caller asked
		// for it. mIsLastPage is passed as it stands at that moment.
		if (mNeedShowKeyBroad) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					IntentForwardUtils.gotoPublishGenTieActivity(getContext(), mTid,
							AppEngine.getInstance().getSettings().getUserId() == mScData.getInfo().getUserInfo().getUserId(),
							mIsLastPage);
				}
			}, 500);
		}
	}

	private boolean getArugment() {
		// Returns true whenever an Intent exists, even without KEY_TID. In that case mTid stays 0
		// and the detail request goes out with 0.
		boolean hasArgument = false;
		if (getIntent() != null) {
			mTid = getIntent().getIntExtra(KEY_TID, 0);
			hasArgument = true;
		}
		return hasArgument;
	}

	/**
	 * Carries the HTML into a posted task, so the WebView is loaded from mHandler rather than
	 * inside the response handler.
	 */
	private class LoadDataRunnable implements Runnable {

		String text;

		public LoadDataRunnable(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			if (mWebView != null) {
				// The null base URL and history URL mean the HTML is loaded on its own; links
				// inside it reach MyWebviewCient.
				mWebView.loadDataWithBaseURL(null, text, "text/html", "utf-8",
						null);
			}
		}

	}

	/**
	 * True only for GAME_POSITION_HOST and GAME_POSITION_STEWARD. A null position gives false.
	 */
	private boolean isHostOrSteward(CSProto.eGamePosition position) {
		return position == CSProto.eGamePosition.GAME_POSITION_HOST
				|| position == CSProto.eGamePosition.GAME_POSITION_STEWARD;
	}

	private void handleCommunityTopiList(CSProto.CommunityGetTopicDetailSC sc) {
		if (sc == null
				|| sc.getRet().getNumber() != 1) {
			Toast.makeText(this,
					WBApplication.getSelf().getString(R.string.sys_error),
					Toast.LENGTH_LONG).show();
		}
	}

	private void refreshTagView(List<CSProto.TagItem> tagItems) {
		mTagView.setData(tagItems);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// Every response closes the progress dialog first, whatever the command, so each path that
		// opens it relies on a response or a failure message arriving.
		removeProgressDialog();
		if (checkNetworkMsg(msg)) {
			// On success, arg1 holds the command code and obj holds the matching response; each
			// branch casts obj to that command's type.
			if (msg.arg1 == 1008) {
				CSProto.CommunityGetTopicDetailSC sc = (CSProto.CommunityGetTopicDetailSC) msg.obj;
				if (sc == null
						|| sc.getRet().getNumber() != 1) {
					// Return code 18 shows the topic-deleted toast and finishes. Any other
					// failure, or a null response, shows the error page with the retry button.
					if (sc != null && sc.getRet().getNumber() == 18) {
						Toast.makeText(this, getString(R.string.topic_tie_deleted),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						hideFullScreenLoadingView();
						showFailView();
					}
					return;
				} else {
					mScData = sc;
					// The user's role comes from the cached position list for this game. A game
					// with no entry is treated as a common user.
					if (StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(
							sc.getInfo().getGameInfo().getGameId()) != null) {
						mPosition = StewardAddJingOrSilenceNumManager
								.getInstance()
								.getGamePositionList(
										sc.getInfo().getGameInfo().getGameId())
								.getPosition();
					} else {
						mPosition = CSProto.eGamePosition.GAME_POSITION_COMMON;
					}
					if ((isHostOrSteward(mPosition) && !isAuthedUser(mScData.getInfo().getUserInfo()))) {// 是版主和管家并且不是大v的贴
						mManagerAction.setVisibility(View.VISIBLE);
					} else {
						mManagerAction.setVisibility(View.GONE);
					}
					// These fields must all be set before lazyRefreshUi runs, because
					// refreshHeader and the click handlers read them without null checks.
					mHostPostId = sc.getInfo().getTid();
					mDetailInfo = sc.getInfo();
					mUserInfo = sc.getInfo().getUserInfo();
					mHasAuthor = sc.hasInfo();
					mDaShangUsersNum = sc.getInfo().getAwardTimes();
					mSupportNum = sc.getInfo().getLikeNum();
					mIsSupported = sc.getInfo().getStatusSet().getLiked();
					ivSupportStatus(mIsSupported);
					mIvSupportNum.setText("/" + String.valueOf(mSupportNum));
					mIsJing = sc.getInfo().getStatusSet().getElited();
					// 从用户信息中判断是否关注
					if (mUserInfo.getRelations().getNumber() == 4
							|| mUserInfo.getRelations().getNumber() == 2) {
						mIsFollowed = false;
					} else {
						mIsFollowed = true;
					}
					// The follow flag is false when the author's relation number is 4 or 2, and
					// true otherwise. The parser receives it with the author and the detail to
					// build the page HTML and collect its image URLs.
					ContentPaserManager mContentPaserManager = ContentPaserManager.getInstance();
					ArticleContentInfo contentInfo = mContentPaserManager
							.loadCommunityDetailContent(getContext(),
									mUserInfo, mIsFollowed, mDetailInfo);
					// Image URLs are appended to picList, so a second successful detail response
					// would add them again after the first set.
					picList.addAll(contentInfo.getPicList());	
					mHandler.post(new LoadDataRunnable(contentInfo.getHtml()));
					handleBottomBar(sc.getInfo().getUserInfo().getUserId());
					// The bottom input is wired with the author's id, so the publisher can be told
					// whether the replier is the author.
					lazyRefreshUi();
				}

			} else if (msg.arg1 == 1009) {
				CSProto.CommunityGetPostListSC sc = (CSProto.CommunityGetPostListSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					handleCommunityPostList(sc);
					// A page with items reopens loading with state 0. An empty page sets 25, which
					// the scroll listener does not accept, so no further automatic load happens.
					if(sc.getItemsCount()!=0){
						mAdapter.updatePageState(0);
					}else{
						mAdapter.updatePageState(25);
					}
					// Cursors are replaced on every successful page, and doLoadMore continues from
					// these values.
					mTopPageParam = sc.getTop();
					mBottomPageParm = sc.getBottom();
					// The no-replies icon depends on the adapter's total count after merging, not
					// on the size of this page.
					mNoDataGentie.setVisibility(mAdapter.getCount() <= 0 ? View.VISIBLE
							: View.GONE);
				} else {
					// A failed page resets the state to 0, so the next scroll to the bottom can
					// try again.
					mAdapter.updatePageState(0);
					Toast.makeText(this,
							getString(R.string.sys_error_gentie),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1006) {// 是否支持
				CSProto.CommunityLikeSC sc = (CSProto.CommunityLikeSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(this, R.string.article_support_suc,
							Toast.LENGTH_SHORT).show();
					// The like count is raised locally by one and the button switches to its
					// already-liked behaviour, with no reload.
					mSupportNum = mSupportNum + 1;
					mIvSupportNum.setText("/" + String.valueOf(mSupportNum));
					ivSupportStatus(true);
				} else {
					Toast.makeText(this,
							R.string.article_support_fail,
							Toast.LENGTH_SHORT).show();
				}

			} else if (msg.arg1 == 1808) {
				CSProto.DeleteObjectSC sc = (CSProto.DeleteObjectSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(this, R.string.dalete_post_suc,
							Toast.LENGTH_SHORT).show();
					if (sc.getLayer() == CSProto.eDataLayer.DATA_LAYER_1) {// 如果是一楼
						// The topic-deleted event is dispatched right after finish(); finish only
						// marks the activity to close, so this code still runs.
						finish();
						sendDeleteTopicTieEvent(sc.getId());
					} else {
						mAdapter.deletePostCommentItem(sc.getId());
					}
				} else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(),
							R.string.power_not_enough,
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(this,
							R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(this, R.string.sys_error,
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1005) {
				CSProto.CommunityAwardSC sc = (CSProto.CommunityAwardSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// The cached coin balance drops by the amount the server reports, not the
					// amount chosen in the dialog.
					mReduceEggnum = sc.getAwardNum();
					AppEngine
							.getInstance()
							.getLoginInfoManager()
							.setWanbaEgge(
									AppEngine
											.getInstance()
											.getLoginInfoManager()
											.getUserInfos().getForumUserInfo()
											.getGoldCoins() - mReduceEggnum);

					// When the header was showing the no-reward state, the count and avatar views
					// are made visible before the count rises from 0 to 1.
					if (mDaShangUsersNum <= 0) {// 如果以前是没人打赏或者未打赏的状态
						mDaShangTips.setVisibility(View.VISIBLE);
						mDaShangTips.setText(R.string.dashang_tips);
						mTvDashangCount.setVisibility(View.VISIBLE);
						mDaShangView.setVisibility(View.VISIBLE);
					}
					refreshDaShagnTitle();
					addDaShangUserhead();
					Toast.makeText(getContext(),
							String.format(getString(R.string.award_post_suc),mReduceEggnum),
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 8) {
					Toast.makeText(getContext(),
							R.string.frencey_word, Toast.LENGTH_SHORT)
							.show();
				} else if (sc != null && sc.getRet().getNumber() == 13) {
					Toast.makeText(getContext(),
							R.string.egg_not_enough, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getContext(),
							R.string.award_post_fail, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.arg1 == 1809) {// 加精
				CSProto.EliteObjectSC sc = (CSProto.EliteObjectSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(),
							R.string.add_jing_suc, Toast.LENGTH_SHORT)
							.show();
					// A successful elite action dispatches engine event 1055. The local mIsJing
					// and header tip are not changed here.
					Message message = AppEngine.getInstance()
							.getEventDispatcher()
							.obtainMessage(1055);
					AppEngine.getInstance().getEventDispatcher()
							.dispatchMessage(message);
				} else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(),
							R.string.power_not_enough, Toast.LENGTH_SHORT)
							.show();
				} else if (sc != null && sc.getRet().getNumber() == 12) {
					Toast.makeText(getContext(),
							R.string.tie_already_jing, Toast.LENGTH_SHORT)
							.show();
				} else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(this,
							R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(),
							R.string.add_jing_failed, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.arg1 == 1810) {
				CSProto.SilenceUserSC sc = (CSProto.SilenceUserSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(),
							R.string.silence_user_suc, Toast.LENGTH_SHORT)
							.show();
				} else if (sc != null && sc.getRet().getNumber() == 12) {
					Toast.makeText(getContext(),
							R.string.user_already_silence, Toast.LENGTH_SHORT)
							.show();
				}else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(this,
							R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				}else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(),
							R.string.power_not_enough, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getContext(),
							R.string.silence_user_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}

		} else {
			if (msg.obj != null) {
				// On failure, obj holds the command code as an Integer instead of a response. A
				// failed detail request shows the error page, and the others only show a network
				// toast.
				int cmd = (Integer) msg.obj;
				if (cmd == 1008) {
					hideFullScreenLoadingView();
					showFailView();
					Toast.makeText(getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				} else if (cmd == 1009) {
					Toast.makeText(getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
					// Resetting the page state to 0 lets the next scroll to the bottom retry the
					// failed page.
					mAdapter.updatePageState(0);
				} else if (cmd == 1006) {
					Toast.makeText(getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				} else if (cmd == 1808) {
					Toast.makeText(getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				} else if (cmd == 1005) {
					Toast.makeText(getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				} else if (cmd == 1809) {
					Toast.makeText(getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				} else if (cmd == 1810) {
					Toast.makeText(getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * True when any of the user's groups is ADVANCED_GROUP_V_USER. An empty group list gives
	 * false.
	 */
	private boolean isAuthedUser(CSProto.StForumUser user) {
		boolean isAuthed = false;
		List<CSProto.eAdvancedGroup> groupList = user.getGroupsList();
		for (CSProto.eAdvancedGroup group : groupList) {
			if (group == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
				isAuthed = true;
				break;
			}
		}
		return isAuthed;
	}

	private void handleBottomBar(final int userId) {
		// Replying needs a login. The publisher is told whether the logged-in user is the topic
		// author, by comparing ids.
		mrelInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoPublishGenTieActivity(getContext(), mTid,
							AppEngine.getInstance().getSettings().getUserId() == userId,
							mIsLastPage);
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});
	}

	/**
	 * Builds a local avatar entry for the user who just rewarded, from the saved settings. Each
	 * field is set only when present, so a missing name or URL is left unset on the builder.
	 */
	private void addDaShangUserhead() {
		CSProto.UserMiniInfo.Builder builder = CSProto.UserMiniInfo.newBuilder();
		if (AppEngine.getInstance().getSettings().getUserId() > 0) {
			builder.setUid(AppEngine.getInstance().getSettings().getUserId());
		}
		if (AppEngine.getInstance().getSettings().getUserName() != null) {
			builder.setNickname(AppEngine.getInstance().getSettings()
					.getUserName());
		}
		if (AppEngine.getInstance().getSettings().getUserHeadUrl() != null) {
			builder.setPortraitUrl(AppEngine.getInstance().getSettings()
					.getUserHeadUrl());
		}
		CSProto.UserMiniInfo info = builder.build();
		mDaShangView.addNewDaShangUSer(info);
	}

	public class MyWebviewCient extends WebViewClient {
		public MyWebviewCient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			IntentForwardUtils.gotoWebActivity(getContext(), url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			hideFullScreenLoadingView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	/**
	 * Methods the page's script calls through the jstojava object. The WebView calls them on its
	 * own thread rather than the UI thread, so each one posts its work through mHandler.
	 */
	class JSInvokeClass {
		@JavascriptInterface
		public void openLargePhoto(final String src) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// The clicked image source and the whole picList go to the viewer, so it can
					// page through every image in the post.
					IntentForwardUtils.gotoLargePhotoActivity(getContext(), src,
							picList);
				}
			});
		
		}
		
		@JavascriptInterface
		public void gotoUserCenter(){
			WLog.d("phil", "***gotoUserCenter***");
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Before the detail has loaded, mUserInfo is null and the call does nothing.
					if(mUserInfo != null){
						IntentForwardUtils.gotoUserCenterActivity(getContext(), mUserInfo.getUserId(), String.valueOf(mUserInfo.getYsxUid()), mUserInfo.getUserFlag().getNumber(), 0);
					}
				}
			});
		}
	}

	class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				// Downloads started in the WebView are handed to the ad-link handler; any
				// exception is caught and printed so the page stays open.
				IntentForwardUtils.gotoAdLink(getContext(), url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通知其他页面该帖已被删除
	 * 
	 * @param tid
	 *            帖子id
	 */
	private void sendDeleteTopicTieEvent(int tid) {
		// Engine event 1039 carries the deleted topic id in arg1 for other screens that listen for
		// it.
		Message message = AppEngine.getInstance().getEventDispatcher()
				.obtainMessage(1039);
		message.arg1 = tid;
		AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
	}

	private void handleCommunityPostList(CSProto.CommunityGetPostListSC sc) {
		// The adapter is told whether this page came from a refresh (SLIDE_DOWN) or a load-more.
		// An empty page marks the topic as on its last page.
		mAdapter.setDataList(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
		if(sc.getItemsList().size() > 0){
			mIsLastPage = false;
		}else{
			mIsLastPage = true;
		}
	}

	private void doRefresh() {
		// A refresh starts from the first page in the saved order, passing null cursors. Its 1009
		// response replaces the stored cursors.
		HttpHelper.getCommunityPostList(mHandler, mTid,
				SortTypeDataManager.getInstance().getSortType(mTid),
				CSProto.eSlide.SLIDE_DOWN, null, null);
	}
	
	private void doLoadMore(){
		// Load-more asks with SLIDE_UP and the cursors from the previous page. Before any page has
		// arrived, both cursors are still null.
		HttpHelper.getCommunityPostList(mHandler, mTid,
				SortTypeDataManager.getInstance().getSortType(mTid),
				CSProto.eSlide.SLIDE_UP, mTopPageParam, mBottomPageParm);
	}
}
