package com.seldaro.yxgllib.ysxresult;

/**
 * Api返回result_data为String类型Result
 *
 */
public class SimpleResult extends Result<String> {
}
