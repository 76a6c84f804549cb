/*
 * ZoomableImageView passes its current bitmap to onLongPressed, and that bitmap may be null.
 */
package com.seldaro.yxgl.lib.image;

import android.graphics.Bitmap;

/**
 * ZoomableImageView 的点击与长按回调
 */
public interface OnImageTouchedListener {
    void onImageTouched();

    void onLongPressed(Bitmap bitmap);
}
