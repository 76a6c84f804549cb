/*
 * Shows one video's detail header above a paged list of its comments, with a bottom input bar for
 * commenting, replying, liking and following the author. Loading is a chain of HTTP replies
 * delivered to mHandler and dispatched by handleHttpResponse. The refresh hook doRefresh requests
 * the video detail. A successful detail reply fills the header and bottom bar, then requests
 * comment page 0 and the author's user info, and each comment page reply replaces or appends list
 * rows. Shared fields such as mVideoInfo, mPageNum and mCurrReply link these steps, and several
 * actions that need mVideoInfo return early while it is null. Unsent text is saved as a draft on
 * pause and restored after the first page loads.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.CommentDraftItem;
import com.seldaro.yxgl.data.CommentDraftManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.VideoActivity;
import com.seldaro.yxgllib.ui.adapter.CommentListAdapter;
import com.seldaro.yxgllib.ui.widget.CommentInputBar;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

public class VideoCommentFragment extends NewBaseActivity implements CommentListAdapter.OnReplyCommentListener,
		View.OnClickListener, MessagePage.MessagePageDataSource {
	/**
	 * Intent extra key for a boolean read in init; when true, every successful comment page load
	 * scrolls the list to the first comment.
	 */
	public static final String COMMENT_FLAG = "CommentFlag";
	/**
	 * Intent extra key for the int video id read in init; it defaults to 0 when absent, and every
	 * request here uses that id.
	 */
	public static final String VIDEO_ID = "VideoId";
	public static final int TYPE_VIDEO = 1;

	private CommentInputBar mBottomBar;
	private MessagePage mMessagePage;

	private TextView tvCommentNum;
	private TextView tvPlayNum;
	private TextView tvFollow;

	private LayoutInflater mInflater;
	private View mHeaderView;
	private HeadView mHvHeader;
	private TextView mTvAuthorName;
	private TextView mTvUseType;
	private TextView mTvType;
	private TextView mTvTime;
	private ImageView mIvProview;
	private TextView mTvTitleName;
	private TextView mTvDesc;
	private TextView mPlayTimes;
	private TextView mVideoTime;
	private ImageView mJingIcon;
	private TextView mWanbaEggJing;

	private CommentListAdapter mAdapter;
	/**
	 * Null until a detail reply succeeds; set only in the detail branch of handleHttpResponse.
	 */
	private CSProto.StVideo mVideoInfo;
	private int mVideoId;
	/**
	 * Comment being replied to; null means the next send is a top-level comment. It is cleared
	 * after each send and on every scroll state change.
	 */
	private CSProto.StCommentInfo mCurrReply = null;
	private int mCollectNum;
	private int mSupportNum;
	private int mPlayNum;
	/**
	 * Seeded from the server count in refreshHeader, then raised locally by updateTvCommentNum
	 * after each send.
	 */
	private int mCommentNum;
	private boolean mCommentFlag;
	private boolean mIsCollected;
	private boolean mIsSupported;
	/**
	 * Zero-based index of the last comment page handled; doLoadMore asks for the page after it.
	 */
	private int mPageNum = 0;
	private InputMethodManager mImManager;
	private ImageView ivEmpty;
	private RelativeLayout mAddOne;
	private Animation animation;
	private Handler mParentHandler = null;
	private ImageView mPlayIcon;
	private ImageView ivBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_video_comment);
		setConvertView(R.id.video_comment_parent);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// Setup runs here rather than in onCreate, so views are looked up only after the base
		// class reports the display finished.
		init();
	}

	public void setParentHandler(Handler handler) {
		mParentHandler = handler;
	}

	private void init() {

		mPageName = "VideoCommentFragment";

		if (getIntent() != null) {
			mVideoId = getIntent().getIntExtra(VIDEO_ID, 0);
			mCommentFlag = getIntent().getBooleanExtra(COMMENT_FLAG, false);
		}

		mImManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ivEmpty = (ImageView) findViewById(R.id.ivEmpty);
		mAddOne = (RelativeLayout) findViewById(R.id.addone);
		ivBack = (ImageView) findViewById(R.id.imageBack);
		ivBack.setOnClickListener(this);

		// initHeader must run before initMessagePage, because the list adds mHeaderView as its
		// header and would otherwise get null.
		initHeader();
		initMessagePage();
		initBottomView();

		mMessagePage.performRefresh();

	}

	private void initCommentDraft() {
		// The restore runs 300 ms later on mHandler and fills the bar only for a logged-in user
		// with a non-empty saved draft. The draft is keyed by video id and type 4, the same pair
		// that saveCommentDraft writes and the comment reply deletes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommentDraftManager cdm = CommentDraftManager.getInstance();
				CommentDraftItem item = cdm.getCommentDraft(mVideoId, 4);
				if (LoginManager.getInstance().isLogin() && null != item
						&& !TextUtils.isEmpty(item.content)) {
					mBottomBar.setCommentDraft(item.content);
				}
			}
		}, 300);
	}

	private void initBottomView() {
		mBottomBar = (CommentInputBar) findViewById(R.id.bottombar);
		mBottomBar.setOnCommntInputBarListenter(new CommentInputBar.OnCommentListener() {
			@Override
			public void onSupportBtnClick() {
				// A second tap only shows a toast. A first tap needs a network connection, raises
				// the local count, marks the video supported and plays the +1 animation. It then
				// sends action 2 and records the action locally, so getIsAction returns above zero
				// on the next detail load.
				if (mIsSupported) {
					Toast.makeText(getContext(), R.string.article_supported,
							Toast.LENGTH_SHORT).show();
					if (mBottomBar != null) {
						mBottomBar.setSupportBtnEable(true);
					}
				} else {
					if (Utils.isNetworkConnected(getContext())) {
						mSupportNum++;
						mIsSupported = true;
						if (mBottomBar != null) {
							mBottomBar.setSupportBtnEable(true);
						}
						showSupportAnimation();
						sendUserAction(2);
						AppEngine
								.getInstance()
								.getMyActionDataManager()
								.addAction(mVideoId,
										1, true,
										false, false);
					} else {
						Toast.makeText(getContext(),
								getString(R.string.no_connection),
								Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onShareBtnClick() {
				if (mVideoInfo == null) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("title",
						mVideoInfo.getVideoName());
				bundle.putString("summery", "");
				bundle.putString("url",
						CommonUtils.parseUrl(mVideoInfo.getVideoBakUrl()));
				bundle.putByteArray("content", mVideoInfo.toByteArray());
				bundle.putInt("type", 2);
				bundle.putInt("aticleId", mVideoInfo.getVideoId());
			}

			@Override
			public void onSendBtnClick(String comment) {
				sendComment(comment);
			}

			@Override
			public void onCommentBtnClick() {
				// Scrolls to the first comment row 200 ms later.
				gotoComment(true, 200);
			}

			@Override
			public void onClickNeedLogin() {
			}

			@Override
			public void onSelectImageClick() {
			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause lets text typed but not sent survive leaving the screen; the write
		// happens on a pool thread.
		saveCommentDraft();
	}

	private void saveCommentDraft() {
		AppThreadPoolService.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (mBottomBar != null) {
					String comment = mBottomBar.getCommentContent();
					CommentDraftManager cdm = CommentDraftManager.getInstance();
					cdm.saveDraft(4, mVideoId,
							comment, "");
				}
			}
		});
	}

	protected void showSupportAnimation() {
		// mAddOne is shown for the length of the animation and set back to GONE in onAnimationEnd.
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.nn);
		mAddOne.setVisibility(View.VISIBLE);
		mAddOne.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAddOne.setVisibility(View.GONE);
			}
		});
	}

	private void initMessagePage() {
		mMessagePage = (MessagePage) findViewById(R.id.plComments);
		// Loading more stays disabled until a video detail reply succeeds and switches the mode to
		// PULL_FROM_END.
		mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		mMessagePage.addHeaderView(mHeaderView);
		mAdapter = new CommentListAdapter(getContext(), this);
		mMessagePage.setAdapter(mAdapter);
		mMessagePage.setDataSource(this);
		mMessagePage
				.setOnSrcollListener(new MessagePage.MessagePageOnScrollListener() {
					@Override
					public void onScrollStateChanged(int state) {
						// Any scroll closes the keyboard, collapses the input and drops the reply
						// target. A reply chosen before scrolling is therefore sent as a top-level
						// comment.
						resetinput();
					}

					@Override
					public void onScroll(int firstVisible, int visibleCount,
							int totalCount) {
					}
				});
	}
	
	protected void resetinput() {
		mBottomBar.hideSoftKeyBoard(true);
		mBottomBar.showOrHideRealLayout(false);
		mCurrReply = null;
	}

	private void initHeader() {
		mInflater = LayoutInflater.from(this);
		mHeaderView = mInflater.inflate(R.layout.listheader_video_comment,
				null, false);
		mIvProview = (ImageView) mHeaderView.findViewById(R.id.ivPreview);
		mHvHeader = (HeadView) mHeaderView.findViewById(R.id.hvAvatar);
		mTvAuthorName = (TextView) mHeaderView.findViewById(R.id.tvAuthor);
		mTvUseType = (TextView) mHeaderView.findViewById(R.id.tvType);
		mTvTime = (TextView) mHeaderView.findViewById(R.id.tvTime);
		mTvTitleName = (TextView) mHeaderView.findViewById(R.id.tvName);
		mTvDesc = (TextView) mHeaderView.findViewById(R.id.tvDesr);
		mWanbaEggJing = (TextView) mHeaderView.findViewById(R.id.jing);
		mJingIcon = (ImageView) mHeaderView.findViewById(R.id.jing_icon);
		tvFollow = (TextView) mHeaderView.findViewById(R.id.tvFollow);
		tvCommentNum = (TextView) mHeaderView.findViewById(R.id.tvComment);
		tvPlayNum = (TextView) mHeaderView.findViewById(R.id.tvPlayNum);
		mPlayIcon = (ImageView) mHeaderView.findViewById(R.id.playicon);
		mPlayTimes = (TextView) mHeaderView.findViewById(R.id.playtimes);
		mVideoTime = (TextView) mHeaderView.findViewById(R.id.videotime);
		mPlayIcon.setOnClickListener(this);
		mHvHeader.setOnClickListener(this);

		// The header stays hidden until refreshHeader has video data to show.
		mHeaderView.setVisibility(View.GONE);

		mJingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the badge icon and its text send the same analytics event and open login
				// for a logged-out user.
				MobclickAgent.onEvent(getContext(),
						"201", "Best");

				if (!LoginManager.getInstance().isLogin()) {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});
		mWanbaEggJing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),
						"201", "Best");
				if (!LoginManager.getInstance().isLogin()) {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});

	}

	private void refreshWanbaEggInfo(int num) {
		// A positive count shows the icon and the formatted text, for example 5 formatted into
		// myegg_record_number; zero or less hides both.
		if (num > 0) {
			mWanbaEggJing.setVisibility(View.VISIBLE);
			mJingIcon.setVisibility(View.VISIBLE);
			mWanbaEggJing.setText(String.format(
					getString(R.string.myegg_record_number), num));
		} else {
			mWanbaEggJing.setVisibility(View.GONE);
			mJingIcon.setVisibility(View.GONE);
		}
	}

	private void handleCommentList(CSProto.GetCommentSC sc) {
		// The first argument compares the previous mPageNum, before it is overwritten below, with
		// the reply's total.
		mMessagePage.completeRefresh(mPageNum != sc.getTotalNum(), true);
		// The total is compared with the zero-based page index as a page count. With a total of 3,
		// page 1 sets state 0 and page 2 is treated as the last page, which sets state 61445 and
		// turns pull-up off. A total of 0 also counts as last.
		if (sc.getTotalNum() != 0 && sc.getTotalNum() - 1 != sc.getPageNum()) {
			mAdapter.updatePageState(0);
		} else {
			mAdapter.updatePageState(61445);
			mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		}
		// The draft is restored only with the first page, so loading more pages does not overwrite
		// what the user is typing.
		if(sc.getPageNum() == 0) {
			initCommentDraft();
		}
		mPageNum = sc.getPageNum();
		// Page 0 replaces the adapter's rows; later pages pass false.
		mAdapter.setDataList(sc.getCommentsList(), mPageNum == 0 ? true : false);
	}

	private void gotoComment(boolean isShow, int delaySec) {
		if (isShow) {
			// delaySec is passed straight to postDelayed, so it is read as milliseconds. Selecting
			// the header count lands on the first row after the headers, which is the first
			// comment.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mMessagePage != null) {
						mMessagePage.setSelecton(mMessagePage
								.getHeaderViewsCount());
					}
				}
			}, delaySec);
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// When checkNetworkMsg fails, msg.obj holds the failed command as an Integer rather than a
		// reply. Only a failed detail request (305) is handled: it ends the refresh spinner.
		if (!checkNetworkMsg(msg)) {
			int cmd = (Integer) msg.obj;
			if (cmd == 305) {
				handleVideDetailError();
			}
		} else if (msg.arg1 == 17) {
			CSProto.CommentSC sc = (CSProto.CommentSC) msg.obj;
			if (sc != null && sc.getRet().getNumber() == 1) {
				Toast.makeText(getContext(), R.string.article_comment_ok,
						Toast.LENGTH_SHORT).show();
				// A successful comment reply reloads page 0, so the new comment appears, and
				// deletes the saved draft.
				loadComments();
				CommentDraftManager.getInstance().delete(4, mVideoId);
			}
		} else if (msg.arg1 == 18) {
			CSProto.GetCommentSC sc = (CSProto.GetCommentSC) msg.obj;
			if (sc != null && sc.getRet().getNumber() == 1) {
				handleCommentList(sc);
				// After a successful comment page, mCommentFlag decides whether to scroll down to
				// the comments.
				gotoComment(mCommentFlag, 200);
			} else {
				Toast.makeText(getContext(), R.string.nomore_data,
						Toast.LENGTH_SHORT).show();
			}
		} else if (msg.arg1 == 303) {
			CSProto.PlatFollowUserSC sc = (CSProto.PlatFollowUserSC) msg.obj;
			if (sc != null && sc.getRet().getNumber() == 1) {
				tvFollow.setText(getString(R.string.followed));
				Toast.makeText(getContext(), R.string.article_follow_ok,
						Toast.LENGTH_SHORT).show();
				tvFollow.setEnabled(false);
			}
		} else if (msg.arg1 == 5) {
			CSProto.UserActionSC sc = (CSProto.UserActionSC) msg.obj;
			if (sc != null && sc.getRet().getNumber() == 1) {
			}
		} else if (msg.arg1 == 35) {
			CSProto.VideoUserActionSC sc = (CSProto.VideoUserActionSC) msg.obj;
			if (sc != null && sc.getRet().getNumber() == 1) {
				mBottomBar.updateSupportNum();
			}
		} else if (msg.arg1 == 305) {
			CSProto.GetVideoDetailSC sc = (CSProto.GetVideoDetailSC) msg.obj;
			if (sc != null && sc.getRet().getNumber() == 1) {
				mVideoInfo = sc.getVideoStruct();
				refreshHeader();
				refreshBottomBar();
				loadComments();
				// Turning on pull-from-end only now keeps loadMore from asking for pages before
				// the detail exists.
				mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
				// Support state comes from the locally recorded action store, not from the server
				// reply.
				mIsSupported = AppEngine
						.getInstance()
						.getMyActionDataManager()
						.getIsAction(mVideoId, 1, true) > 0;
				if (mIsSupported) {
					mBottomBar.setSupportBtnEable(true);
				} else {
					mBottomBar.setSupportBtnEable(false);
				}
			}
			// Runs whether or not the detail succeeded; getUserInfoRelation returns early while
			// mVideoInfo is null.
			getUserInfoRelation();
		} else if (msg.arg1 == 61) {
			CSProto.GetUserInfoSC sc = (CSProto.GetUserInfoSC) msg.obj;
			// The relation enum drives the follow button: following or mutual disables it.
			refreshUserRelationShip(sc.getUserInfo().getForumUserInfo().getRelations());
		}
	}

	private void getUserInfoRelation() {
		// the video detail may have failed to load
		if (mVideoInfo == null) {
			return;
		}
		HttpHelper.getUserInfo(mHandler, mVideoInfo.getUserId(), CSProto.eHomePageType.E_HomePage_TypeHome, 0, false);
	}

	private void refreshUserRelationShip(CSProto.eUserFollowType type) {
		if (type == CSProto.eUserFollowType.E_UserFollow_Typeing || type == CSProto.eUserFollowType.E_UserFollow_TypeEachOther) {
			tvFollow.setText(getString(R.string.followed));
			tvFollow.setEnabled(false);
		} else {
			tvFollow.setText(getString(R.string.follow_ta));
			// Only the not-following case attaches a click handler. Following requires login, and
			// a success reply (303) disables the button.
			tvFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getContext(),
							"111", "Video");
					if (LoginManager.getInstance().isLogin()) {
						HttpHelper.followUser(mHandler, mVideoInfo.getUserId(), true);
					} else {
						LoginManager.getInstance().doLogin(getContext());
					}
				}
			});
		}

	}

	private void handleVideDetailError() {
		mMessagePage.completeRefresh(true, false);
	}

	private void refreshBottomBar() {
		if (mVideoInfo != null) {
			// Takes both counts from the server's detail.
			mBottomBar.setNum(mVideoInfo.getGoodNum(),	mVideoInfo.getCommentNum());
		}
	}

	private void refreshHeader() {
		if (mVideoInfo != null) {
			mHeaderView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mVideoInfo.getPicUrl(),
					mIvProview, ImageLoaderUtils.sNormalOption);
			mHvHeader.setVisibility(View.VISIBLE);
			mHvHeader.setHead(mVideoInfo.getUserHeadPic());
			// Author name and time are shown or hidden together; the time is formatted from
			// getCreateTime.
			if (TextUtils.isEmpty(mVideoInfo.getUserName())) {
				mTvAuthorName.setVisibility(View.GONE);
				mTvTime.setVisibility(View.GONE);
			} else {
				mTvAuthorName.setVisibility(View.VISIBLE);
				mTvTime.setVisibility(View.VISIBLE);
				mTvAuthorName.setText(mVideoInfo.getUserName());
				mTvTime.setText(CommonUtils.getFormatTime(getContext(), mVideoInfo.getCreateTime()));
			}
			// An empty description falls back to the video_not_desc string.
			String desc = TextUtils.isEmpty(mVideoInfo.getDescText()) ? getString(R.string.video_not_desc)
					: mVideoInfo.getDescText();
			mTvDesc.setText(desc);
			mTvTitleName.setText(mVideoInfo.getVideoName());
			mCommentNum = mVideoInfo.getCommentNum();
			tvCommentNum.setText(String.valueOf(mCommentNum));
			mPlayTimes.setText(String.valueOf(mVideoInfo.getPlayCount()));
			mVideoTime.setText(CommonUtils.getVideoDuration(mVideoInfo.getPlayTime()));
			refreshWanbaEggInfo(mVideoInfo.getBonusCoinNum());
		}
	}

	private void updateTvCommentNum() {
		// The count rises right after sendComment issues its request, before the server confirms.
		mCommentNum++;
		tvCommentNum.setText(String.valueOf(mCommentNum));
	}

	@Override
	public void onReply(CSProto.StCommentInfo comment) {
		if (LoginManager.getInstance().isLogin()) {
			if (comment != null) {
				// The target is stored before the self-check below. A tap on one's own comment
				// still becomes the reply target, but the input is not opened.
				mCurrReply = comment;
				if (mCurrReply.getUserId() != AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getUserId()) {
					// Without a nickname, the hint uses username_tips formatted with the
					// commenter's user id.
					if (TextUtils.isEmpty(comment.getNickName())) {
						String username = String.format(getString(R.string.username_tips), comment.getUserId());
						mBottomBar.setInputHint(getString(R.string.article_reply) + username);
					} else {
						mBottomBar.setInputHint(getString(R.string.article_reply) + comment.getNickName());
					}
					mBottomBar.showOrHideRealLayout(true);
				} 
			} 
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageBack) {
			// The keyboard is hidden as well, so it does not stay up after finishing.
			finish();
			mBottomBar.hideSoftKeyBoard(true);
		} else if (id == R.id.playicon) {
			mPlayNum++;
			MobclickAgent.onEvent(getContext(), "42");
			Intent videoIntent = new Intent(getContext(), VideoActivity.class);
			// The player gets the URL parsed from the video's backup URL.
			videoIntent.putExtra("videoUrl", CommonUtils.parseUrl(mVideoInfo.getVideoBakUrl()));
			getContext().startActivity(videoIntent);
		} else if (id == R.id.hvAvatar) {
			Bundle arg = new Bundle();
			arg.putInt("userId", mVideoInfo.getUserId());
		} else if (id == R.id.ivCollect) {
			if (mIsCollected) {
				mCollectNum--;
				mIsCollected = false;
				AppEngine
						.getInstance()
						.getMyCollectDataManager()
						.deleteMyCollectItem(mVideoInfo.getVideoId(),
								1);
				Toast.makeText(getContext(), R.string.article_uncollected,
						Toast.LENGTH_SHORT).show();
			} else {
				mCollectNum++;
				mIsCollected = true;
				sendUserAction(5);
				AppEngine.getInstance().getMyCollectDataManager()
						.addMyCollectVideo(mVideoInfo);
				Toast.makeText(getContext(), R.string.article_collect_ok,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.ivShare) {
			sendUserAction(3);
			Bundle bundle = new Bundle();
			bundle.putString("title",  mVideoInfo.getVideoName());
			bundle.putString("summery", "");
			bundle.putString("url", CommonUtils.parseUrl(mVideoInfo.getVideoBakUrl()));
			bundle.putByteArray("content", mVideoInfo.toByteArray());
			bundle.putInt("type", 2);
			bundle.putInt("aticleId", mVideoInfo.getVideoId());
		} else if (id == R.id.imgDefault) {
			// Shows progress and asks for the detail again; the reply goes through the detail
			// branch of handleHttpResponse.
			showProgressDialog();
			HttpHelper.getVideoDetail(mHandler, mVideoId);
		}
	}

	private void loadComments() {
		// Always page 0; doLoadMore requests the later pages.
		HttpHelper.getCommentList(mHandler, mVideoId,
				0, 1);
	}

	private void sendComment(String comment) {
		if (mVideoInfo == null) {
			return;
		}
		// A network type above zero counts as connected. Text over 140 units gets a warning, and
		// empty text gets the comment_not_null toast.
		if (NetworkInfoManager.getNetWorkType(getContext()) > 0) {
			int num = getEditLength(comment);
			if (num > 140) {
				Toast.makeText(getContext(), "请不要超过140字!", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!TextUtils.isEmpty(comment) && num <= 140) {
					if (mCurrReply == null) {
						HttpHelper.sendArticleComment( mHandler, mVideoInfo.getVideoId(), comment,
								0, 0, 1, mVideoInfo.getUserId());
					} else {
						// Replies are grouped under a top-level comment. Replying to top-level
						// comment 57, whose father is 0, sends father 57. Replying to child 90
						// under 57 sends father 57 and replied-to id 90.
						int fathercommentid = mCurrReply.getFatherCommentId();
						if (fathercommentid == 0) {
							fathercommentid = mCurrReply.getCommentId();
						}
						String realcomment = "";
						if (TextUtils.isEmpty(mCurrReply.getNickName())) {
							String username = String.format(getString(R.string.username_tips), mCurrReply.getUserId());
							// The sent text is the formatted article_reply_at with the target's
							// nickname, or its username_tips fallback, followed by the typed text.
							realcomment = String.format(getString(R.string.article_reply_at), username) + comment;
						} else {
							realcomment = String.format(getString(R.string.article_reply_at), mCurrReply.getNickName()) + comment;
						}
						HttpHelper.sendArticleComment(mHandler, mVideoInfo.getVideoId(), realcomment, fathercommentid, mCurrReply.getCommentId(), 1, mCurrReply.getUserId());
					}
					updateTvCommentNum();
					if (mBottomBar != null) {
						mBottomBar.clearCommentText();
						mBottomBar.showOrHideRealLayout(false);
						mBottomBar.updateCommentNum();
					}
					// After a send, the list scrolls to the comments and the reply target is
					// cleared, so the next send is top-level.
					gotoComment(true, 200);
					mCurrReply = null;

				} else {
					Toast.makeText(getContext(), getString(R.string.comment_not_null), Toast.LENGTH_LONG).show();
				}
				// Runs after both a send and the empty-text toast, but not after the over-length
				// warning.
				mBottomBar.avoidDuplicateSubmit();
			}
		} else {
			Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Counts length in double-byte units. The string is encoded as GB2312, where ASCII takes one
	 * byte and Chinese characters take two, and each byte becomes one ISO-8859-1 char. Halving
	 * that with rounding up gives "ab" 2 bytes to 1, "abc" 3 to 2, and "ab" plus one Chinese
	 * character 4 to 2.
	 */
	private int getEditLength(String s) {
		try {
			s = new String(s.getBytes("gb2312"), "iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int num;
		if (s.length() % 2 != 0) {
			num = s.length() / 2 + 1;
		} else {
			num = s.length() / 2;
		}
		return num;
	}

	private void sendUserAction(int action) {
		// The int is mapped to the protocol's video action enum by its number; 2, 3 and 5 are
		// passed from the support, share and collect handlers.
		CSProto.eVideoUserAction type = CSProto.eVideoUserAction.valueOf(action);
		HttpHelper.sendVideoUserAction(mHandler, mVideoId, type);
	}

	@Override
	public boolean doLoadMore() {
		// Requests the page after the last one handled; handleCommentList then appends it.
		HttpHelper.getCommentList(mHandler, mVideoId, mPageNum + 1, 1);
		return true;
	}

	@Override
	public boolean doRefresh() {
		// A refresh starts the whole chain again from the detail request and sets the adapter's
		// page state to 23 while it waits.
		HttpHelper.getVideoDetail(mHandler, mVideoId);
		mAdapter.updatePageState(23);
		return true;
	}

}
