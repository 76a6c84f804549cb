/*
 * Response wrapper whose payload is a single HouseInfo object.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.HouseInfo;

public class HouseInfoResult extends Result<HouseInfo> {
}
