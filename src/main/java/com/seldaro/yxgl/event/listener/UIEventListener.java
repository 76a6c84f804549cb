/*
 * Single callback through which EventController hands a dispatched event Message to each
 * registered listener.
 */
package com.seldaro.yxgl.event.listener;

import android.os.Message;

/**
 * Receives the UI events it registered for with EventController; msg.what is the event id
 * (EventDispatcherEnum), called on the UI thread.
 */
public interface UIEventListener {
    void handleUIEvent(Message msg);
}
