/*
 * An activity that shows a paged, pull-to-refresh list of articles for one group, chosen by extras
 * in the launching intent. init reads the extras, sets up the optional title bar and wires a
 * MessagePage to an ArticleListAdapter with this activity as its data source. A refresh is then
 * scheduled 400 ms later. The data-source callbacks doRefresh and doLoadMore pick a request by
 * group type. handleHttpResponse fills the adapter, stores the next page to fetch in mPageNum and
 * tells the page whether more remains.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.ArticleListAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

public class ArticleListActivity extends NewBaseActivity implements
        MessagePage.MessagePageDataSource {
    private MessagePage mMessage;
    private ArticleListAdapter mAdapter;

    private String mTitle;
    private boolean mHasTitleBar = false;

    private boolean mIsGoodMode = false;
    /**
     * Next page index to request: doRefresh resets it to 0, and after each successful reply it
     * becomes the server's page number plus one.
     */
    private int mPageNum = 0;
    
    public static final int GROUP_TYPE_NEW = 0;
    public static final int GROUP_TYPE_ORDINARY = 1;
    public static final int GROUP_TYPE_HERO = 2;
    public static final int GROUP_ID_NEW = 10086;
    /**
     * Stays -1 when the intent has no group type, and getArticalList then treats it like
     * GROUP_TYPE_HERO.
     */
    private int mGroupType = -1;
    private int mGroupId = 0;
    private int mItemId = 0;

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_GROUP_TYPE = "groupType";
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_ITEM_ID = "itemId";
    public static final String EXTRA_CARD_RECOMM = "cardRecomm";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_article_list);
        setConvertView(R.id.article_list_container);
        applySkin();
        // init must come before lazyDoRefresh, because the delayed task calls mMessage, which init
        // assigns.
        init();
        lazyDoRefresh();
    }

    private void lazyDoRefresh() {
        // The first refresh runs 400 ms after creation instead of inline.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessage.performRefresh();
            }
        }, 400);
    }

    private void init() {
        mPageName = "ArticleListFragment";

        mIsGoodMode = false;

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_GROUP_TYPE)) {
                mGroupType = intent.getIntExtra(EXTRA_GROUP_TYPE, GROUP_TYPE_NEW);
            }

            if (intent.hasExtra(EXTRA_GROUP_ID)) {
                mGroupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
            }

            // The mere presence of a title extra, even one holding null, turns the title bar on.
            if (intent.hasExtra(EXTRA_TITLE)) {
                mHasTitleBar = true;
                mTitle = intent.getStringExtra(EXTRA_TITLE);
            }
            
            if (intent.hasExtra(EXTRA_ITEM_ID)) {
                mItemId = intent.getIntExtra(EXTRA_ITEM_ID, 0);
            }
        }

        initTitleBar();

        mMessage = (MessagePage) findViewById(R.id.plComments);
        mMessage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ArticleListAdapter(getContext());
        mMessage.setAdapter(mAdapter);
        mMessage.setDataSource(this);
    }

    private void initTitleBar() {
        RelativeLayout rlTitleBar = (RelativeLayout) findViewById(R.id.rlTitleBar);
        if (mHasTitleBar == false) {
            rlTitleBar.setVisibility(View.GONE);
        } else {
            // 设置标题栏
            LinearLayout llLogo = (LinearLayout) findViewById(R.id.llLogo);
            llLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView tvTitle = (TextView) findViewById(R.id.title);
            tvTitle.setText(mTitle);
        }
    }

    /**
     * Switches the filter used for new and ordinary groups, empties the list and starts a refresh.
     * It uses mAdapter and mMessage, so it may only be called after init.
     */
    public void setIsGoodMode(boolean isGoodMode) {
        mIsGoodMode = isGoodMode;
        mAdapter.clearData();
        mMessage.setRefreshing();
    }

    public boolean isGoodMode() {
        return mIsGoodMode;
    }

    /**
     * New groups always use the fixed GROUP_ID_NEW rather than mGroupId. Any other type, including
     * the default -1, fetches the hero list with mGroupId and mItemId, and that request does not
     * carry mIsGoodMode.
     */
    private void getArticalList(int pageNum) {
        if (mGroupType == GROUP_TYPE_NEW) {
            HttpHelper.getNewArticalList(mHandler, GROUP_ID_NEW, pageNum, mIsGoodMode);
        } else if (mGroupType == GROUP_TYPE_ORDINARY) {
            HttpHelper.getOrdinaryList(mHandler, mGroupId, pageNum, mIsGoodMode);
        } else {
            HttpHelper.getHeroArticleList(mHandler, pageNum, mGroupId, mItemId);
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            // Commands 9 and 3 are handled alike and differ only in reply type. For example,
            // pageNum 0 of totalNum 3 gives noMore false, completeRefresh(true, true) and mPageNum
            // 1. pageNum 2 of totalNum 3 gives noMore true, completeRefresh(false, true) and
            // mPageNum 3.
            if (msg.arg1 == 9) {
                CSProto.NewGongLueSC sc = (CSProto.NewGongLueSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    mPageNum = sc.getPageNum();
                    int toalPageNum = sc.getTotalNum();
                    // The second argument is true only for page 0, the page a refresh asks for.
                    mAdapter.setDataList(sc.getListList(), mPageNum == 0);
                    boolean noMore = mPageNum == toalPageNum - 1;
                    mMessage.completeRefresh(noMore ? false : true, true);
                    ++ mPageNum;
                } else {
                    // A non-success result or a null body ends the refresh with false as the first
                    // argument, the same value passed on the last page.
                    mMessage.completeRefresh(false, true);
                }
            }
            if (msg.arg1 == 3) {
                CSProto.OrdinaryListSC sc = (CSProto.OrdinaryListSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    mPageNum = sc.getPageNum();
                    mAdapter.setDataList(sc.getListList(), mPageNum == 0);
                    int toalPageNum = sc.getTotalNum();
                    boolean noMore = mPageNum == toalPageNum - 1;
                    mMessage.completeRefresh(noMore ? false : true, true);
                    ++ mPageNum;
                } else {
                    mMessage.completeRefresh(false, true);
                }
            }
        } else if (msg.obj != null){
            // On a network failure, msg.obj holds the failed command. The list's refresh is ended
            // only for 9 or 3, but the network_error toast is shown for any command.
            int cmd = (Integer)msg.obj;
            if(cmd == 9 || cmd == 3){
                mMessage.completeRefresh(true, false);
            }
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean doLoadMore() {
        getArticalList(mPageNum);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // Starts again from page 0; mPageNum is then overwritten by whatever page number the reply
        // carries.
        mPageNum = 0;
        getArticalList(mPageNum);
        return true;
    }
}
