// Stand-in for the WeChat SDK's shared message (a web page or an image); nothing is sent, so content and thumbnail are not kept.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;

    public WXMediaMessage(Object mediaObject) {
    }

    public void setThumbImage(Bitmap bitmap) {
    }
}
