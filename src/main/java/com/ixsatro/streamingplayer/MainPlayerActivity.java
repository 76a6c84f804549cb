/*
 * Plays one stream through StreamingPlayer, taking its URL and live flag from the intent, and
 * keeps a control panel in step with it. Each StreamingPlayer listener callback stores any value
 * it carries in a field (mTime, mPercent), then queues a message code on mHandler, and
 * handleMessage updates the views from those fields. The seek bar counts milliseconds while the
 * player reports seconds, so values are scaled by 1000 in both directions. The mIsDrag and
 * mIsSeeking flags keep time updates from moving the bar while the user drags or a seek is
 * pending. The panel hides itself HIDE_TIMESPACE milliseconds after each showControls(int) call.
 */
package com.ixsatro.streamingplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.swxf.R;

public class MainPlayerActivity extends Activity implements StreamingPlayerListener {
	private static final String TAG = "(05)MainPlayerActivity";
	/**
	 * Message codes for mHandler: 1 and 2 show or hide the panel, 8 carries a seek, and the rest
	 * mirror listener callbacks.
	 */
	private static final int EVENT_SHOWCONTROLS = 1;
	private static final int EVENT_HIDECONTROLS = 2;
	private static final int EVENT_CONNECTING   = 3;
	private static final int EVENT_CONNECTED    = 4;
	private static final int EVENT_BUFFERING    = 5;
	private static final int EVENT_PLAYING      = 6;	
	private static final int EVENT_PLAY_TIME_CHANGED = 7;
	private static final int EVENT_SEEK              = 8;
	private static final int EVENT_SEEK_FINISHED     = 9;
	private static final int EVENT_RECONNECTING      = 10;
	private static final int EVENT_CONNECT_FAILED    = 11;
	private static final int EVENT_STOPPED_WITH_ERROR = 12;
	private static final int EVENT_STOPPED_WITH_EOF   = 13;
	/**
	 * Auto-hide delay in milliseconds, used as the delay of the EVENT_HIDECONTROLS message.
	 */
	private static final int HIDE_TIMESPACE = 4000;
	
	private FrameLayout   mVideoFrameLayout;
	
	private StreamingPlayer mStreamingPlayer;	
	private String mUrl;
	private boolean mLive;
	
	/**
	 * Height from the layout, captured in initControl and put back when the screen returns to
	 * portrait.
	 */
	private int mVideoFLHeight;
	
	private LinearLayout  mCtlLinearLayout;
	private ImageButton   mPlayImgBtn;
	private TextView  mInfoTV;	
	private TextView  mTimeTV;
	private SeekBar   mSeekbar;
	
	private TextView  mDurationTV;
	
	/**
	 * View ratio mode, cycled through 0, 1 and 2 by onCropScreen and passed to setViewRatio.
	 */
	private int mScreenMode = 0; 
	
	private boolean mIsBottomPannelShow = false;
	
    /**
     * Last status text; handlers set it before calling resetControl or onResetControls so the
     * reset shows it.
     */
    private String mInfo = "";
    private int mPercent = 0;
    /**
     * Latest playback position in seconds, written by onPlayTimeChanged and by a finished drag.
     */
    private float mTime = 0;
    /**
     * mIsDrag is true between touch start and release on the seek bar; mIsSeeking is true from
     * release until EVENT_SEEK_FINISHED or onSeekFailed; while either is set,
     * EVENT_PLAY_TIME_CHANGED leaves the time label and bar alone.
     */
    private boolean mIsDrag = false;  
    private boolean mIsSeeking = false;
    /**
     * Never changed in this class; it guards every use of mInfoTV, which initControl looks up only
     * while this is true.
     */
    private boolean mIsTextInfoShow = true;
    
