/*
 * Shows one community post with its comment list and lets the user comment, reply, delete or
 * report. After the screen has finished displaying, init registers UI events, reads the intent
 * extras, builds the list header and list, then requests the post detail. Server replies arrive on
 * mHandler in handleHttpResponse, which routes them by arg1: the post detail fills the header and
 * the first comment page, comment-list replies page using the stored top and bottom cursors, and
 * delete replies remove the post or a comment. Sent comments go through PostMessageManager, and
 * their progress returns as UI events 1040 and 1041, which add and then replace a placeholder row
 * in the adapter. mTempSendComentItem decides whether the text being typed replies to a comment or
 * to the post.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.MsgCellBuilder;
import com.seldaro.yxgllib.manager.PostMessageManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.ThreadDetailAdapter;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.ui.widget.textwidget.CellTextView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文贴帖子详情页
 * 
 */
public class ThreadDetailFragment extends NewBaseActivity implements
		MessagePage.MessagePageDataSource,UIEventListener {

	/**
	 * Intent extra keys read by initArgument; a missing int extra becomes 0 and a missing boolean
	 * becomes false.
	 */
	public static final String POST_PID = "pid";
	public static final String HOST_TID = "tid";
	public static final String KEY_NEED_OPEN_KEYBORAD = "open_keybroad";
	public static final String KEY_NEED_LOUZHU_USERID = "louzhu_userid";
	public static final String KEY_GAME_ID = "game_id";
	/**
	 * Post and thread ids sent with every detail, comment-list and comment request.
	 */
	private int mPid;
	private int mTid;
	/**
	 * Passed as the last argument when the comment targets the post itself; replies to a comment
	 * pass that comment's topic uid instead.
	 */
	private int mLouzhuUserId; // 楼主ID
	/**
	 * Only used as the game id argument of delete requests.
	 */
	private int mGameId;

	private MessagePage mMessagePge;
	private ThreadDetailAdapter mAdapter;
	/* header view */
	private ImageView mNoDataComment;
	private HeadView mHeadView;
	private TextView mAuthor;
	private ImageView mSex;
	private ImageView mLevel;
	private ImageView mHost; // 楼主标志
	private TextView mTime;
	private CellTextView mContent;
	private LinearLayout mContentPic;
	private View mLine;

	private LayoutInflater mInflater;

	// bottom input
	private ImageView mBack;
	private TextView mTvInputComment;
	private EditText mInputComment;
	private TextView mSend;

	// 当前被回复的评论,为空时回复帖子本身
	private CSProto.CommentItem mTempSendComentItem = null;

	/**
	 * When true, init opens the input field and keyboard as soon as the page is built.
	 */
	private boolean mNeedShowKeyBroad; // 是否弹出输入框

	/**
	 * Both cursors are replaced from every successful detail or comment-list reply and sent back
	 * only on a load-more (SLIDE_UP) request.
	 */
	private CSProto.PagingParam mTopPageParam; // 顶部的游标
	private CSProto.PagingParam mBottomPageParam;// 底部的游标
	private ImageView mActionMore;

	/**
	 * Root of the header's picture block, hidden when the post has no pictures.
	 */
	private View mPicArean;
	private View mOnepic_layout;
	private View mMorepic_layout;

	private ImageView mPreview_pic_vertical;
	private ImageView mPreview_pic_defalut;

	/**
	 * Load target for a single picture; it stays hidden, and the loaded bitmap is copied into the
	 * vertical or default preview.
	 */
	private ImageView mReview_pic; // 单片显示的bitmap
	private ImageView mPreview_pic_one; // 第一片
	private ImageView mPreview_pic_two; // 第二片
	private ImageView mPreview_pic_three; // 第三片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setConvertView and applySkin run against this layout, so it must be set first; the rest
		// of the view setup waits for onActivityDisplayFinished.
		setContentView(R.layout.fragment_thread_detail_layout);
		setConvertView(R.id.thread_detail_parent);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// The view lookups, the listeners and the first network request all happen here rather
		// than in onCreate.
		init();
		setSlashFunction(0,R.id.thread_detail_parent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerEvent in init, so the event controller drops its reference to this
		// activity once it is destroyed.
		unReigsterEvent();
	}

	private void init() {
		// Registered before any request is sent, so comment events that arrive early still reach
		// handleUIEvent.
		registerEvent();
		// Must run before getThreadDetail and before any send, since those read mPid, mTid and the
		// other ids set here.
		initArgument();
		initHeader();
		mBack = (ImageView) findViewById(R.id.ivBack);
		mSend = (TextView) findViewById(R.id.send);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not stay open over the previous
				// screen.
				Utils.hideSoftKeyBoard(mInputComment);
				finish();
			}
		});
		mMessagePge = (MessagePage) findViewById(R.id.messagePage);
		mMessagePge.setDataSource(this);
		// The header stays visible when there are no comments; mNoDataComment serves as the empty
		// marker instead.
		mMessagePge.setUseEmptyView(false);
		// initHeader inflates a new header each time, and its fields are reassigned, so they point
		// at the views of this header, which is the one the list shows.
		mMessagePge.addHeaderView(initHeader());
		initAdapter();

		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending requires a login; otherwise the login flow starts and the typed text
				// stays in the field.
				if (LoginManager.getInstance().isLogin()) {
					sendComment();
				} else {
					LoginManager.getInstance().doLogin(ThreadDetailFragment.this.getContext());
				}
			}
		});

		mTvInputComment = (TextView) findViewById(R.id.tvInputComment);
		mTvInputComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().isLogin()) {
					// The placeholder TextView is swapped for the real EditText on first tap;
					// nothing here swaps them back.
					mTvInputComment.setVisibility(View.GONE);
					mInputComment.setVisibility(View.VISIBLE);
					showSoftKeyBoard();
				} else {
					LoginManager.getInstance().doLogin(ThreadDetailFragment.this.getContext());
				}
			}
		});

		mInputComment = (EditText) findViewById(R.id.inputComment);
		mInputComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().isLogin()) {
					showSoftKeyBoard();
				} else {
					LoginManager.getInstance().doLogin(ThreadDetailFragment.this.getContext());
				}
			}
		});

		// disable refresh in begin
		mMessagePge.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		// List positions include header rows, so the header count is subtracted to get the adapter
		// index; for example, with one header, position 1 is comment 0.
		mMessagePge.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				WLog.d("dev", "**************");
				CSProto.CommentItem item = mAdapter.getItem(position - mMessagePge.getHeaderViewsCount());
				// 不可回复自己
				if (item != null) {
					// Tapping one's own comment only shows a toast, and no reply target is set.
					if (AppEngine.getInstance().getSettings().getUserId() == item.getUserInfo().getUserId()) {
						Toast.makeText(getContext(), R.string.cant_reply_self, Toast.LENGTH_SHORT).show();
					} else {
						// Stores the reply target before the input opens; sendComment reads it to
						// choose between replying and commenting on the post.
						mTempSendComentItem = item;
						reply(item.getUserInfo().getUserId(), item.getUserInfo().getUserName());
					}
				}
			}

		});

		// Runs after mTvInputComment and mInputComment are found, since it toggles both.
		showKeyBroadIfNeed();
		// The detail reply fills the header and the first comment page; pull-to-load stays
		// disabled until it succeeds.
		getThreadDetail();

	}

	private void reply(int commentUserId, String commentUserName) {
		if (LoginManager.getInstance().isLogin()) {
			mTvInputComment.setVisibility(View.GONE);
			mInputComment.setVisibility(View.VISIBLE);
			// The hint uses the same format string that sendComment later puts in front of the
			// reply text.
			mInputComment.setHint(String.format(getString(R.string.article_reply_at), commentUserName));
			showSoftKeyBoard();
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}
	
	/**
	 * 刷新图片显示
	 * @param picUrls
	 */
	private void refreshPicArea(final List<CSProto.PicItem> picUrls) {
		// Branches on the picture count: one picture gets the large single layout, two or more get
		// the grid, and zero hides the block. With more than three pictures only the first three
		// show, but every one is reachable from the gallery.
		if (picUrls.size() == 1) {
			mPicArean.setVisibility(View.VISIBLE);
			mOnepic_layout.setVisibility(View.VISIBLE);
			mMorepic_layout.setVisibility(View.GONE);
			// The default preview shows while the bitmap loads into the hidden mReview_pic;
			// onLoadingComplete then picks the view that will display it.
			mPreview_pic_defalut.setVisibility(View.VISIBLE);
			mReview_pic.setVisibility(View.GONE);
			mPreview_pic_vertical.setVisibility(View.GONE);
			String imageUrl = CommonUtils.getOneThunailImageUrl(picUrls.get(0)
					.getUrl());
			ImageLoader.getInstance().displayImage(imageUrl, mReview_pic,
					ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {						
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							// The vertical preview is chosen only when both sides are at least 300
							// px: 400x320 goes to the vertical view, while 400x200 or 250x500 goes
							// to the default view.
							if (bitmap.getWidth() >= 300
									&& bitmap.getHeight() >= 300) {
								mPreview_pic_defalut.setVisibility(View.GONE);
								mReview_pic.setVisibility(View.GONE);
								mPreview_pic_vertical.setVisibility(View.VISIBLE);
								mPreview_pic_vertical.setImageBitmap(bitmap);
							} else {
								mPreview_pic_defalut.setVisibility(View.VISIBLE);
								mReview_pic.setVisibility(View.GONE);
								mPreview_pic_vertical.setVisibility(View.GONE);
								mPreview_pic_defalut.setImageBitmap(bitmap);
							}							
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			// Click targets get the original URL, while the previews above load thumbnail URLs
			// built from it.
			setViewClick(mOnepic_layout,picUrls.get(0).getUrl(),picUrls);			
		} else if (picUrls.size() == 2) {
			mPicArean.setVisibility(View.VISIBLE);
			mOnepic_layout.setVisibility(View.GONE);
			mMorepic_layout.setVisibility(View.VISIBLE);
			mPreview_pic_three.setVisibility(View.GONE);
			mPreview_pic_one.setVisibility(View.VISIBLE);
			mPreview_pic_two.setVisibility(View.VISIBLE);

			String imageurl1 = CommonUtils.getOneThunailImageUrl(picUrls.get(0)
					.getUrl());
			String imageurl2 = CommonUtils.getOneThunailImageUrl(picUrls.get(1)
					.getUrl());
			ImageLoader.getInstance().displayImage(imageurl1,
					mPreview_pic_one, ImageLoaderUtils.sNormalOption);
			ImageLoader.getInstance().displayImage(imageurl2,
					mPreview_pic_two, ImageLoaderUtils.sNormalOption);
			setViewClick(mPreview_pic_one,picUrls.get(0).getUrl(),picUrls);
			setViewClick(mPreview_pic_two,picUrls.get(1).getUrl(),picUrls);
			
		} else if (picUrls.size() > 2) {
			mPicArean.setVisibility(View.VISIBLE);
			mOnepic_layout.setVisibility(View.GONE);
			mMorepic_layout.setVisibility(View.VISIBLE);
			mPreview_pic_three.setVisibility(View.VISIBLE);
			mPreview_pic_one.setVisibility(View.VISIBLE);
			mPreview_pic_two.setVisibility(View.VISIBLE);


			String imageurl1 = CommonUtils.getOneThunailImageUrl(picUrls.get(0)
					.getUrl());
			String imageurl2 = CommonUtils.getOneThunailImageUrl(picUrls.get(1)
					.getUrl());
			String imageurl3 = CommonUtils.getOneThunailImageUrl(picUrls.get(2)
					.getUrl());

			ImageLoader.getInstance().displayImage(imageurl1,
					mPreview_pic_one, ImageLoaderUtils.sNormalOption);
			ImageLoader.getInstance().displayImage(imageurl2,
					mPreview_pic_two, ImageLoaderUtils.sNormalOption);
			ImageLoader.getInstance().displayImage(imageurl3,
					mPreview_pic_three, ImageLoaderUtils.sNormalOption);
			setViewClick(mPreview_pic_one,picUrls.get(0).getUrl(),picUrls);
			setViewClick(mPreview_pic_two,picUrls.get(1).getUrl(),picUrls);
			setViewClick(mPreview_pic_three,picUrls.get(2).getUrl(),picUrls);
		} else {
			mPicArean.setVisibility(View.GONE);
			mOnepic_layout.setVisibility(View.GONE);
			mMorepic_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The listener is rebuilt on every call, so a reload binds the views to the newest list.
	 */
	private void setViewClick(View view,final String imageUrl,final List<CSProto.PicItem> allUrls) {
		view.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// A single picture opens the viewer with just that URL; otherwise the full list of
				// original URLs is passed with the tapped one, so the viewer can page through all
				// pictures.
				if (allUrls.size() == 1) {
					IntentForwardUtils.gotoLargePhotoActivity(
							getContext(), imageUrl);
				} else {
					ArrayList<String> urls = new ArrayList<String>();
					for(CSProto.PicItem picItem : allUrls){
						urls.add(picItem.getUrl());
					}
					IntentForwardUtils.gotoLargePhotoActivity(getContext(), imageUrl,
							urls);
				}
			}
		});
	}

	/**
	 * 跳转到举报的页面
	 * @param commentId
	 * @param objectType
	 */
	private void report(int commentId,int objectType){
		// Object type 3 is used for comments (showMoreDlg) and 2 for the post (doAction).
		if (LoginManager.getInstance().isLogin()) {
			IntentForwardUtils.gotoReportActivity(ThreadDetailFragment.this.getContext(),commentId,objectType,false);
		} else {
			LoginManager.getInstance().doLogin(ThreadDetailFragment.this.getContext());
		}
	}
	
	/**
	 * 删除评论/帖子
	 * @param commentId
	 * @param parentId
	 */
	private void deleteComment(final int commentId, final int parentId,final CSProto.eDataLayer layerId) {
		// Nothing is sent until the first button is confirmed; the server's answer comes back on
		// mHandler as the 1808 reply and is handled by handleDeleteItem.
		DialogUtils.show2BtnDialog(getContext(),getString(R.string.sure_for_delete), getString(R.string.sure_to_delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is removed at the top of handleHttpResponse, on both success
				// and failure.
				showProgressDialog();
				HttpHelper.deleteContent(mHandler, layerId, commentId, mGameId, CSProto.eBodyType.BODY_TYPE_COMMUNITY);
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	private void showMoreDlg(final String[] arrayTexts,final int[] actions,final int commentUserId,
			final String commentUserName,final int commentId,final CSProto.CommentItem commentItem){
		// The labels and action codes are matched by index, so the dialog is skipped when their
		// lengths differ.
		if(arrayTexts.length != actions.length){
			return;
		}
		DialogUtils.showListDialog(ThreadDetailFragment.this.getContext(), arrayTexts, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Action codes: 1 reply, 2 delete comment, 3 report comment, 4 or anything else
				// closes the dialog.
				int action = actions[which];
				if(action == 1){// 回复
					mTempSendComentItem = commentItem;
					reply(commentUserId, commentUserName);
				}else if(action == 2){// 删除评论
					// Comments are deleted at DATA_LAYER_3; handleDeleteItem then removes the row
					// by id instead of closing the page.
					deleteComment(commentId, mPid,CSProto.eDataLayer.DATA_LAYER_3);
				}else if(action == 3){ //举报评论
					report(commentId, 3);
				}else if(action == 4){// 取消
					dialog.dismiss();
				}else{
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 显示当前的更多的action
	 * @param commentItem
	 */
	private void showMoreAction(CSProto.CommentItem commentItem){
		AppEngine.getInstance().getSettings().getUserId();
		final int commentUserId = commentItem.getUserInfo().getUserId();
		final String commentUserName = commentItem.getUserInfo().getUserName();
		commentItem.getTopicUid();
		final int commentId = commentItem.getCid();
		// Own comments get delete and cancel only; the label array order must match the action
		// array, here {2, 4}.
		if(CommonUtils.isCommentItemLoginUserSelf(commentUserId)){//是自己只有删除没有回复
			String[] selefmoreActionOne = getResources().getStringArray(R.array.thread_detail_more_action_only_delete);
			int[] actions = new int[] { 2, 4 };
			showMoreDlg(selefmoreActionOne, actions, commentUserId, commentUserName, commentId, commentItem);
		}else if(CommonUtils.isLouzhu(commentItem.getTopicUid(), commentItem.getCid())){//楼主
			String[] moreActionTwo = getResources().getStringArray(R.array.thread_detail_more_action);
			int[] actions = new int[] { 1, 2, 3, 4 };
			showMoreDlg(moreActionTwo, actions, commentUserId, commentUserName, commentId, commentItem);
		}else{//不是自己 有回复+举报
			String[] moreActionTwo = getResources().getStringArray(R.array.thread_detail_more_action_reply_jubao);
			int[] actions = new int[] { 1, 3, 4 };
			showMoreDlg(moreActionTwo, actions, commentUserId, commentUserName, commentId, commentItem);
		}
	}

	/**
	 * 发送评论
	 */
	private void sendComment() {
		String content = mInputComment.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getContext(), R.string.blueprint_comment_empty,Toast.LENGTH_LONG).show();
		} else {
			// getEditLength counts roughly one unit per double-byte character, so the 140 limit
			// allows about 140 Chinese characters or 280 ASCII letters.
			if(getEditLength(content) > 140){
				Toast.makeText(getContext(), "请不要超过140字!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The field is cleared before the send result is known; the result arrives later as UI
			// events 1040 and 1041.
			mInputComment.getText().clear();
			Utils.hideSoftKeyBoard(mInputComment);

			if (mTempSendComentItem == null) {
				// comment this thread_detail
				PostMessageManager.getInstance().commentCommunityPost(mTid,
						mPid, 0, 0, null, content, mLouzhuUserId);
			} else {
				// Replies are sent with the same "reply to name" prefix shown in the hint,
				// followed by a space and the typed text.
				String usernameNameHead  = String.format(getString(R.string.article_reply_at),
										mTempSendComentItem.getUserInfo().getUserName());
				// mTempSendComentItem is not reset after this send, so later sends reply to the
				// same comment until doAction's reply action sets it to null.
				content = usernameNameHead + " " + content;
				// reply one_comment
				PostMessageManager.getInstance().commentCommunityPost(mTid, mPid, 
						mTempSendComentItem.getCid(),mTempSendComentItem.getUserInfo().getUserId(),
						mTempSendComentItem.getUserInfo().getUserName(), content,mTempSendComentItem.getTopicUid());
			}
		}
	}
	
    /**
     * Re-reading the GB2312 bytes as ISO-8859-1 gives one char per byte, so length() equals the
     * byte count, which is halved and rounded up. For example, "abc" is 3 bytes and gives 2, and
     * two Chinese characters are 4 bytes and give 2. If the encoding is missing, the character
     * count is halved instead.
     */
    private int getEditLength(String str) {
        try {
            str = new String(str.getBytes("gb2312"), "iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int result;
        if (str.length() % 2 != 0) {
            result = str.length() / 2 + 1;
        } else {
            result = str.length() / 2;
        }
        return result;

    }

	/**
	 * 如果需要，调起软键盘
	 */
	private void showKeyBroadIfNeed() {
		if (mNeedShowKeyBroad) {
			mTvInputComment.setVisibility(View.GONE);
			mInputComment.setVisibility(View.VISIBLE);
			showSoftKeyBoard();
		} else {
			// The keyboard is hidden explicitly when the extra did not ask for it.
			Utils.hideSoftKeyBoard(mInputComment);
		}
	}

	private void showSoftKeyBoard() {
		// Focus and keyboard run 500 ms later through mHandler, after the EditText has been made
		// visible by the caller.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.showSoftKeyBoard(mInputComment);
				mInputComment.requestFocus();
			}
		}, 500);
	}

	private void initAdapter() {
		mAdapter = new ThreadDetailAdapter(getContext());
		// Each row's more button opens showMoreAction for that comment.
		mAdapter.setOnUserActionListener(new ThreadDetailAdapter.OnMoreActionClickListener() {
			@Override
			public void moreActionOnClick(CSProto.CommentItem item) {
				showMoreAction(item);
			}
		});
		mMessagePge.setAdapter(mAdapter);
	}

	private void initArgument() {
		if (getIntent() != null) {
			mPid = getIntent().getIntExtra(POST_PID, 0);
			mTid = getIntent().getIntExtra(HOST_TID, 0);
			mNeedShowKeyBroad = getIntent()
					.getBooleanExtra(KEY_NEED_OPEN_KEYBORAD, false);
			mLouzhuUserId = getIntent()
					.getIntExtra(KEY_NEED_LOUZHU_USERID, 0);
			mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
		}
	}

	private void getThreadDetail() {
		// The reply comes back to handleHttpResponse with arg1 1012.
		HttpHelper.getThreadDetail(mHandler, mPid, mTid);
	}

	private View initHeader() {
		// Each call inflates a new header and points every header field at its views, so the
		// fields describe whichever header was inflated last.
		mInflater = LayoutInflater.from(getContext());

		// The header is inflated without a parent so that MessagePage can attach it as a list
		// header.
		View header = mInflater.inflate(R.layout.thread_detail_header_layout, null, false);

		mNoDataComment = (ImageView) header.findViewById(R.id.icon_comment);
		mHeadView = (HeadView) header.findViewById(R.id.headView);
		mAuthor = (TextView) header.findViewById(R.id.author);
		mSex = (ImageView) header.findViewById(R.id.sex);
		mLevel = (ImageView) header.findViewById(R.id.level);
		mHost = (ImageView) header.findViewById(R.id.is_louzhu);
		mActionMore = (ImageView) header.findViewById(R.id.actionMore);
		mTime = (TextView) header.findViewById(R.id.time);
		mContent = (CellTextView) header.findViewById(R.id.content);
		mPicArean = (RelativeLayout) header.findViewById(R.id.pic_area);
		mOnepic_layout = (RelativeLayout) header.findViewById(R.id.onepic_layout);
		mReview_pic = (ImageView) header.findViewById(R.id.preview_pic);
		mPreview_pic_vertical = (ImageView) header.findViewById(R.id.preview_pic_vertical);
		mPreview_pic_defalut = (ImageView) header.findViewById(R.id.preview_pic_defalut);
		mMorepic_layout = (RelativeLayout) header.findViewById(R.id.morepic_layout);
		mPreview_pic_one = (ImageView) header.findViewById(R.id.preview_pic_one);
		mPreview_pic_two = (ImageView) header.findViewById(R.id.preview_pic_two);
		mPreview_pic_three = (ImageView) header.findViewById(R.id.preview_pic_three);
		mLine = header.findViewById(R.id.line);
		return header;
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// Runs first for every reply, so any progress dialog from a delete is closed whatever the
		// outcome.
		removeProgressDialog();
		if (checkNetworkMsg(msg)) {
			// For the post detail, ret 1 fills the page and stores the cursors, ret 18 shows a
			// toast and closes the page, and anything else ends the refresh and disables paging.
			if (msg.arg1 == 1012) {// 帖子详情
				CSProto.CommunityGetPostDetailSC sc = (CSProto.CommunityGetPostDetailSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {// 成功
					loadUiContent(sc);
					mTopPageParam = sc.getTop();
					mBottomPageParam = sc.getBottom();
				} else if(sc != null && sc.getRet().getNumber() == 18){
					//这个帖子已经被删除了, 回上一个页面
					Toast.makeText(getContext(), getString(R.string.gentie_deleted),Toast.LENGTH_SHORT ).show();
					finish();
				}else {// 跟帖拉取失败
					mMessagePge.completeRefresh(false, true);
					mMessagePge.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
					Toast.makeText(getContext(),
							getString(R.string.get_data_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 == 1010) {// 评论列表
				CSProto.CommunityGetCommentListSC sc = (CSProto.CommunityGetCommentListSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {// 成功
					mAdapter.setDataList(sc.getItemsList(),
							sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
					mTopPageParam = sc.getTop();
					mBottomPageParam = sc.getBottom();
					mMessagePge.completeRefresh(sc.getItemsList().size() > 0,
							sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
					// Pull-from-end loading stays on after each successful page and is disabled by
					// any failed one.
					mMessagePge.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {// 跟帖拉取失败
					mMessagePge.completeRefresh(true, false);
					mMessagePge.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
					Toast.makeText(getContext(),
							getString(R.string.get_data_failed),
							Toast.LENGTH_SHORT).show();
				}
				// The empty-comment icon follows the adapter's count after every comment-list
				// reply, success or failure.
				mNoDataComment.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
			}else if(msg.arg1 == 1808){//删除
				CSProto.DeleteObjectSC sc = (CSProto.DeleteObjectSC) msg.obj;
				handleDeleteItem(sc);
			}
		} else {
			// When checkNetworkMsg fails, msg.obj holds the command number as an Integer, which
			// decides which message to show; for a delete failure there is no refresh state to
			// end.
			if (msg.obj != null) {
			int cmd = (Integer) msg.obj;
			WLog.d("good:","跟帖详情cmd"+String.valueOf(cmd));
				if(cmd == 1012){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					mMessagePge.completeRefresh(true, false);
				}else if(cmd == 1010){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					mMessagePge.completeRefresh(true, false);
				}else if(cmd == 1808){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void handleDeleteItem(CSProto.DeleteObjectSC sc) {
		// Only ret 1 counts as success. A DATA_LAYER_2 delete removed the post, so the page
		// closes; any other layer removes the comment row whose id is in the reply.
		if(sc != null && sc.getRet().getNumber() == 1){
			if(sc.getLayer() == CSProto.eDataLayer.DATA_LAYER_2){
				finish();
			}else{
				int cid = sc.getId();
				mAdapter.deleteById(cid);
			}
			//handle delete
			Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1042);
			message.obj = sc;
			AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
		}else{
			Toast.makeText(getContext(), R.string.sys_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadUiContent(final CSProto.CommunityGetPostDetailSC sc) {
		
		mHeadView.setVisibility(View.VISIBLE);
		// The header is filled from sc.getInfo(), while the comments come from sc.getItemsList()
		// further down.
		mHeadView.setHeadAndFlag(sc.getInfo().getUserInfo(),getContext());
		mAuthor.setText(sc.getInfo().getUserInfo().getUserName());
		if (sc.getInfo().getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {//性别
			mSex.setImageResource(R.drawable.icon_sex_man);
		} else if (sc.getInfo().getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
			mSex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			// An unknown sex hides the icon; the two known values set it but do not make it
			// visible again.
			mSex.setVisibility(View.GONE);
		}
		//楼主标志
		if(sc.getInfo().getHostUid() == sc.getInfo().getUserInfo().getUserId()){
			mHost.setVisibility(View.VISIBLE);
		}else{
			mHost.setVisibility(View.GONE);
		}
		refreshPicArea(sc.getInfo().getPicItemsList());
		mActionMore.setVisibility(View.VISIBLE);
		// The menu is built on each tap from the sc captured here, so it always reflects the most
		// recent detail reply.
		mActionMore.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						//先加了自己的更多,这里判断是否是自己的评论
						List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();

						// The first branch covers a post by the thread host that is not the
						// logged-in user's own, and offers report, reply and delete; the action
						// array must keep the same order as the list items.
						if(CommonUtils.isLouzhu(sc.getInfo().getHostUid(),sc.getInfo().getUserInfo().getUserId()) && CommonUtils.isNotLoginUserSelf(sc.getInfo().getUserInfo().getUserId())){
							list.add(new MoreActionView.MoreActionItem(
									R.drawable.useraction_jubao,
									getString(R.string.bbs_reply_pop_jubao)));
							list.add(new MoreActionView.MoreActionItem(
									R.drawable.useraction_reply,
									getString(R.string.showmore_reply)));
							list.add(new MoreActionView.MoreActionItem(
									R.drawable.useraction_delete,
									getString(R.string.msg_center_del)));
							// 举报, 回复, 删除
							int[] actions = new int[] { 3, 1, 2 };
							setMoreActionViewOnClick(list, actions, v, sc);
						}else if(CommonUtils.isCommentItemLoginUserSelf(sc.getInfo().getUserInfo().getUserId())){
							list.add(new MoreActionView.MoreActionItem(
									R.drawable.useraction_reply,
									getString(R.string.showmore_reply)));
							list.add(new MoreActionView.MoreActionItem(
									R.drawable.useraction_delete,
									getString(R.string.msg_center_del)));
							// 回复, 删除
							int[] actions = new int[] { 1, 2 };
							setMoreActionViewOnClick(list, actions, v, sc);
						}else{
							list.add(new MoreActionView.MoreActionItem(
									R.drawable.useraction_jubao,
									getString(R.string.bbs_reply_pop_jubao)));
							list.add(new MoreActionView.MoreActionItem(
									R.drawable.useraction_reply,
									getString(R.string.showmore_reply)));
							// 举报, 回复
							int[] actions = new int[] { 3, 1 };
							setMoreActionViewOnClick(list, actions, v, sc);
						}
					}
				});
		CommonUtils.setUsersLevelPic(getContext(), sc.getInfo().getUserInfo().getHeadLevel(),mLevel);
		
		String time = CommonUtils.getFormatTime(getContext(), sc.getInfo().getTime());
		// The format string takes the formatted time and the post's floor number, in that order.
		String timerInfo = String.format(getContext().getString(R.string.time_info_format), time, sc.getInfo().getFloorNo());
		mTime.setText(timerInfo);
		mContent.setText(new MsgCellBuilder().scan(getContext(),sc.getInfo().getContent(), sc.getInfo().getAtUsersList()));
		// The separator line shows only when the post has no comments; handleUIEvent hides it
		// again when a placeholder comment is added.
		if(sc.getItemsList().size() == 0){
			mLine.setVisibility(View.VISIBLE);
		}else{
			mLine.setVisibility(View.GONE);
		}
		mAdapter.setDataList(sc.getItemsList(), true);
		// Enables pull-from-end loading, which was disabled in init until this first page arrived.
		mMessagePge.completeRefresh(sc.getItemsList().size() > 0, true);
		mMessagePge.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void setMoreActionViewOnClick(List<MoreActionView.MoreActionItem> list, final int[] actions, View v,
			final CSProto.CommunityGetPostDetailSC sc) {
		// The view is built with the tapped view as anchor; taps come back through onItemClick
		// with the list index.
		final MoreActionView moreActionView = new MoreActionView(getContext(), v, list);
		moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {
			@Override
			public void onItemClick(int postion) {
				doAction(postion, actions, moreActionView, sc);
			}
		});
	}
	
	private void doAction(int postion, int[] actions,
			MoreActionView moreActionView, CSProto.CommunityGetPostDetailSC sc) {
		// Action codes for the post: 1 reply, 2 delete, 3 report, anything else hides the view.
		int action = actions[postion];
		if (action == 1) {// 回复
			// Clearing the target makes the next sendComment comment on the post instead of on a
			// previously tapped comment.
			mTempSendComentItem = null;// 这里必须置空，否则还是上次的引用数据
			if (LoginManager.getInstance().isLogin()) {
				mTvInputComment.setVisibility(View.GONE);
				mInputComment.setVisibility(View.VISIBLE);
				showSoftKeyBoard();
			} else {
				LoginManager.getInstance().doLogin(getContext());
			}
		} else if (action == 2) {// 删除
			// Deletes at DATA_LAYER_2, so a successful reply closes the page in handleDeleteItem.
			deleteComment(sc.getInfo().getPid(), sc.getInfo().getTid(),CSProto.eDataLayer.DATA_LAYER_2);
		} else if (action == 3) { //举报帖子
			report(sc.getInfo().getPid(), 2);
		} else {
			moreActionView.setVisibility(View.GONE);
		}
	}

	private void loadCommentList(CSProto.eSlide slide) {
		// 刷新时游标传null
		if (slide == CSProto.eSlide.SLIDE_DOWN) {
			HttpHelper.getCommunityPostCommentList(mHandler, mPid, mTid,
					slide, null, null);
		} else {
			HttpHelper.getCommunityPostCommentList(mHandler, mPid, mTid,
					slide, mTopPageParam, mBottomPageParam);
		}
	}

	@Override
	public boolean doLoadMore() {
		loadCommentList(CSProto.eSlide.SLIDE_UP);
		// Returning true tells MessagePage a request was started; the outcome arrives in
		// handleHttpResponse with arg1 1010.
		return true;
	}

	@Override
	public boolean doRefresh() {
		loadCommentList(CSProto.eSlide.SLIDE_DOWN);
		return true;
	}
	
	/************ 以下是Event的处理 **********************************************************************/
	/**
	 * 注册事件
	 */
	private void registerEvent(){
		// These three event ids are handled in handleUIEvent; unReigsterEvent must remove the same
		// ids.
		AppEngine.getInstance().getEventController().addUIEventListener(1040, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1041, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1042, this);
	}
	/**
	 * 取消注册
	 */
	private void unReigsterEvent(){
		AppEngine.getInstance().getEventController().removeUIEventListener(1040, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1041, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1042, this);
	}
	
	/**
	 * UI事件处理
	 */
	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1040:// 发送回复
			// Event 1040 carries a locally built placeholder comment, which is shown and scrolled
			// to right away.
			if (msg.obj != null && msg.obj instanceof CSProto.CommentItem) {
				CSProto.CommentItem item = (CSProto.CommentItem) msg.obj;
				mAdapter.addFakeCommentItem(item);
				messagePageToFrist();
				mLine.setVisibility(View.GONE);
			}
			break;
		case 1041:// 收到回复
			if (msg.obj != null && msg.obj instanceof CSProto.CommentItem) {
				CSProto.CommentItem item = (CSProto.CommentItem) msg.obj;
				// Event 1041 swaps the placeholder for the server's item and clears the input once
				// more.
				mAdapter.replaceFakeMsgToReal(item);
				mInputComment.getText().clear();
			}
			break;
		case 1042://删除某条回复
			// Events may arrive before init has created the adapter, hence the null check.
			if(mAdapter != null){
				mAdapter.clearFakeMsg();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * 跳到到第一条发送
	 */
	private void messagePageToFrist(){
		// Index 0 is the list's first row, which may be the header.
		mMessagePge.setSelecton(0);
	}

}
