/*
 * Shows one question, picked by the integer id in the launching intent, as a header view above a
 * paged list of answers, and lets the user answer, like, adopt, report or moderate. Loading starts
 * in onActivityDisplayFinished: it reads the intent extras, registers for app UI events, builds
 * the views and triggers a refresh. Each refresh requests the question detail and the first page
 * of answers through HttpHelper, and every response comes back to handleHttpResponse keyed by
 * msg.arg1. State taken from the detail response (game id, poster id, adopted answer id, moderator
 * position, elite flag) is reused by later requests and dialogs. Posting an answer is handed to
 * PostMessageManager, while the list reacts to UI events that add, replace or clear a placeholder
 * row.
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
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.ChangeDataItemManager;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.PostMessageManager;
import com.seldaro.yxgllib.model.AnswerItem;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.AskDetailReplyListAdpter;
import com.seldaro.yxgllib.ui.widget.BBSReplyListImages;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.HeadView;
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

public class AskDetailActivity extends NewBaseActivity implements View.OnClickListener, MessagePage.MessagePageDataSource, UIEventListener {
	/**
	 * Number of answers per page; no code in this class reads it.
	 */
	private static final int LIST_ONE_PAGE_NUM = 15;

	public static final String QUSTION_ID = "qid";// 问答id
	public static final String IS_NEED_SHOW_KEY_BOARD = "need_show_keyboard"; //是否需要显示键盘
	public static final int REQUEST_ALBUMS_IMAGE = 3;

	private static final int MANAGER_ACTION_ADD_JING = 0;
	private static final int MANAGER_ACTION_DELETE_TIE = 1;
	private static final int MANAGER_ACTION_SILENCE = 2;

	private ImageView mNoData;
	private TextView mAuthor;// 作者
	private LayoutInflater mInflater;
	private HeadView mHeadView;// 头像
	private ImageView mSex;
	private ImageView mLevel;
	private TextView mTime;// 时间
	private TextView mArticleId;//话题ID
	private RelativeLayout mRelWard;//悬赏父布局
	private TextView mFromZq;// 发表的战区
	private TextView mTitle;// 标题
	private BBSReplyListImages mImages;//标题下方图片
	private TextView mAccept;// 已采纳
	private TextView mXuanshang;//悬赏
	private TextView mReward;// 奖励
	private ImageView mNetWorkErro;
	private ImageView mCommentPic;// 评论图标
	private TextView mCommentNum;// 回答数
	private TextView mType;// 类型
	private int commentNum;//评论数
	private TextView mHot;//加热
	private TextView mJing;//加精

	private TextView mTopBarTitle;
	private ImageView mBack;

	/**
	 * Question id from the intent extra; it defaults to 0 when the extra is missing and is sent
	 * with every question and answer request.
	 */
	private int mQid;
	/**
	 * Stays 0 until a successful detail response fills it in from the question's game info; list,
	 * adopt, like, delete, elite and silence requests all send it.
	 */
	private int mGameId;

	private MessagePage mMessagePage;
	private AskDetailReplyListAdpter mAdapter;

	private RelativeLayout mRlpostSend;
	private EditText edtContent;
	private TextView tvContent;
	private TextView mSendBtn;
	private ImageView mAddImage;
	private ImageView mDelImage;
	/**
	 * Stays null until refreshUi runs; while null, isHostOrSteward returns false, so the answer
	 * menu offers only the common-user actions.
	 */
	private CSProto.eGamePosition mPosition;
	private ImageView mManagerAction;

	private View mLine;
	private View mBottomLine;
	/**
	 * Taken from the detail response's elite flag and used by the manager menu to block elite and
	 * delete; a successful elite response changes the title but does not change this flag.
	 */
	private boolean mIsJing = false;
	/**
	 * Holds at most one local image path, because onActivityResult clears the list before adding;
	 * it is passed with every submitted answer and emptied after a successful post or when the
	 * image is removed.
	 */
	private List<String> picList = new ArrayList<String>();
	/**
	 * Paging cursors copied from the last successful answer-list response; loadData sends both
	 * with load-more requests and sends nulls on a refresh.
	 */
	private CSProto.PagingParam mTop;
	private CSProto.PagingParam mBottom;
	/**
	 * Poster and adopted-answer ids from the detail response; they are passed to the adapter and
	 * to every answer-detail screen opened from here.
	 */
	private int mAskUserId;
	private int mSolvedId;
	private String mAskTitle;
	/**
	 * True when the last answer page reported no more items; it is passed to PostMessageManager
	 * with each new answer.
	 */
	private boolean mIsLastPage = false;
	/**
	 * Set false when a detail request fails and true when one succeeds; the answer-list handler
	 * shows the no-data icon only while it is true.
	 */
	private boolean mIsNetOk = true;
	private boolean mIsFristGetDetailOk = true;
	private boolean mIsNeedShowKeyBoard ;//是否需要显示键盘
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_detail_layout);
		setConvertView(R.id.ask_detail_parent);
		getWindow().setBackgroundDrawableResource(R.color.ding_color_normal);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// The order matters: getArgument must set mQid before init, because init ends with
		// performRefresh, which sends requests using that id.
		getArgument() ;
		registerEvent();
		init();
		setSlashFunction(0, R.id.ask_detail_parent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEvent();
		if (mAdapter != null) {
			mAdapter.clearList();
		}
	}

	/**
	 * Each id added here needs a matching case in handleUIEvent and a matching removal in
	 * unRegisterEvent.
	 */
	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1045, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1051, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1065, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1069, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1070, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1071, this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1045, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1051, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1065, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1069, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1070, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1071, this);
	}

	private void getArgument() {
		if (getIntent() != null) {
			mQid = getIntent().getIntExtra(QUSTION_ID, 0);
			// The keyboard flag is acted on at the end of init, only after the views exist.
			mIsNeedShowKeyBoard = getIntent().getBooleanExtra(IS_NEED_SHOW_KEY_BOARD, false) ;
		}
	}

	private void init() {
		// The inflater must be set before initHeader, which uses it.
		mInflater = LayoutInflater.from(getContext());
		// initHeader inflates a fresh header and rebinds every header field each time it runs, so
		// after the second call below the fields point at the header that is actually added to the
		// list.
		initHeader();
		mTopBarTitle = (TextView) findViewById(R.id.title);
		mBack = (ImageView) findViewById(R.id.ivBack);
		mNetWorkErro = (ImageView) findViewById(R.id.icon_network_erro);
		mNetWorkErro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A network type below 0 means no connection: it keeps the error icon and shows a
				// toast; otherwise it hides the icon and retries both requests through
				// performRefresh.
				if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
					Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();;
				} else {
					mNetWorkErro.setVisibility(View.GONE);
					mMessagePage.performRefresh();
				}
			}
		});
		mManagerAction = (ImageView) findViewById(R.id.managerAction);
		mAdapter = new AskDetailReplyListAdpter(getContext());
		mMessagePage = (MessagePage) findViewById(R.id.messagePage);
		mMessagePage.setDataSource(this);
		// With the empty view turned off, emptiness is shown by the header's no-data icon, which
		// is toggled after each list response and event.
		mMessagePage.setUseEmptyView(false);
		mMessagePage.setAdapter(mAdapter);
		mMessagePage.addHeaderView(initHeader());		
		mAddImage = (ImageView) findViewById(R.id.ivPic);
		mDelImage = (ImageView) findViewById(R.id.ivImageDel);
		// The delete badge shows only if the picker already carries an image path tag, which
		// setCommentThunilImage sets.
		if (mAddImage.getTag() != null) {
			mDelImage.setVisibility(View.VISIBLE);
		}
		edtContent = (EditText) findViewById(R.id.etInput);
		tvContent = (TextView) findViewById(R.id.tvInput);
		mSendBtn = (TextView) findViewById(R.id.send);
		mRlpostSend = (RelativeLayout) findViewById(R.id.rlPostSend);
		mBottomLine = (View) findViewById(R.id.line);
		mBack.setOnClickListener(this);
		mManagerAction.setOnClickListener(this);
		mAddImage.setOnClickListener(this);
		mDelImage.setOnClickListener(this);
		tvContent.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		// Pull gestures stay disabled until a detail response succeeds, or until a failure leaves
		// rows in the list.
		mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			@Override
			public void onListViewItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// List positions count header views, so the header count is subtracted to get the
				// adapter index; for example, with one header, position 3 maps to item 2, and a
				// tap on the header gives a negative index and is ignored.
				if (position - mMessagePage.getHeaderViewsCount() >= 0) {
					AnswerItem i = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
					if (i != null) {
						// A "check more" row has no answer of its own, so the row just above it
						// supplies the parent id of the answer thread to open.
						if(i.getType() == "answer_type_checkmore" ){
							CSProto.DataItem item = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount() -1 ).getDataItem();
							if(item != null){
								IntentForwardUtils.gotoAnswerDetail(getContext(), mQid, mSolvedId, mGameId, mAskUserId, item.getParentId(), false);
							}
						}else if (i.getDataItem() != null) {
							// Layer-3 items are replies inside an answer, so the screen opens
							// their parent answer; any other item opens its own id.
							if (i.getDataItem().getLayer() == CSProto.eDataLayer.DATA_LAYER_3) {
								IntentForwardUtils.gotoAnswerDetail(getContext(), mQid, mSolvedId, mGameId, mAskUserId, i.getDataItem().getParentId(), false);
							}else{
								IntentForwardUtils.gotoAnswerDetail(getContext(), mQid, mSolvedId, mGameId, mAskUserId, i.getDataItem().getId(), false);
							}
						}
					}

				}
			}
		});//end setOnListViewItemClickListener

		mAdapter.setOnMoreActionClicListener(new AskDetailReplyListAdpter.OnMoreActionClickListener() {
			@Override
			public void onMoreActionClik(CSProto.DataItem item) {
				showMoreAction(item);
			}

			@Override
			public void onAcceptClick(CSProto.DataItem item) {
				if (item != null) {
					// The request sends the answer id and its author's id; the result comes back
					// as arg1 1204, which records the new adopted id.
					HttpHelper.adoptAnswer(mHandler, mQid, item.getId(), item.getUserInfo().getUserId(), mGameId);
				}
			}

			@Override
			public void onLikeClic(CSProto.DataItem item) {
				if (LoginManager.getInstance().isLogin()) {
					if (item != null) {
						// An answer already marked as liked gets a toast and no request; users who
						// are not logged in are sent to login first.
						if (item.getStatusSet().getLiked()) {
							Toast.makeText(getContext(), getString(R.string.already_liked), Toast.LENGTH_SHORT).show();
						} else {
							HttpHelper.supportAnswer(mHandler, mQid, item.getId(), item.getUserInfo().getUserId(), mGameId);
						}
					}
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}

			}

		});
		mMessagePage.performRefresh();
		
		// Only a network type above 0 opens the keyboard, so a type of exactly 0 leaves the input
		// closed even though doSubmit treats 0 as online.
		if(mIsNeedShowKeyBoard && NetworkInfoManager.getNetWorkType(getContext()) > 0){
			clickInputBtn() ;
		}
	}

	private void showMoreAction(final CSProto.DataItem item) {
		
		// The menu has three branches: a host or steward viewing someone else's answer can
		// silence, delete and reply; one viewing their own answer can delete and reply; everyone
		// else can report and reply. An adopted answer never gets the delete entry, so each action
		// array must match the length of its string-array resource.
		if (isHostOrSteward(mPosition) && AppEngine.getInstance().getSettings().getUserId() != item.getUserInfo().getUserId()) {
			if (item.getStatusSet().getAdopted()) {
				String[] itemName = getResources().getStringArray(R.array.host_user_action_no_del);
				int[] actions = { 5, 1 };
				showActionList(itemName, actions, item);
			} else {
				String[] itemName = getResources().getStringArray(R.array.host_user_action);
				int[] actions = { 5, 2, 1 };
				showActionList(itemName, actions, item);
			}
		} else if (isHostOrSteward(mPosition) && AppEngine.getInstance().getSettings().getUserId() == item.getUserInfo().getUserId()) {
			if (item.getStatusSet().getAdopted()) {
				String[] itemName = getResources().getStringArray(R.array.host_notself_action_no_del);
				int[] actions = { 1 };
				showActionList(itemName, actions, item);
			} else {
				String[] itemName = getResources().getStringArray(R.array.host_notself_action);
				int[] actions = { 2, 1 };
				showActionList(itemName, actions, item);
			}
		} else {
			String[] itemName = getResources().getStringArray(R.array.common_user_action);
			int[] actions = { 3, 1 };
			showActionList(itemName, actions, item);
		}

	}

	private void showActionList(String[] itemName, final int[] actions, final CSProto.DataItem item) {
		// When the labels and the action codes differ in length, no dialog is shown, so a resource
		// array edited without its matching int array makes the menu silently disappear.
		if (itemName.length == actions.length) {
			final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
			BottomlistDialog.setData(itemName);
			BottomlistDialog.show();
			BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {

				@Override
				public void onContentItemClick(int position) {
					// 5:禁言 2:删除 3:举报 1:回复
					int action = actions[position];
					if (action == 5) {
						showSilenceTime(item.getUserInfo().getUserId());
					} else if (action == 2) {
						showActionDelete(item);
					} else if (action == 3) {
						showActionReport(item);
					} else if (action == 1) {
						if (LoginManager.getInstance().isLogin()) {
							// The final true argument differs from list-row taps, which pass false
							// when opening the same answer-detail screen.
							IntentForwardUtils.gotoAnswerDetail(getContext(), mQid, mSolvedId, mGameId, mAskUserId, item.getId(), true);
						} else {
							LoginManager.getInstance().doLogin(getContext());
						}
					}
				}
			});
		}
	}

	private void showActionReport(CSProto.DataItem item) {
		if (LoginManager.getInstance().isLogin()) {
			IntentForwardUtils.gotoReportActivity(getContext(), item.getId(), 5, false);
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}

	}

	private void showActionDelete(final CSProto.DataItem item) {
		DialogUtils.show2BtnDialog(getContext(), getString(R.string.sure_for_delete), getString(R.string.sure_to_delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				// Layer 2 with the answer id deletes one answer; the 1808 response then removes
				// that row instead of closing the screen.
				HttpHelper.deleteContent(mHandler, CSProto.eDataLayer.DATA_LAYER_2, item.getId(), mGameId, CSProto.eBodyType.BODY_TYPE_QUORA);
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void getAskDetail() {
		// The detail response is handled under arg1 1207.
		HttpHelper.getAskDetail(mHandler, mQid);
	}

	private View initHeader() {
		// The header is inflated without a parent, so its root layout parameters are not applied
		// from the inflated XML.
		View header = mInflater.inflate(R.layout.ask_detail_header_layout, null, false);
		mNoData = (ImageView) header.findViewById(R.id.icon_comment);
		mHeadView = (HeadView) header.findViewById(R.id.hvAvatar);
		mAuthor = (TextView) header.findViewById(R.id.author);
		mSex = (ImageView) header.findViewById(R.id.sex);
		mLevel = (ImageView) header.findViewById(R.id.level);
		mTime = (TextView) header.findViewById(R.id.time);
		mArticleId = (TextView) header.findViewById(R.id.articleId);
		mFromZq = (TextView) header.findViewById(R.id.fromZq);
		mTitle = (TextView) header.findViewById(R.id.title);
		mImages = (BBSReplyListImages) header.findViewById(R.id.postPics);
		mAccept = (TextView) header.findViewById(R.id.accept);
		mReward = (TextView) header.findViewById(R.id.offerReward);
		mRelWard = (RelativeLayout) header.findViewById(R.id.rel_reward);
		mXuanshang = (TextView) header.findViewById(R.id.xuanshang);
		mCommentNum = (TextView) header.findViewById(R.id.commentNum);
		mType = (TextView) header.findViewById(R.id.type);
		mCommentPic = (ImageView) header.findViewById(R.id.commentPic);
		mLine = (View) header.findViewById(R.id.line);
		return header;
	}

	private void loadImages(List<CSProto.PicItem> picItems) {
		ImageView iv1 = ((ImageView) mImages.findViewById(R.id.ivPostFirst));
		ImageView iv2 = ((ImageView) mImages.findViewById(R.id.ivPostSecond));
		ImageView iv3 = ((ImageView) mImages.findViewById(R.id.ivPostThred));
		// All three slots are made visible before the empty check, so an empty or null list leaves
		// them visible; refreshUi hides the whole strip before calling here in that case.
		iv1.setVisibility(View.VISIBLE);
		iv2.setVisibility(View.VISIBLE);
		iv3.setVisibility(View.VISIBLE);
		ArrayList<String> urlList = new ArrayList<String>();
		if (picItems == null || picItems.size() == 0) {
			return;
		}
		urlList.clear();
		// Every URL goes into urlList, but only the first three get an image view; the rest can
		// still be paged in the large viewer.
		for (int i = 0; i < picItems.size(); i++) {
			String picUrl = picItems.get(i).getUrl();

			urlList.add(picUrl);
			if (i == 0) {
				// Each click handler holds the same urlList object, which keeps growing during the
				// loop, so by the time anyone taps, the list holds all the URLs; for example, with
				// five pictures, tapping the first opens the viewer on a five-item list at index
				// 0.
				setImageView(iv1, picUrl, urlList);
			} else if (i == 1) {
				setImageView(iv2, picUrl, urlList);
			} else if (i == 2) {
				setImageView(iv3, picUrl, urlList);
			}
		}
	}

	private void setImageView(ImageView iv, final String picUrl, final ArrayList<String> orignalList) {
		// A slot whose URL is empty is hidden instead of showing a placeholder.
		if (TextUtils.isEmpty(picUrl)) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			// The thumbnail URL comes from CommonUtils, while the viewer gets the original URL.
			ImageLoader.getInstance().displayImage(CommonUtils.getOneThunailImageUrl(picUrl), iv, ImageLoaderUtils.sNormalOption);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigPic(picUrl, orignalList);
				}
			});
		}
	}

	private void showBigPic(String url, ArrayList<String> picList) {
		Intent intent = new Intent(getContext(), LargePhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("PicListId", picList);
		// indexOf returns the first match, so a URL that appears twice always opens at its first
		// index.
		bundle.putInt(LargePhotoActivity.PIC_POSITION, picList.indexOf(url));
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	/**
	 * 响应按钮事件
	 */
	protected void clickInputBtn() {
		// For a logged-in user, the read-only placeholder is swapped for the editable field, which
		// takes focus, and the soft keyboard is forced open; otherwise the placeholder stays and
		// login starts.
		if (LoginManager.getInstance().isLogin()) {
			tvContent.setVisibility(View.GONE);
			edtContent.setVisibility(View.VISIBLE);
			edtContent.requestFocus();
			InputMethodManager manager = ((InputMethodManager) edtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		} else {
			edtContent.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE);
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	private void showMoreDialog() {
		final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(getResources().getStringArray(R.array.community_tie_manager_action));
		BottomlistDialog.show();
		BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {

			@Override
			public void onContentItemClick(int position) {
				// Rows 0, 1 and 2 are elite, delete and silence, in the order of the string-array
				// resource; any other row only closes the dialog. Each of the three sends an
				// analytics event before its checks run.
				if (position == 0) {
					MobclickAgent.onEvent(getContext(), "227", "JJ");
					// An elited question can be neither elited again nor deleted from this menu.
					if (mIsJing) {
						Toast.makeText(getContext(), R.string.ask_already_jing, Toast.LENGTH_SHORT).show();
					} else {
						showJingNumList();
					}
				} else if (position == 1) {
					MobclickAgent.onEvent(getContext(), "227", "SC");
					if (mIsJing) {
						Toast.makeText(getContext(), R.string.ask_already_jing_cant_delete, Toast.LENGTH_SHORT).show();
					} else {
						showDelete();
					}

				} else if (position == 2) {
					MobclickAgent.onEvent(getContext(), "227", "JY");
					// A steward cannot silence themselves when they are the poster of the
					// question.
					if (AppEngine.getInstance().getSettings().getUserId() == mAskUserId) {
						Toast.makeText(getContext(), getString(R.string.cant_silence_self), Toast.LENGTH_SHORT).show();
					} else {
						showSilenceTime(mAskUserId);
					}

				} else {
					BottomlistDialog.dismiss();
				}

			}
		});
	}

	private void showSilenceTime(int userId) {
		// The server-supplied list is preferred; the string-array resource is used when that list
		// is null or empty.
		if (StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList() != null && StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList().size() > 0) {
			List<CSProto.ConfigNumItem> silendaylist = StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList();
			String[] locationList = new String[silendaylist.size()];
			String[] chooseDayList = new String[silendaylist.size()];
			for (int i = 0; i < silendaylist.size(); i++) {
				// locationList keeps the raw hour values, so the value sent to the server stays in
				// hours whatever the label shows.
				locationList[i] = String.valueOf(silendaylist.get(i).getNum());
				// Values are hours: below 24 they are labelled in hours, otherwise integer-divided
				// by 24 and labelled in days. For example, 6 shows as 6 hours, 72 as 3 days, and
				// 36 as 1 day because the remainder is dropped.
				if (silendaylist.get(i).getNum() < 24) {
					chooseDayList[i] = String.valueOf(silendaylist.get(i).getNum()) + "小时";
				} else {
					chooseDayList[i] = String.valueOf(silendaylist.get(i).getNum() / 24) + "天";
				}
			}
			showChooseSilendayList(chooseDayList, userId, locationList);
		} else {
			String[] locationList = getResources().getStringArray(R.array.community_silence_user);
			String[] chooseDayList = new String[locationList.length];
			for (int i = 0; i < locationList.length; i++) {
				// Fallback entries are parsed with Integer.parseInt, so each must be a plain
				// integer string or the dialog throws before opening.
				if (Integer.parseInt(locationList[i]) < 24) {
					chooseDayList[i] = locationList[i] + "小时";
				} else {
					chooseDayList[i] = String.valueOf(Integer.parseInt(locationList[i]) / 24) + "天";
				}
			}
			showChooseSilendayList(chooseDayList, userId, locationList);
		}
	}

	private void showChooseSilendayList(String[] chooseDay, final int userId, final String[] locationList) {
		final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(chooseDay);
		BottomlistDialog.show();
		BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
			@Override
			public void onContentItemClick(int position) {
				// The row index picks the hour value from locationList at the same position, which
				// is parsed and passed as the silence time.
				makeSureToSilenceUser(userId, Integer.parseInt(locationList[position]));
			}
		});
	}

	private void makeSureToSilenceUser(final int userId, final int silenceTime) {

		DialogUtils.show2BtnDialog(getContext(), getString(R.string.silence_user_sure), getString(R.string.sure_to_delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is removed by handleHttpResponse when the arg1 1810 response
				// arrives.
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

	private void showDelete() {
		DialogUtils.show2BtnDialog(getContext(), getString(R.string.sure_for_delete), getString(R.string.sure_to_delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				// Layer 1 with the question id deletes the whole question; on success the 1808
				// handler closes this screen and broadcasts the deleted id.
				HttpHelper.deleteContent(mHandler, CSProto.eDataLayer.DATA_LAYER_1, mQid, mGameId, CSProto.eBodyType.BODY_TYPE_QUORA);
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	private void showJingNumList() {
		// As with silence times, the server list is preferred and the string-array resource is
		// used only when it is null or empty.
		if (StewardAddJingOrSilenceNumManager.getInstance().getJingNumList() != null && StewardAddJingOrSilenceNumManager.getInstance().getJingNumList().size() > 0) {
			List<CSProto.ConfigNumItem> jingNumlist = StewardAddJingOrSilenceNumManager.getInstance().getJingNumList();
			String[] chooseJingList = new String[jingNumlist.size()];
			int[] wanbaNumList = new int[jingNumlist.size()];
			for (int i = 0; i < jingNumlist.size(); i++) {
				chooseJingList[i] = String.format(getContext().getResources().getString(R.string.wanbadan_num), jingNumlist.get(i).getNum());
				// Labels and amounts are built index by index, so a row's position in the dialog
				// picks its amount in wanbaNumList.
				wanbaNumList[i] = jingNumlist.get(i).getNum();
			}
			showChooseJingNumList(chooseJingList, wanbaNumList);
		} else {
			String[] jingNumlist = getResources().getStringArray(R.array.community_add_jing_wanbaegg);
			String[] chooseJingList = new String[jingNumlist.length];
			int[] wanbaNumList = new int[jingNumlist.length];
			for (int i = 0; i < jingNumlist.length; i++) {
				chooseJingList[i] = String.format(getContext().getResources().getString(R.string.wanbadan_num), jingNumlist[i]);
				// Fallback entries must be plain integers, or parseInt throws while the menu is
				// being built.
				wanbaNumList[i] = Integer.parseInt(jingNumlist[i]);
			}
			showChooseJingNumList(chooseJingList, wanbaNumList);
		}

	}

	private void showChooseJingNumList(final String[] wanbaEggList, final int[] wanbaNumlist) {
		final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());

		BottomlistDialog.setData(wanbaEggList);
		BottomlistDialog.show();
		BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
			@Override
			public void onContentItemClick(int position) {
				// A position past the amount list only closes the dialog; any other position sends
				// the elite request, handled under arg1 1809.
				if (position < wanbaEggList.length) {
					int wabbaEggNum = wanbaNumlist[position];
					HttpHelper.addElite(mHandler, CSProto.eBodyType.BODY_TYPE_QUORA, mQid, wabbaEggNum, mGameId);
				} else {
					BottomlistDialog.dismiss();
				}

			}
		});
	}



	/**
	 * 添加图片
	 */
	private void addImage() {
		// The pick result returns through onActivityResult with REQUEST_ALBUMS_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful album pick with a result intent is handled; a cancel leaves any
		// earlier image attached.
		if (requestCode == REQUEST_ALBUMS_IMAGE && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			if (null == uri) {
				Utils.toastDebugMsg(getString(R.string.insert_pic_error));
			} else {
				// Clearing first keeps one image per answer: a new pick replaces the previous
				// path.
				picList.clear();
				String imgPath = CommonUtils.getPath(uri, this);
				picList.add(0, imgPath);
				setCommentThunilImage(imgPath);
			}
		}
	}

	/**
	 * 给评论界面插入图片并显示出来
	 */
	private void setCommentThunilImage(String imgPath) {
		ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imgPath), mAddImage, ImageLoaderUtils.sNormalOption);
		// The tag holds the local path and marks that an image is attached; the delete button and
		// a successful post both clear it.
		mAddImage.setTag(imgPath);
		mDelImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void handleHttpResponse(Message msg) {
		// The progress dialog is removed before dispatch, so every response or failure closes it,
		// whichever request showed it.
		removeProgressDialog();
		// On success, msg.arg1 holds the command and msg.obj the parsed response; on failure,
		// msg.obj holds the command as an Integer, handled in the else branch.
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 1207) {
				CSProto.QuoraGetQuestionDetailSC sc = (CSProto.QuoraGetQuestionDetailSC) msg.obj;
				// Any parsed detail response, even one whose ret code is not success, shows the
				// input bar and enables pull in both directions.
				mRlpostSend.setVisibility(View.VISIBLE);
				mBottomLine.setVisibility(View.VISIBLE);
				mNetWorkErro.setVisibility(View.GONE);
				mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
				mIsNetOk = true;
				// Only ret 1 updates the game id, elite flag and header; ret 18 shows the deleted
				// message and closes the screen.
				if (sc != null && sc.getRet().getNumber() == 1) {
					mGameId = sc.getItem().getGameInfo().getGameId();
					mIsJing = sc.getItem().getStatusSet().getElited();
					refreshUi(sc);
				} else if (sc != null && sc.getRet().getNumber() == 18) {
					Toast.makeText(getContext(), getString(R.string.ask_is_deleted), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_SHORT).show();
					mMessagePage.completeRefresh(true, false);
				}
			} else if (msg.arg1 == 1208) {
				CSProto.QuoraGetAnswerListSC sc = (CSProto.QuoraGetAnswerListSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// hasMore decides both the last-page flag and whether the list may load more.
					mIsLastPage = !sc.getHasMore();
					// The slide flag tells the adapter whether this page came from a pull-down
					// refresh (SLIDE_DOWN) or a load-more; the poster and adopted ids let it mark
					// those rows.
					mAdapter.setDataList(ChangeDataItemManager.getInstance().getAnswerItemList(sc.getItemsList()), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN, mAskUserId, mSolvedId);
					// The cursors are replaced only on success, so a failed load-more can be
					// retried with the same cursors.
					mTop = sc.getTop();
					mBottom = sc.getBottom();
					mMessagePage.completeRefresh(sc.getHasMore(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
				} else {
					mMessagePage.completeRefresh(true, false);
					Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
				}
				// After a failed detail request the no-data icon stays hidden, because the
				// network-error icon is shown in its place.
				if (mIsNetOk) {
					mNoData.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				} else {
					mNoData.setVisibility(View.GONE);
				}
			} else if (msg.arg1 == 1204) {
				CSProto.QuoraAdoptSC sc = (CSProto.QuoraAdoptSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), getString(R.string.bbs_reply_caina_suc), Toast.LENGTH_SHORT).show();
					// Recording the adopted id here keeps answer-detail screens opened later in
					// agreement with the adapter and the accepted badge.
					mSolvedId = sc.getAid();
					mAdapter.updateAdoptStatus(sc.getAid());
					mAccept.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getContext(), getString(R.string.caina_fail), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1205) {
				CSProto.QuoraVoteSC sc = (CSProto.QuoraVoteSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), getString(R.string.article_support_suc), Toast.LENGTH_SHORT).show();
					mAdapter.updateLikeStatus(sc.getAid());
				} else {
					Toast.makeText(getContext(), getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1809) {
				CSProto.EliteObjectSC sc = (CSProto.EliteObjectSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), R.string.add_jing_suc, Toast.LENGTH_SHORT).show();

					// The title is rebuilt from mAskTitle with the elite-only template, even if
					// the question was also marked hot.
					Spanned info = Html.fromHtml(getContext().getResources().getString(R.string.ask_only_jing, String.valueOf(mAskTitle)));
					mTitle.setText(info);
					// Event 1056 is sent with no payload to any registered listener.
					Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1056);
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
				} else if (sc != null && sc.getRet().getNumber() == 12) {
					Toast.makeText(getContext(), R.string.ask_already_jing, Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(getContext(), R.string.action_upto_limit, Toast.LENGTH_SHORT).show();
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
					Toast.makeText(getContext(), R.string.action_upto_limit, Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(), R.string.power_not_enough, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.silence_user_failed, Toast.LENGTH_SHORT).show();
				}

			} else if (msg.arg1 == 1808) {
				CSProto.DeleteObjectSC sc = (CSProto.DeleteObjectSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// The response layer tells whether the whole question (layer 1) or one answer
					// was deleted, matching the two delete requests in this class.
					if (sc.getLayer() == CSProto.eDataLayer.DATA_LAYER_1) {
						Toast.makeText(getContext(), R.string.dalete_post_suc, Toast.LENGTH_SHORT).show();
						// The screen is closed first and then event 1054 is sent with the deleted
						// question id in arg1.
						finish();
						Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1054);
						message.arg1 = sc.getId();
						AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					} else {
						Toast.makeText(getContext(), R.string.answer_delete_suc, Toast.LENGTH_SHORT).show();
						mAdapter.deleteAnswerItem(sc.getId());
					}
				} else if (sc != null && sc.getRet().getNumber() == 19) {
					Toast.makeText(getContext(), R.string.action_upto_limit, Toast.LENGTH_SHORT).show();
				} else if (sc != null && sc.getRet().getNumber() == 16) {
					Toast.makeText(getContext(), R.string.power_not_enough, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.sys_error, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				WLog.d("good：", String.valueOf(cmd));

				// On a detail failure with an empty list, the network-error icon, whose tap
				// retries, replaces the content and pull is disabled; if rows are already shown,
				// they stay usable with pull enabled in both directions.
				if (cmd == 1207) {
					mNoData.setVisibility(View.GONE);
					if (mAdapter.getCount() <= 0) {
						mNetWorkErro.setVisibility(View.VISIBLE);
						mLine.setVisibility(View.INVISIBLE);
					}else{
						mNetWorkErro.setVisibility(View.GONE);
						mLine.setVisibility(View.VISIBLE);
					}
					mIsNetOk = false;
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					mMessagePage.completeRefresh(true, false);
					if (mAdapter.getCount() <= 0) {
						mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
					}

				} else if (cmd == 1208) {
					// A failed answer page still completes the refresh as if more pages existed,
					// so the user can pull again.
					mMessagePage.completeRefresh(true, false);
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				} else if (cmd == 1204) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				} else if (cmd == 1205) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				} else if (cmd == 1809) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				} else if (cmd == 1810) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				} else if (cmd == 1808) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	private boolean isHostOrSteward(CSProto.eGamePosition positon) {
		// A null position, as before the first detail response, returns false.
		boolean ret = (positon == CSProto.eGamePosition.GAME_POSITION_HOST || positon == CSProto.eGamePosition.GAME_POSITION_STEWARD);
		return ret;
	}

	private boolean isAuthedUser(CSProto.StForumUser user) {
		// Returns true as soon as any group is the verified-user group; an empty group list gives
		// false.
		boolean ret = false;
		List<CSProto.eAdvancedGroup> groupList = user.getGroupsList();
		for (CSProto.eAdvancedGroup group : groupList) {
			if (group == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private void refreshUi(final CSProto.QuoraGetQuestionDetailSC sc) {
		String countTile;
		// The position comes from a per-game list in the manager singleton; a game with no entry
		// falls back to the common position.
		if (StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(sc.getItem().getGameInfo().getGameId()) != null) {
			mPosition = StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(sc.getItem().getGameInfo().getGameId()).getPosition();
		} else {
			mPosition = CSProto.eGamePosition.GAME_POSITION_COMMON;
		}

		// The manager button shows only when the viewer is a host or steward and the question's
		// author is not a verified user.
		if (isHostOrSteward(mPosition) && !isAuthedUser(sc.getItem().getUserInfo())) {
			mManagerAction.setVisibility(View.VISIBLE);
		} else {
			mManagerAction.setVisibility(View.GONE);
		}
		mAskUserId = sc.getItem().getUserInfo().getUserId();
		mSolvedId = sc.getItem().getSolvedId();
		mHeadView.setHeadAndFlag(sc.getItem().getUserInfo(), getContext());
		// An empty user name falls back to the username_tips format filled with the numeric user
		// id; the same text is used in the top-bar title.
		if (TextUtils.isEmpty(sc.getItem().getUserInfo().getUserName())) {
			mAuthor.setText(String.format(getContext().getResources().getString(R.string.username_tips), sc.getItem().getUserInfo().getUserId()));
			countTile = String.format(getContext().getResources().getString(R.string.username_tips), sc.getItem().getUserInfo().getUserId());
		} else {
			mAuthor.setText(String.valueOf(sc.getItem().getUserInfo().getUserName()));
			countTile = String.valueOf(sc.getItem().getUserInfo().getUserName());
		}
		mTopBarTitle.setText(String.format(getString(R.string.user_ask), countTile));

		if (sc.getItem().getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
			mSex.setImageResource(R.drawable.icon_sex_man);
		} else if (sc.getItem().getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
			mSex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			mSex.setVisibility(View.GONE);
		}
		// The level icon is chosen by CommonUtils from the head level.
		CommonUtils.setUsersLevelPic(getContext(), sc.getItem().getUserInfo().getHeadLevel(), mLevel);

		mTime.setText(CommonUtils.getFormatTime(getContext(), sc.getItem().getAskTime()));
		mFromZq.setText(String.format(getContext().getString(R.string.from_zq), sc.getItem().getGameInfo().getGameName()));
		mFromZq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener holds the whole response, so tapping the zone name opens the game
				// zone from this detail response even after later refreshes.
				IntentForwardUtils.gotoZqActivity(getContext(), sc.getItem().getGameInfo().getGameId(), sc.getItem().getGameInfo().getYsxGameId(), (sc.getItem().getGameInfo().getGameName()));
			}
		});
		// The raw content is kept so a later elite success can rebuild the title without the hot
		// or elite template.
		mAskTitle = sc.getItem().getContent();
		// The four branches cover every combination of the elite and hot flags, each with its own
		// HTML template and the content inserted as the argument.
		if (sc.getItem().getStatusSet().getElited() && !sc.getItem().getStatusSet().getHot()) {
			Spanned info = Html.fromHtml(getContext().getResources().getString(R.string.ask_only_jing, String.valueOf(sc.getItem().getContent())));
			mTitle.setText(info);
		} else if (sc.getItem().getStatusSet().getHot() && !sc.getItem().getStatusSet().getElited()) {
			Spanned info = Html.fromHtml(getContext().getResources().getString(R.string.ask_only_hot, String.valueOf(sc.getItem().getContent())));
			mTitle.setText(info);
		} else if (sc.getItem().getStatusSet().getHot() && sc.getItem().getStatusSet().getElited()) {
			Spanned info = Html.fromHtml(getContext().getResources().getString(R.string.ask_jing_hot, String.valueOf(sc.getItem().getContent())));
			mTitle.setText(info);
		} else {
			mTitle.setText(String.valueOf(sc.getItem().getContent()));
		}

		// The question id is shown only in dev builds, as decided by GlobalConfig.
		if (GlobalConfig.isDev()) {
			mArticleId.setVisibility(View.VISIBLE);
			mArticleId.setText(String.format(getContext().getString(R.string.article_id, sc.getItem().getQid())));
		} else {
			mArticleId.setVisibility(View.GONE);
		}
		
		if (sc.getItem().getPicItemsList() != null && sc.getItem().getPicItemsList().size() != 0) {
			mImages.setVisibility(View.VISIBLE);
			loadImages(sc.getItem().getPicItemsList());
		} else {
			mImages.setVisibility(View.GONE);
		}
		
		// A solvedId of 0 means no answer has been adopted yet.
		if(sc.getItem().getSolvedId() != 0){
			mAccept.setVisibility(View.VISIBLE);
		} else {
			mAccept.setVisibility(View.GONE);
		}
			
		mType.setVisibility(View.VISIBLE);
		// The reward row shows only for a reward above 0, though its text is set either way.
		if (sc.getItem().getRewardNum() > 0) {
			mReward.setVisibility(View.VISIBLE);
			mRelWard.setVisibility(View.VISIBLE);
		}else {
			mReward.setVisibility(View.GONE);
			mRelWard.setVisibility(View.GONE);
		}
		mLine.setVisibility(View.VISIBLE);
		mReward.setText(String.valueOf(sc.getItem().getRewardNum()));
		mCommentPic.setVisibility(View.VISIBLE);
		// The local counter starts from the server's answer count and is then increased locally
		// after each successful post.
		commentNum = sc.getItem().getAnswerNum();
		mCommentNum.setText(String.valueOf(sc.getItem().getAnswerNum()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			finish();
		} else if (id == R.id.managerAction) {
			showMoreDialog();
		} else if (id == R.id.ivPic) {
			addImage();
		} else if (id == R.id.ivImageDel) {
			/*
			 * 删除图片
			 */
			mAddImage.setTag(null);
			// Clearing the tag and picList detaches the image from the next answer.
			picList.clear();
			mAddImage.setImageResource(R.drawable.publish_select_picture_ask_detail);
			mDelImage.setVisibility(View.GONE);
		} else if (id == R.id.tvInput) {
			clickInputBtn();
		} else if (id == R.id.send) {
			doSubmit();
		}
	}

	private void doSubmit() {
		// Content is trimmed, so input made only of whitespace counts as empty.
		String content = edtContent.getText().toString().trim();
		// A network type of 0 or above counts as online; only when online is empty content
		// rejected and the send button guarded against repeat taps.
		if (NetworkInfoManager.getNetWorkType(getContext()) >= 0) {
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getContext(), R.string.answer_cant_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			Utils.avoidDuplicateSubmit(mSendBtn);
			
		}
		if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
			Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog stays until event 1045 or 1051 removes it.
			showProgressDialog(R.string.submiting_tip);
			// PostMessageManager receives the current picture list and last-page flag; the list is
			// not cleared here, only when event 1045 arrives or the image is deleted.
			PostMessageManager.getInstance().answerAsk(mQid, mGameId, picList, content,mIsLastPage);
		}
	}

	private int getEditLength(String s) {
		try {
			// Re-decoding the GB2312 bytes as ISO-8859-1 turns each byte into one char, so a
			// GB2312 Chinese character counts as two and an ASCII letter as one.
			s = new String(s.getBytes("gb2312"), "iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int length;
		// The byte count is halved and rounded up; for example, "ab" plus one Chinese character
		// gives 4 bytes and a length of 2, and "abc" gives 3 bytes and a length of 2.
		if (s.length() % 2 != 0) {
			length = s.length() / 2 + 1;
		} else {
			length = s.length() / 2;
		}
		return length;
	}

	@Override
	public boolean doLoadMore() {
		// Load-more sends the stored cursors; returning true tells MessagePage the request
		// started.
		loadData(CSProto.eSlide.SLIDE_UP);
		return true;
	}

	@Override
	public boolean doRefresh() {
		WLog.d("good：", "refresh");
		// A refresh sends the detail and first-page requests together, so the page request carries
		// whatever mGameId holds at that moment, which on the very first refresh is the default 0.
		getAskDetail();
		loadData(CSProto.eSlide.SLIDE_DOWN);
		return true;
	}

	private void loadData(CSProto.eSlide slide) {
		// A pull-down always starts over with null cursors, and any other slide continues from the
		// stored cursors.
		if (slide == CSProto.eSlide.SLIDE_DOWN) {
			HttpHelper.getAnswerList(mHandler, mQid, slide, null, null, mGameId);
		} else {
			HttpHelper.getAnswerList(mHandler, mQid, slide, mTop, mBottom, mGameId);
		}
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
			// The posted answer arrives as a DataItem and replaces the placeholder row that event
			// 1065 added; the input text, attached image, tag and picture list are all reset.
			case 1045 :
				removeProgressDialog();
				CSProto.DataItem ditem = (CSProto.DataItem) msg.obj;
				Toast.makeText(AppEngine.getInstance().getContext(), R.string.bbs_reply_suc, Toast.LENGTH_LONG).show();
				if (mAddImage.getTag() != null) {
					mAddImage.setTag(null);
					mDelImage.setVisibility(View.GONE);
				}
				edtContent.setText("");
				mAddImage.setImageResource(R.drawable.publish_select_picture_ask_detail);
				mAdapter.replaceFakeMsg(ditem);
				// The count goes up by one for each answer posted.
				mCommentNum.setText(String.valueOf(++commentNum));
				picList.clear();
				mNoData.setVisibility(mAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
				break;

			// The post failed, so only the placeholder is removed and the text the user typed is
			// kept.
			case 1051 :
				removeProgressDialog();
				mAdapter.clearFakeMsg();
				break;

			// A placeholder row for the answer being sent is added right away, so the no-data icon
			// is hidden before the server confirms.
			case 1065 :
				CSProto.DataItem temp = (CSProto.DataItem) msg.obj;
				mNoData.setVisibility(View.GONE);
				mAdapter.addFakeMsg(temp);
				break;
			// These events carry an Integer answer id in msg.obj, so other screens can delete,
			// adopt or like an answer and keep this list in step.
			case 1069 :
				int answerid = (Integer) msg.obj;
				mAdapter.deleteAnswerItem(answerid);
				break;

			case 1070 :
				int aId = (Integer) msg.obj;
				mAdapter.updateAdoptStatus(aId);
				// The adopted id is saved so answer-detail screens opened afterwards see the new
				// adoption.
				mSolvedId = aId;
				break;

			case 1071 :
				int aId2 = (Integer) msg.obj;
				mAdapter.updateLikeStatus(aId2);
				break;
		}
	}

}
