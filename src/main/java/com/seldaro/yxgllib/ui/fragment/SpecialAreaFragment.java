/*
 * Shows one game area as an Activity: a header with a banner, plugin entries, host and steward
 * info and activity rankings, above one pull-to-refresh list that switches between four tabs (the
 * JingXuan feed, videos, community topics and questions). Startup reads the game ids and the first
 * tab from the Intent, builds the header and the four adapters, and then requests the area data
 * and the current tab's list through HttpHelper, with mHandler as the reply target. Replies arrive
 * in handleHttpResponse, keyed on msg.arg1, which fills adapters, stores paging cursors and
 * toggles header sections. mType is the tab index read by requstGetData, doLoadMore,
 * setTypeAdapter and handleUIEvent. mFamilyStruct is set only by a successful area reply and feeds
 * the follow, game launch and download paths, while follow changes run on a pool thread and post
 * their UI feedback back through mHandler.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.data.HideRankingListManager;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.ui.adapter.AskFeedAdapter;
import com.seldaro.yxgllib.ui.adapter.CommunityTopicListAdapter;
import com.seldaro.yxgllib.ui.adapter.FeedListAdapter;
import com.seldaro.yxgllib.ui.adapter.VideoAdapter;
import com.seldaro.yxgllib.ui.widget.BannerWithIndicator;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.PluginView;
import com.seldaro.yxgllib.ui.widget.SpecialAreaAddPublishDialog;
import com.seldaro.yxgllib.ui.widget.SpecialAreaHeadLayout;
import com.seldaro.yxgllib.ui.widget.ZqInfoView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.VideoListResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 专区页
 */
