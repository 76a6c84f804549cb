/*
 * Hosts on-demand video playback with a four-page tab area below the player: details, interaction,
 * more videos of the same game and more videos of the same author. A video id from the launching
 * Intent drives one detail request through HttpHelper, and its response comes back through
 * handleHttpResponse. That response feeds loadVideoUrl, which starts the StreamingPlayer, and
 * refreshData, which hands arguments to the page fragments and records the game id and essence
 * flag. The "more" bottom dialog offers report or share to ordinary users, and share, add essence,
 * delete or silence to a game host or steward. A connectivity receiver re-requests the detail when
 * the network comes back.
 */
package com.seldaro.yxgllib.ui;

import CSProtocol.CSProto;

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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldaro.common.YSXConfig;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.model.VideoDetail;
import com.seldaro.yxgllib.ui.fragment.VideoDetailFragment;
import com.seldaro.yxgllib.ui.fragment.VideoInteractionFragment;
import com.seldaro.yxgllib.ui.fragment.VideoOtherFragment;
import com.seldaro.yxgllib.ui.widget.AutoScrollTextView;
import com.seldaro.yxgllib.ui.widget.BottomDialog;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.RatioFrameLayout;
import com.seldaro.yxgllib.ui.widget.VideoAuthorLayout;
import com.seldaro.yxgllib.ui.widget.VideoContentNavigationBar;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.SimpleResult;
import com.seldaro.yxgllib.ysxresult.VideoDetailResult;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.streamingplayer.StreamingPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides being a player screen, the activity receives tab clicks from the navigation bar, author
 * clicks from the author header and button clicks from the "more" bottom dialog.
 */
