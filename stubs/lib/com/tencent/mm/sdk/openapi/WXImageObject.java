// Stand-in for the WeChat SDK's image share content (a local file).
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public String imagePath;
}
