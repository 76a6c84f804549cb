/*
 * Lists the videos of one column, fetched page by page from the server, in a MessagePage list. The
 * column id comes from the intent. doRefresh resets the page index and doLoadMore reuses it; both
 * call getGameList, and the reply arrives through the base handler in handleHttpResponse. A
 * successful reply adds data to the adapter and advances mPageIndex, and completeRefresh is called
 * for every outcome.
 */
package com.seldaro.yxgllib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.RecommendVideoAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.ysxresult.VideoListResult;

public class MoreRecommendVideoActivity extends NewBaseActivity
        implements MessagePage.MessagePageDataSource, View.OnClickListener {


    public static final String EXTRA_COLUMN_ID = "column_id";



    private static final String DEFAULT_SORT = "0";
    private static final String PLAY_NUM_SORT = "1";
    private static final String TIME_SORT = "2";
    private static final String HOT_SORT = "3";

    private Context mContext;

    private String mColumnId;
    private ImageButton mIbtnBack;
    private MessagePage mMessagePage;
    private RecommendVideoAdapter mAdapter;
    /**
     * Zero-based page to request next; it advances after each successful reply, including an empty
     * one.
     */
    private int mPageIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_recommend_video);
        setConvertView(R.id.recommendVideo_parent);
        applySkin();

        mContext = this;
        Intent intent = getIntent();
        initView();
        // initView must run first because this calls performRefresh on mMessagePage; with pull
        // refresh disabled, this starts the first load in code rather than by the user.
        processIntentData(intent);

    }



    private void processIntentData(Intent intent) {
        if (intent != null) {
            mColumnId = intent.getStringExtra(EXTRA_COLUMN_ID);
            mMessagePage.performRefresh();
         }
    }


    private void initView() {

        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(this);

        mMessagePage = (MessagePage) findViewById(R.id.lv_msg_page);
        mMessagePage.setDataSource(this);
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new RecommendVideoAdapter(mContext);
        mMessagePage.setAdapter(mAdapter);
    }






    @Override
    protected void handleHttpResponse(Message msg) {
        // checkNetworkMsg accepts only msg.what == 1; any other reply ends the load with
        // completeRefresh(false, false).
        if (checkNetworkMsg(msg)) {
            String resultJson = (String) msg.obj;
            Gson gson = new Gson();
            switch (msg.arg1) {

                case 100012: {
                    Gson gameListVideoListGson = new Gson();
                    VideoListResult gameVideoList =
                            gameListVideoListGson.fromJson(resultJson, VideoListResult.class);

                    if (gameVideoList != null && gameVideoList.isSuccess()) {
                        if (gameVideoList.getList() != null && gameVideoList.getList().size() != 0) {
                            // Passes true only while mPageIndex is 0, that is, for the reply to a
                            // refresh; later pages pass false.
                            mAdapter.addDataList(gameVideoList.getList(), mPageIndex == 0 ? true : false);
                            mMessagePage.completeRefresh(true, true);
                        } else {
                            mMessagePage.completeRefresh(false, true);
                        }
                        // Incremented even when the list came back empty, so the next load-more
                        // asks for the following index.
                        mPageIndex++;
                    } else {
                        mMessagePage.completeRefresh(true, false);
                    }

                    break;
                }


                default:
                    break;
            }
        } else {
            mMessagePage.completeRefresh(false, false);
        }
    }



    //游戏列表接口
    private void getGameList() {
        // Always sends DEFAULT_SORT. mHandler is passed so that replies sent to it reach
        // handleHttpResponse through BaseHandler.
        HttpHelper.getGameList(mHandler, mContext, mColumnId, mPageIndex, DEFAULT_SORT);

    }




    @Override
    public boolean doLoadMore() {
        getGameList();
        return true;

    }

    @Override
    public boolean doRefresh() {
        // Reset before the request so that its reply is added with the first-page flag.
        mPageIndex = 0;
            getGameList();
        return true;

    }

    @Override
    public void onClick(View v) {
        if(v == mIbtnBack) {
            finish();
        }

    }


}
