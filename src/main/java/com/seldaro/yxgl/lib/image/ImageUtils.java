/*
 * Loads a bitmap from a file and can shrink it in two steps. A power-of-two inSampleSize reduces
 * it while decoding, and an exact scale then brings the longest side down to maxSize.
 */
package com.seldaro.yxgl.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    public enum ImageProcessType {
        /** 从文件读取 */
        READ
    }

    /**
     * 从文件 path 读图；scale 为 true 时等比缩小到长边不超过 maxSize。读不出为 null
     */
    public static Bitmap getBitmap(String path, ImageProcessType type, boolean scale, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (scale) {
            // This bounds-only pass reads the image size without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample while the halved long side still reaches maxSize. With 4000 px
            // and maxSize 1000 the sample is 4, giving 1000 px. With 3000 px it stops at 2, giving
            // 1500 px, which is then scaled below.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !scale) {
            return bitmap;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSize) {
            return bitmap;
        }
        // The new sizes are truncated and kept at least 1 px, so an extreme aspect ratio cannot
        // produce a zero dimension.
        float ratio = (float) maxSize / longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
        // createScaledBitmap can return the source itself, which must not be recycled. Otherwise
        // the larger original is freed at once.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
