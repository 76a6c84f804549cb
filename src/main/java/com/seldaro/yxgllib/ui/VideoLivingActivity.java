/*
 * Runs a live room screen: plays the anchor's stream, joins the room's XMPP chat, echoes chat as
 * danmaku over the video, and lets a logged-in viewer chat, tap for popularity and send gifts.
 * onCreate reads the LiveInfo extra and initView asks the server to enter the house; that reply
 * refreshes the header, feeds play status through a debounced handler and joins the chat room.
 * Chat callbacks post to mUiHandler, which runs processChatMsg and then sendDanmaku. House info is
 * polled every five seconds while resumed, and pending gift and popularity requests wait in fields
 * until handleHttpResponse gets their replies.
 */
package com.seldaro.yxgllib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.common.YSXConfig;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgl.lib.image.DeviceUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.gift.GiftDialog;
import com.seldaro.yxgllib.gift.GiftManager;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.ChatItem;
import com.seldaro.yxgllib.model.GiftRanking;
import com.seldaro.yxgllib.model.HouseInfo;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.model.Product;
import com.seldaro.yxgllib.model.SendingGift;
import com.seldaro.yxgllib.model.YSXUserInfo;
import com.seldaro.yxgllib.ui.adapter.ChatListAdapter;
import com.seldaro.yxgllib.ui.adapter.GiftRankingAdapter;
import com.seldaro.yxgllib.ui.widget.BottomDialog;
import com.seldaro.yxgllib.ui.widget.KeyboardListenRelativeLayout;
import com.seldaro.yxgllib.ui.widget.RatioFrameLayout;
import com.seldaro.yxgllib.ui.widget.VideoAuthorLayout;
import com.seldaro.yxgllib.ui.widget.VideoContentNavigationBar;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.xmpp.RoomsManager;
import com.seldaro.yxgllib.xmpp.XMPPConfigureInfo;
import com.seldaro.yxgllib.xmpp.XmppHelper;
import com.seldaro.yxgllib.ysxresult.GiftRankingListResult;
import com.seldaro.yxgllib.ysxresult.HouseInfoResult;
import com.seldaro.yxgllib.ysxresult.LiveInfoResult;
import com.seldaro.yxgllib.ysxresult.ProductListResult;
import com.seldaro.yxgllib.ysxresult.ResultList;
import com.seldaro.yxgllib.ysxresult.SimpleResult;
import com.seldaro.yxgllib.ysxresult.UserResult;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.streamingplayer.StreamingPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;

/**
 * Builds on the base player activity, which owns the streaming player, the play and retry views
 * and the HTTP reply handler. The implemented interfaces wire in the tab bar (onSelectedItem), the
 * anchor header (gotoAnchorInfoDetail), app UI events (handleUIEvent), the gift ranking page
 * (doRefresh, doLoadMore) and the "more" bottom dialog.
 */
