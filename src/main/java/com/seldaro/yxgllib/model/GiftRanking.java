package com.seldaro.yxgllib.model;

import java.io.Serializable;

/**
 * A gift-ranking row; Serializable so it can be passed between components.
 */
public class GiftRanking implements Serializable{
	

	/**
	 * Both totals are strings and need parsing before they are compared or summed.
	 */
	private String total_gift;
	private String total_use_yb;
	private String nick;
	private String head_image_url;
	/**
	 * @param total_gift the total_gift to set
	 */
	public void setTotal_gift(String total_gift) {
		this.total_gift = total_gift;
	}
	/**
	 * @param total_use_yb the total_use_yb to set
	 */
	public void setTotal_use_yb(String total_use_yb) {
		this.total_use_yb = total_use_yb;
	}
	/**
	 * @param nick the nick to set
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}
	/**
	 * @param head_image_url the head_image_url to set
	 */
	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}
	/**
	 * @return the total_gift
	 */
	public String getTotal_gift() {
		return total_gift;
	}
	/**
	 * @return the total_use_yb
	 */
	public String getTotal_use_yb() {
		return total_use_yb;
	}
	/**
	 * @return the nick
	 */
	public String getNick() {
		return nick;
	}
	/**
	 * @return the head_image_url
	 */
	public String getHead_image_url() {
		return head_image_url;
	}
	
}
