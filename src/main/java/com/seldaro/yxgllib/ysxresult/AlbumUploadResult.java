/*
 * Response wrapper whose payload deserializes as a single Album.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.Album;

public class AlbumUploadResult extends Result<Album> {
}
