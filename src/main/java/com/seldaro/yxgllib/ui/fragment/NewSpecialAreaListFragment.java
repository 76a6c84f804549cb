/*
 * Shows a ranked game list split into tabs, with a header that holds an ad banner, a single
 * promoted-game block and the tab strip. The view is inflated at once, but its widgets are wired
 * 300 ms later through mHandler. Server replies reach handleHttpResponse, which reads msg.arg1 to
 * tell tab, list and billboard replies apart. Tabs and first pages come from shared caches when
 * present, and fetched first pages are written back to those caches. Following a game runs on a
 * worker thread and returns to mHandler for the toast and the list redraw; app-wide UI events
 * trigger redraws, ad refreshes or reloads.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.FamilyCacheMananger;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.data.SpecialAreaListManager;
import com.seldaro.yxgllib.data.SpecialAreaRankingMananger;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.NewSpecialAreaListAdapter;
import com.seldaro.yxgllib.ui.widget.BannerWithIndicator;
import com.seldaro.yxgllib.ui.widget.RankingListIndicator;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the MessagePage data source for refresh and load-more, as the retry click handler for
 * the failed view, and as a listener for the four UI event ids registered below.
 */
public class NewSpecialAreaListFragment extends BaseFragment implements MessagePage.MessagePageDataSource, View.OnClickListener, UIEventListener {

    /**
     * Bundle key for a boolean argument; when true the title bar and back button show and the
     * banner and ad block are hidden.
     */
    public static final String IS_FOR_ADDFOLLOW = "is_for_add_follow";
    private NewSpecialAreaListAdapter mAdapter;
    private MessagePage mMessage;
    private BannerWithIndicator mBanner;
    private RelativeLayout mAdviseArea;
    private ImageView mIvGameIcon;
    private TextView mGameName;
    private TextView mGameInfo;
    private TextView mActiveNum;
    private TextView mDownload;
    private RankingListIndicator mRankingListIndicator;
    private LinearLayout mFailedView;
    private TextView mRefresh;
    private RelativeLayout mRelTop;
    private ImageView mBack;
    private ImageView mStar1;
    private ImageView mStar2;
    private ImageView mStar3;
    private ImageView mStar4;
    private ImageView mStar5;
    private LinearLayout mStarLevel;
    private View mEmptyView;
    private LayoutInflater mInflater;
    /**
     * Id of the selected tab; 0 means no tab is known yet, and doRefresh and onClick test for it
     * before deciding whether to request the tab list.
     */
    private int mKindsId = 0;
    /**
     * Paging cursor from the last list reply or from the cache; sent with SLIDE_UP requests and
     * replaced by each list reply.
     */
    private CSProto.PagingParam mTop;
    private CSProto.PagingParam mBottom;

