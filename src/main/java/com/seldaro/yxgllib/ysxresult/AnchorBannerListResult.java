/*
 * Response wrapper for a list of LiveInfo entries; getList hands back the list only on success.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.LiveInfo;

import java.util.ArrayList;

/**
 * 主播界面的 轮播图api功能 bean
 */
public class AnchorBannerListResult extends Result<ArrayList<LiveInfo>> {

    public ArrayList<LiveInfo> getList() {
        return isSuccess() ? getResult_data() : null;
    }
}
