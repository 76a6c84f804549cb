/*
 * Holds a free-game URL and an integer version number in one lazily created instance, so any
 * caller reads back whatever was last set.
 */
package com.seldaro.yxgllib.data;

public class FreeGameUrlManager {
    private static FreeGameUrlManager mInstance;
    /**
     * The URL is null and the version is 0 until their setters are called; nothing here fetches or
     * checks them.
     */
    private String                    mUrl        = null;
    private int                       mVersionNum = 0;

    public static FreeGameUrlManager getInstance() {
        if (mInstance == null) {
            mInstance = new FreeGameUrlManager();
        }
        return mInstance;
    }

    public void setFreeGameUrl(String url) {
        mUrl = url;
    }

    public String getFreeGameUrl() {
        return mUrl;
    }

    public void setVersionNum(int num) {
        mVersionNum = num;
    }

    public int getVersionNum() {
        return mVersionNum;
    }

}
