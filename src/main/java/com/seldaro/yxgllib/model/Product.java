/*
 * Gift product data whose fields are all read-only except quantity and startTime, which change
 * through the two setters.
 */
package com.seldaro.yxgllib.model;

/**
 * 礼物商品. currency_type: 1 玩吧蛋(need_xd), 2 游币(need_yb), 9 免费(每gift_interval_time秒积累一个).
 * startTime is local state for the free-gift timer, not part of the JSON.
 */
public class Product {
	private int id;
	private String name;
	private String image;
	/**
	 * Both prices are stored as Strings, not numbers.
	 */
	private String need_xd;
	private String need_yb;
	private int quantity;
	private int currency_type;
	private int gift_interval_time;
	private int start_play_gift_num;
	private transient long startTime;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getNeed_xd() {
		return need_xd;
	}

	public String getNeed_yb() {
		return need_yb;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getCurrency_type() {
		return currency_type;
	}

	public int getGift_interval_time() {
		return gift_interval_time;
	}

	public int getStart_play_gift_num() {
		return start_play_gift_num;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
