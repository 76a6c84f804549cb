/*
 * Wraps one result list of Gift, exposed by a single getter.
 */
package com.seldaro.yxgllib.model;

import java.util.List;

/**
 * 主播收到的礼物列表
 */
public class AnchorGift {
	private List<Gift> result;

	public List<Gift> getResult() {
		return result;
	}
}