    private boolean isForAddFollow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are added here and removed in onDestroyView, so the two lists of ids must stay
        // the same.
        registerUIEvent();
        mRoot = inflater.inflate(R.layout.special_area_list_new_layout, container, false);
        // Widgets are looked up only when init runs, so until then fields such as mAdapter,
        // mMessage and mBanner are still null.
        lazyInit(mRoot);
        return mRoot;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null gives no custom animation for this fragment's transitions.
        return null;
    }

    private void lazyInit(final View mRoot) {
        // init runs 300 ms after view creation, on mHandler, with the root view captured by the
        // Runnable.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init(mRoot);
            }
        }, 300);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The banner stops switching while the fragment is paused and starts again in
        // onFragmentResume; startBanner skips the call if init has not yet created the banner.
        stopBanner();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        startBanner();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterUIEvent();
    }

    private void initArguments() {
        if (getArguments() != null) {
            // A missing key reads as false, so the default is the normal mode with the banner
            // shown.
            isForAddFollow = getArguments().getBoolean(IS_FOR_ADDFOLLOW);
        }
    }

    private void init(View mRoot) {
        // Arguments must be read before the header is built, because initHeader uses
        // isForAddFollow to choose which header parts to show.
        initArguments();
        initHeader();
        mRefresh = (TextView) mRoot.findViewById(R.id.refresh);
        mRelTop = (RelativeLayout) mRoot.findViewById(R.id.rlTitleBar);
        mBack = (ImageView) mRoot.findViewById(R.id.ivBack);
        mMessage = (MessagePage) mRoot.findViewById(R.id.messagePage);
        mMessage.setDataSource(this);
        mMessage.setUseEmptyView(false);
        // The header view added here is the one built by this call, so the banner and indicator
        // fields point at this header from now on.
        mMessage.addHeaderView(initHeader());
        // Only in add-follow mode does the title bar show, and its back button pops this fragment
        // off the activity stack.
        if (isForAddFollow) {
            mRelTop.setVisibility(View.VISIBLE);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().popFragment();
                }
            });
        }

        mMessage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header rows; with one header, a tap at position 1 maps to
                // adapter item 0.
                CSProto.FamilyStruct struct = mAdapter.getItem(position - mMessage.getHeaderViewsCount());
                if (struct != null) {
                    IntentForwardUtils.gotoZqActivity(getContext(), struct.getGameId(), struct.getYsxGameId(), struct.getGameRealName());
                }
            }
        });
        // The id passed here is the value held before the tab lookup below; later setData calls
        // pass the current id.
        mAdapter = new NewSpecialAreaListAdapter(this, mKindsId);
        mAdapter.setOnFollowClickLstener(new NewSpecialAreaListAdapter.OnFollowClickListener() {
            @Override
            public void followOnClick(CSProto.FamilyStruct struct) {
                MobclickAgent.onEvent(getContext(), "115", "ZQLB");
                // A game already followed only shows a toast; otherwise the follow runs in the
                // background through followZqGame.
                if (FamilyCacheMananger.getInstance().isFollowedFamily(struct.getGameId())) {
                    Toast.makeText(getContext(), getString(R.string.special_area_already_follow), Toast.LENGTH_SHORT).show();
                } else {
                    followZqGame(struct);
                }
            }
        });
        mMessage.setAdapter(mAdapter);
        // Pull gestures are turned off, so refreshes come from performRefresh, tab clicks, the
        // retry view and UI events.
        mMessage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        // With cached tabs, the first tab is selected and its list is requested at once; the
        // advertise request is made only on this path.
        if (SpecialAreaRankingMananger.getInstance().getTabItems() != null && SpecialAreaRankingMananger.getInstance().getTabItems().size() > 0) {
            mKindsId = SpecialAreaRankingMananger.getInstance().getTabItems().get(0).getId();
            getAdvertiseInfo();
            mMessage.performRefresh();
        } else {
            // Without cached tabs the tab list is requested, and the list's refresh state is
            // closed now; the 1602 reply then fetches the first tab's list.
            HttpHelper.getSpecialAreaRankingKinds(mHandler);
            mMessage.completeRefresh(true, false);
        }
        refreshAdInfo();
        startBanner();
    }

    private void refreshLoadFailedView(boolean needShow) {
        if (needShow) {
            mFailedView.setVisibility(View.VISIBLE);
            // The fragment is the click listener, so a tap on the shown failed view retries
            // through onClick.
            mFailedView.setOnClickListener(this);
        } else {
            mFailedView.setVisibility(View.GONE);
        }
    }

    private void getAdvertiseInfo() {
        HttpHelper.getAdvertiseInfo(mHandler);
    }

    private void followZqGame(final CSProto.FamilyStruct struct) {
        // Following and syncing run on a pool thread; UI work is posted back through mHandler.
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(getBaseActivity(), "115", "ZQLB");
                AppEngine.getInstance().getFamilyDataManager().followFamily(struct);
                // The whole list of followed ids is synced, not just the new one.
                syncFollowZq(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs(), true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast with the list update and the dialog removal are both posted
                        // 100 ms later.
                        showProgressDialog();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),
                                        String.format(getString(R.string.follow_zq_suc), struct.getGameRealName()),
                                        Toast.LENGTH_LONG).show();
                                // The adapter is told of the change and redrawn, so the row's
                                // follow state matches the cache.
                                mAdapter.sendChangeZqNotify();
                                mAdapter.notifyDataSetChanged();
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

    private void syncFollowZq(final List<Integer> ids, final boolean follow) {
        // A logged-in user offline sends nothing; a user who is not logged in gets the login flow
        // and no sync.
        if (LoginManager.getInstance().isLogin()) {
            if (Utils.isNetworkConnected(getContext())) {
                HttpHelper.syncFollowFamilies(AppEngine.getInstance().getCommonHandler(), ids, follow);
            }
        } else {
            LoginManager.getInstance().doLogin(getContext());
        }
    }

    private View initHeader() {
        // The header is inflated with no parent; MessagePage adds it as a list header.
        mInflater = LayoutInflater.from(getContext());
        View header = mInflater.inflate(R.layout.special_area_list_header_layout, null, false);
        mBanner = (BannerWithIndicator) header.findViewById(R.id.bannerIndicator);
        mAdviseArea = (RelativeLayout) header.findViewById(R.id.adviseArea);
        mIvGameIcon = (ImageView) header.findViewById(R.id.ivGameIcon);
        mGameName = (TextView) header.findViewById(R.id.name);
        mGameInfo = (TextView) header.findViewById(R.id.gameInfo);
        mActiveNum = (TextView) header.findViewById(R.id.activeNum);
        mDownload = (TextView) header.findViewById(R.id.download);
        mRankingListIndicator = (RankingListIndicator) header.findViewById(R.id.rankinglistIndicator);
        mStar1 = (ImageView) header.findViewById(R.id.star1);
        mStar2 = (ImageView) header.findViewById(R.id.star2);
        mStar3 = (ImageView) header.findViewById(R.id.star3);
        mStar4 = (ImageView) header.findViewById(R.id.star4);
        mStar5 = (ImageView) header.findViewById(R.id.star5);
        mStarLevel = (LinearLayout) header.findViewById(R.id.starLevel);
        mFailedView = (LinearLayout) header.findViewById(R.id.failedUi);

        // Tabs already cached fill the indicator at once; otherwise the 1602 reply or UI event
        // 1064 fills it later.
        if (SpecialAreaRankingMananger.getInstance().getTabItems() != null && SpecialAreaRankingMananger.getInstance().getTabItems().size() != 0) {
            mRankingListIndicator.setVisibility(View.VISIBLE);
            mRankingListIndicator.creatData(SpecialAreaRankingMananger.getInstance().getTabItems());
        }

        mRankingListIndicator.setOnItemClickListener(new RankingListIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(final CSProto.GameTabItem gameTabItem) {
                // A tap on any tab other than the first shows a progress dialog; it is removed
                // when the cache hit below is found or when the next HTTP reply arrives.
                if (gameTabItem.getId() != SpecialAreaRankingMananger.getInstance().getTabItems().get(0).getId()) {
                    showProgressDialog();
                }
                mKindsId = gameTabItem.getId();
                mAdapter.clearList();
                // A cached first page is shown at once, with its paging cursors restored, and no
                // request is sent.
                if (SpecialAreaListManager.getInstance().getSpecialAreaList(mKindsId) != null && SpecialAreaListManager.getInstance().getSpecialAreaList(mKindsId).size() != 0) {
                    removeProgressDialog();
                    mAdapter.setData(SpecialAreaListManager.getInstance().getSpecialAreaList(mKindsId), true, mKindsId);
                    if (SpecialAreaListManager.getInstance().getTopAndBottomList(mKindsId) != null && SpecialAreaListManager.getInstance().getTopAndBottomList(mKindsId).size() != 0) {
                        // The cached pair is read back as top at index 0 and bottom at index 1,
                        // the order in which setTopAndBottom receives them.
                        mTop = SpecialAreaListManager.getInstance().getTopAndBottomList(mKindsId).get(0);
                        mBottom = SpecialAreaListManager.getInstance().getTopAndBottomList(mKindsId).get(1);
                    }
                } else {
                    // On a cache miss, the first page of the tapped tab is fetched after 300 ms;
                    // the 1603 reply fills the list and the cache.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getRankingList(gameTabItem.getId(), CSProto.eSlide.SLIDE_DOWN);
                        }
                    }, 300);
                }
            }
        });

        if (isForAddFollow) {
            mBanner.setVisibility(View.GONE);
            mAdviseArea.setVisibility(View.GONE);
        } else {
            mBanner.setVisibility(View.VISIBLE);
            // The banner starts with an empty list until the billboard reply calls refreshBanner.
            mBanner.setBannerInfoList(new ArrayList<CSProto.AdStruct>());
            mBanner.setActivity(getBaseActivity());
        }

        return header;
    }

    private void startBanner() {
        // Both the wrapper and its inner banner are checked, since this runs from onFragmentResume
        // and init, either of which may come before the banner exists.
        if (mBanner != null && mBanner.getBanner() != null) {
            mBanner.getBanner().startSwitching();
        }
    }

    private void stopBanner() {
        if (mBanner != null && mBanner.getBanner() != null) {
            mBanner.getBanner().stopSwitching();
        }
    }

    /**
     * A null list is ignored; when AppEngine.sIsResLimit is set, an empty list is shown in place
     * of the given ads.
     */
    public void refreshBanner(List<CSProto.AdStruct> list) {
        if (list != null && mBanner != null) {
            if (AppEngine.sIsResLimit) {
                List<CSProto.AdStruct> fakeList = new ArrayList<CSProto.AdStruct>();
                mBanner.setBannerInfoList(fakeList);
            } else {
                mBanner.setBannerInfoList(list);
            }
        }

    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Any HTTP reply ends the progress dialog shown by a tab click or a follow.
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            // The command id in msg.arg1 picks the reply type; each branch treats a return code of
            // 1 as success.
            if (msg.arg1 == 1604) {
                CSProto.GameGetBillboardSC sc = (CSProto.GameGetBillboardSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    mFailedView.setVisibility(View.GONE);
                    refreshHeader(sc);
                }
            } else if (msg.arg1 == 1603) {
                CSProto.GameGetListSC sc = (CSProto.GameGetListSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    // The tab id is taken from the reply, so mKindsId follows the tab the server
                    // answered for, even if another tab was tapped since.
                    mKindsId = sc.getTabId();
                    // Only non-empty SLIDE_DOWN replies are cached, so the cache holds each tab's
                    // first page and its cursors.
                    if (sc.getSlide() == CSProto.eSlide.SLIDE_DOWN && sc.getItemsList() != null && sc.getItemsList().size() != 0) {
                        SpecialAreaListManager.getInstance().setSpecialAreaMap(sc.getItemsList(), mKindsId);
                        SpecialAreaListManager.getInstance().setTopAndBottom(sc.getTop(), sc.getBottom(), mKindsId);
                    }
                    // The flag is true for SLIDE_DOWN replies; the cursors are then replaced by
                    // those in this reply, ready for the next SLIDE_UP load.
                    mAdapter.setData(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN, mKindsId);
                    mTop = sc.getTop();
                    mBottom = sc.getBottom();
                    // The first argument is true only when the reply held items; an empty later
                    // page passes false.
                    mMessage.completeRefresh(sc.getItemsList().size() > 0, true);
                    refreshLoadFailedView(false);
                } else {
                    mMessage.completeRefresh(false, true);
                }
            } else if (msg.arg1 == 1602) {
                CSProto.GameGetTabsSC sc = (CSProto.GameGetTabsSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1 && sc.getItemsList().size() > 0) {
                    // Received tabs are stored in the shared manager, shown in the indicator, and
                    // the first one is selected and its first page fetched.
                    SpecialAreaRankingMananger.getInstance().setRankingKind(sc.getItemsList());
                    mRankingListIndicator.setVisibility(View.VISIBLE);
                    mRankingListIndicator.creatData(sc.getItemsList());
                    mKindsId = sc.getItemsList().get(0).getId();
                    getRankingList(mKindsId, CSProto.eSlide.SLIDE_DOWN);
                    refreshLoadFailedView(false);
                } else {
                    Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
                }

            }

        } else {
            removeProgressDialog();
            // On this path msg.obj holds the command id as an Integer, not a reply object.
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                if (cmd == 1604) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                } else if (cmd == 1603) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                    // A failed list or tab request shows the failed view, whose click retries
                    // through onClick.
                    mMessage.completeRefresh(false, true);
                    refreshLoadFailedView(true);
                } else if (cmd == 1602) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                    refreshLoadFailedView(true);
                }
            }
        }
    }

    private void refreshHeader(CSProto.GameGetBillboardSC sc) {
        // In add-follow mode the ad block stays hidden and the banner is not updated.
        if (isForAddFollow) {
            mAdviseArea.setVisibility(View.GONE);
        } else {
            refreshBanner(sc.getBannerAdsList());
            refreshAdInfo();
            refreshBannerAdInfo();
        }
    }

    private void refreshAdInfo() {
        // Only the ad for the FreeGame_Block place is used; with no ad, or before init creates the
        // area, nothing changes.
        CSProto.AdInfo adInfo = AdInfoMananger.getInstance().getAavailableAdInfo(CSProto.eAdPlace.FreeGame_Block);
        if (adInfo != null && mAdviseArea != null) {
            mAdviseArea.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(adInfo.getGameLogoUrl(), mIvGameIcon, ImageLoaderUtils.sRoundedCornersOption);

            mGameName.setText(String.valueOf(adInfo.getName()));
            mGameInfo.setText(String.valueOf(adInfo.getDescription()));
            // The click URL is captured when this runs, so a later refresh with a new ad puts a
            // new listener on the button.
            final String url = adInfo.getClickUrl();
            mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentForwardUtils.gotoAdLink(getContext(), url);
                }
            });
            setStarlevel(adInfo.getScore());
            // Filling the ad block also makes the tab indicator visible.
            mRankingListIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void refreshBannerAdInfo() {
        // Banner ad info is skipped when AppEngine.sIsResLimit is set, as refreshBanner also does
        // for banner ads.
        if (!AppEngine.sIsResLimit && mBanner != null) {
            mBanner.setAdInfoList(AdInfoMananger.getInstance().getBannerAdInfoList());
        }

    }

    /**
     * Scores 1 to 5 light that many stars from the left, so a score of 3 lights star1 to star3;
     * any other score hides the star row.
     */
    private void setStarlevel(int score) {
        if (score == 1) {
            mStarLevel.setVisibility(View.VISIBLE);
            mStar1.setImageResource(R.drawable.game_level_star_useful);
        } else if (score == 2) {
            mStarLevel.setVisibility(View.VISIBLE);
            mStar1.setImageResource(R.drawable.game_level_star_useful);
            mStar2.setImageResource(R.drawable.game_level_star_useful);
        } else if (score == 3) {
            mStarLevel.setVisibility(View.VISIBLE);
            mStar1.setImageResource(R.drawable.game_level_star_useful);
            mStar2.setImageResource(R.drawable.game_level_star_useful);
            mStar3.setImageResource(R.drawable.game_level_star_useful);
        } else if (score == 4) {
            mStarLevel.setVisibility(View.VISIBLE);
            mStar1.setImageResource(R.drawable.game_level_star_useful);
            mStar2.setImageResource(R.drawable.game_level_star_useful);
            mStar3.setImageResource(R.drawable.game_level_star_useful);
            mStar4.setImageResource(R.drawable.game_level_star_useful);
        } else if (score == 5) {
            mStarLevel.setVisibility(View.VISIBLE);
            mStar1.setImageResource(R.drawable.game_level_star_useful);
            mStar2.setImageResource(R.drawable.game_level_star_useful);
            mStar3.setImageResource(R.drawable.game_level_star_useful);
            mStar4.setImageResource(R.drawable.game_level_star_useful);
            mStar5.setImageResource(R.drawable.game_level_star_useful);
        } else {
            mStarLevel.setVisibility(View.GONE);
        }
    }

    private void getRankingList(int kingdsId, CSProto.eSlide slide) {
        // SLIDE_DOWN asks for a fresh first page with null cursors; other slides send the stored
        // top and bottom cursors for the next page.
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getSpecialAreaRankingList(mHandler, kingdsId, slide, null, null);
        } else {
            HttpHelper.getSpecialAreaRankingList(mHandler, kingdsId, slide, mTop, mBottom);
        }
    }

    @Override
    public boolean doLoadMore() {
        // Load-more always pages the current tab with the stored cursors and reports the request
        // as started.
        getRankingList(mKindsId, CSProto.eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // With no tab known, the tab list is requested as well, and a list request with id 0 is
        // still sent right after.
        if (mKindsId == 0) {
            HttpHelper.getSpecialAreaRankingKinds(mHandler);
        }
        getRankingList(mKindsId, CSProto.eSlide.SLIDE_DOWN);
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.failedUi) {
            // Retry reloads the first page if a tab is known, else it asks for the tab list again.
            if (mKindsId != 0) {
                getRankingList(mKindsId, CSProto.eSlide.SLIDE_DOWN);
            } else {
                HttpHelper.getSpecialAreaRankingKinds(mHandler);
            }
        }
    }

    private void registerUIEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1023, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1064, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
    }


    private void unRegisterUIEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1023, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1053, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1064, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Case 1023 redraws the list, 1053 reloads both ad views, 1016 reruns doRefresh, and 1064
        // fills the indicator from cached tabs; other ids are ignored.
        switch (msg.what) {
            case 1023:
                // The adapter is null until init runs, so an early event does nothing.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1053:
                refreshAdInfo();
                refreshBannerAdInfo();
                break;
            case 1016:
                doRefresh();
                break;
            case 1064:
                // The indicator is shown even when no tabs are cached; it is filled only when the
                // cache holds at least one tab.
                if (mRankingListIndicator != null) {
                    mRankingListIndicator.setVisibility(View.VISIBLE);
                    if (SpecialAreaRankingMananger.getInstance().getTabItems() != null && SpecialAreaRankingMananger.getInstance().getTabItems().size() != 0) {
                        mRankingListIndicator.creatData(SpecialAreaRankingMananger.getInstance().getTabItems());
                    }
                }

                break;
            default:
        }
    }

}
