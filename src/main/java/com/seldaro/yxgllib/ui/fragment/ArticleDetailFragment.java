/*
 * Shows one article in a list view whose header holds a WebView with the article HTML, the like
 * and comment counts, an ad and up to three recent articles, with paged comments below and a
 * bottom bar for liking, sharing and writing. init reads the article id from the intent and
 * requests the detail. Every server reply comes back through mHandler into handleHttpResponse,
 * which branches on msg.arg1 and stores the detail in fields. It then schedules, 300 ms apart, the
 * header refresh with the first comment page and the ad, then the recent-articles block. Script in
 * the loaded page calls back into Java through the object registered as "jstojava", and comment
 * drafts are saved on pause and restored when the first comment page arrives.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.CommentDraftItem;
import com.seldaro.yxgl.data.CommentDraftManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.data.ArticleContentInfo;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.ContentPaserManager;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.VideoActivity;
import com.seldaro.yxgllib.ui.adapter.CommentListAdapter;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("SetJavaScriptEnabled")
public class ArticleDetailFragment extends NewBaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra keys: init reads ARTICLE_ID (default 0) and COMMENT_FLAG (default false), and
	 * PIC_LIST_ID is the bundle key under which openLargePhoto passes the picture list.
	 */
	public static final String ARTICLE_ID = "ArticleId";
	public static final String PIC_LIST_ID = "PicListId";
	public static final String COMMENT_FLAG = "CommentFlag";

	public static final String DEFAULT_HEAD = "http://res.gamehub.example/common/head.png";
	/**
	 * Image URLs for the large-photo screen, filled from the parsed detail and again by
	 * replaceImage on each loadContent. The list is never cleared, so the same URL can appear more
	 * than once, and openLargePhoto's indexOf then picks its first position.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	private ImageView imageBack;
	private ImageView ivComment;
	private ImageView ivShare; // 分享の按钮
	private View mEmptyView;

	private ImageView ivSupport;

	/** 底部评论数 **/
	private TextView mBottomBarCommmentNum;

	private TextView mBottomBarSupportNum;

	public static final int TYPE_ARTICLE = 0;
	/**
	 * Set once in init from the intent; every detail, comment, like and draft call is keyed by it,
	 * so a missing extra requests article 0.
	 */
	private int mArticleId;

	private TextView mTvArticleId;

	// 赞数量
	private TextView mSupprtNum;

	// 评论标题
	private TextView mCommentTitle;

	/** 「+1」动画视图 **/
	private RelativeLayout mAddOne;
	/** 赞视图 **/
	private View mSupportView;
	private ImageView mSupportBg;
	private ImageView mSupportIcon;

	/** 广告图片 **/
	private ImageView mAdPic;

	/** 广告父View **/
	private View mAdLayout;

	/** 支持动画 **/
	private Animation animation;

	/** 头部评论区域容器 **/
	private RelativeLayout mRelComment;

	/**
	 * 获得了几个玩吧蛋
	 */
	private int mGetWanbadan = 0;

	/** 最近发布的查看更多 **/
	private TextView mRecMore;

	/** 评论列表视图 **/
	private ListView mlistView;

	private EditText mEtInputComment;

	/** 软键盘管理类 **/
	private InputMethodManager mImManager;

	/** 底部操作栏 **/
	private View mOptionLayout;

	/** 真正的输入框view **/
	private View mRealInputLayout;

	/** 发送评论按钮 **/
	private TextView mSendBtn;

	/** WebView文章视图 **/
	private WebView wvArticle;

	private CommentListAdapter mAdapter;

	/** 评论内容 **/
	private TextView tvCommentTips;

	/** 无评论图标 **/
	private ImageView mNoDataComment;

	/** 加载视图 **/
	private View mLoadingView;

	/** 空白页切换 **/
	private ViewSwitcher mBlackSwitcher;

	/** 失败刷新按钮 **/
	private TextView failedRefreshBtn;

	/** 最近文章标题 **/
	private TextView mTitleOne, mTitleTwo, mTitleThree;

	/** 相关时间 **/
	private TextView mTimeOne, mTimeTwo, mTimeThree;

	/** 相关专区 **/
	private TextView mZqOne, mZqTwo, mZqThree;

	/** 预览图片 **/
	private ImageView mImgOne, mImgTwo, mImgThree;

	/** 最近文章容器 **/
	private RelativeLayout mAllContainer, mContainerOne, mContainerTwo,
			mContainerThree;

	/** 资源管理 **/
	private LayoutInflater mInflater;

	/** 是否有作者信息 **/
	private boolean mHasAuthor = false;

	/** 是否已经关注 **/
	private boolean mIsFollowed = true;

	/**
	 * Template values, not booleans: "#followtype#" becomes TRUE or FALSE, and "#isHidden#"
	 * becomes IS_HIDDEN when the reply has no author.
	 */
	private static final String TRUE = "in";
	private static final String FALSE = "";
	private static final String IS_HIDDEN = "hidden";

	/**
	 * Null until a successful detail reply; the like and share handlers check it, so taps before
	 * loading do nothing.
	 */
	private CSProto.ContentStruct mContentStruct = null;

	/** 近期文章 **/
	private List<CSProto.FeedStruct> mRecentArticleList;

	/**
	 * The feeds behind the three recent-article slots, kept so the slot click handlers can open
	 * them; a slot never filled leaves its field null, and gotoFeedDetail ignores null.
	 */
	private CSProto.FeedStruct feedOne, feedTwo, feedThree;

	/** 作者信息 **/
	private CSProto.StForumUser mUserInfo = null;

	/** 评论的目标用户 **/
	private CSProto.StCommentInfo mCommentTarget = null;

	/** 支持数量 **/
	private int mSupportNum;

	/** 是否已赞 **/
	private boolean mIsSupported;

	/** 父类的Handler **/
	private Handler mParentHandler = null;

	/** 评论数量 **/
	private int mCommentNum;

	/**
	 * Index of the last comment page received; doLoadMore asks for mPageNum + 1, and doRefresh
	 * asks for page 0 without touching this field until the reply arrives.
	 */
	private int mPageNum = 0;

	/**
	 * When true, the list jumps to the first comment once a comment-page reply is handled, just as
	 * a tap on the comment icon does.
	 */
	private boolean mCommentFlag;

	// 内容提示
	private String mContentTips;

	/** 是否首次刷新 **/
	private boolean isFristIn = true;

	public void setParentHandler(Handler parentHandler) {
		mParentHandler = parentHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_article_detail);
	}

	/**
	 * init finds the views and starts the detail request from this callback rather than from
	 * onCreate, which only sets the layout, so no view field is set before this runs.
	 */
	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		init();
	}

	/**
	 * Hiding the keyboard and saving the draft here keeps unsent text across leaving the screen;
	 * the draft is deleted only after a successful send reply.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Utils.hideSoftKeyBoard(mSendBtn);
		saveCommentDraft();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Replies arrive with the command in msg.arg1 and the decoded response in msg.obj; when
	 * checkNetworkMsg fails, msg.obj instead holds the command as an Integer. In every branch only
	 * a ret number of 1 is treated as success.
	 */
	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {
			// Article detail reply: stores author, content, tips and recent articles, builds the
			// page HTML through ContentPaserManager, posts it to the WebView and schedules the
			// rest of the header through lazyRefreshUI.
			if (msg.arg1 == 4) {
				CSProto.ArticleDetailSC articleDetailSC = (CSProto.ArticleDetailSC) msg.obj;
				if (articleDetailSC != null
						&& articleDetailSC.getRet().getNumber() == 1) {
					mHasAuthor = articleDetailSC.hasUserInfo();
					mUserInfo = articleDetailSC.getUserInfo();
					mContentStruct = articleDetailSC.getCStruct();
					mContentTips = articleDetailSC.getContentTips();
					mRecentArticleList = articleDetailSC
							.getRecentArticleInfosList();
					mGetWanbadan = mContentStruct.getBonusCoinNum();
					// The liked state comes from the locally stored actions, not from the reply:
					// any count above 0 for this tid marks the article as liked, which
					// updateSupportView later uses to disable the like controls.
					mIsSupported = AppEngine
							.getInstance()
							.getMyActionDataManager()
							.getIsAction(mContentStruct.getTid(),
									0,
									true) > 0 ? true : false;
					mSupportNum = mContentStruct.getGoodNum();
					mCommentNum = mContentStruct.getCommentNum();
					// mIsFollowed starts true and only these two relation numbers clear it; it
					// decides the follow button text and state in the generated page.
					if (mUserInfo.getRelations().getNumber() == 4
							|| mUserInfo.getRelations().getNumber() == 2) {
						mIsFollowed = false;
					}
					ArticleContentInfo contentInfo = ContentPaserManager
							.getInstance().loadArticleDetailContent(
									getContext(), mGetWanbadan, mHasAuthor,
									mContentTips, mUserInfo, mIsFollowed,
									mContentStruct);
					// Pictures found by the content parser are appended so openLargePhoto can page
					// through them.
					picList.addAll(contentInfo.getPicList());
					mHandler.post(new LoadDataRunnable(contentInfo.getHtml()));
					lazyRefreshUI();
				}
			} else if (msg.arg1 == 17) {
				// Send-comment reply. On success the input is cleared, the count is raised locally
				// (12 shows as "/13") and the list is reloaded from page 0. The article's saved
				// draft is also removed. Ret 7 and 8 get their own messages; anything else,
				// including a null reply, gets the generic failure message.
				CSProto.CommentSC commentSC = (CSProto.CommentSC) msg.obj;
				if (commentSC != null
						&& commentSC.getRet().getNumber() == 1) {
					mEtInputComment.getText().clear();
					mCommentNum++;
					mBottomBarCommmentNum.setText("/"
							+ String.valueOf(mCommentNum));
					doRefresh();
					// 删除评论草稿
					CommentDraftManager.getInstance().delete(
							1,
							mArticleId);
					Toast.makeText(getContext(),
							R.string.article_comment_ok, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (commentSC != null && commentSC.getRet().getNumber() == 7) {
						Toast.makeText(getContext(),
								getText(R.string.contain_sensitive_word),
								Toast.LENGTH_LONG).show();
					} else if (commentSC != null && commentSC.getRet().getNumber() == 8) {
						Toast.makeText(getContext(),
								getText(R.string.frencey_word),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getContext(),
								getText(R.string.comment_fail),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.arg1 == 5) {
				// Like reply: the count is raised by one locally rather than read back, the "+1"
				// animation plays, and the header is redrawn in the liked state.
				CSProto.UserActionSC userActionSc = (CSProto.UserActionSC) msg.obj;
				if (userActionSc != null
						&& userActionSc.getRet().getNumber() == 1) {
					mSupportNum++;
					showSupportAnimation();
					mIsSupported = true;
					updateSupportView();
				}
			} else if (msg.arg1 == 303) {
				// Follow reply: the progress dialog opened by following() is removed in both
				// outcomes. On success, loadContent rebuilds the page with mIsFollowed now true,
				// so the button shows the followed text.
				CSProto.PlatFollowUserSC sc = (CSProto.PlatFollowUserSC) msg.obj;
				removeProgressDialog();
				if (sc != null
						&& sc.getRet().getNumber() == 1) {
					mIsFollowed = true;
					loadContent();
					Toast.makeText(getContext(),
							getString(R.string.article_follow_ok),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getContext(),
							getString(R.string.article_follow_false),
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.arg1 == 18) {
				// Comment page reply. Ret 1 hands the page to handleGetComments, while ret 6 still
				// restores the draft and sets page state 24. Either way the optional jump to the
				// comments runs, and the empty-comment icon shows whenever the adapter has no
				// rows.
				CSProto.GetCommentSC getCommentSC = (CSProto.GetCommentSC) msg.obj;
				if (getCommentSC != null) {
					if (getCommentSC.getRet().getNumber() == 1) {
						handleGetComments(getCommentSC);
					} else if (getCommentSC.getRet().getNumber() == 6) {
						initCommentDraft();
						mAdapter.updatePageState(24);
					}
					gotoComment(mCommentFlag, 200);
					mNoDataComment.setVisibility(mAdapter.getCount() > 0 ? View.GONE
							: View.VISIBLE);
				} else {
					mNoDataComment.setVisibility(mAdapter.getCount() > 0 ? View.GONE
							: View.VISIBLE);
				}
			}
		} else {
			// Failure path: only a failed detail request (command 4) replaces the loading view
			// with the blank view; failed comment, like or follow requests show nothing here.
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				if (cmd == 4) {
					hideFullScreenLoadingView();
					showFailView();
				}
			}
		}
	}

	/**
	 * Header views come before adapter rows in ListView positions, so selecting
	 * getHeaderViewsCount() lands on the first comment; with one header that is position 1. The
	 * selection runs delayTime ms later, and a false flag skips it entirely.
	 */
	private void gotoComment(final boolean commentFlag, int delayTime) {
		if (commentFlag) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mlistView.setSelection(mlistView.getHeaderViewsCount());
				}
			}, delayTime);
		}
	}

	/**
	 * Makes the blank container visible and switches its ViewSwitcher to child index 1.
	 */
	private void showFailView() {
		mEmptyView.setVisibility(View.VISIBLE);
		mBlackSwitcher.setDisplayedChild(1);
	}

	/**
	 * getTotalNum is compared with the page index to see whether more pages remain: with a total
	 * of 3, page 2 sets state 61445, while page 1 sets 0. State 0 is the only state the scroll
	 * listener treats as ready to load more, and a zero total also sets 61445. Page 0 triggers the
	 * draft restore and is passed to setDataList with true; later pages pass false.
	 */
	private void handleGetComments(CSProto.GetCommentSC getCommentSC) {
		mPageNum = getCommentSC.getPageNum();

		if (getCommentSC.getTotalNum() == 0
				|| getCommentSC.getTotalNum() - 1 == getCommentSC.getPageNum()) {
			mAdapter.updatePageState(61445);
		} else {
			mAdapter.updatePageState(0);
		}

		if (mPageNum == 0) {
			initCommentDraft();
		}

		mAdapter.setDataList(getCommentSC.getCommentsList(),
				getCommentSC.getPageNum() == 0);
	}

	/**
	 * Order matters: the intent extras must be read and initView must create mEmptyView and
	 * mAdapter before getArticleDetail uses them.
	 */
	public void init() {
		mPageName = "ArticleDetailFragment";
		mArticleId = getIntent().getIntExtra(ARTICLE_ID, 0);
		mCommentFlag = getIntent().getBooleanExtra(COMMENT_FLAG, false);
		initView();
		getArticleDetail();
	}

	/**
	 * Also run by the retry button: hides the blank view, sets page state 23 and issues the
	 * request whose reply enters the arg1 4 branch.
	 */
	private void getArticleDetail() {
		mEmptyView.setVisibility(View.GONE);
		mAdapter.updatePageState(23);
		HttpHelper.getArticleDetail(mHandler, mArticleId);
	}

	/**
	 * The like and comment-count header views start hidden; updateSupportView shows them once the
	 * detail has arrived.
	 */
	private void hideSupportView() {
		mSupportBg.setVisibility(View.GONE);
		mSupportIcon.setVisibility(View.GONE);
		mSupprtNum.setVisibility(View.GONE);
		mCommentTitle.setVisibility(View.GONE);
	}

	/**
	 * Each step depends on the one before it: the header views are found first, the list gets its
	 * header before initAdapter calls setAdapter, and the WebView setup needs wvArticle from the
	 * header.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		initHeader();
		mlistView = (ListView) findViewById(R.id.listView);
		mImManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mLoadingView = findViewById(R.id.fullscreen_loading_indicator);
		// addHeaderView runs before setAdapter in initAdapter, an order older ListView versions
		// require.
		mlistView.addHeaderView(initHeader());
		mEmptyView = findViewById(R.id.list_empty);
		mBlackSwitcher = ((ViewSwitcher) findViewById(R.id.blank_vs));
		failedRefreshBtn = ((TextView) findViewById(R.id.blank_refresh));
		failedRefreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getArticleDetail();
			}
		});
		initAdapter();
		hideSupportView();
		initWebView();
		initCommentView();
	}

	/**
	 * Wires the bottom bar. The like button starts disabled, and updateSupportView enables it only
	 * when the detail shows the article is not yet liked.
	 */
	private void initCommentView() {
		imageBack = (ImageView) findViewById(R.id.imageBack);
		imageBack.setOnClickListener(this);
		ivComment = (ImageView) findViewById(R.id.ivComment);
		ivComment.setOnClickListener(this);
		
		mBottomBarSupportNum = (TextView) findViewById(R.id.ivSupportNum);
		ivSupport = (ImageView) findViewById(R.id.ivSupport);
		mAddOne = (RelativeLayout) findViewById(R.id.addone);
		ivSupport.setEnabled(false);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		mBottomBarCommmentNum = (TextView) findViewById(R.id.ivCommentNum);

		ivSupport.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		
		tvCommentTips = (TextView) findViewById(R.id.etComment);

		mEtInputComment = (EditText) findViewById(R.id.inputcomment);

		// Tapping the hint box toggles between the bottom bar and the real input row; a logged-out
		// user is sent to login and nothing opens.
		tvCommentTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().isLogin()) {
					if (mOptionLayout.getVisibility() == View.VISIBLE) {
						showRealInputLayout();
					} else {
						hideRealInputLayout();
					}
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});

		mOptionLayout = findViewById(R.id.option_layout);
		mRealInputLayout = findViewById(R.id.realinputlayout);

		mSendBtn = (TextView) findViewById(R.id.send);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyBoard(mSendBtn);
				sendComment();
			}
		});
	}

	/**
	 * 初始化评论草稿
	 */
	private void initCommentDraft() {
		// Runs 400 ms later, and only for a logged-in user with a non-empty saved draft for this
		// article. The input row opens without forcing the keyboard, and the draft text is put
		// back.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				CommentDraftItem commentDraftItem = CommentDraftManager
						.getInstance().getCommentDraft(mArticleId,
								1);
				if (LoginManager.getInstance().isLogin() && commentDraftItem != null
						&& !TextUtils.isEmpty(commentDraftItem.content)) {
					// 设置输入框可见
					showRealInputLayout(false);
					mEtInputComment.setText(commentDraftItem.content);
				}
			}
		}, 400);
	}

	// 保存评论草稿
	private void saveCommentDraft() {
		// The draft is written on a pool thread. Empty text saves nothing, so clearing the box
		// does not erase a draft saved earlier.
		AppThreadPoolService.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (mEtInputComment != null) {
					String content = mEtInputComment.getText().toString();
					if (!TextUtils.isEmpty(content)) {
						CommentDraftManager.getInstance().saveDraft(
								1,
								mArticleId, content, "");
					}
				}
			}
		});
	}

	private void initAdapter() {
		// Reply taps: a logged-out user is sent to login, and a reply to one's own comment is
		// ignored. Otherwise the tapped comment becomes mCommentTarget, which sendComment turns
		// into a threaded reply, and the hint names its author.
		mAdapter = new CommentListAdapter(getContext(),
				new CommentListAdapter.OnReplyCommentListener() {
					@Override
					public void onReply(CSProto.StCommentInfo commentItem) {
						if (!LoginManager.getInstance().isLogin()) {
							LoginManager.getInstance().doLogin(getContext());
						} else {
							if (commentItem != null
									&& commentItem.getUserId() != AppEngine
											.getInstance()
											.getLoginInfoManager()
											.getUserInfos().getForumUserInfo()
											.getUserId()) {
								mCommentTarget = commentItem;
								mEtInputComment
										.setHint(getString(R.string.article_reply)
												+ commentItem.getNickName());
								// 显示输入框
								showRealInputLayout();
							}
						}
					}
				});

		mlistView.setAdapter(mAdapter);

		mlistView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideRealInputLayout();

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible. Setting state 1 before the request stops
				// later scroll events from asking for the same page again while it is pending, and
				// handleGetComments sets the state again when the page arrives.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& mAdapter.getPageState() == 0) {
					mAdapter.updatePageState(1);
					doLoadMore();
				}
			}
		});
	}

	/**
	 * Clears text, hint and target and closes the input row, so the next send is a top-level
	 * comment.
	 */
	protected void resetcomment() {
		mEtInputComment.setText("");
		mEtInputComment.setHint("");
		hideRealInputLayout();
		mCommentTarget = null;
	}

	/**
	 * 加载文章头部
	 */
	private View initHeader() {
		// Inflates a new header on each call and points every header field at its views, so the
		// fields refer to whichever header was built last. The WebView's default text encoding is
		// set to UTF-8.
		mInflater = LayoutInflater.from(getContext());
		View headerView = mInflater.inflate(R.layout.article_header, null,false);

		mRelComment = (RelativeLayout) headerView.findViewById(R.id.rel_comment);
		wvArticle = (WebView) headerView.findViewById(R.id.wvArticle);
		wvArticle.getSettings().setDefaultTextEncodingName("UTF-8");

		mSupportBg = (ImageView) headerView.findViewById(R.id.support_bg);
		mSupportIcon = (ImageView) headerView.findViewById(R.id.support_icon);
		mSupprtNum = (TextView) headerView.findViewById(R.id.supportnum);
		mCommentTitle = (TextView) headerView.findViewById(R.id.comment_title);

		mSupportView = headerView.findViewById(R.id.newSupport);

		mAdLayout = headerView.findViewById(R.id.ad_layout);

		mAdPic = (ImageView) headerView.findViewById(R.id.ad_info);

		mNoDataComment = (ImageView) headerView.findViewById(R.id.icon_comment);

		initRecentArticles(headerView);

		mSupportView.setOnClickListener(this);

		return headerView;
	}

	/**
	 * 刷新广告信息
	 */
	private void refreshAdInfo() {
		// Asks the ad manager for an ad for the article-bottom place. With one, its image loads
		// into the header and a tap opens its click URL; with none, the whole ad area is hidden.
		final CSProto.AdInfo adInfo = AdInfoMananger.getInstance()
				.getAavailableAdInfo(CSProto.eAdPlace.Article_Bottom);
		if (adInfo != null) {
			mAdLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adInfo.getMainPicUrl(),
					mAdPic, ImageLoaderUtils.sNormalOption);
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
	 * Only finds and wires the recent-article views; their content is filled later by
	 * setRecentArticleData. The outer container and the "more" link also route into onClick.
	 */
	private void initRecentArticles(View headerView) {

		mRecMore = (TextView) headerView.findViewById(R.id.recent_articles_more);

		mTitleOne = (TextView) headerView.findViewById(R.id.title_one);
		mTitleTwo = (TextView) headerView.findViewById(R.id.title_two);
		mTitleThree = (TextView) headerView.findViewById(R.id.title_three);

		mTimeOne = (TextView) headerView.findViewById(R.id.time_one);
		mTimeTwo = (TextView) headerView.findViewById(R.id.time_two);
		mTimeThree = (TextView) headerView.findViewById(R.id.time_three);

		mZqOne = (TextView) headerView.findViewById(R.id.zq_one);
		mZqTwo = (TextView) headerView.findViewById(R.id.zq_two);
		mZqThree = (TextView) headerView.findViewById(R.id.zq_three);

		mImgOne = (ImageView) headerView
				.findViewById(R.id.recent_preview_pic_one);
		mImgTwo = (ImageView) headerView
				.findViewById(R.id.recent_preview_pic_two);
		mImgThree = (ImageView) headerView
				.findViewById(R.id.recent_preview_pic_three);

		mAllContainer = (RelativeLayout) headerView.findViewById(R.id.rel_recent);

		mContainerOne = (RelativeLayout) headerView
				.findViewById(R.id.recent_article_one);
		mContainerTwo = (RelativeLayout) headerView
				.findViewById(R.id.recent_article_two);
		mContainerThree = (RelativeLayout) headerView
				.findViewById(R.id.recent_article_three);

		// 设置监听
		mRecMore.setOnClickListener(this);

		mAllContainer.setOnClickListener(this);

		mContainerOne.setOnClickListener(this);
		mContainerTwo.setOnClickListener(this);
		mContainerThree.setOnClickListener(this);

	}

	/**
	 * 跳转Feed详情
	 */
	private void gotoFeedDetail(CSProto.FeedStruct feedStruct) {
		// Action type 4 opens the video screen with the feed's int value, and every other type is
		// opened as an article; null feeds from unfilled slots are ignored.
		if (feedStruct != null) {
			if (feedStruct.getActionType().getNumber() == 4) {
				IntentForwardUtils.gotoVideoDetailActivity(this,
						feedStruct.getIntVal(), false);
			} else {
				IntentForwardUtils.gotoArticleDetailActivity(getContext(),
						feedStruct.getIntVal(), false);
			}
		}
	}

	/** 加载最近发布三个文章 **/
	private void setRecentArticleData() {
		// Fills up to three slots from mRecentArticleList: one item shows slot one, two items show
		// slots one and two, and three or more show all three and ignore the rest. With an empty
		// or null list, the slots and container stay as the layout set them. A missing thumbnail
		// URL hides that slot's picture.
		int size = 0;
		if (mRecentArticleList != null)
			size = mRecentArticleList.size();

		if (size > 0) {
			if (size == 1) {
				feedOne = mRecentArticleList.get(0);
				if (feedOne != null) {
					mTitleOne.setText(feedOne.getTitle());
					mTimeOne.setText(CommonUtils.getFormatTime(getContext(),
							feedOne.getCreateTime()));
					mZqOne.setText(feedOne.getGameInfo().getGameName());
					if (!TextUtils.isEmpty(feedOne.getThumbPicUrl())) {
						ImageLoader.getInstance().displayImage(
								feedOne.getThumbPicUrl(), mImgOne,
								ImageLoaderUtils.sNormalOption);
						mImgOne.setVisibility(View.VISIBLE);
					} else {
						mImgOne.setVisibility(View.GONE);

					}
				}

				mContainerOne.setVisibility(View.VISIBLE);
				mContainerTwo.setVisibility(View.GONE);
				mContainerThree.setVisibility(View.GONE);
			} else if (size == 2) {
				feedOne = mRecentArticleList.get(0);
				feedTwo = mRecentArticleList.get(1);

				if (feedOne != null) {
					mTitleOne.setText(feedOne.getTitle());
					mTimeOne.setText(CommonUtils.getFormatTime(getContext(),
							feedOne.getCreateTime()));
					mZqOne.setText(feedOne.getGameInfo().getGameName());
					if (!TextUtils.isEmpty(feedOne.getThumbPicUrl())) {
						ImageLoader.getInstance().displayImage(
								feedOne.getThumbPicUrl(), mImgOne,
								ImageLoaderUtils.sNormalOption);
						mImgOne.setVisibility(View.VISIBLE);
					} else {
						mImgOne.setVisibility(View.GONE);

					}
				}

				if (feedTwo != null) {
					mTitleTwo.setText(feedTwo.getTitle());
					mTimeTwo.setText(CommonUtils.getFormatTime(getContext(),
							feedTwo.getCreateTime()));
					mZqTwo.setText(feedTwo.getGameInfo().getGameName());
					if (!TextUtils.isEmpty(feedTwo.getThumbPicUrl())) {
						ImageLoader.getInstance().displayImage(
								feedTwo.getThumbPicUrl(), mImgTwo,
								ImageLoaderUtils.sNormalOption);
						mImgTwo.setVisibility(View.VISIBLE);
					} else {
						mImgTwo.setVisibility(View.GONE);

					}
				}

				mContainerOne.setVisibility(View.VISIBLE);
				mContainerTwo.setVisibility(View.VISIBLE);
				mContainerThree.setVisibility(View.GONE);

			} else {
				feedOne = mRecentArticleList.get(0);
				feedTwo = mRecentArticleList.get(1);
				feedThree = mRecentArticleList.get(2);

				if (feedOne != null) {
					mTitleOne.setText(feedOne.getTitle());
					mTimeOne.setText(CommonUtils.getFormatTime(getContext(),
							feedOne.getCreateTime()));
					mZqOne.setText(feedOne.getGameInfo().getGameName());
					if (!TextUtils.isEmpty(feedOne.getThumbPicUrl())) {
						ImageLoader.getInstance().displayImage(
								feedOne.getThumbPicUrl(), mImgOne,
								ImageLoaderUtils.sNormalOption);
						mImgOne.setVisibility(View.VISIBLE);
					} else {
						mImgOne.setVisibility(View.GONE);

					}
				}
				if (feedTwo != null) {
					mTitleTwo.setText(feedTwo.getTitle());
					mTimeTwo.setText(CommonUtils.getFormatTime(getContext(),
							feedTwo.getCreateTime()));
					mZqTwo.setText(feedTwo.getGameInfo().getGameName());
					if (!TextUtils.isEmpty(feedTwo.getThumbPicUrl())) {
						ImageLoader.getInstance().displayImage(
								feedTwo.getThumbPicUrl(), mImgTwo,
								ImageLoaderUtils.sNormalOption);
						mImgTwo.setVisibility(View.VISIBLE);
					} else {
						mImgTwo.setVisibility(View.GONE);

					}
				}
				if (feedThree != null) {
					mTitleThree.setText(feedThree.getTitle());
					mTimeThree.setText(CommonUtils.getFormatTime(getContext(),
							feedThree.getCreateTime()));
					mZqThree.setText(feedThree.getGameInfo().getGameName());
					if (!TextUtils.isEmpty(feedThree.getThumbPicUrl())) {
						ImageLoader.getInstance().displayImage(
								feedThree.getThumbPicUrl(), mImgThree,
								ImageLoaderUtils.sNormalOption);
						mImgThree.setVisibility(View.VISIBLE);
					} else {
						mImgThree.setVisibility(View.GONE);

					}
				}

				mContainerOne.setVisibility(View.VISIBLE);
				mContainerTwo.setVisibility(View.VISIBLE);
				mContainerThree.setVisibility(View.VISIBLE);
			}
			mAllContainer.setVisibility(View.VISIBLE);
		}

		// 判断是否有作者信息
		if (mHasAuthor && mUserInfo != null && mUserInfo.getUserId() != 0) {
			// The "more" link opens the author's user center, so it appears only when the reply
			// had an author with a non-zero id, the same check onClick makes.
			mRecMore.setVisibility(View.VISIBLE);

		} else {
			mRecMore.setVisibility(View.GONE);
		}
	}

	private void initWebView() {
		// Script is enabled because the generated page calls back through window.jstojava for
		// photos, videos, following and gotoWanbaEggExchanged.
		wvArticle.getSettings().setJavaScriptEnabled(true); // 开启js脚本解析
		wvArticle.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvArticle.setWebViewClient(new MyWebviewCient());
		wvArticle.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

			@Override
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}
		});

		// Downloads are handed to another app by MyWebViewDownLoadListener, and the bridge is
		// registered under the name the page's click handlers use.
		wvArticle.setDownloadListener(new MyWebViewDownLoadListener());
		wvArticle.addJavascriptInterface(new JSInvokeClass(), "jstojava");
	}

	/**
	 * Swaps the bottom bar for the real input row and focuses the edit box. The draft restore
	 * passes false, so the keyboard does not open by itself.
	 */
	private void showRealInputLayout(boolean showSoftInput) {
		mOptionLayout.setVisibility(View.GONE);
		mRealInputLayout.setVisibility(View.VISIBLE);
		mRealInputLayout.requestFocus();
		mEtInputComment.requestFocus();
		if (showSoftInput) {
			mImManager.showSoftInput(mEtInputComment,
					InputMethodManager.SHOW_FORCED);
		}
	}

	private void showRealInputLayout() {
		showRealInputLayout(true);
	}

	/**
	 * Acts only while the input row is open, which is when the bottom bar is gone, so repeated
	 * calls from scroll events change nothing.
	 */
	private void hideRealInputLayout() {
		if (mOptionLayout.getVisibility() == View.GONE) {
			mOptionLayout.setVisibility(View.VISIBLE);
			mRealInputLayout.setVisibility(View.GONE);
			mImManager.hideSoftInputFromWindow(mEtInputComment.getWindowToken(),
					0);
		}
	}

	/**
	 * Sends the trimmed text when the network type is above 0 and getEditLength is at most 140.
	 * With no target, the comment goes to the article with the author's id (0 when unknown).
	 * Otherwise it becomes a reply, threaded under the target's father comment, or under the
	 * target itself when its father id is 0.
	 */
	private void sendComment() {
		String comment = mEtInputComment.getText().toString().trim();

		if ((NetworkInfoManager.getNetWorkType(getContext()) > 0)) {
			// 评论的长度
			int iLength = getEditLength(comment);
			if (iLength > 140) {
				Toast.makeText(getContext(), "请不要超过140字!",
						Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(comment) || iLength > 140) {
					Toast.makeText(getContext(),
							getString(R.string.comment_not_null),
							Toast.LENGTH_LONG).show();
				} else {
					if (mCommentTarget == null) {

						int userId = 0;
						if (mUserInfo != null) {
							userId = mUserInfo.getUserId();
						}
						HttpHelper.sendArticleComment(mHandler, mArticleId,
								comment, 0, 0, 0, userId);

					} else {
						// Example: replying to top-level comment 55 (father 0) sends 55 and 55,
						// while replying to comment 60 whose father is 55 sends 55 and 60, so
						// threads stay one level deep.
						int fatheId = mCommentTarget.getFatherCommentId();
						if (fatheId == 0) {
							fatheId = mCommentTarget.getCommentId();
						}

						// The reply text is rewritten by getRelyComment with the target's nickname
						// before sending.
						comment = CommonUtils.getRelyComment(getContext(),
								comment, mCommentTarget.getNickName());
						HttpHelper.sendArticleComment(mHandler, mArticleId,
								comment, fatheId, mCommentTarget.getCommentId(),
								0, mCommentTarget.getUserId());
					}

					// The input row closes, the list jumps to the comments and the target is
					// cleared before the reply arrives. The text is cleared only by a successful
					// send reply, so it stays in the box if sending fails.
					hideRealInputLayout();
					gotoComment(true, 200);
					mCommentTarget = null;
				}
				// Runs both after the empty-text message and after a send.
				Utils.avoidDuplicateSubmit(mSendBtn);
			}
		} else {
			Toast.makeText(getContext(), R.string.network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 顶部UI更新
	 */
	private void updateSupportView() {
		// Redraws the header and bottom-bar counts from mSupportNum and mCommentNum. All like
		// controls are enabled or disabled together from mIsSupported. Bottom-bar counts get a
		// leading slash, so 7 shows as "/7".
		mRelComment.setVisibility(View.VISIBLE);

		mSupportBg.setVisibility(View.VISIBLE);
		mSupportIcon.setVisibility(View.VISIBLE);
		mSupprtNum.setVisibility(View.VISIBLE);
		mCommentTitle.setVisibility(View.VISIBLE);

		if (mIsSupported) {

			mSupportBg.setEnabled(false);
			mSupportIcon.setEnabled(false);
			mSupprtNum.setEnabled(false);
			mSupportView.setEnabled(false);
			ivSupport.setEnabled(false);
			ivSupport.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.article_header_support_disable));

		} else {

			mSupportBg.setEnabled(true);
			mSupportIcon.setEnabled(true);
			mSupprtNum.setEnabled(true);
			mSupportView.setEnabled(true);
			ivSupport.setEnabled(true);
			ivSupport.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.article_header_support_enable));
		}

		mBottomBarSupportNum.setText("/" + String.valueOf(mSupportNum));
		mBottomBarCommmentNum.setText("/" + String.valueOf(mCommentNum));

		mSupprtNum.setText(String.valueOf(mSupportNum));
		mCommentTitle.setText(String.format(getResources().getString(
				R.string.article_comment_num), mCommentNum));
	}

	/**
	 * 获取玩吧蛋字符串
	 */
	private String getWanbaDan(int wanbadanCount) {
		// Returns "" for counts of 0 or less, so the "#wanbadan#" placeholder simply vanishes;
		// otherwise it returns a tag whose click calls gotoWanbaEggExchanged.
		String result = "";
		if (wanbadanCount <= 0) {
			result = "";
		} else {
			String wanbadan = "<i class=\"icon_jing\" onClick=\"window.jstojava.gotoWanbaEggExchanged()\">%1s<label>+%2d玩吧蛋</label></i>";
			result = String.format(wanbadan, getString(R.string.jing_word),
					wanbadanCount);
		}
		return result;
	}

	/**
	 * Loads HTML into the article WebView with no base URL. It is posted through mHandler, so it
	 * runs on that handler's thread, and it does nothing if the WebView is null.
	 */
	private class LoadDataRunnable implements Runnable {

		String text;

		public LoadDataRunnable(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			if (wvArticle != null) {
				wvArticle.loadDataWithBaseURL(null, text, "text/html", "utf-8",
						null);
			}
		}

	}

	/**
	 * 加载网页内容
	 */
	private void loadContent() {
		// Rebuilds the page from the show.html asset by replacing its #name# placeholders with the
		// current fields. The title, user name and description are HTML-encoded, while the article
		// content goes in as markup. It needs mContentStruct from a successful detail reply. If
		// replaceImage throws, the error is printed and the page loads without the image click
		// hooks.
		String text = getStringFromAssetsFile("show.html");
		// 设置标题
		text = text.replace("#title#", TextUtils.htmlEncode("" + mContentStruct.getTitle()));

		// 设置玩吧蛋
		text = text.replace("#wanbadan#", getWanbaDan(mGetWanbadan));
		// 阅读信息
		text = text.replace("#readnum#", mContentStruct.getLookNum() + "");

		// 时间
		text = text.replace("#time#", CommonUtils.getFormatTime(getContext(),
				mContentStruct.getLastModTime()));

		// 内容
		text = text.replace("#content#", mContentStruct.getContent() + "");

		// 作者信息
		if (mHasAuthor) {
			text = text.replace("#author#", "");
		} else {
			text = text.replace("#author#", "");
		}

		if (TextUtils.isEmpty(mContentTips)) {
			text = text.replace("#contenttips#", "");
		} else {
			text = text.replace("#contenttips#", mContentTips);
		}

		// With an author, the author block is filled with name, description (falling back to the
		// no-sign text), avatar, user-center hook and follow state; without one, only "#isHidden#"
		// is set.
		if (mHasAuthor) {
			text = text.replace("#isHidden#", "");
			// 用户名
			text = text.replace(
					"#username#",
					TextUtils.isEmpty(mUserInfo.getUserName()) ? ""
							: TextUtils.htmlEncode(mUserInfo.getUserName()));
			// 用户简介
			text = text.replace(
					"#usertips#",
					TextUtils.isEmpty(mUserInfo.getDescText()) ? getString(R.string.no_sign)
							: TextUtils.htmlEncode(mUserInfo.getDescText()));

			// 头像
			text = text.replace(
					"#avatar#",
					TextUtils.isEmpty(mUserInfo.getUserHeadPic()) ? ""
							: mUserInfo.getUserHeadPic()).replace(
					"#gotoUserCenter#", "window.jstojava.gotoUserCenter()");
			// 是否关注用户
			text = text.replace("#followtype#", mIsFollowed ? TRUE : FALSE);
			// 关注或已关注
			text = text.replace("#isFollow#", mIsFollowed ? getString(R.string.followed)
					: getString(R.string.follow));
		} else {
			text = text.replace("#isHidden#", IS_HIDDEN);
		}

		try {
			text = replaceImage(text);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示界面
		mHandler.post(new LoadDataRunnable(text));
	}

	/**
	 * Gives every iframe an onClick that passes its src to callPlay, and returns the whole
	 * document re-serialized.
	 */
	private String replaceVideo(String text) {
		Document doc = Jsoup.parse(text);
		Elements elements = doc.getElementsByTag("iframe");

		for (Element elem : elements) {
			String src = elem.attr("src");
			String jsClick = "window.jstojava.callPlay('#Parameter')".replace(
					"#Parameter", src);
			elem.attr("onClick", jsClick);
		}
		return doc.html();
	}

	/**
	 * 元素是否为a标签
	 */
	private boolean isAtag(Element elem) {
		return elem != null
				&& elem.nodeName().trim().equalsIgnoreCase("a");

	}

	/**
	 * Adds an openLargePhoto click to each img and records its src in picList. Images inside a
	 * link keep the link, images rejected by Utils.isValideImage are left alone, and the author's
	 * avatar is skipped. The src is escaped before it goes into the script string.
	 */
	private String replaceImage(String text) {

		Document doc = Jsoup.parse(text);
		Elements elements = doc.getElementsByTag("img");

		for (Element elem : elements) {
			String src = elem.attr("src");
			Element parent = elem.parent();
			if (isAtag(parent)) {
				continue;
			}
			if (Utils.isValideImage(src)) {
				// 排除作者头像
				if (!src.equals(mUserInfo.getUserHeadPic())) {
					picList.add(src);
					String jsClick = "window.jstojava.openLargePhoto('#Parameter')"
							.replace("#Parameter", ContentPaserManager.escapeJsString(src));
					elem.attr("onclick", jsClick);
				}
			}
		}
		return doc.html();
	}

	/**
	 * 从文件中读取资源
	 */
	public String getStringFromAssetsFile(String fileName) {
		// Reads the asset line by line and joins the lines without separators; on any error,
		// whatever was read so far, possibly "", is returned.
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void lazyRefreshUI() {
		// Runs 300 ms after the detail reply and only the first time: header counts, first comment
		// page and ad. The recent articles follow another 300 ms later. Later calls do nothing
		// because isFristIn has been cleared.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFristIn) {
					updateSupportView();
					doRefresh();
					refreshAdInfo();
					isFristIn = false;
					lazyRefreshRecentArtices();
				}
			}
		}, 300);
	}

	/**
	 * 延迟加载最近文章
	 */
	private void lazyRefreshRecentArtices() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setRecentArticleData();
			}
		}, 300);
	}

	private void hideFullScreenLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Every link followed inside the article opens in the web activity; returning true keeps the
	 * article WebView on its own page.
	 */
	public class MyWebviewCient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			IntentForwardUtils.gotoWebActivity(getContext(), url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 页面开始加载时隐藏加载视图
			hideFullScreenLoadingView();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	class MyWebViewDownLoadListener implements DownloadListener {

		/**
		 * The download URL goes out as an ACTION_VIEW intent; if starting it throws, the exception
		 * is printed and nothing else happens.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Methods here are called from page script, which the WebView runs off the UI thread;
	 * gotoWanbaEggExchanged posts its work to mHandler.
	 */
	class JSInvokeClass {

		@JavascriptInterface
		public void callPlay(String url) {
			// The dialog is shown and removed around a single startActivity call, without waiting
			// for the video screen.
			showProgressDialog(R.string.loading_tip);
			initAndToPlay(url);
			removeProgressDialog();
		}

		@JavascriptInterface
		public void openLargePhoto(String photoUrl) {
			// The whole picList goes to LargePhotoActivity with the tapped URL's index; indexOf
			// gives the first match, or -1 if the URL was never recorded.
			Intent intent = new Intent(getContext(), LargePhotoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(PIC_LIST_ID, picList);
			bundle.putInt(LargePhotoActivity.PIC_POSITION,
					picList.indexOf(photoUrl));
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/** 跳转到玩吧蛋兑换页 **/
		@JavascriptInterface
		public void gotoWanbaEggExchanged() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (LoginManager.getInstance().isLogin()) {
						MobclickAgent
								.onEvent(getContext(), "201", "Best");
						IntentForwardUtils
								.gotoWanbaEggExchangeActivity(getContext());
					} else {
						LoginManager.getInstance().doLogin(getContext());
					}
				}
			});
		}

		@JavascriptInterface
		public void gotoUserCenter() {
		}

		/**
		 * Logs the event, then either asks the server to follow the author or sends a logged-out
		 * user to login. The follow reply enters the 303 branch, which removes this progress
		 * dialog.
		 */
		@JavascriptInterface
		public void following() {
			MobclickAgent
					.onEvent(getContext(), "111", "Gonglue");
			if (LoginManager.getInstance().isLogin()) {
				showProgressDialog(R.string.submiting_tip);
				HttpHelper.followUser(mHandler, mUserInfo.getUserId(), true);
			}else {
				LoginManager.getInstance().doLogin(getContext());
			}
		}
	}

	/**
	 * 跳转到视频播放
	 */
	private void initAndToPlay(String url) {
		// Empty URLs are ignored; otherwise the video screen receives the URL under "videoUrl".
		if (!TextUtils.isEmpty(url)) {

			Intent intent = new Intent(getContext(), VideoActivity.class);
			intent.putExtra("videoUrl", url);
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// One handler serves the bottom bar, the header like view and the recent-article views;
		// ids not listed do nothing.
		int id = view.getId();
		if (id == R.id.ivComment) {
			gotoComment(true, 200);
		} else if (id == R.id.imageBack) {
			Utils.hideSoftKeyBoard(mEtInputComment);
			finish();
		} else if (id == R.id.llLogo) {
			Utils.hideSoftKeyBoard(tvCommentTips);
			finish();
		} else if(id == R.id.ivSupport || id == R.id.newSupport){
			// 判断网络是否可用
			if (mContentStruct != null) {
				// With a network, action 1 is sent and the like is recorded locally at once, and
				// all like controls are disabled before the reply, so a second tap cannot send
				// again. The count and animation wait for the like reply. Without a network only a
				// message appears, but both buttons still get the duplicate-submit guard.
				if (Utils.isNetworkConnected(getContext())) {
					sendUserAction(1);
					// 赞存入本地
					AppEngine
							.getInstance()
							.getMyActionDataManager()
							.addAction(
									mArticleId,
									0,
									true, false, false);

					mSupportBg.setEnabled(false);
					mSupportIcon.setEnabled(false);
					mSupprtNum.setEnabled(false);
					mSupportView.setEnabled(false);
					ivSupport.setEnabled(false);
					ivSupport.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.article_header_support_disable));
				} else {
					Toast.makeText(getContext(),
							getString(R.string.no_connection),
							Toast.LENGTH_LONG).show();
				}
				Utils.avoidDuplicateSubmit(mSupportView);
				Utils.avoidDuplicateSubmit(ivSupport);
				MobclickAgent.onEvent(getContext(), "186",
						"detail");
			}
		} else if (id == R.id.ivShare) {
			// 分享按钮
			if (mContentStruct != null) {
				// Share passes the article id, title, summary, source URL and the serialized
				// content struct.
				IntentForwardUtils.gotoShareActivity(getContext(), mArticleId,
						mContentStruct.getTitle(), mContentStruct.getSummary(),
						mContentStruct.getSourceUrl(), false,
						1,
						1, 1,
						mContentStruct.toByteArray());
			}

		} else if (id == R.id.recent_articles_more) {
			MobclickAgent
					.onEvent(getContext(), "120", "More");

			// The same author check that decides whether the "more" link is visible.
			if (mUserInfo != null && mUserInfo.getUserId() != 0) {
				IntentForwardUtils.gotoUserCenterActivity(getContext(),
						mUserInfo.getUserId(),
						String.valueOf(mUserInfo.getYsxUid()),
						2);
			}

		} else if (id == R.id.recent_article_one) {
			MobclickAgent
					.onEvent(getContext(), "120", "More");
			gotoFeedDetail(feedOne);
		}
		else if (id == R.id.recent_article_two) {
			MobclickAgent
					.onEvent(getContext(), "120", "More");
			gotoFeedDetail(feedTwo);

		} else if (id == R.id.recent_article_three) {
			MobclickAgent
					.onEvent(getContext(), "120", "More");
			gotoFeedDetail(feedThree);

		}
	}

	/**
	 * 支持动画
	 */
	private void showSupportAnimation() {

		// Loads the +1 animation and shows mAddOne while it plays. The end listener hides it
		// again, and it is attached after startAnimation has been called.
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.nn);
		mAddOne.setVisibility(View.VISIBLE);
		mAddOne.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// nothing to do
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing to do
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAddOne.setVisibility(View.GONE);
			}
		});
	}

	private int getEditLength(String editString) {
		// Measures length in two-byte units of the GB2312 encoding, rounding up: "abc" is 3 bytes,
		// so 2, and two Chinese characters are 4 bytes, so also 2. The bytes are re-read as
		// ISO-8859-1 so the string length equals the byte count. sendComment's limit of 140 is
		// counted in these units.
		int bytesNum = 0;
		int byteOneTime = 0;
		try {
			editString = new String(editString.getBytes("gb2312"),
					"iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (editString.length() % 2 != 0) {
			byteOneTime = editString.length() / 2 + 1;
		} else {
			byteOneTime = editString.length() / 2;
		}
		bytesNum += byteOneTime;
		return bytesNum;
	}

	/**
	 * 发送用户赞操作
	 */
	private void sendUserAction(int action) {
		// Maps the int to the eAction enum and sends it for this article; the reply enters the
		// arg1 5 branch.
		CSProto.eAction eaction = CSProto.eAction.valueOf(action);
		HttpHelper.sendUserAction(mHandler, mArticleId, eaction);
	}

	public void doLoadMore() {
		// Requests the page after the last one received; the reply enters the arg1 18 branch.
		HttpHelper.getCommentList(mHandler, mArticleId, mPageNum + 1, 0);
	}

	public void doRefresh() {
		// Always requests page 0, whose handling also restores the comment draft.
		HttpHelper.getCommentList(mHandler, mArticleId, 0, 0);
	}
}
