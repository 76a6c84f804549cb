/*
 * Keeps three separate show/hide flags, for live, the video channel and the user's published
 * videos, in one lazily created instance. Each flag has a plain setter and getter, and all start
 * false.
 */
package com.seldaro.yxgllib.data;

/*
 * 是否各个模块的config 包括的当前空间的config
 * */
public class IsNeedShowLiveManaget {
    private static IsNeedShowLiveManaget mInstance;

    //当前空间
    private boolean mIsNeedShowLive = false;
    //进入视频频道
    private boolean mIsNeedShowVideo = false;
    //当前用户发布的视频
    private boolean mIsNeedShowPublishVideo = false;

    /**
     * The first call creates the instance and later calls return it, so a flag set anywhere is
     * seen by every reader.
     */
    public static IsNeedShowLiveManaget getInstance() {
        if (mInstance == null) {
            mInstance = new IsNeedShowLiveManaget();
        }
        return mInstance;
    }

    public void setIsNeedShowLive(boolean is) {
        mIsNeedShowLive = is;
    }

    public void setIsNeedShowVideo(boolean is){
        mIsNeedShowVideo = is;
    }

    public void setIsNeedShowPublishvideo(boolean is){
        mIsNeedShowPublishVideo = is;
    }

    public boolean getIsNeedShowLive() {
        return mIsNeedShowLive;
    }

    public boolean getIsNeedShowVideo(){
         return mIsNeedShowVideo;
    }

    public boolean getIsNeedShowPublishVideo(){
        return mIsNeedShowPublishVideo;
    }
}
