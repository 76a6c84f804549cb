/*
 * Builds a home screen for one configured game: a pull-to-refresh message page whose list shows a
 * feed, with header views above it for an ad banner, a small under-banner ad, an optional custom
 * header, and a public-account and fame entry. onCreateView registers for app UI events, inflates
 * the root and posts init() 350 ms later. init() wires the views, shows cached ads and cached
 * feeds, then schedules delayed sign-in, push, third-party and pop-up ad handling. Requests go out
 * through HttpHelper with mHandler, and their replies come back in handleHttpResponse keyed by
 * msg.arg1, which updates the adapter, the paging cursors and shared managers. Most view fields
 * are null until init() runs, so handlers that touch them depend on that order.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.FeedsDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.data.CardGroupNewManager;
import com.seldaro.yxgllib.data.PublicNumberAccountListManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.PushManager;
import com.seldaro.yxgllib.manager.ThridPartOpenWanbaManager;
import com.seldaro.yxgllib.ui.adapter.FeedListAdapter;
import com.seldaro.yxgllib.ui.widget.AdBannerView;
import com.seldaro.yxgllib.ui.widget.BannerWithIndicator;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.PopUpAdDialog;
import com.seldaro.yxgllib.ui.widget.RecommendLiveView;
import com.seldaro.yxgllib.ui.widget.WanbaEggSignDialog;
import com.seldaro.yxgllib.ui.widget.WanbaPublicNumberView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.AnchorBannerListResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the enter-game click handler and as the MessagePage data source, so pull-down calls
 * doRefresh and pull-up calls doLoadMore. It also listens for UI events by numeric id, which reach
 * handleUIEvent.
 */
public class DZBHomeFragment extends BaseFragment implements View.OnClickListener, MessagePage.MessagePageDataSource, UIEventListener {

    /**
     * Message ids handled in onFragmentResult; MSG_ID_REFRESH reloads the newest feed page through
     * loadData(SLIDE_DOWN).
     */
    public static final int MSG_ID_SYNC_FEEDS = 1001;
    public static final int MSG_ID_REFRESH = 1002;

    public static final String ACTION_RECEIVE_LIMIT = "action_receive_limit";

    //经典卡
    public static final int ALL_CARD = 1196;
    /**
     * Together with ALL_CARD, these are the five card-group ids that getCardFroupBadge sends, in
     * this order. Index i of CardGroupNewManager's newest-tid list is paired with the i-th id, so
     * the order must stay in step with that list.
     */
    public static final int CARD_LOW = 1229;
    public static final int CARD_MIDDLE = 1230;
    public static final int CARD_HIGN = 1231;
    public static final int CARD_LEGEND = 1232;


    protected LayoutInflater mInflater;
    protected MessagePage mMessagePage;

    /**
     * Created in initFeedsList during init(), so it is null for the first 350 ms after
     * onCreateView.
     */
    private FeedListAdapter mAdapter;

    // 游戏名称
    protected TextView mGameName;
    // 游戏相关信息
    protected RelativeLayout mRlTop;

    // 进入游戏的按钮
    private ImageView btnEnterGame;

    private AdBannerView mUnderBanner;

    // 公众号View
    private WanbaPublicNumberView mPublicNumberView;

    // 推荐直播View
    private RecommendLiveView mRcommentLiveView;

    // 广告Banner
    private BannerWithIndicator mBanner;

    private View mUderLine;

    /**
     * Set in init() from the family data manager for the configured game id. It stays null if the
     * manager or the struct is missing, and enterGame then does nothing.
     */
    protected CSProto.FamilyStruct mFamilyStruct;

    /**
     * Filled only by refreshRecommendList: the whole list is kept here, and entries are split by
     * action type into the QA list and the article list below.
     */
    private List<CSProto.RecommendStruct> mRecommList = new ArrayList<CSProto.RecommendStruct>();
    private List<CSProto.RecommendStruct> mRecommQAList = new ArrayList<CSProto.RecommendStruct>();
    private List<CSProto.RecommendStruct> mRecommArticleList = new ArrayList<CSProto.RecommendStruct>();

    /**
     * Created only by openRecommandPage, when the user follows no families.
     */
    private WanbaPublicNumberView mPublicView;

    /**
     * -1 means no item is remembered; updateFeedItem resets it to -1 after use.
     */
    private int mClickedPosition = -1;

    /**
     * Paging cursors taken from the last non-empty successful feed reply. loadData sends them for
     * SLIDE_UP requests and sends null for SLIDE_DOWN.
     */
    private CSProto.PagingParam mTopParam;
    private CSProto.PagingParam mBottomParam;

    // 资讯占位
    private View viewRecommendArticleLine;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerEvent();
        mInflater = inflater;
        mRoot = mInflater.inflate(R.layout.dzb_base_homefragment, container, false);
        if (AppEngine.getInstance().getAppConfig().getGameID() == 106) {
            getCardFroupBadge();
        }

