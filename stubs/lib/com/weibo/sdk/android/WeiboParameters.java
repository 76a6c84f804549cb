// Stand-in for the Weibo SDK's request parameters: no request is ever sent, so the values are not kept.
package com.weibo.sdk.android;

public class WeiboParameters {

    public void add(String key, String value) {
    }
}
