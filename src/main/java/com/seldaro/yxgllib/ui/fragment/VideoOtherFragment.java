/*
 * Shows a paged list of videos belonging either to one game or to one author, loaded from the
 * server ten at a time into a MessagePage backed by a VideoAdapter. The game, author and logged-in
 * user ids arrive through setArguments, which can run before or after the view exists, and the
 * later of the two starts the first load. The MessagePage calls doRefresh and doLoadMore, which
 * send a request through HttpHelper on mHandler. The reply comes back to handleHttpResponse, which
 * parses the JSON and hands the list to setData. mPageIndex, shared by these methods, is the page
 * the next request asks for.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.ui.adapter.VideoAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.VideoListResult;

import java.util.ArrayList;

public class VideoOtherFragment extends BaseFragment implements MessagePage.MessagePageDataSource, View.OnClickListener {

    private static final String EXTRA_GAME_ID = "game_id";
    private static final String EXTRA_AUTHOR_ID = "author_id";
    private static final String EXTRA_LOGIN_USER_ID = "login_user_id";

    private static final String EXTRA_NEED_REFRESH = "need_refresh";

    private MessagePage mMessagePage;
    private VideoAdapter mAdapter;
    /**
     * Page number the next request uses; doRefresh resets it to 0 and setData advances it only
     * while more results remain.
     */
    private int mPageIndex;
    /**
     * Total number of videos reported by the last successful reply; setData uses it to decide
     * whether more pages exist.
     */
    private int mTotalCount;

    private String mGameId;
    private String mAuthorId;
    private String mLoginUserId;

    ArrayList<Video> videos ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_video_msg, container, false);
        init(mRoot);
        return mRoot;
    }

    private void init(View root) {
        mMessagePage = (MessagePage) root.findViewById(R.id.lv_msg_page);
        mMessagePage.setDataSource(this);
        // Pull-to-refresh gestures are off, so loads start only from init, setArguments or the
        // page's own load-more.
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new VideoAdapter(getContext());
        mAdapter.setOnItemClick(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Video video) {
                VideoWatchingActivity.active(getContext(), video);
            }
        });
        mMessagePage.setAdapter(mAdapter);
        // Arguments set before the view existed could not start a load, so the first load starts
        // here once either id is known.
        if(!TextUtils.isEmpty(mGameId) || !TextUtils.isEmpty(mAuthorId)) {
            mMessagePage.performRefresh();
        }
    }

    @Override
    public void setArguments(Bundle bundle) {
        WLog.d("test", "setArguments");
        if(bundle != null) {
            if(bundle.containsKey(EXTRA_GAME_ID)) {
                mGameId = bundle.getString(EXTRA_GAME_ID);
            }
            if(bundle.containsKey(EXTRA_AUTHOR_ID)) {
                mAuthorId = bundle.getString(EXTRA_AUTHOR_ID);
            }
            if(bundle.containsKey(EXTRA_LOGIN_USER_ID)) {
                mLoginUserId = bundle.getString(EXTRA_LOGIN_USER_ID);
            }

            // Once the view exists, new ids trigger a full reload when there is no adapter or the
            // list is empty; otherwise only setRefreshing is called on the page.
            if(mMessagePage != null && (mAdapter == null || mAdapter.getCount() == 0)) {
                mMessagePage.performRefresh();
            } else if(mMessagePage != null) {
                mMessagePage.setRefreshing();
            }
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            // The reply is JSON text, and arg1 tells which request it answers: 100003 for the game
            // request and 100004 for the author request, both parsed into the same result type.
            String resultJson = (String) msg.obj;
            Gson gson = new Gson();
            switch (msg.arg1) {
                case 100003:
                    VideoListResult gameVideoListResult = gson.fromJson(resultJson, VideoListResult.class);
                    if (gameVideoListResult != null && gameVideoListResult.isSuccess()) {
                        ArrayList<Video> videos = gameVideoListResult.getList();
                        mTotalCount = gameVideoListResult.getTotalCount();
                        setData(videos);
                    } else {
                        WLog.d("get video by game failed");
                        mMessagePage.completeRefresh(false, false);
                    }
                    break;
                case 100004:
                    VideoListResult authorVideoListResult = gson.fromJson(resultJson, VideoListResult.class);
                    if (authorVideoListResult != null && authorVideoListResult.isSuccess()) {
                        ArrayList<Video> videos = authorVideoListResult.getList();
                        mTotalCount = authorVideoListResult.getTotalCount();
                        setData(videos);
                    } else {
                        WLog.d("get video by author failed");
                        mMessagePage.completeRefresh(false, false);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // When items are already listed, a lost connection also shows a toast; in every case
            // the page is told the load failed.
            if (mAdapter != null && mAdapter.getCount() > 0) {
                YSXUtils.showToast(getContext(), R.string.no_connection, Toast.LENGTH_SHORT);
                mMessagePage.completeRefresh(false, false);
            } else {
                mMessagePage.completeRefresh(false, false);
            }
        }
    }

    private void setData(ArrayList<Video> videos) {
        boolean hasMore = false;
        // On the first page the list is replaced, but a null or empty first page leaves the
        // adapter as it was; later pages are appended.
        if(mPageIndex == 0) {
            if(videos != null && videos.size() != 0) {
                mAdapter.setData(videos, true);
            }
        } else {
            mAdapter.setData(videos, false);
        }

        // 判断还是否还有更多数据可以加载
        if(mTotalCount >= (mPageIndex + 1) * 10) {
            hasMore = true;
        }

        mMessagePage.completeRefresh(hasMore, true);

        // The index moves on only when more remain, so after the last page mPageIndex still names
        // that page.
        if(hasMore) {
            mPageIndex += 1;
        }
    }

    @Override
    public boolean doLoadMore() {
        // A game id takes priority; the author request is used only when no game id is set, even
        // if both ids were given.
        if(!TextUtils.isEmpty(mGameId)) {
            getVideoByGame(String.valueOf(mPageIndex));
        } else {
            getVideoByAuthor(String.valueOf(mPageIndex));
        }
        return false;
    }

    @Override
    public boolean doRefresh() {
        mPageIndex = 0;
        if(!TextUtils.isEmpty(mGameId)) {
            getVideoByGame(String.valueOf(mPageIndex));
        } else {
            getVideoByAuthor(String.valueOf(mPageIndex));
        }
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    private void getVideoByGame(String page) {
        HttpHelper.getVideoByGame(mHandler, getContext(), mGameId, mLoginUserId, page);
    }

    private void getVideoByAuthor(String page) {
        HttpHelper.getVideoByAuthor(mHandler, getContext(), mAuthorId, mLoginUserId, page);
    }
}
