/*
 * Holds one preset gift count, read through getNumber only.
 */
package com.seldaro.yxgllib.model;

/**
 * 礼物数量预设项
 */
public class GiftNumberDesc {
	private int number;

	public int getNumber() {
		return number;
	}
}
