package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.Integral;

/**
 * 积分 数据集合类
 */
public class IntegralResult extends Result<IntegralNodeResult<Integral>> {
}
