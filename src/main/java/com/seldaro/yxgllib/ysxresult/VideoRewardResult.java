package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.VideoRewardInfo;

/**
 * 视频打赏结果
 * 
 */
public class VideoRewardResult extends Result<VideoRewardInfo> {
}
