/*
 * Shows a paged list of love accounts for one game. The list lives in a MessagePage, which uses
 * this class as its data source. doRefresh and doLoadMore both request page mPageNum. Command 24
 * replies fill LoveAccountAdapter and advance the page counter. Each reply reports back to the
 * MessagePage whether loading succeeded and whether more pages remain. The add and manage rows
 * open their screens with mGameId when the user is logged in, and otherwise start login.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.LoveAccountAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

public class LoveAccountFragment extends NewBaseActivity implements
        View.OnClickListener, MessagePage.MessagePageDataSource {
    public static final String KEY_GAMEID = "key_gameId";
    private LoveAccountAdapter mAdapter;
    private View mAddAccount;
    private View mManagerAccount;
    /**
     * The next page to request: reset to 0 by doRefresh, then set from each successful reply and
     * incremented by one.
     */
    private int mPageNum = 0;
    private int mUserId;
    private MessagePage mMessagePage;
    private int mGameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_account);
        setConvertView(R.id.love_account_parent);
        applySkin();
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }


    private void initArgument(){
        if (getIntent() != null){
           mGameId = getIntent().getIntExtra(KEY_GAMEID, 0);
        }
    }

    private void init() {
        initArgument();
        mUserId = AppEngine.getInstance().getSettings().getUserId();
        initTitleBar();

        mMessagePage = (MessagePage) findViewById(R.id.ctlPullRefreshListView);
        mAdapter = new LoveAccountAdapter(getContext(), mUserId, 0);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        mAddAccount = findViewById(R.id.llAccountAdd);
        mManagerAccount = findViewById(R.id.llAccountMe);
        mAddAccount.setOnClickListener(this);
        mManagerAccount.setOnClickListener(this);
        // Called last, so the adapter, data source and mGameId are all set before any load is
        // requested.
        mMessagePage.performRefresh();

    }

    private void initTitleBar() {
        LinearLayout logoBtn = (LinearLayout) findViewById(R.id.llLogo);
        logoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.love_title);
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // On a network failure, msg.obj carries the command number as an Integer; only command 24
        // ends the refresh as failed with more pages still allowed.
        if (!checkNetworkMsg(msg)) {
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                if (cmd == 24) {
                    mMessagePage.completeRefresh(true, false);
                }
            }
        } else {
            switch (msg.arg1) {
            case 24:
                CSProto.GetLoveAccountListSC sc = (CSProto.GetLoveAccountListSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    mPageNum = sc.getPageNum();
                    int totalPage = sc.getTotalNum();
                    // The second argument is true only when the reply is for page 0.
                    mAdapter.setDataList(sc.getListList(), mPageNum == 0);
                    // Example: with a total of 3 pages, a reply for page 2 gives hasMore false,
                    // while a reply for page 1 gives true.
                    boolean hasMore = mPageNum == totalPage - 1 ? false : true;
                    mMessagePage.completeRefresh(hasMore, true);
                    // Incremented after the adapter update, so the next doLoadMore asks for the
                    // following page.
                    mPageNum++;// 页号加1
                } else {
                    mMessagePage.completeRefresh(true, false);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llAccountAdd) {
            // Both rows require login; without it, LoginManager starts the login flow and no
            // screen is opened.
            if (LoginManager.getInstance().isLogin()) {
                MobclickAgent.onEvent(getContext(), "20", "Add");
                IntentForwardUtils.gotoLoveAddActivity(getContext(), mGameId);
            } else {
                LoginManager.getInstance().doLogin(getContext());
            }
        } else if (id == R.id.llAccountMe) {
            if (LoginManager.getInstance().isLogin()) {
                MobclickAgent.onEvent(getContext(), "20", "Manage");
                IntentForwardUtils.gotoLoveManagerActivity(getContext(), mGameId);
            } else {
                LoginManager.getInstance().doLogin(getContext());
            }
        }
    }

    @Override
    public boolean doLoadMore() {
        // Requests the page left in mPageNum by the last successful reply, filtered by mGameId.
        HttpHelper.getLoveAccountList(mHandler, mPageNum, mGameId);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // Resets to page 0, so the reply is handled as page 0 in handleHttpResponse.
        mPageNum = 0;
        HttpHelper.getLoveAccountList(mHandler, mPageNum, mGameId);
        return true;
    }
}
