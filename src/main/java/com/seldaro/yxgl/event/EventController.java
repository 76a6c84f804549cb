/*
 * Maps each event id to a list of UIEventListener and passes an incoming Message to the list
 * registered for msg.what. Registration and the lookup in onEvent are synchronized on the
 * singleton. The listener calls run outside the lock on a snapshot. EventDispatcher calls onEvent
 * once this controller has been given to it through setListener.
 */
package com.seldaro.yxgl.event;

import android.os.Message;
import android.util.SparseArray;

import com.seldaro.yxgl.event.listener.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the UI listeners per event id and hands each dispatched event to the listeners of its id.
 */
public class EventController {

    private static final EventController mInstance = new EventController();

    /**
     * The key is the event id. A list is created on the first add and stays in place, possibly
     * empty, after removals.
     */
    private final SparseArray<List<UIEventListener>> mUIEventListeners = new SparseArray<List<UIEventListener>>();

    private EventController() {
    }

    public static EventController getInstance() {
        return mInstance;
    }

    /**
     * Adding the same listener twice for one id has no effect.
     */
    public synchronized void addUIEventListener(int eventId, UIEventListener listener) {
        List<UIEventListener> listeners = mUIEventListeners.get(eventId);
        if (listeners == null) {
            listeners = new ArrayList<UIEventListener>();
            mUIEventListeners.put(eventId, listeners);
        }
        // contains uses equals, so a listener equal to one already registered is skipped too.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeUIEventListener(int eventId, UIEventListener listener) {
        List<UIEventListener> listeners = mUIEventListeners.get(eventId);
        if (listeners != null) {
            // Removing a listener or an id that was never added does nothing.
            listeners.remove(listener);
        }
    }

    /**
     * Called by EventDispatcher on the UI thread. Works on a copy, so a listener may add or remove
     * listeners while handling.
     */
    void onEvent(Message msg) {
        List<UIEventListener> copy;
        synchronized (this) {
            List<UIEventListener> listeners = mUIEventListeners.get(msg.what);
            // An id with no listeners is dropped without notice.
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            copy = new ArrayList<UIEventListener>(listeners);
        }
        // A listener removed during this pass still receives the current event because it is still
        // in the copy.
        for (UIEventListener listener : copy) {
            listener.handleUIEvent(msg);
        }
    }
}
