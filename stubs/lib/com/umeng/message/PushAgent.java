// Stand-in for Umeng push: there is no push service here, so nothing registers, no alias is set and no message arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    private UmengMessageHandler mMessageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        // The handler is kept but never called here, unlike the real SDK, which passes each custom
        // message to it.
        mMessageHandler = handler;
    }

    // 推送服务不可用: 别名设不上
    public boolean addAlias(String alias, String type) {
        return false;
    }

    public boolean removeAlias(String alias, String type) {
        return false;
    }
}
