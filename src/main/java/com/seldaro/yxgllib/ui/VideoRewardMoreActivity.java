/*
 * Lists the users who tipped a video, in a grid of MAX_COLUMNS columns, and lets a logged-in user
 * add a tip. onCreate builds the views first, then reads the video name, author and ids from the
 * intent and triggers a refresh through MessageGridPage. Replies arrive in handleHttpResponse as
 * JSON strings parsed with Gson: one request fills the list and tipper count, and the other
 * reports a new tip. A successful tip prepends the current user to the shared users list and bumps
 * the displayed count by one. Tapping a tipper opens that user's profile.
 */
package com.seldaro.yxgllib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.VideoRewardInfo;
import com.seldaro.yxgllib.model.VideoRewardUser;
import com.seldaro.yxgllib.ui.adapter.MoreDaShangUsersAdapter;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessageGridPage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.IntegralResult;
import com.seldaro.yxgllib.ysxresult.VideoRewardResult;

import java.util.ArrayList;
import java.util.List;

public class VideoRewardMoreActivity extends NewBaseActivity implements View.OnClickListener, MessageGridPage.MessagePageDataSource {


    public static final String EXTRA_VIDEO_NAME = "video_name";
    public static final String EXTRA_VIDEO_AUTHOR = "video_author";
    public static final String EXTRA_VIDEO_ID="video_id";
    public static final String EXTRA_VIDEO_AUTHOR_ID="video_author_id";

    private LinearLayout mLlVideoInfo;
    private TextView mExTitle;
    private TextView mExAuthor;
    private ImageView mIbtnBack;
    private MessageGridPage mMessageGrid;
    private MoreDaShangUsersAdapter mAdapter;
    /**
     * Shared by refreshData and setData. After a successful load it is the very list returned by
     * getResult, and setData inserts into it.
     */
    private List<VideoRewardUser> users = new ArrayList<VideoRewardUser>();
    private Context mContext;
    private TextView mTvVideoName;
    private TextView mTvVideoAuthor;
    private ImageView mIvReward;
    private TextView mRewardCount;
    // 动态每行显示多少列
    private static final int MAX_COLUMNS = 12;

