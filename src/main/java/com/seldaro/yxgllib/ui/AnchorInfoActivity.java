/*
 * Shows an anchor's profile screen. It fetches anchor info by the id from the launching intent,
 * fills in the header and the follow and live-room buttons, and hands each tab's data to four
 * pager fragments. HTTP responses come back through the static AnchorInfoHandler and are routed by
 * msg.arg1 in handleHttpResponse. A product-list request at startup sets mGiftVerPage, which the
 * gift dialog needs before it can open. Gifts sent from that dialog are tracked in mSendingGifts
 * by request id until their result arrives, and the navigation bar and ViewPager keep each other's
 * selection in step.
 */
package com.seldaro.yxgllib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.gift.GiftDialog;
import com.seldaro.yxgllib.gift.GiftManager;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.AnchorInfo;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.model.Product;
import com.seldaro.yxgllib.model.SendingGift;
import com.seldaro.yxgllib.ui.fragment.AnchorAlbumFragment;
import com.seldaro.yxgllib.ui.fragment.AnchorInfoPageFragment;
import com.seldaro.yxgllib.ui.fragment.GiftFragment;
import com.seldaro.yxgllib.ui.fragment.VideoOtherFragment;
import com.seldaro.yxgllib.ui.widget.BottomDialog;
import com.seldaro.yxgllib.ui.widget.HeadViewLarge;
import com.seldaro.yxgllib.ui.widget.VideoContentNavigationBar;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.AnchorInfoResult;
import com.seldaro.yxgllib.ysxresult.ProductListResult;
import com.seldaro.yxgllib.ysxresult.ResultList;
import com.seldaro.yxgllib.ysxresult.UserResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class AnchorInfoActivity extends NewBaseActivity implements View.OnClickListener, BottomDialog.OnClickCallBack, VideoContentNavigationBar.OnClickCallBack {
    private static final String TAG = AnchorInfoActivity.class.getSimpleName();

    /**
     * Page indexes, in the same order as stringIds and the fragments returned by
     * AnchorNavigationAdapter.getItem.
     */
    private static final int ANCHOR_HOME_PAGE = 0;
    private static final int ANCHOR_VIDEOS = 1;
    private static final int ANCHOR_ALBUM = 2;
    private static final int ANCHOR_GIFT = 3;

    /**
     * Bundle keys for the fragment arguments; EXTRA_ANCHOR_ID is also the key read from the
     * launching intent.
     */
    private static final String EXTRA_ANCHOR_INFO = "anchor_info";
    private static final String EXTRA_ANCHOR_ID = "anchor_id";
    private static final String EXTRA_AUTHOR_ID = "author_id";
    private static final String EXTRA_LOGIN_USER_ID = "login_user_id";
    private static final String EXTRA_ANCHOR_UID = "anchor_uid";

    private Context mContext;

    private ImageButton mIbtnBack; // 返回
    private ImageButton mIbtnMore; // 更多

    // 加载指示器
    private LinearLayout mLlLoading;
    private FrameLayout mFlEmptyView;
    private ViewSwitcher mBlackSwitcher;
    private TextView mTvRefresh;

    // 主播信息
    private HeadViewLarge mAnchorAvatar; //头像
    private ImageView mAnchorType; //主播类型
    private TextView mTvAnchorName; // 主播
    private ImageView mIvAnchorSex; // 主播性别
    private ImageView mIvAnchorLevel; // 主播等级
    private TextView mTvAnchorSignature; // 主播motto

    private Button mBtnFocus; // 关注
    private Button mBtnEnterLivingRoom; // 进入直播间

    private TextView mTvLiveNum; // 主播直播期数
    private TextView mTvFansNum; // 主播粉丝数

    private VideoContentNavigationBar mContentNavigationBar; // 列表控制导航栏

    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private AnchorInfoPageFragment mAnchorInfoPageFragment;
    private VideoOtherFragment mAuthorVideoFragment;
    private AnchorAlbumFragment mAnchorAlbumFragment;
    private GiftFragment mAnchorGiftFragment;

    /** The more about per screen dialog. */
    private BottomDialog mMoreDialog;

    /**
     * Tab titles for the navigation bar, one per pager page; the four entries match
     * AnchorNavigationAdapter.getCount.
     */
    private final int[] stringIds = {R.string.mine_main_page, R.string.mine_videos, R.string.anchor_album, R.string.anchor_gift};

    /**
     * Receives every HTTP response started by this activity; see AnchorInfoHandler for how it
     * reaches handleHttpResponse.
     */
    private AnchorInfoHandler mHttpHandler;

    /**
     * Taken from the launching intent; it is used to fetch the anchor info and is sent as the
     * anchor id in gift requests.
     */
    private String mAnchorId;

    private String mLoginUserId;

    /**
     * mAnchorUid and mWanUserId are filled only by refreshUI, so they stay null until anchor info
     * has arrived; the follow button sends both.
     */
    private String mAnchorUid;

    private String mWanUserId; // 主播wan id

    private LiveInfo mLiveInfo;

    /**
     * The last successful anchor-info result; while it is null, the enter-room button treats the
     * anchor as not live.
     */
    private AnchorInfo mAnchorInfo;

    /**
     * Mirrors the follow button's state so the next click knows which way to toggle.
     */
    private boolean mIsFollowed;

    /**
     * Gifts waiting for a send result, keyed by the request id that HttpHelper.giveGifts returned;
     * the 100016 response carries that id in msg.arg2.
     */
    private ConcurrentHashMap<Integer,SendingGift> mSendingGifts = new ConcurrentHashMap<Integer,SendingGift>();

    private GiftManager mGiftManager;

    /**
     * Number of gift pages handed to GiftDialog, ten products per page; 0 means the product list
     * has not been answered yet.
     */
    private int mGiftVerPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_info);
        mContext = this;
        // Read once here; the video and gift fragments receive it as their login user id.
        mLoginUserId = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        // Created before processIntentData, because the anchor-info request is posted to this
        // handler.
        mHttpHandler = new AnchorInfoHandler(this);
        Intent intent = getIntent();
        // initView runs first because it builds the adapter that creates the four fragments, and
        // refreshUI later hands arguments to them.
        initView();
        processIntentData(intent);
        setOnClickListener();

        //初始化礼物数据
        mGiftManager = new GiftManager(this);
        // Gift data is loaded and free gifts are cleared before the product-list request; that
        // request answers with arg1 100013 and sets mGiftVerPage.
        mGiftManager.loadData();
        mGiftManager.clearAllFreeGifts(mContext);
        //获取礼物列表
        HttpHelper.getProductList(mHttpHandler,mContext,"0","1,2,9");
    }

    private void processIntentData(Intent intent) {
        // With a null intent no request is made, and the loading indicator stays up.
        WLog.d("processIntentData");

        if (null != intent) {
            // A missing extra leaves mAnchorId null, and that null is still passed to the request.
            mAnchorId = intent.getStringExtra(EXTRA_ANCHOR_ID);
            getAnchorInfo();
        }
    }

    private void initView() {

        mIbtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        mIbtnMore = (ImageButton)findViewById(R.id.ibtn_more);

        mLlLoading = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
        // The full-screen loader starts visible on a white background. It is hidden when the
        // anchor-info answer arrives or when any response fails.
        mLlLoading.setBackgroundColor(getResources().getColor(R.color.white));
        mLlLoading.setVisibility(View.VISIBLE);

        mFlEmptyView = (FrameLayout) findViewById(R.id.list_empty);
        mFlEmptyView.setVisibility(View.GONE);
        mBlackSwitcher = (ViewSwitcher) findViewById(R.id.blank_vs);
        mTvRefresh = (TextView) findViewById(R.id.blank_refresh);
        // Tapping the refresh text in the empty view retries the anchor-info request (see
        // onClick).
        mTvRefresh.setOnClickListener(this);

        mAnchorAvatar = (HeadViewLarge)findViewById(R.id.hv_anchor_avatar);
        mAnchorType = (ImageView)findViewById(R.id.iv_anchor_type);
        mTvAnchorName = (TextView)findViewById(R.id.tv_anchor_nick);
        mIvAnchorSex = (ImageView)findViewById(R.id.iv_anchor_sex);
        mIvAnchorLevel = (ImageView)findViewById(R.id.iv_anchor_level);
        mTvAnchorSignature = (TextView)findViewById(R.id.tv_anchor_signature);

        mBtnFocus = (Button)findViewById(R.id.btn_follow);
        mBtnFocus.setOnClickListener(this);

        mBtnEnterLivingRoom = (Button)findViewById(R.id.btn_enter_living_room);
        mBtnEnterLivingRoom.setOnClickListener(this);

        mTvLiveNum = (TextView)findViewById(R.id.tv_live_num);
        mTvFansNum = (TextView)findViewById(R.id.tv_fans_num);

        mContentNavigationBar = (VideoContentNavigationBar)findViewById(R.id.layout_anchor_navigation_bar);
        mContentNavigationBar.setCallBack(this);
        mContentNavigationBar.isForthViewShow(true);
        mContentNavigationBar.showEmptyView();
        mContentNavigationBar.setData(stringIds);
        // Starts on the home tab, matching the pager's initial page 0.
        mContentNavigationBar.setSelectedItem(0);

        mViewPager = (ViewPager) findViewById(R.id.vp_anchor_detail);
        mAdapter = new AnchorNavigationAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // With three offscreen pages, all four fragments stay alive alongside the current one, so
        // switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(3); // 预加载三个view
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Keeps the navigation bar in step when the user swipes; onSelectedItem does the
                // reverse for taps.
                mContentNavigationBar.setSelectedItem(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void setOnClickListener() {
        mIbtnBack.setOnClickListener(this);
        mIbtnMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mIbtnBack) {
            finish();
        } else if (v == mIbtnMore) {
            showBottomDialog();
        } else if (v == mTvRefresh) {
            // Swaps the empty view back to the loader before refetching.
            mFlEmptyView.setVisibility(View.GONE);
            mLlLoading.setVisibility(View.VISIBLE);
            getAnchorInfo();
        } else if (v == mBtnFocus) {
            // The button text and state change before the requests are sent. Both requests go to
            // the app-wide common handler, so this activity never sees their results and does not
            // undo the change.
            if (mIsFollowed) {
                mBtnFocus.setSelected(false);
                mBtnFocus.setText(R.string.anchor_follow_ta);
                mIsFollowed = false;
                // Each toggle sends two requests: followUser gets mWanUserId converted to int, and
                // cancelFocusUser or withFocusUser gets mAnchorUid.
                HttpHelper.followUser(AppEngine.getInstance().getCommonHandler(),YSXUtils.toInt(mWanUserId),false);
                HttpHelper.cancelFocusUser(AppEngine.getInstance().getCommonHandler(), getContext(), mAnchorUid);

            } else {
                mBtnFocus.setSelected(true);
                mBtnFocus.setText(R.string.followed);
                // After following, the button is disabled, the same state refreshUI sets for an
                // anchor already followed.
                mBtnFocus.setEnabled(false);
                mIsFollowed = true;
                HttpHelper.followUser(AppEngine.getInstance().getCommonHandler(),YSXUtils.toInt(mWanUserId),true);
                HttpHelper.withFocusUser(AppEngine.getInstance().getCommonHandler(), getContext(), mAnchorUid);

            }
        } else if (v == mBtnEnterLivingRoom) {
            // Without anchor info, the button switches to the not-live state instead of opening
            // the room.
            if (mAnchorInfo == null) {
                YSXUtils.showToast(this, R.string.live_over, Toast.LENGTH_SHORT);
                mBtnEnterLivingRoom.setEnabled(false);
                mBtnEnterLivingRoom.setText(R.string.no_living);
                mBtnEnterLivingRoom.setSelected(false);
            } else {
                // Opens the live detail screen from a LiveInfo built out of the anchor's fields.
                IntentForwardUtils.gotoGameLiveDetail(this, createLiveInfo(mAnchorInfo));
            }
        }
    }

    private void getAnchorInfo() {
        // The answer arrives in handleHttpResponse with arg1 100018.
        HttpHelper.getAnchorInfo(mHttpHandler, mContext, mAnchorId);
    }

    @Override
    public void handleHttpResponse(Message msg) {

        // Only messages whose what is 1 are parsed. Any other message, whichever request it
        // belongs to, hides the loader and shows the empty view.
        if (checkNetworkMsg(msg)) {
            String str = (String) msg.obj;
            Gson gson = new Gson();
            // msg.arg1 names the request the response belongs to, and msg.obj holds its JSON text.
            switch (msg.arg1) {
                case 100018: // 主播信息
                    // The loader is hidden before parsing, so a failed result only logs and leaves
                    // the header unfilled, with no empty view shown.
                    mLlLoading.setVisibility(View.GONE);
                    AnchorInfoResult anchorInfoResult = gson.fromJson(str, AnchorInfoResult.class);
                    if (anchorInfoResult == null || !anchorInfoResult.isSuccess()) {
                        WLog.d(TAG, "get anchor info failed for result is null or is failed");
                    } else {
                        mAnchorInfo = anchorInfoResult.getResult_data();
                        refreshUI(mAnchorInfo);
                    }
                    break;
                case 100016: // 赠送礼物
                    UserResult userResult = gson.fromJson(str, UserResult.class);
                    if (userResult == null || !userResult.isSuccess()) {
                        WLog.d(TAG, "give gift failed for result is null or is failed");
                        YSXUtils.showToast(mContext, R.string.gift_give_failed, Toast.LENGTH_SHORT);
                    } else {
                        //赠送成功 从缓存里去掉这个礼物
                        int requestId = msg.arg2;
                        WLog.d(TAG," mSendingGifts.containsKey(requestId) = ? :"+mSendingGifts.containsKey(requestId));
                        // Only gifts sent from this activity's dialog are in the map; a request id
                        // not found there is ignored.
                        if (mSendingGifts.containsKey(requestId)) {
                            SendingGift sendingGift = mSendingGifts.remove(requestId);
                            YSXUtils.showToast(mContext,R.string.gift_give_successful,Toast.LENGTH_SHORT);

                            Product product = sendingGift.getProduct();
                            int giftId = product.getId();
                            // Passes the product id and the number sent to the gift manager's
                            // free-gift count.
                            mGiftManager.setFreeGiftCount(giftId,sendingGift.getNum());

                        }
                    }
                    break;
                case 100013: //礼物列表
                    ProductListResult ybGiftResult =gson.fromJson(str,ProductListResult.class);
                    if (ybGiftResult == null || !ybGiftResult.isSuccess()) {
                        WLog.d(TAG,"get product list for yb failed for result is null or is failed");
                        // A failed list still yields 3 pages, so the dialog can open.
                        mGiftVerPage = 3;
                    } else {
                        ArrayList<Product> mGiftYBList = ((ResultList)ybGiftResult.getResult_data()).getResult();
                        if (mGiftYBList != null && mGiftYBList.size() > 0) {
                            // Rounds up to whole pages of ten: 23 products give 2 + 1 = 3 pages,
                            // while 20 give exactly 2.
                            mGiftVerPage = mGiftYBList.size() / 10 + (mGiftYBList.size() % 10 == 0 ? 0 : 1);
                        } else {
                            mGiftVerPage = 3;
                        }
                    }
                    break;
            }
        } else {
            mLlLoading.setVisibility(View.GONE);
            mFlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showFailedView() {
        mFlEmptyView.setVisibility(View.VISIBLE);
        mBlackSwitcher.setDisplayedChild(1);
    }

    private void showNetErrorView() {
        mFlEmptyView.setVisibility(View.VISIBLE);
        mBlackSwitcher.setDisplayedChild(0);
    }

    private void refreshUI(AnchorInfo info) {

        // 基本信息处理
        if (null != info) {
            mAnchorAvatar.setHead(info.getHead_image_url());
            mTvAnchorName.setText(info.getNick());
            mTvAnchorSignature.setText(info.getSignature());
            // A sex value of 0 shows the woman icon; every other value shows the man icon.
            int sex = YSXUtils.toInt(info.getSex());
            if (0 == sex) { // 女
                mIvAnchorSex.setImageResource(R.drawable.icon_sex_woman);
            } else {
                mIvAnchorSex.setImageResource(R.drawable.icon_sex_man);
            }
            mTvFansNum.setText("" + YSXUtils.toInt(info.getF_count()));
            mAnchorUid = info.getUid();
            mWanUserId = info.getWb_uid();
            // Each fragment gets its arguments here; the adapter created all of them earlier in
            // initView.
            setDataForHome(info);
            setDataForVideo(info.getUid());
            setDataForAlbum(info.getAnchor_id(), mAnchorUid);
            setDataForGift(info.getAnchor_id());

            // 关注状态
            String focusStatus = info.getFocus_user_state();
            if (!TextUtils.isEmpty(focusStatus)) {
                // States 1 and 4 both count as followed and lock the button. The value must be
                // numeric, as Integer.valueOf throws NumberFormatException otherwise.
                if (Integer.valueOf(focusStatus) == 1 ||Integer.valueOf(focusStatus) == 4) {
                    mBtnFocus.setText(R.string.followed);
                    mBtnFocus.setSelected(true);
                    mBtnFocus.setEnabled(false);
                    mIsFollowed = true;
                } else {
                    mBtnFocus.setText(R.string.anchor_follow_ta);
                    mIsFollowed = false;
                }
            } else {
                // An empty follow state is treated as not followed.
                mBtnFocus.setText(R.string.anchor_follow_ta);
                mIsFollowed = false;
            }

            // 直播状态
            String livingState = info.getLive();
            // A live value above 0 enables the enter-room button; 0 or below shows it as not live.
            if (YSXUtils.toInt(livingState) > 0) {
                mBtnEnterLivingRoom.setEnabled(true);
                mBtnEnterLivingRoom.setText(R.string.enter_living_room);
                mBtnEnterLivingRoom.setSelected(true);
            } else {
                mBtnEnterLivingRoom.setEnabled(false);
                mBtnEnterLivingRoom.setText(R.string.no_living);
                mBtnEnterLivingRoom.setSelected(false);
            }
        }

    }

    private LiveInfo createLiveInfo(AnchorInfo anchorInfo) {
        // Copies only these fields into the LiveInfo; the nick fills both nick and name.
        LiveInfo liveInfo = new LiveInfo();

        liveInfo.setAnchor_house_id(anchorInfo.getAnchor_house_id());
        liveInfo.setAnchor_id(anchorInfo.getAnchor_id());
        liveInfo.setHead_image_url(anchorInfo.getHead_image_url());
        liveInfo.setNick(anchorInfo.getNick());
        liveInfo.setName(anchorInfo.getNick());
        liveInfo.setRtmp_video_url(anchorInfo.getRtmp_video_url());
        liveInfo.setVideo_url(anchorInfo.getVideo_url());

        return liveInfo;
    }

    private void setDataForHome(AnchorInfo info) {
        // The home fragment receives the whole AnchorInfo, stored in the Bundle as a Serializable.
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ANCHOR_INFO, info);
        mAnchorInfoPageFragment.setArguments(bundle);
    }

    private void setDataForVideo(String authorId) {
        // The video tab gets the anchor's uid as its author id, plus the logged-in user id.
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_AUTHOR_ID, authorId);
        bundle.putSerializable(EXTRA_LOGIN_USER_ID,mLoginUserId);
        mAuthorVideoFragment.setArguments(bundle);
    }

    private void setDataForAlbum(String anchorId, String uid) {
        // The album tab gets both the anchor id and the anchor's uid.
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ANCHOR_ID, anchorId);
        bundle.putSerializable(EXTRA_ANCHOR_UID,uid);
        mAnchorAlbumFragment.setArguments(bundle);
    }

    private void setDataForGift(String anchorId) {
        // The gift tab gets the anchor id and the logged-in user id.
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ANCHOR_ID, anchorId);
        bundle.putSerializable(EXTRA_LOGIN_USER_ID,mLoginUserId);
        mAnchorGiftFragment.setArguments(bundle);
    }



    @Override
    protected boolean checkNetworkMsg(Message msg) {
        // A response counts as successful only when msg.what is 1; handleHttpResponse uses this to
        // choose between parsing and showing the empty view.
        return msg.what == 1;
    }

    @Override
    public void topButtonClick() {
    }

    @Override
    public void middleBottonClick(int buttonFlag) {
        // no middle button.
    }

    @Override
    public void bottomButtonClick() {
        // If the user is not logged in, isLogin starts the login flow and the gift dialog is not
        // shown.
        if (isLogin()) {
            //然后显示礼物界面
            if (mGiftVerPage == 0) {
                YSXUtils.showToast(this, "正在获取礼物，请稍后再试", Toast.LENGTH_SHORT);
            } else {
                // GiftDialog is given the page count computed from the product list.
                GiftDialog giftDialog = new GiftDialog(mContext,mGiftManager,mGiftVerPage,false) {
                    @Override
                    protected void onSendGift(int uid, Product gift, int num) {
                        super.onSendGift(uid,gift, num);

                        //赠送礼物
                        int requestId = HttpHelper.giveGifts(mHttpHandler,mContext,String.valueOf(uid),mAnchorId,String.valueOf(gift.getId()),String.valueOf(num));

                        SendingGift sendingGift  = new SendingGift();
                        sendingGift.setUid(uid);
                        sendingGift.setProduct(gift);
                        sendingGift.setNum(num);

                        mSendingGifts.put(requestId,sendingGift);

                    }
                };
                giftDialog.show();
                // Closes the more dialog that led here once the gift dialog is showing.
                hideBottomDialog();
            }
        }
    }

    private void showBottomDialog() {
        // A new BottomDialog is built on every tap; its button callbacks come back to
        // topButtonClick, middleBottonClick and bottomButtonClick.
        mMoreDialog = new BottomDialog(getContext());
        mMoreDialog.setCallback(this);
        mMoreDialog.setButtonText(getString(R.string.bbs_reply_pop_jubao) , getString(R.string.send_gift));
        mMoreDialog.show();
    }

    private void hideBottomDialog() {
        // mMoreDialog is null if the more button was never tapped.
        if (mMoreDialog != null && mMoreDialog.isShowing()) {
            mMoreDialog.dismiss();
        }
    }

    @Override
    public void onSelectedItem(int index) {
        // A tap on the navigation bar moves the pager; the pager listener then selects the same
        // item again.
        mViewPager.setCurrentItem(index);
    }

    /**
     * Creates the four fragments in its constructor and stores them in the activity's fields, so
     * they exist as soon as initView sets the adapter.
     */
    class AnchorNavigationAdapter extends FragmentPagerAdapter {

        public AnchorNavigationAdapter(FragmentManager fm) {
            super(fm);
            mAnchorInfoPageFragment = new AnchorInfoPageFragment();
            mAnchorAlbumFragment = new AnchorAlbumFragment();
            mAuthorVideoFragment = new VideoOtherFragment();
            mAnchorGiftFragment = new GiftFragment();
        }

        @Override
        public Fragment getItem(int index) {
            // Every index above 2 returns the gift fragment; getCount limits the pager to pages 0
            // to 3.
            if (index == 0) return mAnchorInfoPageFragment;
            else if (index == 1) return mAuthorVideoFragment;
            else if (index == 2) return mAnchorAlbumFragment;
            else return mAnchorGiftFragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Returns the current login state; when the user is not logged in, it also starts the login
     * flow, and callers stop there.
     */
    private boolean isLogin() {
        boolean isLogin = LoginManager.getInstance().isLogin();
        if (!isLogin) {
            LoginManager.getInstance().doLogin(mContext);
        }
        return isLogin;
    }

    /**
     * Static and holding the activity only weakly, so queued responses do not keep a finished
     * activity in memory; a message that arrives after the activity is collected is dropped.
     */
    public static class AnchorInfoHandler extends Handler {
        protected WeakReference<AnchorInfoActivity> mActivity;
        public AnchorInfoHandler(AnchorInfoActivity activity) {
            mActivity =  new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AnchorInfoActivity activity = mActivity.get();
            if(activity != null) {
                activity.handleHttpResponse(msg);
            }
        }
    }
}