    /**
     * Position in seconds saved on EVENT_STOPPED_WITH_ERROR; onPlayPause seeks back to it after a
     * restart, and EVENT_SEEK clears it.
     */
    private float mTimeTemp = 0;
    /**
     * Set only when onPause paused a playing stream, so onResume resumes that stream and leaves
     * one the user paused alone.
     */
    private boolean mPausedInOnPause = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.account_list_item);   
                      
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        
        // A missing "live" extra counts as a non-live stream.
        mLive = intent.getBooleanExtra("live", false);
                
        // The views must exist first, since the player is built on mVideoFrameLayout.
        initControl();
        
        mStreamingPlayer = new StreamingPlayer(this, mVideoFrameLayout);
        mStreamingPlayer.setStreamingPlayerListener(this);
      
        mStreamingPlayer.play(mUrl, mLive, Environment.getExternalStorageDirectory().getPath() + "/");
        
        // Shows the panel on open; it hides after 4000 ms unless shown again.
        showControls(HIDE_TIMESPACE);
    }
	private void initControl() {
		mVideoFrameLayout = (FrameLayout) findViewById(R.dimen.big_font);
		mVideoFrameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the video hides a visible panel at once; otherwise it shows the panel
				// and restarts the hide countdown.
				if (mIsBottomPannelShow) {
					mIsBottomPannelShow = false;
					showControls(mIsBottomPannelShow);
				} else {
					showControls(HIDE_TIMESPACE);
				}
			}
		});
		mVideoFLHeight = mVideoFrameLayout.getLayoutParams().height;

		if (mIsTextInfoShow) {
			mInfo = "";
			mInfoTV = (TextView) findViewById(R.dimen.bind_item_height);
			mInfoTV.setText(mInfo);
		}

		mCtlLinearLayout = (LinearLayout) findViewById(R.dimen.bottombar_point_maright_right);
		mPlayImgBtn = (ImageButton) findViewById(R.dimen.bottombar_point_maright_top);
		mPlayImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayPause();
			}
		});
		mPlayImgBtn.setImageResource(R.drawable.account_addnew);
		// Stays disabled until EVENT_PLAYING enables it, and only for non-live streams; the seek
		// bar waits for EVENT_CONNECTED to get its length.
		mPlayImgBtn.setEnabled(false);

		mTime = 0;
		mTimeTV = (TextView) findViewById(R.dimen.context_menu_height);
		mTimeTV.setText(Utils.secToString(mTime));

		mSeekbar = (SeekBar) findViewById(R.dimen.context_menu_margin_h);
		mSeekbar.setOnSeekBarChangeListener(mSeekListener);
		mIsDrag = false;
		mIsSeeking = false;
		mSeekbar.setMax(0);
		mSeekbar.setProgress(0);
		mSeekbar.setEnabled(false);

		mDurationTV = (TextView) findViewById(R.dimen.context_menu_margin_v);
		mDurationTV.setText(Utils.secToString(0));

	}
	
	/**
	 * Returns the panel to its idle state with the play button enabled, so a tap can restart a
	 * finished stream through onPlayPause; EVENT_CONNECTING disables the button again right after
	 * calling this.
	 */
	private void resetControl() {		
		if (mIsTextInfoShow) {
			mInfoTV.setText(mInfo);
		}
		
		mPlayImgBtn.setEnabled(true);
		mPlayImgBtn.setImageResource(R.drawable.account_addnew);
		
		mTime = 0;
		mTimeTV.setText(Utils.secToString(mTime));		
		
		mSeekbar.setMax(0);
		mSeekbar.setProgress(0);
		mSeekbar.setEnabled(false);
		
		mDurationTV.setText(Utils.secToString(0));	
	}
		
	/**
	 * Called from handleMessage, so posting runs the reset after the current message is done,
	 * using the mInfo text set just before.
	 */
	private void onResetControls() {
		mHandler.post(new Runnable() {			
			@Override
			public void run() {
				resetControl();
			}
		});
	}
	
	// Cycles the view ratio mode 0 -> 1 -> 2 -> 0
	@Deprecated
	private void onCropScreen() {
		switch (mScreenMode) {			
		case 0:
			mScreenMode = 1;			
			break;
		case 1:
			mScreenMode = 2;			
			break;
		case 2:
			mScreenMode = 0;			
			break;
		}
		
		// A mode outside 0 to 2 is left as it is by the switch and passed on unchanged.
		mStreamingPlayer.setViewRatio(mScreenMode);		
	}
	
	/**
	 * Checks paused before playing and playing before finished, so each state gets one action; in
	 * any other state, such as connecting, this only shows the panel again.
	 */
	private void onPlayPause() {
		if (mStreamingPlayer.isPaused()) {
			mStreamingPlayer.resume();			
			
			mInfo = getString(2131099660);
			if (mIsTextInfoShow) {
				mInfoTV.setText(mInfo);
			}
			
			mPlayImgBtn.setImageResource(R.drawable.accept_bg);
			
		} else if (mStreamingPlayer.isPlaying()) {
			mStreamingPlayer.pause();

			mInfo = getString(2131099662);
			if (mIsTextInfoShow) {
				mInfoTV.setText(mInfo);
			}
			
			mPlayImgBtn.setImageResource(R.drawable.account_addnew);
			
		} else if (mStreamingPlayer.isFinished()) {
			mStreamingPlayer.play(mUrl, mLive, Environment.getExternalStorageDirectory().getPath() + "/");	
			
			// Restores the position saved by an error stop; for example 12.5 s goes into arg1 as
			// 12500 ms, and EVENT_SEEK divides it back to seconds.
			if (mTimeTemp != 0) {
				// Drops any queued seek, so only this target is used.
				mHandler.removeMessages(EVENT_SEEK);
				Message msg = mHandler.obtainMessage(EVENT_SEEK);
			    msg.arg1 = (int)(mTimeTemp * 1000);
			    mHandler.sendMessage(msg);
			}
		}
		
		showControls(HIDE_TIMESPACE);		
	}

	private void showControls(int timeout) {		
		// Removing the pending hide first makes repeated calls restart the countdown: a call at 0
		// s and another at 3 s hide the panel at 7 s, not at 4 s.
		mHandler.removeMessages(EVENT_HIDECONTROLS);
		mHandler.sendEmptyMessage(EVENT_SHOWCONTROLS);
		mHandler.sendEmptyMessageDelayed(EVENT_HIDECONTROLS, timeout);
	}

	private void showControls(boolean bShow) {
		// INVISIBLE keeps the panel's space in the layout, so the video does not shift when it
		// hides.
		int state = bShow ? View.VISIBLE : View.INVISIBLE;
		
		mCtlLinearLayout.setVisibility(state);
		mPlayImgBtn.setVisibility(state);	
	}
	
    /**
     * Built in a field initializer while the activity is constructed, so it uses that thread's
     * looper, and all view updates are funnelled through it.
     */
    private final Handler mHandler = new Handler() {

	    @Override
		public void handleMessage(Message msg) {

	    	float pos = 0;
	    	
	        switch (msg.what) {
	        case EVENT_SHOWCONTROLS:	        	
	        	mIsBottomPannelShow = true;
	        	showControls(mIsBottomPannelShow);
	            break;
	        case EVENT_HIDECONTROLS:	        	
	        	mIsBottomPannelShow = false;
	        	showControls(mIsBottomPannelShow);
	            break;
	        case EVENT_CONNECTING:
	        	mInfo = getString(2131099657);
	        	
	        	resetControl();        	
	        	mPlayImgBtn.setEnabled(false);
	      	
	            break;
	        case EVENT_CONNECTED:
	        	mInfo = getString(2131099658);
	        	if (mIsTextInfoShow) {
	        		mInfoTV.setText(mInfo);
	        	}
	        	
	        	// Duration is in seconds and the bar in milliseconds; for example 95.5 s gives a
	        	// max of 95500.
	        	mDurationTV.setText(Utils.secToString(mStreamingPlayer.getDuration()));	        	
        		mSeekbar.setMax((int)(mStreamingPlayer.getDuration() * 1000));
        		mSeekbar.setProgress(0);
	        	
	            break;
	        case EVENT_BUFFERING:	        	
	        	mInfo = getString(2131099659) + " " + mPercent + "%";

	        	if (mIsTextInfoShow) {
	        		mInfoTV.setText(mInfo);
	        	}
	        	
	            break;
	        case EVENT_PLAYING:
	        	
	        	// Live streams keep the play button and seek bar disabled, so they cannot be
	        	// paused or seeked from here.
	        	if (!mLive) {
		        	mPlayImgBtn.setEnabled(true);	
		        	mPlayImgBtn.setImageResource(R.drawable.accept_bg);
		        	
		        	mSeekbar.setEnabled(true);
	        	}
	        	
	        	mInfo = getString(2131099660);
	        	if (mIsTextInfoShow) {
	        		mInfoTV.setText(mInfo);
	        	}
	        	
	        	
	            break;
	            
	        case EVENT_PLAY_TIME_CHANGED:
	        	// Skipped while dragging or seeking so the bar does not jump back under the user's
	        	// finger or to a position from before the seek.
	        	if (!mIsDrag && !mIsSeeking) {
		        	mTimeTV.setText(Utils.secToString(mTime));
					// Seconds become bar milliseconds; for example 3.25 s gives progress 3250.
					mSeekbar.setProgress((int)(mTime * 1000));
	        	}
	            break;
		    case EVENT_SEEK:
		    	// Turns milliseconds back into seconds; for example 12500 becomes 12.5.
		    	pos = msg.arg1 / (float)1000;
		    	mStreamingPlayer.seek(pos);
		    	// Clears the saved position so the restore in onPlayPause fires only once.
		    	mTimeTemp = 0;
		    	break;
		    case EVENT_SEEK_FINISHED:
		    	mIsSeeking = false;		
		    	break;		        
		    case EVENT_CONNECT_FAILED:
		    	mInfo = getString(2131099654);
		    	onResetControls();

		    	break;
		    case EVENT_RECONNECTING:
		    	
		    	// Sent only for live streams, since onReconnecting filters on mLive; mInfo is left
		    	// unchanged, so the reset shows the previous status.
		    	onResetControls();
		    	
		    	break;
		    case EVENT_STOPPED_WITH_ERROR:
		    	// Saves the position so a later tap on play can restart and seek back to it.
		    	mTimeTemp = mTime;
		    	
		    	mInfo = getString(2131099664);
		    	onResetControls();
		    	
		    	break;
		    case EVENT_STOPPED_WITH_EOF:
		    	mInfo = getString(2131099663);
		    	onResetControls();
		    	break;
	        }
	    }
    };    
    
	@Override
	public void onTimeout() {
		
		// Posted to mHandler so the toast is shown on the handler's thread rather than the
		// caller's.
		mHandler.post(new Runnable() {			
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				
				Toast.makeText(MainPlayerActivity.this, 2131099655, Toast.LENGTH_LONG).show(); 
			}
		});		
	}
	
	private void sendMyMessageDelayed(int what, int delayMillis) {
	    
	    // Drops any pending message with the same code, so bursts of callbacks collapse into one
	    // update; buffering at 10% and 20% within 5 ms shows only 20%, because mPercent is read
	    // when the message is handled.
	    mHandler.removeMessages(what);
	    Message msg = mHandler.obtainMessage(what);
	    
	    mHandler.sendMessageDelayed(msg, delayMillis);		
	}

	@Override
	public void onConnecting() {
	    sendMyMessageDelayed(EVENT_CONNECTING, 5);
	}

	@Override
	public void onConnected() {
		sendMyMessageDelayed(EVENT_CONNECTED, 5);
	}

	@Override
	public void onBuffering(int percent) {
		mPercent = percent;
	    sendMyMessageDelayed(EVENT_BUFFERING, 5);
	}

	@Override
	public void onPlaying() {
	    sendMyMessageDelayed(EVENT_PLAYING, 5);
	}

	@Override
	public void onSeekFinished() {
		
		// Discards a queued time update that may hold a position from before the seek; mIsSeeking
		// clears 50 ms later, in EVENT_SEEK_FINISHED.
		mHandler.removeMessages(EVENT_PLAY_TIME_CHANGED);
		mHandler.sendEmptyMessageDelayed(EVENT_SEEK_FINISHED, 50);
	}
	
	@Override
	public void onSeekFailed() {
		mHandler.removeMessages(EVENT_PLAY_TIME_CHANGED);
		// Unlike onSeekFinished, this clears the flag directly on the calling thread, with no
		// delay.
		mIsSeeking = false;
	}
	
	@Override
	public void onConnectionFailed() {		
		sendMyMessageDelayed(EVENT_CONNECT_FAILED, 5);
	}

	@Override
	public void onReconnecting() {
		if (mLive) {
			sendMyMessageDelayed(EVENT_RECONNECTING, 5);
		}
	}

	@Override
	public void onStoppedByError() {
		sendMyMessageDelayed(EVENT_STOPPED_WITH_ERROR, 5);
	}

	@Override
	public void onStoppedByEOF() {
		sendMyMessageDelayed(EVENT_STOPPED_WITH_EOF, 5);	
	} 
	
	@Override
	public void onPlayTimeChanged(float time) {  
		// The field is written at once, but label updates are coalesced with a 10 ms delay and
		// show whatever mTime holds when handled.
		mTime = time;
	    sendMyMessageDelayed(EVENT_PLAY_TIME_CHANGED, 10);
	}	
    
    @Override  
    protected void onDestroy() {  
    	Log.d(TAG, "onDestroy");
    	
	    // Nulling the reference makes the null checks in onPause and onResume skip a player that
	    // has already been destroyed.
	    if (mStreamingPlayer != null) {
	    	mStreamingPlayer.onDestroy();
	    	mStreamingPlayer = null;
	    }
        
        super.onDestroy();  
    }  
    
    @Override  
    protected void onPause() {  
        super.onPause();  
        if (mStreamingPlayer != null) {
        	Log.d(TAG, "onPause");
        	
        	// onPause and onResume both use the toggle, so a playing stream pauses on pause and
        	// only a stream paused here resumes on resume.
        	if (mStreamingPlayer.isPlaying()) {
        		// The flag is set before the toggle so onResume knows this pause came from here.
        		mPausedInOnPause = true;
        		onPlayPause();
        	}
        }
    }  
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        if (mStreamingPlayer != null) {
        	Log.d(TAG, "onResume");
        	
        	if (mPausedInOnPause && mStreamingPlayer.isPaused()) {
        		onPlayPause();
        	}
        	// Cleared in every case, so a later resume never acts on a pause from an earlier
        	// cycle.
        	mPausedInOnPause = false;
        }
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) { // 处理屏幕的横竖屏切换
		
		super.onConfigurationChanged(newConfig);

		// The cast requires the frame layout's parent to be a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mVideoFrameLayout.getLayoutParams();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			findViewById(R.dimen.ddialog_only_one_btn_margin).setVisibility(View.INVISIBLE);
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Landscape sets the height to the display height and leaves the width unchanged.
			relParams.height = wm.getDefaultDisplay().getHeight();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			relParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			// Portrait puts back a width of MATCH_PARENT and the height captured in initControl.
			relParams.height = mVideoFLHeight;
			findViewById(R.dimen.ddialog_only_one_btn_margin).setVisibility(View.VISIBLE);
		}
		// Changed layout params take effect only when they are set back on the view.
		mVideoFrameLayout.setLayoutParams(relParams);		

	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {

			mIsDrag = false;			
			mIsSeeking = true;	
			
			mHandler.removeMessages(EVENT_SEEK);
			Message msg = mHandler.obtainMessage(EVENT_SEEK);
		    // Progress is in milliseconds, so arg1 carries the exact target.
		    msg.arg1 = seekbar.getProgress();
		    
		    // Integer division truncates: 12750 ms gives mTime 12, while the seek message still
		    // carries 12750 ms.
		    mTime = msg.arg1/1000;
		    
		    mHandler.sendMessage(msg);
			
			// Set directly because EVENT_PLAY_TIME_CHANGED is suppressed while mIsSeeking is true.
			mTimeTV.setText(Utils.secToString(mTime));

			showControls(HIDE_TIMESPACE);
			
			Log.d(TAG, "onStopTrackingTouch pos=" + seekbar.getProgress());
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
			mIsDrag = true;
			Log.d(TAG, "onStartTrackingTouch");
		}
		
		// Left empty, so dragging seeks nothing; the position is applied only on release.
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		}
	};

}
