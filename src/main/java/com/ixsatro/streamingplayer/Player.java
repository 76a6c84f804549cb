/*
 * Java side of the native "player" library, which the static block loads when the class is first
 * initialised. Its native methods start, pause, resume, mute, stop and seek playback. The on*
 * methods forward events and audio requests to one OnCallbackListener and return its result for
 * the two audio calls. setOnCallbackListener must be called before any of them, since each one
 * dereferences mListener directly.
 */
package com.ixsatro.streamingplayer;

public class Player {
    public static final String TAG = "(01)Player";
    
    public OnCallbackListener mListener = null;
        
    public void setOnCallbackListener(OnCallbackListener listener) {
    	mListener = listener;
	}

    public void onStateChanged(int state, int param) {
    	mListener.onStateChanged(state, param);
    }

    public void onPlayTimeChanged(float time) {
    	mListener.onPlayTimeChanged(time);
    }

    public void onVideoRefresh() {
    	mListener.onVideoRefresh();
    }
    
    public int onAudioPlay(byte[] data, int offset, int bytes) {
        return mListener.onAudioPlay(data, offset, bytes);
    }

    public int onInitAudioTrack(int channels, int sampleRate) {
        return mListener.onInitAudioTrack(channels, sampleRate);
    }
    
    public static interface OnCallbackListener {
    	void onStateChanged(int state, int param);
    	void onPlayTimeChanged(float time);
    	void onVideoRefresh();
        int onAudioPlay(byte[] data, int offset, int bytes);
        int onInitAudioTrack(int channels, int sampleRate);
    }

    /**
     * The live flag is passed as an int, not a boolean.
     */
    public native int nativePlay(String strUri, int bLive, String strRecordPath);
    public native void nativePause();
    public native void nativeResume(); 
    public native void nativeMute(boolean bMute);
    public native void nativeStop();
    public native void nativeSeek(float pos);
    
    static {
        // Runs once, when the class is initialised; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError.
        System.loadLibrary("player");
    }
}
