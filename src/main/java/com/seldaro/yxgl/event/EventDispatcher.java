/*
 * Routes event Messages to the EventController set through setListener, always on the looper
 * chosen when the instance was first created. dispatchMessage delivers synchronously when it is
 * already on that looper. Otherwise it enqueues the message, and handleMessage later calls the
 * same deliver method.
 */
package com.seldaro.yxgl.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers events to the EventController's listeners on the UI thread: at once when dispatched
 * from the UI thread, otherwise posted to it.
 */
public class EventDispatcher {

    private static EventDispatcher mInstance;

    private final Handler mHandler;
    /**
     * Until setListener is called, deliver drops every event.
     */
    private EventController mListener;

    private EventDispatcher(Looper looper) {
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                deliver(msg);
            }
        };
    }

    /**
     * looper is the UI thread's; null means the main looper. Only the first call creates the
     * instance.
     */
    public static synchronized EventDispatcher getInstance(Looper looper) {
        if (mInstance == null) {
            mInstance = new EventDispatcher(looper != null ? looper : Looper.getMainLooper());
        }
        return mInstance;
    }

    public void setListener(EventController listener) {
        mListener = listener;
    }

    /**
     * An empty message whose what is the event id; fill arg1/arg2/obj, then dispatchMessage.
     */
    public Message obtainMessage(int eventId) {
        // The message is bound to mHandler, so sending it through its target also reaches deliver.
        return mHandler.obtainMessage(eventId);
    }

    public void dispatchMessage(Message msg) {
        // Compares loopers rather than threads. A call from the UI thread runs the listeners
        // before dispatchMessage returns, while a call from a worker thread returns at once.
        if (Looper.myLooper() == mHandler.getLooper()) {
            deliver(msg);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    private void deliver(Message msg) {
        if (mListener != null) {
            mListener.onEvent(msg);
        }
    }
}
