/*
 * Shows one answer to a question with its comment thread, and lets the user vote for it, adopt it,
 * comment on it, report it, delete it or silence its author. Once the activity is displayed, it
 * reads the ids from the intent, builds a header view for the answer above a paged comment list,
 * and requests the answer detail. A successful detail response calls performRefresh to load the
 * comments. Every server reply comes back through handleHttpResponse, keyed by the command number
 * in arg1, which updates the header, the paging cursors and the list, or shows a toast. Sending a
 * comment goes through PostMessageManager, and the reply target state (at_uids, mAtUserName,
 * mReplyCid, mIsNeedShowAt) is shared between list clicks, clickInputBtn and doSubmit.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;
import CSProtocol.CSProto.AnswerDetailInfo;
import CSProtocol.CSProto.CommentItem;
import CSProtocol.CSProto.ConfigNumItem;
import CSProtocol.CSProto.DeleteObjectSC;
import CSProtocol.CSProto.PicItem;
import CSProtocol.CSProto.QuoraAdoptSC;
import CSProtocol.CSProto.QuoraGetAnswerDetailSC;
import CSProtocol.CSProto.QuoraGetCommentListSC;
import CSProtocol.CSProto.QuoraVoteSC;
import CSProtocol.CSProto.SilenceUserSC;
import CSProtocol.CSProto.eBodyType;
import CSProtocol.CSProto.eDataLayer;
import CSProtocol.CSProto.eGamePosition;
import CSProtocol.CSProto.eSex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.PostMessageManager;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.AnswerdetailreplyListAdapter;
import com.seldaro.yxgllib.ui.widget.BBSReplyListImages;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.BottomListDialog.OnContentClickListener;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.MessagePageDataSource;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.OnListViewItemClickListener;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the data source for MessagePage through doRefresh and doLoadMore, and as the listener
 * for the three engine events registered in registerEvent.
 */
