/*
 * Generic holder for JSON whose integral field wraps the actual value.
 */
package com.seldaro.yxgllib.ysxresult;

/**
 * 积分结果节点 Json数据封装节点
 */
public class IntegralNodeResult<T> {
    private T integral;

    public T getIntegral() {
        return integral;
    }

    public void setIntegral(T integral) {
        this.integral = integral;
    }
}