public class VideoWatchingActivity extends BasePlayerActivity implements
        VideoContentNavigationBar.OnClickCallBack, VideoAuthorLayout.AnchorCallBack,
        BottomDialog.OnClickCallBack {

    /**
     * Intent extra key for the video id; active() writes it and processIntentData reads it.
     */
    public static final String EXTRA_ID = "id";
    private static final String EXTRA_MD5 = "md5";

    /**
     * The EXTRA_VIDEO_* and other keys below are Bundle keys used when handing arguments to the
     * page fragments in the setDataFor methods.
     */
    private static final String EXTRA_VIDEO_DETAIL = "video_detail";
    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_GAME_ID = "game_id";
    private static final String EXTRA_AUTHOR_ID = "author_id";
    private static final String EXTRA_VIDEO_PRAISED = "praised";
    private static final String EXTRA_VIDEO_UP_NUM = "up_num";
    private static final String EXTRA_LOGIN_USER_ID = "login_user_id";


    /**
     * Page indices shared by the ViewPager, the navigation bar and VideoNavigationAdapter.getItem;
     * they must keep the same order as stringIds.
     */
    private static final int VIDEO_DETAIL = 0;
    private static final int VIDEO_INTERACTION = 1;
    private static final int VIDEO_BY_GAME = 2;
    private static final int VIDEO_BY_AUTHOR = 3;
    /**
     * Permission weights returned by getUserGameWeight: ORDINARY_USER 1, HOUSEKEEPER 2, HOST_USER
     * 3. Callers test weight > ORDINARY_USER, so any value above 1 unlocks the moderator actions.
     */
    private static final int HOUSEKEEPER = 2;

    /**
     * Page count reported by the adapter; it matches the four titles in stringIds.
     */
    private static final int INDICATOR_COUNT = 4;

    private static final int HOST_USER = 3 ;

    private static final int ORDINARY_USER = 1;
    private RatioFrameLayout mVideoFrameLayout;
    private ImageButton mBtnBack;
    private ImageButton mBtnMore;
    private AutoScrollTextView mTvVideoTitle;
    private VideoAuthorLayout mVideoAuthorLayout;
    private VideoContentNavigationBar mVideoContentNavigationBar;
    private ViewPager mVpVideoBar;
    

    /**
     * Tab titles, indexed by the page constants above.
     */
    private final int[] stringIds = new int[]{
            R.string.video_detail, R.string.interaction,
            R.string.same_videos, R.string.its_videos};

    private String mVideoId;
    /**
     * Starts true so that the first onResume after onCreate does not load again. onPause clears it
     * only when no player exists, so the next onResume retries the detail load.
     */
    private boolean isInited = true;

    /**
     * URL currently handed to the player. loadVideoUrl compares against it so the same URL is not
     * restarted, and clearing it to "" or null forces the next detail response to start playback.
     */
    private String mVideoUrl = "";
    private String mVideoMd5Key;

    /**
     * Ids of detail requests issued for the current video. A detail response is applied only if
     * its arg2 is in this list, so clearing it on a new intent makes responses for the previous
     * video be ignored.
     */
    private List<Integer> mRequestList = new ArrayList<Integer>();
    private VideoDetail mVideoDetail;

    private String mAuthorId, mGameId;

    private LinearLayout mLlNoNet;
    private ImageView mIvNoNet;

    private String mUserId;

    private Context mContext;

    private ConnectionChangeReceiver mConnectionReceiver;
    private VideoDetailFragment mVideoDetailFragment;
    private VideoInteractionFragment mVideoInteractionFragment;
    private VideoOtherFragment mGameVideoFragment;
    private VideoOtherFragment mAuthorVideoFragment;
    
    /**
     * Game id from the detail response. getUserGameWeight uses it to find the user's position in
     * that game, so it stays null until the first successful detail load.
     */
    private String mWbGameId;
    
    private FragmentPagerAdapter mAdapter;
    
    private BottomDialog mMoreDialog;
    


	/**
	 * Starts or reuses the screen for a video. SINGLE_TOP plus REORDER_TO_FRONT brings an existing
	 * instance forward, and it then receives the new id through onNewIntent instead of being
	 * created again.
	 */
	public static void active(Context context, Video video) {
        Intent intent = new Intent(context, VideoWatchingActivity.class);
        intent.putExtra(EXTRA_ID, video.getVid());
        intent.putExtra("firstDelay", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is told this is not a live stream, and the screen starts in portrait;
        // onMax and the back button switch between orientations later.
        super.onCreate(savedInstanceState);
        setIsLive(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        Intent intent = getIntent();
        processIntentData(intent);
        // The adapter must be built before initView attaches it. Its constructor also creates the
        // four fragments that refreshData later fills with arguments.
        mAdapter = new VideoNavigationAdapter(getSupportFragmentManager());
        mUserId = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        mConnectionReceiver = new ConnectionChangeReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver stays registered until onDestroy unregisters it.
        this.registerReceiver(mConnectionReceiver, intentFilter);
        initView();
        // Issues the first detail request; mVideoDetail is still null here, so loadData always
        // sends it.
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Stops and drops the old player and empties the detail, URL and request list. Without
        // this, loadData would skip the request because a detail already exists, and late
        // responses for the old video would still be accepted.
        clearAll();
        processIntentData(intent);
        loadData();
        if (mVpVideoBar != null) {
            // A new video always opens on the interaction tab, the same tab that initView selects.
            mVpVideoBar.setCurrentItem(VIDEO_INTERACTION);
        }
    }

    /**
     * Reads the video id, mapping a missing, empty or non-positive id to "0"; for example "-5"
     * becomes "0" and "123" stays. It also resets the player overlays: try-again, error,
     * play-again and buffering are hidden and the no-video text is shown until playback replaces
     * it.
     */
    private void processIntentData(Intent intent) {
        if (intent != null) {
        	mVideoId = intent.getStringExtra(EXTRA_ID);
        	if (TextUtils.isEmpty(mVideoId)) {
        		mVideoId = "0";
        	} else {
        		if (Integer.valueOf(mVideoId) <= 0) {
        			mVideoId = "0";
        		}
        	}
        	
        	WLog.d("test", "mVideoid = " + mVideoId);
        	mVideoMd5Key = intent.getStringExtra(EXTRA_MD5);

            // The overlay views are null-checked because on the first call from onCreate the base
            // class may not have looked them up yet.
            if (mLlTryAgain != null && mLlTryAgain.getVisibility() != View.GONE) {
                mLlTryAgain.setVisibility(View.GONE);
            }

            if (mLlLivingError != null && mLlLivingError.getVisibility() != View.GONE) {
                mLlLivingError.setVisibility(View.GONE);
            }

            if (mLlPlayAgain != null && mLlPlayAgain.getVisibility() != View.GONE) {
                mLlPlayAgain.setVisibility(View.GONE);
            }

            if (mLlBuffering != null && mLlBuffering.getVisibility() != View.GONE) {
                mLlBuffering.setVisibility(View.GONE);
            }
            
            if (mTvNoVideo != null && mTvNoVideo.getVisibility() != View.VISIBLE) {
                mTvNoVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_video_watching;
    }

    private void initView(){
        mVideoFrameLayout = (RatioFrameLayout) findViewById(R.id.rf_video);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mTvVideoTitle = (AutoScrollTextView) findViewById(R.id.tv_video_title);
        mBtnMore = (ImageButton) findViewById(R.id.btn_more);

        mLlNoNet = (LinearLayout) findViewById(R.id.ll_no_data);
        mIvNoNet = (ImageView) findViewById(R.id.iv_no_data);
        mIvNoNet.setOnClickListener(this);

        mVideoAuthorLayout = (VideoAuthorLayout) findViewById(R.id.layout_video_author);
        mVideoAuthorLayout.setCallBack(this);

        mVideoContentNavigationBar = (VideoContentNavigationBar) findViewById(R.id.layout_video_navigation_bar);
        mVideoContentNavigationBar.setCallBack(this);
        // The navigation bar shows its fourth tab, so all four entries of stringIds appear.
        mVideoContentNavigationBar.isForthViewShow(true);
        mVideoContentNavigationBar.setData(stringIds);
        mVideoContentNavigationBar.setSelectedItem(VIDEO_INTERACTION);

        mVpVideoBar = (ViewPager) findViewById(R.id.vp_video_bar);
        mVpVideoBar.setAdapter(mAdapter);
        // A limit of 3 keeps the three pages beside the current one alive, so all four fragments
        // keep their state while the user switches tabs.
        mVpVideoBar.setOffscreenPageLimit(3);
        mVpVideoBar.setCurrentItem(VIDEO_INTERACTION);
        mVpVideoBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the navigation bar in step with swipes; onSelectedItem handles the other
                // direction, from a tab click to the pager.
                mVideoContentNavigationBar.setSelectedItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mVideoFrameLayout.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
    }

    /**
     * Resets the per-video state before a new intent is processed. The player is stopped and
     * nulled so that loadVideoUrl creates a fresh one.
     */
    private void clearAll(){
        if (mVideoDetail != null) {
        	mVideoDetail = null;
        }
        mVideoUrl = "";
        mRequestList.clear();
        if (mStreamingPlayer != null) {
            mStreamingPlayer.stop();
            mStreamingPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for shared controls; the checks below handle only the views
        // this screen owns.
        super.onClick(v);
        if (v == mVideoFrameLayout){
            showControls();
        } else if (v == mBtnBack) {
            // In landscape, back only returns to portrait; in portrait it closes the screen.
            if (isLandscapeScreen()){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        } else if (v == mBtnMore) {
        	// If the user is not logged in, isLogin starts the login flow instead of showing the
        	// dialog.
        	if (isLogin()){
        		showBottomDialog();
        	}
        } else if (v == mTvPlayAgain) {
            // Both retry buttons replay mVideoUrl; the try-again path also hides its own overlay.
            playVideo();
        } else if (v == mTvTryAgain) {
            playVideo();
            if (mLlTryAgain.getVisibility() != View.GONE) {
                mLlTryAgain.setVisibility(View.GONE);
            }
        } else if (v == mIvNoNet) {
            // Tapping the no-network image forces a fresh detail request even if a detail was
            // loaded before.
            mVideoDetail = null;
            int requestId = HttpHelper.ysxLoadVideoDetail(mRequestHandler, this, mVideoId);
            mRequestList.add(requestId);
        }
    }
    
    /**
     * Builds the "more" dialog for the current weight. Hosts and stewards get share on top and
     * silence at the bottom, plus the middle add-essence and delete buttons unless the video
     * already has essence 1. Everyone else gets report on top and share at the bottom.
     * topButtonClick and bottomButtonClick test the same weight so they act on the same labels.
     */
    private void showBottomDialog() {
    	mMoreDialog = new BottomDialog(mContext);
    	mMoreDialog.setCallback(this);
    
    	// x and y are read only for the log line; the branch below calls getUserGameWeight again.
    	int x = getUserGameWeight();
    	int y = AppEngine.getInstance().getSettings().getUserId();
    	WLog.d("test", "x   == " + x + ", mWbGameId = " + mWbGameId + ", y = " + y);
    	
    	if (getUserGameWeight() > ORDINARY_USER) {
    		mMoreDialog.setButtonText(getString(R.string.share), getString(R.string.silence_user));
    		
    		if (mVideoEssence != 1) {
    			mMoreDialog.isShowMiddleBtn(true, true);
    			mMoreDialog.setMiddleBtnText("加精", "删除");
    	    	
    		} else {
    			mMoreDialog.isShowMiddleBtn(false, false);
    		}
    	
    	} else {
    		mMoreDialog.setButtonText(getString(R.string.bbs_reply_pop_jubao), getString(R.string.share));
    	}
    	
    	mMoreDialog.show();
    }
   
    /**
     * 获取用户在该视频所属游戏内的权利等级
     */
    private int getUserGameWeight() {
    	// Looks up the user's position for the numeric mWbGameId. Host gives 3, steward gives 2,
    	// and no entry or any other position leaves 1.
    	int weight = ORDINARY_USER;
    	
    	CSProto.GamePositionItem item = StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(YSXUtils.toInt(mWbGameId));
		if (item != null) {
			if (item.getPosition() == CSProto.eGamePosition.GAME_POSITION_HOST) {
				weight = HOST_USER;
				
			} else if (item.getPosition() == CSProto.eGamePosition.GAME_POSITION_STEWARD) {
				weight = HOUSEKEEPER;
			}
		}
		
		return weight;
    }
    
    private void hideBottomDialog() {
    	if (mMoreDialog != null && mMoreDialog.isShowing()) {
    		mMoreDialog.dismiss();
    	}
    }

    @Override
    protected void onResume() {
        // Reloads only after an onPause that happened while no player existed; loadData still does
        // nothing if a detail is already held.
        if (!isInited) {
            isInited = true;
            loadData();
        }
        super.onResume();
    }

    @Override
    protected void showControls() {
        // Acts as a toggle: a tap while the bottom controls are visible hides them, otherwise the
        // base class shows them.
        if (mVideoBottomController.getVisibility() == View.VISIBLE){
            showControls(false);
        } else {
            super.showControls();
        }
    }

    /**
     * Sends the detail request only when no detail is held, and records its id so the response is
     * accepted.
     */
    private void loadData() {
        if (mVideoDetail == null){
        	int requestId = HttpHelper.ysxLoadVideoDetail(mRequestHandler, this, mVideoId);
            mRequestList.add(requestId);
        }
    }

    @Override
    protected void onPause() {
        if (mStreamingPlayer == null) {
            isInited = false;
        }
        super.onPause();
    }

    @Override
    protected void onPlayOrPause() {
        // After playback has finished, play or pause restarts the video from mVideoUrl; otherwise
        // the base class toggles normally.
        if(mStreamingPlayer != null && mStreamingPlayer.isFinished())
            playVideo();
        else
            super.onPlayOrPause();
    }

    /**
     * Assumes loadVideoUrl has already created mStreamingPlayer. Playback restarts from the stored
     * URL, and the play-again overlay is hidden.
     */
    private void playVideo(){
    	WLog.d("test", "player log path 1 = " + YSXConfig.VIDEO_LOG_PATH);
        mStreamingPlayer.play(mVideoUrl, false, YSXConfig.VIDEO_LOG_PATH);
        if (mLlPlayAgain.getVisibility() == View.VISIBLE) {
            mLlPlayAgain.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // msg.arg1 tells which request answered, and for detail responses msg.arg2 carries the
        // request id.
        super.handleHttpResponse(msg);
        // On a successful network message, the no-network layout is hidden before the result is
        // parsed. On failure, the layout is shown and any progress dialog removed, but only if the
        // message carries an object.
        if (checkNetworkMsg(msg)) {
            mLlNoNet.setVisibility(View.GONE);
            Gson gson = new Gson();
            switch (msg.arg1) {
            	// Delete-video result. On success the screen closes, because the video no longer
            	// exists. A missing body counts as result code 0 and falls to the generic failure
            	// toast.
            	case 100033: {
                    String resultJson = (String) msg.obj;
                    SimpleResult wbDeleteVideoResult = gson.fromJson(resultJson, SimpleResult.class);
                    if (wbDeleteVideoResult != null && wbDeleteVideoResult.isSuccess()) {
                        YSXUtils.showToast(mContext, R.string.video_delete_suc, Toast.LENGTH_SHORT);
                        
                        finish();
                    } else {
                        WLog.d("wb delete video failed");
                        switch (wbDeleteVideoResult != null ? wbDeleteVideoResult.getResult_code() : 0){
                        case 10002:
                            YSXUtils.showToast(mContext, R.string.error_code_10002, Toast.LENGTH_SHORT);
                          break;

                        case 10003:
                            YSXUtils.showToast(mContext, R.string.error_code_10003, Toast.LENGTH_SHORT);
                          break;

                        default:
                        	YSXUtils.showToast(mContext, R.string.video_delete_failed, Toast.LENGTH_SHORT);
                          break;
                        }
                    }
            		break;
            	}
                // Video-detail result. It is applied only for request ids listed in mRequestList.
                // The URL is loaded before refreshData fills the pages. Of the failure codes, only
                // 1081 shows a toast; others are dropped silently.
                case 100002:
                    String resultJson = (String) msg.obj;
                    if (mRequestList.contains(msg.arg2)) {
                    	VideoDetailResult result = gson.fromJson(resultJson, VideoDetailResult.class);
                        if (result != null && result.isSuccess()) {
                            mVideoDetail = result.getResult_data();
                            loadVideoUrl(mVideoDetail);
                            refreshData(mVideoDetail);
                            
                        } else {
                        	switch (result != null ? result.getResult_code() : 0){
                            case 1081:
                                WLog.d("get video detail failed");
                                YSXUtils.showToast(mContext, R.string.error_code_1081, Toast.LENGTH_SHORT);
                              break;
                        
                            default:
                              
                              break;
                            }
                        }
                    }
                    break;
                // Add-essence result. On success mVideoEssence becomes 1, so the next "more"
                // dialog hides the essence and delete buttons.
                case 100034:
                	String resultJson2 = (String) msg.obj;
                    SimpleResult videoAddEssenceResult = gson.fromJson(resultJson2, SimpleResult.class);
                    if (videoAddEssenceResult != null && videoAddEssenceResult.isSuccess()) {
                        mVideoEssence = 1;
                        YSXUtils.showToast(mContext, R.string.video_add_jing_suc, Toast.LENGTH_SHORT);
                    } else {
                        WLog.d("video add essence failed");
                        switch (videoAddEssenceResult != null ? videoAddEssenceResult.getResult_code() : 0){
                            case 10002:
                                YSXUtils.showToast(mContext, R.string.error_code_10002, Toast.LENGTH_SHORT);
                              break;
                            case 10005:
                                YSXUtils.showToast(mContext, R.string.error_code_10005, Toast.LENGTH_SHORT);
                              break;
                            case 10006:
                                YSXUtils.showToast(mContext, R.string.error_code_10006, Toast.LENGTH_SHORT);
                              break;
                        
                            default:
                            	YSXUtils.showToast(mContext, R.string.video_add_jing_failed, Toast.LENGTH_SHORT);
                              break;
                        }
                    }
                	break;
                // Silence-user result, carried as a protobuf message. It first removes the
                // progress dialog that makeSureToSilenceUser opened. Ret 1 shows success, 12
                // already silenced, 19 action limit reached, 16 not enough power, and anything
                // else, including a null message, shows the generic failure.
                case 1810:
                    removeProgressDialog();
                    CSProto.SilenceUserSC sc = (CSProto.SilenceUserSC) msg.obj;
                    if (sc != null && sc.getRet().getNumber() == 1) {
                        Toast.makeText(getContext(), R.string.silence_user_suc, Toast.LENGTH_SHORT).show();
                        
                    } else if (sc != null && sc.getRet().getNumber() == 12) {
                        Toast.makeText(getContext(), R.string.user_already_silence, Toast.LENGTH_SHORT).show();
                      
                    } else if (sc != null && sc.getRet().getNumber() == 19) {
                        Toast.makeText(getContext(), R.string.action_upto_limit, Toast.LENGTH_SHORT).show();
                      
                    } else if (sc != null && sc.getRet().getNumber() == 16) {
                        Toast.makeText(getContext(), R.string.power_not_enough, Toast.LENGTH_SHORT).show();
                      
                    } else {
                        Toast.makeText(getContext(), R.string.silence_user_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        } else {
            if (msg.obj != null) {
                mLlNoNet.setVisibility(View.VISIBLE);
                removeProgressDialog();
            }
        }
    }

    @Override
    public void onSelectedItem(int position) {
        // Tab clicks move the pager, which in turn fires onPageSelected and reselects the same
        // tab.
        mVpVideoBar.setCurrentItem(position);
    }

    /**
     * Hands the detail to the header and to all four pages, and stores the game, author and
     * essence values. The "more" dialog and the moderator actions read mWbGameId and
     * mVideoEssence, so they reflect the video only after this runs.
     */
    private void refreshData(VideoDetail videoDetail) {
    	mVideoAuthorLayout.setData(this, videoDetail);
    	setDataForDetatil(videoDetail);
        mGameId = videoDetail.getCid();
        mWbGameId = videoDetail.getWb_game_id();
        mAuthorId = videoDetail.getUid();
        setDataForInteraction(videoDetail);
        setDataForGame(mGameId);
        setDataForAuthor(mAuthorId);
        
        mVideoEssence = YSXUtils.toInt(videoDetail.getEssence());
    }

    /**
     * Each of the four setDataFor methods replaces a fragment's arguments with a new Bundle; the
     * fragments read them under the EXTRA_* keys.
     */
    private void setDataForDetatil(VideoDetail videoDetail) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_VIDEO_DETAIL, videoDetail);
        mVideoDetailFragment.setArguments(bundle);
    }

    private void setDataForInteraction(VideoDetail videoDetail) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_VIDEO_ID, mVideoId);
        bundle.putSerializable(EXTRA_VIDEO_DETAIL, videoDetail);
        mVideoInteractionFragment.setArguments(bundle);
    }

    private void setDataForGame(String gameId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_GAME_ID, gameId);
        bundle.putSerializable(EXTRA_LOGIN_USER_ID, mUserId);
        mGameVideoFragment.setArguments(bundle);
    }

    private void setDataForAuthor(String authorId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_AUTHOR_ID, authorId);
        bundle.putSerializable(EXTRA_LOGIN_USER_ID, mUserId);
        mAuthorVideoFragment.setArguments(bundle);
    }

    /**
     * Creates the player on first use, or after clearAll, inside the emptied player view. It then
     * starts playback only when the player is idle and the detail's URL differs from mVideoUrl.
     * Example: if the receiver nulled mVideoUrl, "url".equals(null) is false, so the same URL
     * plays again. On a mobile network, a confirm dialog plays on OK and closes the screen on
     * cancel.
     */
    private void loadVideoUrl(final VideoDetail detail) {
        if (mStreamingPlayer == null) {
            mVideoPlayerView.removeAllViews();
            mStreamingPlayer = new StreamingPlayer(this, mVideoPlayerView);
            mStreamingPlayer.setStreamingPlayerListener(this);
        }
        mTvRemainingTime.setText("-0:00");
        mTvVideoTitle.setText(detail.getSub_title());
        WLog.d("test", "mVideoUrl == "+mVideoUrl + ",  url == "+detail.getVideo_url());
        if (!mStreamingPlayer.isPlaying() && !detail.getVideo_url().equals(mVideoUrl)) {
            // The URL is stored before the dialog appears, so a second detail response for the
            // same video does not raise a second dialog.
            mVideoUrl = detail.getVideo_url();
            if (NetworkInfoManager.isMobileNetwork(this)) {
            	DialogUtils.show2BtnDialog(mContext, 
            			"当前为2G/3G/4G网络,是否继续观看!", 
            			"确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    	WLog.d("test", "player log path2 = " + YSXConfig.VIDEO_LOG_PATH);
                        mStreamingPlayer.play(detail.getVideo_url(), false, YSXConfig.VIDEO_LOG_PATH);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            	
            } else {
            	WLog.d("test", "player log path3 = " + YSXConfig.VIDEO_LOG_PATH);
                mStreamingPlayer.play(detail.getVideo_url(), false, YSXConfig.VIDEO_LOG_PATH);
            }
            // Runs right after play starts or the dialog is shown, whether or not the user has
            // confirmed yet.
            initSeekBarDura();
        }
    }

    @Override
    protected void onMax() {
        // The full-screen button toggles between landscape and portrait.
        if (!isLandscapeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resizes the video frame on rotation. Landscape sets the window to full screen and the
        // frame height to the display height; portrait clears full screen and returns the height
        // to WRAP_CONTENT.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoFrameLayout.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // if at the end of the video, keep the progress at its max value
            if (mSbVideoProgress != null &&
                    mSbVideoProgress.getMax() == mSbVideoProgress.getProgress()) {
                mSbVideoProgress.setProgress(mSbVideoProgress.getMax());
            }
            lp.height = height;

        } else {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        mVideoFrameLayout.setLayoutParams(lp);
    }

    @Override
    public void onStoppedByEOF() {
        super.onStoppedByEOF();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back acts like the back button and returns to portrait instead of closing.
        if (isLandscapeScreen()) {
            mBtnBack.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        // Drops queued detail responses so none is handled after the views are gone, then
        // unregisters the network receiver added in onCreate.
        if(mRequestHandler != null)
            mRequestHandler.removeMessages(100002);

        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
        }
        super.onDestroy();
       
    }

    @Override
    public void gotoAnchorInfoDetail(String userId,String ysxUserId, int wbUserId, int wbUserFlag) {
        // An author with a positive user id opens the anchor detail page; otherwise the user
        // center opens with the wb ids and flag.
        if (YSXUtils.toInt(userId) > 0) {
            IntentForwardUtils.gotoAnchorInfoDetail(mContext, userId);
        } else {
            IntentForwardUtils.gotoUserCenterActivity(mContext, wbUserId, ysxUserId, wbUserFlag, 0);
        }
    }
    
	@Override
	public void topButtonClick() {
		// This button's action follows the labels set in showBottomDialog: share for weight above
		// 1, report otherwise. Nothing happens but a log line if the detail has not loaded.
		if (getUserGameWeight() > ORDINARY_USER) {// 分享
			if (mVideoDetail != null) {
				IntentForwardUtils.gotoShareActivity(mContext,
						mVideoDetail.getTitle(), mVideoDetail.getContent(),
						mVideoDetail.getShare_url(), false, 1, 2);
				
			} else {
				WLog.d("video detail is null");
			}
			
		} else {// 举报
			if (mVideoDetail != null) {
				IntentForwardUtils.gotoReportActivity(mContext, Integer.parseInt(mVideoDetail.getVid()), mVideoDetail.getUid(), VideoInteractionFragment.VIDEO_TYPE, true);
			} else {
				WLog.d("video detail is null");
			}
		}
		hideBottomDialog();
	}
    
    @Override
	public void middleBottonClick(int position) {
		// Position 1 is the add-essence button and 2 the delete button. Each records an analytics
		// event and sends the request with the user's weight. Delete asks for confirmation first,
		// and its result arrives as case 100033 in handleHttpResponse. The dialog is hidden for
		// any position.
		if (position == 1) {// 加精
			
			MobclickAgent.onEvent(getContext(), "227", "JJ");
			
			HttpHelper.videoAddEssence(mRequestHandler, mContext, mVideoDetail.getVid(), getUserGameWeight());
		} else if (position == 2) {// 删除
			
			MobclickAgent.onEvent(getContext(), "227", "SC");
			
			DialogUtils.show2BtnDialog(mContext, "即将删除视频，是否继续", "确定", "取消", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HttpHelper.wbDeleteVideo(mRequestHandler, mContext, mVideoDetail.getVid(), getUserGameWeight());
					
				}
			}, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		
		hideBottomDialog();
	}
	
	@Override
	public void bottomButtonClick() {
		// Moderators silence the video's wb author, picking a duration first; others share,
		// matching the bottom label set in showBottomDialog.
		if (getUserGameWeight() > ORDINARY_USER) {// 禁言
			
			MobclickAgent.onEvent(getContext(), "227", "JY");
			
			if (mVideoDetail != null) {
				showSilenceTime(mVideoDetail.getWb_uid());
			} else {
				WLog.d("video detail is null");
			}
		} else {
			if (mVideoDetail != null) {
				IntentForwardUtils.gotoShareActivity(mContext,
						mVideoDetail.getTitle(), mVideoDetail.getContent(),
						mVideoDetail.getShare_url(), false, 1, 2);
			} else {
				WLog.d("video detail is null");
			}
		}
		
		hideBottomDialog();
	}
    
    /**
     * Builds two parallel arrays: raw hour counts, which are sent with the request, and display
     * labels. Values under 24 show as hours, for example 12 gives "12小时". Larger values show as
     * whole days by integer division, so 72 gives "3天" and 36 gives "1天". The server-provided list
     * is used when non-empty; otherwise the bundled string array is used.
     */
    private void showSilenceTime(final int userId) { // 显示禁言天数，即筛选要禁言的时间
        String[] locationList;
        String[] chooseDayList;

        if (StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList() != null && StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList().size() > 0) {
            List<CSProto.ConfigNumItem> silenceDaylist = StewardAddJingOrSilenceNumManager.getInstance().getSilenceDayList();
            locationList = new String[silenceDaylist.size()];
            chooseDayList = new String[silenceDaylist.size()];
            for (int i = 0; i < silenceDaylist.size(); i++) {
                locationList[i] = String.valueOf(silenceDaylist.get(i).getNum());

                if (silenceDaylist.get(i).getNum() < 24) {
                    chooseDayList[i] = String.valueOf(silenceDaylist.get(i).getNum()) + "小时";
                } else {
                    chooseDayList[i] = String.valueOf(silenceDaylist.get(i).getNum() / 24) + "天";
                }
            }

            showChooseSilendayList(chooseDayList, userId, locationList);
        } else {
            locationList = getResources().getStringArray(R.array.community_silence_user);
            chooseDayList = new String[locationList.length];
            for (int i = 0; i < locationList.length; i++) {
                if (Integer.parseInt(locationList[i]) < 24) {
                    chooseDayList[i] = locationList[i] + "小时";
                } else {
                    chooseDayList[i] = String.valueOf(Integer.parseInt(locationList[i]) / 24) + "天";
                }
            }
            showChooseSilendayList(chooseDayList, userId, locationList);
        }
    }

    /**
     * The chosen row's index selects the matching raw hour count from locationList, which goes on
     * to the confirmation step.
     */
    private void showChooseSilendayList(String[] chooseDay, final int userId, final String[] locationList) {
        BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
        BottomlistDialog.setData(chooseDay);
        BottomlistDialog.show();
        BottomlistDialog
                .setOnItemClick(new BottomListDialog.OnContentClickListener() {

                    @Override
                    public void onContentItemClick(int position) {
                        makeSureToSilenceUser(userId, Integer.parseInt(locationList[position]));
                    }
                });
    }

    /**
     * On confirm, a progress dialog is shown and the silence request is sent for the video's wb
     * game. The 1810 branch of handleHttpResponse removes the progress dialog and shows the
     * outcome.
     */
    private void makeSureToSilenceUser(final int userId, final int silenceTime) {
        DialogUtils.show2BtnDialog(getContext(), getString(R.string.silence_user_sure), getString(R.string.sure_to_delete), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        HttpHelper.makeUsersNoTalk(mHandler, userId, silenceTime, Integer.parseInt(mVideoDetail.getWb_game_id()));
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    /**
     * Returns true when already logged in; otherwise starts the login flow and returns false so
     * the caller skips its action.
     */
    private boolean isLogin() {
		boolean rst = true;
		if (!LoginManager.getInstance().isLogin()) {
			LoginManager.getInstance().doLogin(getContext());
			rst = false;
		}
		return rst;
	}
    
    /**
     * Essence flag of the current video, parsed in refreshData; 1 hides the add-essence and delete
     * buttons in the "more" dialog.
     */
    private int mVideoEssence = 0;

    /**
     * Reacts to connectivity broadcasts unless the play-again overlay is showing. When an active
     * network is available, it nulls mVideoUrl so the next detail response restarts playback if
     * the player is idle, hides try-again, and sends a new detail request.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mLlPlayAgain == null || mLlPlayAgain.getVisibility() != View.VISIBLE) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    mVideoUrl = null;
                    if (mLlTryAgain != null && mLlTryAgain.getVisibility() != View.GONE) {
                        mLlTryAgain.setVisibility(View.GONE);
                    }

                    int requestId = HttpHelper.ysxLoadVideoDetail(mRequestHandler, mContext, mVideoId);
                    mRequestList.add(requestId);
                }
            }
        }
    }

    /**
     * The constructor creates the four page fragments and stores them in the activity's fields,
     * which is why refreshData can set their arguments before any page is shown. getItem maps
     * indices 0 to 2 to details, interaction and game videos, and any other index to the author
     * page.
     */
    class VideoNavigationAdapter extends FragmentPagerAdapter {
        public VideoNavigationAdapter(FragmentManager fm) {
            super(fm);
            mVideoDetailFragment = new VideoDetailFragment();
            mVideoInteractionFragment = new VideoInteractionFragment();
            mGameVideoFragment = new VideoOtherFragment();
            mAuthorVideoFragment = new VideoOtherFragment();
        }

        @Override
        public Fragment getItem(int i) {
            return i == 0 ? mVideoDetailFragment :
                    (i == 1 ? mVideoInteractionFragment :
                            (i == 2 ? mGameVideoFragment : mAuthorVideoFragment));
        }

        @Override
        public int getCount() {
            return INDICATOR_COUNT;
        }
    }

}
