/*
 * Holds one download's URL, target file, total length and inclusive byte range; mCurrentDownLength
 * is the only mutable field, advanced as bytes are written.
 */
package com.seldaro.yxgl.engine.download;

public class DownloadInfo {

    public final long mId;
    public final String mDownloadUrl;
    public final String mFileDir;
    public final String mFileName;
    public final int mTotalLength;
    public int mCurrentDownLength;
    public final int mStartPos;
    public final int mEndPos;

    public DownloadInfo(String url, String fileDir, String fileName, long id, int totalLength,
            int currentDownLength, int startPos, int endPos) {
        this.mDownloadUrl = url;
        this.mFileDir = fileDir;
        this.mFileName = fileName;
        this.mId = id;
        this.mTotalLength = totalLength;
        this.mCurrentDownLength = currentDownLength;
        this.mStartPos = startPos;
        this.mEndPos = endPos;
    }

    /**
     * Uses the current millisecond time, so two calls in the same millisecond return the same
     * value.
     */
    public static long getRankId() {
        return System.currentTimeMillis();
    }

}
