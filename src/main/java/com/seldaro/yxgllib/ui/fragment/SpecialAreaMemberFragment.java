/*
 * Shows a game area's member page: a header with the game's logo, name, activity counts, host
 * profile and stewards, above a paged ranking list of active users or active experts. Setup runs
 * 350 ms after the view is created: init reads the family struct and the user's position, builds
 * the header, sends the area-info and counts requests, and starts the first list refresh. All
 * replies come back through handleHttpResponse and are told apart by msg.arg1. The ranking type in
 * mType and the paging cursors mTop and mBottom are shared by the tab click handlers, loadData and
 * the 1801 reply handler.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.GameGetAreaDataSC;
import CSProtocol.CSProto.eGamePosition;
import CSProtocol.CSProto.eRankType;
import CSProtocol.CSProto.eSex;
import CSProtocol.CSProto.eSlide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.ui.adapter.ActiveRankingListAdapter;
import com.seldaro.yxgllib.ui.widget.HeadViewSpecialAreaMember;
import com.seldaro.yxgllib.ui.widget.SpecialAreaManagerIndicator;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.MessagePageDataSource;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SpecialAreaMemberFragment extends BaseFragment implements OnClickListener, MessagePageDataSource {

    private HeadViewSpecialAreaMember mHostHead;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    private MessagePage mMessage;
    private ActiveRankingListAdapter mAdapter;
    /**
     * Ranking type that loadData requests; the two tab headers switch it, and it is read when a
     * 1801 reply is handed to the adapter.
     */
    private CSProto.eRankType mType;
    private TextView mGameName, mExpression, mHotValue, mCommunityNum;

    private TextView mAskNum, mAreaManage;
    private ImageView mGameIcon, mNodata;
    /**
     * Paging cursors copied from the last successful 1801 reply and sent back only on SLIDE_UP;
     * they are null until the first such reply.
     */
    private CSProto.PagingParam mTop, mBottom;
    /**
     * Family data from AppEngine's family data manager when present, otherwise filled from the
     * first successful 1606 reply.
     */
    private FamilyStruct mFamilyStruct;
    private TextView mHostName, mHostSign;
    private ImageView mHostSex, mHostLevel, mNetWorkErro;

    private RelativeLayout mRelArea, mRlActiveUser, mRlActiveExpert;

    private TextView mTvActiveUser, mTvActiveExpert, mApplyExpert, mManagerApply;

    private View mUserLine, mExpertLine;

    private SpecialAreaManagerIndicator mManagerIndicator;

    private LinearLayout mAreaInfo;

    private ImageView mActiveHelp;

    private ActiveRankingListFragment mActiveUsers, mActiveExperts;

    private static final int TYPE_ACTIVE_USER = 0, TYPE_ACTIVE_EXPERT = 1;


    /**
     * The current user's position in this game, GAME_POSITION_COMMON when the position manager has
     * no entry; it picks the manage or apply entry and is passed to the manage screen.
     */
    private eGamePosition mPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and schedules init, so every view field except mRoot is still
        // null when this returns.
        mRoot = inflater.inflate(R.layout.special_area_member_layout, container, false);
        lazyInit();
        applySkin();
        return mRoot;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A null return leaves fragment transitions to play without a custom animation.
        return null;
    }

    private void lazyInit() {
        // init is posted on mHandler 350 ms later, so the root view is returned before the header
        // is built and the first requests are sent.
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                init();
            }
        }, 350);
    }


    private void init() {

        // Position and family data must be set before initHeader runs, because it reads both to
        // pick the visible controls and to fill in the logo and name.
        if (AppEngine.getInstance().getFamilyDataManager() != null)
            mFamilyStruct = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(AppEngine.getInstance().getAppConfig().getGameID());
        if (StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(AppEngine.getInstance().getAppConfig().getGameID())!=null) {
            this.mPosition = StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(AppEngine.getInstance().getAppConfig().getGameID()).getPosition();
        } else{
            // With no position entry for this game, the user is treated as a common member.
            mPosition = eGamePosition.GAME_POSITION_COMMON;
        }

        // Each initHeader call inflates a new header and points every header field at it, so the
        // fields end up on the header passed to addHeaderView below.
        initHeader();
        // Matches the user tab that initHeader marks as selected.
        mType = eRankType.RANK_TYPE_ACTIVE_USER;
        mNetWorkErro = (ImageView) mRoot.findViewById(R.id.icon_network_erro);
        mNetWorkErro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-negative network type counts as connected; a retry then reloads the first
                // ranking page and both area requests.
                if (NetworkInfoManager.getNetWorkType(getContext()) >= 0) {
                    mNetWorkErro.setVisibility(View.GONE);
                    showProgressDialog();
                    loadData(eSlide.SLIDE_DOWN);
                    getGameInfo();
                } else {
                    Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mMessage = (MessagePage) mRoot.findViewById(R.id.messagepage);
        // This fragment supplies the page's refresh and load-more through doRefresh and
        // doLoadMore.
        mMessage.setDataSource(this);
        mMessage.setUseEmptyView(false);
        mAdapter = new ActiveRankingListAdapter(getContext());
        mMessage.addHeaderView(initHeader());
        mMessage.setAdapter(mAdapter);
        // Area info and counts are requested directly, while the ranking list is started by
        // performRefresh on the page.
        getGameInfo();
        mMessage.performRefresh();
    }

    /**
     * 是否超级管理员
     */
    private boolean isHostOrSteward(eGamePosition position) {
        // True only for HOST and STEWARD; the COMMON default set in init gives false.
        return position == eGamePosition.GAME_POSITION_HOST || position == eGamePosition.GAME_POSITION_STEWARD;
    }

    private View initHeader() {
        mInflater = LayoutInflater.from(getContext());
        View header = mInflater.inflate(R.layout.special_area_member_header_layout, null);
        mNodata = (ImageView) header.findViewById(R.id.icon_nodata);
        mAreaInfo = (LinearLayout) header.findViewById(R.id.areaInfo);
        mRelArea = (RelativeLayout) header.findViewById(R.id.rel_area);
        mGameIcon = (ImageView) header.findViewById(R.id.gameIcon);
        mGameName = (TextView) header.findViewById(R.id.gameName);
        mExpression = (TextView) header.findViewById(R.id.expression);
        mHotValue = (TextView) header.findViewById(R.id.hotValue);
        mCommunityNum = (TextView) header.findViewById(R.id.communityNum);
        mAskNum = (TextView) header.findViewById(R.id.askNum);
        mAreaManage = (TextView) header.findViewById(R.id.areaManage);

        mHostHead = (HeadViewSpecialAreaMember) header.findViewById(R.id.hostHvavator);

        mHostName = (TextView) header.findViewById(R.id.hostName);
        mHostSex = (ImageView) header.findViewById(R.id.sex);
        mHostLevel = (ImageView) header.findViewById(R.id.level);

        mHostSign = (TextView) header.findViewById(R.id.userSign);
        mManagerApply = (TextView) header.findViewById(R.id.managerApply);
        mManagerIndicator = (SpecialAreaManagerIndicator) header.findViewById(R.id.managers);

        mRlActiveUser = (RelativeLayout) header.findViewById(R.id.activeuser);
        mTvActiveUser = (TextView) header.findViewById(R.id.tv_one);
        mUserLine = header.findViewById(R.id.belowline1);

        mRlActiveExpert = (RelativeLayout) header.findViewById(R.id.activeexpert);
        mTvActiveExpert = (TextView) header.findViewById(R.id.tv_two);
        mExpertLine = header.findViewById(R.id.belowline2);
        mActiveHelp = (ImageView) header.findViewById(R.id.activeHelp);
        mApplyExpert = (TextView) header.findViewById(R.id.applyExpert);
        //设置图像
        if (mFamilyStruct != null) {
            ImageLoader.getInstance().displayImage(mFamilyStruct.getGameLogoUrl(), mGameIcon, ImageLoaderUtils.sRoundedCornersOption);
            mGameName.setText(String.valueOf(mFamilyStruct.getGameRealName()));
        }

        // Hosts and stewards get the manage entry, and everyone else gets the apply entry in its
        // place.
        if (isHostOrSteward(mPosition)) {
            mAreaManage.setVisibility(View.VISIBLE);
            mManagerApply.setVisibility(View.GONE);
        } else {
            mAreaManage.setVisibility(View.GONE);
            mManagerApply.setVisibility(View.VISIBLE);
        }

        mExpression.setOnClickListener(this);
        mAreaManage.setOnClickListener(this);
        mManagerApply.setOnClickListener(this);
        mActiveHelp.setOnClickListener(this);
        mApplyExpert.setOnClickListener(this);

        WBApplication.getSelf().getResources().getStringArray(R.array.active_rank_title);
        // Initial tab state: active users selected, with its underline and the help icon shown.
        mTvActiveUser.setSelected(true);
        mUserLine.setVisibility(View.VISIBLE);
        mTvActiveExpert.setSelected(false);
        mExpertLine.setVisibility(View.GONE);
        mActiveHelp.setVisibility(View.VISIBLE);

        mRlActiveUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both tab handlers set the same pull mode, switch mType, swap the help and
                // apply-expert controls, and request the first page of the new ranking before
                // clearing the adapter.
                mMessage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
                mType = eRankType.RANK_TYPE_ACTIVE_USER;
                mActiveHelp.setVisibility(View.VISIBLE);
                mApplyExpert.setVisibility(View.GONE);
                mTvActiveUser.setSelected(true);
                mUserLine.setVisibility(View.VISIBLE);
                mTvActiveExpert.setSelected(false);
                mExpertLine.setVisibility(View.GONE);
                loadData(eSlide.SLIDE_DOWN);
                mAdapter.clear();
                showProgressDialog();
            }
        });
        mRlActiveExpert.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mMessage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
                // Mirrors the user tab for the expert ranking, with the apply-expert entry shown
                // in place of the help icon.
                mType = eRankType.RANK_TYPE_ACTIVE_EXPERT;
                mActiveHelp.setVisibility(View.GONE);
                mApplyExpert.setVisibility(View.VISIBLE);
                mTvActiveUser.setSelected(false);
                mUserLine.setVisibility(View.GONE);
                mTvActiveExpert.setSelected(true);
                mExpertLine.setVisibility(View.VISIBLE);
                loadData(eSlide.SLIDE_DOWN);
                mAdapter.clear();
                showProgressDialog();
            }
        });
        return header;
    }

    private void getGameInfo() {
        // Sends two separate requests for the same game ID; their replies are handled in
        // handleHttpResponse.
        HttpHelper.getSpecialAreaInfo(mHandler, AppEngine.getInstance().getAppConfig().getGameID());
        HttpHelper.getSpecialAreaContentNum(mHandler, AppEngine.getInstance().getAppConfig().getGameID());
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Every reply, success or failure, closes the progress dialog first.
        removeProgressDialog();
        // When checkNetworkMsg fails, msg.obj holds the request code as an Integer instead of a
        // reply object, and the else branch handles it.
        if (checkNetworkMsg(msg)) {
            if (msg.arg1 == 1606) {
                GameGetAreaDataSC sc = (GameGetAreaDataSC) msg.obj;
                handleSpecialAreaInfo(sc);
            } else if (msg.arg1 == 1605) {
                CSProto.GameGetBatchNumSC sc = (CSProto.GameGetBatchNumSC) msg.obj;
                // A ret number of 1 is the only success case; a null reply or any other result
                // shows "0" for all three counts.
                if (sc != null && sc.getRet().getNumber() == 1) {
                    mHotValue.setText(String.format(getString(R.string.special_area_hot_value), sc.getGameHotValue()));
                    mCommunityNum.setText(String.format(getString(R.string.special_area_community_num), sc.getTopicNum()));
                    mAskNum.setText(String.format(getString(R.string.special_area_ask_num), sc.getQuestionNum()));
                } else {
                    mHotValue.setText(String.format(getString(R.string.special_area_hot_value), "0"));
                    mCommunityNum.setText(String.format(getString(R.string.special_area_community_num), "0"));
                    mAskNum.setText(String.format(getString(R.string.special_area_ask_num), "0"));
                }
            } else if (msg.arg1 == 1801) {
                CSProto.GetRankListSC sc = (CSProto.GetRankListSC) msg.obj;
                // The no-data icon is hidden here and recomputed from the adapter count once the
                // branch ends.
                mNodata.setVisibility(View.GONE);
                // On a failed 1801 reply the refresh is completed with no data; the no-data icon is
                // still updated from the adapter count below.
                if (sc != null && sc.getRet().getNumber() == 1) {
                    // Cursors are kept only from successful replies, so a failed load-more tries
                    // again with the previous ones.
                    mTop = sc.getTop();
                    mBottom = sc.getBottom();
                    // The adapter is told whether the reply came back as SLIDE_DOWN and whether
                    // the user ranking is the active tab.
                    mAdapter.setDataList(sc.getRankItemsList(), sc.getSlide() == eSlide.SLIDE_DOWN, mType == eRankType.RANK_TYPE_ACTIVE_USER, false);
                    // Reports whether the page had any items; for example, an empty SLIDE_UP page
                    // passes false.
                    mMessage.completeRefresh(sc.getRankItemsList().size() > 0, true);
                    mMessage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    mMessage.completeRefresh(false, true);
                }

            } else {
                // Any other arg1 ends the refresh with no data, turns pulling off and shows a
                // failure toast.
                mMessage.completeRefresh(false, true);
                mMessage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
            }

            // Runs after every message that passes the network check, including 1606 and 1605, so
            // the no-data icon follows the adapter's current count.
            mNodata.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        } else {
            if (msg.obj != null) {
                int arg1 = (Integer) msg.obj;
                if (arg1 == 1606) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                    // A failed area request hides the area block and shows the retry icon set up
                    // in init.
                    mAreaInfo.setVisibility(View.GONE);
                    mNetWorkErro.setVisibility(View.VISIBLE);
                } else if (arg1 == 1605) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                    // A failed counts request shows zero for all three counts, as a failed reply
                    // does.
                    mHotValue.setText(String.format(getString(R.string.special_area_hot_value), "0"));
                    mCommunityNum.setText(String.format(getString(R.string.special_area_community_num), "0"));
                    mAskNum.setText(String.format(getString(R.string.special_area_ask_num), "0"));
                } else if (arg1 == 1801) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
                    // A failed ranking load ends the refresh and hides the no-data icon instead of
                    // showing it.
                    mMessage.completeRefresh(false, true);
                    mNodata.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * On success fills the area block from the reply; on failure it only hides the block, and the
     * skin is reapplied in both cases.
     */
    private void handleSpecialAreaInfo(GameGetAreaDataSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
            mAreaInfo.setVisibility(View.VISIBLE);
            if (mFamilyStruct == null) {
                // Used only when AppEngine had no family data, so data found there takes
                // precedence over the reply's.
                mFamilyStruct = sc.getFamilyItem();
                ImageLoader.getInstance().displayImage(mFamilyStruct.getGameLogoUrl(), mGameIcon, ImageLoaderUtils.sRoundedCornersOption);
                mGameName.setText(String.valueOf(mFamilyStruct.getGameRealName()));
            }
            mHostHead.setHeadAndFlag(sc.getHost(), getContext());
            if (TextUtils.isEmpty(sc.getHost().getUserName())) {
                // A host with an empty name is shown through the username_tips format, filled with
                // the host's user ID.
                mHostName.setText(String.format(getString(R.string.username_tips), sc.getHost().getUserId()));
            } else {
                mHostName.setText(sc.getHost().getUserName());
            }

            // Male and female get their icons, and any other value hides the sex icon.
            if (sc.getHost().getSex() == eSex.E_Sex_M) {
                mHostSex.setImageResource(R.drawable.icon_sex_man);
            } else if (sc.getHost().getSex() == eSex.E_Sex_F) {
                mHostSex.setImageResource(R.drawable.icon_sex_woman);
            } else {
                mHostSex.setVisibility(View.GONE);
            }
            CommonUtils.setUsersLevelPic(getContext(), sc.getHost().getHeadLevel(), mHostLevel);

            if (TextUtils.isEmpty(sc.getHost().getDescText())) {
                mHostSign.setText(getString(R.string.user_no_sign));
            } else
                mHostSign.setText(sc.getHost().getDescText());
            // 管理员
            mManagerIndicator.setData(sc.getStewardsList());
            // The list page is made visible 200 ms after a successful area reply; this method does
            // not show it on failure.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMessage.setVisibility(View.VISIBLE);

                }
            }, 200);
        } else {
            mAreaInfo.setVisibility(View.GONE);
        }
        applySkin();
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the header controls registered in initHeader, chosen by view ID.
        if (v.getId() == R.id.expression) {
            IntentForwardUtils.gotoManagerDiscreptionActivity(getContext());
        } else if (v.getId() == R.id.areaManage) {
            // The user's own position (host 3, steward 2) picks the manage screen's tabs.
            IntentForwardUtils.gotoSpecialAreaManageActivity(getContext(), AppEngine.getInstance().getAppConfig().getGameID(), mPosition.getNumber(), AppEngine.getInstance().getAppConfig().getGameName());
        } else if (v.getId() == R.id.managerApply) {
            IntentForwardUtils.gotoApplyManagerActivity(getContext(), AppEngine.getInstance().getAppConfig().getGameID(), AppEngine.getInstance().getAppConfig().getGameName());
        } else if (v.getId() == R.id.activeHelp) {
            // The help dialog lists a single line of text, and tapping it only dismisses the
            // dialog.
            final String[] strings = new String[]{getString(R.string.how_to_be_active)};
            DialogUtils.showListDialog(getContext(), strings, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.applyExpert) {
            IntentForwardUtils.gotoBecomeExpertActivity(getContext());
        }
    }

    @Override
    public boolean doLoadMore() {
        // Load-more asks for the next page with SLIDE_UP and the stored cursors.
        loadData(eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // Refresh reloads the ranking from the start with SLIDE_DOWN.
        loadData(eSlide.SLIDE_DOWN);
        return true;
    }

    private void loadData(eSlide slide) {
        // SLIDE_DOWN sends null cursors to start from the first page; any other slide sends mTop
        // and mBottom, which are still null before the first successful reply.
        if (slide == eSlide.SLIDE_DOWN) {
            HttpHelper.getUsersRankingList(mHandler, AppEngine.getInstance().getAppConfig().getGameID(), mType, slide, null, null);
        } else {
            HttpHelper.getUsersRankingList(mHandler, AppEngine.getInstance().getAppConfig().getGameID(), mType, slide, mTop, mBottom);
        }
    }
}