        openRecommandPage();

        lazyInit();
        applySkin();

        return mRoot;
    }


    /**
     * Builds one GroupBadge per card-group id, each with num 0. On first launch every lastTid is
     * 0. Otherwise each lastTid comes from CardGroupNewManager's newest tids at the same index, or
     * 0 when that list is null or empty.
     */
    private void getCardFroupBadge() {
        List<CSProto.GroupBadge> groupBadgeList = new ArrayList<CSProto.GroupBadge>();
        List<Integer> groupIdList = new ArrayList<Integer>();
        groupIdList.add(ALL_CARD);
        groupIdList.add(CARD_LOW);
        groupIdList.add(CARD_MIDDLE);
        groupIdList.add(CARD_HIGN);
        groupIdList.add(CARD_LEGEND);

        if (AppEngine.getInstance().getSettings().getIsFirstFlag()) {
            for (int i = 0; i < groupIdList.size(); i++) {
                CSProto.GroupBadge.Builder groupBuilder = CSProto.GroupBadge.newBuilder();
                groupBuilder.setGroupId(groupIdList.get(i));
                groupBuilder.setLastTid(0);
                groupBuilder.setNum(0);
                groupBadgeList.add(groupBuilder.build());
            }
        } else {
            for (int i = 0; i < groupIdList.size(); i++) {
                CSProto.GroupBadge.Builder groupBuilder = CSProto.GroupBadge.newBuilder();
                groupBuilder.setGroupId(groupIdList.get(i));
                if (CardGroupNewManager.getInstance().getNewestTids() != null && CardGroupNewManager.getInstance().getNewestTids().size() != 0) {

                    // Index i reads the manager's list by position. A non-empty list therefore has
                    // to hold at least five entries, in the same order as groupIdList; a shorter
                    // one would throw IndexOutOfBoundsException.
                    groupBuilder.setLastTid((Integer) CardGroupNewManager.getInstance().getNewestTids().get(i));
                } else {
                    groupBuilder.setLastTid(0);
                }

                groupBuilder.setNum(0);
                groupBadgeList.add(groupBuilder.build());
            }
        }


        // The reply is a GetGroupsBadgeSC, handled in the 319 branch of handleHttpResponse.
        HttpHelper.getGroupBadge(mHandler, groupBadgeList);
    }


    /**
     * Each id registered here must also be removed in unRegisterEvent, or the event controller
     * keeps a reference to this fragment after its view is destroyed. handleUIEvent switches on
     * these ids.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1023, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1062, this);
    }


    /**
     * Mirrors registerEvent id for id and is called from onDestroyView.
     */
    private void unRegisterEvent() {

        AppEngine.getInstance().getEventController().removeUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);

        AppEngine.getInstance().getEventController().removeUIEventListener(1023, this);

        AppEngine.getInstance().getEventController().removeUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1062, this);
    }

    /**
     * True only when all four conditions hold: the user follows at least one family, the last
     * check-in was not today, the last alert was not today, and the stored alert time is not later
     * than today. Example: following two families, checked in yesterday and alerted yesterday
     * gives true; pressing either dialog button stores today's time and makes it false until
     * tomorrow.
     */
    private boolean isNeedAlertCheckIn() {
        return AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() != 0
                && !CommonUtils.isToday(AppEngine.getInstance().getSettings().getCheckInTime())
                && !CommonUtils.isToday(AppEngine.getInstance().getSettings().getAlertCheckInTime())
                && !CommonUtils.isAfterOfToday(AppEngine.getInstance().getSettings().getAlertCheckInTime());
    }

    private void remindGoToSign() {
        // Runs one second after init() and shows the dialog only when the login status equals 2
        // and isNeedAlertCheckIn passes. Both buttons store the current time as the alert time,
        // which suppresses the dialog for the rest of the day.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
                    if (isNeedAlertCheckIn()) {
                        final WanbaEggSignDialog dialog = new WanbaEggSignDialog(getContext());
                        dialog.setTitle(R.string.wanba_egg_sign_today);
                        dialog.setMessage(R.string.wanba_egg_sign_today_content);
                        dialog.setPositiveButton(R.string.wanba_egg_sign_today_now, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getContext(), "198", "Sign in");

                                // Without a base activity the click does nothing: no navigation,
                                // no alert time recorded, and the dialog stays open.
                                if (getBaseActivity() != null) {
                                    IntentForwardUtils.gotoGetWanbaDanActivity(getContext());
                                    AppEngine.getInstance().getSettings().setAlertCheckInTime(System.currentTimeMillis());
                                    dialog.dismiss();
                                }
                            }
                        });

                        dialog.setNegativeButton(R.string.wanba_egg_sign_today_cancle, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getContext(), "198", "cancel");

                                AppEngine.getInstance().getSettings().setAlertCheckInTime(System.currentTimeMillis());
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Defers init() by 350 ms on mHandler. Everything wired in init() is null until then, so any
     * reply or event that arrives earlier must null-check those fields.
     */
    private void lazyInit() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 350);

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * The order matters. initHeader must run before refreshBanner and refreshSmallBanner, because
     * those use mBanner, mUnderBanner and mUderLine, and refreshSmallBanner does not null-check
     * them. The number of headers added here also sets the offset subtracted in the item click
     * handler.
     */
    private void init() {
        mPageName = "HomeFragment";
        if (AppEngine.getInstance().getFamilyDataManager() != null) {
            // The family struct is looked up by the configured game id, the same id that loadData
            // requests feeds for.
            mFamilyStruct = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(AppEngine.getInstance().getAppConfig().getGameID());
        }

        btnEnterGame = (ImageView) mRoot.findViewById(R.id.tvEnterGame);
        btnEnterGame.setOnClickListener(this);

        mGameName = (TextView) mRoot.findViewById(R.id.tvName);

        mRlTop = (RelativeLayout) mRoot.findViewById(R.id.rlTop);

        mMessagePage = (MessagePage) mRoot.findViewById(R.id.lscs_messagepage);
        mMessagePage.addHeaderView(initHeader());

        // 如果是定制版需要 添加相关的项目横幅
        View dzbHeaderView = AppEngine.getInstance().getAppConfig().getDZBHeaderView();
        // An optional header supplied by the app config sits between the banner header and the
        // bottom header only when it is non-null, so the header count is either two or three.
        if (dzbHeaderView != null) {
            mMessagePage.addHeaderView(dzbHeaderView);
        }

        mMessagePage.addHeaderView(initBottomHeaderView());

        // Pauses ImageLoader work while the list scrolls and while it flings, and resumes it when
        // scrolling stops.
        mMessagePage.getPullToRefreshable().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        initFeedsList();

        // Shows the ad list already held in memory, before any network reply arrives.
        refreshBanner(AppEngine.getInstance().getMyADDataManager().getAdListInMemoery());
        refreshSmallBanner();
        // Shows feeds stored in FeedsDataManager slot 0. This is the same slot SyncDbRunnable
        // replaces after each successful SLIDE_DOWN reply, so the screen starts with the last
        // first page fetched.
        refreshFeedsList(FeedsDataManager.getFeeds(0), true);

        mMessagePage.setRefreshing();
        mMessagePage.setEmptyViewEnable(false);
        // Follow-up work is staggered after init(): the pop-up ad at 300 ms, push and third-party
        // handling at 400 ms, and the sign reminder at 1000 ms. In total that is roughly 650 to
        // 1350 ms after onCreateView.
        remindGoToSign();
        lazyHandlePushInfo();
        lazyhandleThridPartInfo();
        lazyshowPopUpAdIfNeed();

        // The account-list request is sent with the app engine's common handler rather than this
        // fragment's mHandler.
        loadPublicNumberList();

        applySkin();

    }

    /**
     * 底部头部
     */
    private View initBottomHeaderView() {
        // Inflated with no parent. The bottom header holds the public-account view, the article
        // placeholder line and the fame entry.
        View bottomHeaderView = mInflater.inflate(R.layout.dzb_home_bottom_header_layout, null, false);

        viewRecommendArticleLine = bottomHeaderView.findViewById(R.id.viewRecommendArticleLine);

        // 公众号逻辑
        mPublicNumberView = (WanbaPublicNumberView) bottomHeaderView.findViewById(R.id.wanba_publicnumber);
        // The public-account view is optional in the layout, so its click handler is attached only
        // when it exists.
        if (mPublicNumberView != null) {
            mPublicNumberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentForwardUtils.gotoPublicNumberAccountListActivity(getContext());

                    // When the manager holds accounts, the click shows the first item's title as
                    // the newest article title. The read badge is hidden on every click, whether
                    // or not items exist.
                    if (PublicNumberAccountListManager.getInstance().getAccountItems() != null && PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
                        MobclickAgent.onEvent(getContext(), "213", "SYGZH");
                        mPublicNumberView.setNewestArticleTitle(((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance().getAccountItems().get(0)).getTitle());
                    }

                    mPublicNumberView.setReadBadgeVisible(false);
                }
            });
        }

        View dsShowView = bottomHeaderView.findViewById(R.id.tv_ds_title);
        dsShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "183", "fame_home");
                IntentForwardUtils.gotoDsDetailActivity(getContext());
            }
        });

        return bottomHeaderView;
    }

    /**
     * Hands third-party launch values to the manager 400 ms after init(), once the screen is
     * built.
     */
    private void lazyhandleThridPartInfo() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThridPartOpenWanbaManager.getInstance().handleThridPartValue(getContext());
            }
        }, 400);
    }

    private void lazyshowPopUpAdIfNeed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopUpAdIfNeed();
            }
        }, 300);
    }

    /**
     * Shows the pop-up ad only when an ad for the PopUp place is available. Customized builds
     * always try to show it; other builds do so only when the user follows at least one family.
     * The dialog appears only after the image has loaded. A failed or cancelled load shows nothing
     * and records no show time. Event 1053 calls this directly, without the delay.
     */
    private void showPopUpAdIfNeed() {
        if (AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.PopUp) != null) {

            final CSProto.AdInfo popUpAdInfo = AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.PopUp);
            if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                ImageLoader.getInstance().loadImage(popUpAdInfo.getMainPicUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        PopUpAdDialog popUpAdDialog = new PopUpAdDialog(getContext(), popUpAdInfo, loadedImage);
                        popUpAdDialog.showDialog();

                        // Records when the pop-up was shown; the stored time is kept in the shared
                        // settings.
                        AppEngine.getInstance().getSettings().setShowPopUpTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() != 0) {
                ImageLoader.getInstance().loadImage(popUpAdInfo.getMainPicUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        PopUpAdDialog popUpAdDialog = new PopUpAdDialog(getContext(), popUpAdInfo, loadedImage);
                        popUpAdDialog.showDialog();

                        AppEngine.getInstance().getSettings().setShowPopUpTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

    private void refreshSmallBanner() {
        // The banner and its divider line are shown or hidden together, depending on whether a
        // Banner_Under ad is available.
        if (AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.Banner_Under) != null) {
            mUnderBanner.setVisibility(View.VISIBLE);
            mUderLine.setVisibility(View.VISIBLE);
            mUnderBanner.setAdData(AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.Banner_Under));
        } else {
            mUnderBanner.setVisibility(View.GONE);
            mUderLine.setVisibility(View.GONE);
        }
    }


    private void loadPublicNumberList() {
        // Customized builds ask only for the configured game. Other builds send the game id of
        // each followed family in list order; an empty follow list sends an empty id list. The
        // request uses SLIDE_DOWN with null cursors, asking for the first page.
        List<CSProto.FamilyStruct> followList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
        List<Integer> gameIds = new ArrayList<Integer>();

        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            gameIds.clear();
            gameIds.add(AppEngine.getInstance().getAppConfig().getGameID());
        } else {
            gameIds.clear();
            for (int i = 0; i < followList.size(); i++) {
                // Inserting at index i on a list that already holds i entries appends, so the ids
                // keep the order of followList.
                gameIds.add(i, followList.get(i).getGameId());
            }
        }


        HttpHelper.getPublicNumberAccountList(AppEngine.getInstance().getCommonHandler(), gameIds,
                CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER,
                CSProto.eSlide.SLIDE_DOWN, null, null);
    }

    private void lazyHandlePushInfo() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePushInfo();
            }
        }, 400);

    }

    private void handlePushInfo() {
        // Push data is handled 400 ms after init(), through lazyHandlePushInfo.
        PushManager.getInstance().handlePushInfo(getContext());
    }

    private void loadData(final CSProto.eSlide slide) {

        AppThreadPoolService.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                List<Integer> ids = new ArrayList<Integer>();
                ids.add(AppEngine.getInstance().getAppConfig().getGameID());
                if (ids.size() > 0) {

                    HttpHelper.getRecommendData(mHandler, ids);

                    Random random = new Random();
                    int randomId = ids.get(random.nextInt(ids.size()));
                    if (slide == CSProto.eSlide.SLIDE_DOWN) {
                        HttpHelper.getJingXuanFeedList(mHandler, ids, slide, randomId, null, null);
                    } else {
                        HttpHelper.getJingXuanFeedList(mHandler, ids, slide, randomId, mTopParam, mBottomParam);
                    }
                }
            }
        });
    }

    private void openRecommandPage() {
        // Creates mPublicView only when no families are followed. Clearing the first-launch flag
        // afterwards means only the first creation of this fragment sends zero last-tids in
        // getCardFroupBadge.
        if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() == 0) {
            mPublicView = new WanbaPublicNumberView(getContext());
            mPublicView.setNewestArticleTitle("0");
        }

        AppEngine.getInstance().getSettings().setIsFirstFLag(false);
    }

    private void sendUserAction(int tid, int gameid) {
        // Reports a user action on topic tid for gameid, using the eAction constant whose number
        // is 1; the reply goes to mHandler.
        HttpHelper.sendUserAction(mHandler, tid, CSProto.eAction.valueOf(1), gameid);
    }


    private void sendVideoUserAction(int tid, int gameid) {
        // Same pattern for videos, using the eVideoUserAction constant whose number is 2.
        HttpHelper.sendVideoUserAction(mHandler, tid, CSProto.eVideoUserAction.valueOf(2), gameid);
    }

    private void initFeedsList() {
        // Registers this fragment as the data source, so refresh and load-more gestures call
        // doRefresh and doLoadMore. The empty view is turned off because the page relies on its
        // headers instead.
        mAdapter = new FeedListAdapter(getContext(), true);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        mMessagePage.setUseEmptyView(false);
        mAdapter.setOnMoreClickLintener(new FeedListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreViewClick(View anthorView, final CSProto.FeedItem feedItem, final CSProto.TopicItem topicItem) {

                // The menu order fixes the click positions: position 0 is like, with its label
                // chosen by the topic's liked state, and position 1 is reply. onItemClick maps
                // them back by index.
                List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan,
                        topicItem.getStatusSet().getLiked() ? getString(R.string.showmore_already_zan) : getString(R.string.showmore_zan)));
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply, getString(R.string.showmore_reply)));

                MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, list);
                moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {
                    @Override
                    public void onItemClick(int postion) {
                        if (postion == 0) {
                            support(topicItem);
                        } else if (postion == 1) {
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
                MobclickAgent.onEvent(getContext(), "106", "Feed");

                if (mAdapter != null) {
                    // List positions include the header views. Example: with the banner, custom
                    // and bottom headers, the count is 3, so clicking position 3 opens adapter
                    // item 0; without the custom header, position 2 does. A null item, such as a
                    // click on a header, is ignored.
                    int pos = position - mMessagePage.getHeaderViewsCount();
                    CSProto.FeedItem item = mAdapter.getItem(pos);
                    if (item != null) {
                        // Routing by body type. A community item with a jump URL opens the web
                        // page; a game-dimension item opens the article detail; anything else
                        // opens the community detail. Q&A items open by question id, video items
                        // by vid as a string, and ads follow their click URL. Other types do
                        // nothing.
                        if (item.getType() == CSProto.eBodyType.BODY_TYPE_COMMUNITY) {
                            if (!TextUtils.isEmpty(item.getTopic().getJumpUrl())) {
                                IntentForwardUtils.gotoWebActivity(getContext(), item.getTopic().getJumpUrl());
                            } else if (item.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                                IntentForwardUtils.gotoArticleDetailActivity(getContext(), item.getTopic().getTid(), false);
                            } else {
                                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), item.getTopic().getTid(), item.getTopic().getBrief(), false);
                            }
                        } else if (item.getType() == CSProto.eBodyType.BODY_TYPE_QUORA) {
                            IntentForwardUtils.gotoAskDetail(getContext(), item.getQuestion().getQid(), false);
                        } else if (item.getType() == CSProto.eBodyType.BODY_TYPE_VIDEO) {
                            IntentForwardUtils.gotoVideoWatchingActivity(getContext(), String.valueOf(item.getVideo().getVid()));
                        } else if (item.getType() == CSProto.eBodyType.BODY_TYPE_AD) {
                            IntentForwardUtils.gotoAdLink(getContext(), item.getAdInfo().getClickUrl());
                        }
                    }
                }
            }
        });
    }

    private void reply(CSProto.FeedItem feedItem) {
        // Only logged-in users reach the detail screens. Others are sent to the login flow without
        // navigating. The routing matches the item click, except that the final flag is true here.
        if (LoginManager.getInstance().isLogin()) {
            if (feedItem.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                IntentForwardUtils.gotoArticleDetailActivity(getContext(), feedItem.getTopic().getTid(), true);
            } else {
                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feedItem.getTopic().getTid(), feedItem.getTopic().getBrief(), true);
            }
        } else {
            LoginManager.getInstance().doLogin(getContext());
        }
    }

    private void support(CSProto.TopicItem topicItem) {
        // The checks run in order: already liked shows a toast, no network shows a toast, logged
        // out starts login, and only then is the like sent. The reply lands in the 1006 branch of
        // handleHttpResponse. The item's local liked flag is not changed here.
        if (!topicItem.getStatusSet().getLiked()) {
            if (Utils.isNetworkConnected(getContext())) {
                if (LoginManager.getInstance().isLogin()) {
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


    private View initHeader() {
        // Binds the three banner views used later by refreshBanner and refreshSmallBanner. In
        // resource-limited mode the banner gets an empty list and switching is not started.
        View header = mInflater.inflate(R.layout.daz_home_headerview, null, false);

        mBanner = (BannerWithIndicator) header.findViewById(R.id.home_banner);
        mUnderBanner = (AdBannerView) header.findViewById(R.id.under_ad_banner);
        mUderLine = header.findViewById(R.id.line2);

        mBanner.setActivity(getBaseActivity());
        if (AppEngine.sIsResLimit) {
            List<CSProto.AdStruct> fakeList = new ArrayList<CSProto.AdStruct>();
            mBanner.setBannerInfoList(fakeList);
        } else {
            startBanner();
        }

        return header;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // Stops banner switching while the fragment is paused; onFragmentResume starts it again.
        stopBanner();
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        startBanner();
    }

    private void startBanner() {
        // The null checks matter because resume and pause can fire before init() has created
        // mBanner.
        if (mBanner != null && mBanner.getBanner() != null) {
            mBanner.getBanner().startSwitching();
        }
    }

    private void stopBanner() {
        if (mBanner != null && mBanner.getBanner() != null) {
            mBanner.getBanner().stopSwitching();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the event listeners registered in onCreateView, so no UI event reaches a
        // fragment without a view.
        unRegisterEvent();
    }


    public void refreshBanner(final List<CSProto.AdStruct> list) {
        // A null list, or a call before init() has set mBanner, is ignored. In resource-limited
        // mode an empty list replaces the ads. Otherwise the list is applied and banner ad info is
        // overlaid through refreshBannerAd.
        if (list != null && mBanner != null) {
            if (AppEngine.sIsResLimit) {
                List<CSProto.AdStruct> fakeList = new ArrayList<CSProto.AdStruct>();
                mBanner.setBannerInfoList(fakeList);
            } else {
                mBanner.setBannerInfoList(list);
                refreshBannerAd();
            }
            WLog.d("good", "adList:" + list.size());
        }

    }

    private void refreshFeedsList(List<CSProto.FeedItem> list, boolean newer) {
        // A null or empty cached list only limits the page to pull-from-start, so load-more stays
        // off until a non-empty feed reply sets BOTH. A non-empty list replaces the adapter's
        // data.
        if (list == null || list.size() == 0) {
            mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mAdapter.setDataList(list, true);
        }
        mMessagePage.setLoadingViewEnable(false);
    }

    @Override
    public void handleBroadcast(Message msg) {
        int what = msg.what;
    }

    @Override
    public void onFragmentResult(Message msg) {
        // Results from screens opened from here: MSG_ID_SYNC_FEEDS goes to updateFeedItem, and
        // MSG_ID_REFRESH reloads the newest page.
        if (msg.what == MSG_ID_SYNC_FEEDS) {
            updateFeedItem(msg);
        } else if (msg.what == MSG_ID_REFRESH) {
            loadData(CSProto.eSlide.SLIDE_DOWN);
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // checkNetworkMsg decides between the success path, keyed by msg.arg1 as the command id,
        // and the failure path. Each success branch treats a Ret number of 1 as success.
        if (checkNetworkMsg(msg)) {

            if (msg.arg1 == 300) { // 获取推荐数据
                CSProto.GetRecommendDataSC sc = (CSProto.GetRecommendDataSC) msg.obj;

                // Stores the server refresh time, merges the new ads into the ad data manager,
                // shows the merged list rather than only this reply's ads, and lets the splash
                // manager work out the next splash from the flash list.
                if (sc != null && sc.getRet().getNumber() == 1) {
                    HttpHelper.setRecommendRefreshTime(sc.getRefreshTime());
                    AppEngine.getInstance().getMyADDataManager().addAdList(sc.getAdsList());
                    refreshBanner(AppEngine.getInstance().getMyADDataManager().getAdList());

                    AppEngine.getInstance().getSplashImageManager().calculateNextSplash(sc.getFlashsList());


                }
            } else if (msg.arg1 == 1803) {
                CSProto.GetFeedListSC sc = (CSProto.GetFeedListSC) msg.obj;

                if (sc != null && sc.getRet().getNumber() == 1) {
                    List<CSProto.FeedItem> list = sc.getItemsList();
                    if (list != null && list.size() > 0) {

                        // Only SLIDE_DOWN pages are merged with the home-page feed ads. SLIDE_UP
                        // pages are appended without ads.
                        if (sc.getSlide() == CSProto.eSlide.SLIDE_DOWN) {
                            mAdapter.addDataList(list, sc.getSlide() == CSProto.eSlide.SLIDE_DOWN, AdInfoMananger.getInstance().getFeedAdInfoList(CSProto.eAdPlace.Feed_HomePage));
                        } else {
                            mAdapter.addDataList(list, sc.getSlide() == CSProto.eSlide.SLIDE_DOWN, null);
                        }
                        // After any non-empty page, both pull directions are enabled and the
                        // cursors are replaced, so the next load-more continues from this reply.
                        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                        mMessagePage.completeRefresh(sc.getItemsList().size() > 0, true);
                        mTopParam = sc.getTop();
                        mBottomParam = sc.getBottom();

                        // Persists the page on the thread pool, but only for SLIDE_DOWN, replacing
                        // slot 0 with the newest first page.
                        AppThreadPoolService.getInstance().execute(new SyncDbRunnable(list,
                                sc.getSlide() == CSProto.eSlide.SLIDE_DOWN));
                        mMessagePage.setEmptyViewEnable(false);
                        mMessagePage.completeRefresh(true, true);
                    } else {
                        mMessagePage.completeRefresh(false, true);
                    }
                } else {
                    mMessagePage.completeRefresh(true, false);

                }
            } else if (msg.arg1 == 303) {
                CSProto.PlatFollowUserSC sc = (CSProto.PlatFollowUserSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    // A successful follow reply reloads the newest feed page, which repeats the
                    // recommend data request too.
                    loadData(CSProto.eSlide.SLIDE_DOWN);
                }
            } else if (msg.arg1 == 100008) {
                String bannerJson = (String) msg.obj;
                Gson bannerGson = new Gson();
                AnchorBannerListResult result = bannerGson.fromJson(bannerJson, AnchorBannerListResult.class);
            } else if (msg.arg1 == 1802) { // 获取公众号列表
                CSProto.GetAdvancedUserListSC sc = (CSProto.GetAdvancedUserListSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {

                    // This reads the first item only when the list is not empty. It does not check
                    // whether mPublicNumberView exists, so it depends on init() having run.
                    if (sc.getItemsList().size() != 0) {
                        mPublicNumberView.setPublicNumberContent(((CSProto.AdvancedUserItem) sc.getItemsList().get(0)).getUserInfo(), ((CSProto.AdvancedUserItem) sc.getItemsList().get(0)).getTitle());
                    }
                    // Stores the account list and its cursors in the shared manager. The
                    // public-account click handler and events 1016 and 1062 read the first item
                    // from there.
                    PublicNumberAccountListManager.getInstance().setPublicNumberList(sc.getItemsList());
                    WLog.d("good", "size:" + sc.getItemsList().size());

                    PublicNumberAccountListManager.getInstance().setTopAndBottom(sc.getTop(), sc.getBottom());
                }
            } else if (msg.arg1 == 1006) {
                CSProto.CommunityLikeSC sc = (CSProto.CommunityLikeSC) msg.obj;
                // Only a toast reports the like result; the feed item is not updated.
                if (sc != null && sc.getRet().getNumber() == 1) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.arg1 == 319) {
                CSProto.GetGroupsBadgeSC sc = (CSProto.GetGroupsBadgeSC) msg.obj;

                if (sc != null && sc.getRet().getNumber() == 1) {
                    // An empty badge result returns early and leaves the manager's previous counts
                    // in place.
                    if (sc.getResultsList() == null || sc.getResultsList().size() == 0) {
                        return;
                    } else {
                        CardGroupNewManager.getInstance().setCardGroupsNewNum(sc.getResultsList());
                    }
                }
            }

        } else {
            if (msg.obj != null) {
                // On failure, msg.obj carries the request command id as an Integer.
                int cmd = (Integer) msg.obj;

                // Failures by command id: 301 and 1803 end the pull-to-refresh and show a network
                // error; 321 and 1802 only show the toast; 100008 hides the live view if it
                // exists. Other ids are ignored.
                if (cmd == 301) {
                    mMessagePage.completeRefresh(true, false);
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (cmd == 321) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();

                } else if (cmd == 1803) {
                    mMessagePage.completeRefresh(true, false);
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (cmd == 100008) {
                    if (mRcommentLiveView != null) {
                        mRcommentLiveView.setVisibility(View.GONE);
                    }
                } else if (cmd == 1802) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void insertFeedAd() {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvEnterGame) {
            enterGame();
        }
    }

    private void enterGame() {
        // do enter game
        if (mFamilyStruct == null) {
            return;
        }
        String pkg = Utils.getPackageNameMatchered(getActivity(), mFamilyStruct.getGameIdentifier());
        if (pkg == null) {
            popDownloadDialog();
        } else {
            try {
                Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(pkg);
                startActivity(LaunchIntent);
            } catch (Exception e) {
                e.printStackTrace();
                popDownloadDialog();
            }
        }
    }

    // 弹出对话框，是否下载游戏
    public void popDownloadDialog() {
        // Reads mFamilyStruct without a null check, so callers must make sure it is set, as
        // enterGame does. An empty download URL shows nothing. The dialog cannot be dismissed by
        // back or outside touch. One listener serves both buttons, and only the positive button
        // opens the URL with ACTION_VIEW.
        final String url = mFamilyStruct.getGameDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false).setMessage(R.string.download_game_query).
                    setPositiveButton(R.string.download, listener).setNegativeButton(R.string.cancel, listener);
            builder.create().show();
        }
    }


    private CSProto.GroupStruct getGroupStruct(int groupId) {
        // Linear search of the configured game's groups that returns the first group with a
        // matching id. It returns null when the family struct is missing or no group matches.
        CSProto.FamilyStruct familyStrut = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(AppEngine.getInstance().getAppConfig().getGameID());
        if (familyStrut != null) {
            List<CSProto.GroupStruct> gsList = familyStrut.getGroupsList();
            for (CSProto.GroupStruct struct : gsList) {
                if (struct.getGroupId() == groupId) {
                    return struct;
                }
            }
        }
        return null;
    }


    private void refreshRecommendList(List<CSProto.RecommendStruct> list) {
        // Keeps the passed list itself as mRecommList, then clears and refills the two derived
        // lists by action type number: 2 goes to QA, 3 and 4 go to articles, and anything else is
        // dropped. Example: types [2, 3, 5, 4] give one QA entry and two article entries.
        mRecommList = list;

        if (mRecommQAList != null) {
            mRecommQAList.clear();
        }
        if (mRecommArticleList != null) {
            mRecommArticleList.clear();
        }
        if (list != null && list.size() > 0) {
            for (CSProto.RecommendStruct item : list) {
                int type = item.getActionType().getNumber();
                switch (type) {
                    case 2:
                        mRecommQAList.add(item);
                        break;
                    case 3:
                    case 4:
                        mRecommArticleList.add(item);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    private void updateFeedItem(Message msg) {
        if (mClickedPosition != -1) {
            CSProto.FeedItem item = mAdapter.getItem(mClickedPosition);
            if (item != null) {
                CSProto.FeedStruct data = (CSProto.FeedStruct) (Object) item;
                CSProto.FeedStruct.Builder builder = CSProto.FeedStruct.newBuilder(data);
                builder.setCommentNum(msg.arg1);
                builder.setGoodNum(msg.arg2);
                builder.build();
                mClickedPosition = -1;
            }
        }
    }

    @Override
    public boolean doLoadMore() {
        AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs();
        // Requests the next older page with the stored cursors. It always reports true to the
        // message page.
        loadData(CSProto.eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // A pull-down refresh fetches the newest feed page and recommend data, and requests the
        // anchor banner, whose reply arrives as arg1 100008.
        loadData(CSProto.eSlide.SLIDE_DOWN);
        getGameLiveBanner();
        return true;
    }

    private void getGameLiveBanner() {
        HttpHelper.getAnchorBanner(mHandler, getContext());
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Event 1016 re-applies the stored ad list, refreshes the public-account view from the
        // manager's first item, shows the banner unless resource-limited, and starts a refresh.
        // Event 1023 only refreshes. Event 1053 re-applies banner ad info and the small banner and
        // checks for the pop-up ad at once. Event 1062 only updates the public-account view. The
        // null checks cover events that arrive before init().
        switch (msg.what) {
            case 1016:
                refreshBanner(AppEngine.getInstance().getMyADDataManager().getAdList());

                if (mPublicNumberView != null && PublicNumberAccountListManager.getInstance().getAccountItems() != null && PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
                    mPublicNumberView.setPublicNumberContent(((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance().getAccountItems().get(0)).getUserInfo(),
                            ((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance().getAccountItems().get(0)).getTitle());
                }

                if (!AppEngine.sIsResLimit) {
                    if (mBanner != null) {
                        mBanner.setVisibility(View.VISIBLE);
                    }
                }
                refresh();
                break;
            case 1023:
                refresh();
                break;
            case 1053:
                if (mBanner != null) {
                    refreshBannerAd();
                }
                if (mUnderBanner != null) {
                    refreshSmallBanner();
                }

                showPopUpAdIfNeed();
                break;
            case 1062:
                if (mPublicNumberView != null && PublicNumberAccountListManager.getInstance().getAccountItems() != null && PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
                    mPublicNumberView.setPublicNumberContent(((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance().getAccountItems().get(0)).getUserInfo(),
                            ((CSProto.AdvancedUserItem) PublicNumberAccountListManager.getInstance().getAccountItems().get(0)).getTitle());
                }
                break;
        }
    }

    private void refreshBannerAd() {
        // Overlays ad info only when not resource-limited and the manager has a non-empty banner
        // ad list. An empty list leaves the banner's previous ad info unchanged.
        if (!AppEngine.sIsResLimit) {
            if (mBanner != null && AdInfoMananger.getInstance().getBannerAdInfoList() != null && AdInfoMananger.getInstance().getBannerAdInfoList().size() != 0) {
                mBanner.setAdInfoList(AdInfoMananger.getInstance().getBannerAdInfoList());
            }
        }
    }

    private void refresh() {
        // Null-safe because UI events can call this before init() has bound mMessagePage.
        if (mMessagePage != null) {
            mMessagePage.setRefreshing();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private class SyncDbRunnable implements Runnable {

        private List<CSProto.FeedItem> mFeedList;
        private boolean mNeedSysnDb;

        public SyncDbRunnable(List<CSProto.FeedItem> list, boolean needSysnDb) {
            mFeedList = list;
            mNeedSysnDb = needSysnDb;
        }

        @Override
        public void run() {
            if (mNeedSysnDb) {
                FeedsDataManager.replaceFeedList(mFeedList, 0);
            }
        }
    }
}
