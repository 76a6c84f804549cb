/*
 * Drives one stream through Player: the control methods forward to native calls, and Player
 * reports back through the Player.OnCallbackListener methods here. Those callbacks update mState,
 * which the pause/resume guards and the is* queries read. They also pass events on to the
 * listener, ask the GLSurfaceView to redraw, and push decoded PCM into an AudioTrack. The
 * AudioTrack is created when Player calls onInitAudioTrack and is released in onDestroy, so audio
 * only plays between those two calls.
 */
package com.ixsatro.streamingplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

/**
 * Plays a stream through the native Player and shows its video in a GLSurfaceView added to the
 * given frame. Player's state codes are mapped to StreamingPlayerListener here.
 */
public class StreamingPlayer implements Player.OnCallbackListener {
	private static final String TAG = "(03)StreamingPlayer";

	// Player.onStateChanged codes (the native side uses the same numbers)
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2; // param: duration in ms
	public static final int STATE_BUFFERING = 3; // param: percent
	public static final int STATE_PLAYING = 4;
	public static final int STATE_PAUSED = 5;
	public static final int STATE_SEEK_FINISHED = 6;
	public static final int STATE_SEEK_FAILED = 7;
	public static final int STATE_TIMEOUT = 8;
	public static final int STATE_RECONNECTING = 9;
	public static final int STATE_CONNECTION_FAILED = 10;
	public static final int STATE_STOPPED_BY_ERROR = 11;
	public static final int STATE_STOPPED_BY_EOF = 12;

	private Player mPlayer;
	private GLRenderer mRenderer;
	private GLSurfaceView mSurfaceView;
	private StreamingPlayerListener mListener;
	private AudioTrack mAudioTrack;

	/**
	 * Written by the control methods and by the native callbacks, which may run on other threads,
	 * hence volatile. 0 means no session: before the first play and after onDestroy.
	 */
	private volatile int mState = 0;
	/**
	 * Seconds, reset to 0 by play and set again when CONNECTED arrives.
	 */
	private float mDuration = 0;

	public StreamingPlayer(Context context, FrameLayout frameLayout) {
		mPlayer = new Player();
		mPlayer.setOnCallbackListener(this);

		mRenderer = new GLRenderer();
		mSurfaceView = new GLSurfaceView(context);
		mSurfaceView.setEGLContextClientVersion(2);
		mSurfaceView.setRenderer(mRenderer);
		frameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void setStreamingPlayerListener(StreamingPlayerListener listener) {
		mListener = listener;
	}

	public void play(String url, boolean live, String recordPath) {
		mDuration = 0;
		// Set before the native call so isConnecting is already true while the connection starts,
		// before any callback.
		mState = STATE_CONNECTING;
		mPlayer.nativePlay(url, live ? 1 : 0, recordPath);
	}

	public void pause() {
		// Only these two states are paused; the state moves to PAUSED later, when Player calls
		// onStateChanged, not here.
		if (mState == STATE_PLAYING || mState == STATE_BUFFERING) {
			mPlayer.nativePause();
		}
	}

	public void resume() {
		if (mState == STATE_PAUSED) {
			mPlayer.nativeResume();
		}
	}

	public void stop() {
		mPlayer.nativeStop();
		// No callback is awaited, so the state is set here; isFinished becomes true and
		// pause/resume turn into no-ops.
		mState = STATE_STOPPED_BY_EOF;
	}

	public void seek(float pos) {
		mPlayer.nativeSeek(pos);
	}

	public void setViewRatio(final int mode) {
		// The renderer's native call is queued onto the GLSurfaceView render thread, where its GL
		// context lives, rather than made on the caller's thread.
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.nativeSetScreenMode(mode);
			}
		});
	}

	public void onDestroy() {
		stop();
		// Cleared after stop() so that none of isPlaying, isPaused, isFinished or isConnecting
		// reports true for a destroyed player.
		mState = 0;
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	public boolean isPlaying() {
		return mState == STATE_PLAYING || mState == STATE_BUFFERING;
	}

	public boolean isPaused() {
		return mState == STATE_PAUSED;
	}

	public boolean isFinished() {
		return mState == STATE_STOPPED_BY_EOF || mState == STATE_STOPPED_BY_ERROR
				|| mState == STATE_CONNECTION_FAILED;
	}

	public boolean isConnecting() {
		return mState == STATE_CONNECTING || mState == STATE_CONNECTED || mState == STATE_RECONNECTING;
	}

	// 秒
	public float getDuration() {
		return mDuration;
	}

	@Override
	public void onStateChanged(int state, int param) {
		// Seek results and timeouts are one-off events, not player states, so they reach the
		// listener without overwriting mState. PAUSED is stored, but no listener method is called
		// for it.
		if (state != STATE_SEEK_FINISHED && state != STATE_SEEK_FAILED && state != STATE_TIMEOUT) {
			mState = state;
		}
		if (mListener == null) {
			return;
		}
		switch (state) {
		case STATE_CONNECTING:
			mListener.onConnecting();
			break;
		case STATE_CONNECTED:
			// Player reports milliseconds; for example, param 90500 becomes 90.5 seconds for
			// getDuration.
			mDuration = param / 1000f;
			mListener.onConnected();
			break;
		case STATE_BUFFERING:
			mListener.onBuffering(param);
			break;
		case STATE_PLAYING:
			mListener.onPlaying();
			break;
		case STATE_SEEK_FINISHED:
			mListener.onSeekFinished();
			break;
		case STATE_SEEK_FAILED:
			mListener.onSeekFailed();
			break;
		case STATE_TIMEOUT:
			mListener.onTimeout();
			break;
		case STATE_RECONNECTING:
			mListener.onReconnecting();
			break;
		case STATE_CONNECTION_FAILED:
			mListener.onConnectionFailed();
			break;
		case STATE_STOPPED_BY_ERROR:
			mListener.onStoppedByError();
			break;
		case STATE_STOPPED_BY_EOF:
			mListener.onStoppedByEOF();
			break;
		}
	}

	@Override
	public void onPlayTimeChanged(float time) {
		if (mListener != null) {
			mListener.onPlayTimeChanged(time);
		}
	}

	@Override
	public void onVideoRefresh() {
		mSurfaceView.requestRender();
	}

	@Override
	public int onAudioPlay(byte[] data, int offset, int bytes) {
		if (mAudioTrack == null) {
			// Returns -1 before onInitAudioTrack has run or after onDestroy; otherwise it returns
			// what AudioTrack.write returns, a byte count or a negative error code.
			return -1;
		}
		return mAudioTrack.write(data, offset, bytes);
	}

	@Override
	public int onInitAudioTrack(int channels, int sampleRate) {
		if (mAudioTrack != null) {
			mAudioTrack.release();
		}
		// Only a count of exactly 2 gives stereo; any other count, such as 1 or 6, is played as
		// mono.
		int config = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int size = AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
		// Samples are 16-bit PCM, and the buffer is never smaller than 4096 bytes even when the
		// device minimum is lower.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
		// Started at once, so the bytes later written by onAudioPlay are heard as they arrive; a
		// previous track was released above before being replaced.
		mAudioTrack.play();
		return 0;
	}
}
