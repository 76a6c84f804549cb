/*
 * Receives the events StreamingPlayer relays from Player's state and time callbacks; onBuffering
 * gets a percent and onPlayTimeChanged the current play time.
 */
package com.ixsatro.streamingplayer;

/**
 * Player events relayed by StreamingPlayer. Callbacks may arrive off the UI thread.
 */
public interface StreamingPlayerListener {
	void onConnecting();
	void onConnected();
	void onBuffering(int percent);
	void onPlaying();
	void onSeekFinished();
	void onSeekFailed();
	void onTimeout();
	void onReconnecting();
	void onConnectionFailed();
	void onStoppedByError();
	void onStoppedByEOF();
	void onPlayTimeChanged(float time);
}
