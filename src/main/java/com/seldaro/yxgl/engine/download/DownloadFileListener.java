/*
 * Callback receiving the running byte count of a resource download together with the resource it
 * belongs to.
 */
package com.seldaro.yxgl.engine.download;

import CSProtocol.CSProto;

public interface DownloadFileListener
{
    /**
     * 在下载进行中返回下载信息
     * 
     * @param downloadedSize
     *            已经下载了的大小
     */
    public void onDownloadProgressing(int downloadedSize, CSProto.StGameResInfo resNode);
}
