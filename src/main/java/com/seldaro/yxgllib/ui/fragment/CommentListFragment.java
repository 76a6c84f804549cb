/*
 * Shows a paged comment list for one article and lets a logged-in user post a comment or a reply.
 * The article and author ids come from the fragment arguments. init requests page 0 at once, and
 * pulling from the list end requests page mPageNum + 1. Every response passes through checkResult
 * and then handleHttpResponse. A posted comment that the server accepts reloads page 0 and raises
 * mNewCommentNum, which onFragmentPause sends to mParentHandler as MSG_ID_SYNC_COMMENT and then
 * resets. mCurrReply holds the reply target from onReply until the next send, or until the list is
 * touched while the input box is empty.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.CommentListAdapter;

public class CommentListFragment extends BaseFragment implements CommentListAdapter.OnReplyCommentListener {

	public static final String ARTICLE_ID = "articleId";

	public static final String AUTHOR_ID = "authorId";

	public static final int MSG_ID_SYNC_COMMENT = 1001;

	public static final int TYPE_ARTICLE = 0;

	private CommentListAdapter mAdapter;

	private LinearLayout llLogo;

	private TextView tvTitle;

	private PullToRefreshListView mListView;

	/**
	 * Null means the next send posts a top-level comment; otherwise the send is a reply to this
	 * comment.
	 */
	private CSProto.StCommentInfo mCurrReply = null;

	private int mArticleId, mAuthorId;

	/**
	 * Index of the last page the server returned; the next load-more asks for the page after it.
	 */
	private int mPageNum = 0;
	
	private ImageView ivEmpty;

	private InputMethodManager mImManager;
	private EditText etComment;

	private BaseHandler mParentHandler = null;

	/**
	 * Counts comments accepted since the last pause.
	 */
	private int mNewCommentNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.fragment_comment_list, container, false);
		// Inflated apart from the root and handed to the list as its empty view in init.
		ivEmpty = (ImageView) inflater.inflate(R.layout.emptyview_comment, container, false);
		defaultImage = (ImageView)mRoot.findViewById(R.id.imgDefault);
		// The error image retries page 0; showDefault swaps it with the rel_all content.
		defaultImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProgressDialog();
				HttpHelper.getCommentList(mHandler, mArticleId, 0, TYPE_ARTICLE);
			}
		});
		
		init(mRoot);
		
		setSlashFunction(1, R.id.comment_parent);

		return mRoot;
	}

	private void init(View root) {
		
		mPageName = "CommentListFragment";

		// Missing argument keys read as 0, because Bundle.getInt defaults to 0.
		mArticleId = getArguments().getInt(ARTICLE_ID);
		mAuthorId = getArguments().getInt(AUTHOR_ID);

		showProgressDialog();
		HttpHelper.getCommentList(mHandler, mArticleId, 0, TYPE_ARTICLE);

		mImManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		llLogo = (LinearLayout) root.findViewById(R.id.llLogo);
		llLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyBoard(etComment);
				getBaseActivity().popFragment();
			}
		});

		tvTitle = (TextView) root.findViewById(R.id.title);
		tvTitle.setText(R.string.article_comment);

		mListView = (PullToRefreshListView) root.findViewById(R.id.plComments);
		mListView.setEmptyView(ivEmpty);
		// Only pulling from the end is enabled, and that gesture loads the next page rather than
		// reloading page 0.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mAdapter = new CommentListAdapter(getContext(), this);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger up or cancel, the reply target is dropped if the box is empty and the
				// keyboard is hidden. Returning false lets the list still scroll and take clicks.
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					restoreCommentState();
					mImManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				}
				return false;
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				showProgressDialog();
				HttpHelper.getCommentList(mHandler, mArticleId, mPageNum+1, TYPE_ARTICLE);
			}
		});

		etComment = (EditText) root.findViewById(R.id.etComment);
		etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor action to its default handling after the send
				// attempt.
				sendComment(actionId);
				return false;
			}
		});
	}
	private ImageView defaultImage;
	
	private void showDefault(boolean isShowDefult) {
		if (isShowDefult) {
			mRoot.findViewById(R.id.rel_all).setVisibility(View.GONE);
			defaultImage.setVisibility(View.VISIBLE);
		} else {
			mRoot.findViewById(R.id.rel_all).setVisibility(View.VISIBLE);
			defaultImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected boolean checkResult(Message msg) {
		boolean isReturn = true;
		
		// A what of 1 shows the content and passes the message on. A what of 3 shows a network
		// toast and the error image. Any other value is dropped without a message.
		if (msg.what == 1) {
			showDefault(false);
		} else {
			if (msg.what == 3) {
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
				showDefault(true);
			}
			isReturn = false;
		}
		
		return isReturn;
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();

		if (mParentHandler != null) {
			Message msg = mParentHandler.obtainMessage(MSG_ID_SYNC_COMMENT);
			msg.arg1 = mNewCommentNum;
			mParentHandler.sendMessage(msg);
		}

		// The counter is reset even when no parent handler is set, so it only ever counts comments
		// made since the last pause.
		mNewCommentNum = 0;
	}

	@Override
	public void handleHttpResponse(Message msg) {
		removeProgressDialog();

		// The pull indicator is stopped before checkResult, so it also stops when the response is
		// rejected.
		mListView.onRefreshComplete();

		if (checkResult(msg)) {
			if (msg.arg1 == 17) { // 发评论

				CSProto.CommentSC sc = (CSProto.CommentSC) msg.obj;

				if (sc != null && sc.getRet().getNumber() == 1) {
					mNewCommentNum++;
					// Pulling is re-enabled because an earlier last-page response may have set the
					// mode to DISABLED.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					Toast.makeText(getContext(), R.string.article_comment_ok, Toast.LENGTH_SHORT).show();
					
					// Reloading page 0 replaces the list, so the new comment shows up in place.
					HttpHelper.getCommentList(mHandler, mArticleId, 0, TYPE_ARTICLE);
					showProgressDialog();
				}
			} else if (msg.arg1 == 18) { // 获取评论

				CSProto.GetCommentSC sc = (CSProto.GetCommentSC) msg.obj;

				if (sc != null && sc.getRet().getNumber() == 1) {
					mPageNum = sc.getPageNum();
					// The flag is true only for page 0, so a fresh first page replaces the list and
					// later pages are appended. Page 0 also scrolls the list back to the top.
					mAdapter.setDataList(sc.getCommentsList(), mPageNum==0);
					
					if (mPageNum==0) {
						mListView.getRefreshableView().setSelection(0);						
					}
					
					int totalNum = sc.getTotalNum();
					// Pulling stops once the next page index reaches the server total; for
					// example, with a total of 3, page 2 disables it (2 + 1 >= 3), and a total of
					// 0 or 1 disables it right after page 0.
					if (mPageNum + 1 >= totalNum) {
						mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}
				else {
					Toast.makeText(getActivity(), R.string.nomore_data, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onReply(CSProto.StCommentInfo targrt) {
		// Nothing happens unless the user is logged in; the box is cleared and its hint shows the
		// reply prefix followed by the target's nickname.
		if (LoginManager.getInstance().isLogin() && targrt != null) {
			mCurrReply = targrt;
			etComment.requestFocus();
			etComment.setText("");
			etComment.setHint(getString(R.string.article_reply) + targrt.getNickName());
			mImManager.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void sendComment(int actionId) {
		// Only the IME send action from a logged-in user is handled, and trimmed empty text sends
		// nothing and keeps any reply target.
		if (actionId == EditorInfo.IME_ACTION_SEND && LoginManager.getInstance().isLogin()) {

			String comment = etComment.getText().toString().trim();

			if (!TextUtils.isEmpty(comment)) {
				if (mCurrReply == null) {
					HttpHelper.sendArticleComment(mHandler, mArticleId, comment, 0, 0, 0,mAuthorId);
				} else {
					// Replies stay two levels deep: the father is the target's own father, or the
					// target itself when its father is 0. For example, replying to comment 9 under
					// comment 7 sends father 7 and target 9, while replying to top-level comment 7
					// sends 7 for both. The target author's user id goes in place of mAuthorId.
					int fatheId = mCurrReply.getFatherCommentId();
					if (fatheId == 0) {
						fatheId = mCurrReply.getCommentId();
					}

					HttpHelper.sendArticleComment(mHandler, mArticleId, comment, fatheId, mCurrReply.getCommentId(), 0,mCurrReply.getUserId());
				}

				showProgressDialog(R.string.submiting_tip);

				// The reply target and the text are cleared as soon as the request is sent, before
				// any response arrives.
				mCurrReply = null;
				etComment.setText("");
				etComment.setHint(R.string.article_comment_hint);
			}
		}
	}

	private void restoreCommentState() {
		// Typed text keeps the reply target; only an empty box drops it and restores the plain
		// comment hint.
		String comment = etComment.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			mCurrReply = null;
			etComment.setHint(R.string.article_comment_hint);
		}
	}
}