public class VideoLivingActivity extends BasePlayerActivity implements
        VideoContentNavigationBar.OnClickCallBack, VideoAuthorLayout.AnchorCallBack,
        UIEventListener, MessagePage.MessagePageDataSource, BottomDialog.OnClickCallBack {

    private static final String TAG = VideoLivingActivity.class.getSimpleName();

    /**
     * Intent extra key for the Serializable LiveInfo; onCreate and onNewIntent both read it, and
     * onCreate needs its anchor house id and video url before anything else can start.
     */
    public static final String EXTRA_LIVE = "liveinfo";

    /**
     * Launches the screen with an empty intent, unlike active, so onCreate meets no LiveInfo under
     * EXTRA_LIVE.
     */
    public static void activt(Context context) {
        Intent intent = new Intent(context, VideoLivingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Packs the room into the intent under EXTRA_LIVE so onCreate can read the house id, the video
     * url and, later, the XMPP login details from it.
     */
    public static void active(Context context, LiveInfo live) {
        Intent intent = new Intent(context, VideoLivingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LIVE, live);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Carries one danmaku from processChatMsg to mUiHandler's SEND_DANMAKU case through
     * Message.obj, because a Message holds only one object.
     */
    private static class SendDanmakuInfo {
        String name;
        String text;
    }

    private RelativeLayout mRlControllerBar;
    private LinearLayout mLlBottomLayout;
    private Button mBtnSend;
    private ImageButton mBtnLivingBack;
    private ImageButton mBtnLivingMore;
    private TextView mTvAudienceNum;
    private ListView mLvChat;
    private ChatListAdapter mChatAdapter;
    private LinearLayout mLlAnchorInfoView;
    private RelativeLayout mRlChatView;
    private VideoAuthorLayout mAuthorLayout;
    private ImageButton mBtnBarrage;
    private RelativeLayout mRlInputControllerBar;
    private TextView mTvAnchorInfo;

    private RatioFrameLayout mVideoFrameLayout;
    private VideoContentNavigationBar mVideoContentNavigationBar;
    private RelativeLayout mRlPopularity;
    private TextView mTvPopularity;
    private ImageButton mIbtnVerGift;
    private ImageButton mBtnHorGift;
    private TextView mTvEditHint;
    private LinearLayout mLlInputBar;
    private EditText mEtVerInput;
    private EditText mEtHorInput;
    private Button mBtnHorSend;

    private MessagePage mGiftRanking;
    private GiftRankingAdapter mGiftRankingAdapter;
    private LinearLayout mLlGiftRanking;
    private TextView mTvNoData;
    private ImageView mIbtnExpression;
    private RelativeLayout mRlLivingLogin;
    private Button mBtnLogin;
    private DanmakuSurfaceView mDanmakuView;
    private BaseDanmakuParser mParser;

    private KeyboardListenRelativeLayout mRlWithKey;

    /**
     * Page counts for the gift dialog in portrait and landscape. They stay 0 until the product
     * list reply arrives, and a 0 makes the gift buttons show a "please wait" toast instead of
     * opening the dialog.
     */
    private GiftManager mGiftManager;
    private int mGiftVerPage;
    private int mGiftHorPage;

    private static final int WHAT_SEND = 1;

    private RelativeLayout mGiftContentView;
    /**
     * Holds the floating popularity icons: mHotAnimHandler appends one per message, and
     * mSpitFrothHandler removes the oldest when any icon's animation ends.
     */
    private RelativeLayout mOctopusContentView;// spit froth layout

    /**
     * Tab titles in index order, so position 0, 1 and 2 in onSelectedItem match INDICATOR_ANCHOR,
     * INDICATOR_INTERACTION and INDICATOR_MORE_LIVE.
     */
    private static final int[] itemBarNames = {
            R.string.living_anchor,
            R.string.interaction,
            R.string.its_living_videos
    };

    private Context mContext;
    private BottomDialog mMoreDialog;
    /**
     * Last is_live and is_push pair applied by setVideoPlayThumb; it acts only when an incoming
     * pair differs from these. Both start at 0, so the first call with (1, 1) always counts as a
     * change.
     */
    private int mCurrentLiveStatus;
    private int mCurrentPushStatus;
    private String mLiveUrl;

    private ConnectionChangeReceiver mConnectionReceiver;

    /**
     * Message codes for mUiHandler: poll the house info, show a danmaku, and handle a received
     * chat line on the main thread.
     */
    private static final int GET_ANCHOR_USER_LIST = 1000;
    private static final int SEND_DANMAKU = 2000;
    private static final int CHAT_RECEIVED = 3000;

    private XmppHelper mXmppHelper;

    private LiveInfo mLiveInfo;
    /**
     * Time the last house-info request was sent; the 100007 reply uses it to keep polls about five
     * seconds apart.
     */
    protected long mCurrentTime;
    private String mAnchorHouseId;
    private String mLoginUserId;
    private String mDeviceId;

    private Handler mUiHandler;
    private Handler mLivingHandler;

    /**
     * Tab positions. The first two also serve as message codes for mHotAnimHandler, so a
     * popularity tap can cancel only the bursts queued from the server poll.
     */
    private static final int INDICATOR_ANCHOR = 0;
    private static final int INDICATOR_INTERACTION = 1;
    private static final int INDICATOR_MORE_LIVE = 2;

    private static final int INDICATOR_COUNT = 3;
    /**
     * Icon pool for the popularity animation; mHotAnimHandler picks an index with
     * random.nextInt(6), so indices 0 through 5 are drawn.
     */
    protected int hot_anim_pic_list[] = new int[] {
            R.drawable.icon_living_add_popularity,
            R.drawable.icon_living_add_popularity,
            R.drawable.icon_living_add_popularity,
            R.drawable.icon_living_add_popularity,
            R.drawable.icon_living_add_popularity,
            R.drawable.icon_living_add_popularity,
            R.drawable.icon_living_add_popularity
    };
    /**
     * Animation pool for the popularity icons; random.nextInt(4) picks one of these four per icon.
     */
    protected int hot_anim_list[] = new int[] {
            R.anim.anim_popularity_1,
            R.anim.anim_popularity_2,
            R.anim.anim_popularity_3,
            R.anim.anim_popularity_4
    };

    /* 本轮连接聊天室开始的时间，用于限制重连时长 */
    private long mFirstReconnectTime = 0;
    private Handler mHotAnimHandler;
    /**
     * Makes the "reconnecting" chat notice appear once per connection round; createChatRoom clears
     * it only on a fresh join, not on a retry.
     */
    private boolean mHaveXmppFailed = false;
    /**
     * Registering for the connectivity broadcast delivers the current state at once, so the first
     * "available" broadcast only sets this flag; later ones make the receiver leave and rejoin the
     * chat room.
     */
    private boolean isFirstConnect = false;
    /**
     * Popularity bookkeeping: taps not yet confirmed by the server, the confirmed total, and the
     * amount sent in the last report. Example: base 100 and three taps give added 3 and "/103";
     * the report sends 3, and on success base becomes 103 and added 0. Taps made while the request
     * is out stay in added.
     */
    protected int mCurrentAddedPopularityCount = 0;
    protected int mBasePopularityCount = 0;
    private int mReportedPopularityCount = 0;
    private Handler mAddedPopularityHandler;
    /**
     * Popularity value from the last portrait house poll; each new poll animates only the increase
     * over this value.
     */
    public int mCurrentPopularity;
    /**
     * Gift requests awaiting their reply, keyed by the request id HttpHelper.giveGifts returns. An
     * entry is removed by the 100016 reply, whether it succeeded or failed at the network level.
     */
    private ConcurrentHashMap<Integer, SendingGift> mSendingGifts =
            new ConcurrentHashMap<>();

    /************************ life circle *******************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks this player as live for the base class before any player setup runs.
        setIsLive(true);
        mContext = this;
        // Read once here and again after the login event, since requests sent before login carry
        // the id held at that time.
        mLoginUserId =
                String.valueOf(AppEngine.getInstance().getSettings()
                        .getYsxUserId());

        mDeviceId = DeviceUtils.getDeviceId(mContext);
        // The gift manager is created and loaded before initView so the view step can hand it the
        // gift animation container.
        mGiftManager = new GiftManager(VideoLivingActivity.this);
        mGiftManager.loadData();
        // Registered before the LiveInfo check, so onDestroy's unregister still pairs with it when
        // the screen finishes straight away.
        registerEvent();
        // prepare for video
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen always opens in portrait; onMax and the back handling switch between
        // orientations afterwards.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // logic
        mLiveInfo = (LiveInfo) getIntent().getSerializableExtra(EXTRA_LIVE);
        // Started through activt, the intent carries no LiveInfo under EXTRA_LIVE: there is no
        // room to show, so the screen closes.
        if (mLiveInfo == null) {
            finish();
            return;
        }
        // Every server request for this room is keyed by this id.
        mAnchorHouseId = mLiveInfo.getAnchor_house_id();

        // register broadcast for monitoring network
        mConnectionReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered only after the LiveInfo check, so on the early finish path
        // mConnectionReceiver is still null and onDestroy skips unregistering.
        registerReceiver(mConnectionReceiver, intentFilter);

        mLiveUrl = mLiveInfo.getVideo_url();
        if (!TextUtils.isEmpty(mLiveUrl)) {
            // Treats the room as live and pushing so playback starts right away from the intent's
            // url; the status from the server later corrects it through mLivingHandler.
            setVideoPlayThumb(1, 1);
        }
        // Handlers must exist before initView sends the first request, because its replies post to
        // them.
        initHandler();
        initView();

        // Free gifts are cleared before the product list is fetched; the 100013 reply then sets
        // the gift page counts.
        mGiftManager.clearAllFreeGifts(mContext);
        HttpHelper.getProductList(mRequestHandler, mContext, "0", "1,2,9");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent for the same house, or one without LiveInfo, is ignored so the running room
        // keeps playing.
        super.onNewIntent(intent);
        LiveInfo live = (LiveInfo) intent.getSerializableExtra(EXTRA_LIVE);
        // 打开另一个直播间: 离开当前聊天室, 换成新的直播间界面
        if (live != null && !live.getAnchor_house_id().equals(mAnchorHouseId)) {
            if (mXmppHelper != null) {
                mXmppHelper.leaveRoom();
            }
            finish();
            // The new instance goes through onCreate again with the new extras, so the stream,
            // chat room and polling all start fresh.
            startActivity(new Intent(this, VideoLivingActivity.class).putExtras(intent));
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_video_living;
    }

    /**
     * register events
     */
    private void registerEvent() {
        // Subscribes to UI event 1016, which handleUIEvent handles; onDestroy removes the
        // subscription.
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1016, this);
    }

    /**
     * remove events
     */
    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1016, this);
    }

    private void initHandler() {
        // Debounces play-status updates: each message first clears anything still queued, then
        // applies only if more than 2 s passed since the last applied one. Example: statuses
        // delivered at 0.2 s and 1.5 s apply only the first. processTime starts at 0, so the first
        // message always passes.
        mLivingHandler = new Handler() {
            private long processTime;

            @Override
            public void handleMessage(Message msg) {
                int is_live = msg.arg1;
                int is_push = msg.arg2;
                removeCallbacksAndMessages(null);
                if (System.currentTimeMillis() - processTime > 2000) {
                    setVideoPlayThumb(is_live, is_push);
                    processTime = System.currentTimeMillis();
                }
            }
        };
        // Runs polling, danmaku and chat handling on the main thread, so XMPP callbacks can post
        // here from whatever thread calls them.
        mUiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GET_ANCHOR_USER_LIST) {
                    // Stamped when the request goes out so the reply can measure how long it took.
                    mCurrentTime = System.currentTimeMillis();
                    HttpHelper.getAnchorHouseInfo(mRequestHandler, mContext,
                            mAnchorHouseId, mLoginUserId);
                } else if (msg.what == SEND_DANMAKU) {
                    SendDanmakuInfo info = (SendDanmakuInfo) msg.obj;
                    sendDanmaku(info.name, info.text);
                } else if (msg.what == CHAT_RECEIVED) {
                    ChatItem chatItem = (ChatItem) msg.obj;
                    processChatMsg(chatItem.name, chatItem.content,
                            chatItem.extend);
                }
            }
        };
        // Each message adds one 80-pixel icon centred on the popularity button with a random
        // animation; the message code only lets callers cancel groups of queued icons.
        mHotAnimHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                ImageView hotview = new ImageView(mContext);
                Random random = new Random();
                int resid = hot_anim_pic_list[random.nextInt(6)];
                hotview.setBackgroundResource(resid);
                hotview.setLayoutParams(getParams_2());
                Animation anim =
                        AnimationUtils.loadAnimation(mContext,
                                hot_anim_list[random.nextInt(4)]);
                anim.setAnimationListener(mAnimListener);
                hotview.startAnimation(anim);
                mOctopusContentView.addView(hotview);
            }
        };
        // Removes the oldest icon when an animation ends; icons are appended in order, so removal
        // is first in, first out.
        mSpitFrothHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int childCount = mOctopusContentView.getChildCount();

                if (childCount > 0) {
                    mOctopusContentView.removeViewAt(0);
                }

            }
        };
        // Fires 2 s after the last tap. It snapshots the unconfirmed tap count into
        // mReportedPopularityCount and reports it, so the 100017 reply moves exactly that amount
        // into the base even if more taps arrive meanwhile.
        mAddedPopularityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    int currentPopularity = mReportedPopularityCount = mCurrentAddedPopularityCount;
                    HttpHelper.addPopularity(mRequestHandler, mContext,
                            mLoginUserId, mAnchorHouseId,
                            String.valueOf(currentPopularity));
                }
            }

        };
    }

    /**
     * send danmaku
     */
    private void sendDanmaku(String name, String str) {
        // Builds a right-to-left scrolling danmaku; returns quietly until onConnected has created
        // the danmaku view.
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = str;
        danmaku.padding = 5;
        danmaku.priority = 1;
        // Longer text scrolls faster, and the speed is set on the shared global config, so it
        // applies to every danmaku on screen. Example: a text size of 45 gives times 2 (integer
        // division) and a factor of 2.6; anything under 20 keeps 1.0.
        int times = YSXUtils.calcTextSize(str) / 20;
        DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(1.0F + 0.8F * times);
        // Timed 800 ms ahead of the view's clock so it enters shortly after being added.
        danmaku.time = mDanmakuView.getCurrentTime() + 800;
        // Scales with screen density: density 3.0 gives 25 × 2.4 = 60 px, density 1.0 gives 10 px.
        danmaku.textSize =
                25 * (getResources().getDisplayMetrics().density - 0.6f);
        danmaku.textShadowColor = 0xff000000;

        danmaku.textColor = 0xffffffff;
        mDanmakuView.addDanmaku(danmaku);

    }

    private void initView() {
        mRlWithKey = (KeyboardListenRelativeLayout) findViewById(R.id.rl_with_key);
        mChatAdapter = new ChatListAdapter(this, false);
        mBtnLivingBack = (ImageButton) findViewById(R.id.btn_living_back);
        mBtnLivingMore = (ImageButton) findViewById(R.id.btn_living_more);
        mBtnBarrage = (ImageButton) findViewById(R.id.btn_barrage_switch);
        mBtnBarrage.setSelected(true);
        mBtnHorGift = (ImageButton) findViewById(R.id.btn_hor_gift);
        mTvAudienceNum = (TextView) findViewById(R.id.tv_living_audience_num);
        mVideoFrameLayout = (RatioFrameLayout) findViewById(R.id.rf_video);
        mVideoContentNavigationBar = (VideoContentNavigationBar) findViewById(R.id.layout_video_navigation_bar);
        mVideoContentNavigationBar.isForthViewShow(false);
        mVideoContentNavigationBar.setData(itemBarNames);
        mVideoContentNavigationBar.setSelectedItem(1);
        mLlBottomLayout = (LinearLayout) findViewById(R.id.ll_living_bottom_layout);
        mRlWithKey.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            // Remembers the last state seen so repeated callbacks with the same state do nothing.
            private int currentPortKeyBoradState;

            @Override
            public void onKeyboardStateChanged(int state) {
                WLog.d("onKeyboardStateChanged = " + state
                        + ", currentFocusView = " + getCurrentFocus());
                if (currentPortKeyBoradState == state) {
                    return;
                }
                currentPortKeyBoradState = state;
                // -3: keyboard shown, -2: keyboard hidden
                if (state == -3) {
                    // While the keyboard is up, tapping a chat row hides it.
                    mLvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            Utils.hideSoftKeyBoard(mEtHorInput);
                        }
                    });
                    if (!isLandscapeScreen()) {
                        // In portrait the bottom layout is stretched over the whole parent while
                        // typing, dropping its rule to sit below the tab bar.
                        RelativeLayout.LayoutParams lp =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                        mLlBottomLayout.setLayoutParams(lp);
                    }
                } else if (state == -2) {

                    mLvChat.setOnItemClickListener(null);
                    if (!isLandscapeScreen()) {
                        // Restores the layout below the tab bar and swaps the input bar back for
                        // the controller bar, reversing what tapping the edit hint did.
                        RelativeLayout.LayoutParams lp =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                        lp.addRule(RelativeLayout.BELOW,
                                R.id.layout_video_navigation_bar);
                        mLlBottomLayout.setLayoutParams(lp);
                        mRlControllerBar.setVisibility(View.VISIBLE);
                        mLlInputBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        mLlAnchorInfoView = (LinearLayout) findViewById(R.id.ll_anchor_info_view);
        // The screen opens on the interaction tab: anchor info hidden and chat shown, matching
        // setSelectedItem(1) above.
        mLlAnchorInfoView.setVisibility(View.GONE);

        mAuthorLayout = (VideoAuthorLayout) findViewById(R.id.layout_video_author);
        mAuthorLayout.setCallBack(this);

        mTvAnchorInfo = (TextView) findViewById(R.id.tv_anchor_info);
        mRlChatView = (RelativeLayout) findViewById(R.id.rl_chat_view);
        mRlChatView.setVisibility(View.VISIBLE);

        mLvChat = (ListView) findViewById(R.id.lv_chat);
        mLvChat.setAdapter(mChatAdapter);
        {
            mGiftContentView = (RelativeLayout) findViewById(R.id.rl_gift_content);
            // The gift manager draws gift animations into this container.
            mGiftManager.setGifImageContent(mGiftContentView);
        }
        mOctopusContentView = (RelativeLayout) findViewById(R.id.rl_octopus_content);

        mRlInputControllerBar = (RelativeLayout) findViewById(R.id.rl_input_controller_bar);
        mRlControllerBar = (RelativeLayout) findViewById(R.id.rl_controller_bar);
        mRlControllerBar.setVisibility(View.VISIBLE);
        mRlLivingLogin = (RelativeLayout) findViewById(R.id.rl_living_login);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        // The buttons here all route to onClick, which tells them apart by identity.
        mBtnLogin.setOnClickListener(this);
        mTvEditHint = (TextView) findViewById(R.id.tv_et_hint);
        mTvEditHint.setOnClickListener(this);
        mRlPopularity = (RelativeLayout) findViewById(R.id.rl_add_popularity);
        mRlPopularity.setOnClickListener(this);
        mTvPopularity = (TextView) findViewById(R.id.tv_living_popularity);
        mIbtnVerGift = (ImageButton) findViewById(R.id.ib_gift);
        mIbtnVerGift.setOnClickListener(this);
        mLlInputBar = (LinearLayout) findViewById(R.id.ll_input_bar);
        mLlInputBar.setVisibility(View.GONE);
        mIbtnExpression = (ImageView) findViewById(R.id.ibtn_gentie_expression);

        mIbtnExpression.setVisibility(View.GONE);

        mIbtnExpression.setOnClickListener(this);
        mEtVerInput = (EditText) findViewById(R.id.et_ver_input);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mBtnBarrage.setOnClickListener(this);
        mBtnHorGift.setOnClickListener(this);
        mEtHorInput = (EditText) findViewById(R.id.et_hor_input);
        mBtnHorSend = (Button) findViewById(R.id.btn_hor_send);
        mBtnHorSend.setOnClickListener(this);
        // gift ranking
        mLlGiftRanking = (LinearLayout) findViewById(R.id.ll_gift_rank);
        // The ranking list stays hidden until its tab is chosen; pull-to-refresh is off, so loads
        // start only from onSelectedItem through doRefresh.
        mLlGiftRanking.setVisibility(View.GONE);
        mGiftRanking = (MessagePage) findViewById(R.id.lv_msg_page);
        mGiftRanking.setDataSource(this);
        mGiftRanking.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mGiftRankingAdapter = new GiftRankingAdapter(mContext);
        mGiftRanking.setAdapter(mGiftRankingAdapter);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);

        mVideoContentNavigationBar.setCallBack(this);

        mBtnLivingBack.setOnClickListener(this);
        mBtnLivingMore.setOnClickListener(this);
        WLog.d("test", "mAnchorHouseId =" + mAnchorHouseId
                + ", mLoginUserId = " + mLoginUserId);
        // Sends the enter-house request; its 100006 reply fills in the room and joins the chat.
        entryAnchorHouse();

        // Shows the login overlay; the login event in handleUIEvent hides it again.
        if (!LoginManager.getInstance().isLogin()) {
            mRlLivingLogin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Places an 80 × 80 icon centred on the popularity button. Example: button left 600 and width
     * 100 give leftMargin 600 + 50 − 40 = 610. It reads the button's laid-out position, so before
     * layout the icon lands near the top left.
     */
    public ViewGroup.LayoutParams getParams_2() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
        params.leftMargin =
                mRlPopularity.getLeft() + mRlPopularity.getWidth() / 2
                        - params.width / 2;
        params.topMargin =
                mRlPopularity.getTop() + mRlPopularity.getHeight() / 2
                        - params.height / 2;
        return params;
    }

    private void entryAnchorHouse() {
        // Sends the device id along with the house and user ids; a fresh call is made after login
        // so the server sees the logged-in user.
        HttpHelper.entryAnchorHouse(mRequestHandler, this, mAnchorHouseId,
                mLoginUserId, mDeviceId);
    }

    @Override
    public void handleHttpResponse(Message msg) {
        super.handleHttpResponse(msg);
        // When the base check passes, msg.obj is the JSON body and msg.arg1 the request code;
        // otherwise msg.obj, if set, holds the failed request's code.
        if (checkNetworkMsg(msg)) {
            String resultJson = (String) msg.obj;
            Gson gson = new Gson();
            LiveInfoResult liveInfoResult;
            HouseInfoResult houseResult;
            ProductListResult ybGiftResult;
            final UserResult giveGiftResult;
            GiftRankingListResult giftRankingResult;
            SimpleResult commonResult;
            switch (msg.arg1) {
                // 进入用户房间
                case 100006:
                    WLog.d(TAG, "resultJson = " + resultJson);
                    liveInfoResult =
                            gson.fromJson(resultJson, LiveInfoResult.class);
                    // On failure there is no room data, so no play status is set and no chat room
                    // is joined; the user sees the server message, if there is one, and a system
                    // line in the chat.
                    if (liveInfoResult == null || !liveInfoResult.isSuccess()) {
                        WLog.d(TAG,
                                "entry anchor house failed for result is null or is failed");
                        if (liveInfoResult != null) {
                            YSXUtils.showToast(mContext,
                                    liveInfoResult.getMsg(mContext),
                                    Toast.LENGTH_LONG);
                        }

                        ChatItem mChat = new ChatItem();
                        mChat.name = "";
                        mChat.content = "系统提示：进入聊天室失败！";
                        mChat.type = 1;
                        mChatAdapter.addChatHistory(mChat);
                        break;
                    }
                    // The server's LiveInfo replaces the one from the intent, so its url and XMPP
                    // login are the ones used from here on.
                    mLiveInfo = liveInfoResult.getLiveInfo();
                    mLiveUrl = mLiveInfo.getVideo_url();
                    WLog.d(TAG, "mLiveInfo != null ?" + (mLiveInfo != null));
                    refreshData(mLiveInfo);

                    Message live_change_msg = new Message();
                    live_change_msg.arg1 =
                            YSXUtils.toInt(mLiveInfo.getIs_live());
                    live_change_msg.arg2 =
                            YSXUtils.toInt(mLiveInfo.getIs_push());
                    // Status goes through the debounced handler instead of calling
                    // setVideoPlayThumb directly, so close-together updates do not restart
                    // playback twice.
                    mLivingHandler.sendMessageDelayed(live_change_msg, 200);
                    // Joined as a fresh attempt, which starts a new reconnect window.
                    createChatRoom(mLiveInfo, false);
                    break;
                // 用户房间数据请求成功
                case 100007:
                    houseResult =
                            gson.fromJson(resultJson, HouseInfoResult.class);
                    // A failed poll is not rescheduled here; onResume sends a new one when none is
                    // queued.
                    if (houseResult == null || !houseResult.isSuccess()) {
                        WLog.d("entry anchor house failed for result is null or is failed");
                        break;
                    }
                    HouseInfo result = houseResult.getResult_data();
                    int current_popularity =
                            YSXUtils.toInt(result.getPopularity());
                    // Only in portrait is the increase animated and recorded, capped at 30 icons.
                    // Example: the first poll sees 0 → 5000 and queues 30 icons, while 120 → 125
                    // queues 5. In landscape mCurrentPopularity is not updated, so the gain builds
                    // up for the next portrait poll.
                    if (!isLandscapeScreen()) {
                        if (current_popularity > mCurrentPopularity) {
                            int count = current_popularity - mCurrentPopularity;
                            mCurrentPopularity = current_popularity;
                            if (count > 30) {
                                count = 30;
                            }
                            addHotAnim(INDICATOR_ANCHOR, count);
                        }
                    }
                    Message new_change_msg = new Message();
                    new_change_msg.arg1 = Integer.valueOf(result.getIs_live());
                    new_change_msg.arg2 = Integer.valueOf(result.getIs_push());
                    mLivingHandler.sendMessageDelayed(new_change_msg, 200);
                    // 每5秒钟获取一次用户直播间信息
                    mUiHandler.removeMessages(GET_ANCHOR_USER_LIST);
                    long cost = System.currentTimeMillis() - mCurrentTime;
                    if (cost > 5000) {
                        mUiHandler.sendEmptyMessage(GET_ANCHOR_USER_LIST);
                    } else {
                        mUiHandler.sendEmptyMessageDelayed(
                                GET_ANCHOR_USER_LIST, 5000 - cost);
                    }
                    break;
                case 100013:
                    ybGiftResult =
                            gson.fromJson(resultJson, ProductListResult.class);
                    if (ybGiftResult == null || !ybGiftResult.isSuccess()) {
                        WLog.d(TAG,
                                "get product list for yb failed for result is null or is failed");
                        // With no product list the dialog still opens with three pages instead of
                        // blocking gifts.
                        mGiftVerPage = 3;
                        mGiftHorPage = 3;
                        break;

                    }
                    ArrayList<Product> mGiftYBList =
                            ((ResultList<Product>) ybGiftResult.getResult_data())
                                    .getResult();
                    // Rounds up to whole pages at 10 per page in portrait and 8 in landscape.
                    // Example: 23 gifts give 3 portrait pages and 3 landscape pages; 16 gifts give
                    // 2 and 2.
                    if (mGiftYBList != null && mGiftYBList.size() > 0) {
                        // 10 gifts per page in portrait, 8 in landscape
                        mGiftVerPage =
                                mGiftYBList.size()
                                        / 10
                                        + ((mGiftYBList.size() % 10 == 0) ? 0
                                                : 1);
                        mGiftHorPage =
                                mGiftYBList.size()
                                        / 8
                                        + ((mGiftYBList.size() % 8 == 0) ? 0
                                                : 1);
                    } else {
                        mGiftVerPage = 3;
                        mGiftHorPage = 3;
                    }
                    break;
                case 100016:
                    giveGiftResult =
                            gson.fromJson(resultJson, UserResult.class);
                    if (giveGiftResult == null || !giveGiftResult.isSuccess()) {

                        WLog.d(TAG, "give gift failed for result is null or is failed");
                        break;
                    }
                    MobclickAgent.onEvent(getContext(), "230", "ZSCG");
                    // msg.arg2 carries the id giveGifts returned, which links this reply to the
                    // entry stored in onSendGift.
                    int requestId = msg.arg2;
                    WLog.d("XMPPManager", " mSendingGifts.containsKey(requestId) = ? :" +

                            mSendingGifts.containsKey(requestId));
                    if (mSendingGifts.containsKey(requestId)) {
                        SendingGift sendingGift =
                                mSendingGifts.remove(requestId);
                        Product product = sendingGift.getProduct();
                        int uid = sendingGift.getUid();
                        int num = sendingGift.getNum();
                        int giftId = product.getId();
                        // Records the sent amount in the gift manager, then announces the gift in
                        // the room with a marker built from uid, gift id and count. Example: uid
                        // 12, gift 5, count 3 give "#@gift_12_5_3_@#", sent as both body and
                        // extend so processMessage on each client can render it.
                        mGiftManager
                                .setFreeGiftCount(giftId, sendingGift.getNum());
                        String format =
                                String.format("#@gift_%d_%d_%d_@#", uid, giftId,
                                        num);
                        WLog.d("XMPPManager", "format ==  " + format);
                        sendChat(format, format);
                    }
                    break;
                case 100032:
                    giftRankingResult =
                            gson.fromJson(resultJson,
                                    GiftRankingListResult.class);
                    if (giftRankingResult == null
                            || !giftRankingResult.isSuccess()) {
                        WLog.d(TAG, "get anchor gift ranking failed for result is null or is failed");
                        // The refresh state is ended on both failure and success so the page does
                        // not stay in its loading state.
                        mGiftRanking.completeRefresh(false, false);
                        break;
                    }
                    ArrayList<GiftRanking> list =
                            (ArrayList<GiftRanking>) giftRankingResult
                                    .getResult_data();
                    mGiftRankingAdapter.setData(list);
                    mGiftRanking.completeRefresh(false, true);
                    break;
                case 100017:
                    commonResult =
                            (SimpleResult) gson.fromJson(resultJson,
                                    SimpleResult.class);
                    if (commonResult == null || !commonResult.isSuccess()) {
                        WLog.d("add popularity failed for result is null or is failed");
                        break;
                    }
                    // Moves only the reported amount from pending taps into the confirmed base,
                    // then shows their sum, so taps made during the request stay counted.
                    int currentPopularity = mReportedPopularityCount;
                    mBasePopularityCount += currentPopularity;
                    mCurrentAddedPopularityCount -= currentPopularity;
                    WLog.d("test", "mBasePopularityCount = "
                            + mBasePopularityCount
                            + ", mCurrentAddedPopularityCount = "
                            + mCurrentAddedPopularityCount);
                    mTvPopularity.setText("/"
                            + String.valueOf(mBasePopularityCount
                                    + mCurrentAddedPopularityCount));
                    break;
                default:
                    break;
            }
        } else if (msg.obj != null) {
            // Here msg.obj holds the failed request's code. A failed gift request also drops its
            // pending entry so the map does not keep it.
            int cmd = (int) msg.obj;
            if (cmd == 100006) {
                Toast.makeText(mContext, R.string.get_living_info_failed, Toast.LENGTH_SHORT).show();
            } else if (cmd == 100016) {
                int requestId = msg.arg2;
                if (mSendingGifts.containsKey(requestId)) {
                    mSendingGifts.remove(requestId);
                }
                Toast.makeText(mContext, R.string.get_living_info_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends plain chat with no extend.
     */
    private boolean sendChat(String content) {
        return sendChat(content, null);
    }

    /**
     * Returns false and writes a system line when there is no connected helper; both inputs are
     * cleared only after a send, so typed text survives a failed attempt. In landscape a toast is
     * shown as well.
     */
    private boolean sendChat(String content, String extend) {
        boolean ret = true;
        WLog.d("XMPPManager", " content = " + content + ", extend = "
                + extend);
        WLog.d("XMPPManager",
                "mXmppHelper != null && mXmppHelper.isConnected() ? = "
                        + (mXmppHelper != null && mXmppHelper.isConnected()));
        WLog.d("XMPPManager", "mXmppHelper != nul ?"
                + (mXmppHelper != null));
        if (mXmppHelper != null) {
            WLog.d("XMPPManager", "mXmppHelper.isConnected() = "
                    + mXmppHelper.isConnected());
        }
        if (mXmppHelper != null && mXmppHelper.isConnected()) {
            mXmppHelper.sendChatText(content, extend);
            mEtVerInput.setText("");
            mEtHorInput.setText("");
        } else {
            if (isLandscapeScreen()) {
                YSXUtils.showToast(VideoLivingActivity.this,
                        "系统提示：连接聊天室失败,无法发送聊天消息.", Toast.LENGTH_SHORT);
            }

            ChatItem mChat = new ChatItem();
            mChat.name = "";
            mChat.content = "系统提示：连接聊天室失败,无法发送聊天消息.";
            mChat.type = 1;

            mChatAdapter.addChatHistory(mChat);
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBtnLivingBack) {
            // In landscape, back returns to portrait instead of leaving the room.
            if (isLandscapeScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        } else if (v == mBtnLivingMore) {
            showBottomDialog();
        } else if (v == mTvEditHint) {
            // Swaps the controller bar for the input bar and opens the keyboard; the keyboard
            // listener swaps them back when it closes.
            if (isLogin()) {
                mRlControllerBar.setVisibility(View.GONE);
                mLlInputBar.setVisibility(View.VISIBLE);
                Utils.showSoftKeyBoard(mEtVerInput);
            }

        } else if (v == mRlPopularity) {
            MobclickAgent.onEvent(getContext(), "228", "DZ");
            if (isLogin()) {
                // A tap cancels icons still queued from the server poll, adds one tap icon, and
                // restarts the 2 s report timer, so a run of quick taps is sent as one report.
                mHotAnimHandler.removeMessages(INDICATOR_ANCHOR);
                addHotAnim(INDICATOR_INTERACTION, 1);
                mCurrentAddedPopularityCount++;
                mAddedPopularityHandler.removeMessages(1);
                int add = mCurrentAddedPopularityCount + mBasePopularityCount;
                mTvPopularity.setText("/" + String.valueOf(add));
                mAddedPopularityHandler.sendEmptyMessageDelayed(1, 2000);
            }
        } else if (v == mIbtnVerGift) {
            MobclickAgent.onEvent(getContext(), "230", "ZSLW");
            if (isLogin()) {
                // Zero means the product list reply has not arrived yet.
                if (mGiftVerPage == 0) {
                    YSXUtils.showToast(this, "正在获取礼物，请稍后再试",
                            Toast.LENGTH_SHORT);
                } else {
                    // The dialog subclass sends the gift request and stores the gift under the
                    // returned request id; the 100016 reply looks it up there to send the chat
                    // announcement.
                    GiftDialog giftDialog =
                            new GiftDialog(mContext, mGiftManager,
                                    mGiftVerPage, isLandscapeScreen()) {
                                @Override
                                protected void onSendGift(int uid,
                                        Product product, int num) {
                                    super.onSendGift(uid, product, num);
                                    final int request_id =
                                            HttpHelper.giveGifts(
                                                    VideoLivingActivity.this.mRequestHandler,
                                                    VideoLivingActivity.this.mContext,
                                                    String.valueOf(uid),
                                                    mAnchorHouseId,
                                                    String.valueOf(product
                                                            .getId()),
                                                    String.valueOf(num));
                                    SendingGift gift = new SendingGift();
                                    gift.setUid(uid);
                                    gift.setProduct(product);
                                    gift.setNum(num);
                                    WLog.d("XMPPManager", " requestId = "
                                            + request_id);
                                    mSendingGifts.put(request_id, gift);
                                    WLog.d("XMPPManager", " uid = " + uid);
                                    WLog.d("XMPPManager", " num = " + num);
                                    WLog.d("XMPPManager",
                                            " mSendingGifts = "
                                                    + mSendingGifts.size());
                                }
                            };
                    giftDialog.show();
                }
            }
        } else if (v == mIbtnExpression) {
            // expression button is hidden and does nothing
        } else if (v == mBtnSend) {
            if (isLogin()) {
                String content = mEtVerInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Both send buttons cap a message at 160 by calcTextSize and reject empty text
                    // with a toast.
                    int length = YSXUtils.calcTextSize(content);

                    if (length > 160) {
                        YSXUtils.showToast(mContext,
                                R.string.num_of_chat_words_too_much,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    sendChat(content);

                    Utils.hideSoftKeyBoard(mEtVerInput);
                } else {
                    YSXUtils.showToast(mContext,
                            R.string.num_of_chat_words_is_zero,
                            Toast.LENGTH_SHORT);
                }
            }

        } else if (v == mBtnHorSend) {
            if (isLogin()) {
                String content = mEtHorInput.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    int length = YSXUtils.calcTextSize(content);

                    if (length > 160) {
                        YSXUtils.showToast(mContext, R.string.num_of_chat_words_too_much, Toast.LENGTH_SHORT);
                        return;
                    }
                    sendChat(content);

                    Utils.hideSoftKeyBoard(mEtHorInput);
                } else {
                    YSXUtils.showToast(mContext, R.string.num_of_chat_words_is_zero, Toast.LENGTH_SHORT);
                }
            }

        } else if (v == mTvTryAgain) {
            onPlayOrPause();
            if (mLlTryAgain.getVisibility() != View.GONE) {
                mLlTryAgain.setVisibility(View.GONE);
            }
        } else if (v == mBtnBarrage) {
            // The danmaku toggle does nothing until onConnected has created the view; the selected
            // state means shown.
            if (mDanmakuView != null) {
                if (mBtnBarrage.isSelected()) {
                    mBtnBarrage.setSelected(false);
                } else {
                    mBtnBarrage.setSelected(true);
                }
                if (mBtnBarrage.isSelected()) {
                    mDanmakuView.show();
                } else {
                    mDanmakuView.hide();
                }
            }
        } else if (v == mBtnHorGift) {
            if (isLogin()) {
                if (mGiftHorPage == 0) {
                    YSXUtils.showToast(this, "正在获取礼物，请稍后再试",
                            Toast.LENGTH_SHORT);
                } else {
                    WLog.d("test", "mGiftHorPage = " + mGiftHorPage);
                    GiftDialog giftDialog =
                            new GiftDialog(mContext, mGiftManager,
                                    mGiftHorPage, isLandscapeScreen()) {
                                @Override
                                protected void onSendGift(int uid,
                                        Product product, int num) {
                                    super.onSendGift(uid, product, num);
                                    final int request_id =
                                            HttpHelper.giveGifts(
                                                    VideoLivingActivity.this.mRequestHandler,
                                                    VideoLivingActivity.this.mContext,
                                                    String.valueOf(uid),
                                                    mAnchorHouseId,
                                                    String.valueOf(product
                                                            .getId()),
                                                    String.valueOf(num));
                                    SendingGift gift = new SendingGift();
                                    gift.setUid(uid);
                                    gift.setProduct(product);
                                    gift.setNum(num);
                                    WLog.d("XMPPManager", " requestId = "
                                            + request_id);
                                    mSendingGifts.put(request_id, gift);
                                    WLog.d("XMPPManager", " uid = " + uid);
                                    WLog.d("XMPPManager", " num = " + num);
                                    WLog.d("XMPPManager",
                                            " mSendingGifts = "
                                                    + mSendingGifts.size());
                                }
                            };
                    giftDialog.show();
                }
            }
        } else if (v == mBtnLogin) {
            login();
        }
    }

    private void showBottomDialog() {
        // A new dialog is built on each tap; its clicks arrive at topButtonClick,
        // middleBottonClick and bottomButtonClick.
        mMoreDialog = new BottomDialog(mContext);
        mMoreDialog.setCallback(this);
        mMoreDialog.setButtonText(getString(R.string.bbs_reply_pop_jubao),
                getString(R.string.share));
        mMoreDialog.show();
    }

    private void hideBottomDialog() {
        if (mMoreDialog != null && mMoreDialog.isShowing()) {
            mMoreDialog.dismiss();
        }
    }

    @Override
    protected void onPlayOrPause() {
        // A stopped player cannot resume, so a new one is built on a cleared container with the
        // current url; a running player is handled by the base class.
        if (isPlayerStoped()) {
            if (mLiveInfo != null
                    && !TextUtils.isEmpty(mLiveInfo.getVideo_url())) {
                mVideoPlayerView.removeAllViews();
                mStreamingPlayer = new StreamingPlayer(this, mVideoPlayerView);
                mStreamingPlayer.setStreamingPlayerListener(this);
                mStreamingPlayer.play(mLiveInfo.getVideo_url(), true,
                        YSXConfig.VIDEO_LOG_PATH);
                mIsPlayerStoped = false;
            }
        } else {
            super.onPlayOrPause();
        }

    }

    /**
     * Starts the login flow as a side effect when the user is logged out, so callers just return
     * on false.
     */
    private boolean isLogin() {
        boolean isLogin = true;
        if (!LoginManager.getInstance().isLogin()) {
            isLogin = false;
            login();
        }
        return isLogin;
    }

    private void login() {
        LoginManager.getInstance().doLogin(mContext);
    }

    private Handler mSpitFrothHandler;

    /**
     * Staggers the icons 200 ms apart under the given message code. Example: 3 icons fire at 200,
     * 400 and 600 ms.
     */
    private void addHotAnim(int what, int needCount) {
        for (int i = 0; i < needCount; i++) {
            mHotAnimHandler.sendEmptyMessageDelayed(what, (i + 1) * 200);
        }
    }

    /**
     * One listener is shared by every popularity icon; each end removes one icon, the oldest.
     */
    private Animation.AnimationListener mAnimListener =
            new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSpitFrothHandler.sendEmptyMessage(0);
                }

            };

    @Override
    public void topButtonClick() {
    }

    @Override
    public void middleBottonClick(int position) {
    }

    @Override
    public void bottomButtonClick() {

    }

    @Override
    protected void showControls() {
        // Acts as a toggle: if the bottom controller is already visible it is hidden instead of
        // shown again.
        if (mLivingBottomController.getVisibility() == View.VISIBLE) {
            showControls(false);
        } else {
            super.showControls();
        }
    }

    /**
     * Popularity is reset from the room's user info, so the display drops any taps still pending
     * at that moment.
     */
    private void refreshData(LiveInfo info) {
        mLiveInfo = info;
        YSXUserInfo userInfo = info.getUser_info();
        if (userInfo != null) {
            mBasePopularityCount = YSXUtils.toInt(userInfo.getPopularity());
        }
        mTvPopularity.setText("/" + mBasePopularityCount);
        mTvAudienceNum.setText(info.getT_count());
        mAuthorLayout.setLiveInfoData(info);
        mTvAnchorInfo.setText(info.getManifesto());
    }

    @Override
    public void onSelectedItem(int position) {
        // The third tab loads the ranking: an empty list runs performRefresh, which ends in
        // doRefresh and getAnchorGiftRanking; the 100032 reply fills the adapter.
        if (position == INDICATOR_ANCHOR) {
            MobclickAgent.onEvent(getContext(), "228", "ZB");
            mLlAnchorInfoView.setVisibility(View.VISIBLE);
            mRlChatView.setVisibility(View.GONE);
            mLlGiftRanking.setVisibility(View.GONE);
        } else if (INDICATOR_INTERACTION == position) {
            MobclickAgent.onEvent(getContext(), "228", "HD");
            mLlAnchorInfoView.setVisibility(View.GONE);
            mRlChatView.setVisibility(View.VISIBLE);
            mLlGiftRanking.setVisibility(View.GONE);
        } else {
            MobclickAgent.onEvent(getContext(), "228", "GXB");
            mLlAnchorInfoView.setVisibility(View.GONE);
            mRlChatView.setVisibility(View.GONE);
            mLlGiftRanking.setVisibility(View.VISIBLE);
            if (mGiftRankingAdapter == null
                    || mGiftRankingAdapter.getCount() == 0) {
                mGiftRanking.performRefresh();
            } else {
                mGiftRanking.setRefreshing();
            }

        }

    }

    private void getAnchorGiftRanking() {
        // The reply arrives in handleHttpResponse under 100032.
        HttpHelper.anchorGiftRanking(mRequestHandler, mContext, mAnchorHouseId);
    }

    public void setVideoPlayThumb(int is_live, int is_push) {

        WLog.d(TAG, "is_live = " + is_live + ", is_push = " + is_push);
        // Without a url nothing happens, and a pair equal to the last applied one is ignored, so
        // repeated polls with the same status do not restart playback.
        if (!TextUtils.isEmpty(mLiveUrl)) {
            if (mCurrentLiveStatus != is_live
                    || mCurrentPushStatus != is_push) {
                mCurrentLiveStatus = is_live;
                mCurrentPushStatus = is_push;
                // A stopped stream hides the controls and danmaku and shows why: is_live 0 means
                // the broadcast ended, and is_live 1 with is_push 0 means the anchor's stream
                // dropped.
                if (is_live == 0
                        || is_push == 0) {
                    showControls(false);
                    if (mDanmakuView != null) {
                        mDanmakuView.hide();
                    }
                    if (is_live == 0) {
                        setLivingErrorText(R.string.living_finished);
                    } else if (is_live == 1
                            && is_push == 0) {
                        setLivingErrorText(R.string.anchor_network_error);
                    }
                    return;
                }
                if (is_live == 1
                        && is_push == 1) {
                    // On a mobile network the user must confirm before playback; cancelling closes
                    // the screen.
                    if (NetworkInfoManager.isMobileNetwork(this)) {
                        DialogUtils.show2BtnDialog(mContext,
                                "当前为2G/3G/4G网络,是否继续观看!",
                                "确定", "取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // A player is built only when none exists or it has
                                        // stopped, so a status change back to live does not
                                        // interrupt a stream that is still running.
                                        if (mStreamingPlayer == null
                                                || isPlayerStoped()) {
                                            mVideoPlayerView.removeAllViews();
                                            mStreamingPlayer =
                                                    new StreamingPlayer(
                                                            mContext,
                                                            mVideoPlayerView);
                                            mStreamingPlayer
                                                    .setStreamingPlayerListener(VideoLivingActivity.this);
                                            mStreamingPlayer
                                                    .play(mLiveUrl,
                                                            true,
                                                            YSXConfig.VIDEO_LOG_PATH);
                                            mIsPlayerStoped = false;
                                        }

                                    }
                                },
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }
                        );
                    } else {
                        if (mStreamingPlayer == null
                                || isPlayerStoped()) {
                            mVideoPlayerView.removeAllViews();
                            mStreamingPlayer =
                                    new StreamingPlayer(this, mVideoPlayerView);
                            mStreamingPlayer.setStreamingPlayerListener(VideoLivingActivity.this);
                            mStreamingPlayer.play(mLiveUrl, true,
                                    YSXConfig.VIDEO_LOG_PATH);
                            mIsPlayerStoped = false;
                        }
                    }
                }
            }
        }
    }

    private void initDanmaku() {

        // removeDanmaku uses runOnUiThread, which runs at once on the main thread, so the old view
        // is released and detached before the new one is made.
        removeDanmaku();
        mDanmakuView = new DanmakuSurfaceView(this);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mDanmakuView.setLayoutParams(params);
        // The danmaku surface is layered over the video inside the same frame.
        mVideoFrameLayout.addView(mDanmakuView);
        mDanmakuView.setZOrderMediaOverlay(true);
        // Global settings shared by every danmaku view: duplicate merging off and at most 20 items
        // on screen.
        DanmakuGlobalConfig.DEFAULT
                .setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false)
                .setMaximumVisibleSizeInScreen(20);
        if (mDanmakuView != null) {
            // An empty parser: no danmaku is preloaded, and every item comes from chat through
            // sendDanmaku.
            mParser = createParser(null);

            mParser.setDisplayer(new AndroidDisplayer());
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void prepared() {
                    // Drawing starts only once the view has finished preparing the parser.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);

            mDanmakuView.show();
        }
    }

    private void removeDanmaku() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Releases the surface and detaches it from its parent, so a later initDanmaku can
                // add a fresh view without clashing.
                if (mDanmakuView != null) {
                    mDanmakuView.release();
                    ViewGroup vg = (ViewGroup) mDanmakuView.getParent();

                    // make sure danmakuview is detached from old parent
                    if (vg != null) {
                        vg.removeView(mDanmakuView);
                    }
                    mDanmakuView = null;
                }
            }
        });
    }

    /**
     * 创建解析器对象，解析输入流
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        // With no stream the parser returns an empty list; the stream path loads Bilibili-format
        // data.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            // A load failure is printed and the parser is still built from whatever data the
            // loader holds.
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    private void createChatRoom(final LiveInfo info, final boolean isReconnect) {

        if (info != null) {
            // Both XMPP username and password must be present; otherwise a system line reports the
            // failure and no join is tried.
            if (!TextUtils.isEmpty(info.getXmpp_password())
                    && !TextUtils.isEmpty(info.getXmpp_username())) {
                XMPPConfigureInfo xmppInfo = new XMPPConfigureInfo();
                xmppInfo.copyLiveInfo(info);

                WLog.d("XMPPManager", "xmppInfo == " + xmppInfo.toString()
                        + ", mXmppHelper == null ?" + (mXmppHelper == null));
                // The helper is built once and reused for every rejoin; only its configuration is
                // replaced on each call.
                if (mXmppHelper == null) {
                    mXmppHelper = new XmppHelper() {

                        @Override
                        public void chatReceived(tigase.jaxmpp.core.client.xmpp.stanzas.Message chat, Room room,
                                final String nickname, Date timestamp) {
                            WLog.d("XMPPManager", "chatReceived "
                                    + "chatReceived : nickname == " + nickname
                                    + ", message = " + chat);
                            try {
                                // Packages the sender, body and "gift" extension into a ChatItem
                                // and posts it to mUiHandler, so the list and danmaku are updated
                                // on the main thread.
                                android.os.Message msg = new android.os.Message();
                                ChatItem item = new ChatItem();
                                item.name = nickname;
                                item.content = chat.getBody();
                                item.extend =
                                        RoomsManager.XMessage.getExtend(chat,
                                                "gift");
                                WLog.d("XMPPManager", "item.name ="
                                        + nickname + ", item.content = "
                                        + item.content + ",  item.extend  ="
                                        + item.extend);
                                msg.what = CHAT_RECEIVED;
                                msg.obj = item;
                                mUiHandler.sendMessage(msg);

                            } catch (XMLException e) {
                                WLog.w(e.toString());
                            }
                        }

                        @Override
                        public void onOccupantComes(SessionObject session,
                                Room room, Occupant occupant,
                                final String nickname) {
                            WLog.d("XMPPManager",
                                    "onOccupantComes ");
                            super.onOccupantComes(session, room, occupant,
                                    nickname);

                            // Room entries are added as type 16 lines and the list scrolls to the
                            // newest row.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ChatItem mChat = new ChatItem();
                                    mChat.name = "";
                                    mChat.content = nickname + " 进入房间";
                                    mChat.type = 16;

                                    mChatAdapter.addChatHistory(mChat);
                                    mLvChat.setSelection(mChatAdapter
                                            .getCount() - 1);
                                }
                            });

                            WLog.d(TAG, "onOccupantComes");
                        }

                        @Override
                        public void onYouJoined(SessionObject sessionObject,
                                Room room, String nickname) {
                            WLog.d("XMPPManager", "onYouJoined ");
                            super.onYouJoined(sessionObject, room, nickname);

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // After a retry the list first gets a "reconnected" notice,
                                    // then the welcome line with the anchor's nick.
                                    if (isReconnect) {
                                        ChatItem mChat = new ChatItem();
                                        mChat.name = "";
                                        mChat.content = "系统提示：重新连接聊天室成功！";
                                        mChat.type = 1;

                                        mChatAdapter.addChatHistory(mChat);
                                    }

                                    ChatItem mChat = new ChatItem();
                                    mChat.name = "";
                                    mChat.content =
                                            "欢迎进入"
                                                    + mLiveInfo.getNick()
                                                    + "直播间，喜欢就关注我吧！";
                                    mChat.type = 16;

                                    mChatAdapter.addChatHistory(mChat);
                                    mLvChat.setSelection(mChatAdapter
                                            .getCount() - 1);
                                }
                            });

                            WLog.d(TAG, "onYouJoined");
                        }

                        @Override
                        public void onAuthFailed(final SessionObject session,
                                SaslModule.SaslError error) throws JaxmppException {
                            // Retries every 3 s while less than 15 s have passed since the round
                            // began. Example: a round starting at 0 that fails at 1 s retries at 4
                            // s; a failure after 15 s ends with a "disconnected" line.
                            final int delayTime = 3000;
                            final int totalTime = 15000;

                            WLog.d("XMPPManager", "onAuthFailed : "
                                    + "mHaveXmppFailed = " + mHaveXmppFailed);
                            super.onAuthFailed(session, error);
                            if (!mHaveXmppFailed) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLvChat.setVisibility(View.VISIBLE);
                                        ChatItem mChat = new ChatItem();
                                        mChat.name = "";
                                        mChat.content =
                                                "系统提示：进入聊天室失败，系统正在帮您重连...";
                                        mChat.type = 1;
                                        mChatAdapter.addChatHistory(mChat);
                                        mLvChat.setSelection(mChatAdapter
                                                .getCount() - 1);
                                    }
                                });
                                mHaveXmppFailed = true;
                            }

                            if (System.currentTimeMillis() - mFirstReconnectTime < totalTime) {
                                mUiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Retries pass true, so the round's start time and the
                                        // once-only notice flag are kept.
                                        createChatRoom(mLiveInfo, true);
                                    }
                                }, delayTime);

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLvChat.setVisibility(View.VISIBLE);
                                        ChatItem mChat = new ChatItem();
                                        mChat.name = "";
                                        mChat.content = "系统提示：进入聊天室失败," + "已断开连接.";
                                        mChat.type = 1;
                                        mChatAdapter.addChatHistory(mChat);
                                        mLvChat.setSelection(mChatAdapter
                                                .getCount() - 1);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onMessageError(SessionObject sessionObject,
                                tigase.jaxmpp.core.client.xmpp.stanzas.Message msgBody, Room room, String nick,
                                Date timestamp) {
                            WLog.d("XMPPManager",
                                    "onMessageError : message = " + msgBody);
                            super.onMessageError(sessionObject, msgBody, room,
                                    nick, timestamp);
                            // The failed message's body is quoted in the system line; if it cannot
                            // be read, an empty quote is shown.
                            String reason;
                            try {
                                reason = msgBody.getBody();
                            } catch (XMLException e1) {
                                e1.printStackTrace();
                                reason = "";
                            }
                            final ChatItem mChat = new ChatItem();
                            mChat.name = "";
                            mChat.content = "系统提示：消息\"" + reason + "\"" + "发送失败!";
                            mChat.type = 1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mChatAdapter.addChatHistory(mChat);
                                    mLvChat.setSelection(mChatAdapter
                                            .getCount() - 1);
                                }
                            });
                        }
                    };

                }
                // Only a fresh join opens a new 15 s retry window and allows the failure notice
                // again.
                if (!isReconnect) {
                    mFirstReconnectTime = System.currentTimeMillis();
                    mHaveXmppFailed = false;
                }
                // The new configuration is set before joining, so a rejoin uses the latest
                // LiveInfo's login.
                mXmppHelper.setXmppConfigureInfo(xmppInfo);
                mXmppHelper.joinChatRoom();
            } else {

                WLog.e(TAG, "neither name nor pwd is included with info!");

                ChatItem mChat = new ChatItem();
                mChat.name = "";
                mChat.content = "系统提示：进入聊天室失败！";
                mChat.type = 1;

                mChatAdapter.addChatHistory(mChat);
            }
        }
    }

    private void processChatMsg(String from, String body, String extend) {
        if (!TextUtils.isEmpty(body)) {
            // processMessage turns the raw line into a chat item and may return null, in which
            // case nothing is shown.
            final ChatItem mChat =
                    XmppHelper.processMessage(mGiftManager, from, body, extend);
            if (mChat != null) {

                android.os.Message msg = new android.os.Message();
                SendDanmakuInfo info = new SendDanmakuInfo();
                info.name = from;

                // types 2, 4 and 8 carry the danmaku text in extend
                if (mChat.type == 2
                        || mChat.type == 4
                        || mChat.type == 8) {
                    info.text = mChat.extend;
                } else {
                    info.text = mChat.content;
                }

                // Each shown line is appended and the list scrolls to it; its danmaku follows 10
                // ms later through mUiHandler, and only if its text is not empty.
                if (mChatAdapter != null) {
                    mChatAdapter.addChatHistory(mChat);
                    mLvChat.setSelection(mChatAdapter.getCount() - 1);
                }

                if (!TextUtils.isEmpty(info.text)) {
                    msg.obj = info;
                    msg.what = SEND_DANMAKU;
                    mUiHandler.sendMessageDelayed(msg, 10);
                }
            }
        }
    }

    /************************* callback **************************/

    @Override
    protected void onMax() {
        // Flips orientation; onConfigurationChanged then resizes the video and swaps the bars.
        if (!isLandscapeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape makes the video as tall as the display and goes full screen; portrait lets it
        // wrap its content. Typed text is copied between the two inputs so a rotation does not
        // lose it.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoFrameLayout.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight(); // 获取屏幕高

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
            mLlLivingHorBar.setVisibility(View.VISIBLE);
            mLlLivingVerBar.setVisibility(View.GONE);
            mBtnHorGift.setVisibility(View.VISIBLE);
            mBtnHorLivingFullScreen.setVisibility(View.VISIBLE);
            mEtHorInput.setText(mEtVerInput.getText());
            lp.height = height;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            mLlLivingHorBar.setVisibility(View.GONE);
            mLlLivingVerBar.setVisibility(View.VISIBLE);
            mBtnHorGift.setVisibility(View.GONE);
            mEtVerInput.setText(mEtHorInput.getText());
            mBtnHorLivingFullScreen.setVisibility(View.GONE);
        }

        mVideoFrameLayout.setLayoutParams(lp);
    }

    @Override
    public void onConnected() {
        // Each time the stream connects, the danmaku view is rebuilt on the main thread through
        // mUiHandler.
        super.onConnected();
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                initDanmaku();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In landscape back acts like the back button and returns to portrait.
        if (isLandscapeScreen()) {
            mBtnLivingBack.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /************************** receiver ******************************/
    /**
     * network change receiver
     *
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo =
                    connectivityManager.getActiveNetworkInfo();
            // When the network comes back after the first broadcast, the helper leaves and a fresh
            // join starts a new retry window. Losing the network clears free gifts.
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                if (isFirstConnect) {
                    if (mXmppHelper != null) {
                        WLog.d("leave chat room before reconnect chat room!");
                        mXmppHelper.leaveRoom();
                    }

                    WLog.d("reconnect chat room!");
                    createChatRoom(mLiveInfo, false);
                }
                isFirstConnect = true;
            } else {
                mGiftManager.clearAllFreeGifts(mContext);
            }
        }

    }

    /***************************** lifecircle **********************/

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the five-second poll if none is queued; the mLiveInfo check keeps it off on the
        // early finish path.
        if (mUiHandler != null && !mUiHandler.hasMessages(GET_ANCHOR_USER_LIST)
                && mLiveInfo != null) {
            mUiHandler.sendEmptyMessage(GET_ANCHOR_USER_LIST);
        }

        if (!isLandscapeScreen()) {
            Utils.hideSoftKeyBoard(mEtVerInput);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while paused; onResume resumes it.
        if (mUiHandler != null) {
            mUiHandler.removeMessages(GET_ANCHOR_USER_LIST);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the receiver, the event listener, the chat room and the danmaku view
        // before the base class runs its own cleanup.
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
        }
        unRegisterEvent();
        if (mXmppHelper != null) {
            mXmppHelper.leaveRoom();
        }
        removeDanmaku();
        super.onDestroy();
        // Stops polling and pending reconnects after destroy so no request runs for a closed activity.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            // 登陆后如果能成功进入直播间就隐藏掉登陆界面的控制控件
            case 1016:
                if (mRlLivingLogin.getVisibility() != View.GONE) {
                    mRlLivingLogin.setVisibility(View.GONE);
                }
                mLoginUserId =
                        String.valueOf(AppEngine.getInstance().getSettings()
                                .getYsxUserId());
                entryAnchorHouse();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean doLoadMore() {
        // The ranking has no further pages.
        return false;
    }

    @Override
    public boolean doRefresh() {
        // Starts the ranking request; the 100032 reply ends the refresh state.
        getAnchorGiftRanking();
        return false;
    }

    @Override
    public void gotoAnchorInfoDetail(String shooterId, String ysxUserId,
            int tupu_user_id, int user_flag) {
        // The given ids are not used; the detail page opens for this room's anchor house.
        IntentForwardUtils.gotoAnchorInfoDetail(mContext, mAnchorHouseId);
    }
}
