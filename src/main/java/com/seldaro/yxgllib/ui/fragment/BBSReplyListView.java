/*
 * Activity that shows one forum post with its paged replies, a bottom input bar for replying with
 * an optional album picture, and moderation actions for hosts and stewards. Real setup waits for
 * onActivityDisplayFinished, which reads the intent extras, resolves the user's game position,
 * wires the views and starts the first page load through MessagePage, which calls back doRefresh
 * and doLoadMore. Every server reply comes back through handleHttpResponse, chosen by msg.arg1,
 * and updates the paging fields, the adapter and the manager button. Events registered in
 * registerEvent reach handleUIEvent, where one of them empties the input bar and appends the
 * article list it carries. Unsent text and the picture path are kept as a draft across pauses and
 * restored after the first page loads.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.CommentDraftItem;
import com.seldaro.yxgl.data.CommentDraftManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.PostMessageManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.BBSReplyListAdapter;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.SlashableRelativeLayout;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的item回复,包括楼主回复的item，本人回复的item，普通用户回复的item
 */
public class BBSReplyListView extends NewBaseActivity implements View.OnClickListener,
		MessagePage.MessagePageDataSource, UIEventListener {
	/**
	 * Intent extra names; initArgument reads the father post id, the game id and the jing flag
	 * under these keys.
	 */
	public static final String KEY_BLOCKID = "blockId";
	public static final String KEY_GAMEID = "gameId";
	public static final String KEY_FATHER_POSTID = "fatherPostId";
	public static final String KEY_IS_JING = "is_jing";
	/**
	 * addImage starts the album picker with REQUEST_ALBUMS_IMAGE, and onActivityResult accepts
	 * results only for that code.
	 */
	public static final int REQUEST_CAMERA_IMAGE = 2;
	public static final int REQUEST_ALBUMS_IMAGE = 3;
	private static final int MANAGER_ACTION_ADD_JING = 0;
	private static final int MANAGER_ACTION_DELETE_TIE = 1;
	private static final int MANAGER_ACTION_SILENCE = 2;

	/**
	 * Zero-based index of the reply page last requested. doRefresh sets it to 0, doLoadMore
	 * increments it before requesting, a successful list response overwrites it with the server's
	 * page number, and a failed list request steps it back by one.
	 */
	private int mPageNum;
	/**
	 * Used as a page count: loading stops once mPageNum + 1 equals it.
	 */
	private int mTotalNum;
	/**
	 * Post whose replies are listed. It is 0 when the extra is missing, and
	 * onActivityDisplayFinished then finishes the activity.
	 */
	private int mFatherPostId;
	private BBSReplyListAdapter mAdapter;
	private MessagePage mMessagePage;
	private RelativeLayout relTopBar;
	private TextView tvTitle;
	private TextView tvContent;
	private ImageView ivBack;
	private SlashableRelativeLayout myContainer;
	/**
	 * Article id a reply is addressed to. It is set by the item "reply" action and sent with the
	 * next submit, unless doSubmit clears it because the text no longer starts with "@".
	 */
	private int replyToArticleId;
	private LinearLayout llLogo;
	private EditText edtContent;
	private ImageView ivAddImage;
	private ImageView ivDelImage;
	private InputMethodManager mImManager;
	public static final String IS_NEED_SHOW_KEYBOARD = "show_keyboard";
	private boolean mIsNeedShowKeyboard;
	private boolean mIsJing;
	private String lastCameraPath;
	/**
	 * Local image paths sent with the next reply, newest first. The list is emptied by the delete
	 * icon and by the reply-success event.
	 */
	private List<String> picList = new ArrayList<String>();
	private TextView mSendBtn;
	/**
	 * Not read from the intent; it stays 0 until a reply-list response copies the topic's block id
	 * into it.
	 */
	private int mBlockId;
	private int mGameId;
	/**
	 * Opens showMoreDialog. It is shown only after a list response, and only for a host or steward
	 * when the topic poster is not in the V-user group.
	 */
	private ImageView mManagerAction;
	// 楼主Id
	private int mHostUserId;
	/**
	 * The current user's role in this game, resolved once in init; it falls back to common when no
	 * role data exists for mGameId.
	 */
	private CSProto.eGamePosition mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate only inflates the layout; fields and listeners are set up later in
		// onActivityDisplayFinished.
		setContentView(R.layout.bbs_replylist);
		setConvertView(R.id.bbs_replylist_parent);
	}

	@Override
	public void onActivityDisplayFinished() {
		//等到Acitvity所有动画全部结束后才做真正的初始化。
		registerEvent();
		// Must run before the check below, because mFatherPostId and mGameId only get their values
		// from the intent here.
		initArgument();
		// getIntExtra returns 0 when the extra is absent, so 0 means there is no post to show.
		// init is then skipped and every view field stays null.
		if (mFatherPostId == 0) {
			Toast.makeText(getContext(), R.string.sys_error,
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			// init resolves mPosition from mGameId, so it depends on initArgument having run
			// first.
			init();
			applySkin();
			setSlashFunction(0, R.id.bbs_replylist_parent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard before the activity leaves the foreground, then stores the unsent
		// reply so it can be restored on the next visit.
		Utils.hideSoftKeyBoard(mSendBtn);
		saveCommentDraft();
	}

	/**
	 * Saves on a pool thread under draft type 2 and mFatherPostId. That is the same key
	 * initCommentDraft reads and that a successful reply deletes.
	 */
	private void saveCommentDraft() {
		AppThreadPoolService.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The views are null when init never ran, for example when the post id was
				// missing, so nothing is saved.
				if (edtContent == null || ivAddImage == null)
					return;
				String content = edtContent.getText().toString();
				// The selected picture's local path is kept as the tag of ivAddImage by
				// setCommentThunilImage, and there is no other field for it.
				String picurl = ivAddImage.getTag() == null ?
						"" : (String) ivAddImage.getTag();
				// Nothing is written when both text and picture are empty.
				if (TextUtils.isEmpty(content) && TextUtils.isEmpty(picurl))
					return;
				CommentDraftManager.getInstance().saveDraft(2,
						mFatherPostId, content, picurl);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listeners added in registerEvent so the event controller no longer calls
		// handleUIEvent on this finished activity.
		unRegisterEvent();
		// mAdapter is null when init was skipped, so the null check keeps onDestroy from throwing.
		if (mAdapter != null) {
			mAdapter.clear();
		}
	}

	/**
	 * Wires the title bar, the manager button, the reply list and the input bar, then triggers the
	 * first load. It needs mGameId and mFatherPostId from initArgument.
	 */
	private void init() {
		mPageName = "BBSReplyListView";
		// Kept for resetInputBar, which hides the keyboard through it.
		mImManager = (InputMethodManager) getContext().getSystemService(INPUT_METHOD_SERVICE);
		tvTitle = (TextView) findViewById(R.id.title);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setImageResource(R.drawable.bg_back);
		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.bbs_detail);
		mManagerAction = (ImageView) findViewById(R.id.managerAction);
		mManagerAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
		// Role data is looked up per game. When no entry exists for mGameId, the user is treated
		// as a common member.
		if (StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(mGameId) != null) {
			mPosition = StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(
					mGameId).getPosition();
		}
		else {
			// 如果没有数据，按普通身份处理
			mPosition = CSProto.eGamePosition.GAME_POSITION_COMMON;
		}
		relTopBar = (RelativeLayout) findViewById(R.id.rlTop);
		relTopBar.setBackgroundColor(getResources().getColor(R.color.white));
		mMessagePage = (MessagePage) findViewById(R.id.plRefresh);
		mMessagePage.setDataSource(this);
		mMessagePage.setEmptyMsg(R.string.empty_tips);
		// The adapter is told whether the user is host or steward, fixed at creation time from
		// mPosition.
		mAdapter = new BBSReplyListAdapter(this,
				isHostOrSteward(mPosition));
		mMessagePage.setAdapter(mAdapter);
		// Pull-to-refresh is off. Loading happens through performRefresh at the end of init and
		// through MessagePage calling doLoadMore.
		mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		mMessagePage.setOnSrcollListener(new MessagePage.MessagePageOnScrollListener() {

			@Override
			public void onScrollStateChanged(int scrollState) {
				// Any scroll state change hides the keyboard so the list isn't covered while
				// reading.
				Utils.hideSoftKeyBoard(mSendBtn);

			}

			@Override
			public void onScroll(int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

		});
		//回复相关
		//发消息区域
		ivAddImage = (ImageView) findViewById(R.id.ivPic);
		ivDelImage = (ImageView) findViewById(R.id.ivImageDel);
		// The delete icon appears only when a picture path is already stored in the tag.
		if (ivAddImage.getTag() != null) {
			ivDelImage.setVisibility(View.VISIBLE);
		}
		ivAddImage.setOnClickListener(this);
		ivDelImage.setOnClickListener(this);
		myContainer = (SlashableRelativeLayout) findViewById(R.id.bbs_replylist_parent);

		//布局相关
		edtContent = (EditText) findViewById(R.id.etInput);
		// Placeholder shown in place of the edit box. Tapping it swaps in edtContent once the user
		// is logged in.
		tvContent = (TextView) findViewById(R.id.tvInput);
		tvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickInputBtn();
			}
		});
		findViewById(R.id.ivPostBottom).setVisibility(View.GONE);
		mSendBtn = (TextView) findViewById(R.id.send);
		// The keyboard's Send action submits the same way as the send button. Returning true
		// consumes the action; other actions fall through to the default handling.
		edtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					doSubmit();
					return true;
				}
				return false;
			}
		});
		// Set from the IS_NEED_SHOW_KEYBOARD extra, so a caller can open the screen ready for
		// typing.
		if (mIsNeedShowKeyboard) {
			Utils.showSoftKeyBoard(edtContent);
		}
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before submitting, so the progress dialog and toasts are
				// not hidden behind it.
				Utils.hideSoftKeyBoard(mSendBtn);
				doSubmit();

			}
		});
		edtContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only records an analytics event; focusing and typing are left to the EditText.
				MobclickAgent.onEvent(getContext(), "58");
			}
		});

		//答案Item事件监听
		mAdapter.setOnHeadClickListener(new BBSReplyListAdapter.OnHeadClickListener() {

			@Override
			public void onClick(int userId) {
				// 友盟统计--头像点击
				MobclickAgent.onEvent(getContext(), "54", "reply");
				Bundle bd = new Bundle();
				bd.putInt("userId", userId);
			}
		});
		mAdapter.setOnMoreClickListener(new BBSReplyListAdapter.OnMoreClickListener() {

			@Override
			public void onClick(BBSReplyListAdapter.MoreEnum more, int pos) {
				// Guards against a callback arriving while the adapter is not set.
				if (mAdapter == null)
					return;
				CSProto.StForumArticle item = mAdapter.getItem(pos);
				// Accepting a reply needs a login. It sends the block, the father post, the
				// reply's article id and its poster, and the GenGoodArticleSC result then updates
				// the accepted reply in the adapter.
				if (more == BBSReplyListAdapter.MoreEnum.caina) {
					MobclickAgent.onEvent(getContext(), "232", "accept");

					if (!LoginManager.getInstance().isLogin()) {
						LoginManager.getInstance().doLogin(getContext());
					} else {
						showProgressDialog();
						HttpHelper.genGoodArticle(mHandler, mBlockId, mFatherPostId,
								item.getArticleId(), item.getPoster().getUserId());
					}
				} else if (more == BBSReplyListAdapter.MoreEnum.reply) {
					if (LoginManager.getInstance().isLogin()) {
						// Remembers the target reply and prefills the box from article_reply_at
						// with the poster's name. The cursor moves to the end so typing continues
						// after the prefix.
						replyToArticleId = item.getArticleId();
						edtContent.setVisibility(View.VISIBLE);
						tvContent.setVisibility(View.GONE);
						edtContent.setText(String.format(getString(
								R.string.article_reply_at), item.getPoster().getUserName()));
						edtContent.requestFocus();
						String content = edtContent.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							edtContent.setSelection(content.length());
						}
					} else {
						LoginManager.getInstance().doLogin(getContext());
					}
				} else if (more == BBSReplyListAdapter.MoreEnum.copy) {
					// Uses the text-only ClipboardManager from android.text, which takes a plain
					// CharSequence.
					ClipboardManager cmb = (ClipboardManager) getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(item.getContent());
					Toast.makeText(getContext(), R.string.bbs_reply_have_copy,
							Toast.LENGTH_SHORT).show();
				} else if (more == BBSReplyListAdapter.MoreEnum.zan) {
					// A like needs a login, is refused when BBSZanDataManager already holds this
					// article for the current user, and is refused without a network connection.
					if (!LoginManager.getInstance().isLogin()) {
						LoginManager.getInstance().doLogin(getContext());
					} else {
						final int articleId = item.getArticleId();
						boolean isZan = AppEngine.getInstance().getBBSZanDataManager()
								.isHaveZan(articleId, AppEngine.getInstance().getSettings().getUserId());
						if (isZan) {
							Toast.makeText(getContext(), R.string.bbs_reply_hava_zan,
									Toast.LENGTH_SHORT).show();
						} else {
							if (Utils.isNetworkConnected(getContext())) {
								// The like is recorded locally before the server action is sent.
								// The request uses the block id from the app config, not mBlockId.
								AppEngine.getInstance().getBBSZanDataManager()
										.add(articleId, AppEngine.getInstance().getSettings().getUserId());
								Toast.makeText(getContext(), R.string.bbs_reply_zan_ok,
										Toast.LENGTH_SHORT).show();
								CSProto.StForumArticle.Builder builder = CSProto.StForumArticle.newBuilder(item);
								builder.setGoodNum(item.getGoodNum() + 1);
								mAdapter.notifyDataSetChanged();
								HttpHelper.sendActionWithBlockId(mHandler, AppEngine.getInstance()
										.getAppConfig().getBlockId(), item.getArticleId(),
										item.getFatherArticleId(), CSProto.eForumUserAction.E_ForumUserAction_Good);
							} else {
								Toast.makeText(getContext(), getString(R.string.no_connection),
										Toast.LENGTH_LONG).show();
							}
						}
					}

				} else if (more == BBSReplyListAdapter.MoreEnum.jubao) {
					//如果是楼主&&&管家,就可以弹出禁言选项框
					//如果不是楼主,则弹出举报对话框
					if (isHostOrSteward(mPosition)) {
						showSilenceTime(item.getPoster().getUserId());
					} else {
						// Users who are not host or steward get the report page for the item,
						// keyed by its list position and article id.
						doReport(pos, item.getArticleId());
					}
				}
			}
		});
		mMessagePage.performRefresh();
	}

	/**
	 * True only for the HOST and STEWARD positions. The result decides the adapter mode, whether
	 * the manager button may show, and whether "jubao" silences or reports.
	 */
	private boolean isHostOrSteward(CSProto.eGamePosition position) {
		return position == CSProto.eGamePosition.GAME_POSITION_HOST || position == CSProto.eGamePosition.GAME_POSITION_STEWARD;
	}

	/**
	 * Scans the poster's groups for the V-user group. An empty group list returns false.
	 */
	private boolean isAuthedUser(CSProto.StForumUser poster) {
		List<CSProto.eAdvancedGroup> groupsList = poster.getGroupsList();
		for (CSProto.eAdvancedGroup group : groupsList) {
			if (group == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER)
				return true;
		}
		return false;
	}

	/**
	 * Menu entries come from community_tie_manager_action, in this order: index 0 adds jing, 1
	 * deletes, 2 silences the topic poster, and any other index dismisses the dialog. Indexes 0
	 * and 1 are both refused with a toast when the post was opened with the jing flag.
	 */
	private void showMoreDialog() {
		final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(getResources().getStringArray(R.array.community_tie_manager_action));
		BottomlistDialog.show();

		BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
			@Override
			public void onContentItemClick(int position) {
				//加精
				if (position == 0) {
					MobclickAgent.onEvent(getContext(),
							"227", "JJ");
					if (mIsJing) {
						Toast.makeText(getContext(), R.string.ask_already_jing,
								Toast.LENGTH_SHORT).show();
					} else {
						showJingNumList();
					}
				} else if (position == 1) {
					MobclickAgent.onEvent(getContext(),
							"227", "SC");
					if (mIsJing) {
						Toast.makeText(getContext(), R.string.ask_already_jing,
								Toast.LENGTH_SHORT).show();
					} else {
						showDelete();
					}
					//禁言
				} else if (position == 2) {
					MobclickAgent.onEvent(getContext(),
							"227", "JY");
					// mHostUserId comes from the same list response that makes this menu's button
					// visible.
					showSilenceTime(mHostUserId);
				} else {
					BottomlistDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds two parallel arrays: the raw hour counts, which are sent to the server, and the
	 * labels shown. Server-provided values are used when present; otherwise the values come from
	 * the community_silence_user resource.
	 */
	private void showSilenceTime(final int userId) {
		if (StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList() != null
				&& StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList().size() > 0) {
			final List<CSProto.ConfigNumItem> silenceDaylist = StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList();
			String locationList[] = new String[silenceDaylist.size()];
			String chooseDayList[] = new String[silenceDaylist.size()];
			for (int i = 0; i < silenceDaylist.size(); i++) {
				locationList[i] = String.valueOf(silenceDaylist.get(i).getNum());
				// Under 24 the value is shown in hours, otherwise in whole days by integer
				// division. For example, 12 gives "12小时", 72 gives "3天" and 36 gives "1天".
				if (silenceDaylist.get(i).getNum() < 24) {
					chooseDayList[i] = String.valueOf(silenceDaylist.get(i).getNum()) + "小时";
				} else {
					chooseDayList[i] = String.valueOf(silenceDaylist.get(i).getNum() / 24) + "天";
				}

			}
			showChooseSilendayList(chooseDayList, userId, locationList);
		} else {
			// Each resource entry must parse as an integer, or Integer.parseInt throws a
			// NumberFormatException while the labels are being built.
			String locationList[] = getResources().getStringArray(
					R.array.community_silence_user);
			String chooseDayList[] = new String[locationList.length];
			for (int i = 0; i < locationList.length; i++) {
				if (Integer.parseInt(locationList[i]) < 24) {
					chooseDayList[i] = locationList[i] + "小时";
				} else {
					chooseDayList[i] = String.valueOf(Integer.parseInt(locationList[i]) / 24) + "天";
				}
			}
			showChooseSilendayList(chooseDayList, userId, locationList);
		}
	}

	private void showChooseSilendayList(String[] chooseDay, final int userId,
										final String[] locationList) {
		final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(chooseDay);
		BottomlistDialog.show();
		BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
			@Override
			public void onContentItemClick(int position) {
				// The tapped index picks the matching raw hour string, which is parsed back to an
				// int. That keeps the label and the value sent in step.
				makeSureToSilenceUser(userId, Integer.parseInt(locationList[position]));
			}
		});
	}

	/**
	 * Asks for confirmation first. On confirm it sends makeUsersNoTalk for the user, the hour
	 * count and mGameId, and the SilenceUserSC response is reported by handleHttpResponse.
	 */
	private void makeSureToSilenceUser(final int userId, final int silenceTime) {
		DialogUtils.show2BtnDialog(getContext(), getString(R.string.silence_user_sure),
				getString(R.string.sure_to_delete),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						HttpHelper.makeUsersNoTalk(mHandler, userId, silenceTime, mGameId);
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
	 * Deletes the father post itself, not a single reply. A successful DeleteObjectSC finishes
	 * this screen and broadcasts the deleted id.
	 */
	private void showDelete() {
		DialogUtils.show2BtnDialog(getContext(), getString(R.string.sure_for_delete),
				getString(R.string.sure_to_delete),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						HttpHelper.deleteContent(mHandler, CSProto.eDataLayer.DATA_LAYER_1,
								mFatherPostId, mGameId, CSProto.eBodyType.BODY_TYPE_QUORA);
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
	 * Builds labels from the wanbadan_num format and a parallel int array of egg counts. Server
	 * values come first; otherwise each entry of community_add_jing_wanbaegg is parsed as an int.
	 */
	private void showJingNumList() {
		if (StewardAddJingOrSilenceNumManager.getInstance().getJingNumList() != null
				&& StewardAddJingOrSilenceNumManager.getInstance().getJingNumList().size() > 0) {
			final List<CSProto.ConfigNumItem> jingNumlist = StewardAddJingOrSilenceNumManager.getInstance()
					.getJingNumList();
			String jinglist[] = new String[jingNumlist.size()];
			int wanbalist[] = new int[jingNumlist.size()];
			for (int i = 0; i < jingNumlist.size(); i++) {
				jinglist[i] = String.format(getContext().getResources().getString(
						R.string.wanbadan_num), jingNumlist.get(i).getNum());
				wanbalist[i] = jingNumlist.get(i).getNum();
			}
			showChooseJingNumList(jinglist, wanbalist);
		} else {
			String wanbalist[] = getResources().getStringArray(
					R.array.community_add_jing_wanbaegg);
			String jinglist[] = new String[wanbalist.length];
			int wanbalist2[] = new int[wanbalist.length];
			for (int i = 0; i < wanbalist.length; i++) {
				jinglist[i] = String.format(getContext().getResources().getString(
						R.string.wanbadan_num), wanbalist[i]);
				wanbalist2[i] = Integer.parseInt(wanbalist[i]);
			}
			showChooseJingNumList(getResources().getStringArray(
					R.array.community_add_jing_wanbaegg), wanbalist2);
		}
	}

	private void showChooseJingNumList(final String[] wanbaEggList, final int[] wanbaNumlist) {
		final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(wanbaEggList);
		BottomlistDialog.show();
		BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
			@Override
			public void onContentItemClick(int position) {
				if (position <= wanbaEggList.length) {
					// The tapped index selects the egg count sent with addElite for the father
					// post, and the EliteObjectSC result is shown by handleHttpResponse.
					int wabbaEggNum = wanbaNumlist[position];
					HttpHelper.addElite(mHandler, CSProto.eBodyType.BODY_TYPE_QUORA,
							mFatherPostId, wabbaEggNum, mGameId);
				} else {
					BottomlistDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Needs a login. Position 0 is reported with type 4 and every other position with type 5;
	 * without a login the login flow starts instead.
	 */
	private void doReport(int pos, int postId) {
		if (LoginManager.getInstance().isLogin()) {
			if (pos == 0) {
				IntentForwardUtils.gotoReportActivity(getContext(),
						postId, 4,
						false);
			} else {
				IntentForwardUtils.gotoReportActivity(getContext(),
						postId, 5,
						false);
			}
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	/**
	 * Missing extras leave the ints at 0 and the flags at false.
	 */
	private void initArgument() {
		if (getIntent() != null) {
			mFatherPostId = getIntent().getIntExtra(KEY_FATHER_POSTID, 0);
			mGameId = getIntent().getIntExtra(KEY_GAMEID, 0);
			mIsNeedShowKeyboard = getIntent().getBooleanExtra(IS_NEED_SHOW_KEYBOARD, false);
			mIsJing = getIntent().getBooleanExtra(KEY_IS_JING, false);
		}
	}

	/**
	 * Restores the draft 400 ms later on mHandler, only when the user is logged in and a draft
	 * exists. It is called from handleHttpResponse after page 0 loads, so the views exist by then.
	 */
	private void initCommentDraft() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommentDraftItem itemDraft
						= CommentDraftManager.getInstance().getCommentDraft(mFatherPostId,
						2);

				if (LoginManager.getInstance().isLogin() && itemDraft != null) {
					// Either non-empty field is enough to switch to the edit box. The picture goes
					// through setCommentThunilImage so the tag and the delete icon are restored
					// together.
					if (!TextUtils.isEmpty(itemDraft.picUrl)
							|| !TextUtils.isEmpty(itemDraft.content)) {
						tvContent.setVisibility(View.GONE);
						edtContent.setVisibility(View.VISIBLE);
						edtContent.requestFocus();
					}

					if (!TextUtils.isEmpty(itemDraft.content)) {
						edtContent.setText(itemDraft.content);
					}
					if (!TextUtils.isEmpty(itemDraft.picUrl)) {
						setCommentThunilImage(itemDraft.picUrl);
					}
				}
			}
		}, 400);
	}

	/**
	 * When logged in, swaps the placeholder for the edit box and toggles the soft keyboard. When
	 * logged out, the placeholder stays and the login flow starts.
	 */
	protected void clickInputBtn() {
		if (LoginManager.getInstance().isLogin()) {
			tvContent.setVisibility(View.GONE);
			edtContent.setVisibility(View.VISIBLE);
			edtContent.requestFocus();
			InputMethodManager im = (InputMethodManager) edtContent.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			//pure input popup up
			im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			edtContent.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			Utils.hideSoftKeyBoard(mSendBtn);
			finish();
		} else if (id == R.id.ivPostBottom) {

		} else if (id == R.id.ivPic) {
			addImage();
		} else if (id == R.id.imgDefault) {
			// Reloads the current page number, not page 0, with a loading dialog. The result
			// arrives as a normal list response.
			showProgressDialog(R.string.loading_tip);
			HttpHelper.getPostArticlesListByArticleId(mHandler,
					CSProto.eBlockType.E_Block_TypeAsk, mFatherPostId, mPageNum, false);
		} else if (id == R.id.ivImageDel) {
			// Clears every trace of the chosen picture: the stored path, the thumbnail, the delete
			// icon and the pending picList.
			ivAddImage.setTag(null);
			ivAddImage.setImageResource(R.drawable.publish_select_picture);
			ivDelImage.setVisibility(View.GONE);
			picList.clear();
		}
	}

	/**
	 * Validation runs only when getNetWorkType is non-negative. With a negative type the user gets
	 * a network error toast and nothing is sent.
	 */
	private void doSubmit() {
		String content = edtContent.getText().toString().trim();
		if (NetworkInfoManager.getNetWorkType(getContext()) >= 0) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// getEditLength counts a Chinese character as 1 and an ASCII character as half, so the
			// limit allows 140 Chinese characters or 280 ASCII ones.
			if (getEditLength(content) > 140) {
				Toast.makeText(getContext(), "请不要超过140字!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Blocks repeated taps on the send button while this submit is in progress.
			Utils.avoidDuplicateSubmit(mSendBtn);
		}

		if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
			Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		} else {
			showProgressDialog(R.string.submiting_tip);

			final CSProto.StForumArticle.Builder tempForumArticle = CSProto.StForumArticle.newBuilder();
			// A new reply is sent with article id 0. Its father is the current post, and its block
			// id is whatever the last list response set, or 0 before one arrives.
			tempForumArticle.setArticleId(0);
			tempForumArticle.setFatherArticleId(mFatherPostId);
			tempForumArticle.setBlockId(mBlockId);// 板块ID
			tempForumArticle.setContent(content);
			tempForumArticle.setPrice(0);
			tempForumArticle.setSolvedId(0);
			// Seconds since the epoch, narrowed to int to fit the protocol field.
			tempForumArticle.setCreateTime((int) (System.currentTimeMillis() / 1000l));
			tempForumArticle.setPicCount(0);

			final CSProto.StForumUser.Builder tempPoster = CSProto.StForumUser.newBuilder();
			// The poster is filled from the logged-in user's settings and third-party profile, so
			// a name and head picture show with the reply.
			tempPoster.setUserId(AppEngine.getInstance().getSettings().getUserId());
			tempPoster.setUserName(AppEngine.getInstance().getLoginInfoManager()
					.getUserInfos().getThirdUserInfo().getNickname());
			tempPoster.setUserHeadPic(AppEngine.getInstance().getLoginInfoManager()
					.getUserInfos().getThirdUserInfo().getHeadPic());
			tempForumArticle.setPoster(tempPoster.build());
			// At most one picture is counted, based on whether a path is stored in the tag.
			final int picCount = ivAddImage.getTag() == null ? 0 : 1;
			// Only text starting with "@" keeps the reply target set by the item "reply" action;
			// anything else is posted as a plain reply with target 0.
			if (!content.substring(0, 1).equals("@")) {
				replyToArticleId = 0;
			}
			// Hands the article, picture count, reply target and picture paths to
			// PostMessageManager.
			PostMessageManager.getInstance().askReply(
					tempForumArticle, picCount, null, replyToArticleId, picList);

		}
	}


	private void addImage() {
		// Opens the gallery picker for external images. The chosen Uri comes back in
		// onActivityResult with REQUEST_ALBUMS_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
	}


	/**
	 * Encodes in GB2312 and reads the bytes back as ISO-8859-1, so the string length equals the
	 * byte count. A Chinese character is 2 bytes and an ASCII character 1, and the count is half
	 * the bytes rounded up. For example, "你好ab" is 6 bytes, giving 3, and "abc" is 3 bytes, giving
	 * 2.
	 */
	private int getEditLength(String tempText) {
		try {
			tempText = new String(tempText.getBytes("gb2312"), "iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int wordsNum = 0;
		if (tempText.length() % 2 != 0) {
			wordsNum = tempText.length() / 2 + 1;
		} else {
			wordsNum = tempText.length() / 2;
		}

		return wordsNum;
	}

	/**
	 * Only what == 1 counts as success. what == 3 also shows a network error toast; every other
	 * value returns false without a message.
	 */
	protected boolean checkResult(Message msg) {
		boolean result = false;
		if (msg.what == 1) {
			result = true;
		} else {
			if (msg.what == 3) {
				Toast.makeText(getContext(),
						R.string.network_error, Toast.LENGTH_SHORT).show();

			} else if (msg.what == 4) {
			}
		}
		return result;
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// The progress dialog is removed for every response before dispatching, and each branch
		// reads msg.obj as the response type of its request.
		removeProgressDialog();
		if (checkResult(msg)) {
			if (msg.arg1 == 44) {
				CSProto.GetPostArticlesListByArticleIdSC sc = (CSProto.GetPostArticlesListByArticleIdSC) msg.obj;
				// Return code 1 is the full success path. It records the block, the topic poster
				// and the paging totals, decides the manager button, and appends the replies.
				if (sc != null && sc.getRet().getNumber() == 1) {
					mBlockId = sc.getTopic().getBlockId();
					AppEngine.getInstance().getFamilyDataManager().getGameId(mBlockId);
					mHostUserId = sc.getTopic().getPoster().getUserId();
					mTotalNum = sc.getTotalNum();
					mPageNum = sc.getPageNum();
					// 楼主或管家，且发帖人不是认证用户时显示管理按钮
					if (isHostOrSteward(mPosition) &&
							!isAuthedUser(sc.getTopic().getPoster())) {
						mManagerAction.setVisibility(View.VISIBLE);
					} else {
						mManagerAction.setVisibility(View.GONE);
					}
					// Page 0 is the first load or a refresh, and only then is the draft restored.
					if (mPageNum == 0) {
						initCommentDraft();
					}
					boolean noMore = false;
					// With 5 pages, page 4 gives 4 + 1 == 5, so no more pages are offered. An
					// empty page also ends loading.
					if (mPageNum + 1 == mTotalNum || sc.getForumPostArticlesList().size() <= 0) {
						noMore = true;
					} else {
						noMore = false;
					}
					// Passing mPageNum == 0 lets the adapter tell a first page from an appended
					// one.
					mAdapter.addDataList(sc.getForumPostArticlesList(),
							sc.getTopic(), mPageNum == 0);
					mMessagePage.completeRefresh(!noMore, true);
				} else if (sc != null && sc.getRet().getNumber() == 6) {
					mBlockId = sc.getTopic().getBlockId();
					mAdapter.addDataList(null, sc.getTopic(), mPageNum == 0);
					mMessagePage.completeRefresh(false, true);
				} else if (sc != null && sc.getRet().getNumber() == 18) {
					// Code 18 leaves the screen after the toast.
					Toast.makeText(getContext(), getString(R.string.ask_tie_deleted), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// Any other return code keeps loading allowed and marks the refresh as failed.
					mMessagePage.completeRefresh(true, false);
				}
			} else if (msg.arg1 == 46) {
				// PostArticleSC branch. On success the balance change is applied and the draft for
				// this post is removed.
				CSProto.PostArticleSC sc = (CSProto.PostArticleSC) msg.obj;
				if (sc != null
						&& sc.getRet().getNumber() == CSProto.eCommRet.Succ.getNumber()) {
					MobclickAgent.onEvent(getContext(), "59");
					//更改账户变化的数额，可能为灵币，也可能为完吧蛋蛋
					AppEngine.getInstance().getLoginInfoManager()
							.setWanbaDouDanChanged(sc.getScoreGet(),sc.getChgGoldCoins());
					CommentDraftManager.getInstance().delete(
							2, mFatherPostId);
					// Without a picture, the returned articles are appended and the list scrolls
					// to its end. With a picture, a temporary message is added and later finished
					// by updateSendFakeMsg.
					if (ivAddImage.getTag() == null) {
						ivAddImage.setImageResource(R.drawable.publish_select_picture);
						edtContent.setText("");
						mAdapter.addDataList(sc.getArticlesList(), null, false);
						mAdapter.notifyDataSetChanged();
						mMessagePage.setSelecton(mAdapter.getCount() + mMessagePage
								.getHeaderViewsCount());
					} else {
						// 带图片时先加入临时消息
						mAdapter.addSendFakeMsg(sc.getArticlesList());
						String picUrl = (String) ivAddImage.getTag();
					}
					// The success toast gains a second line only when CommonUtils returns a
					// non-empty reward hint.
					String hint = CommonUtils.getWanBaDouDanHint(getContext(), sc.getScoreGet(), sc.getChgGoldCoins());
					String wanba = TextUtils.isEmpty(hint) ? getString(R.string.bbs_reply_suc)
							: getString(R.string.bbs_reply_suc) + "\n" + hint;
					Toast.makeText(getContext(), wanba, Toast.LENGTH_SHORT).show();
				} else if (sc != null
						&& sc.getRet().getNumber() == 7) {
					Toast.makeText(getContext(),
							getText(R.string.contain_sensitive_word), Toast.LENGTH_LONG)
							.show();
				} else if (sc != null
						&& sc.getRet().getNumber() == 8) {
					Toast.makeText(getContext(), getText(R.string.frencey_word),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getContext(), getText(R.string.comment_fail),
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.arg1 == 47) {
				// On a successful picture upload, the temporary message is completed, the list
				// scrolls to the end and the input bar is reset.
				final CSProto.UploadPicToArticleSC sc = (CSProto.UploadPicToArticleSC) msg.obj;
				if (sc != null
						&& sc.getRet().getNumber() == CSProto.eCommRet.Succ.getNumber()) {
					WLog.d("jdoe", "upload pic sucess!!");
					mAdapter.updateSendFakeMsg();
					mMessagePage.setSelecton(mAdapter.getCount() + mMessagePage.getHeaderViewsCount());
					resetInputBar();
				}
			} else if (msg.arg1 == 67) {
				CSProto.ForumUserActionSC sc = (CSProto.ForumUserActionSC) msg.obj;
				if (sc != null) {
					int resultCode = sc.getRet().getNumber();
					if (resultCode != CSProto.eCommRet.Succ.getNumber()) {
					}
				}
			} else if (msg.arg1 == 48) {
				// Return code 1 marks the accepted reply in the adapter and applies the balance
				// change before the toast.
				CSProto.GenGoodArticleSC sc = (CSProto.GenGoodArticleSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					mAdapter.updateCaiNa(sc.getSolvedId(), sc.getSolvedUserId());
					AppEngine.getInstance().getLoginInfoManager()
							.setWanbaDouDanChanged(sc.getChgScore(),sc.getChgGoldCoins());
					String hint = CommonUtils.getWanBaDouDanHint(getContext(), sc.getChgGoldCoins(), sc.getChgScore());
					String wanba = TextUtils.isEmpty(hint) ? getString(R.string.bbs_reply_caina_suc)
							: getString(R.string.bbs_reply_caina_suc) + "\n" + hint;
					Toast.makeText(getContext(), wanba, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), getString(R.string.caina_fail),
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.arg1 == 1809) {
				// After a successful add-jing, event 1056 is dispatched through the app event
				// dispatcher. Codes 12, 19 and 16 map to their own toasts.
				CSProto.EliteObjectSC sc = (CSProto.EliteObjectSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), R.string.add_jing_suc, Toast.LENGTH_SHORT).show();
					Message msgDispatch = AppEngine.getInstance().getEventDispatcher()
							.obtainMessage(1056);
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(msgDispatch);
				} else if (sc != null && sc.getRet().getNumber() == 12) {
					Toast.makeText(getContext(), R.string.ask_already_jing, Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(getContext(), R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(), R.string.power_not_enough, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.add_jing_failed, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1810) {
				CSProto.SilenceUserSC sc = (CSProto.SilenceUserSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), R.string.silence_user_suc, Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 12) {
					Toast.makeText(getContext(), R.string.user_already_silence, Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(getContext(), R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(), R.string.power_not_enough, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.silence_user_failed, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1808) {
				// finish only schedules the close, so the delete event with the deleted id in arg1
				// is still dispatched afterwards.
				CSProto.DeleteObjectSC sc = (CSProto.DeleteObjectSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), R.string.dalete_post_suc, Toast.LENGTH_SHORT).show();
					finish();
					Message msgDispatch = AppEngine.getInstance().getEventDispatcher()
							.obtainMessage(1054);
					msgDispatch.arg1 = sc.getId();
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(msgDispatch);
				} else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(getContext(), R.string.action_upto_limit,
							Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(), R.string.power_not_enough, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.sys_error, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// On failure, msg.obj, when present, is an Integer naming the failed request, and it
			// picks the message to show.
			if (msg.obj != null) {
				int what = (Integer) msg.obj;
				if (what == 48) {
					Toast.makeText(getContext(), getString(
							R.string.caina_fail), Toast.LENGTH_LONG).show();
				} else if (what == 46) {
					Toast.makeText(getContext(), getText(R.string.comment_fail),
							Toast.LENGTH_LONG).show();
				} else if (what == 44) {
					// A failed list request rolls back the page counter, so the next load-more
					// asks for the same page again. For example, a failure on page 2 sets mPageNum
					// to 1, and the next doLoadMore requests page 2.
					if (mPageNum > 0) {
						mPageNum--;
					}
					mMessagePage.completeRefresh(true, false);
				} else if (what == 1809) {
					Toast.makeText(getContext(), getText(R.string.network_erro),
							Toast.LENGTH_LONG).show();
				} else if (what == 1810) {
					Toast.makeText(getContext(), getText(R.string.network_erro),
							Toast.LENGTH_LONG).show();
				} else if (what == 1808) {
					Toast.makeText(getContext(), getText(R.string.network_erro),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Runs handleUploadPic for the given response and path on the app thread pool.
	 */
	private void uploadCommentPic(final CSProto.PostArticleSC sc, final String picUrl) {
		AppThreadPoolService.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				handleUploadPic(sc, picUrl);
			}
		});
	}

	/**
	 * Empties the text, drops the stored picture path and its thumbnail, and hides the keyboard
	 * through mImManager.
	 */
	private void resetInputBar() {
		edtContent.getText().clear();
		ivAddImage.setTag(null);
		ivAddImage.setImageResource(R.drawable.publish_select_picture);
		mImManager.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
	}

	private void handleUploadPic(CSProto.PostArticleSC sc, String picUrl) {
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK album result with data is handled; canceled picks and other request codes are
		// ignored.
		if (requestCode == REQUEST_ALBUMS_IMAGE && resultCode == RESULT_OK && data != null) {
			Uri data2 = data.getData();
			if (data2 == null) {
				// A result without a Uri only raises a debug message and leaves the current
				// picture as it is.
				Utils.toastDebugMsg(getString(R.string.insert_pic_error));
				return;
			}
			// The newest pick goes to the front of picList. Earlier picks stay in the list until the
			// image is deleted or a reply succeeds, so a replaced pick is still sent with the next
			// reply.
			final String imagePath = CommonUtils.getPath(data2, this);
			picList.add(0, imagePath);
			setCommentThunilImage(imagePath);

		}
	}

	/**
	 * Shows the thumbnail through ImageLoader and stores the path in the tag. The tag is what
	 * saveCommentDraft and doSubmit read, and the delete icon appears with it.
	 */
	private void setCommentThunilImage(String imagePath) {
		ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imagePath),
				ivAddImage, ImageLoaderUtils.sNormalOption);
		ivAddImage.setTag(imagePath);
		ivDelImage.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean doLoadMore() {
		// The page number is advanced before the request. A failed response steps it back in
		// handleHttpResponse.
		mPageNum++;
		HttpHelper.getPostArticlesListByArticleId(mHandler,
				CSProto.eBlockType.E_Block_TypeAsk, mFatherPostId, mPageNum, false);
		return true;
	}

	@Override
	public boolean doRefresh() {
		// A refresh always restarts at page 0, and that response also triggers restoring the
		// draft.
		mPageNum = 0;
		HttpHelper.getPostArticlesListByArticleId(mHandler,
				CSProto.eBlockType.E_Block_TypeAsk, mFatherPostId, mPageNum, false);
		return true;
	}

	/**
	 * Adds this activity as a listener for UI events 1045 and 1051. It has to be matched by
	 * unRegisterEvent in onDestroy.
	 */
	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(
				1045, this);
		AppEngine.getInstance().getEventController().addUIEventListener(
				1051, this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(
				1045, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(
				1051,
				this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleUIEvent(Message msg) {
		// 1045 clears the picture, picList, the draft and the text, then appends the article list
		// in msg.obj and scrolls to the end. 1051 only removes the progress dialog.
		switch (msg.what) {
			case 1045:
				removeProgressDialog();
				// The toast uses the application context from AppEngine, not this activity.
				Toast.makeText(AppEngine.getInstance().getContext(),
						R.string.bbs_reply_suc,
						Toast.LENGTH_LONG).show();
				if (ivAddImage.getTag() != null) {
					ivAddImage.setTag(null);
					ivDelImage.setVisibility(View.GONE);
				}
				picList.clear();
				CommentDraftManager.getInstance().delete(
						2, mFatherPostId);
				List<CSProto.StForumArticle> list = (List<CSProto.StForumArticle>) msg.obj;
				edtContent.setText("");
				ivAddImage.setImageResource(R.drawable.publish_select_picture);
				mAdapter.addDataList(list, null, false);
				mAdapter.notifyDataSetChanged();
				mMessagePage.setSelecton(mAdapter.getCount() + mMessagePage
						.getHeaderViewsCount());
				break;
			case 1051:
				removeProgressDialog();
				break;
		}
	}
}
