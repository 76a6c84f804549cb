/*
 * Unwraps a response whose payload is an AlbumInfo, yielding it only when the response code
 * reports success.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.AlbumInfo;

public class AlbumListResult extends Result<AlbumInfo> {

    /**
     * 返回AlbumInfo
     */
    public AlbumInfo getAlbumInfo() {
        // Stays null on failure or when no payload came back.
        AlbumInfo albumInfo = null;
        if (isSuccess()) {
            albumInfo = getResult_data();
            if (albumInfo == null) {
                albumInfo = null;
            }
        }

        return albumInfo;
    }

}
