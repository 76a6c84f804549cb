/*
 * Shows the comment list and reward header for one video, and handles up-voting, posting comments
 * and replies, reporting a comment and rewarding the author. setArguments loads the video, resets
 * paging and starts a refresh. MessagePage then calls doRefresh and doLoadMore, which send
 * HttpHelper requests with mHandler. The replies come back to handleHttpResponse and are routed on
 * msg.arg1. mPageIndex, mTotalCount and mPid are shared by these paths. setArguments uses the
 * views that init builds, so onCreateView must run first.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.Comment;
import com.seldaro.yxgllib.model.VideoDetail;
import com.seldaro.yxgllib.model.VideoRewardInfo;
import com.seldaro.yxgllib.model.VideoRewardUser;
import com.seldaro.yxgllib.ui.adapter.VideoCommentAdapter;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.CommentTextView;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.VideoRewardView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.CommentListResult;
import com.seldaro.yxgllib.ysxresult.IntegralResult;
import com.seldaro.yxgllib.ysxresult.SimpleResult;
import com.seldaro.yxgllib.ysxresult.VideoRewardResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoInteractionFragment extends BaseFragment
        implements MessagePage.MessagePageDataSource, View.OnClickListener, VideoRewardView.OnRewardClickListener,
        VideoCommentAdapter.CommentCallBack {
    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_LOGIN_USER_ID = "login_user_id";
    private static final String EXTRA_VIDEO_DETAIL = "video_detail";
    private static final String EXTRA_VIDEO_PRAISED = "praised";
    private static final String EXTRA_VIDEO_UP_NUM = "up_num";
    protected Comment comment;
    private MessagePage mMessagePage;
    private String mVideoId;
    private TextView mTvUp;
    private EditText mEtInput;
    /**
     * Zero-based index of the next comment page to request. It is reset to 0 on refresh, on
     * setArguments and after a comment is posted, and it only advances after a page that reports
     * more comments remain.
     */
    private int mPageIndex;
    /**
     * Total comment count from the last successful comment-list reply. handleHttpResponse compares
     * it with a page size of 10 to decide whether more pages exist.
     */
    private int mTotalCount = 0;
    private VideoRewardView mVideoRewardView;
    /**
     * Up-vote count and praised flag, kept as strings. setArguments takes them from the video
     * detail, onClick changes them locally, and setUp shows them on mTvUp.
     */
    private String mUpNum;
    private String mPraised;
    private ImageView mIvNoComment;
    private VideoDetail mVideoInfo;
    private String mShareUrl;
    private VideoCommentAdapter mVideoCommentAdapter;
    /**
     * Id of the comment being replied to. Null or empty means a top-level comment, which sendMsg
     * sends as "0".
     */
    private String mPid;
    public static final String VIDEO_TYPE = String.valueOf(0);
    /**
     * VIDEO_COMMENT_TYPE is the type string passed to the report screen when a comment is
     * reported.
     */
    public static final String VIDEO_COMMENT_TYPE = String.valueOf(1);
    private View.OnClickListener mCommentTextClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentTextView tv = (CommentTextView) v;
            if (tv.isClickNick()) {
            } else {
                if (comment == null) return;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_video_interaction, container, false);
        init(mRoot);
        applySkin();
        return mRoot;
    }

    /**
     * Builds the reward header, the comment adapter and all input listeners. The reward view is
     * added as a list header, so list positions are one higher than adapter positions.
     */
    private void init(View root) {
        mVideoRewardView = new VideoRewardView(getContext());
        mVideoRewardView.setOnRewardClickListener(this);
        mMessagePage = (MessagePage) root.findViewById(R.id.lv_msg_page);
        mMessagePage.setDataSource(this);
        // The built-in empty view is off; handleHttpResponse shows or hides mIvNoComment instead.
        mMessagePage.setUseEmptyView(false);
        mVideoCommentAdapter = new VideoCommentAdapter(getContext());
        mMessagePage.setAdapter(mVideoCommentAdapter);
        mVideoCommentAdapter.setCommentCallBack(this);
        mMessagePage.addHeaderView(mVideoRewardView);
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                WLog.d("click num = " + position);
                // Subtracts one to skip the reward header. For example, tapping the first comment
                // gives position 1, which maps to adapter item 0.
                Comment comment = mVideoCommentAdapter.getItem(position - 1);
                comment.getAnchor_id();
            }
        });
        // Pull-to-refresh stays off until the first comment-list reply succeeds, which switches it
        // to BOTH.
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mIvNoComment = (ImageView) root.findViewById(R.id.iv_no_comment);
        mTvUp = (TextView) root.findViewById(R.id.tv_up);
        mTvUp.setOnClickListener(this);
        mTvUp.setVisibility(View.GONE);
        mEtInput = (EditText) root.findViewById(R.id.et_video_input);
        // The send action listener is installed once here, so the keyboard send action works
        // however the field gained focus.
        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // isLogin starts the login flow itself when the user is logged out, so no send
                // happens then. mPid is cleared after any send attempt, even one that sendMsg
                // rejects, so a failed reply loses its target.
                if (actionId == EditorInfo.IME_ACTION_SEND && isLogin()) {
                    sendMsg(mPid);
                    mPid = null;
                }

                // Returns false, so the editor action is never reported as consumed.
                return false;
            }
        });
        // Tapping the input while logged out starts login instead of editing.
        mEtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    login();
                }

            }
        });

        mVideoCommentAdapter.setOnMoreActionListener(new VideoCommentAdapter.OnMoreActionListener() {
            @Override
            public void onMoreClick(View anchorView, Comment comment) {

                List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_jubao,
                        getString(R.string.bbs_reply_pop_jubao)));
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
                        getString(R.string.showmore_reply)));

                // Maps menu positions to action codes: position 0 becomes 3 (report) and position
                // 1 becomes 1 (reply). This array must stay in the same order as the items added
                // to list.
                setMoreActionViewOnClick(list, new int[]{3, 1}, anchorView, comment);
            }


        });
    }

    /**
     * Shows a popup anchored to the given view and turns the tapped position into an action code
     * through the parallel actions array.
     */
    private void setMoreActionViewOnClick(List<MoreActionView.MoreActionItem> list, final int[] actions, View anthorView,
                                          final Comment comment) {
        MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, list);
        moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {
            @Override
            public void onItemClick(int postion) {
                int action = actions[postion];
                if (action == 3) {
                    if (isLogin()) {
                        WLog.d("phil", "**action report ** ");
                        // Integer.parseInt throws NumberFormatException if the comment id is not
                        // numeric.
                        IntentForwardUtils.gotoReportActivity(getContext(),
                                Integer.parseInt(comment.getId()),
                                comment.getUid(),
                                VIDEO_COMMENT_TYPE,
                                true);
                    }
                } else if (action == 1) {
                    if (isLogin()) {
                        if (comment != null) {
                            // Sets the reply target: the hint shows the nickname, and mPid keeps
                            // the id for the next send.
                            mEtInput.setHint("@" + comment.getNick() + ":");
                            mPid = comment.getId();
                            // Unlike commentReply, this opens the keyboard after a 100 ms delay
                            // posted on mHandler.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showSoftKeyBoard(mEtInput);
                                }
                            }, 100);
                        }
                        WLog.d("phil", "**action reply ** ");
                    }
                }
            }
        });

    }

    /**
     * Checks the text, then sends it. Returns true only when a request was sent. Empty text or a
     * size above 280 shows a toast and leaves the input as it is; a size of exactly 280 is
     * accepted.
     */
    private boolean sendMsg(String pid) {
        if (isLogin()) {
            String content = mEtInput.getText().toString();
            if (TextUtils.isEmpty(content)) {
                YSXUtils.showToast(getContext(),
                        R.string.blueprint_comment_empty, Toast.LENGTH_SHORT);

                return false;
            }
            if (YSXUtils.calcTextSize(content) > 280) {
                YSXUtils.showToast(getContext(),
                        R.string.comment_more_then_280_char, Toast.LENGTH_SHORT);

                return false;
            }
            sendComment(content, TextUtils.isEmpty(pid) ? "0" : pid);
            // The input is cleared and the default hint restored as soon as the request is sent,
            // before the server replies.
            mEtInput.setText("");
            mEtInput.setHint(R.string.article_comment_hint);
            return true;
        }
        return false;
    }

    private void login() {
        LoginManager.getInstance().doLogin(getContext());
    }


    /**
     * Caches the video id and detail, passes the title, nick, vid and uid to the reward header,
     * then resets paging and the adapter. A null bundle leaves everything unchanged.
     */
    @Override
    public void setArguments(Bundle b) {
        WLog.d("test", "setArguments");
        if (b != null) {
            if (b.containsKey(EXTRA_VIDEO_ID)) {
                mVideoId = b.getString(EXTRA_VIDEO_ID);
            }
            if (b.containsKey(EXTRA_VIDEO_DETAIL)) {
                mVideoInfo = (VideoDetail) b.getSerializable(EXTRA_VIDEO_DETAIL);
                mUpNum = mVideoInfo.getUp_count();
                mPraised = mVideoInfo.getPraised();
                mShareUrl = mVideoInfo.getShare_url();

                mVideoRewardView.setVideoInfo(mVideoInfo.getTitle(), mVideoInfo.getNick(),
                        mVideoInfo.getVid(), mVideoInfo.getUid());
            }
            mPageIndex = 0;
            mVideoCommentAdapter.reInitData();
            // Checks the adapter count after reInitData to choose between performRefresh and
            // setRefreshing.
            if (mVideoCommentAdapter.getCount() == 0) {
                mMessagePage.performRefresh();
            }else{
                mMessagePage.setRefreshing();
            }
        }
    }


    private void loadComment(final String page) {
        // Page numbers are passed as strings. The reply reaches the fragment through mHandler.
        HttpHelper.loadComment(mHandler, getContext(), mVideoId, page);
    }


    private void getVideoRewardList() {
        HttpHelper.getVideoRewardList(mHandler, getContext(), mVideoId);
    }

    private void sendComment(final String content, final String pid) {
        HttpHelper.sendComment(mHandler, getContext(), mVideoId, content, pid);
    }

    private void praise() {
        HttpHelper.praise(mHandler, getContext(), mVideoId);
    }

    /**
     * Parses the JSON string in msg.obj according to msg.arg1. A message that fails
     * checkNetworkMsg still ends the list's refresh through completeRefresh(false, false).
     */
    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            String resultJson = (String) msg.obj;
            Gson gson = new Gson();
            SimpleResult simpleResult = null;
            ArrayList<Comment> comments = null;
            switch (msg.arg1) {
                // On success, adds a reward-user entry built from the logged-in user's stored head
                // image, flag and ids to the reward header.
                case 100030:
                    IntegralResult result = gson.fromJson(resultJson, IntegralResult.class);
                    if (result != null && result.isSuccess()) {
                        VideoRewardUser user = new VideoRewardUser();
                        user.setHead_image_url(AppEngine.getInstance().getSettings().getUserHeadUrl());
                        user.setUser_flag(String.valueOf(AppEngine.getInstance().getSettings().getUserFlag()));
                        user.setWb_uid(String.valueOf(AppEngine.getInstance().getSettings().getUserId()));
                        user.setId(String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId()));
                        mVideoRewardView.setData(user);
                    } else {
                        WLog.d("get loadcomment failed");
                    }
                    break;
                // Comment page reply. The first page decides whether the empty-state image shows.
                // Later pages always hide it, and show a "no more data" toast when they come back
                // empty.
                case 100005:
                    CommentListResult commentListResult = gson.fromJson(resultJson, CommentListResult.class);
                    if (commentListResult != null && commentListResult.isSuccess()) {
                        comments = commentListResult.getList();
                        WLog.d("test", "page = " + mPageIndex + ", count = " + mTotalCount);
                        WLog.d("test", "comments != null ? " + (comments != null));
                        WLog.d("test", "comment.size = " + (comments != null ? comments.size() : 0));
                        mTotalCount = commentListResult.getTotalCount();
                        WLog.d("test", " mTotalCount = " + mTotalCount);
                        if (mPageIndex == 0) {
                            if (comments == null || comments.size() == 0) {
                                mVideoCommentAdapter.setData(comments, true);
                                mIvNoComment.setVisibility(View.VISIBLE);
                            } else {
                                mVideoCommentAdapter.setData(comments, true);
                                mIvNoComment.setVisibility(View.GONE);
                            }

                        } else {
                            if (comments == null || comments.size() == 0) {
                                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.nomore_data), Toast.LENGTH_SHORT).show();
                            }
                            mVideoCommentAdapter.setData(comments, false);
                            mIvNoComment.setVisibility(View.GONE);
                        }
                        setUp();
                        boolean hasMore = false;
                        // Assumes 10 comments per page. With 25 comments: page 0 gives 25 >= 10,
                        // so more exist and the index becomes 1; page 1 gives 25 >= 20, so the
                        // index becomes 2; page 2 gives 25 >= 30 false, so paging ends with
                        // updatePageState(26). With exactly 20, page 1 still reports more, and the
                        // next request comes back empty.
                        if (mTotalCount >= (mPageIndex + 1) * 10) {
                            hasMore = true;
                        }
                        mMessagePage.completeRefresh(hasMore, true);
                        if (hasMore) {
                            mPageIndex++;
                        } else {
                            mVideoCommentAdapter.updatePageState(26);
                        }
                        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        WLog.d("get loadcomment failed");
                        mMessagePage.completeRefresh(false, false);
                    }
                    break;
                // A comment was posted: reload from page 0 so it appears. On failure, result code
                // 10002 shows the error_code_10002_for_gag message; any other failure is only
                // logged.
                case 100011:
                    simpleResult = gson.fromJson(resultJson, SimpleResult.class);
                    if (simpleResult != null && simpleResult.isSuccess()) {
                        mPageIndex = 0;
                        System.out.println("2");
                        loadComment(String.valueOf(mPageIndex));
                    } else {
                        WLog.d("comment failed");
                        if(simpleResult != null && simpleResult.getResult_code() == 10002){
                            Toast.makeText(getContext(), getString(R.string.error_code_10002_for_gag), Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                // Reward list reply; the result data replaces the reward header's contents.
                case 100029:
                    VideoRewardResult vrResult = gson.fromJson(resultJson, VideoRewardResult.class);
                    if (vrResult != null && vrResult.isSuccess()) {
                        VideoRewardInfo videoRewardInfo = vrResult.getResult_data();
                        mVideoRewardView.setData(videoRewardInfo);
                    } else {
                        WLog.d("video reward list failed");
                    }
                    break;
            }
        } else {
            mMessagePage.completeRefresh(false, false);
        }

    }

    /**
     * Shows mUpNum and disables the button once mPraised parses to a value above 0.
     */
    private void setUp() {
        mTvUp.setText(mUpNum);
        if (YSXUtils.toInt(mPraised) > 0) {
            mTvUp.setEnabled(false);

        } else {
            mTvUp.setEnabled(true);
        }
    }

    /**
     * Requests mPageIndex, which the last successful page reply already advanced.
     */
    @Override
    public boolean doLoadMore() {
        loadComment(String.valueOf(mPageIndex));
        return false;
    }

    @Override
    public boolean doRefresh() {
        mPageIndex = 0;
        loadComment(String.valueOf(mPageIndex));
        getVideoRewardList();
        return true;
    }

    /**
     * Up-votes before the server replies: the request is sent, the local count goes up (for
     * example "12" becomes "13") and mPraised becomes "1", so setUp disables the button.
     * handleHttpResponse has no case for the praise reply.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvUp) {
            if (isLogin()) {

                if (Utils.isNetworkConnected(getContext())) {
                    if (LoginManager.getInstance().isLogin()) {
                        praise();
                        int num = YSXUtils.toInt(mUpNum) + 1;
                        mUpNum = String.valueOf(num);
                        mPraised = "1";
                        setUp();
                        mTvUp.setEnabled(false);
                    } else {
                        LoginManager.getInstance().doLogin(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Starts login as a side effect when the user is logged out, so callers only need to check the
     * return value.
     */
    private boolean isLogin() {
        if (!LoginManager.getInstance().isLogin()) {
            login();
            return false;
        }
        return true;
    }

    @Override
    public void onRewardClick() {
        MobclickAgent.onEvent(getContext(), "220", "SPNDS");
        if (!LoginManager.getInstance().isLogin()) {
            LoginManager.getInstance().doLogin(getContext());
        } else {
            final String[] playList = getResources().getStringArray(R.array.award_choose_num);
            final String[] jingList = new String[playList.length];
            final int[] jingNumList = new int[playList.length];
            for (int i = 0; i < playList.length; i++) {
                jingList[i] = String.format(getContext().getResources().getString(R.string.wanbadan_num), playList[i]);
                jingNumList[i] = Integer.parseInt(playList[i]);
            }
            final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
            BottomlistDialog.setData(jingList);
            BottomlistDialog.show();
            BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {

                @Override
                public void onContentItemClick(int position) {
                    int value = jingNumList[position];
                    // Without a loaded video detail there is no author to reward, so nothing is sent.
                    if (mVideoInfo == null) {
                        return;
                    }
                    // The chosen amount must not exceed the user's gold coins. For example,
                    // choosing 10 with 8 coins shows egg_not_enough and sends nothing; with 10
                    // coins the reward is sent.
                    if (AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo()
                            .getGoldCoins() >= value) {
                        HttpHelper.addVideoReward(mHandler, getContext(), mVideoId, mVideoInfo.getUid(), String.valueOf(value));
                    } else {
                        Toast.makeText(getContext(), R.string.egg_not_enough, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void commentReply(Comment comment) {
        if (comment == null) {
            return;
        }
        if (isLogin()) {
            mEtInput.setHint("@" + comment.getNick() + ":");
            mPid = comment.getId();
            Utils.showSoftKeyBoard(mEtInput);
        }
    }
}
