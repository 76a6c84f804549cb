/*
 * Shows one user's profile screen: a header with avatar, name, signature, gender, level and four
 * counts sits above a single list whose adapter is swapped between home, video, topic and question
 * tabs. Setup is deferred until the screen has been displayed. At that point init reads the intent
 * extras, registers for engine UI events, builds the adapters and header, and requests the profile
 * from one service and, when mUserFlag is 1, also from a second one. Every reply comes back
 * through handleHttpResponse, which dispatches on msg.arg1 to fill the header or the active
 * adapter and then ends the list's refresh. Server paging cursors are kept in fields and sent back
 * on load-more, while the list drives loading through doRefresh and doLoadMore, routed by the
 * current tab in mType.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.model.YSXUser;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.ui.adapter.AskFeedAdapter;
import com.seldaro.yxgllib.ui.adapter.CommunityTopicListAdapter;
import com.seldaro.yxgllib.ui.adapter.UserCenterMainPageAdapter;
import com.seldaro.yxgllib.ui.adapter.VideoAdapter;
import com.seldaro.yxgllib.ui.widget.HeadViewLarge;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.UserResult;
import com.seldaro.yxgllib.ysxresult.VideoListResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Despite the name it extends NewBaseActivity, so arguments come from getIntent and the back
 * button calls finish. It serves as the click listener for the header buttons, the data source for
 * the MessagePage list, and the listener for the engine UI events added in reigsterEvent.
 */
public class UserCenterFragment extends NewBaseActivity implements View.OnClickListener, MessagePage.MessagePageDataSource, UIEventListener {

    /**
     * Intent extra holding the tab to open. initArugment reads it into mType, which is compared
     * with the OPEN_TYPE_* values.
     */
    public static String KEY_TYPE = "type";
    /**
     * Intent extra holding a string user id. It is used by loadYsxUserInfo, by the video list
     * requests and by withFocusUser when following.
     */
    public final static String KEY_YSXUSERID = "KEY_YSXUSERID";
    public final static String KEY_USERFLAG = "TYPE_USERFLAG";//1为：游视网用户，2为：完吧用户
    /**
     * Intent extra holding the integer user id whose profile is shown. A missing extra gives 0.
     */
    public final static String USER_ID = "userId";
    public final static String OPEN_TYPE = "openType";
    /**
     * The tab values double as positions in the indicator. A tab click stores the clicked position
     * straight into mType, so the order of the user_center_categry titles must match these
     * constants.
     */
    public final static int OPEN_TYPE_HOME = 0;
    public final static int OPEN_TYPE_VIDEO = 1;
    /**
     * 帖子列表
     */
    public final static int OPEN_TYPE_ORIGINAL = 2;
    public final static int OPEN_TYPE_ASK_ANSWER = 3;

    private static final int TYPE_GAMELIST = 1;
    private static final int NEWEST = 2;

    /**
     * Header视图
     */
    private HeadViewLarge hvUserHead;
    /**
     * The header text views are filled by syncView from the protobuf profile and partly
     * overwritten by updateUseInfoByYsx.
     */
    private TextView tvUserName, tvSignature,tvGl,tvAdopt,tvPic,tvFansAttention;
    private ImageView ivGender, ivLevel;
    private TextView btnAttention ;
    private ImageView imgBack;

    private MessagePage mMessager;//我的主页
    private LayoutInflater mInflater;
    private HomePageIndicator mIndicator;
    private TextView mBtnBlackHe;
    /**
     * 联网失败显示view
     */
    private LinearLayout mFailedView;

    private LinearLayout linAllContainer;

    /**
     * Stays true until the first profile reply or the first profile failure. This lets the retry
     * view be shown once, for the first failure only.
     */
    private boolean mIsFristReFresh = true;
    private int mType = OPEN_TYPE_HOME;
    /**
     * Derived from the relations code in each successful profile reply. It is also set to true
     * locally as soon as the follow button is tapped.
     */
    private boolean mIsFollowed = false;

    private int mPopupWindowTopMargin;
    private CommunityTopicListAdapter mCommunityTopicListAdapter;
    private AskFeedAdapter mAskFeedAdapter;
    private UserCenterMainPageAdapter mMainpPageAdapter;
    private ImageView mEmptyView;
    private VideoAdapter mVideoAdapter;

    /**
     * Paging cursors from the last non-empty topic page. Load-more sends them back unchanged, and
     * a reload sends null instead.
     */
    private CSProto.PagingParam mOrginalTopPageParam;
    private CSProto.PagingParam mOrginalBottomPageParam;
    /**
     * Paging cursors for the question list, kept the same way as the topic cursors and replaced
     * only by non-empty pages.
     */
    private CSProto.PagingParam mAskTopPageParam;
    private CSProto.PagingParam mAskBottomPageParam;
    private CSProto.PageParam mBluePrintTopPageParam;
    private CSProto.PageParam mBluePrintBottomPageParam;
    /**
     * Followed game ids from the last successful profile reply, exposed through getFollowedGames.
     */
    private List<Integer> mFollowedGames;

    /**
     * True when the profile's user id equals the signed-in user id. syncView reads it to hide the
     * follow button on one's own page.
     */
    private boolean mIsSelf;

    private String[] title;

