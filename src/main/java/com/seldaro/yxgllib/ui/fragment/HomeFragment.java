/*
 * Runs the home screen: a pull-to-refresh feed list whose header holds a rotating banner, an
 * under-banner ad, a public-account entry and a pager. onCreateView inflates the layout and
 * schedules init on the inherited handler 350 ms later, so the header and list fields stay null
 * until then. Cached ads and feeds are shown first. loadData then asks the server for recommend
 * data and a featured feed page, and the replies come back through handleHttpResponse keyed by
 * command number. Five UI event ids are registered when the view is created and removed in
 * onDestroyView. The sign-in reminder, pop-up ad and first-view overlay are each limited to one
 * showing per day by timestamps kept in the engine settings.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;
import CSProtocol.CSProto.AdInfo;
import CSProtocol.CSProto.AdStruct;
import CSProtocol.CSProto.CommunityLikeSC;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.FeedItem;
import CSProtocol.CSProto.FeedStruct;
import CSProtocol.CSProto.GetAdvancedUserListSC;
import CSProtocol.CSProto.GetFeedListSC;
import CSProtocol.CSProto.GetRecommendDataSC;
import CSProtocol.CSProto.PlatFollowUserSC;
import CSProtocol.CSProto.TagItem;
import CSProtocol.CSProto.TopicItem;
import CSProtocol.CSProto.eAction;
import CSProtocol.CSProto.eAdPlace;
import CSProtocol.CSProto.eAdvancedGroup;
import CSProtocol.CSProto.eBodyDimen;
import CSProtocol.CSProto.eBodyType;
import CSProtocol.CSProto.eSlide;
import CSProtocol.CSProto.eVideoUserAction;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.seldaro.yxgllib.data.PublicNumberAccountListManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.PushManager;
import com.seldaro.yxgllib.manager.ThridPartOpenWanbaManager;
import com.seldaro.yxgllib.ui.adapter.FeedListAdapter;
import com.seldaro.yxgllib.ui.widget.AdBannerView;
import com.seldaro.yxgllib.ui.widget.BannerWithIndicator;
import com.seldaro.yxgllib.ui.widget.HomeZqPager;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.MoreActionView.MoreActionItem;
import com.seldaro.yxgllib.ui.widget.PopUpAdDialog;
import com.seldaro.yxgllib.ui.widget.RecommendLiveView;
import com.seldaro.yxgllib.ui.widget.WanbaEggSignDialog;
import com.seldaro.yxgllib.ui.widget.WanbaPublicNumberView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.MessagePageDataSource;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.OnListViewItemClickListener;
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

public class HomeFragment extends BaseFragment implements OnClickListener, MessagePageDataSource, UIEventListener {

    public static final String ACTION_RECEIVE_LIMIT = "action_receive_limit";
    /**
     * onFragmentResult sends a result with this what value to updateFeedItem.
     */
    public static final int MSG_ID_SYNC_FEEDS = 1001;
    /**
     * A result with this what value reloads the newest feed page (SLIDE_DOWN).
     */
    public static final int MSG_ID_REFRESH = 1002; // 刷新

    private LayoutInflater mInflater;
    private MessagePage mMessagePage;
    private FeedListAdapter mAdapter;
    /**
     * Paging cursors taken from the last successful feed reply (rsp.getTop and rsp.getBottom).
     * loadData sends them only for SLIDE_UP; a SLIDE_DOWN request passes null for both.
     */
    private CSProto.PagingParam mTopParam;
    private CSProto.PagingParam mBottomParam;

    private LinearLayout mRecommArticle;

    // 游戏精灵推荐项
    private List<CSProto.RecommendStruct> mRecommList = new ArrayList<>();
    private List<CSProto.RecommendStruct> mRecommQAList = new ArrayList<>();
    private List<CSProto.RecommendStruct> mRecommArticleList = new ArrayList<>();

    private BannerWithIndicator mBanner;
    private WanbaPublicNumberView mPublicNumberView;
    /**
     * Created only in openRecommandPage when the user follows no circles, and given "0" as its
     * newest article title.
     */
    private WanbaPublicNumberView mPublicView;
    private RecommendLiveView mRcommentLiveView;


    // 资迷
    private HomeZqPager mHomeZqPager;

    private View viewRecommendArticleLine;

    /**
     * -1 means no clicked row. updateFeedItem acts only when the value differs from -1 and puts it
     * back to -1 afterwards.
     */
    private int mClickedPosition = -1;

    /**
     * Overlay shown at most once per day on first init. It hides when tapped or after 3000 ms.
     */
    private ImageView mFristView;

    /**
     * Its visibility follows whether AdInfoMananger has an ad for the Banner_Under place (see
     * refreshSmallBanner).
     */
    private AdBannerView mUnderBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Events are registered before init runs. That is why refresh and the event handlers
        // null-check the views, which may not exist yet.
        registerEvent();
        mInflater = inflater;
        mRoot = inflater.inflate(R.layout.fragment_ptb_home, container, false);
        // Runs while the view is being created, so a user with no followed circles is sent to the
        // recommend page at once, before lazyInit binds any views.
        openRecommandPage();
        lazyInit();
        return mRoot;
    }

    /**
     * Listens for five event ids. handleUIEvent acts on 1016, 1023, 1053 and 1062, and 1015 falls
     * into its default branch. Keep this list in step with unRegisterEvent.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1023, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1062, this);

    }

    /**
     * Removes the same five ids registerEvent added, so a destroyed view gets no further UI
     * events.
     */
    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1023, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1062, this);

    }

    /**
     * True only when the user follows at least one family, has not checked in today, and the
     * reminder time is neither today nor a later day. Example: one followed family, check-in and
     * reminder both stamped yesterday gives true; a reminder stamped today gives false.
     */
    private boolean isNeedAlertCheckIn() {
        return AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() != 0 && !CommonUtils.isToday(AppEngine.getInstance().getSettings().getCheckInTime()) && !CommonUtils.isToday(AppEngine.getInstance().getSettings().getAlertCheckInTime()) && !CommonUtils.isAfterOfToday(AppEngine.getInstance().getSettings().getAlertCheckInTime());
    }

    /**
     * After 1000 ms, shows the sign-in dialog only for login status 2 when isNeedAlertCheckIn
     * holds. Both buttons stamp the reminder time, which stops the dialog from showing again the
     * same day.
     */
    private void remindGoToSign() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2 && isNeedAlertCheckIn()) {
                    final WanbaEggSignDialog dialog = new WanbaEggSignDialog(getContext());
                    dialog.setTitle(R.string.wanba_egg_sign_today);
                    dialog.setMessage(R.string.wanba_egg_sign_today_content);
                    dialog.setPositiveButton(R.string.wanba_egg_sign_today_now, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(getContext(), "198", "Sign in");
                            // With no base activity, the positive button does nothing. The time is
                            // not stamped and the dialog stays open.
                            if (getBaseActivity() != null) {
                                IntentForwardUtils.gotoGetWanbaDanActivity(getContext());
                                AppEngine.getInstance().getSettings().setAlertCheckInTime(System.currentTimeMillis());
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.setNegativeButton(R.string.wanba_egg_sign_today_cancle, new OnClickListener() {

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
        }, 1000);
    }

    /**
     * Delays all view binding by 350 ms after onCreateView returns.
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
     * Order matters here: initHeader must run before refreshBanner and refreshSmallBanner, because
     * those use mBanner and mUnderBanner, and refreshSmallBanner does not null-check them.
     * initFeedsList must create mAdapter before refreshFeedsList adds cached items.
     */
    private void init() {

        mPageName = "HomeFragment";


        mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);
        mFristView = (ImageView) mRoot.findViewById(R.id.fristView);
        mFristView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFristView.setVisibility(View.GONE);
            }
        });
        mMessagePage.addHeaderView(initHeader());


        // The two true flags pause the image loader while the list scrolls and while it flings.
        mMessagePage.getPullToRefreshable().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        initFeedsList();

        // Fills the banner at once from ads held in memory. Fresh ads arrive later with the 300
        // reply.
        refreshBanner(AppEngine.getInstance().getMyADDataManager().getAdListInMemoery());

        // Shows the page-0 feed cache first. SyncDbRunnable writes to the same page number after
        // each SLIDE_DOWN reply.
        refreshFeedsList(FeedsDataManager.getFeeds(0), true);

        refreshSmallBanner();

        startBanner();

        mMessagePage.setRefreshing();

        mMessagePage.setEmptyViewEnable(false);

        remindGoToSign();

        // Runs before the pop-up check, which is scheduled 300 ms later. The ad table is cleared
        // only on a day when no pop-up has been shown yet.
        deleAdData();
        lazyHandlePushInfo();

        lazyhandleThridPartInfo();

        lazyshowPopUpAdIfNeed();

        loadPublicNumberList();

        // The overlay shows only when the stored show time falls before today. The time is stamped
        // right away, so a second init on the same day keeps the overlay hidden.
        if (CommonUtils.isToday(AppEngine.getInstance().getSettings().getPublishShowTime())||CommonUtils.isAfterOfToday(AppEngine.getInstance().getSettings().getPublishShowTime())){
                    mFristView.setVisibility(View.GONE);
        }else {
            mFristView.setVisibility(View.VISIBLE);
            AppEngine.getInstance().getSettings().setPublishShowTime(System.currentTimeMillis());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFristView.setVisibility(View.GONE);
                }
            },3000);
        }


    }

    /**
     * Clears the ad item table unless a pop-up ad was shown today or on a later day. Example: a
     * pop-up stamped yesterday clears the table; one stamped today returns early.
     */
    private void deleAdData() {
        if (CommonUtils.isToday(AppEngine.getInstance().getSettings().getShowPopUpTime()) || CommonUtils.isAfterOfToday(AppEngine.getInstance().getSettings().getShowPopUpTime())) {
            return;
        }
        clearFeeds();
    }

    /**
     * 清空广告条目表
     */
    private static void clearFeeds() {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        // The delete is committed only if setTransactionSuccessful is reached.
        db.beginTransaction();
        try {
            // Any error leaves the table as it was and is ignored; the transaction is always
            // ended.
            db.delete("tb_ad_item_dyread", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }

    }


    /**
     * A null or empty list leaves the adapter untouched and allows only pull-from-start, so
     * load-more is not offered with nothing on screen. Otherwise the items are added with no feed
     * ads. The loading view is turned off in both cases.
     */
    private void refreshFeedsList(List<FeedItem> feedList, boolean clear) {
        if (feedList == null || feedList.size() == 0) {
            mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mAdapter.addDataList(feedList, true, null);
        }
        mMessagePage.setLoadingViewEnable(false);
    }

    /**
     * Third-party launch data is handled 400 ms after init, once the views are bound.
     */
    private void lazyhandleThridPartInfo() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ThridPartOpenWanbaManager.getInstance().handleThridPartValue(getContext());
            }
        }, 400);
    }

    /**
     * 延迟显示弹窗广告
     */

    private void lazyshowPopUpAdIfNeed() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showPopUpAdIfNeed();

            }
        }, 300);
    }
    /**
     * Needs an available pop-up ad and at least one followed family. The dialog opens only after
     * its main picture has loaded. On failure or cancel nothing is shown and the show time is not
     * stamped, so a later call (event 1053 or the next init) tries again. deleAdData reads the
     * stamped time.
     */
    private void showPopUpAdIfNeed() {
        if (AdInfoMananger.getInstance().getAavailableAdInfo(eAdPlace.PopUp) != null) {
            final AdInfo popUpAdInfo = AdInfoMananger.getInstance().getAavailableAdInfo(eAdPlace.PopUp);
            if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() != 0) {
                ImageLoader.getInstance().loadImage(popUpAdInfo.getMainPicUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        final PopUpAdDialog popUpAdDialog = new PopUpAdDialog(getContext(),popUpAdInfo, loadedImage);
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

    /**
     * Sets visibility and content from the same Banner_Under lookup. Called from init and from
     * event 1053.
     */
    private void refreshSmallBanner() {
        if (AdInfoMananger.getInstance().getAavailableAdInfo(eAdPlace.Banner_Under) != null) {
            mUnderBanner.setVisibility(View.VISIBLE);
            mUnderBanner.setAdData(AdInfoMananger.getInstance().getAavailableAdInfo(eAdPlace.Banner_Under));
        } else {
            mUnderBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the game id list from the followed families. A custom build uses only the configured
     * game id instead. The request goes to the engine's common handler rather than this fragment's
     * handler.
     */
    private void loadPublicNumberList() {
        List<FamilyStruct> followedFamilyList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
        List<Integer> gameIds = new ArrayList<>();
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            gameIds.clear();
            gameIds.add(AppEngine.getInstance().getAppConfig().getGameID());
        } else {
            for (int i = 0; i < followedFamilyList.size(); i++) {
                // Inserting at index i appends in order, because the list grows by one on each
                // pass.
                gameIds.add(i, followedFamilyList.get(i).getGameId());
            }
        }
        HttpHelper.getPublicNumberAccountList(AppEngine.getInstance().getCommonHandler(), gameIds, eAdvancedGroup.ADVANCED_GROUP_V_USER, eSlide.SLIDE_DOWN, null, null);

    }


    /**
     * Push data is handled 400 ms after init, once the views are bound.
     */
    private void lazyHandlePushInfo() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handlePushInfo();

            }
        }, 400);
    }


    /**
     * 处理Push信息
     */
    private void handlePushInfo() {
        PushManager.getInstance().handlePushInfo(getContext());
    }

    /**
     * Runs on the thread pool. With followed ids, it requests recommend data (reply 300) and a
     * featured feed list (reply 1803) built around one randomly chosen followed id. Example: ids
     * [5, 9, 12] and nextInt(3) == 1 picks 9. The parameter shadows the enum type name, so
     * eSlide.SLIDE_DOWN still resolves to the enum constant.
     */
    private void loadData(final eSlide eSlide) {
        AppThreadPoolService.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                List<Integer> list = null;
                // With no followed circles nothing is requested and the pull-to-refresh is
                // completed on the handler thread.
                if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs() == null || AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMessagePage != null) {
                                mMessagePage.completeRefresh(false, true);
                            }
                        }
                    });
                    return;
                } else {
                    list = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs();
                }

                if (list.size() > 0) {
                    HttpHelper.getRecommendData(mHandler, list);
                    // get jingxuan feed
                    Random rand = new Random();
                    int randomItem = list.get(rand.nextInt(list.size()));

                    // SLIDE_DOWN fetches the newest page with null cursors. Any other slide
                    // continues from the cursors saved by the last 1803 reply.
                    if (eSlide == eSlide.SLIDE_DOWN) {
                        HttpHelper.getJingXuanFeedList(mHandler, list, eSlide, randomItem, null, null);
                    } else {
                        HttpHelper.getJingXuanFeedList(mHandler, list, eSlide, randomItem, mTopParam, mBottomParam);
                    }
                }

            }
        });
    }


    /**
     * 如果没有关注圈子,直接把用户引到圈子推荐页面
     */
    private void openRecommandPage() {

        // Reads the followed ids before any view is bound. setIsFirstFLag(false) runs whether or
        // not the redirect happens.
        if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() == 0) {
            getBaseActivity().startFragment(new RecommendFollowSpecialAreaFragment(), null);
            mPublicView = new WanbaPublicNumberView(getContext());
            mPublicView.setNewestArticleTitle("0");
        }
        AppEngine.getInstance().getSettings().setIsFirstFLag(false);

    }


    /**
     * 게시물 상호 작용 통계.
     */
    private void sendUserAction(final int tid, final int sys) {
        // Reports action number 1 for topic tid through this fragment's handler.
        HttpHelper.sendUserAction(mHandler, tid, eAction.valueOf(1), sys);
    }

    private void sendVideoUserAction(final int tid, final int sys) {
        // Reports video action number 2 for video tid through this fragment's handler.
        HttpHelper.sendVideoUserAction(mHandler, tid, eVideoUserAction.valueOf(2), sys);
    }

    /**
     * Makes this fragment the list's data source, so its doRefresh and doLoadMore load SLIDE_DOWN
     * and SLIDE_UP pages.
     */
    private void initFeedsList() {
        mAdapter = new FeedListAdapter(getContext(), true);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);
        mMessagePage.setUseEmptyView(false);
        mAdapter.setOnMoreClickLintener(new FeedListAdapter.OnMoreClickListener() {
            @Override
            public void onTabClick(TagItem tagItem) {
                IntentForwardUtils.gotoBrowseTagActivity(getContext(), tagItem);
            }

            @Override
            public void onMoreViewClick(View anthorView, final FeedItem feedItem, final TopicItem topicItem) {
                List<MoreActionItem> moreActionItems = new ArrayList<MoreActionItem>();
                // The like label switches to its "already liked" text when the topic is liked.
                // support then refuses a second like with a toast.
                MoreActionItem goodActionItem = new MoreActionItem(R.drawable.useraction_zan, topicItem.getStatusSet().getLiked() ? getString(R.string.showmore_already_zan) : getString(R.string.showmore_zan));
                MoreActionItem commentItem = new MoreActionItem(R.drawable.useraction_reply, getString(R.string.showmore_reply));
                moreActionItems.add(goodActionItem);
                moreActionItems.add(commentItem);
                MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, moreActionItems);
                moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {
                    @Override
                    public void onItemClick(int postion) {
                        // Positions follow the order the items were added: 0 is like, 1 is reply.
                        switch (postion) {
                            case 0:
                                support(topicItem);
                                break;
                            case 1:
                                reply(feedItem);
                                break;
                        }
                    }
                });

            }
        });
        mMessagePage.setOnListViewItemClickListener(new OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getContext(), "106", "Feed");
                if (mAdapter != null) {
                    // List positions count the header views, so they are shifted to adapter
                    // indexes. Example: with one header, a tap on row 3 reads adapter item 2.
                    position -= mMessagePage.getHeaderViewsCount();
                    FeedItem feedItem = mAdapter.getItem(position);
                    if (feedItem != null) {
                        // A community item with a jump URL opens the web page. Otherwise a
                        // game-dimension item opens article detail and any other opens community
                        // detail. Question, video and ad items each open their own screen.
                        if (feedItem.getType() == eBodyType.BODY_TYPE_COMMUNITY) {
                            if (!TextUtils.isEmpty(feedItem.getTopic().getJumpUrl())) {
                                IntentForwardUtils.gotoWebActivity(getContext(), feedItem.getTopic().getJumpUrl());
                            } else if (feedItem.getDimen() == eBodyDimen.BODY_DIMEN_GAME) {
                                IntentForwardUtils.gotoArticleDetailActivity(getContext(), feedItem.getTopic().getTid(), false);
                            } else {
                                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feedItem.getTopic().getTid(), feedItem.getTopic().getBrief(), false);
                            }
                        } else if (feedItem.getType() == eBodyType.BODY_TYPE_QUORA) {
                            IntentForwardUtils.gotoAskDetail(getContext(), feedItem.getQuestion().getQid(), false);
                        } else if (feedItem.getType() == eBodyType.BODY_TYPE_VIDEO) {
                            IntentForwardUtils.gotoVideoWatchingActivity(getContext(), String.valueOf(feedItem.getVideo().getVid()));
                        } else if (feedItem.getType() == eBodyType.BODY_TYPE_AD) {
                            IntentForwardUtils.gotoAdLink(getContext(), feedItem.getAdInfo().getClickUrl());
                        }
                    }
                }
            }
        });

    }

    /**
     * Opens the same detail screens as a tap on the row, but with true as the last argument. A
     * user who is not logged in is sent to login instead.
     */
    private void reply(FeedItem feedItem) {
        if (LoginManager.getInstance().isLogin()) {
            if (feedItem.getDimen() == eBodyDimen.BODY_DIMEN_GAME) {
                IntentForwardUtils.gotoArticleDetailActivity(getContext(), feedItem.getTopic().getTid(), true);
            } else {
                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feedItem.getTopic().getTid(), feedItem.getTopic().getBrief(), true);
            }
        } else {
            LoginManager.getInstance().doLogin(getContext());
        }
    }

    /**
     * Checks run in order: already liked, then no network, then not logged in. Each shows a toast
     * or starts login. Only when all pass is the like sent; its reply is handled under command
     * 1006.
     */
    private void support(final TopicItem item) {
        if (!item.getStatusSet().getLiked()) {

            if (Utils.isNetworkConnected(getContext())) {
                if (LoginManager.getInstance().isLogin()) {
                    HttpHelper.sendCommunityLike(mHandler, item.getTid());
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
     * Inflated with no parent, because the list attaches it as a header. The pager and the
     * public-number view are null-checked; the banner, the title view and the live view are used
     * without a check.
     */
    private View initHeader() {
        View headerView = mInflater.inflate(R.layout.listheader_ptb_home, null, false);
        mRecommArticle = (LinearLayout) headerView.findViewById(R.id.recommendArticle);
        viewRecommendArticleLine = headerView.findViewById(R.id.viewRecommendArticleLine);
        mBanner = (BannerWithIndicator) headerView.findViewById(R.id.home_banner);
        mPublicNumberView = (WanbaPublicNumberView) headerView.findViewById(R.id.wanba_publicnumber);
        // 资迷
        mHomeZqPager = (HomeZqPager) headerView.findViewById(R.id.zq_pager);
        if (mHomeZqPager != null) {
            mHomeZqPager.setActivity(getBaseActivity());
            mHomeZqPager.refresh();
        }

        View tvDsTitle = headerView.findViewById(R.id.tv_ds_title);
        tvDsTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "183", "fame_home");
                IntentForwardUtils.gotoDsDetailActivity(getContext());
            }
        });
        mUnderBanner = (AdBannerView) headerView.findViewById(R.id.under_ad_banner);
        mBanner.setActivity(getBaseActivity());
        if (mPublicNumberView != null) {
            mPublicNumberView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentForwardUtils.gotoPublicNumberAccountListActivity(getContext());
                    // Opening the account list clears the read badge. When the manager holds
                    // accounts, the first one's title also becomes the newest article title.
                    if (PublicNumberAccountListManager.getInstance().getAccountItems() != null && PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
                        MobclickAgent.onEvent(getContext(), "213", "SYGZH");
                        mPublicNumberView.setNewestArticleTitle(PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getTitle());
                    }
                    mPublicNumberView.setReadBadgeVisible(false);
                }
            });
        }
        mRcommentLiveView = (RecommendLiveView) headerView.findViewById(R.id.recommendLive);
        mRcommentLiveView.setVisibility(View.GONE);

        return headerView;
    }

    /**
     * Stops banner rotation while the fragment is paused. onFragmentResume starts it again.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        stopBanner();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        startBanner();
    }

    private void startBanner() {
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
        unRegisterEvent();
    }

    /**
     * A null list is ignored. When the engine's resource-limit flag is set, the banner gets an
     * empty list and banner ads are skipped. Otherwise it shows the ads and then overlays banner
     * ad infos through refreshBannerAd.
     */
    public void refreshBanner(List<AdStruct> list) {
        if (list != null) {
            if (mBanner != null) {
                if (AppEngine.sIsResLimit) {
                    List<AdStruct> fakeList = new ArrayList<AdStruct>();
                    mBanner.setBannerInfoList(fakeList);
                } else {
                    mBanner.setBannerInfoList(list);
                    refreshBannerAd();
                }
                WLog.d("good", "adList:" + list.size());
            }
        }
    }

    /**
     * Broadcast 3 reloads the newest feed page and refreshes the pager.
     */
    @Override
    public void handleBroadcast(Message msg) {
        switch (msg.what) {
            case 3:
                loadData(eSlide.SLIDE_DOWN);
                if (mHomeZqPager != null) {
                    mHomeZqPager.refresh();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFragmentResult(Message msg) {
        if (msg.what == MSG_ID_SYNC_FEEDS) {
            updateFeedItem(msg);
        } else if (msg.what == MSG_ID_REFRESH) {
            loadData(eSlide.SLIDE_DOWN);
        }
    }

    /**
     * When checkNetworkMsg passes, arg1 holds the command number and obj holds the parsed reply.
     * When it fails, obj holds the command number as an Integer. A ret number of 1 counts as
     * success in every branch.
     */
    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            if (msg.arg1 == 300) {
                GetRecommendDataSC rsp = (GetRecommendDataSC) msg.obj;
                if (rsp != null) {
                    if (rsp.getRet().getNumber() == 1) {
                        // Saves the server's refresh time, merges the returned ads into the ad
                        // manager, redraws the banner from the merged list and works out the next
                        // splash image.
                        HttpHelper.setRecommendRefreshTime(rsp.getRefreshTime());
                        AppEngine.getInstance().getMyADDataManager().addAdList(rsp.getAdsList());
                        refreshBanner(AppEngine.getInstance().getMyADDataManager().getAdList());
                        AppEngine.getInstance().getSplashImageManager().calculateNextSplash(rsp.getFlashsList());
                    }
                }
            } else if (msg.arg1 == 1803) {
                GetFeedListSC rsp = (GetFeedListSC) msg.obj;
                if (rsp != null && rsp.getRet().getNumber() == 1) {
                    List<FeedItem> itemList = rsp.getItemsList();
                    if (itemList != null && itemList.size() > 0) {
                        // Only a SLIDE_DOWN page gets the home-page feed ads mixed in. A SLIDE_UP
                        // page is appended with none.
                        if (rsp.getSlide() == eSlide.SLIDE_DOWN) {
                            mAdapter.addDataList(itemList, rsp.getSlide() == eSlide.SLIDE_DOWN, AdInfoMananger.getInstance().getFeedAdInfoList(eAdPlace.Feed_HomePage));
                        } else {
                            mAdapter.addDataList(itemList, rsp.getSlide() == eSlide.SLIDE_DOWN, null);
                        }
                        // After a non-empty page, both pull directions are enabled, so load-more
                        // becomes available.
                        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                        mMessagePage.completeRefresh(rsp.getItemsList().size() > 0, true);
                        // These cursors drive the next SLIDE_UP request in loadData.
                        mTopParam = rsp.getTop();
                        mBottomParam = rsp.getBottom();
                        // Only a SLIDE_DOWN page replaces the page-0 cache, so the next launch
                        // shows the latest first page. Pages loaded by load-more are not stored.
                        AppThreadPoolService.getInstance().execute(new SyncDbRunnable(itemList, rsp.getSlide() == eSlide.SLIDE_DOWN));
                        mMessagePage.setEmptyViewEnable(false);
                        mMessagePage.completeRefresh(true, true);

                    } else {
                        // A successful reply with no items ends the refresh with false as the
                        // first argument.
                        mMessagePage.completeRefresh(false, true);
                    }

                } else {
                    mMessagePage.completeRefresh(true, false);
                }
            } else if (msg.arg1 == 303) {
                // After a successful follow, the feed reloads from the top.
                PlatFollowUserSC rsp = (PlatFollowUserSC) msg.obj;
                if (rsp != null) {
                    if (rsp.getRet().getNumber() == 1) {
                        loadData(eSlide.SLIDE_DOWN);
                    }
                }

            } else if (msg.arg1 == 100008) {//获取直播URL
                String json = (String) msg.obj;
                Gson gson = new Gson();
                AnchorBannerListResult anchorBannerListResult = gson.fromJson(json, AnchorBannerListResult.class);

            } else if (msg.arg1 == 1802) {
                // Shows the first returned account in the header view, then stores the whole list
                // and its paging cursors in PublicNumberAccountListManager.
                GetAdvancedUserListSC rsq = (GetAdvancedUserListSC) msg.obj;
                if (rsq != null) {
                    if (rsq.getRet().getNumber() == 1) {
                        if (rsq.getItemsList().size() != 0) {
                            mPublicNumberView.setPublicNumberContent(rsq.getItemsList().get(0).getUserInfo(), rsq.getItemsList().get(0).getTitle());
                        }
                        PublicNumberAccountListManager.getInstance().setPublicNumberList(rsq.getItemsList());
                        WLog.d("good", "size:" + rsq.getItemsList().size());
                        PublicNumberAccountListManager.getInstance().setTopAndBottom(rsq.getTop(), rsq.getBottom());
                    }
                }
            } else if (msg.arg1 == 1006) {
                CommunityLikeSC rsp = (CommunityLikeSC) msg.obj;
                if (rsp != null && rsp.getRet().getNumber() == 1) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (msg.obj != null) {

                int msgCommand = (Integer) msg.obj;

                // Feed-related failures (301 and 1803) also end the pull-to-refresh so the list
                // does not stay in its loading state. The other failures only show a toast or hide
                // the live view.
                if (msgCommand == 301) {
                    mMessagePage.completeRefresh(true, false);
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (msgCommand == 321) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (msgCommand == 1803) {
                    mMessagePage.completeRefresh(true, false);
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 100008) {
                    mRcommentLiveView.setVisibility(View.GONE);

                } else if (msgCommand == 1802) {//获取公众号列表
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


    }


    /**
     * Runs on the thread pool, off the UI thread, so the cache write does not block scrolling.
     */
    private class SyncDbRunnable implements Runnable {

        private List<FeedItem> mFeedList;
        private boolean mNeedSysnDb;

        public SyncDbRunnable(List<FeedItem> feedList, boolean needSysnDb) {
            mFeedList = feedList;
            mNeedSysnDb = needSysnDb;
        }

        @Override
        public void run() {
            // The flag is true only for SLIDE_DOWN replies, which are the only pages written to
            // the cache.
            if (mNeedSysnDb) {
                FeedsDataManager.replaceFeedList(mFeedList, 0);
            }
        }
    }

    /**
     * Reads msg.arg1 as the comment count and msg.arg2 as the like count for the clicked row, then
     * resets mClickedPosition. It does nothing when no row is recorded or the adapter has no item
     * at that position.
     */
    private void updateFeedItem(Message msg) {
        if (mClickedPosition != -1) {
            FeedStruct item = (FeedStruct) (Object) mAdapter.getItem(mClickedPosition);
            if (item != null) {
                FeedStruct.Builder builder = FeedStruct.newBuilder(item);
                builder.setCommentNum(msg.arg1);
                builder.setGoodNum(msg.arg2);
                item = builder.build();
                mClickedPosition = -1;
            }
        }
    }

    @Override
    public boolean doLoadMore() {
        AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs();
        loadData(eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        loadData(eSlide.SLIDE_DOWN);
        getGameLiveBanner();//获取游戏直播链接
        return true;
    }

    private void getGameLiveBanner() {
        HttpHelper.getAnchorBanner(mHandler, getContext());
    }

    /**
     * 1016 redraws the banner and the public-number view and then refreshes. 1023 only refreshes.
     * 1053 reapplies the ads. 1062 updates the public-number view from the first stored account.
     */
    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            case 1016:
                refreshBanner(AppEngine.getInstance().getMyADDataManager().getAdList());
                if (mPublicNumberView != null) {
                    if (PublicNumberAccountListManager.getInstance().getAccountItems() != null && PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
                        mPublicNumberView.setPublicNumberContent(PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getUserInfo(), PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getTitle());
                    }
                }
                refresh();
                break;
            case 1023:
                refresh();
                break;
            case 1053:
                // These checks matter because events can arrive before init binds the header
                // views.
                if (mBanner != null) {
                    refreshBannerAd(); //广告banner foot
                }
                if (mUnderBanner != null) {
                    refreshSmallBanner();
                }
                showPopUpAdIfNeed();
                break;
            case 1062:
                if (mPublicNumberView != null) {
                    if (PublicNumberAccountListManager.getInstance().getAccountItems() != null && PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
                        mPublicNumberView.setPublicNumberContent(PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getUserInfo(), PublicNumberAccountListManager.getInstance().getAccountItems().get(0).getTitle());
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing under the resource-limit flag. An empty or null banner ad list leaves the ads
     * already on the banner unchanged.
     */
    private void refreshBannerAd() {
        if (AppEngine.sIsResLimit) {
            return;
        }
        if (mBanner != null) {
            if (AdInfoMananger.getInstance().getBannerAdInfoList() != null && AdInfoMananger.getInstance().getBannerAdInfoList().size() != 0) {
                mBanner.setAdInfoList(AdInfoMananger.getInstance().getBannerAdInfoList());
            }
        }


    }

    /**
     * Each view is null-checked because UI events can call this before init has run.
     */
    private void refresh() {
        if (mHomeZqPager != null) {
            mHomeZqPager.refresh();
        }
        if (mMessagePage != null) {
            mMessagePage.setRefreshing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
