/*
 * Shows a paginated, pull-to-refresh list of comments for one hero and lets a logged-in user post
 * a new comment from the text field's send key. Every request goes through HttpHelper with
 * mHandler, and every reply comes back through handleHttpResponse, which first stops the spinners
 * and then lets checkResult choose between the list and the retry image. mPageNum is shared
 * between the refresh listener, which builds the next page number from it, and the response
 * handler, which overwrites it with the page the server reports. A successful post triggers a
 * reload of page 0, so the new comment shows at the top of a fresh list.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.Activity;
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
import com.seldaro.yxgllib.ui.adapter.HeroCommentsAdapter;

public class HeroCommentsFragment extends BaseFragment {
    /**
     * Arguments key for the hero id; init reads it with getInt, so the caller must set arguments
     * before the view is created, and a missing key gives id 0.
     */
    public final static String HERO_ID = "heroId";

    private ImageView defaultImage;
    private View root;
    private PullToRefreshListView mListView;
    private HeroCommentsAdapter mAdapter;
    private LinearLayout llLogo;
    private EditText etComment;
    private InputMethodManager mImManager;
    private TextView tvTitle;
    private ImageView ivEmpty;
    /**
     * Hero id from the arguments, sent with every list request and with every posted comment.
     */
    private int mHeroId;
    /**
     * Page the server last returned; pull from start reloads page 0, pull from end asks for one
     * more.
     */
    private int mPageNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_comment_list, container, false);
        // The empty view is inflated on its own without being attached, and init hands it to the
        // list, which shows it while the adapter is empty.
        ivEmpty = (ImageView) inflater.inflate(R.layout.emptyview_comment, container, false);
        // Retry image shown by showDefault(true) after a network error; tapping it requests page 0
        // again.
        defaultImage = ((ImageView)root.findViewById(R.id.imgDefault));

        defaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                HttpHelper.getDBCardComments(mHandler, mHeroId, 0);
            }
        });
        // init looks up views inside root, so it must run after root is inflated.
        init(root);
        return root;
    }

    /**
     * Swaps between the content container and the retry image, so exactly one of them is visible
     * after each call.
     */
    private void showDefault(boolean isShowDefult){
        if (isShowDefult){
            root.findViewById(R.id.rel_all).setVisibility(View.GONE);
            defaultImage.setVisibility(View.VISIBLE);
        }else{
            root.findViewById(R.id.rel_all).setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.GONE);
        }
    }

    // Only a successful response (what == 1) is passed on for handling
    @Override
    protected boolean checkResult( Message msg) {
        boolean isShowErr = true;
        if (msg.what == 1) {
            showDefault(false);
        } else {
            // A network error swaps to the retry image; other failure codes leave the current view
            // as it is and are only filtered out.
            if (msg.what == 3) {
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                showDefault(true);
            } else if (msg.what == 4) {
            }
            isShowErr = false;
        }
        return isShowErr;
    }

    private void init(View root) {
        mPageName = "HeroCommentsFragment";
        // getArguments must be non-null here, because the hero id is read from it with no check.
        Bundle args = getArguments();
        mHeroId = args.getInt(HERO_ID);
        mImManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Page 0 is requested at once; its reply goes to handleHttpResponse through mHandler.
        showProgressDialog();
        HttpHelper.getDBCardComments(mHandler, mHeroId, 0);
        llLogo = (LinearLayout) root.findViewById(R.id.llLogo);
        llLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyBoard(etComment);
                // The keyboard is hidden before leaving, so it does not stay open over the
                // previous screen.
                getBaseActivity().popFragment();
            }
        });
        tvTitle = (TextView) root.findViewById(R.id.title);
        tvTitle.setText(R.string.item_comment);
        mListView = (PullToRefreshListView) root.findViewById(R.id.plComments);
        mListView.setEmptyView(ivEmpty);
        // BOTH turns on pulling from the top and from the bottom, which onRefresh tells apart by
        // the current mode.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new HeroCommentsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    // The keyboard closes when a touch on the list ends or is cancelled; returning
                    // false leaves the touch to the list, so scrolling still works.
                    mImManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                }
                return false;
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                showProgressDialog();
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    HttpHelper.getDBCardComments(mHandler, mHeroId, 0);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Example: if the last list reply reported page 2, pulling up asks for page 3.
                    HttpHelper.getDBCardComments(mHandler, mHeroId, mPageNum + 1);
                }
            }
        });
        etComment = (EditText) root.findViewById(R.id.etComment);
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // sendComment ignores every action but send; returning false leaves the editor's
                // own handling of the action in place.
                sendComment(actionId);
                return false;
            }
        });

    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Both spinners stop before the result is checked, so they also stop on failed replies.
        removeProgressDialog();
        mListView.onRefreshComplete();
        if (checkResult(msg)) {
            // 55: comment sent, 56: comment list received
            if (msg.arg1 == 55) {
                CSProto.DBCardCommentSC sc = (CSProto.DBCardCommentSC) msg.obj;
                // A return code of 1 counts as success; a null or failed reply shows nothing and
                // leaves the list unchanged.
                if (sc != null && sc.getRet().getNumber() == 1) {
                    Toast.makeText(getContext(), R.string.article_comment_ok, Toast.LENGTH_SHORT).show();
                    HttpHelper.getDBCardComments(mHandler, mHeroId, 0);
                    showProgressDialog();
                }
            } else if (msg.arg1 == 56) {
                CSProto.GetDBCardCommentListSC sc = (CSProto.GetDBCardCommentListSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    // The page number comes from the reply, not the request, so the next pull-up
                    // builds on what the server actually returned.
                    mPageNum = sc.getPageNum();
                    // The flag is false only for page 0 and true for any later page; for example
                    // page 0 gives false and page 3 gives true.
                    mAdapter.setDataList(sc.getDbCommentsList(), mPageNum == 0 ? false : true );
                } else {
                    // Any reply that is null or not successful shows the no-more-data toast, and
                    // mPageNum keeps its old value, so the next pull-up asks for the same page
                    // again.
                    Toast.makeText(getActivity(), R.string.nomore_data, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void sendComment(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // When not logged in the method returns silently and the typed text stays in the
            // field.
            if (!LoginManager.getInstance().isLogin()) {
                return;
            }
            // The text is trimmed, so a comment made only of spaces is treated as empty and is not
            // sent.
            String comment = etComment.getText().toString().trim();
            if (!TextUtils.isEmpty(comment)) {
                showProgressDialog(R.string.submiting_tip);
                HttpHelper.sendDBCardComments(mHandler, mHeroId, comment);
                // The field is cleared as soon as the request is made, not when the reply arrives.
                etComment.setText("");
                etComment.setHint(R.string.article_comment_hint);
            }
        }
    }
}
