/*
 * Carries one picture waiting for upload, as read back by IdleUploadPicDataManager, with its
 * encoded bytes, size, position and owning ids.
 */
package com.seldaro.yxgl.data;

public class IdlePicItem {
    /**
     * Leaves mPicName null.
     */
    public IdlePicItem(int articleId, int fatherArticleId, int postType,
            int position, byte[] bmBytes, int width, int height) {
        this.mArticleId = articleId;
        this.mFatherArticleId = fatherArticleId;
        this.mPostType = postType;
        this.mPosition = position;
        this.mBmBytes = bmBytes;
        this.mWidth = width;
        this.mHeight = height;
    }

    // 用于攻略
    public IdlePicItem(int tid, String picName, int postType, int position,
            byte[] bmBytes, int width, int height) {
        // The tid is stored in mArticleId, and mFatherArticleId is set to 0 because this form has
        // no parent id.
        this.mArticleId = tid;
        this.mPicName = picName;
        this.mPostType = postType;
        this.mPosition = position;
        this.mBmBytes = bmBytes;
        this.mWidth = width;
        this.mHeight = height;
        this.mFatherArticleId = 0;
    }

    public final int mArticleId;
    public final int mFatherArticleId;
    public final int mPostType;
    public final int mPosition;
    public final byte[] mBmBytes;
    public final int mWidth;
    public final int mHeight;
    /**
     * The only non-final field; only the second constructor sets it.
     */
    public String mPicName; // 用于攻略的图片名
}
