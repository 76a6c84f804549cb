/*
 * Fragment that lists entertainment live streams page by page in a MessagePage and opens a
 * stream's detail on tap. The fragment is the page's data source: doRefresh resets mPageNum to 0,
 * doLoadMore requests the current page, and both go through loadPrettyGrilLiveList.
 * handleHttpResponse fills the adapter and advances mPageNum only when a full page came back.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.ui.adapter.GameLiveAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.ysxresult.LiveListResult;

public class ShowLiveFragment extends BaseFragment  implements MessagePage.MessagePageDataSource {
    private static final int LIVE_TYPE_GAME = 1;
    private static final int LIVE_TYPE_ENTERTAINMENT = 2;
    private static final int PAGE_SIZE = 20;

    private MessagePage mMessagePage;
    private GameLiveAdapter mAdapter;

    /**
     * Page that the next request asks for; it is read again when the reply arrives to tell a first
     * page from a later one.
     */
    private int mPageNum = 0;

    private ImageView mBtnBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_grilshow_layout, container, false);    //加载布局
        lazyInit();
        return mRoot;
    }

    private void lazyInit() {
        // Views are bound 400 ms after the layout is inflated, and the first refresh is started
        // from init.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 400);
    }

    private void init() {
        mBtnBack = (ImageView) mRoot.findViewById(R.id.ivBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getBaseActivity().popFragment();
            }
        });

        mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);
        mMessagePage.setDataSource(this);
        mAdapter = new GameLiveAdapter(getContext());
        mMessagePage.setAdapter(mAdapter);


        mAdapter.setOnItemClickListener(new GameLiveAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LiveInfo liveInfo) {
                IntentForwardUtils.gotoGameLiveDetail(getContext(), liveInfo);
            }
        });

        mMessagePage.performRefresh();
    }

    private void loadPrettyGrilLiveList() {
        // Requests PAGE_SIZE items of live type 2 and tags the reply with id 100010, which
        // handleHttpResponse matches.
        HttpHelper.getLiveList(mHandler, getContext(), mPageNum, PAGE_SIZE, LIVE_TYPE_ENTERTAINMENT, 100010);
    }


    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                case 100010:
                    String prettyGrilJson = (String)msg.obj;
                    Gson grilGson = new Gson();
                    LiveListResult grilLive = grilGson.fromJson(prettyGrilJson, LiveListResult.class);
                    if (grilLive.isSuccess()){
                        // Page 0 passes true and later pages false. Example: 20 items means more
                        // may follow and mPageNum goes from 0 to 1, while 12 items ends paging
                        // with mPageNum unchanged.
                        mAdapter.setDataList(grilLive.getList(), mPageNum == 0);
                        boolean hasMore = grilLive.getList().size() >= PAGE_SIZE ? true : false;
                        mMessagePage.completeRefresh(hasMore, mPageNum == 0 ? true : false);
                        if (hasMore) {
                            // 表示有更多内容
                            mPageNum ++;
                        }
                    } else {
                        // A failed result or a network error still ends the refresh, reporting
                        // that more data may follow so paging can be tried again.
                        mMessagePage.completeRefresh(true, false);
                    }
                    break;
                default:
                    break;
            }


        } else {
            mMessagePage.completeRefresh(true, false);
        }
    }

    @Override
    public boolean doLoadMore() {
        loadPrettyGrilLiveList();
        return false;
    }

    @Override
    public boolean doRefresh() {
        mPageNum = 0;
        loadPrettyGrilLiveList();
        return true;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null supplies no custom animation for this fragment's transitions.
        return null;
    }
}
