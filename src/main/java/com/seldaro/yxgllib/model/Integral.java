package com.seldaro.yxgllib.model;

/**
 * 积分; 只作为IntegralResult的类型参数, 没有字段被读取
 */
public class Integral {
}