    private String mVideoName;
    private String mVideoAuthor;
    private String mVideoId;
    private String mVideoAuthorId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reward_more);
        mContext = this;
        Intent intent = getIntent();
        initView();
        // Runs after initView because it writes to the text views and starts the grid refresh.
        processIntentData(intent);
    }

    private void processIntentData(Intent intent) {
        if (intent != null) {
            mVideoName = intent.getStringExtra(EXTRA_VIDEO_NAME);
            mVideoAuthor = intent.getStringExtra(EXTRA_VIDEO_AUTHOR);
            mVideoId = intent.getStringExtra(EXTRA_VIDEO_ID);
            mVideoAuthorId = intent.getStringExtra(EXTRA_VIDEO_AUTHOR_ID);
	        mTvVideoName.setText(mVideoName);
        	mTvVideoAuthor.setText(mVideoAuthor);
            // The ids are read before the refresh is triggered, since getVideoRewardList sends
            // mVideoId.
            mMessageGrid.performRefresh();
        }
    }

    private void initView() {
        mIbtnBack = (ImageView) findViewById(R.id.ivBack);
        mLlVideoInfo = (LinearLayout) findViewById(R.id.ll_video_info);
        // Kept hidden until the first successful list reply, so the labels are not shown empty.
        mLlVideoInfo.setVisibility(View.GONE);
        mExTitle = (TextView) findViewById(R.id.exTitle);
        mExAuthor = (TextView) findViewById(R.id.exAuthor);
        mTvVideoName = (TextView) findViewById(R.id.articleName);
        mTvVideoAuthor = (TextView) findViewById(R.id.author);
        mIvReward =(ImageView)findViewById(R.id.reward);
        mRewardCount =(TextView)findViewById(R.id.reward_count);
        mMessageGrid = (MessageGridPage) findViewById(R.id.messageGrid);
        mMessageGrid.setDataSource(this);
        // The grid always uses 12 columns.
        mMessageGrid.setColumNum(MAX_COLUMNS);
        mAdapter = new MoreDaShangUsersAdapter(mContext,true);
        mMessageGrid.setAdapter(mAdapter);

        mMessageGrid.setOnListViewItemClickListener(new MessageGridPage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ids come back as strings; YSXUtils.toInt turns the Wanba id and the user flag
                // into ints for the profile screen, while the other id stays a string.
                VideoRewardUser user= (VideoRewardUser) mAdapter.getItem(position);
                String wanbaUserId = user.getWb_uid();
                String ysxUsrid = user.getId();
                String userflag = user.getUser_flag();
                IntentForwardUtils.gotoUserCenterActivity(getContext(),
                        YSXUtils.toInt(wanbaUserId),
                        ysxUsrid,
                        YSXUtils.toInt(userflag), 0);
            }
        });


        mIbtnBack.setOnClickListener(this);
        mIvReward.setOnClickListener(this);

        mExTitle.setText(R.string.dashang_articlename);
        mExAuthor.setText(R.string.dashang_author);
    }

    @Override
    protected void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            // Both branches expect msg.obj to be the raw JSON string of the reply.
            String resultJson = (String)msg.obj;
            Gson gson = new Gson();
            switch (msg.arg1) {
                case 100029: {
                    VideoRewardResult vrResult = gson.fromJson(resultJson, VideoRewardResult.class);
                    if (vrResult != null && vrResult.isSuccess()) {
                        if(mLlVideoInfo.getVisibility()!=View.VISIBLE){
                            mLlVideoInfo.setVisibility(View.VISIBLE);
                        }
                        VideoRewardInfo videoRewardInfo =  vrResult.getResult_data();
                        refreshData(videoRewardInfo);
                        // completeRefresh's second argument tells the grid whether loading
                        // succeeded.
                        mMessageGrid.completeRefresh(false, true);
                    }else{
                        WLog.d("video reward list failed");
                        mMessageGrid.completeRefresh(false, false);
                        Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
                    }
                }break;


                case 100030: {
                    IntegralResult result = gson.fromJson(resultJson, IntegralResult.class);
                    if (result != null && result.isSuccess()) {
                        // Builds the list entry for the tip just made from the logged-in user's
                        // settings rather than from the reply.
                        VideoRewardUser user = new VideoRewardUser();
                        user.setHead_image_url(AppEngine.getInstance().getSettings().getUserHeadUrl());
                        user.setUser_flag(String.valueOf(AppEngine.getInstance().getSettings().getUserFlag()));
                        user.setWb_uid(String.valueOf(AppEngine.getInstance().getSettings().getUserId()));
                        user.setId(String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId()));
                        setData(user);
                    } else {
                        WLog.d("get loadcomment failed");
                        Toast.makeText(getContext(), getString(R.string.award_post_fail), Toast.LENGTH_SHORT).show();
                    }
                }break;
            }
        }else{
            // Any network failure, including one from posting a tip, ends the refresh and shows
            // the load-failed toast.
            mMessageGrid.completeRefresh(false, false);
            Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
            //网络请求失败
        }
    }

    private void refreshData(VideoRewardInfo info) {
        if (info != null) {
            String count = info.getCount();
            // The count string decides the branch. For example, "5" gives 5, so the result list is
            // shown and the label reads "5", while "0" clears the list and shows "0".
            int isuccess = YSXUtils.toInt(count);
            if(isuccess>0){
                users = info.getResult();
                mAdapter.setVideoRewardDataList(users,true);
                mRewardCount.setText(count);
            }else{
                mAdapter.setVideoRewardDataList(null,true);
                mRewardCount.setText(0+"");
            }
        } else {
            mAdapter.setVideoRewardDataList(null,true);
            mRewardCount.setText(0+"");
        }

    }

    public void setData(VideoRewardUser user) {
        String count = mRewardCount.getText().toString();
        // Increments the number currently on screen; for example, "5" becomes 6.
        int countNum = YSXUtils.toInt(count)+1;
        mRewardCount.setText(String.valueOf(countNum));
        // Index 0 puts the newest tipper first in the grid.
        users.add(0, user);
        mAdapter.setVideoRewardDataList(users,true);
    }


    @Override
    public void onClick(View v) {
        if (v == mIbtnBack) {
            finish();
        }else if (v == mIvReward) {
            onRewardClick();
        }
    }

    @Override
    public boolean doRefresh() {
        getVideoRewardList();
        // The request is sent here; the grid is told it finished in handleHttpResponse through
        // completeRefresh.
        return false;
    }

    @Override
    public boolean doLoadMore() {
        // Loading more is a no-op, so the list holds only what one refresh returns.
        return false;
    }

    private void getVideoRewardList() {
        HttpHelper.getVideoRewardList(mHandler,getContext(),mVideoId);
    }



    public void onRewardClick() {
        if (!LoginManager.getInstance().isLogin()) {
            // Not logged in: only the login flow starts, and no tip dialog is opened.
            LoginManager.getInstance().doLogin(getContext());
        } else {
            String[] playList = getResources().getStringArray(R.array.award_choose_num);
            final String[] jingList = new String[playList.length];
            final int[] jingNumList = new int[playList.length];
            // Two parallel arrays from the same resource: labels formatted with wanbadan_num for
            // display, and the amounts themselves. Integer.parseInt throws if an entry is not
            // numeric.
            for (int i = 0; i < playList.length; i++) {
                jingList[i] = String.format(getContext().getResources().getString(R.string.wanbadan_num), playList[i]);
                jingNumList[i] =Integer.parseInt(playList[i]);
            }
            BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
            BottomlistDialog.setData(jingList);
            BottomlistDialog.show();
            BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
                @Override
                public void onContentItemClick(int position) {
                    // The clicked position selects the amount. For example, an entry of "10" with
                    // 8 gold coins shows the not-enough toast, and no tip request is sent.
                    int value = jingNumList[position];
                    if (AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins() >= value) {
                        // The result returns as the tip branch of handleHttpResponse, which
                        // updates the count and the list.
                        HttpHelper.addVideoReward(mHandler, getContext(), mVideoId,mVideoAuthorId,String.valueOf(value));
                    } else {
                        Toast.makeText(getContext(), R.string.egg_not_enough, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }



}
