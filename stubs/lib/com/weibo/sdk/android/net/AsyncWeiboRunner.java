// Stand-in for the Weibo SDK's request runner: Weibo and the QQ open API are not available here, so every request ends in onError.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class AsyncWeiboRunner {

    public static void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // The listener is called at once on the caller's thread; the real runner calls it from a
        // worker thread.
        listener.onError(new WeiboException("not available: " + url));
    }
}
