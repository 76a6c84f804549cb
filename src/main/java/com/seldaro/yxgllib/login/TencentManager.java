/*
 * Lazily holds one QQ SDK Tencent object built from the QQ app id in AppEngine settings. If init
 * was never called, getTencent creates the object with AppEngine's context. Calling init again
 * replaces the existing object.
 */
package com.seldaro.yxgllib.login;

import android.content.Context;

import com.seldaro.yxgl.engine.AppEngine;
import com.tencent.tauth.Tencent;

/**
 * 持有QQ SDK实例, 供QQ登陆与分享使用
 */
public class TencentManager {

    private static TencentManager mInstance;
    private Tencent mTencent;

    public static TencentManager getInstance() {
        if (mInstance == null) {
            mInstance = new TencentManager();
        }
        return mInstance;
    }

    private TencentManager() {
    }

    public void init(Context context) {
        mTencent = Tencent.createInstance(AppEngine.getInstance().getSettings().getQQAppId(), context);
    }

    public Tencent getTencent() {
        if (mTencent == null) {
            init(AppEngine.getInstance().getContext());
        }
        return mTencent;
    }
}
