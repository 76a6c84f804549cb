/*
 * Keeps the user's chosen province and city in one process-wide instance and fires event 1053
 * through the app engine's event dispatcher on each change. Each setter fires its own event, and
 * setting a province clears the city, so set the province first and then the city.
 */
package com.seldaro.yxgllib.data;

import android.os.Message;

import com.seldaro.yxgl.engine.AppEngine;

//存放用户选区的信息
public class ChoosedAreaManager {
    private static ChoosedAreaManager mInstance;
    private String                    mProvince = "安徽省";
    private String                    mCity = "合肥市";

    public static ChoosedAreaManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChoosedAreaManager();
        }
        return mInstance;
    }

    public void setChoosedProvince(String p) {
        mProvince = null;
        // Clearing the city here means that after a province change, getCity() returns null until
        // setChoosedCity is called.
        mCity = null;
        mProvince = p;
        sendChooseAreaChangedEvent();
    }

    public void setChoosedCity(String c) {
        mCity = null;
        mCity = c;
        sendChooseAreaChangedEvent();
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    private void sendChooseAreaChangedEvent() {
        Message msg = AppEngine.getInstance().getEventDispatcher()
                .obtainMessage(1053);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
    }
}
