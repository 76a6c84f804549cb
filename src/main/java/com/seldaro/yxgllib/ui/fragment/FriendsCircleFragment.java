/*
 * Shows the signed-in user's friend-circle feed as an activity screen: a header with the user's
 * head, name and gender sits above a paged MessagePage list backed by FeedListAdapter. The list is
 * first filled from feeds cached by FeedsDataManager, and fresh pages follow over the network.
 * MessagePage calls doRefresh or doLoadMore, which send requests through HttpHelper with mHandler,
 * and the replies come back to handleHttpResponse. Paging state lives in mTop and mBottom, which
 * are copied from each non-empty reply and sent back on the next load-more. Views are looked up in
 * init, which runs only once the activity reports its display finished, so the view fields are
 * null before that.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.FeedsDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.FeedListAdapter;
import com.seldaro.yxgllib.ui.widget.HeadViewLarge;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendsCircleFragment extends NewBaseActivity implements
        View.OnClickListener, MessagePage.MessagePageDataSource, UIEventListener {

    private MessagePage mMessagePage;
    private FeedListAdapter mAdapter;
    private LayoutInflater mInflater;
    private ImageView ivCircleBack;
    /**
     * Paging cursors from the last non-empty friend-circle reply; both stay null until such a
     * reply arrives, and pull-down requests never send them.
     */
    private CSProto.PagingParam mTop;
    private CSProto.PagingParam mBottom;

    private HeadViewLarge hvUserHead;
    private TextView tvName;
    private ImageView ivGender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for UI event 1015 from the shared event controller for the whole activity
        // lifetime; onDestroy removes the same event and listener pairing.
        registerEvent();
        setContentView(R.layout.fragement_friends_circle);
    }
    
    private void registerEvent(){
        AppEngine.getInstance().getEventController().addUIEventListener(1015, this);
    }
    private void unRegisterEvent(){
        AppEngine.getInstance().getEventController().removeUIEventListener(1015, this);
    }
    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
        // The first-use prompt is posted 200 ms after display, and in this code the flag is
        // cleared only from the positive button, so leaving the dialog any other way shows it
        // again on a later visit.
        if(AppEngine.getInstance().getSettings().isFristUseFriendsCircle()) {
            mHandler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				final ITOAlertDialog dialog = new ITOAlertDialog(FriendsCircleFragment.this.getContext());
    				dialog.setTitle(R.string.frist_use_friend_circle_title);
    				dialog.setMessage(R.string.frist_use_friend_circle_content);
    				dialog.setPositiveButton(R.string.frist_use_circle_msg, new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						dialog.dismiss();
    						AppEngine.getInstance().getSettings().setFristUseFriendsCircle(false);
    					}
    				});
    				dialog.show();
    			}
            }, 200);
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        unRegisterEvent();
    }
    private View initHeader() {

       
        mInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, because MessagePage.addHeaderView attaches it as a list header.
        View header = mInflater.inflate(R.layout.fragement_friends_circle_header, null);
        hvUserHead = (HeadViewLarge) header.findViewById(R.id.circleUserHead);
        tvName = (TextView) header.findViewById(R.id.tvCircleUserName);
        ivGender = (ImageView) header.findViewById(R.id.ivCircleGender);
        hvUserHead.setOnClickListener(this);
        // ivCircleBack comes from the activity layout, not the header, so init must look it up
        // before calling initHeader or this line fails with a null pointer.
        ivCircleBack.setOnClickListener(this);

        // Fills the header at once from the cached login info; setInfoData chooses between the
        // user's details and the login prompt.
        setInfoData(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo());
        return header;
    }

    private void sendUserAction(int tid, int gameid) {
        HttpHelper.sendUserAction(mHandler, tid,
                CSProto.eAction.valueOf(1), gameid);
    }

    private void sendVideoUserAction(int tid, int gameid) {
        HttpHelper.sendVideoUserAction(mHandler, tid,
                CSProto.eVideoUserAction.valueOf(2), gameid);
    }

    /**
     * Wires the list once: header first, then adapter and data source, then listeners, and finally
     * the cached feeds and a refresh. Loading and empty views are switched off, and
     * PauseOnScrollListener with both flags true pauses image loading while the list scrolls or
     * flings.
     */
    protected void init() {
        ivCircleBack = (ImageView) findViewById(R.id.ivCircleBack);
        mMessagePage = (MessagePage) findViewById(R.id.circle_messagepage);
        mMessagePage.setEmptyIcon(R.drawable.icon_failed);
        mMessagePage.setEmptyViewEnable(false);
        mAdapter = new FeedListAdapter(getContext(), false);
        mMessagePage.addHeaderView(initHeader());
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        mMessagePage.setLoadingViewEnable(false);
        mMessagePage.getPullToRefreshable().setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mAdapter.setOnMoreClickLintener(new FeedListAdapter.OnMoreClickListener() {

            @Override
            public void onMoreViewClick(final View anthorView, final CSProto.FeedItem feedItem, final CSProto.TopicItem topicItem) {
                List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();
                // Menu order matters: index 0 is the like entry, whose label depends on whether
                // the topic is already liked, and index 1 is reply; onItemClick below maps
                // positions by that order.
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan,topicItem.getStatusSet().getLiked() ? getString(R.string.showmore_already_zan) : getString(R.string.showmore_zan)));
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply, getString(R.string.showmore_reply)));
                MoreActionView moreView = new MoreActionView(getContext(), anthorView,list);
                moreView.setOnActionListener(new MoreActionView.OnActionClickLister() {
                    @Override
                    public void onItemClick(int postion) {
                        // Positions other than 0 and 1 are ignored.
                        if(postion == 0) {
                            support(topicItem);
                        } else if(postion == 1){
                            reply(feedItem);
                        }
                    }
                });

            }

            @Override
            public void onTabClick(CSProto.TagItem tagItem) {
                IntentForwardUtils.gotoBrowseTagActivity(getContext(), tagItem);
            }

        });
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getContext(), "106","Feed");
                if(mAdapter != null) {
                    // Adapter positions exclude list headers, so the header count is subtracted
                    // first; for example, with one header a tap at list position 3 reads adapter
                    // item 2.
                    int pos = position - mMessagePage.getHeaderViewsCount();
                    CSProto.FeedItem item = mAdapter.getItem(pos);
                    if(item != null) {
                        // Routing by body type: a community item opens its jump URL if that is
                        // non-empty, otherwise a game-dimension article detail or a community
                        // detail by topic id. Q&A, video and ad items each open their own screen,
                        // and any other type does nothing. The trailing false on detail screens
                        // differs from reply, which passes true.
                        if(item.getType() == CSProto.eBodyType.BODY_TYPE_COMMUNITY){
                            if(!TextUtils.isEmpty(item.getTopic().getJumpUrl())){
                                IntentForwardUtils.gotoWebActivity(getContext(), item.getTopic().getJumpUrl());
                            } else {
                                if(item.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                                    IntentForwardUtils.gotoArticleDetailActivity(getContext(), item.getTopic().getTid(), false);
                                } else {
                                    IntentForwardUtils.gotoCommunityDetailActivity(getContext(), item.getTopic().getTid(), item.getTopic().getBrief(), false);
                                }
                            }
                        } else if(item.getType() == CSProto.eBodyType.BODY_TYPE_QUORA) {
                            IntentForwardUtils.gotoAskDetail(getContext(), item.getQuestion().getQid(), false);
                        } else if(item.getType() == CSProto.eBodyType.BODY_TYPE_VIDEO) {
                            IntentForwardUtils.gotoVideoWatchingActivity(getContext(), String.valueOf(item.getVideo().getVid()));
                        } else if(item.getType() == CSProto.eBodyType.BODY_TYPE_AD) {
                        	IntentForwardUtils.gotoAdLink(getContext(), item.getAdInfo().getClickUrl());
                        }
                    }
                }
            }
        });
        // Cached feeds are shown before any network reply, then the page is put into its
        // refreshing state for the network load.
        refreshFeedsList(FeedsDataManager.getFeeds(1), true);
        mMessagePage.setRefreshing();
    }

    /**
     * 点赞
     * @param topicItem
     */
    private void support(CSProto.TopicItem topicItem) {
        // Checks run in order: an already liked topic shows a toast and stops, then missing
        // network shows a toast, then a signed-out user is sent to login. Only a signed-in,
        // connected user sends the like, and its reply arrives as 1006 in handleHttpResponse.
        if(!topicItem.getStatusSet().getLiked()){
            if(Utils.isNetworkConnected(getContext())) {
                if(LoginManager.getInstance().isLogin()){
                    HttpHelper.sendCommunityLike(mHandler, topicItem.getTid());
                } else {
                    LoginManager.getInstance().doLogin(getContext());
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.already_support), Toast.LENGTH_SHORT).show();
        }
    }

    
    /**
     * 回复
     */
    private void reply(CSProto.FeedItem item) {
        if(LoginManager.getInstance().isLogin()) {
            // Opens the same detail screen an item tap would, chosen by body dimension, but with
            // the trailing flag true; signed-out users are sent to login instead.
            if(item.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                IntentForwardUtils.gotoArticleDetailActivity(getContext(), item.getTopic().getTid(), true);
            } else {
                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), item.getTopic().getTid(), item.getTopic().getBrief(), true);
            }
        } else {
            LoginManager.getInstance().doLogin(getContext());
        }
    }

    /**
     * 刷新列表
     * @param list
     */
    private void refreshFeedsList(List<CSProto.FeedItem> list ,boolean needClear) {
        // With no cached feeds the page allows only pull-from-start, so load-more stays off until
        // data exists. Otherwise the list is loaded with true as the second argument and no ad
        // list, and the loading view is hidden.
        if (list == null || list.size() == 0) {
            mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mAdapter.addDataList(list, true, null);
            mMessagePage.setLoadingViewEnable(false);
        }
    }


 
    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; it closes the activity.
        if(v.getId() == R.id.ivCircleBack) {
            finish();
        }
    }

    private void sendDataRequest(CSProto.eSlide slide) {
        // 下拉刷新
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getFriendCircleList(mHandler, slide, null, null);
        } else {
            // 上拉翻页
            HttpHelper.getFriendCircleList(mHandler, slide, mTop, mBottom);
        }
    }


    @Override
    public void handleHttpResponse(Message msg) {
        // On success, arg1 names the request and obj holds the parsed reply; otherwise obj, when
        // present, carries the request number as an Integer.
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                case 1812:
                    CSProto.GetFriendDynamicsSC friendDynamicsSC = (CSProto.GetFriendDynamicsSC) msg.obj;
                    if (friendDynamicsSC != null
                            && friendDynamicsSC.getRet().getNumber() == 1) {
                        List<CSProto.FeedItem> feedList = friendDynamicsSC.getItemsList();
                        // A non-empty page is handed to the adapter with the Feed_Game ads, and
                        // the second argument is true only for a SLIDE_DOWN reply; the refresh
                        // then completes with (true, true). An empty page completes with (false,
                        // true).
                        if ((feedList != null) && (feedList.size() > 0)) {
                        	//广告处理
                            mAdapter.addDataList(feedList, 
                            		friendDynamicsSC.getSlide() == CSProto.eSlide.SLIDE_DOWN, AdInfoMananger.getInstance().getFeedAdInfoList(CSProto.eAdPlace.Feed_Game));
                            // 分页完成
                            mMessagePage.completeRefresh(friendDynamicsSC.getItemsList().size() > 0, true);

                            // Cursors are updated only after a non-empty page, so an empty or
                            // failed reply keeps the previous position for the next load-more. A
                            // pull-down reply also overwrites them, so load-more then continues
                            // from the refreshed page.
                            mTop = friendDynamicsSC.getTop();
                            mBottom = friendDynamicsSC.getBottom();
                        } else {
                            mMessagePage.completeRefresh(false, true);
                        }
                    } else {
                        mMessagePage.completeRefresh(true, false);
                    }
                    break;
                case 1006:
                    CSProto.CommunityLikeSC communityLikeSC = (CSProto.CommunityLikeSC) msg.obj;
                    // Like results only show a toast: ret 1 gives the success text and anything
                    // else the failure text.
                    if (communityLikeSC != null
                            && communityLikeSC.getRet().getNumber() == 1) {
                        Toast.makeText(getContext(),
                                WBApplication.getSelf().getString(R.string.article_support_suc),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(),
                                WBApplication.getSelf().getString(R.string.article_support_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                break;
            }
        } else if (msg.obj != null) {
            // A 1812 failure still ends the refresh with (true, false), and every failure that
            // carries a request number shows the network error toast.
            int cmd = (Integer) msg.obj;
            switch (cmd) {
                case 1812:
                    mMessagePage.completeRefresh(true, false);
                    break;
            }
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }


    private class SysnDbRunnable implements Runnable {
        private List<CSProto.FeedItem> mFeedList;
        private boolean needClear;
        private CSProto.PageParam topParam;
        private CSProto.PageParam bottomParam;

        public SysnDbRunnable(List<CSProto.FeedItem> feedList, 
                boolean needClear, CSProto.PageParam topParm, CSProto.PageParam bottomParam) {
            this.mFeedList = feedList;
            this.needClear = needClear;
            this.topParam = topParm;
            this.bottomParam = bottomParam;
        }

        @Override
        public void run() {
            if(needClear) {
                FeedsDataManager.replaceFeedList(mFeedList, 1);
            } 
        }

    }
    private void updateDingMap(final List<CSProto.FeedStruct> list) {
        final List<Integer> dingList = new ArrayList<Integer>();
        final List<Integer> undingList = new ArrayList<Integer>();
        for(CSProto.FeedStruct feed : list) {
            boolean isSupport;
            if(feed.getActionType().getNumber() == 4) {
                isSupport = AppEngine.getInstance().getMyActionDataManager()
                        .getIsAction(feed.getIntVal(), 1, true) > 0 ? true : false;
            } else {
                isSupport = AppEngine.getInstance().getMyActionDataManager()
                        .getIsAction(feed.getIntVal(), 0, true) > 0 ? true : false;
            }
            if(isSupport) {
                dingList.add(feed.getIntVal());
            } else {
                undingList.add(feed.getIntVal());
            }
        }

    }

    private void setInfoData(CSProto.StForumUser info) {
            // Login status 2 shows the user's details; any other status shows the default head and
            // a login prompt without a gender icon. A null info falls back to the cached forum
            // user, and sex number 1 gives the male icon while any other value gives the female
            // one.
            if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
                if(info == null) {
                    info = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo();
                }
                hvUserHead.setHeadAndFlag(info, getContext());
                tvName.setText(info.getUserName().trim());
                if (info.getSex().getNumber() == 1) {
                    ivGender.setImageResource(R.drawable.icon_male);
                } else {
                    ivGender.setImageResource(R.drawable.icon_female);
                }
                ivGender.setVisibility(View.VISIBLE);
            } else {
                hvUserHead.getIvHead().setImageResource(R.drawable.default_head);
                hvUserHead.getIvHeadFlag().setVisibility(View.GONE);
                tvName.setText(getResources().getString(R.string.mine_login));
                ivGender.setVisibility(View.GONE);
            }
    }

    @Override
    public boolean doLoadMore() {
        // Both data-source callbacks only send a request and return true; the list changes later,
        // in handleHttpResponse.
        sendDataRequest(CSProto.eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        sendDataRequest(CSProto.eSlide.SLIDE_DOWN);
        return true;
    }

    @Override
    public void handleUIEvent(final Message msg) {
        int what = msg.what;
    }


}