public class AnswerDetailActivity extends NewBaseActivity implements
		OnClickListener, MessagePageDataSource, UIEventListener {
	private LayoutInflater mInflater;
	private ImageView mBack;
	private TextView mTitle;

	private static final int LIST_ONE_PAGE_NUM = 15; // 列表每页显示的item数量
	/**
	 * Paging cursors from the latest comment-list response; laodData sends both back on a
	 * load-more and sends neither on a pull-down refresh.
	 */
	private CSProto.PagingParam mTop; // 上页页签
	private CSProto.PagingParam mBottom; // 下页页签

	/**
	 * Set from the negated hasMore flag of each successful comment-list response, and passed to
	 * PostMessageManager with every sent comment.
	 */
	private boolean mIsLastPage; // 是否是最后一页

	public static final String KEY_ANSWER_ID = "aid"; // 回答id
	public static final String KEY_OPEN_KEYBOARD = "open_keyboard"; // 是否弹出输入键盘
	public static final String KEY_SOLVED_ID = "solved_id";
	public static final String KEY_ASK_ID = "ask_id";
	public static final String KEY_ASK_USERID = "ask_userid";
	public static final String KEY_GAME_ID = "game_id";

	public static final String KEY_ANSWER_INFO = "answer_info"; // answer的普通信息
	private int mGameId; // 游戏id
	private int mAid; // answer id
	private int mAskId; // ask id
	private int mAskUserId; // ask userid
	/**
	 * Id of the answer adopted for the question, or 0 when there is none; it is compared with the
	 * answer id to decide how the adopt control looks and which more-action menu is offered.
	 */
	private int mSolvedId;
	private boolean mIsNeedOpenkeyBoard;
	/**
	 * True only while the input targets a tapped comment; doSubmit then prefixes the @ header, and
	 * clickInputBtn clears the flag.
	 */
	private boolean mIsNeedShowAt; // commentlist 是否需要定点评论

	private AnswerdetailreplyListAdapter mAdapter;
	private MessagePage mMessagePage;

	// add comment

	public static final int REQUEST_ALBUMS_IMAGE = 3;
	private ImageView mAddImage;
	private ImageView mDelImage;
	private EditText edtContent;
	/**
	 * Reply target: at_uids holds at most one user id because it is cleared before each add,
	 * mAtUserName is that user's name, and mReplyCid is the tapped comment id, reset to 0 when
	 * replying to the answer itself.
	 */
	private List<Integer> at_uids = new ArrayList<Integer>();
	private String mAtUserName;
	/**
	 * Holds at most one local image path, since onActivityResult clears it before adding; it is
	 * cleared again on delete and after a successful send.
	 */
	private List<String> picList = new ArrayList<String>();
	private int mReplyCid;
	private TextView tvContent;
	private TextView mSendBtn;

	// answer detail header
	private HeadView mHvavtor;
	private LinearLayout rel_support;
	private TextView mSupportNum;
	private ImageView mIvSupport;
	private LinearLayout rel_accpet;
	private TextView mTvAccept;
	private ImageView mIvAccept;
	private TextView mAuthor;
	private ImageView mSex;
	private ImageView mLevel;
	private TextView mAnswer;
	private BBSReplyListImages mImages;
	private TextView mTime;
	/**
	 * Role of the current user in this game, resolved in init; only HOST and STEWARD get the
	 * silence and delete actions.
	 */
	private CSProto.eGamePosition mPosition;

	// more action
	private ImageView mMoreAction;
	private ImageView moreAction;
	private ImageView mNetWorkErro;
	private RelativeLayout mRlpostSend;
	private View mBottomLine;

	/**
	 * Null until a detail response with return code 1 arrives; the support, adopt and submit paths
	 * check it before use.
	 */
	private CSProto.AnswerDetailInfo mDetailInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout, window background and skin are set here; arguments, listeners and
		// network requests wait for onActivityDisplayFinished.
		setContentView(R.layout.ask_detail_layout);
		setConvertView(R.id.ask_detail_parent);
		getWindow().setBackgroundDrawableResource(R.color.ding_color_normal);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// Order matters: init uses mGameId, mAid and mAskId as read by initArgument, and the
		// listeners are registered before any request goes out.
		initArgument();
		registerEvent();
		init();
		setSlashFunction(0, R.id.ask_detail_parent); // 版块斜杠控制

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerEvent so the engine stops delivering the three UI events to a
		// destroyed activity.
		unRegisterEvent();
		if (mAdapter != null) {
			mAdapter.clearList();
		}
	}

	private void registerEvent() {
		// Subscribes to the three events that handleUIEvent handles for a sent comment: add a
		// provisional item, replace it with the real one, or drop it.
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1066, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1067, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1068, this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1066, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1067,
						this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1068, this);
	}

	// 初始化intent传的参数信息
	private void initArgument() {
		if (getIntent() != null) {
			// Missing extras default to 0 or false; a solved id of 0 is read as "no adopted
			// answer" in refreshUi.
			mAid = getIntent().getIntExtra(KEY_ANSWER_ID, 0);
			mIsNeedOpenkeyBoard = getIntent().getBooleanExtra(
					KEY_OPEN_KEYBOARD, false);
			mSolvedId = getIntent().getIntExtra(KEY_SOLVED_ID, 0);
			mAskId = getIntent().getIntExtra(KEY_ASK_ID, 0);
			mAskUserId = getIntent().getIntExtra(KEY_ASK_USERID, 0);
			mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
		}
	}

	private void init() {

		mInflater = LayoutInflater.from(getContext());
		initHeader();
		// Falls back to the common position when the manager has no entry for this game, which
		// limits the more-action menu to report and chat.
		if (StewardAddJingOrSilenceNumManager.getInstance()
				.getGamePositionList(mGameId) != null) {
			mPosition = StewardAddJingOrSilenceNumManager.getInstance()
					.getGamePositionList(mGameId).getPosition();
		} else {
			mPosition = eGamePosition.GAME_POSITION_COMMON;
		}

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.answer_detail));
		mBack = (ImageView) findViewById(R.id.ivBack);
		mAdapter = new AnswerdetailreplyListAdapter(getContext());
		mMessagePage = (MessagePage) findViewById(R.id.messagePage);
		mMessagePage.setDataSource(this);
		mMessagePage.setUseEmptyView(false);
		mMessagePage.setAdapter(mAdapter);
		// initHeader inflates a new header and rebinds every header field, so from here on those
		// fields point at the views of the header added to the list.
		mMessagePage.addHeaderView(initHeader()); // 添加头部

		mAddImage = (ImageView) findViewById(R.id.ivPic);
		mDelImage = (ImageView) findViewById(R.id.ivImageDel);
		// The add-image view's tag doubles as the marker that a picture is attached; the delete
		// icon is shown only then.
		if (mAddImage.getTag() != null) {
			mDelImage.setVisibility(View.VISIBLE);
		}
		edtContent = (EditText) findViewById(R.id.etInput);
		tvContent = (TextView) findViewById(R.id.tvInput);
		mSendBtn = (TextView) findViewById(R.id.send);
		mRlpostSend = (RelativeLayout) findViewById(R.id.rlPostSend);
		mBottomLine = findViewById(R.id.line);

		mBack.setOnClickListener(this);
		mAddImage.setOnClickListener(this);
		mDelImage.setOnClickListener(this);
		tvContent.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);

		mMessagePage.setOnListViewItemClickListener(new OnListViewItemClickListener() {

			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header rows, so subtracting the header count gives the
				// adapter index; a negative result means the answer header itself was tapped.
				if (position
						- mMessagePage.getHeaderViewsCount() < 0) {
					return;
				} else {
					CommentItem commentItem = mAdapter.getItem(position
							- mMessagePage
									.getHeaderViewsCount());
					if (LoginManager.getInstance().isLogin()) {
						// Tapping your own comment does nothing. Tapping someone else's switches
						// the placeholder to the edit box and points the reply at that comment's
						// author and cid.
						if (commentItem != null
								&& AppEngine.getInstance().getSettings()
										.getUserId() != commentItem
										.getUserInfo().getUserId()) {
	
							tvContent.setVisibility(View.GONE);
							edtContent.setVisibility(View.VISIBLE);
							edtContent.requestFocus();
							edtContent.setHint(String
									.format(getString(R.string.article_reply_at),
											commentItem.getUserInfo()
													.getUserName()));
							mIsNeedShowAt = true;
							InputMethodManager inputMethodManager = (InputMethodManager) edtContent
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// toggleSoftInput flips the current keyboard state rather than forcing
							// it open.
							inputMethodManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
							at_uids.clear();
							at_uids.add(commentItem.getUserInfo().getUserId());
							mReplyCid = commentItem.getCid();
							mAtUserName = commentItem.getUserInfo()
									.getUserName();
						}
					} else {
						// Logged-out users are sent to login, and the plain placeholder is
						// restored in place of the edit box.
						edtContent.setVisibility(View.GONE);
						tvContent.setVisibility(View.VISIBLE);
						LoginManager.getInstance().doLogin(getContext());
					}
	
				}
			}
		});

		

		// Comments are not requested here; handleHttpResponse calls performRefresh once the detail
		// arrives.
		getDetailinfo(); // 获取详情
		// With the keyboard flag, the input opens right away when the network type is positive; if
		// mDetailInfo is still null at this point, clickInputBtn leaves at_uids empty and doSubmit
		// fills in the answer author later.
		if (mIsNeedOpenkeyBoard) {
			if (NetworkInfoManager.getNetWorkType(getContext()) > 0) {
				clickInputBtn();
			}
		}

	}

	// 判断是否是版主或者管家
	private boolean isHostOrSteward(eGamePosition mPostion) {
		boolean ishos = false;
		if (mPostion == eGamePosition.GAME_POSITION_HOST
				|| mPostion == eGamePosition.GAME_POSITION_STEWARD) {
			ishos = true;
		}
		return ishos;
	}

	// 获取答案的详情
	private void getDetailinfo() {
		// The response is handled in handleHttpResponse, in the branch for command 1209.
		HttpHelper.getAnswerdetail(mHandler, mAid, mAskId, mGameId);
	}

	private View initHeader() {
		// Inflated without a parent so it can be handed to addHeaderView; each call rebinds every
		// header field to the new views.
		View header = mInflater.inflate(
				R.layout.ask_detail_answer_list_item, null, false);
		mNetWorkErro = (ImageView)header.findViewById(R.id.icon_network_erro);
		//当网络没成功时，点击刷新按钮
		mNetWorkErro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A negative network type is treated as no connection; otherwise the retry reloads
				// both the detail and the comment list.
				if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
					Toast.makeText(getContext(), R.string.network_error,
							Toast.LENGTH_SHORT).show();
				} else {
					mNetWorkErro.setVisibility(View.GONE);
					getDetailinfo();
					mMessagePage.performRefresh();
				}
			}
		});
		mHvavtor = (HeadView)header.findViewById(R.id.hvavtor);
		mAuthor = (TextView)header.findViewById(R.id.author);
		mSex = (ImageView)header.findViewById(R.id.sex);
		mLevel = (ImageView)header.findViewById(R.id.level);
		mAnswer = (TextView)header.findViewById(R.id.answer);
		rel_support = (LinearLayout)header.findViewById(R.id.rel_support);
		mSupportNum = (TextView)header.findViewById(R.id.supportNum);
		mIvSupport = (ImageView)header.findViewById(R.id.ivSupport);
		rel_support.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Votes only when the user is logged in and the detail is loaded; the liked flag
				// from the detail blocks a second vote with a toast.
				if (LoginManager.getInstance().isLogin()) {
					if (mDetailInfo != null) {
						if (mDetailInfo.getStatusSet()
								.getLiked()) {
							Toast.makeText(
									getContext(),
									getString(R.string.already_liked),
									Toast.LENGTH_SHORT).show();
						} else {
							HttpHelper
									.supportAnswer(
											mHandler,
											mAskId,
											mAid,
											mDetailInfo
													.getUserInfo()
													.getUserId(),
											mGameId);
						}
					}

				} else {
					LoginManager
							.getInstance().doLogin(
									getContext());
				}
			}
		});
		
		rel_accpet = (LinearLayout)header.findViewById(R.id.rel_accpet);
		mTvAccept = (TextView)header.findViewById(R.id.tvAccept);
		mIvAccept = (ImageView)header.findViewById(R.id.ivAccept);
		rel_accpet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no login check here; refreshUi shows this control as an adopt button to
				// the asker of an unsolved question when someone else wrote the answer.
				if (mDetailInfo != null) {
					HttpHelper.adoptAnswer(mHandler, mAskId, mAid,
							mDetailInfo.getUserInfo().getUserId(),
							mGameId);
				}
			}
		});
		
		mImages = (BBSReplyListImages)header.findViewById(R.id.image);
		mTime = (TextView)header.findViewById(R.id.time);
		
		// 添加更多的点击事件
		mMoreAction = (ImageView)header.findViewById(R.id.moreAction);
		mMoreAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreAction();
			}
		});

		return header;
	}

	// 展示更多动作
	private void showMoreAction() {
		// Menus depend on role and ownership, with actions mapped in showActionList as 5 silence,
		// 2 delete, 3 report and 1 chat. A host or steward viewing someone else's answer gets {5,
		// 2, 1}, or {5, 1} for the adopted answer; on their own answer they get {2, 1}, or {1} for
		// the adopted answer; everyone else gets {3, 1}.
		if (isHostOrSteward(mPosition)
				&& AppEngine.getInstance().getSettings().getUserId() != mDetailInfo
						.getUserInfo().getUserId()) {
			if (mDetailInfo.getAid() == mSolvedId) {
				String[] selefmoreActionOne = getResources().getStringArray(
						R.array.host_user_action_no_del); // 根据角色加载不同的moreAction数据
				int[] actions = { 5, 1 };
				showActionList(selefmoreActionOne, actions);
			} else {
				String[] selefmoreActionOne = getResources().getStringArray(
						R.array.host_user_action); // 根据角色加载不同的moreAction数据
				int[] actions = { 5, 2, 1 };
				showActionList(selefmoreActionOne, actions);
			}

		} else if (isHostOrSteward(mPosition)
				&& AppEngine.getInstance().getSettings().getUserId() == mDetailInfo
						.getUserInfo().getUserId()) { // 版主且回答者是自己
			if (mDetailInfo.getAid() == mSolvedId) {
				String[] selefmoreActionOne = getResources().getStringArray(
						R.array.host_notself_action_no_del); // 根据角色加载不同的moreAction数据
				int[] actions = { 1 };
				showActionList(selefmoreActionOne, actions);
			} else {
				String[] selefmoreActionOne = getResources().getStringArray(
						R.array.host_notself_action); // 根据角色加载不同的moreAction数据
				int[] actions = { 2, 1 };
				showActionList(selefmoreActionOne, actions);
			}
		} else {
			String[] selefmoreActionTwo = getResources().getStringArray(
					R.array.common_user_action); // 根据角色加载不同的moreAction数据
			int[] actions = { 3, 1 };
			showActionList(selefmoreActionTwo, actions);
		}
	}

	// 展示item list
	private void showActionList(final String[] selefmoreAction,
			final int[] actions) {
		// The string at index i labels actions[i]; if the resource array and the code array differ
		// in length, no dialog is shown at all.
		if (selefmoreAction.length != actions.length) {
			return;
		}

		BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(selefmoreAction);
		BottomlistDialog.show();
		// 选择后做出的反应
		BottomlistDialog.setOnItemClick(new OnContentClickListener() {

			@Override
			public void onContentItemClick(int position) {
				// The tapped row picks the action code from the parallel array; for example, row 1
				// of {5, 2, 1} gives 2 and opens the delete confirmation.
				int action = actions[position];
				if (action == 5) {
					showSilenceTime(mDetailInfo.getUserInfo().getUserId()); // 禁言
				} else if (action == 2) {
					showActionDelete(mDetailInfo); // 删除
				} else if (action == 3) {
					showActionReport(mDetailInfo); // 举报
				} else if (action == 1) {
					clickInputBtn(); // 聊一聊
				}
			}
		});
	}

	//禁言点击
	private void showSilenceTime(final int userId) {
		// Prefers the server-configured durations and falls back to the bundled resource array
		// when that list is null or empty.
		if (StewardAddJingOrSilenceNumManager.getInstance()
				.getSilenceDayList() != null
				&& StewardAddJingOrSilenceNumManager.getInstance()
						.getSilenceDayList().size() > 0) {
			List<ConfigNumItem> silenceDaylist = StewardAddJingOrSilenceNumManager
					.getInstance().getSilenceDayList();
			// Two parallel arrays are built: the raw hour values to send and the labels to
			// display.
			final String[] choosedayNumList = new String[silenceDaylist.size()];
			String[] chooseDayList = new String[silenceDaylist.size()];
			for (int i = 0; i < silenceDaylist.size(); i++) {

				choosedayNumList[i] = String.valueOf(silenceDaylist.get(i)
						.getNum());
				// Values under 24 are labelled in hours, and others in whole days by integer
				// division: 12 gives 12小时, 72 gives 3天, and 36 gives 1天.
				if (silenceDaylist.get(i).getNum() < 24) {
					chooseDayList[i] = String.valueOf(silenceDaylist.get(i)
							.getNum() + "小时");
				} else {
					chooseDayList[i] = String.valueOf(silenceDaylist.get(i)
							.getNum() / 24 + "天");
				}

			}

			showChooseSilendayList(chooseDayList, userId, choosedayNumList);
		} else {
			final String[] locationList = getResources().getStringArray(
					R.array.community_silence_user); // 获取禁言天数
			String[] chooseDayList = new String[locationList.length];
			for (int i = 0; i < locationList.length; i++) {
				// The resource strings must be plain integers, since Integer.parseInt throws
				// NumberFormatException otherwise; the same hour and day rule applies.
				if (Integer.parseInt(locationList[i]) < 24) {
					chooseDayList[i] = locationList[i] + "小时"; //时
				} else {
					chooseDayList[i] = String.valueOf(Integer
							.parseInt(locationList[i]) / 24)
							+ "天";  //天
				}

			}

			showChooseSilendayList(chooseDayList, userId, locationList);
		}

	}

	
	private void showChooseSilendayList(final String[] chooseDay,
			final int userId, final String[] locationList) {
		BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(chooseDay);
		BottomlistDialog.show();
		// 选择后做出的反应
		BottomlistDialog.setOnItemClick(new OnContentClickListener() {

			@Override
			public void onContentItemClick(int position) {
				// The row index selects the raw hour value, which is parsed back to an int and
				// sent as the silence duration.
				makeSureToSilenceUser(userId,
						Integer.parseInt(locationList[position]));
			}
		});
	}

	// 再次确认是否要禁言用户
	private void makeSureToSilenceUser(final int userId, final int id) {
		DialogUtils.show2BtnDialog(getContext(), // 确定取消
				getString(R.string.silence_user_sure),
				getString(R.string.sure_to_delete),
				getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is removed at the start of handleHttpResponse when
						// any response arrives, including the 1810 silence result.
						showProgressDialog();
						HttpHelper.makeUsersNoTalk(mHandler, userId, id,
								mGameId);
						dialog.dismiss();
					}
				}, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	// 跳转到举报的页面，
	private void showActionReport(AnswerDetailInfo info) {
		if (LoginManager.getInstance().isLogin()) {
			// Opens the report screen with the answer id and fixed arguments; logged-out users are
			// sent to login instead.
			IntentForwardUtils.gotoReportActivity(getContext(), info.getAid(),
					5, false);
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	// 删除点击事件
	private void showActionDelete(final AnswerDetailInfo info) {
		DialogUtils.show2BtnDialog(getContext(),
				getString(R.string.sure_for_delete),
				getString(R.string.sure_to_delete),
				getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						// On success, handleHttpResponse broadcasts engine event 1069 with the
						// deleted id and closes this screen.
						HttpHelper.deleteContent(mHandler,
								eDataLayer.DATA_LAYER_2, info.getAid(), // 此处aid也是data_id
								mGameId, eBodyType.BODY_TYPE_QUORA); // 网络交互
						dialog.dismiss();
					}
				}, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	// 加载图片
	private void loadImages(List<PicItem> picItems) {
		// The widget is expected to contain three image slots with these ids; pictures after the
		// third get no slot.
		ImageView iv1 = (ImageView) mImages.findViewById(R.id.ivPostFirst);
		ImageView iv2 = (ImageView) mImages.findViewById(R.id.ivPostSecond);
		ImageView iv3 = (ImageView) mImages.findViewById(R.id.ivPostThred);

		iv1.setVisibility(View.VISIBLE);
		iv2.setVisibility(View.VISIBLE);
		iv3.setVisibility(View.VISIBLE);

		// The same list object is captured by every click handler and keeps growing through the
		// loop, so by the time a thumbnail is tapped it holds every picture URL, not only those up
		// to that slot.
		ArrayList<String> urlList = new ArrayList<String>();
		if (picItems != null && picItems.size() != 0) {
			urlList.clear();
			for (int i = 0; i < picItems.size(); i++) {
				String picUrl = picItems.get(i).getUrl();
				urlList.add(picUrl);
				if (i == 0) {
					setImageView(iv1, picUrl, urlList);
				} else if (i == 1) {
					setImageView(iv2, picUrl, urlList);
				} else if (i == 2) {
					setImageView(iv3, picUrl, urlList);
				}
			}
		}
	}

	private void setImageView(ImageView iv, final String picUrl,
			final ArrayList<String> pictureList) {
		// An empty URL hides its slot instead of loading an image.
		if (TextUtils.isEmpty(picUrl)) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			// The slot shows a thumbnail version of the URL, while a tap passes the full URLs to
			// the large-photo screen.
			ImageLoader.getInstance().displayImage(
					CommonUtils.getOneThunailImageUrl(picUrl), iv,
					ImageLoaderUtils.sNormalOption);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigPic(picUrl, pictureList);
				}
			});
		}
	}

	private void showBigPic(String pic, ArrayList<String> pictureList) {
		Intent intent = new Intent(getContext(), LargePhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("PicListId", pictureList);
		// The start index comes from indexOf, so if the same URL appears twice the viewer opens at
		// its first occurrence.
		bundle.putInt(LargePhotoActivity.PIC_POSITION, pictureList.indexOf(pic));
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleHttpResponse(Message msg) {
		// Removed for every response, since several actions show a progress dialog before sending
		// their request.
		removeProgressDialog();
		// A valid reply undoes the error state left by a failed detail request: the retry icon is
		// hidden, the input bar and line are shown, and pulling both ways is enabled.
		if (checkNetworkMsg(msg)) { // 判断返回的是否是错误信息
			mNetWorkErro.setVisibility(View.GONE);
			mRlpostSend.setVisibility(View.VISIBLE);
			mBottomLine.setVisibility(View.VISIBLE);
			mMessagePage.setRefreshMode(Mode.BOTH);

			// arg1 carries the command of the reply, and each branch treats return code 1 as
			// success.
			if (msg.arg1 == 1209) { // 获取详情界面
				QuoraGetAnswerDetailSC sc = (QuoraGetAnswerDetailSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// mDetailInfo is set before performRefresh so that the later actions see the
					// loaded answer.
					mDetailInfo = sc.getInfo(); // 获取
					refreshUi(sc);
					mMessagePage.performRefresh();
				}else if(sc != null && sc.getRet().getNumber() == 18){
					Toast.makeText(getContext(), getString(R.string.answer_is_deleted), Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_SHORT).show();
				}

			} else if(msg.arg1 == 1210) { // 评论列表
				
				QuoraGetCommentListSC sc = (QuoraGetCommentListSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// The cursors are stored even when the page is empty, so the next load-more
					// continues from this response.
					mTop = sc.getTop();
					mBottom = sc.getBottom();
					mIsLastPage = !sc.getHasMore();
					// An empty page leaves the adapter untouched; the second argument tells the
					// adapter whether the page came from a pull-down refresh.
					if (sc.getItemsList() != null && sc.getItemsList().size() != 0) {

						mAdapter.setDataList(sc.getItemsList(),
								sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
					}
					mMessagePage
							.completeRefresh(
									sc.getHasMore(),
									sc.getSlide() == CSProto.eSlide.SLIDE_DOWN ? true
											: false);
				} else {
					// 请求数据失败
					mMessagePage.completeRefresh(true, false); // 结束刷新
					Toast.makeText(getContext(),
							getString(R.string.get_data_failed),
							Toast.LENGTH_SHORT).show();
				}
				mNetWorkErro.setVisibility(View.GONE);
				mRlpostSend.setVisibility(View.VISIBLE);
				mBottomLine.setVisibility(View.VISIBLE);
				
			} else if (msg.arg1 == 1204) { // 采纳回答
				QuoraAdoptSC sc = (QuoraAdoptSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) { // 返回值成功
					Toast.makeText(getContext(),
							getString(R.string.bbs_reply_caina_suc),
							Toast.LENGTH_SHORT).show();
					rel_accpet.setSelected(true);
					mTvAccept.setSelected(true);
					mTvAccept
							.setText(getString(R.string.answer_adopted));
					mIvAccept.setSelected(true);
					// Other listeners learn of the adoption through engine event 1070, which
					// carries the answer id.
					Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1070);
					message.obj = sc.getAid();
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					
					
				} else {
					Toast.makeText(getContext(), getString(R.string.caina_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1205) { // 支持回答
				QuoraVoteSC sc = (QuoraVoteSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(),
							getString(R.string.article_support_suc),
							Toast.LENGTH_SHORT).show();
					rel_support.setSelected(true);
					mSupportNum.setSelected(true);
					mIvSupport.setSelected(true);
					// The displayed count is the loaded vote count plus one (for example, 7
					// becomes 8); mDetailInfo itself is not changed.
					int supportNum = mDetailInfo.getVoteNum() + 1;
					mSupportNum.setText(String.valueOf(supportNum));
					
					// Engine event 1071 with the answer id announces the vote to other listeners.
					Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1071);
					message.obj = sc.getAid();
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					
				} else {
					Toast.makeText(getContext(),
							getString(R.string.article_support_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1810) { // 禁言用户
				SilenceUserSC sc = (SilenceUserSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), R.string.silence_user_suc,
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 12) { // 用户已经被禁言
					Toast.makeText(getContext(),
							R.string.user_already_silence, Toast.LENGTH_SHORT)
							.show();
				} else if (sc != null && sc.getRet().getNumber() == 19) { // 受限
					Toast.makeText(getContext(), R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 16) { // 权限不足
					Toast.makeText(getContext(), R.string.power_not_enough,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.silence_user_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1808) { // 删除
				DeleteObjectSC sc = (DeleteObjectSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), R.string.answer_delete_suc,
							Toast.LENGTH_SHORT).show();
					Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1069);
					message.obj = sc.getId();
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					finish();
				} else if (sc != null && sc.getRet().getNumber() == 19) {

					Toast.makeText(getContext(), R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 16) { // 权限不足

					Toast.makeText(getContext(), R.string.power_not_enough,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.sys_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// In this branch, msg.obj holds the command as an Integer instead of a reply object.
			if (msg.obj != null) {
				Integer cmd = (Integer) msg.obj;
				if (cmd == 1210) { // 评论列表
					Toast.makeText(
							getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
					mMessagePage.completeRefresh(true, false);
				}else if (cmd == 1209) { // 获取详情界面
					Toast.makeText(
							getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
					mMessagePage.completeRefresh(true, false);
					// A failed detail load disables pulling, hides the input bar and shows the
					// retry icon, whose click handler in initHeader reverses this.
					mNetWorkErro.setVisibility(View.VISIBLE);
					mRlpostSend.setVisibility(View.INVISIBLE);
					mBottomLine.setVisibility(View.INVISIBLE);
					mMessagePage.setRefreshMode(Mode.DISABLED);
				} else if (cmd == 1204) { // 采纳回答
					Toast.makeText(
							getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				} else if (cmd == 1205) {
					Toast.makeText(
							getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				}else if (cmd == 1810) { // 禁言用户
					Toast.makeText(
							getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				}else if (cmd == 1808) { // 删除
					Toast.makeText(
							getContext(),
							WBApplication.getSelf().getString(
									R.string.network_erro), Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

	private void refreshUi(QuoraGetAnswerDetailSC sc) {
		// Every header field comes from the detail reply; a sex that is neither male nor female
		// hides the icon.
		mHvavtor.setHeadAndFlag(sc.getInfo().getUserInfo(), getContext());
		mAuthor.setText(sc.getInfo().getUserInfo().getUserName());
		if (sc.getInfo().getUserInfo().getSex() == eSex.E_Sex_M) {
			mSex.setImageResource(R.drawable.icon_sex_man);
		} else if (sc.getInfo().getUserInfo().getSex() == eSex.E_Sex_F) {
			mSex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			mSex.setVisibility(View.GONE);
		}

		CommonUtils.setUsersLevelPic(getContext(), sc.getInfo()
				.getUserInfo().getHeadLevel(), mLevel);
		mAnswer.setText(sc.getInfo().getContent());

		// 更多
		mMoreAction.setVisibility(View.VISIBLE);

		// 支持情况

		mSupportNum.setText(String.valueOf(sc.getInfo().getVoteNum()));
		rel_support.setVisibility(View.VISIBLE);
		// The selected state of the row, count and icon mirrors the liked flag.
		if (sc.getInfo().getStatusSet().getLiked()) {
			rel_support.setSelected(true);
			mSupportNum.setSelected(true);
			mIvSupport.setSelected(true);
		} else {
			rel_support.setSelected(false);
			mSupportNum.setSelected(false);
			mIvSupport.setSelected(false);
		}

		// When an answer is adopted (mSolvedId nonzero), the control appears only on that answer,
		// as a selected adopted badge. When none is adopted, it appears as an unselected adopt
		// button only if the viewer asked the question and did not write this answer; for example,
		// asker 10 viewing an answer by user 20 sees it, while user 20 does not.
		if (mSolvedId != 0) {
			if (sc.getInfo().getAid() == mSolvedId) { // 解决id是现在的answerid
				rel_accpet.setVisibility(View.VISIBLE);
				mTvAccept.setVisibility(View.VISIBLE);
				mIvAccept.setVisibility(View.VISIBLE);
				rel_accpet.setSelected(true);
				mTvAccept.setSelected(true);
				mTvAccept
						.setText(getString(R.string.answer_adopted));
				mIvAccept.setSelected(true);
			} else {
				rel_accpet.setVisibility(View.GONE);
				mTvAccept.setVisibility(View.GONE);
				mIvAccept.setVisibility(View.GONE);
			}
		} else {
			if (AppEngine.getInstance().getSettings().getUserId() == mAskUserId && AppEngine.getInstance()
							.getSettings().getUserId() != sc.getInfo()
							.getUserInfo().getUserId()) {
			rel_accpet.setVisibility(View.VISIBLE);
			mTvAccept.setVisibility(View.VISIBLE);
			mIvAccept.setVisibility(View.VISIBLE);
			rel_accpet.setSelected(false);
			mTvAccept.setSelected(false);
			mTvAccept
					.setText(getString(R.string.answer_adopt));
			mIvAccept.setSelected(false);
			}else{
				rel_accpet.setVisibility(View.GONE);
				mTvAccept.setVisibility(View.GONE);
				mIvAccept.setVisibility(View.GONE);
			}
		}
		// 配图
		if (sc.getInfo().getPicItemsList() == null
				|| sc.getInfo().getPicItemsList().size() == 0) {
			mImages.setVisibility(View.GONE);
		} else {
			mImages.setVisibility(View.VISIBLE);
			loadImages(sc.getInfo().getPicItemsList());
		}

		mTime.setText(CommonUtils.getFormatTime(getContext(), sc.getInfo()
				.getTime()));
	}

	@Override
	public void onClick(View v) {
		// Routes the clicks of the back arrow, image picker, image remover, input placeholder and
		// send button, all wired in init.
		int viewId = v.getId();

		if (viewId == R.id.ivBack) {
			finish();
		} else if (viewId == R.id.ivPic) // 添加图片
		{
			addImage();
		} else if (viewId == R.id.ivImageDel) { // 删除已经添加的图片
			// Clearing the tag and picList together keeps the attached-picture marker and the
			// upload list in step.
			mAddImage.setTag(null);
			picList.clear();
			mAddImage
					.setImageResource(R.drawable.publish_select_picture_ask_detail);
			mDelImage.setVisibility(View.GONE);
		} else if (viewId == R.id.tvInput) {
			clickInputBtn(); // 聊一聊
		} else if (viewId == R.id.send) {
			doSubmit();
		}
	}

	// 发送评论
	private void doSubmit() {
		String content = edtContent.getText().toString().trim();

		String usernameNameHead = null;
		// The header is formatted with the user name of the reply target.
		if (at_uids != null && at_uids.size() != 0) {
			// The @ header is built whenever a target exists but is only used when mIsNeedShowAt
			// is set.
			usernameNameHead = String.format(
					getString(R.string.article_reply_at), mAtUserName);
		}
		// The prefix is added before the checks below, so it counts toward the 140 limit.
		if (mIsNeedShowAt) { // 点到评论后加上@头
			content = usernameNameHead + " " + content;
		} else {
			content = edtContent.getText().toString().trim();
		}

		// Empty and over-long content stop the send only while a network is present; without one,
		// the next check aborts the send anyway.
		if (NetworkInfoManager.getNetWorkType(getContext()) >= 0) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getContext(), R.string.answer_cant_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}else if(getEditLength(content)>140){
				Toast.makeText(getContext(), "请不要超过140字!",
						Toast.LENGTH_SHORT).show();
				return;
			} 
			Utils.avoidDuplicateSubmit(mSendBtn);
		}


		if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
			Toast.makeText(getContext(),R.string.network_error,Toast.LENGTH_SHORT).show();
			return;
		}
		// When the screen was opened with the keyboard requested, the target is reset to the
		// answer author on every send that does not reply to a comment. This needs mDetailInfo,
		// so a missing detail aborts the send.
		if (mIsNeedOpenkeyBoard && !mIsNeedShowAt) {
			if (mDetailInfo == null) {
				Toast.makeText(getContext(), R.string.network_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
			at_uids.clear();
			at_uids.add(mDetailInfo.getUserInfo().getUserId());
			mAtUserName = mDetailInfo.getUserInfo().getUserName();
		}

		// handleUIEvent removes this dialog on event 1067 or 1068.
		showProgressDialog(R.string.submiting_tip);
		// 发表回复语句
		PostMessageManager.getInstance().relpyAnswer(mAskId, mAid, mGameId,
				mReplyCid, at_uids, mAtUserName, picList, content, mIsLastPage);
	}
	
	// 按gb2312编码计算内容长度，两个字节算一个字
	private int getEditLength(String str){
		try {
			// Re-decoding the GB2312 bytes as ISO-8859-1 yields one char per byte, so the string
			// length equals the GB2312 byte count.
			str = new String(str.getBytes("gb2312"), "iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int value = 0;
		// Bytes are halved, rounding up: "ab" is 2 bytes and gives 1, and "中文a" is 5 bytes and
		// gives 3, so the 140 limit allows 280 bytes.
		if (str.length() % 2 != 0) {
			value = str.length() / 2 + 1;
		} else {
			value = str.length() / 2;
		}
		return value;
	}

	protected void clickInputBtn() {
		// Targets the answer itself: clears the comment-reply flag and cid, then sets the answer
		// author as the only @ target when the detail is loaded.
		mIsNeedShowAt = false;
		if (LoginManager.getInstance().isLogin()) {
			mReplyCid = 0;
			at_uids.clear();

			if (mDetailInfo != null) {
				at_uids.add(mDetailInfo.getUserInfo().getUserId());
				mAtUserName = mDetailInfo.getUserInfo().getUserName();
			}
			tvContent.setVisibility(View.GONE);
			edtContent.setVisibility(View.VISIBLE);
			edtContent.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) edtContent
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);

		} else {
			edtContent.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			LoginManager.getInstance().doLogin(getContext());
		}

	}

	// 添加图片的逻辑
	private void addImage() {
		// The picked image comes back to onActivityResult under REQUEST_ALBUMS_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUMS_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri uri = data.getData();
			if (uri == null) {
				Utils.toastDebugMsg(getString(R.string.insert_pic_error));
				return;
			}

			// Only one picture is kept, so a new pick replaces any earlier one.
			picList.clear();
			String imgPath = CommonUtils.getPath(uri, this);
			picList.add(0, imgPath);
			setCommentThunilImage(imgPath);
		}

	}

	private void setCommentThunilImage(String imgPath) {
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImageLoaderPath(imgPath), mAddImage,
				ImageLoaderUtils.sNormalOption);
		// The tag stores the path, marking an attached picture for the delete icon and for the
		// cleanup after sending.
		mAddImage.setTag(imgPath);
		mDelImage.setVisibility(View.VISIBLE);
	}

	/*********************** 评论的滑动刷新 *******************************/

	@Override
	public boolean doLoadMore() {
		// Load-more uses SLIDE_UP, which sends the saved cursors; it always returns true.
		laodData(CSProto.eSlide.SLIDE_UP);
		return true;
	}

	@Override
	public boolean doRefresh() {
		// Refresh uses SLIDE_DOWN, which sends no cursors; it always returns true.
		laodData(CSProto.eSlide.SLIDE_DOWN);
		return true;
	}

	/**
	 * 下拉刷新或者上拉刷新
	 * 
	 * @param slideType
	 *            上下拉刷新的标志
	 */
	private void laodData(CSProto.eSlide slideType) {
		// A pull-down refresh passes null for both cursors, while load-more passes mTop and
		// mBottom from the last successful comment-list response.
		if (slideType == CSProto.eSlide.SLIDE_DOWN) {
			HttpHelper.getAnswerCommentList(mHandler, mAid, slideType, null,
					null, mGameId);
		} else {
			HttpHelper.getAnswerCommentList(mHandler, mAid, slideType, mTop,
					mBottom, mGameId);
		}
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1066:
			// Adds the comment item carried by the event to the list as a provisional entry
			// through addFakeCommentItem.
			CSProto.CommentItem item = (CSProto.CommentItem) msg.obj;
			mAdapter.addFakeCommentItem(item);
			break;
		case 1067:
			removeProgressDialog();
			// Resets the input, hint, placeholder and attached picture, then swaps the provisional
			// entry for the item carried by the event.
			CSProto.CommentItem commentItem = (CSProto.CommentItem) msg.obj;
			Toast.makeText(AppEngine.getInstance().getContext(),
					R.string.bbs_reply_suc, Toast.LENGTH_LONG).show();

			if (mAddImage.getTag() != null) {
				mAddImage.setTag(null);
				mDelImage.setVisibility(View.GONE);
			}
			
			edtContent.setText("");
			edtContent.setHint("");
			edtContent.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			picList.clear();
			mAddImage
					.setImageResource(R.drawable.publish_select_picture_ask_detail); // 重置图片
			mAdapter.replaceFakeMsgToReal(commentItem);
			break;
		case 1068:
			// Only the progress dialog and the provisional entry are removed; the typed text and
			// the attached picture stay.
			removeProgressDialog();
			mAdapter.clearFakeMsg();
			break;
		default:
			break;
		}
	}
}
