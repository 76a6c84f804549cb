/*
 * Describes a file download by source URL and local path, with status starting at PENDING and
 * lengths and positions at zero; fields are package-visible, so only code in this package changes
 * them.
 */
package com.seldaro.yxgl.engine.download;

public class FileDownloadInfo {
    public static enum Status {
        PENDING, DOWALOADING, FAILED, COMPLETED, STOPED, CANCELED;
    }

    Status status = Status.PENDING;
    final String srcUrl;
    final String filePath;
    int totalLength = 0;
    int downloadedLength = 0;
    int startPos = 0;
    int endPos = 0;

    public FileDownloadInfo(String url, String filePath) {
        this.srcUrl = url;
        this.filePath = filePath;
    }

    public Status getStatus() {
        return status;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getDownloadedLength() {
        return downloadedLength;
    }

    public int getStartPos() {
        return startPos;
    }

    public String getFilePath() {
        return filePath;
    }

}
