/*
 * Hosts a streaming video player screen and drives its on-screen controls. onCreate loads the
 * subclass layout, builds the UI handler, then binds the control views. setIsLive picks either the
 * on-demand or the live control bars, and showControls and the seek listener act on that pair.
 * StreamingPlayerListener callbacks update buttons, progress, buffering and error overlays through
 * runOnUiThread or mUIHandler. The flags mIsPlayerStoped, mIsDrag and mIsSeeking are shared
 * between these callbacks, the lifecycle methods and the seek bar. Nothing in this class assigns
 * mStreamingPlayer, and most methods check it for null before use.
 */
package com.seldaro.yxgllib.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.WLog;
import com.ixsatro.streamingplayer.StreamingPlayer;
import com.ixsatro.streamingplayer.StreamingPlayerListener;

import java.lang.ref.WeakReference;

public class BasePlayerActivity extends NewBaseActivity implements
        View.OnClickListener, StreamingPlayerListener {

    /**
     * What codes handled by mUIHandler; HIDE_TIMESPACE is the delay in milliseconds before
     * controls auto-hide, as passed to sendEmptyMessageDelayed.
     */
    protected static final int HIDE_CONTROLS = 8;
    protected static final int SHOW_CONTROLS = 7;
    protected static final int EVENT_SEEK = 1;
    protected static final int HIDE_TIMESPACE = 5000;

    private final static String TAG = BasePlayerActivity.class.getSimpleName();
    
    protected FrameLayout mVideoPlayerView;
    private ImageButton mBtnPlayOrPause;
    private ImageButton mBtnFullScreen;
    protected ImageButton mBtnHorLivingFullScreen;
    private ImageButton mBtnLivingFullScreen;
    protected SeekBar mSbVideoProgress;
    protected TextView mTvRemainingTime;
    protected TextView mTvNoVideo;
    protected StreamingPlayer mStreamingPlayer;
    protected LinearLayout mVideoTopController;
    protected LinearLayout mVideoBottomController;
    protected LinearLayout mLivingTopCOntroller;
    protected LinearLayout mLivingBottomController;
    protected LinearLayout mLlLivingVerBar;
    protected LinearLayout mLlLivingHorBar;
    protected LinearLayout mLlTryAgain;
    protected TextView mTvTryAgain;
    protected LinearLayout mLlBuffering;
    protected TextView mTvBuffering;
    protected LinearLayout mLlPlayAgain;
    protected TextView mTvPlayAgain;
    private Handler mUIHandler;
    private boolean mIsLive;
    protected LinearLayout mLlLivingError;
    protected TextView mTvLivingError;
    
    /**
     * Refreshed on every onPlayTimeChanged even while dragging or seeking, so they hold the latest
     * reported values rather than what the seek bar shows.
     */
    private float mCurrentTime;
    private float mDuration;

    /**
     * mIsDrag is true while a finger is on the seek bar; mIsSeeking is true from a VOD release
     * until onSeekFinished, onSeekFailed or onStoppedByError. Either one blocks progress updates
     * in onPlayTimeChanged.
     */
    private boolean mIsDrag;
    private boolean mIsSeeking;
    
    protected BasePlayerHandler mRequestHandler;
    /**
     * Starts true, is cleared by onConnecting and onConnected, and is set again on failure, EOF,
     * error or destroy; it guards every mStreamingPlayer.onDestroy call so the player is torn down
     * once.
     */
    protected boolean mIsPlayerStoped = true;
    
    protected static final boolean SLIVE = true;
    protected static final boolean SVOD = false;

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * arriving after it is collected are dropped instead of reaching handleHttpResponse.
     */
    public static class BasePlayerHandler extends Handler {

        protected WeakReference<BasePlayerActivity> mActivity;

        public BasePlayerHandler(BasePlayerActivity activity) {
            mActivity = new WeakReference<BasePlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BasePlayerActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleHttpResponse(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the fullscreen window flag so the player screen opens with the status bar shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getMainLayout returns -1 here, so a subclass has to override it with a real layout id
        // before this call can inflate anything.
        setContentView(getMainLayout());
        // The handler is built before the controls are bound, and mVideoPlayerView is found first
        // because initPlayerContoller attaches its tap listener to that view.
        initHandler();
        mVideoPlayerView = (FrameLayout) findViewById(R.id.fl_video_player);
        initPlayerContoller();
    }

    /**
     * Dereferences all four controller bars, so it must run after onCreate has bound them; the
     * mode it stores also steers showControls and the seek listener.
     */
    public void setIsLive(boolean isLive){
    	mIsLive = isLive;
    	if(mIsLive){
    		mVideoTopController.setVisibility(View.GONE);
    		mVideoBottomController.setVisibility(View.GONE);
    		mLivingTopCOntroller.setVisibility(View.VISIBLE);
    		mLivingBottomController.setVisibility(View.VISIBLE);
    	}else{
    		mVideoTopController.setVisibility(View.VISIBLE);
    		mVideoBottomController.setVisibility(View.VISIBLE);
    		mLivingTopCOntroller.setVisibility(View.GONE);
    		mLivingBottomController.setVisibility(View.GONE);
    	}
    }
    
    protected int getMainLayout() {
    	return -1;
    }

    
    /**
     * Only ORIENTATION_LANDSCAPE yields true; portrait and any other or undefined orientation
     * yield false.
     */
    protected boolean isLandscapeScreen() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
        	return false;
        }
        return false;
    }

    protected void initPlayerContoller() {
        mVideoTopController = (LinearLayout) findViewById(R.id.ll_video_top_controller);
        mVideoBottomController = (LinearLayout) findViewById(R.id.ll_video_bottom_controller);
        mLivingTopCOntroller = (LinearLayout)findViewById(R.id.ll_living_top_controller);
        mLivingBottomController = (LinearLayout)findViewById(R.id.ll_living_bottom_controller);
        mLlLivingVerBar = (LinearLayout)findViewById(R.id.ll_ver_bar);
        mLlLivingHorBar = (LinearLayout)findViewById(R.id.ll_hor_bar);
        // All further binding depends on the layout having ll_video_bottom_controller; without it
        // the overlays, buttons and seek bar stay null and no click listeners are set.
        if (mVideoBottomController != null) {
            mVideoPlayerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showControls();
                }
            });
            mTvRemainingTime = (TextView) findViewById(R.id.tv_remaining_time);
            mSbVideoProgress = (SeekBar) findViewById(R.id.sb_video_progress);
            mSbVideoProgress.setOnSeekBarChangeListener(mSeekListener);
            mTvNoVideo = (TextView) findViewById(R.id.tv_no_video_img);
            mBtnPlayOrPause = (ImageButton) findViewById(R.id.btn_play_or_pause);
            mLlBuffering = (LinearLayout) findViewById(R.id.ll_buffering);
            mTvBuffering = (TextView) findViewById(R.id.tv_buffering);
            mLlBuffering.setVisibility(View.GONE);
            mLlPlayAgain = (LinearLayout) findViewById(R.id.ll_play_again);
            mTvPlayAgain = (TextView) findViewById(R.id.tv_play_again);
            mLlPlayAgain.setVisibility(View.GONE);
            mLlLivingError = (LinearLayout)findViewById(R.id.ll_living_error);
            mLlLivingError.setVisibility(View.GONE);
            mTvLivingError = (TextView)findViewById(R.id.tv_living_error);
            mLlTryAgain = (LinearLayout) findViewById(R.id.ll_try_again);
            mTvTryAgain = (TextView) findViewById(R.id.tv_try_again);
            mLlTryAgain.setVisibility(View.GONE);
            // Chooses the initial icon: pause while the player is playing, play otherwise or when
            // no player exists yet.
            if (mStreamingPlayer != null) {
                mBtnPlayOrPause.setImageResource(mStreamingPlayer.isPlaying() ? R.drawable.btn_video_pause : R.drawable.btn_video_play);
            } else {
                mBtnPlayOrPause.setImageResource(R.drawable.btn_video_play);
            }
            mBtnFullScreen = (ImageButton) findViewById(R.id.btn_full_screen);
            mBtnLivingFullScreen = (ImageButton) findViewById(R.id.btn_living_full_screen);
            mBtnHorLivingFullScreen = (ImageButton) findViewById(R.id.btn_hor_living_full_screen);
            if (mStreamingPlayer != null) {
                // The duration is truncated to int for the seek bar maximum, so 125.9 becomes 125.
                float length = (float) mStreamingPlayer.getDuration();
                mSbVideoProgress.setMax((int) length);
            }
            
            mBtnPlayOrPause.setOnClickListener(this);
            mBtnFullScreen.setOnClickListener(this);
            mBtnLivingFullScreen.setOnClickListener(this);
            mBtnHorLivingFullScreen.setOnClickListener(this);

            mTvPlayAgain.setOnClickListener(this);
            mTvTryAgain.setOnClickListener(this);
            
            // Play/pause and seeking stay disabled until onConnected enables them.
            mBtnPlayOrPause.setEnabled(false);
            mSbVideoProgress.setEnabled(false);
        }
    }

    private void initHandler() {
        // A no-argument Handler binds to the thread running onCreate, the main thread, so messages
        // and runnables posted to it may touch views.
        mUIHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case HIDE_CONTROLS: {
                        showControls(false);
                        break;
                    }
                    case SHOW_CONTROLS: {
                        showControls(true);
                        break;
                    }
                    case EVENT_SEEK: {
                        // arg1 carries the seek target as an int, widened to float for seek.
                        float pos = msg.arg1;
                        mStreamingPlayer.seek(pos);
                        WLog.d(TAG, "seek time = " + pos);
                        break;
                    }
                }
            }
        };

        mRequestHandler = new BasePlayerHandler(this);
    }

    /**
     * Removing a pending hide first and then scheduling a new one means each call restarts the
     * 5000 ms countdown instead of stacking hides.
     */
    protected void showControls() {
        mUIHandler.removeMessages(HIDE_CONTROLS);
        mUIHandler.sendEmptyMessage(SHOW_CONTROLS);
        mUIHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_TIMESPACE);
    }

    /**
     * Affects only the pair of bars for the current mode; the other pair keeps whatever visibility
     * setIsLive gave it.
     */
    protected void showControls(boolean isShow) {
        int showing = isShow ? View.VISIBLE : View.GONE;
        if(mIsLive){
        	mLivingTopCOntroller.setVisibility(showing);
        	mLivingBottomController.setVisibility(showing);
        }else{
        	 mVideoTopController.setVisibility(showing);
             mVideoBottomController.setVisibility(showing);
        }
       
    }

    /**
     * Resets the maximum only when the truncated duration differs from the current one.
     */
    protected void initSeekBarDura() {
        if (mSbVideoProgress != null && mStreamingPlayer != null) {
            float length = (float) mStreamingPlayer.getDuration();
            int max = mSbVideoProgress.getMax();
            if (max != (int) length) {
                mSbVideoProgress.setMax((int) length);
            }
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // Holds the last seek target divided by 1000 and is used only in the log line.
        private float mTime = 0;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsDrag = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	// Live streams skip the seek and the control refresh on release.
        	if(!mIsLive){
        		mIsDrag = false;
                mIsSeeking = true;
                // Dropping any queued seek first means only the latest release reaches the player.
                mUIHandler.removeMessages(EVENT_SEEK);
                Message msg = mUIHandler.obtainMessage(EVENT_SEEK);
                int max = seekBar.getMax();
                int progress = seekBar.getProgress();
                // Targets within 2 of the end are pulled back to max - 2: with max 300, progress
                // 299 seeks to 298, while progress 100 seeks to 100.
                msg.arg1 = (max - progress) <= 2 ? (max - 2) : progress;
                // Integer division happens before widening to float, so 2999 gives 2.0.
                mTime = msg.arg1 / 1000;
                mUIHandler.sendMessage(msg);
                WLog.d(TAG, "mTime == " + mTime + ", progress = " + progress + ", max == " + max+ "," + msg.arg1);

                // Same hide-timer restart as showControls(), keeping the controls up for 5000 ms
                // after a seek.
                mUIHandler.removeMessages(HIDE_CONTROLS);
                mUIHandler.sendEmptyMessage(SHOW_CONTROLS);
                mUIHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_TIMESPACE);
        	}
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int max, boolean fromUser) {}
    };

    @Override
    public void onClick(View v) {
        // Only play/pause and the three fullscreen buttons are handled here; the play-again and
        // try-again views get this listener but no branch, so their clicks do nothing in this
        // class.
        if (v == mBtnPlayOrPause) {
            onPlayOrPause();
        } else if (v == mBtnFullScreen || v == mBtnLivingFullScreen || v== mBtnHorLivingFullScreen) {
            onMax();
        }
    }

    /**
     * Empty hook run by any of the three fullscreen buttons.
     */
    protected void onMax() {
    }

    /**
     * Takes a string resource id and makes the live error overlay visible.
     */
    protected void setLivingErrorText(int redId){
    	mTvLivingError.setText(redId);
    	mLlLivingError.setVisibility(View.VISIBLE);
    }
    
    /**
     * A paused player resumes and a playing one pauses, each with a matching icon; a finished
     * player is only logged. The hide timer restarts whenever a player exists.
     */
    protected void onPlayOrPause() {
        if (mStreamingPlayer != null) {
            if (mStreamingPlayer.isPaused()) {
                mStreamingPlayer.resume();
                mBtnPlayOrPause.setImageResource(R.drawable.btn_video_pause);
            } else if (mStreamingPlayer.isPlaying()) {
                mStreamingPlayer.pause();
                mBtnPlayOrPause.setImageResource(R.drawable.btn_video_play);
            }else if(mStreamingPlayer.isFinished()){
                WLog.w(TAG, "mStreamingPlayer isFinished!");
            }

            mUIHandler.removeMessages(HIDE_CONTROLS);
            mUIHandler.sendEmptyMessage(SHOW_CONTROLS);
            mUIHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_TIMESPACE);
        }
    }


    @Override
    public void onConnecting() {
        WLog.d(TAG, "player onConnecting");
        // Marks the player as active so onPause and onResume will act on it.
        mIsPlayerStoped = false;
    }

    @Override
    public void onConnected() {
        WLog.d(TAG, "player onConnected");
        if (mStreamingPlayer != null) {
            mIsPlayerStoped = false;
            // The duration is read on the callback's thread and captured as a final local for the
            // posted runnable that updates views.
            final float length = (float) mStreamingPlayer.getDuration();
            if (mVideoBottomController != null) {
            mUIHandler.post(new Runnable(){

                    @Override
                    public void run() {
                    	mBtnPlayOrPause.setEnabled(true);
                        mSbVideoProgress.setEnabled(true);
                    	WLog.d(TAG, "length == " + length);
                    	mSbVideoProgress.setMax((int) length);
                    	// Before any time update the remaining-time text shows the full length.
                    	mTvRemainingTime.setText(YSXUtils.secToString(length));
                    	if(mStreamingPlayer != null){
                    		mBtnPlayOrPause.setImageResource(mStreamingPlayer.isPlaying() ? R.drawable.btn_video_pause : R.drawable.btn_video_play);
                    	}
                    }
                    
                });
            }
        }
    }

    @Override
    protected void onPause() {
       super.onPause();
        if(mStreamingPlayer != null){
        	// Pauses only a player that is playing or still connecting and has not been stopped.
        	if(mStreamingPlayer.isPlaying() || mStreamingPlayer.isConnecting()){
	            if(!isPlayerStoped()){
	            	mStreamingPlayer.pause();
	            }
        	}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mStreamingPlayer != null) {
            // Resumes any player not marked stopped, whatever its paused state, and shows the
            // pause icon.
            if (!isPlayerStoped()) {
                mStreamingPlayer.resume();
                if (mVideoBottomController != null) {
                    mBtnPlayOrPause.setImageResource(R.drawable.btn_video_pause);
                }
            }
        }

    }

    /**
     * Logs the flag on each call before returning it.
     */
    public boolean isPlayerStoped() {
        WLog.d("test", "mIsPlayerStoped = " + mIsPlayerStoped);
        return mIsPlayerStoped;
    }

    @Override
    public void onBuffering(final int percent) {
        // runOnUiThread keeps the view changes on the main thread whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLlBuffering.getVisibility() != View.VISIBLE) {
                    mLlBuffering.setVisibility(View.VISIBLE);
                }
                // The percent is shown as a bare number.
                mTvBuffering.setText("" + percent);
            }
        });
        WLog.d(TAG, "player onBuffering " + percent);
    }

    @Override
    public void onPlaying() {
        WLog.d(TAG, "player onPlaying");
    	runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Once playback starts, the live error, no-video and buffering overlays are
                // hidden.
                if (mLlLivingError.getVisibility() == View.VISIBLE) {
                	mLlLivingError.setVisibility(View.GONE);
                }
                mTvNoVideo.setVisibility(View.GONE);
                if(mLlBuffering.getVisibility() == View.VISIBLE){
                    mLlBuffering.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onSeekFinished() {
        // Clearing the flag lets onPlayTimeChanged move the seek bar again; onSeekFailed does the
        // same.
        mIsSeeking = false;
        WLog.d(TAG, "player onSeekFinished");
    }

    @Override
    public void onSeekFailed() {
        mIsSeeking = false;
        WLog.d(TAG, "player onSeekFailed");
    }

    @Override
    public void onTimeout() {
        // Timeouts and reconnects are only logged.
        WLog.d(TAG, "player onTimeout");
    }

    @Override
    public void onReconnecting() {
        WLog.d(TAG, "player onReconnecting");
    }

    @Override
    public void onConnectionFailed() {
        WLog.d(TAG, "player onConnectionFailed");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set before onDestroy so another stop callback cannot destroy the
                // player again; the try-again overlay is then shown.
                if(mStreamingPlayer != null && !mIsPlayerStoped){
                    mIsPlayerStoped = true;
                    mStreamingPlayer.onDestroy();
                }
                mIsPlayerStoped = true;
            	mLlTryAgain.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStoppedByEOF() {
        WLog.d(TAG, "player onStoppedByEOF");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // End of stream destroys the player as above, then shows the play icon and the
                // play-again overlay.
                if(mStreamingPlayer != null && !mIsPlayerStoped){
                    mIsPlayerStoped = true;
                    mStreamingPlayer.onDestroy();
                }
                mBtnPlayOrPause.setImageResource(R.drawable.btn_video_play);
                mLlPlayAgain.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStoppedByError() {
        WLog.d(TAG, "player onStoppedByError");
        
        // Posted through mUIHandler; besides the teardown it clears mIsSeeking so a seek cut short
        // by the error does not block later progress updates.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mStreamingPlayer != null && !mIsPlayerStoped){
                    mIsPlayerStoped = true;
                    mStreamingPlayer.onDestroy();
                }
            	mLlTryAgain.setVisibility(View.VISIBLE);
                mIsPlayerStoped = true;
                mIsSeeking = false;
            }
        });
    }

    @Override
    public void onPlayTimeChanged(final float currentTime) {

        WLog.d(TAG, "player onPlayTimeChanged ，" +" currentTime== " + currentTime + ", mCurrentTime = " + mCurrentTime);

        // Bar and text move only when no drag or seek is in progress; with duration 120 and
        // currentTime 45 the bar goes to 45 and the text shows secToString(75).
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStreamingPlayer != null) {
                    mDuration = mStreamingPlayer.getDuration();
                    mCurrentTime = currentTime;

                    WLog.d("test", "mIsDrag = " + mIsDrag + ", mIsSeeking = " + mIsSeeking);
                    if (!mIsDrag && !mIsSeeking) {
                        mSbVideoProgress.setProgress((int) currentTime);
                        mTvRemainingTime.setText(YSXUtils.secToString(mDuration - currentTime));
                    }
                }
            }
        });
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }

    @Override
    protected boolean checkNetworkMsg(Message msg) {
        // Accepts only messages whose what is 1.
        return msg.what == 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WLog.d(TAG, "onDestroy");
        if (mStreamingPlayer != null) {
            // Destroys and drops the player only if it was not already stopped; a player stopped
            // by failure, EOF or error is not destroyed again here and the reference is kept.
            if (!isPlayerStoped()) {
                mIsPlayerStoped = true;
                mStreamingPlayer.onDestroy();
                mStreamingPlayer = null;
            }
        }
    }

}
