// Stand-in for the WeChat SDK's response base; no response ever comes, since WeChat is not available here.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
