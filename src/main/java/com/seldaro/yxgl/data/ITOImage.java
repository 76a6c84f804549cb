/*
 * Holds a loaded image together with its encoded bytes, a category code from the TYPE_ constants,
 * a name and an optional second name. The type and names are fixed at construction. The bitmap and
 * the bytes can be replaced later through the setters, each without touching the other.
 */
package com.seldaro.yxgl.data;

import android.graphics.Bitmap;

public class ITOImage {
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_MYHEAD = 2;
    public static final int TYPE_FLASH = 3;
    public static final int TYPE_OFFLINE = 4;
    public static final int TYPE_ADS = 5;
    public static final int TYPE_GROUP = 6;
    public static final int TYPE_HOT = 7;
    public static final int TYPE_POP = 8;
    public static final int TYPE_LOGO = 9;
    public static final int TYPE_WALLPAPER = 10;
    public static final int TYPE_VIDEO = 11;
    public static final int TYPE_GAMEDB_PIC = 12;
    public static final int TYPE_ARTICLE_LIST = 13;
    public static final int TYPE_GAME_LARGE = 14;
    public static final int TYPE_MY = 15;

    private String mName = null;
    private String mNameCN; // 中文名
    private Bitmap mImg;
    private byte[] imgBytes;
    private int mType = TYPE_UNKNOW;

    /**
     * Leaves the second name null.
     */
    public ITOImage(Bitmap img, byte[] bitmapBytes, int type, String name) {
        mImg = img;
        imgBytes = bitmapBytes;
        this.mType = type;
        this.mName = name;
    }

    public ITOImage(Bitmap img, byte[] bitmapBytes, int type, String name, String nameCN) {
        mType = type;
        mName = name;
        mImg = img;
        imgBytes = bitmapBytes;
        mNameCN = nameCN;
    }
    
    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    /**
     * Does not update the stored bytes, so the bitmap and the bytes can end up describing
     * different images.
     */
    public void setBitmap(Bitmap bm) {
        mImg = bm;
    }

    public Bitmap getBitmap() {
        return mImg;
    }

    public void setBitmapBytes(byte[] b) {
        imgBytes = b;
    }

    public byte[] getBitmapBytes() {
        return imgBytes;
    }

    public String getNameCN() {
        return mNameCN;
    }

}
