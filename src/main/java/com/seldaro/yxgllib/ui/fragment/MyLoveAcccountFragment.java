/*
 * Shows a paged list of love-account entries for one game id, using the MessagePage as data
 * source. With mType 0, as set here, init starts a server refresh. doRefresh and doLoadMore send
 * getMyLoveAccountList with mPageNum, and handleHttpResponse turns each command-28 reply into
 * adapter data. The response handler stores the next page to fetch in mPageNum.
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

public class MyLoveAcccountFragment extends BaseFragment implements MessagePage.MessagePageDataSource {

    // 一个Key
    public final static String KEY_GAMEID = "key_gameId";
    
    private MessagePage mMessagePage;
    private LoveAccountAdapter mAdapter;
    private int mGameId;
    private int mPageNum;
    private int mType = 0; // 0 来自服务器的，1 来自本地
    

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
        // The local branch reads at most 100 copied entries from the copy data manager and turns
        // pull-to-refresh off, so only the server branch ever calls the data-source methods from
        // here.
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
                            // The reply's page is compared with getTotalNum minus one: page 2 with
                            // a total of 3 gives noMore true, which passes false as the first
                            // completeRefresh argument.
                            boolean noMore = mPageNum == (totalPageNum - 1);
                            mAdapter.setDataList(sc.getListList(), mPageNum == 0);
                            mMessagePage.completeRefresh(noMore ? false : true, true);
                            // Stores the page after the one just shown, so the next doLoadMore
                            // asks for it without changing it.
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

        // A null reply, a non-1 ret, or a failed command 28 all end the refresh with true, false,
        // and the adapter data is left as it was.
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
        // A refresh starts again at page 0, and the reply for page 0 makes setDataList replace the
        // data instead of appending it.
        mPageNum = 0;
        HttpHelper.getMyLoveAccountList(mHandler, mPageNum, mGameId);
        return true;
    }
    
}
