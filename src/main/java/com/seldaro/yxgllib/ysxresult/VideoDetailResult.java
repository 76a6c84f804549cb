package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.VideoDetail;

/**
 * 视频详情结果
 * 
 */
public class VideoDetailResult extends Result<VideoDetail> {

}