public class SpecialAreaFragment extends NewBaseActivity implements View.OnClickListener,
        MessagePage.MessagePageDataSource, UIEventListener {
    private static final int TYPE_GAMELIST = 1;
    /**
     * ACTIVE_USERS is compared with the activeKind that the ranking header reports; any other kind
     * takes the second ranking branch in initHeader.
     */
    private static final int ACTIVE_USERS = 0;
    private static final int ACTIVE_EXPERT = 1;
    private static final int NEWEST = 2;

    /**
     * Intent extra keys read in getArugment. EXTRA_GAME_ID is the area id used for area, feed,
     * follow and manager requests, while YSX_GAME_ID is sent only with video page queries.
     */
    public static final String GAME_NAME = "game_name";
    public static final String EXTRA_GAME_ID = "game_id"; // intent extra
    public static final String YSX_GAME_ID = "ysx_game_id";
    /**
     * OPEN_TYPE picks the starting tab. The four OPEN_TYPE_* values 0 to 3 are the same indices
     * used as mType, so passing OPEN_TYPE_VIDEO opens the video list directly.
     */
    public static final String OPEN_TYPE = "open_type";
    public static final int OPEN_TYPE_HOME = 0;
    public static final int OPEN_TYPE_VIDEO = 1;
    public static final int OPEN_TYPE_COMMUNITY = 2;
    public static final int OPEN_TYPE_ASK = 3;

    /**
     * These views come either from the inflated list header (llFollow, tvFollow) or from the
     * activity layout (llLogo, tvEnter), and they stay null until init runs from
     * onActivityDisplayFinished.
     */
    private LinearLayout llLogo; // 游戏logo
    private LinearLayout llFollow; // 关注
    private TextView tvFollow; // 关注按钮
    private TextView tvEnter; // 进入游戏

    private TextView tvTitle;
    private RelativeLayout rlTop;
    /**
     * The banner is created with an empty list in init and filled by refreshBanner after the area
     * reply. onPause and onResume stop and restart its switching, and they check for null because
     * init may not have run yet.
     */
    private BannerWithIndicator mBanner;
    private View mBannerParant;
    /**
     * Placeholder inside the header, shown whenever the current tab's adapter is empty after a
     * reply. showFailedView reuses it with a network-error image and a retry click.
     */
    private ImageView mEmptyView;

    /**
     * Pull-to-refresh list that holds the header and whichever adapter setTypeAdapter installed.
     * Because init registers this activity as its data source, it calls back into doRefresh and
     * doLoadMore.
     */
    private MessagePage mMessagePage;

    /**
     * Area id from the Intent, 0 when the extra is missing. It keys the follow state, ranking,
     * manager list and every feed request.
     */
    private int mGameId;
    /**
     * Starts as the Intent name used in the title. handleSpecialAreaInfo replaces it with the
     * server's real game name, and the management screen receives that value.
     */
    private String mGameName;

    private SpecialAreaHeadLayout specialHeaderlayout;
    private ZqInfoView mManagerInfo;
    /**
     * Four-tab strip whose click positions are stored directly as mType.
     */
    private HomePageIndicator mIndicator;
    /**
     * Divider views toggled together with the header sections. mLine, mLine1 and mLine2 follow the
     * ranking block, mLine2 to mLine4 are also hidden with the plugin view, and mLine5 is shown
     * only together with host info.
     */
    private View mLine, mLine1, mLine2, mLine3, mLine4, mLine5;
    private LayoutInflater mInflater;
    /**
     * Second game id, sent as a string in video page requests; it defaults to 0 when the extra is
     * absent.
     */
    private int mYSXGameId;
    private PluginView mPluginView;

    /**
     * Area data from the last successful area reply, null before that. showMoreDialog, enterGame,
     * popDownloadDialog, initTvEnter, customizeUI and the publish button read it, so they expect
     * that reply to have arrived.
     */
    private CSProto.FamilyStruct mFamilyStruct;

    private ImageView mPublish;
    private BaseActivity mActivity;
    private ImageView mMoreAction;
    private LinearLayout mRlFollow;
    private TextView mFollow;
    /**
     * The user's role in this area. handleSpecialAreaInfo takes it from
     * StewardAddJingOrSilenceNumManager, falling back to GAME_POSITION_COMMON, and the host and
     * steward roles block unfollowing in showListDiaLog.
     */
    private CSProto.eGamePosition mPosition;

    private long mPressedBackTime = -1L;

    /**
     * Current tab index from 0 to 3: 0 is the JingXuan feed, 1 video, 2 community and 3 questions,
     * following the cases in requstGetData and setTypeAdapter.
     */
    private int mType = 0;
    private CommunityTopicListAdapter mCommunityAdapter;

    /**
     * Top and bottom paging cursors from the last non-empty community reply. SLIDE_UP requests
     * send them back; SLIDE_DOWN requests send nulls and get the first page.
     */
    private CSProto.PagingParam mCommunityTop, mCommunityBottom;
    private VideoAdapter mVideoAdapter;
    /**
     * Next video page to request. loadVideoList resets it to 0, and setData advances it only when
     * totalCount says more pages exist.
     */
    private int mPageNum = 0;

    private AskFeedAdapter mAskFeedAdapter;
    /**
     * Cursor pair for the question list, stored by handleAskList and sent only with SLIDE_UP
     * requests.
     */
    private CSProto.PagingParam mTopAsk, mBottomAsk;

    private FeedListAdapter mJingXuanAdapter;
    /**
     * Cursor pair for the JingXuan feed, stored by handleFeedList and sent only with SLIDE_UP
     * requests.
     */
    private CSProto.PagingParam mJingTop, mJingBottom;

    /**
     * 专区主播申请人id,用于判断列表是否有新入驻的主播
     */
    private int mManagerApplyUserId = 0;

    /**
     * Expert entry row in the header, with its divider and arrow. Only the question tab (3) makes
     * these visible.
     */
    private TextView mTobeExpert;
    private View mExpertLine;
    private ImageView mExpertJiantou;

    /**
     * Only sets the layout, the convert view and the skin. View lookups and the first requests
     * wait until init, which runs from onActivityDisplayFinished.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specail_zq_detail_layout);
        setConvertView(R.id.specialArea_parent);
        // 皮肤处理
        applySkin();
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        // Every view lookup and the first requests happen here, so fields such as mMessagePage,
        // mBanner and mIndicator are null before this callback.
        init();

        fristGuide();
    }

    /**
     * Shows a one-time intro dialog 200 ms after display while the settings flag is true. The flag
     * is cleared only inside the positive button handler.
     */
    private void fristGuide() {
        if (AppEngine.getInstance().getSettings().isFristUseSpecialAreaDetail()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    final ITOAlertDialog dialog = new ITOAlertDialog(getContext());
                    dialog.setTitle(R.string.frist_use_special_area_detail_title);
                    dialog.setMessage(R.string.frist_use_special_area_detail_content);
                    dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AppEngine.getInstance().getSettings().setFristUseSpecialAreaDetail(false);
                        }
                    });

                    dialog.show();

                }
            }, 200);

        }

    }

    /**
     * Removes the eight UI event listeners that registerEvent added in init, so the event
     * controller stops calling handleUIEvent on this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEvent();

    }

    /**
     * Reads the launch extras. Without an Intent the fields keep their defaults (ids 0, null name,
     * tab 0), and a missing int extra also falls back to 0.
     */
    private void getArugment() {
        if (getIntent() != null) {
            mGameId = getIntent().getIntExtra(EXTRA_GAME_ID, 0);
            mYSXGameId = getIntent().getIntExtra(YSX_GAME_ID, 0);
            mGameName = getIntent().getStringExtra(GAME_NAME);
            mType = getIntent().getIntExtra(OPEN_TYPE, 0);
        }
    }

    /**
     * Action codes for showListDiaLog. Each int array of these is matched position by position to
     * a string array resource.
     */
    private static final int KEY_FOLLOW = 0;
    private static final int KEY_CANCLE_FOLLOW = 1;
    private static final int KEY_START_GAME = 2;
    private static final int KEY_CANCLE = 3;

    /**
     * 头部
     */
    private View initHeader() {
        // Builds the header and wires its controls. It needs mType from getArugment for the
        // initial tab focus. Its listeners use mMessagePage, which init assigns after this method
        // returns, but only when a click happens.
        mInflater = LayoutInflater.from(getContext());
        View header = mInflater.inflate(R.layout.fragement_ptb_specialarea, null);
        mEmptyView = (ImageView) header.findViewById(R.id.special_empty_view);
        mBannerParant = header.findViewById(R.id.bannerPararent);

        mManagerInfo = (ZqInfoView) header.findViewById(R.id.manager_info_view);
        specialHeaderlayout = (SpecialAreaHeadLayout) header.findViewById(R.id.specialheaderlayout);
        specialHeaderlayout.setOnMoreActionClick(new SpecialAreaHeadLayout.OnMoreActiveRankClickListener() {

            @Override
            public void onMoreActiveClick(int activeKind) {
                // ACTIVE_USERS opens the ranking screen with kind 2, and any other kind passes 3,
                // always for mGameId.
                if (activeKind == ACTIVE_USERS)
                    IntentForwardUtils.gotoActiveRankingActivity(getContext(), mGameId, 2);
                else
                    IntentForwardUtils.gotoActiveRankingActivity(getContext(), mGameId, 3);
            }

            @Override
            public void onItemClick(CSProto.StForumUser user) {
                // Opens the tapped user's profile, passing the user id, the YSX uid converted to a
                // string and the numeric value of the user flag.
                if (user != null) {
                    IntentForwardUtils.gotoUserCenterActivity(getContext(), user.getUserId(),
                            String.valueOf(user.getYsxUid()), user.getUserFlag().getNumber(), 0);
                }
            }
        });
        mLine = header.findViewById(R.id.line);
        mLine1 = header.findViewById(R.id.line1);
        mLine2 = header.findViewById(R.id.line2);
        mLine3 = header.findViewById(R.id.line3);
        mLine4 = header.findViewById(R.id.line4);
        mLine5 = header.findViewById(R.id.line5);
        mPluginView = (PluginView) header.findViewById(R.id.puginview);
        // Tab titles. The indicator's click position becomes mType as is, so this array's order
        // must follow the 0 to 3 cases of requstGetData and setTypeAdapter.
        String[] HomeTitle = getResources().getStringArray(R.array.home_categry);
        mIndicator = (HomePageIndicator) header.findViewById(R.id.pagerindicator);
        mTobeExpert = (TextView) header.findViewById(R.id.tobeExpert);
        mTobeExpert.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentForwardUtils.gotoBecomeExpertActivity(getContext());
            }
        });
        mExpertLine = header.findViewById(R.id.expertLine);
        mExpertJiantou = (ImageView) header.findViewById(R.id.expertJiantou);
        // The indicator's second divider line follows the live flag from IsNeedShowLiveManaget.
        if (IsNeedShowLiveManaget.getInstance().getIsNeedShowLive()) {
            mIndicator.setlineTwoVisible(true);
        } else {
            mIndicator.setlineTwoVisible(false);
        }
        mIndicator.setTitle(HomeTitle);
        mIndicator.setFontSize(12, 12);
        mIndicator.setFocus(mType);

        mIndicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {

            @Override
            public void onItemClick(int postion) {
                // Tab switch. The PULL_FROM_END mode set first is replaced with BOTH by
                // setTypeAdapter. The empty placeholder is hidden, and the new tab loads from its
                // first page behind a progress dialog that handleHttpResponse removes.
                mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
                mIndicator.setFocus(postion);
                mType = postion;
                mEmptyView.setVisibility(View.GONE);
                setTypeAdapter(mType);
                showProgressDialog();
                requstGetData(mType);
            }
        });

        llFollow = (LinearLayout) header.findViewById(R.id.llFollow);
        tvFollow = (TextView) header.findViewById(R.id.tvFollow);
        tvFollow.setOnClickListener(this);

        return header;
    }

    /**
     * Starts a first-page load for a tab: SLIDE_DOWN with no cursors for the three cursor-based
     * lists, and page 0 for videos. An index outside 0 to 3 requests nothing.
     */
    private void requstGetData(int type) {
        switch (type) {
            case 0:
                loadJIngxuanList(CSProto.eSlide.SLIDE_DOWN);
                break;
            case 1:
                loadVideoList();
                break;
            case 2:
                loadCommunityTopicList(CSProto.eSlide.SLIDE_DOWN);
                break;
            case 3:
                loadAskList(CSProto.eSlide.SLIDE_DOWN);
                break;
        }
    }

    /**
     * Resetting mPageNum to 0 makes setData replace the video rows instead of adding to them.
     */
    private void loadVideoList() {
        mPageNum = 0;
        HttpHelper.getVideoByGame(mHandler, getContext(),
                String.valueOf(mYSXGameId), null, String.valueOf(mPageNum));
    }

    /**
     * Unlike loadVideoList, this keeps mPageNum, which setData advanced after the previous page
     * reported more results.
     */
    private void loadMoreVideoList() {
        HttpHelper.getVideoByGame(mHandler, getContext(),
                String.valueOf(mYSXGameId), null, String.valueOf(mPageNum));
    }

    /**
     * The id list holds only mGameId, so random.nextInt(1) always returns 0 and dimen is always
     * mGameId. SLIDE_DOWN sends null cursors; SLIDE_UP sends the pair stored by handleFeedList.
     */
    private void loadJIngxuanList(CSProto.eSlide slide) {
        List<Integer> gameIds = new ArrayList<Integer>();
        gameIds.add(mGameId);
        Random random = new Random();
        int dimen = gameIds.get(random.nextInt(gameIds.size()));
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getJingXuanFeedList(mHandler, gameIds, slide, dimen, null, null);
        } else {
            HttpHelper.getJingXuanFeedList(mHandler, gameIds, slide, dimen, mJingTop, mJingBottom);
        }

    }

    /**
     * Question list for this one game in SCREENING_MODE_NEWEST. SLIDE_UP continues from mTopAsk
     * and mBottomAsk, and the reply arrives as arg1 1206.
     */
    private void loadAskList(CSProto.eSlide slide) {
        List<Integer> gameIds = new ArrayList<Integer>();
        gameIds.add(mGameId);
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getAskFeedList(mHandler,
                    CSProto.eScreeningMode.SCREENING_MODE_NEWEST, gameIds, slide, null, null);

        } else {
            HttpHelper.getAskFeedList(mHandler,
                    CSProto.eScreeningMode.SCREENING_MODE_NEWEST, gameIds, slide, mTopAsk,
                    mBottomAsk);
        }

    }

    /**
     * Community topics for this one game in SCREENING_MODE_NEWEST. SLIDE_UP continues from
     * mCommunityTop and mCommunityBottom, and the reply arrives as arg1 1007.
     */
    private void loadCommunityTopicList(CSProto.eSlide slide) {
        List<Integer> gameIds = new ArrayList<Integer>();
        gameIds.add(mGameId);
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getTopicTieList(mHandler, slide,
                    CSProto.eScreeningMode.SCREENING_MODE_NEWEST, gameIds, null, null);
        } else {
            HttpHelper.getTopicTieList(mHandler, slide,
                    CSProto.eScreeningMode.SCREENING_MODE_NEWEST, gameIds, mCommunityTop,
                    mCommunityBottom);
        }

    }

    /**
     * Installs one tab's adapter, refresh mode and item click handler on mMessagePage, and logs an
     * analytics event. It neither changes mType nor loads data, so callers set mType and request
     * data themselves.
     */
    private void setTypeAdapter(int type) {
        switch (type) {
            case 0:
                MobclickAgent.onEvent(getContext(), "224", "jingxuan");
                mTobeExpert.setVisibility(View.GONE);
                mExpertLine.setVisibility(View.GONE);
                mExpertJiantou.setVisibility(View.GONE);
                mMessagePage.setAdapter(mJingXuanAdapter);
                // 设置列表的刷新模式
                mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                // 设置内容区域的点击事件
                mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

                    @Override
                    public void onListViewItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (mJingXuanAdapter != null) {
                            // List positions include header views, so subtracting
                            // getHeaderViewsCount gives the adapter index. For example, if the
                            // list reports one header view, the first feed row at position 1 maps
                            // to item 0.
                            int pos = position - mMessagePage.getHeaderViewsCount();
                            CSProto.FeedItem item = mJingXuanAdapter.getItem(pos);
                            if (item != null) {
                                // Community items open their jump URL in a web page when one is
                                // present. Otherwise, items with the game dimension open as
                                // articles and all others open as community detail.
                                if (item.getType() == CSProto.eBodyType.BODY_TYPE_COMMUNITY) {
                                    if (!TextUtils.isEmpty(item.getTopic().getJumpUrl())) {
                                        IntentForwardUtils.gotoWebActivity(getContext(), item
                                                .getTopic().getJumpUrl());
                                    } else {
                                        if (item.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                                            IntentForwardUtils.gotoArticleDetailActivity(
                                                    getContext(), item.getTopic().getTid(), false);
                                        } else {
                                            IntentForwardUtils.gotoCommunityDetailActivity(
                                                    getContext(), item.getTopic().getTid(), item
                                                            .getTopic().getBrief(), false);
                                        }
                                    }

                                } else if (item.getType() == CSProto.eBodyType.BODY_TYPE_QUORA) {
                                    // Question items open their detail, video items open the
                                    // player by video id, and ad items open their click URL. Any
                                    // other body type does nothing.
                                    IntentForwardUtils.gotoAskDetail(getContext(), item
                                            .getQuestion().getQid(), false);
                                } else if (item.getType() == CSProto.eBodyType.BODY_TYPE_VIDEO) {
                                    IntentForwardUtils.gotoVideoWatchingActivity(getContext(),
                                            String.valueOf(item.getVideo().getVid()));
                                } else if (item.getType() == CSProto.eBodyType.BODY_TYPE_AD) {
                                    IntentForwardUtils.gotoAdLink(getContext(), item.getAdInfo()
                                            .getClickUrl());
                                }
                            }

                        }

                    }
                });
                break;
            case 1:
                MobclickAgent.onEvent(getContext(), "224", "video");
                mTobeExpert.setVisibility(View.GONE);
                mExpertLine.setVisibility(View.GONE);
                mExpertJiantou.setVisibility(View.GONE);
                mMessagePage.setAdapter(mVideoAdapter);
                // 设置列表的刷新模式
                mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                // 设置内容区域的点击事件
                mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

                    @Override
                    public void onListViewItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Taps on header views give a negative index and are ignored.
                        int pos = position - mMessagePage.getHeaderViewsCount();
                        if (pos >= 0) {
                            Video video = mVideoAdapter.getItem(pos);
                            IntentForwardUtils.gotoVideoWatchingActivity(getContext(), video);
                        }
                    }
                });
                break;
            case 2:
                MobclickAgent.onEvent(getContext(), "224", "community");
                mTobeExpert.setVisibility(View.GONE);
                mExpertLine.setVisibility(View.GONE);
                mExpertJiantou.setVisibility(View.GONE);
                mMessagePage.setAdapter(mCommunityAdapter);
                // 设置列表的刷新模式
                mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                // 设置内容区域的点击事件
                mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

                    @Override
                    public void onListViewItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Taps on header rows are skipped. A non-empty jump URL opens the web
                        // page; otherwise the topic opens in community detail.
                        if (position >= mMessagePage.getHeaderViewsCount()) {
                            CSProto.FeedItem item = mCommunityAdapter
                                    .getItem(position - mMessagePage.getHeaderViewsCount());
                            if (!TextUtils.isEmpty(item.getTopic().getJumpUrl())) {
                                IntentForwardUtils.gotoWebActivity(getContext(), item.getTopic()
                                        .getJumpUrl());
                            } else {

                                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), item
                                        .getTopic().getTid(), item.getTopic().getBrief(), false);
                            }
                        }

                    }
                });
                break;
            case 3:
                MobclickAgent.onEvent(getContext(), "224", "ask");
                // The question tab is the only one that shows the expert entry row, its divider
                // and its arrow; the other three cases hide them.
                mTobeExpert.setVisibility(View.VISIBLE);
                mExpertLine.setVisibility(View.VISIBLE);
                mExpertJiantou.setVisibility(View.VISIBLE);
                mMessagePage.setAdapter(mAskFeedAdapter);
                // 设置列表的刷新模式
                mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                // 设置内容区域的点击事件
                mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

                    @Override
                    public void onListViewItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (position >= mMessagePage.getHeaderViewsCount()) {

                            CSProto.QuestionItem item = mAskFeedAdapter
                                    .getItem(position - mMessagePage.getHeaderViewsCount());
                            IntentForwardUtils.gotoAskDetail(getContext(), item.getQid(), false);
                        }

                    }
                });
                break;
        }

    }

    /**
     * Order matters here. Extras are read before the header so the tab focus is right. The header
     * and adapters exist before setTypeAdapter, which uses mTobeExpert and the adapters. The
     * banner is set up before getSpecialAreaInfo, whose reply fills it.
     */
    private void init() {
        mPageName = SpecialAreaFragment.class.getSimpleName();
        // Registration here pairs with unRegisterEvent in onDestroy.
        registerEvent();

        getArugment();
        loadUsersRankList(CSProto.eRankType.RANK_TYPE_ACTIVE_USER);
        View header = initHeader();

        initAdapter();

        mMoreAction = (ImageView) findViewById(R.id.moreAction);
        mRlFollow = (LinearLayout) findViewById(R.id.llFollow);
        mFollow = (TextView) findViewById(R.id.tvFollow);
        mPublish = (ImageView) findViewById(R.id.publish);
        mMessagePage = (MessagePage) findViewById(R.id.messagepage);
        // The header becomes the list's first rows, which is why every item click handler
        // subtracts getHeaderViewsCount.
        mMessagePage.addHeaderView(header);
        // From here on, MessagePage drives loading through doRefresh and doLoadMore.
        mMessagePage.setDataSource(this);
        mMessagePage.setUseEmptyView(false);
        setTypeAdapter(mType);
        llLogo = (LinearLayout) findViewById(R.id.llLogo);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(String.format(getString(R.string.zq_title), mGameName));
        llLogo.setOnClickListener(this);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        tvEnter = (TextView) findViewById(R.id.tvEnter);
        mBanner = (BannerWithIndicator) findViewById(R.id.bannerIndicator);
        mBanner.setBannerInfoList(new ArrayList<CSProto.AdStruct>());
        mBanner.setActivity(getContext());
        // The manager application list is requested only when the stored role for this game is
        // GAME_POSITION_HOST. Its 1610 reply decides the badge on mManagerInfo.
        if (StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(mGameId) != null
                && StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(mGameId)
                        .getPosition() == CSProto.eGamePosition.GAME_POSITION_HOST) {
            getManagerCheckList();
        }
        getSpecialAreaInfo();
        // Starts the first load of the current tab through the data source callbacks, alongside
        // the area request above.
        mMessagePage.performRefresh();
    }

    private void getManagerCheckList() {
        HttpHelper.getManagerCheckList(mHandler, mGameId, CSProto.eSlide.SLIDE_DOWN, null, null,
                CSProto.eApplyStatus.APPLY_STATUS_ALL);
    }

    /**
     * Passes the app-wide banner ads to the banner unless AppEngine.sIsResLimit is set.
     */
    private void refreshBannerAd() {
        if (!AppEngine.sIsResLimit) {
            mBanner.setAdInfoList(AdInfoMananger.getInstance().getBannerAdInfoList());

        }

    }

    /**
     * Builds the more-actions sheet. Under sIsResLimit, or when the game is neither installed nor
     * has a download URL, only follow or unfollow is offered; otherwise the start-game action
     * follows it. The follow or unfollow label depends on whether mGameId is in the followed id
     * list.
     */
    private void showMoreDialog() {
        String pkgName = Utils.getPackageNameMatchered(getContext(),
                mFamilyStruct.getGameIdentifier());
        final String url = mFamilyStruct.getGameDownloadUrl();

        if (AppEngine.sIsResLimit || (pkgName == null && TextUtils.isEmpty(url))) {
            if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs()
                    .contains(mGameId)) {
                int[] actions = new int[] {
                        KEY_CANCLE_FOLLOW
                };
                showListDiaLog(getResources()
                        .getStringArray(R.array.special_area_cancle_follow), actions);
            } else {
                int[] actions = new int[] {
                        KEY_FOLLOW
                };
                showListDiaLog(getResources().getStringArray(R.array.special_area_follow), actions);
            }

        } else {

            if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs()
                    .contains(mGameId)) {
                showListDiaLog(getResources()
                        .getStringArray(R.array.special_area_enter_game_and_cancle_follow),
                        new int[] {
                                KEY_CANCLE_FOLLOW, KEY_START_GAME
                        });
            } else {
                showListDiaLog(getResources()
                        .getStringArray(R.array.special_area_enter_game_and_follow), new int[] {
                        KEY_FOLLOW, KEY_START_GAME
                });
            }
        }

    }

    /**
     * Labels and actions are paired by index, so a length mismatch shows nothing. Example: labels
     * from special_area_enter_game_and_follow with actions {KEY_FOLLOW, KEY_START_GAME}; tapping
     * row 1 reads actions[1] and calls enterGame.
     */
    private void showListDiaLog(final String[] stringArray, final int[] actions) {

        if (stringArray.length != actions.length) {
            return;
        }
        final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
        BottomlistDialog.setData(stringArray);
        BottomlistDialog.show();

        BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {

            @Override
            public void onContentItemClick(int position) {
                int action = actions[position];
                if (action == KEY_FOLLOW) {
                    MobclickAgent.onEvent(getContext(), "115", "ZQXQ");
                    followZqGame(mFamilyStruct);

                } else if (action == KEY_CANCLE_FOLLOW) {
                    // Unfollowing is refused while one or fewer areas are followed, and for hosts
                    // and stewards (mPosition). Only when neither applies does cancleFollowZqGame
                    // run.
                    if (AppEngine.getInstance().getFamilyDataManager()
                            .getFollowedFamilies(true, true).size() <= 1) {

                        Toast.makeText(
                                getContext(),
                                WBApplication.getSelf().getString(
                                        R.string.please_pay_attention_to_at_least_one_game_area),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (mPosition == CSProto.eGamePosition.GAME_POSITION_STEWARD
                                || mPosition == CSProto.eGamePosition.GAME_POSITION_HOST) {
                            Toast.makeText(
                                    getContext(),
                                    WBApplication.getSelf().getString(
                                            R.string.steward_host_cant_cancle_follow),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            cancleFollowZqGame(mGameId);
                        }
                    }

                } else if (action == KEY_START_GAME) {
                    enterGame();
                } else {
                    // Any other action code only dismisses the sheet.
                    BottomlistDialog.dismiss();
                }
            }
        });
    }

    /**
     * 取消关注游戏分区专区
     */
    private void cancleFollowZqGame(final int mGameId) {
        // The local unfollow, the analytics event and the sync request run on a pool thread, and
        // the UI work is posted back through mHandler. Only this one id is sent with follow false,
        // while followZqGame sends the whole followed list. The parameter shadows the field, and
        // callers pass the field's value.
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(getContext(), "115", "ZQLB");
                AppEngine.getInstance().getFamilyDataManager().unfollowFamily(mFamilyStruct);
                List<Integer> gameIds = new ArrayList<Integer>();
                gameIds.add(mGameId);
                syncFollowZq(gameIds, false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                        // Both 100 ms callbacks are posted together with the same delay and run in
                        // posting order. So the toast, the dispatch of event 1023 and hiding the
                        // follow bar all happen before the progress dialog is removed.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        getContext(),
                                        String.format(getString(R.string.cancle_follow_zq_suc),
                                                mFamilyStruct.getGameRealName()),
                                        Toast.LENGTH_LONG).show();
                                Message message = AppEngine.getInstance().getEventDispatcher()
                                        .obtainMessage(1023);
                                AppEngine.getInstance().getEventDispatcher()
                                        .dispatchMessage(message);
                                mRlFollow.setVisibility(View.GONE);
                            }
                        }, 100);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                removeProgressDialog();

                            }
                        }, 100);
                    }
                });

            }
        });
    }

    /**
     * The reply comes back as arg1 1606 and goes to handleSpecialAreaInfo. The same request is
     * repeated on UI events 1047 and 1049 and from the failed-view retry.
     */
    private void getSpecialAreaInfo() {
        HttpHelper.getSpecialAreaInfo(mHandler, mGameId);
    }

    /**
     * Creates all four adapters once. Tab switches only swap them on mMessagePage, so each adapter
     * keeps its rows and cursors across switches.
     */
    private void initAdapter() {
        mJingXuanAdapter = new FeedListAdapter(getContext(), false);
        mVideoAdapter = new VideoAdapter(getContext());
        mCommunityAdapter = new CommunityTopicListAdapter(getContext(), true);
        mAskFeedAdapter = new AskFeedAdapter(getContext());
        mJingXuanAdapter.setOnMoreClickLintener(new FeedListAdapter.OnMoreClickListener() {

            @Override
            public void onMoreViewClick(View anthorView, final CSProto.FeedItem feedItem,
                    final CSProto.TopicItem topicItem) {
                // The like label depends on the topic's liked flag. Menu index 0 is like and 1 is
                // reply, matching the checks in onItemClick below.
                List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan, topicItem.getStatusSet()
                        .getLiked() ? getString(R.string.showmore_already_zan)
                        : getString(R.string.showmore_zan)));
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
                        getString(R.string.showmore_reply)));
                MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, list);
                moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {

                    @Override
                    public void onItemClick(int postion) {
                        if (postion == 0) {
                            support(topicItem);
                        } else if (postion == 1) {
                            replyJingxuan(feedItem);
                        }

                    }
                });

            }

            @Override
            public void onTabClick(CSProto.TagItem tagItem) {
                IntentForwardUtils.gotoBrowseTagActivity(getContext(), tagItem);
            }

        });
        mVideoAdapter.setOnItemClick(new VideoAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Video video) {
                VideoWatchingActivity.active(getContext(), video);
            }
        });
        mCommunityAdapter.setOnMoreClickLintener(new CommunityTopicListAdapter.OnMoreClickListener() {

            @Override
            public void onMoreViewClick(View anthorView, final CSProto.TopicItem feed) {
                List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan, feed.getStatusSet()
                        .getLiked() ? getString(R.string.showmore_already_zan)
                        : getString(R.string.showmore_zan)));
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply,
                        getString(R.string.showmore_reply)));
                // The delete entry, index 2, is added only when the topic's author id equals the
                // signed-in user's id from settings.
                if (feed.getUserInfo().getUserId() == AppEngine.getInstance().getSettings()
                        .getUserId()) {
                    list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete,
                            getString(R.string.msg_center_del)));
                }
                MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, list);
                moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {

                    @Override
                    public void onItemClick(int postion) {
                        if (postion == 0) {

                            support(feed);

                        } else if (postion == 1) {
                            reply(feed);
                        } else if (postion == 2) {
                            // Confirming sends a delete request behind a progress dialog. Its 1808
                            // reply removes the row in handleDeleteTopic, using the id carried in
                            // the response.
                            DialogUtils.show2BtnDialog(getContext(),
                                    getString(R.string.sure_for_delete),
                                    getString(R.string.sure_to_delete), getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showProgressDialog();
                                            HttpHelper.deleteContent(
                                                    mHandler,
                                                    CSProto.eDataLayer.DATA_LAYER_1,
                                                    feed.getTid(),
                                                    feed.getGameInfo().getGameId(),
                                                    CSProto.eBodyType.BODY_TYPE_COMMUNITY);
                                            dialog.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });

            }

            @Override
            public void onTabClick(CSProto.TagItem tagItem) {
                IntentForwardUtils.gotoBrowseTagActivity(getContext(), tagItem);
            }
        });
    }

    /**
     * Opens the item's detail with the reply flag set, choosing article detail for game-dimension
     * items as the JingXuan click handler does. Users who are logged out are sent to login
     * instead.
     */
    private void replyJingxuan(CSProto.FeedItem feedItem) {
        if (LoginManager.getInstance().isLogin()) {
            if (feedItem.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                IntentForwardUtils.gotoArticleDetailActivity(getContext(), feedItem.getTopic()
                        .getTid(), true);
            } else {
                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feedItem.getTopic()
                        .getTid(), feedItem.getTopic().getBrief(), true);
            }
        } else {
            LoginManager.getInstance().doLogin(getContext());
        }
    }

    /**
     * Opens community detail with the reply flag set when logged in; otherwise starts login.
     */
    private void reply(CSProto.TopicItem feed) {

        if (LoginManager.getInstance().isLogin()) {
            IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feed.getTid(),
                    feed.getBrief(), true);
        } else {

            LoginManager.getInstance().doLogin(getContext());
        }

    }

    /**
     * Does nothing for topics already liked. Otherwise it needs a connection and a login. The like
     * request is sent and mCommunityAdapter is marked right away, before the 1006 reply, which
     * only shows a success or failure toast.
     */
    private void support(CSProto.TopicItem feed) {
        if (!feed.getStatusSet().getLiked()) {
            if (Utils.isNetworkConnected(getContext())) {
                if (LoginManager.getInstance().isLogin()) {
                    HttpHelper.sendCommunityLike(mHandler, feed.getTid());
                    mCommunityAdapter.updateLikeStatus(feed.getTid());

                } else {
                    LoginManager.getInstance().doLogin(getContext());
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Hides the plugin view and its dividers when there is no area data, no groups, or no group
     * flagged for the home page. Otherwise it sizes the view with CommonUtils.getPluginViewHeight
     * and passes the area data. Example: three groups flagged false, true, false give gsList
     * [false, true, false], which contains true, so the view is shown.
     */
    private void initPluginView() {
        if (mFamilyStruct == null || mFamilyStruct.getGroupsList() == null
                || mFamilyStruct.getGroupsList().size() == 0) {
            hidePluginView();
        } else {
            List<Boolean> gsList = new ArrayList<Boolean>();
            for (int i = 0; i < mFamilyStruct.getGroupsList().size(); i++) {
                CSProto.GroupStruct gs = mFamilyStruct.getGroupsList().get(i);
                gsList.add(i, gs.getBHomePageShow());
            }
            if (!gsList.contains(true)) {
                hidePluginView();
            } else {
                int height = CommonUtils.getPluginViewHeight(getContext());
                mPluginView.getLayoutParams().height = height;
                mPluginView.setData(mFamilyStruct, getContext(), false, false);
            }
        }
    }

    /**
     * Also hides mLine2 to mLine4. mLine2 is toggled again by initActiveRanking, which
     * handleSpecialAreaInfo calls later, so the ranking state decides it last.
     */
    private void hidePluginView() {
        mLine2.setVisibility(View.GONE);
        mLine3.setVisibility(View.GONE);
        mLine4.setVisibility(View.GONE);
        mPluginView.setVisibility(View.GONE);
    }

    private void loadUsersRankList(CSProto.eRankType rankType) {

    }

    /**
     * 自定义界面属性
     */
    private void customizeUI() {
        // 要显示的背景图片
        DisplayImageOptions bgOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // 要显示的LOGO图片
        DisplayImageOptions logoOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_back_zq)
                .showImageOnFail(R.drawable.icon_back_zq)
                .showImageOnLoading(R.drawable.icon_back_zq).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Title colors are stored without a leading '#', which is added before parsing. A
        // malformed value makes Color.parseColor throw; the exception is caught, and if the font
        // color fails, the background color is left unset.
        CSProto.GameSpecialConf conf = mFamilyStruct.getConfs();
        String titleFontColor = conf.getTitleFontColor();
        String titleBgColor = conf.getTitleBgColor();
        try {
            if (!TextUtils.isEmpty(titleFontColor)) {
                tvTitle.setTextColor(Color.parseColor("#" + titleFontColor));
            }
            if (!TextUtils.isEmpty(titleBgColor)) {

                rlTop.setBackgroundColor(Color.parseColor("#" + titleBgColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The background picture is loaded only when no background color is given, and the loaded
        // bitmap replaces the top bar background.
        if (TextUtils.isEmpty(titleBgColor)) {
            ImageLoader.getInstance().loadImage(conf.getTitleBgPicUrl(), bgOptions,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap bgBmp) {
                            rlTop.setBackgroundDrawable(new BitmapDrawable(bgBmp));
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });
        }
    }

    /**
     * Handles the logo, follow and enter-game clicks; the search id is matched but does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The logo acts as back and closes the screen, except when the app config's channel check
        // returns true.
        if (id == R.id.llLogo) {
            if (!AppEngine.getInstance().getAppConfig().isXiaoMiChannel())
                finish();
        } else if (id == R.id.llSearch) {
            // 搜索入口不做处理
        } else if (id == R.id.tvFollow) {
            // This header follow path follows by id and sends the full followed list straight to
            // HttpHelper. It skips the login and network check that syncFollowZq applies.
            MobclickAgent.onEvent(getContext(), "115", "ZQXQ");
            llFollow.setVisibility(View.GONE);
            AppEngine.getInstance().getFamilyDataManager()
                    .followFamily(mGameId);
            HttpHelper.syncFollowFamilies(AppEngine.getInstance().getCommonHandler(),
                    AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs(), true);
            Toast.makeText(getContext(), getString(R.string.suc_follow), Toast.LENGTH_SHORT)
                    .show();
        } else if (id == R.id.tvEnter) {
            enterGame();
        }
    }

    /**
     * Shows the enter-game button only when resources are not limited and the game is either
     * installed or has a download URL; it needs mFamilyStruct.
     */
    private void initTvEnter() {

        if (AppEngine.sIsResLimit) {
            tvEnter.setVisibility(View.GONE);
        } else {
            final String pkgName = Utils.getPackageNameMatchered(getContext(),
                    mFamilyStruct.getGameIdentifier());
            String url = mFamilyStruct.getGameDownloadUrl();
            if (pkgName == null && TextUtils.isEmpty(url)) {
                tvEnter.setVisibility(View.GONE);
            } else {
                tvEnter.setVisibility(View.VISIBLE);
                tvEnter.setOnClickListener(this);
            }
        }
    }

    /**
     * Launches the installed package matched to the game identifier. When no package matches, or
     * launching throws, the download prompt is shown instead.
     */
    private void enterGame() {
        final String pkgName = Utils.getPackageNameMatchered(getContext(),
                mFamilyStruct.getGameIdentifier());
        if (pkgName == null) {
            popDownloadDialog();
        } else {
            try {
                Intent LaunchIntent = getContext().getPackageManager()
                        .getLaunchIntentForPackage(pkgName);
                startActivity(LaunchIntent);
            } catch (Exception e) {
                e.printStackTrace();
                popDownloadDialog();
            }
        }
    }

    /**
     * Does nothing without a download URL. The dialog can't be cancelled, and both buttons share
     * one listener. Only the positive button opens the URL with ACTION_VIEW, and a failure to
     * start that activity is caught and logged.
     */
    public void popDownloadDialog() {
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

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false).setMessage(R.string.download_game_query)
                    .setPositiveButton(R.string.download, listener)
                    .setNegativeButton(R.string.cancel, listener);
            builder.create().show();
        }
    }

    /**
     * Handles every reply sent to mHandler. When checkNetworkMsg accepts the message, msg.arg1
     * names the request and msg.obj holds its typed reply. Otherwise msg.obj carries the failed
     * request number as an Integer. Protobuf replies count as successful only when ret number is
     * 1.
     */
    @Override
    public void handleHttpResponse(Message msg) {
        // The dialog is removed here and again with a 200 ms delay at the end. The video failure
        // path does its own delayed removal before returning, and a null obj in the error branch
        // skips the delayed call.
        removeProgressDialog();

        if (checkNetworkMsg(msg)) {

            // Each arg1 is matched to the reply type it is cast to: 1606 area data, 1007 community
            // topics, 1206 questions, 1803 JingXuan feed, 1808 delete, 1006 like, 100003 video
            // JSON and 1610 manager applications.
            if (msg.arg1 == 1606) {
                CSProto.GameGetAreaDataSC sc = (CSProto.GameGetAreaDataSC) msg.obj;
                handleSpecialAreaInfo(sc);

            } else if (msg.arg1 == 1007) {
                CSProto.CommunityGetTopicListSC sc = (CSProto.CommunityGetTopicListSC) msg.obj;
                handleCommunityTopicList(sc);
            } else if (msg.arg1 == 1206) {
                CSProto.QuoraGetQuestionListSC sc = (CSProto.QuoraGetQuestionListSC) msg.obj;
                handleAskList(sc);

            } else if (msg.arg1 == 1803) {
                CSProto.GetFeedListSC sc = (CSProto.GetFeedListSC) msg.obj;
                handleFeedList(sc);
            } else if (msg.arg1 == 1808) {
                CSProto.DeleteObjectSC sc = (CSProto.DeleteObjectSC) msg.obj;
                handleDeleteTopic(sc);
            } else if (msg.arg1 == 1006) {
                CSProto.CommunityLikeSC sc = (CSProto.CommunityLikeSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    Toast.makeText(
                            getContext(),
                            WBApplication.getSelf().getString(R.string.article_support_suc),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            getContext(),
                            WBApplication.getSelf().getString(R.string.article_support_fail),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.arg1 == 100003) {
                // Video replies are JSON strings parsed with Gson into VideoListResult. A null or
                // unsuccessful result ends the refresh and returns before the empty-view update.
                String resultJson = (String) msg.obj;
                Gson gson = new Gson();
                VideoListResult gameVideoListResult = gson.fromJson(resultJson,
                        VideoListResult.class);
                if (gameVideoListResult == null || !gameVideoListResult.isSuccess()) {
                    WLog.d("get video by game failed");
                    mMessagePage.completeRefresh(true, false);
                    removeProgressDialog(200);
                    return;
                }
                ArrayList<Video> videosByGame = gameVideoListResult.getList();
                int totalCount = gameVideoListResult.getTotalCount();
                setData(videosByGame, totalCount);
                mEmptyView
                        .setVisibility(mVideoAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);

            } else if (msg.arg1 == 1610) {
                CSProto.GameGetApplicationListSC sc = (CSProto.GameGetApplicationListSC) msg.obj;

                if (sc != null && sc.getRet().getNumber() == 1) {
                    if (sc.getItemsList() == null || sc.getItemsList().size() == 0) {
                        mManagerInfo.setBadgeVisible(false);
                    } else {
                        // Only the first application is checked. Example: with nothing stored,
                        // getNewestUserID returns 0, so a pending first application from user 42
                        // shows the badge. Once a host opens management, 42 is stored and the next
                        // reply hides the badge.
                        mManagerApplyUserId = sc.getItemsList().get(0).getUserInfo().getUserId();
                        if (getNewestUserID() != sc.getItemsList().get(0).getUserInfo().getUserId()
                                && sc.getItemsList().get(0).getStatus() == CSProto.eApplyStatus.APPLY_STATUS_PENDING) {
                            mManagerInfo.setBadgeVisible(true);
                        } else {
                            mManagerInfo.setBadgeVisible(false);
                        }
                    }

                }
            }

        } else {
            // On failure msg.obj must be the Integer request number; a null obj ends handling
            // without the delayed dialog removal.
            if (msg.obj == null)
                return;
            // Failed list requests (1007, 1206, 1803, 100003) also stop the refresh and show the
            // retry view. A failed area request (1606) hides the header sections through
            // loadFailed, and the remaining numbers only show a toast.
            int cmd = (Integer) msg.obj;
            if (cmd == 1007) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                mMessagePage.completeRefresh(true, false);
                showFailedView();
            } else if (cmd == 1606) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                loadFailed();
            } else if (cmd == 43) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            } else if (cmd == 1808) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            } else if (cmd == 1006) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            } else if (cmd == 1206) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                mMessagePage.completeRefresh(true, false);
                showFailedView();
            } else if (cmd == 1803) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                mMessagePage.completeRefresh(true, false);
                showFailedView();
            } else if (cmd == 100003) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                mMessagePage.completeRefresh(true, false);
                showFailedView();
            }

        }
        removeProgressDialog(200);
    }

    /**
     * Turns the empty placeholder into a retry button. A tap re-requests the area data only while
     * mFamilyStruct is still null, and always restarts the list refresh.
     */
    private void showFailedView() {
        mEmptyView.setImageResource(R.drawable.icon_failed_network);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFamilyStruct == null) {
                    showProgressDialog();
                    getSpecialAreaInfo();
                }
                mMessagePage.setRefreshing();
            }
        });

    }

    private void setData(ArrayList<Video> videosByGame, int totalCount) {
        // On page 0 the rows replace the adapter contents (flag true). An empty page 0 skips the
        // adapter and calls completeRefresh(false, true) before the shared call below. Later pages
        // pass false.
        if (mPageNum == 0) {
            if (videosByGame == null || videosByGame.size() == 0) {
                mMessagePage.completeRefresh(false, true);
            } else {
                mVideoAdapter.setData(videosByGame, true);
            }
        } else {
            mVideoAdapter.setData(videosByGame, false);
        }
        // Paging rule for videos: more pages exist while totalCount >= (mPageNum + 1) * 10, so
        // with totalCount 25 pages 0 and 1 report more and page 2 ends it (30 > 25). The page
        // size of 10 is assumed here and is not sent in the request.
        boolean hasMore = totalCount >= (mPageNum + 1) * 10;
        mMessagePage.completeRefresh(hasMore, true);
        if (hasMore) {
            mPageNum++;
        }
    }

    /**
     * For a non-empty reply, SLIDE_DOWN passes the true flag together with the Feed_Block ads, and
     * SLIDE_UP passes false with no ads. Both store the cursors for the next load-more. An empty
     * list takes the same completeRefresh(true, false) path as a failed reply, and the placeholder
     * follows the adapter count in every case.
     */
    private void handleFeedList(CSProto.GetFeedListSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
            List<CSProto.FeedItem> list = sc.getItemsList();

            if (list != null && list.size() > 0) {
                if (sc.getSlide() == CSProto.eSlide.SLIDE_DOWN) {
                    mJingXuanAdapter.addDataList(list, sc.getSlide() == CSProto.eSlide.SLIDE_DOWN,
                            AdInfoMananger.getInstance().getFeedAdInfoList(
                                    CSProto.eAdPlace.Feed_Block));
                } else {
                    mJingXuanAdapter.addDataList(list, sc.getSlide() == CSProto.eSlide.SLIDE_DOWN,
                            null);
                }
                mJingTop = sc.getTop();
                mJingBottom = sc.getBottom();
                mMessagePage.completeRefresh(sc.getItemsList().size() > 0, true);
            } else {
                mMessagePage.completeRefresh(true, false);
            }
        } else {
            mMessagePage.completeRefresh(true, false);
        }
        mEmptyView.setVisibility(mJingXuanAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A successful area reply stores mFamilyStruct and the user's role, then sets up the follow
     * bar and the publish button. After that it fills host info, the banner, the plugin view and
     * the ranking, in that order. A failed reply hides the header sections instead.
     */
    private void handleSpecialAreaInfo(CSProto.GameGetAreaDataSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
            mFamilyStruct = sc.getFamilyItem();
            if (StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(
                    mFamilyStruct.getGameId()) != null) {
                mPosition = StewardAddJingOrSilenceNumManager.getInstance()
                        .getGamePositionList(mFamilyStruct.getGameId()).getPosition();
            } else {
                mPosition = CSProto.eGamePosition.GAME_POSITION_COMMON;
            }
            if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs()
                    .contains(mGameId)) {
                // The follow bar's visibility comes from the local followed ids. The header's
                // llFollow is also hidden when the server marks the area as followed.
                mRlFollow.setVisibility(View.GONE);
            } else {
                mRlFollow.setVisibility(View.VISIBLE);
                mFollow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(), "115", "ZQXQ");
                        followZqGame(mFamilyStruct);
                    }
                });
            }
            mPublish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SpecialAreaAddPublishDialog dialog = new SpecialAreaAddPublishDialog(
                            getContext(), mFamilyStruct.getGameId(),
                            mFamilyStruct.getGameRealName());
                    dialog.show();
                }
            });

            mManagerInfo.setVisibility(View.VISIBLE);
            initManagerInfo(sc);
            refreshBanner(mFamilyStruct.getGamebannersList());
            initPluginView();

            if (mFamilyStruct.getBFollowed()) {
                llFollow.setVisibility(View.GONE);
            }
            refreshStatusBar();

            // From here the server's name replaces the Intent's name for the management screen,
            // but the title text set in init is not rewritten.
            mGameName = mFamilyStruct.getGameRealName();
            mMoreAction.setVisibility(View.VISIBLE);
            mMoreAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMoreDialog();
                }
            });

            initActiveRanking(sc);

        } else {
            loadFailed();
        }
    }

    /**
     * Hides the info view when the reply has no host. The Guanjia click handler is attached either
     * way and asks for login first.
     */
    private void initManagerInfo(final CSProto.GameGetAreaDataSC sc) {
        if (!sc.hasHost() || sc.getHost() == null) {
            mManagerInfo.setVisibility(View.GONE);

        } else {
            mManagerInfo.setData(sc.getHost(), sc.getStewardsList(), mFamilyStruct.getGameId());
            mLine5.setVisibility(View.VISIBLE);
        }
        mManagerInfo.setOnGuanjiaClick(new ZqInfoView.OnGuanjiaListener() {
            @Override
            public void onHeadClick(CSProto.StForumUser bean) {

            }

            @Override
            public void onGuanjiaClick() {
                if (LoginManager.getInstance().isLogin()) {
                    gotoManagerApplyOrManage(sc);
                } else {

                    LoginManager.getInstance().doLogin(getContext());
                }
            }
        });
    }

    /**
     * 跳转到管家申请或管理页面
     */
    private void gotoManagerApplyOrManage(final CSProto.GameGetAreaDataSC sc) {
        // Uses the role in this reply rather than mPosition. Hosts also hide the badge and store
        // mManagerApplyUserId, when it is non-zero, as the newest applicant seen, so the 1610
        // check stops badging for that user.
        if (sc.getPosition() == CSProto.eGamePosition.GAME_POSITION_HOST
                || sc.getPosition() == CSProto.eGamePosition.GAME_POSITION_STEWARD) {
            if (sc.getPosition() == CSProto.eGamePosition.GAME_POSITION_HOST) {
                mManagerInfo.setBadgeVisible(false);
                if (mManagerApplyUserId != 0)
                    setNewestUserID(mManagerApplyUserId);
            }
            IntentForwardUtils.gotoSpecialAreaManageActivity(getContext(), mGameId,
                    sc.getPosition()
                            .getNumber(), mGameName);

        } else {
            // Other users may apply only when they already follow this area; otherwise a toast
            // asks them to follow it first.
            MobclickAgent.onEvent(getContext(), "223", "GJSQ");
            if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs()
                    .contains(mGameId)) {
                IntentForwardUtils.gotoApplyManagerActivity(getContext(), mGameId,
                        mFamilyStruct.getGameRealName());
            } else {
                Toast.makeText(getContext(),
                        WBApplication.getSelf().getString(R.string.shoude_follow_area),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 关注专区
     */
    private void followZqGame(final CSProto.FamilyStruct familyStruct) {
        // Follows the area on a pool thread and syncs the whole followed id list with follow true.
        // It then posts the same toast, event 1023, follow-bar hiding and dialog removal sequence
        // as cancleFollowZqGame.
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(getContext(), "115", "ZQLB");
                AppEngine.getInstance().getFamilyDataManager().followFamily(familyStruct);
                syncFollowZq(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs(),
                        true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        getContext(),
                                        String.format(getString(R.string.follow_zq_suc),
                                                familyStruct.getGameRealName()), Toast.LENGTH_LONG)
                                        .show();
                                Message message = AppEngine.getInstance().getEventDispatcher()
                                        .obtainMessage(1023);
                                AppEngine.getInstance().getEventDispatcher()
                                        .dispatchMessage(message);
                                mRlFollow.setVisibility(View.GONE);
                            }
                        }, 100);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                removeProgressDialog();

                            }
                        }, 100);
                    }
                });

            }
        });
    }

    /**
     * The server is updated only when logged in and connected; otherwise the follow change stays
     * in the local family data only.
     */
    private void syncFollowZq(List<Integer> ids, boolean follow) {
        if (LoginManager.getInstance().isLogin() && Utils.isNetworkConnected(getContext())) {
            HttpHelper.syncFollowFamilies(AppEngine.getInstance().getCommonHandler(), ids, follow);
        }
    }

    /**
     * Hides the ranking header, the host info, the plugin view and all six dividers, leaving the
     * banner, the tabs and the list.
     */
    private void loadFailed() {
        specialHeaderlayout.setVisibility(View.GONE);
        mManagerInfo.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        mLine1.setVisibility(View.GONE);
        mLine2.setVisibility(View.GONE);
        mPluginView.setVisibility(View.GONE);
        mLine3.setVisibility(View.GONE);
        mLine4.setVisibility(View.GONE);
        mLine5.setVisibility(View.GONE);
    }

    /**
     * The ranking block shows only when HideRankingListManager allows it and at least one of the
     * active user or active expert lists is non-empty. mLine to mLine2 follow its visibility.
     */
    private void initActiveRanking(CSProto.GameGetAreaDataSC sc) {
        if (HideRankingListManager.getInstance().getIsNeedShowRankList()) {
            if (sc.getActiveUsersList().size() == 0 && sc.getActiveExpertsList().size() == 0) {
                specialHeaderlayout.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
            } else {

                specialHeaderlayout.setVisibility(View.VISIBLE);
                specialHeaderlayout.setData(sc.getActiveUsersList(), sc.getActiveExpertsList());
                mLine.setVisibility(View.VISIBLE);
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.VISIBLE);
            }
        } else {

            specialHeaderlayout.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
        }

    }

    /**
     * Removes the deleted topic by the id in the reply, so the row matches what the server
     * deleted. A failed reply only shows a system error toast.
     */
    private void handleDeleteTopic(CSProto.DeleteObjectSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
            int tid = sc.getId();
            mCommunityAdapter.deleteTopicItem(tid);

        } else {
            Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the feed and community handlers, setData gets only the SLIDE_DOWN flag and no ad
     * list. An empty reply ends the refresh with false as its first argument, and a failed reply
     * with true.
     */
    private void handleAskList(CSProto.QuoraGetQuestionListSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
            if (sc.getItemsList() != null && sc.getItemsList().size() != 0) {
                mAskFeedAdapter.setData(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
                mTopAsk = sc.getTop();
                mBottomAsk = sc.getBottom();
                mMessagePage.completeRefresh(sc.getItemsList().size() > 0, true);
            } else {
                mMessagePage.completeRefresh(false, true);
            }

        } else {
            mMessagePage.completeRefresh(true, false);
        }
        mEmptyView.setVisibility(mAskFeedAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops banner switching while the screen is paused; onResume restarts it and refreshes the
     * status bar.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBanner != null) {
            mBanner.getBanner().stopSwitching();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBanner != null) {
            mBanner.getBanner().startSwitching();
        }
        refreshStatusBar();
    }

    /**
     * A non-empty reply is added with the SLIDE_DOWN flag and no ads, and its cursors are stored.
     * An empty list ends the refresh with false, and a failed reply with true. The placeholder
     * then follows the adapter count.
     */
    private void handleCommunityTopicList(CSProto.CommunityGetTopicListSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
            List<CSProto.TopicItem> list = sc.getItemsList();
            if (list != null) {
                int size = list.size();
                if (size > 0) {
                    mCommunityAdapter.addDataList(list, sc.getSlide() == CSProto.eSlide.SLIDE_DOWN,
                            null);
                    mCommunityTop = sc.getTop();
                    mCommunityBottom = sc.getBottom();
                    mMessagePage.completeRefresh(list.size() > 0, true);

                } else {
                    mMessagePage.completeRefresh(false, true);
                }
            }
        } else {
            mMessagePage.completeRefresh(true, false);
        }

        mEmptyView
                .setVisibility(mCommunityAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * 刷新状态栏
     */
    private void refreshStatusBar() {
        // Runs only once area data exists. When no title background color is set, it requests the
        // configured title background picture through ImageLoader with the shared normal options.
        if (mFamilyStruct != null) {
            CSProto.GameSpecialConf conf = mFamilyStruct.getConfs();
            if (conf.hasTitleBgColor() && !TextUtils.isEmpty(conf.getTitleBgColor())) {
                conf.getTitleBgColor();
            } else {
                ImageLoader.getInstance().loadImage(conf.getTitleBgPicUrl(),
                        ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            }
        }

    }

    /**
     * With a null list or under sIsResLimit, an empty list is set so no banners appear. Otherwise
     * the area banners are set, and the app-wide banner ads are passed on afterwards.
     */
    public void refreshBanner(List<CSProto.AdStruct> list) {
        if (list != null && !AppEngine.sIsResLimit) {
            mBanner.setBannerInfoList(list);
            refreshBannerAd();
        } else {
            List<CSProto.AdStruct> fakeList = new ArrayList<CSProto.AdStruct>();
            mBanner.setBannerInfoList(fakeList);
        }
    }

    /**
     * Continues the current tab: SLIDE_UP with the stored cursors for tabs 0, 2 and 3, or the next
     * video page for tab 1. It always returns true.
     */
    @Override
    public boolean doLoadMore() {
        switch (mType) {
            case 0:
                loadJIngxuanList(CSProto.eSlide.SLIDE_UP);
                break;
            case 1:
                loadMoreVideoList();
                break;
            case 2:
                loadCommunityTopicList(CSProto.eSlide.SLIDE_UP);
                break;
            case 3:
                loadAskList(CSProto.eSlide.SLIDE_UP);
                break;
        }
        return true;
    }

    /**
     * 保存专区主播最新申请人id
     */
    public void setNewestUserID(int userID) {
        // Clears the table in its own transaction first, then inserts the one id in a second. Both
        // swallow errors, so a failed clear can leave older rows, and getNewestUserID then returns
        // the last one it reads.
        clearFeeds();
        Cursor cursor = null;
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        boolean began = false;
        try {
            db.beginTransaction();
            began = true;
            ContentValues value = new ContentValues();
            value.put("manager_apply_newest_userid", userID);
            db.insert("manager_apply_newest_list", null, value);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction is only valid after beginTransaction succeeded, which the began flag
            // tracks.
            if (began)
                db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 获取专区主播最新申请人id
     */
    public int getNewestUserID() {
        // Walks every row and keeps the last value read. It returns 0 when the table is empty or
        // the query throws.
        int userID = 0;
        Cursor cursor = null;
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        try {

            cursor = db.rawQuery("SELECT * FROM manager_apply_newest_list", null);
            while (cursor.moveToNext()) {
                userID = cursor.getInt(cursor
                        .getColumnIndex("manager_apply_newest_userid"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userID;
    }

    /**
     * Deletes every row of manager_apply_newest_list in one transaction and ignores any exception.
     */
    private static void clearFeeds() {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        boolean began = false;
        try {
            db.beginTransaction();
            began = true;
            db.delete("manager_apply_newest_list", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (began)
                db.endTransaction();
        }
    }

    /**
     * Reloads the current tab from its first page. Pull-down and the UI events 1058 and 1059 come
     * through here.
     */
    @Override
    public boolean doRefresh() {
        requstGetData(mType);
        return true;

    }

    /**
     * Each id added here must also be removed in unRegisterEvent, and handleUIEvent has a case for
     * all eight.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1047, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1049, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1039, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1055, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1056, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1058, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1059, this);
    }

    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1047, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1049, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1039, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1055, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1056, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1058, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1059, this);

    }

    /**
     * 1047 and 1049 re-request the area data, 1039 removes the topic whose id is in arg1, and 1053
     * refreshes the banner ads.
     */
    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            case 1047:
            case 1049:
                getSpecialAreaInfo();
                break;
            case 1039: {
                int tid = msg.arg1;
                if (mCommunityAdapter != null) {
                    mCommunityAdapter.deleteTopicItem(tid);
                }
            }
                break;
            case 1053: {
                refreshBannerAd();
            }
                break;
            // 1055 has no break and falls into the 1056 check. Since mType can't be both 2 and 3,
            // at most one refresh starts.
            case 1055:
                if (mType == 2) {
                    mMessagePage.setRefreshing();
                }
            case 1056:
                if (mType == 3) {
                    mMessagePage.setRefreshing();
                }
                break;
            case 1058: {
                // Switches to the community tab. mType is set before doRefresh because doRefresh
                // loads by mType. Unlike an indicator click, this shows no progress dialog and
                // leaves the empty view as it is.
                mIndicator.setFocus(2);
                setTypeAdapter(2);
                mType = 2;
                doRefresh();
            }
                break;
            case 1059: {
                mIndicator.setFocus(3);
                setTypeAdapter(3);
                mType = 3;
                doRefresh();
            }
                break;
        }

    }

}
