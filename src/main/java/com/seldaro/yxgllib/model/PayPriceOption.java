package com.seldaro.yxgllib.model;

/**
 * 充值价格选项; 只作为PayPriceOptionListResult的类型参数, 没有字段被读取
 */
public class PayPriceOption {
}
