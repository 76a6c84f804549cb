/*
 * Shows love-account entries through the same adapter and paging code as the server-backed list,
 * but mType starts at 1. That makes init fill the adapter from the locally stored copy list at
 * page 0 and disable pull-to-refresh. The HTTP paging path is identical: the load methods request
 * mPageNum, and handleHttpResponse keeps in mPageNum the next page to fetch.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.LoveAccountAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import java.util.List;

public class MyLoveAccounCopyFragment extends BaseFragment implements MessagePage.MessagePageDataSource {

    // 一个Key
    public final static String KEY_GAMEID = "key_gameId";
    
    private MessagePage mMessagePage;
    private LoveAccountAdapter mAdapter;
    private int mGameId;
    private int mPageNum;
    private int mType = 1; // 0 来自服务器的，1 来自本地
    

    private void initArugment() {
        if (getArguments() != null) {
            // When there are no arguments, mGameId stays 0.
            mGameId = getArguments().getInt(KEY_GAMEID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.myloveaccount_layout, container, false);
        initArugment();
        init();
        return mRoot;
    }

    private void init() {
        mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);

        mAdapter = new LoveAccountAdapter(getContext(), AppEngine.getInstance().getSettings().getUserId(), 0);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        if (mType == 0) {
            mMessagePage.performRefresh();
        } else if (mType == 1) {
            List<CSProto.StLoveAccountDetail> list = AppEngine.getInstance().getMyLoveCopyDataManager().getLoveCopyList(mPageNum, 100);
            mAdapter.setDataList(list, mPageNum == 0);
            mMessagePage.completeRefresh(true, true);
            mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        }

    }

    @Override
    public void handleHttpResponse(Message msg) {
        boolean isSuc = true;
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                case 28:
                    CSProto.GetMyLoveAccountSC sc = (CSProto.GetMyLoveAccountSC) msg.obj;
                    if (sc != null) {
                        if (sc.getRet().getNumber() == 1) {
                            mPageNum = sc.getPageNum();
                            int totalPageNum = sc.getTotalNum();
                            // On the last page, for example page 4 of a total of 5, noMore is true
                            // and completeRefresh gets false as its first argument.
                            boolean noMore = mPageNum == (totalPageNum - 1);
                            mAdapter.setDataList(sc.getListList(), mPageNum == 0);
                            mMessagePage.completeRefresh(noMore ? false : true, true);
                            // Points mPageNum at the next page, which doLoadMore sends as it
                            // stands.
                            mPageNum++;
                        } else {
                            isSuc = false;
                        }
                    } else {
                        isSuc = false;
                    }
                    break;
            }
        } else {
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                switch (cmd) {
                case 28:
                    isSuc = false;
                    break;
                }
            }
        }

        // Every failure case, whether a null reply, a non-1 ret or a failed command 28, leads to
        // the same completeRefresh(true, false) call.
        if (!isSuc) {
            mMessagePage.completeRefresh(true, false);
        }
    }

    @Override
    public boolean doLoadMore() {
        HttpHelper.getMyLoveAccountList(mHandler, mPageNum, mGameId);
        return true;
    }

    @Override
    public boolean doRefresh() {
        mPageNum = 0;
        HttpHelper.getMyLoveAccountList(mHandler, mPageNum, mGameId);
        return true;
    }
    
}
