/*
 * Unwraps a LiveInfo payload, returning it only when the response code reports success.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.LiveInfo;

/**
 * 获取LiveInfoResult
 */
public class LiveInfoResult extends Result<LiveInfo> {

    /**
     * 返回LiveInfo
     */
    public LiveInfo getLiveInfo() {
        // Null when the call failed or no payload came back.
        LiveInfo liveInfo = null;
        if (isSuccess()) {
            liveInfo = getResult_data();
            if (liveInfo == null) {
            	liveInfo = null;
            }
        }

        return liveInfo;
    }

}