    private int mUserId = 0;
    /**
     * initArugment overwrites this with getStringExtra, which yields null when the extra is
     * absent, so the empty-string default does not survive once init has run.
     */
    private String mYsxUserId = "";
    /**
     * Defaults to 1 both here and in initArugment. The value 1 is what makes init and the retry
     * view also call loadYsxUserInfo.
     */
    private int mUserFlag = 1;
    private CSProto.UserInfos mUserInfo = null;
    /**
     * Read once in init from the engine settings. It is compared with the profile reply's user id
     * to decide mIsSelf.
     */
    private int mSelfUserId = 0;
    /**
     * Zero-based video page index. loadVideoList resets it to 0, and setData advances it only when
     * the reply reports more videos.
     */
    private int mPageIndex;
    private int mPageNum;

    /**
     * Passed as the game id in loadBluePrintContent.
     */
    private int allGameId = 10000;

    private PopupWindow pwAddTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_center_new);

        setConvertView(R.id.rel_user_center_container);
    }

    /**
     * Falls back to tab 0 (home), user id 0 and user flag 1 when an extra is missing. If there is
     * no intent at all, the field initialisers stay in place.
     */
    private void initArugment(){
        if(getIntent() != null){
            mType = getIntent().getIntExtra(UserCenterFragment.KEY_TYPE, 0);
            mUserId = getIntent().getIntExtra(USER_ID, 0);
            mYsxUserId = getIntent().getStringExtra(KEY_YSXUSERID);
            mUserFlag = getIntent().getIntExtra(KEY_USERFLAG,1);
        }
    }
    /**
     * Each id added here is removed again in unRegisterEvent, called from onDestroy, so the two
     * lists must be kept in step when ids change.
     */
    private void reigsterEvent(){
        AppEngine.getInstance().getEventController().addUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1039, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1055, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1056, this);
    }

    private void unRegisterEvent(){
        AppEngine.getInstance().getEventController().removeUIEventListener(1015, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1039, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1055, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1056, this);
    }

    /**
     * Passes mHandler so the reply returns to this screen, where the JSON is parsed into a
     * UserResult and shown by updateUseInfoByYsx.
     */
    private void loadYsxUserInfo(){
        HttpHelper.getYsxUserInfo(mHandler,getContext(),mYsxUserId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEvent();
    }

    /**
     * Called once from init before the header is added to the list. Every header field used later
     * by syncView, updateUseInfoByYsx and refreshUserAuth is assigned here, so these must not run
     * earlier.
     */
    private View initHeader(){
        mInflater = LayoutInflater.from(getContext());
        View header = mInflater.inflate(R.layout.fragment_user_center_header, null);

        linAllContainer  = (LinearLayout)header.findViewById(R.id.lin_content);
        // Drawable alpha runs from 0 to 255, so 100 leaves the container background at about 39
        // percent opacity.
        linAllContainer.getBackground().setAlpha(100);

        mPopupWindowTopMargin = getResources().getDimensionPixelOffset(R.dimen.statusbar_height);
        btnAttention = (TextView)header.findViewById(R.id.btnUserHomeAttention);
        mBtnBlackHe = (TextView)header.findViewById(R.id.btnBlackHe);
        hvUserHead = (HeadViewLarge)header.findViewById(R.id.hvUserHead);

        tvUserName = (TextView)header.findViewById(R.id.tvMainUserName);
        tvSignature = (TextView)header.findViewById(R.id.tvSignature);
        tvGl = (TextView) header.findViewById(R.id.tv_gl);
        tvAdopt = (TextView) header.findViewById(R.id.tv_adopt);
        tvPic = (TextView) header.findViewById(R.id.tv_pic);
        ivGender = (ImageView) header.findViewById(R.id.ivGender);
        ivLevel = (ImageView) header.findViewById(R.id.level);
        tvFansAttention = (TextView) header.findViewById(R.id.tvFansAttention);

        btnAttention.setOnClickListener(this);
        mBtnBlackHe.setOnClickListener(this);

        // The empty-state image lives inside the header, so it shows just under the profile
        // whenever the active tab's adapter has no items.
        mEmptyView = (ImageView)header.findViewById(R.id.special_empty_view);

        //粉丝
        View linFans = header.findViewById(R.id.lin_fans);
        // Fans open the friend list on the fans tab (0) and following on the following tab (1),
        // both for the viewed user.
        linFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(),"194","fans");
                IntentForwardUtils.gotoMyFriendActivity(getContext(), mUserId, 0);
            }
        });
        //关注
        View linPic = header.findViewById(R.id.lin_pic);
        linPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(),"194","fans");

                IntentForwardUtils.gotoMyFriendActivity(getContext(), mUserId, 1);
            }
        });
        return header;
    }

    @Override
    public void onActivityDisplayFinished() {
        init();
        applySkin();
        setSlashFunction(0,R.id.rel_user_center_container);
    }

    private void sendUserAction(int tid,int gameid){
        HttpHelper.sendUserAction(mHandler, tid, CSProto.eAction.valueOf(1), gameid);
    }

    private void sendVideoUserAction(int tid,int gameid){
        HttpHelper.sendVideoUserAction(mHandler, tid, CSProto.eVideoUserAction.valueOf(1 << 1), gameid);
    }

    /**
     * The order matters here: the events are registered and the extras read before any request
     * goes out, and the adapters exist before the list and tab click handler can use them.
     */
    private void init(){
        reigsterEvent();
        initArugment();
        mPageName = "UserCenterFragment";
        mFailedView = (LinearLayout)findViewById(R.id.failedUi);
        imgBack = (ImageView)findViewById(R.id.ivUserCenterBack);
        imgBack.setOnClickListener(this);
        // The signed-in id is captured once, so a login change while this screen is open is not
        // reflected in mIsSelf.
        mSelfUserId = AppEngine.getInstance().getSettings().getUserId();
        initAdapter();
        mMessager = (MessagePage)findViewById(R.id.user_center_list);
        // No pull refresh until the profile arrives or a tab is clicked. The home tab never pages.
        mMessager.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mMessager.addHeaderView(initHeader());
        mMessager.setDataSource(this);
        mMessager.setUseEmptyView(false);


        mIndicator = (HomePageIndicator)findViewById(R.id.indicator);
        // 第二个标签是否显示由直播开关决定
        title = getResources().getStringArray(R.array.user_center_categry);
        if(IsNeedShowLiveManaget.getInstance().getIsNeedShowLive()){
            mIndicator.setlineTwoVisible(true);
        }else{
            mIndicator.setlineTwoVisible(false);
        }
        mIndicator.setTitle(title);
        // Focuses the tab named in the intent, but its adapter is only attached once the profile
        // reply calls setTypeAdapter.
        mIndicator.setFocus(mType);

        mIndicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {
            @Override
            public void onItemClick(int postion) {

                // This mode is overridden straight away by setTypeAdapter for every known tab.
                mMessager.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);

                mIndicator.setFocus(postion);
                mType = postion;
                mEmptyView.setVisibility(View.GONE);
                // Hidden before the request, so the empty image only comes back if the new tab's
                // reply leaves its adapter empty.
                setTypeAdapter(mType);
                showProgressDialogDelayed(200);

                sendGetInfoRequset(mType);
            }
        });
        //加载完吧信息
        loadWanBaUserInfo();
        //加载游视网信息
        if(mUserFlag == 1){
         loadYsxUserInfo();
        }
        mMessager.performRefresh();


    }

    /**
     * Same request as loadUserInfo(true). Its reply is the arg1 61 branch of handleHttpResponse.
     */
    private void loadWanBaUserInfo() {
        HttpHelper.getUserInfo(mHandler,mUserId, CSProto.eHomePageType.valueOf(1), 0,true);
    }

    /**
     * Shows the progress dialog and the retry view together. A tap re-sends the profile requests,
     * and the view is hidden again only by a successful profile reply.
     */
    private void setLoadFailedView() {
        showProgressDialog();
        mFailedView.setVisibility(View.VISIBLE);
        mFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadWanBaUserInfo();
                //加载游视网信息
                if(mUserFlag == 1){
                    loadYsxUserInfo();
                }
            }
        });
    }

    /**
     * 初始化适配器啊
     */
    private void initAdapter() {
        // The four adapters are created once and only swapped by setTypeAdapter, so each tab keeps
        // its loaded items across tab switches.
        mMainpPageAdapter = new UserCenterMainPageAdapter(getContext());
        mCommunityTopicListAdapter = new CommunityTopicListAdapter(getContext(), false);
        mVideoAdapter = new VideoAdapter(getContext());
        mAskFeedAdapter = new AskFeedAdapter(getContext());

        mCommunityTopicListAdapter.setOnMoreClickLintener(new CommunityTopicListAdapter.OnMoreClickListener() {
            @Override
            public void onMoreViewClick(View anthorView, final CSProto.TopicItem feed) {

                // The menu positions are fixed: 0 is like, 1 is reply and 2 is delete. The delete
                // entry is added only for one's own topics, and onItemClick relies on these
                // positions.
                List<MoreActionView.MoreActionItem> list = new ArrayList<>();
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan, feed.getStatusSet().getLiked() ? UserCenterFragment.this.getString(R.string.showmore_already_zan) : UserCenterFragment.this.getString(R.string.showmore_zan)));
                list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply, UserCenterFragment.this.getString(R.string.showmore_reply)));

                // Delete is offered only when the topic's author id equals the signed-in user id.
                if (feed.getUserInfo().getUserId() == AppEngine.getInstance().getSettings().getUserId()) {
                    list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete, UserCenterFragment.this.getString(R.string.msg_center_del)));
                }

                MoreActionView moreActionView = new MoreActionView(UserCenterFragment.this.getContext(), anthorView, list);
                moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {
                    @Override
                    public void onItemClick(int postion) {
                        if (postion == 0) {
                            // Tapping like on an already liked topic does nothing. A like needs
                            // both a network and a login, otherwise it opens login or shows a
                            // toast.
                            if (!feed.getStatusSet().getLiked()) {
                                if (Utils.isNetworkConnected(UserCenterFragment.this.getContext())) {
                                    // 调用登录接口
                                    if (LoginManager.getInstance().isLogin()) {
                                        HttpHelper.sendCommunityLike(mHandler, feed.getTid());
                                        // The adapter marks the topic as liked right away. The
                                        // arg1 1006 reply only shows a success or failure toast
                                        // and does not undo this mark.
                                        mCommunityTopicListAdapter.updateLikeStatus(feed.getTid());
                                    } else {
                                        LoginManager.getInstance().doLogin(UserCenterFragment.this.getContext());
                                    }

                                } else {
                                    Toast.makeText(UserCenterFragment.this.getContext(), UserCenterFragment.this.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (postion == 1) {
                            if (LoginManager.getInstance().isLogin()) {
                                //回复，进入详情
                                IntentForwardUtils.gotoCommunityDetailActivity(UserCenterFragment.this.getContext(), feed.getTid(), feed.getBrief(), false);
                            } else {
                                LoginManager.getInstance().doLogin(UserCenterFragment.this.getContext());
                            }
                        } else if (postion == 2) {
                            DialogUtils.show2BtnDialog(UserCenterFragment.this.getContext(), UserCenterFragment.this.getString(R.string.sure_for_delete)
                                    , UserCenterFragment.this.getString(R.string.sure_to_delete)
                                    , UserCenterFragment.this.getString(R.string.cancel)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            UserCenterFragment.this.showProgressDialog();
                                            // The delete goes through mHandler. Its arg1 1808
                                            // reply is handled by handleDeleteTopic, which removes
                                            // the item from the list.
                                            HttpHelper.deleteContent(mHandler, CSProto.eDataLayer.DATA_LAYER_1, feed.getTid(), feed.getGameInfo().getGameId(), CSProto.eBodyType.BODY_TYPE_COMMUNITY);
                                            dialog.dismiss();
                                        }
                                    }
                                    , new DialogInterface.OnClickListener() {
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
                IntentForwardUtils.gotoBrowseTagActivity(UserCenterFragment.this.getContext(), tagItem);
            }
        });
    }
    /**
     * 显示游视网个人信息
     *
     */
    private void updateUseInfoByYsx(final YSXUser ysxUser) {
        // A null user is ignored. Avatar, name, signature and gender share views with syncView, so
        // whichever of the two profile replies arrives last decides these fields.
        if(ysxUser != null){
            //头像
            hvUserHead.setCanClick(false);
            hvUserHead.setHead(ysxUser.getHead_image_url());
            //昵称
            tvUserName.setText(ysxUser.getNick());
            //签名
            if (TextUtils.isEmpty(ysxUser.getSignature())) {
                tvSignature.setText(getString(R.string.no_sign));
            } else {
                tvSignature.setText(ysxUser.getSignature());
            }
            //性别
            if(YSXUtils.toInt(ysxUser.getSex()) == 0){
                ivGender.setImageResource(R.drawable.icon_sex_woman);
            }else{
                ivGender.setImageResource(R.drawable.icon_sex_man);
            }

        }
    }

    /**
     * 显示完吧个人信息
     *
     * @param userInfo 可能为空，不为空时，设置头像和其他信息
     */
    private void syncView(final CSProto.UserInfos userInfo) {
        // A null profile changes nothing. The follow button state comes from mIsSelf and
        // mIsFollowed, which handleHttpResponse sets before calling this method.
        if (userInfo != null) {
            imgBack.setVisibility(View.VISIBLE);
            if (mIsSelf) {
                btnAttention.setVisibility(View.INVISIBLE);
            } else {
                //关注状态
                btnAttention.setVisibility(View.VISIBLE);

                if (!mIsFollowed) {
                    //未关注
                    btnAttention.setBackgroundResource(R.drawable.user_home_attention);
                } else {
                    //已关注
                    btnAttention.setBackgroundResource(R.drawable.user_home_attentioned);
                }
            }
            //wanba user
            if (CommonUtils.isWanbaUser(userInfo.getForumUserInfo().getUserFlag().getNumber())) {

                CSProto.StForumUser info = userInfo.getForumUserInfo();

                hvUserHead.setCanClick(false);
                hvUserHead.setHead(info.getUserHeadPic());

                String name = info.getUserName();
                // Dev builds append the numeric user id to the name. Release builds keep the
                // previous text when the name is empty.
                if (GlobalConfig.isDev()) {
                    name = name + " userid: " + info.getUserId();
                    tvUserName.setText(name);
                } else {
                    if (!TextUtils.isEmpty(name)) {
                        tvUserName.setText(name);
                    }
                }
                //粉丝和关注数
                String number = "";
                // tvFansAttention shows the followed count, tvGl the topic count, tvAdopt the
                // video count and tvPic the following count.
                tvFansAttention.setText(number+String.valueOf(info.getFollowedNum()));
                tvGl.setText(number+info.getTopicNum());
                tvAdopt.setText(number+info.getVideoNum());
                tvPic.setText(number+info.getFollowingNum());
                if (TextUtils.isEmpty(info.getDescText())) {
                    tvSignature.setText(getString(R.string.no_sign));
                } else {
                    tvSignature.setText(info.getDescText());
                }
                // Only sex number 1 shows the man icon. Any other value shows the woman icon.
                if (info.getSex().getNumber() == 1) {
                    ivGender.setImageResource(R.drawable.icon_sex_man);
                } else {
                    ivGender.setImageResource(R.drawable.icon_sex_woman);
                }
                // Level images are chosen by CommonUtils from the head level.
                CommonUtils.setUsersLevelPic(getContext(), info.getHeadLevel(), ivLevel);

            }
        }
    }

    /**
     * 关注游戏的子视图，当前为空实现
     *
     * @param userInfo
     * @param followGames
     */
    private void syncChildView(final CSProto.UserInfos userInfo, final List<CSProto.FamilyStruct> followGames) {

    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if(id == R.id.ivUserCenterBack){
            finish();
        }
        else if (id == R.id.ivAdd) {
            // 暂无操作
        } else if (id == R.id.btnUserHomeAttention) {
            MobclickAgent.onEvent(getContext(), "111", "UserHome");
            if (Utils.isNetworkConnected(getContext())) {
                // 调用登录接口
                if (LoginManager.getInstance().isLogin()) {

                    // There is no unfollow path here. Tapping an already followed user only shows
                    // a toast, and the follow event is still sent below.
                    if (mIsFollowed) {
                        Toast.makeText(getContext(), R.string.article_follow_already, Toast.LENGTH_SHORT).show();
                    } else {
                        //do attention user
                        btnAttention.setBackgroundResource(R.drawable.user_home_attentioned);
                        mIsFollowed = true;
                        HttpHelper.followUser(AppEngine.getInstance().getCommonHandler(), mUserId, true);
                        // Uses mYsxUserId, which is null when the intent carried no KEY_YSXUSERID.
                        HttpHelper.withFocusUser(AppEngine.getInstance().getCommonHandler(),getContext(),mYsxUserId);
                        AppEngine.getInstance().getLoginInfoManager().onUserAttionNumberChanged(true);
                        Toast.makeText(getContext(), R.string.followed, Toast.LENGTH_SHORT).show();
                    }
                    // This runs in both branches, so listeners receive event 1050 with followed
                    // set to true even on a repeated tap.
                    sendFollowOrNotEvent(mUserId, mIsFollowed);
                } else {
                    LoginManager.getInstance().doLogin(getContext());
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btnBlackHe) {
            //拉黑
            blackSomeOne();
        }
    }

    /**
     * 发送关注/取关事件
     *
     * @param userId
     * @param followed
     */
    private void sendFollowOrNotEvent(final int userId, final boolean followed) {
        // Packs the user id into arg1 and the boxed Boolean follow state into obj for listeners of
        // event 1050.
        Message msg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1050);
        msg.arg1 = userId;
        msg.obj = followed;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
    }

    private void showMoreDialog() {
    }

    /**
     * The confirm button sends the request through mHandler, and the arg1 315 branch of
     * handleHttpResponse toasts the result.
     */
    private void blackSomeOne() {
        DialogUtils
                .show2BtnDialog(
                        getContext(),
                        R.string.black_dlg_title,
                        R.string.makesure,
                        R.string.publish_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                HttpHelper.blackHe(mHandler,
                                        mUserId,
                                        CSProto.eAuthBit.E_AUTHBIT_BLACKLIST);
                            }
                        });
    }

    /**
     * A null or non-1 ret ends the refresh as failed with more still pending. As setData shows,
     * the first completeRefresh argument is the has-more flag.
     */
    private void handleCommunityTopicList(final CSProto.CommunityGetTopicListSC sc) {
        if (sc == null || sc.getRet().getNumber() != 1) {
            mMessager.completeRefresh(true, false);
        } else {
            List<CSProto.TopicItem> items = sc.getItemsList();
            if (items != null) {
                int count = items.size();

                if (count > 0) {
                    // A SLIDE_DOWN reply is a fresh first page and a SLIDE_UP reply is a
                    // continuation. addDataList gets that flag, and the cursors are replaced only
                    // by a non-empty page.
                    mCommunityTopicListAdapter.addDataList(items, sc.getSlide() == CSProto.eSlide.SLIDE_DOWN, null);
                    mOrginalTopPageParam = sc.getTop();
                    mOrginalBottomPageParam = sc.getBottom();
                    mMessager.completeRefresh(true, true);
                } else {
                    // An empty page ends paging but keeps the earlier cursors.
                    mMessager.completeRefresh(false, true);
                }
            }
        }
        // The empty image depends on the adapter's total, so a failed load-more on a list that
        // already has items keeps it hidden.
        mEmptyView.setVisibility(mCommunityTopicListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Same request as loadWanBaUserInfo, with the reload flag passed through. sendGetInfoRequset
     * calls it with true for the home tab.
     */
    private void loadUserInfo(boolean reload) {
        HttpHelper.getUserInfo(mHandler, mUserId, CSProto.eHomePageType.valueOf(1), 0, reload);
    }

    /**
     * 显示我的问答
     */
    private void loadAskArticle(CSProto.eSlide slide) {
        // Filters by this user only. SLIDE_DOWN sends null cursors to fetch the newest page, and
        // SLIDE_UP sends the cursors saved by handleAskList.
        List<Integer> idList = new ArrayList<>();
        idList.add(new Integer(mUserId));
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getAskFeedList(mHandler, CSProto.eScreeningMode.SCREENING_MODE_USER, idList, slide, null, null);
        } else {
            HttpHelper.getAskFeedList(mHandler, CSProto.eScreeningMode.SCREENING_MODE_USER, idList, slide, mAskTopPageParam, mAskBottomPageParam);
        }
    }

    /**
     * 显示我的蓝图
     */
    private void loadBluePrintContent(boolean reload) {
        HttpHelper.getMyArticleList(mHandler, allGameId, mUserId, CSProto.ePostType.E_PostType_Ask, CSProto.eBlockType.E_Block_TypeShowPic, reload, reload ? null : mBluePrintTopPageParam, reload ? null : mBluePrintBottomPageParam);

    }
    /**
     * 显示我的原创
     */
    private void loadOrginalContent(CSProto.eSlide slide) {
        // Filters by this user only, with the same cursor rule as loadAskArticle, using the topic
        // cursors saved by handleCommunityTopicList.
        List<Integer> idList = new ArrayList<>();
        idList.add(new Integer(mUserId));
        if (slide == CSProto.eSlide.SLIDE_DOWN) {
            HttpHelper.getUserCenterTopicTieList(mHandler, slide, CSProto.eScreeningMode.SCREENING_MODE_USER, idList, null, null);
        } else {
            HttpHelper.getUserCenterTopicTieList(mHandler, slide, CSProto.eScreeningMode.SCREENING_MODE_USER, idList, mOrginalTopPageParam, mOrginalBottomPageParam);
        }
    }
    /**
     * Fetches the first page for a tab. Any value outside the four OPEN_TYPE constants sends
     * nothing.
     */
    private void sendGetInfoRequset(int type) {
        switch (type){
            case OPEN_TYPE_HOME:
                loadUserInfo(true);
                break;
            case OPEN_TYPE_VIDEO:
                loadVideoList();
                break;
            case OPEN_TYPE_ORIGINAL:
                loadOrginalContent(CSProto.eSlide.SLIDE_DOWN);
                break;
            case OPEN_TYPE_ASK_ANSWER:
                loadAskArticle(CSProto.eSlide.SLIDE_DOWN);
                break;
            default:
                break;
        }
    }

    private void loadVideoList(){
        // Resets to page 0 so setData replaces the video list rather than appending to it.
        mPageIndex = 0;
        HttpHelper.getVideoByAuthor(mHandler,getContext(),String.valueOf(mYsxUserId),null,String.valueOf(mPageIndex));
    }

    /**
     * Requests whatever page mPageIndex holds. setData moved it forward after the previous reply,
     * and this method does not change it.
     */
    private void loadMoreVideoList() {
        HttpHelper.getVideoByAuthor(mHandler,getContext(),String.valueOf(mYsxUserId),null,String.valueOf(mPageIndex));
    }

    /**
     * Attaches the tab's adapter and refresh mode. The home tab disables paging and the other
     * three allow both pull directions. The video tab opens items through the adapter's own
     * callback.
     */
    private void setTypeAdapter(int mType){

        switch (mType){
            case OPEN_TYPE_HOME:
                MobclickAgent.onEvent(getContext(),"194","home");
                mMessager.setAdapter(mMainpPageAdapter);
                mMessager.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case OPEN_TYPE_VIDEO:
                MobclickAgent.onEvent(getContext(),"194","picture");
                mMessager.setAdapter(mVideoAdapter);
                mMessager.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                mVideoAdapter.setOnItemClick(new VideoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Video video) {
                        VideoWatchingActivity.active(getContext(),video);
                    }
                });
                break;
            case OPEN_TYPE_ORIGINAL:
                MobclickAgent.onEvent(getContext(),"194","original");
               mMessager.setAdapter(mCommunityTopicListAdapter);
                mMessager.setRefreshMode(PullToRefreshBase.Mode.BOTH);

                mMessager.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
                    @Override
                    public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List positions include the header rows. Taps on the header are ignored,
                        // and the header count is subtracted to index the adapter.
                        if (position >= mMessager.getHeaderViewsCount()) {
                            CSProto.FeedItem item = mCommunityTopicListAdapter.getItem(position - mMessager.getHeaderViewsCount());
                            IntentForwardUtils.gotoCommunityDetailActivity(getContext(),item.getTopic().getTid(),item.getTopic().getBrief(),false);
                        }
                    }
                });
                break;
            case OPEN_TYPE_ASK_ANSWER:
                MobclickAgent.onEvent(getContext(),"194","ask");
                mMessager.setAdapter(mAskFeedAdapter);
                mMessager.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                mMessager.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
                    @Override
                    public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position >= mMessager.getHeaderViewsCount()) {
                            // Uses the same header offset as the topic tab and opens the tapped
                            // question by its qid.
                            CSProto.QuestionItem item = mAskFeedAdapter.getItem(position - mMessager.getHeaderViewsCount());
                            IntentForwardUtils.gotoAskDetail(getContext(),item.getQid() ,false);
                        }
                    }
                });
                break;
        }

    }
    /**
     * 显示文章详细
     *
     */
    private void gotoArticleDetail(int tid) {
        Bundle bundle = new Bundle();
        bundle.putInt("ArticleId", tid);

        ArticleDetailFragment frag = new ArticleDetailFragment();
        frag.setParentHandler(mHandler);
    }

    /**
     * 显示视频详细
     *
     */
    private void gotoVideoDetail(int vid) {
        Bundle bundle = new Bundle();
        bundle.putInt("VideoId", vid);

        VideoCommentFragment frag = new VideoCommentFragment();
        frag.setParentHandler(mHandler);
    }
    private void goToBluePrintDetail(int tid, String userName, int dateLine, String
            recommentNameText, String lable,String TagText,int tagId,int gameId,int recommentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_userid", tid);
        bundle.putString("key_username", userName);
        bundle.putInt("key_createtime", dateLine);
        bundle.putString("key_pic_url", recommentNameText );
        bundle.putString("content", lable);
        bundle.putString("key_url", TagText);
        bundle.putInt("key_tid",tagId );
        bundle.putInt("key_goodnumber",gameId );
        bundle.putInt("key_commentnumber",recommentId );
    }
    /**
     * Only bit 0 of the auth set is checked: auth 5 (binary 101) shows the blacklist button, auth
     * 4 (binary 100) hides it.
     */
    private void refreshUserAuth() {
        int auth = AppEngine.getInstance().getLoginInfoManager().getUserAuthSet();
        boolean isAuthed = (auth & 1) == 1;
        mBtnBlackHe.setVisibility(isAuthed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleHttpResponse(final Message msg) {
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            if (msg.arg1 == 61) {
                //更新用户信息
                CSProto.GetUserInfoSC sc = (CSProto.GetUserInfoSC) msg.obj;
                // A ret number of 1 is treated as success by every protobuf reply handled here.
                if (sc != null && sc.getRet().getNumber() == 1) {
                  mIsFristReFresh = false;

                    mUserInfo = sc.getUserInfo();
                    // Relation codes 4 and 2 count as not followed, and any other code counts as
                    // followed.
                    if (mUserInfo.getForumUserInfo().getRelations().getNumber() == 4
                            || mUserInfo.getForumUserInfo().getRelations().getNumber() == 2) {
                        mIsFollowed = false;
                    } else {
                        mIsFollowed = true;
                    }
                    mFollowedGames = mUserInfo.getForumUserInfo().getFollowGameIdsList();
                    List<CSProto.FamilyStruct> followedFmilyStructs = mUserInfo.getForumUserInfo().getFollowGamesList();
                    // mIsSelf and mIsFollowed must be set before syncView, which reads both to
                    // decide the follow button.
                    if(sc.getGetUserId() == mSelfUserId){
                        mIsSelf = true;
                    }else{
                        mIsSelf = false;
                    }


                    refreshUserAuth();
                    mFailedView.setVisibility(View.GONE);
                    // Disables paging first, then setTypeAdapter attaches the adapter for the tab
                    // from the intent and re-enables paging for every tab except home.
                    mMessager.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    syncView(mUserInfo);
                    syncChildView(mUserInfo, followedFmilyStructs);
                    setTypeAdapter(mType);
                    mMessager.completeRefresh(false, true);
                } else {
                    // On a failed profile reply, only the first failure brings up the retry view.
                    // Later failures just end the refresh.
                    mMessager.completeRefresh(false, false);
                 if (mIsFristReFresh) {
                     setLoadFailedView();
                     mIsFristReFresh = false;
                 }
                }
            } else if (msg.arg1 == 1007) {
                //我的原创
                CSProto.CommunityGetTopicListSC sc = (CSProto.CommunityGetTopicListSC) msg.obj;
                handleCommunityTopicList(sc);
            } else if (msg.arg1 == 303) {

            } else if (msg.arg1 == 315) {
                CSProto.DoAuthOperationSC sc = (CSProto.DoAuthOperationSC) msg.obj;
                // The log line checks sc for null itself, ahead of the checks below.
                WLog.d("phil", "sc.getRet().getNumber() :" + (sc != null ? sc.getRet().getNumber() : null));
                // Ret 1 means blacklisted, 16 shows the permission-denied toast, and anything
                // else, including a null reply, shows the generic failure toast.
                if (sc != null && sc.getRet().getNumber() == 1) {
                    Toast.makeText(getContext(), R.string.black_suc, Toast.LENGTH_LONG).show();
                } else if (sc != null && sc.getRet().getNumber() == 16) {
                    Toast.makeText(getContext(), R.string.black_auth_deniy, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), R.string.black_auth_fail, Toast.LENGTH_LONG).show();
                }
            } else if (msg.arg1 == 1808) {
                CSProto.DeleteObjectSC sc = (CSProto.DeleteObjectSC) msg.obj;
                handleDeleteTopic(sc);
            } else if (msg.arg1 == 1006) {

                CSProto.CommunityLikeSC sc = (CSProto.CommunityLikeSC) msg.obj;

                if (sc != null && sc.getRet().getNumber() == 1) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
                }

            } else if(msg.arg1 == 1206){
                CSProto.QuoraGetQuestionListSC sc = (CSProto.QuoraGetQuestionListSC) msg.obj;
                // Question pages are handled by handleAskList.
                handleAskList(sc);
            }else if (msg.arg1 == 100004) {
                String json = (String) msg.obj;
                Gson gson = new Gson();
                VideoListResult result = gson.fromJson(json, VideoListResult.class);
                // On a failed video response the method returns early, after ending the refresh
                // and scheduling the delayed progress dialog removal itself.
                if (result != null &&result.isSuccess()){
                    // setData runs before the empty-image check so the check reads the adapter
                    // count after the new page has been added.
                    final ArrayList<Video> list = result.getList();
                    int totalCount = result.getTotalCount();
                    setData(list,totalCount);
                    mEmptyView.setVisibility(mVideoAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }else {
                    WLog.d("get video by author failed");
                    mMessager.completeRefresh(true, false);
                    removeProgressDialog(200);
                    return;
                }
            }else if (msg.arg1 == 100024){

                String json = (String) msg.obj;
                Gson gson = new Gson();
                UserResult result = gson.fromJson(json, UserResult.class);
                // result is checked for null before use.
                if (result != null) {
                    // Only the user object is passed on, and updateUseInfoByYsx ignores it when
                    // null.
                    updateUseInfoByYsx(result.getUser());
                }

            }
        } else {
            // With no request id there is nothing to report. The method returns before ending the
            // refresh, and the progress dialog was already removed on entry.
            if (msg.obj == null) {
                return;
            }

            // obj must be an Integer here, since the cast unboxes it.
            int sid = (int) msg.obj;
            if (sid == 315) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }else if(sid == 43){
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            } else if (sid == 1808) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }else if(sid == 61){
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
              // A failed first profile request brings up the retry view, just as a failed first
              // profile reply does.
              if (mIsFristReFresh) {
                    setLoadFailedView();
                    mIsFristReFresh = false;
                }
            } else if (sid == 303) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            } else if (sid == 1006) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }else if (sid == 1206) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            } else if (sid == 100004) {
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }else if(sid != 301 && msg.arg1 == 100024){
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }
            mMessager.completeRefresh(true, false);
            Toast.makeText(getContext(), getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
        }
        // The progress dialog was removed on entry. This delayed removal also covers the dialog
        // that tab clicks show with a 200 ms delay.
        removeProgressDialog(200);
    }

    private void setData(ArrayList<Video> list, int totalCount) {
        // Page 0 passes true to the adapter and later pages pass false, which keeps the first page
        // separate from appended pages.
        if (mPageIndex == 0) {
            if(list == null || list.size() == 0)
                mMessager.completeRefresh(true,false);
            else
                mVideoAdapter.setData(list, true);
        } else {
            mVideoAdapter.setData(list, false);
        }
        // A page counts as having more when the total reaches the videos loaded so far, page size
        // 10: with a total of 25, pages 0 and 1 report more (25 >= 10, 25 >= 20), page 2 does not.
        boolean hasMore = totalCount >= (mPageIndex + 1) * 10;
        mMessager.completeRefresh(hasMore, true);
        // The index advances only when more videos are reported, so the next loadMoreVideoList
        // asks for the following page.
        if (hasMore) mPageIndex++;
    }

    /**
     * A null or non-1 ret ends the refresh as failed with more pending. An empty page ends paging
     * and keeps the old cursors.
     */
    private void handleAskList(final CSProto.QuoraGetQuestionListSC sc) {
        if (sc == null || sc.getRet().getNumber() != 1) {
            mMessager.completeRefresh(true, false);
        } else {
            if (sc.getItemsList() == null || sc.getItemsList().size() == 0) {
                mMessager.completeRefresh(false, true);
            } else {
                mAskFeedAdapter.setData(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
                mAskTopPageParam = sc.getTop();
                mAskBottomPageParam = sc.getBottom();
                // This branch is reached only with a non-empty page, so has-more is reported as
                // true. Only an empty page stops paging.
                mMessager.completeRefresh(sc.getItemsList().size() > 0, true);

            }
        }
        // As with topics, the empty image follows the adapter's total count rather than the size
        // of this page.
        mEmptyView.setVisibility(mAskFeedAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void handleDeleteTopic(final CSProto.DeleteObjectSC sc) {
        // On success the deleted topic is removed from this list by the id the server returns, and
        // the deletion is broadcast so other screens can drop it too.
        if (sc != null && sc.getRet().getNumber() == 1) {
            int id = sc.getId();
            mCommunityTopicListAdapter.deleteTopicItem(id);
            sendDeleteTopicTieEvent(id);
        } else {
            Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
        }
    }

    private void sendDeleteTopicTieEvent(int tid) {
        // Carries the deleted topic id in arg1, matching what handleUIEvent reads for event 1039.
        final Message msg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1039);
        msg.arg1 = tid;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
    }

    /**
     * Returns null until a profile reply has succeeded.
     */
    public CSProto.UserInfos getUserInfo() {
        return mUserInfo;
    }

    /**
     * Returns null until a profile reply has succeeded.
     */
    public List<Integer> getFollowedGames() {
        return mFollowedGames;
    }

    @Override
    public boolean doLoadMore() {
        switch (mType){
            case OPEN_TYPE_HOME:
                break;
            case OPEN_TYPE_VIDEO:
                loadMoreVideoList();
                break;
            case OPEN_TYPE_ORIGINAL:
                loadOrginalContent(CSProto.eSlide.SLIDE_UP);
                break;
            case OPEN_TYPE_ASK_ANSWER:
                loadAskArticle(CSProto.eSlide.SLIDE_UP);
                break;

        }
        return true;
    }

    @Override
    public boolean doRefresh() {
        // Hides the empty image and refetches the first page of the current tab, replacing any
        // loaded items.
        mEmptyView.setVisibility(View.GONE);
        sendGetInfoRequset(mType);
        return true;
    }


    @Override
    public void handleUIEvent(final Message msg) {
        switch (msg.what) {
            case 1039:
                int id = msg.arg1;
                if (mCommunityTopicListAdapter != null) {
                    mCommunityTopicListAdapter.deleteTopicItem(id);
                }
                break;
            case 1055:
                if(mType == OPEN_TYPE_ORIGINAL){
                    mMessager.setRefreshing();
                }
            // Event 1055 falls through into this check. mType can match at most one of the two
            // tabs, so at most one setRefreshing call runs.
            case 1056:
                if(mType == OPEN_TYPE_ASK_ANSWER){
                    mMessager.setRefreshing();
                }
                break;

        }
    }

}
