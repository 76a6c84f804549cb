/*
 * Pairs a Product with a count and an int uid. num and uid read as 0 until set, and product stays
 * null.
 */
package com.seldaro.yxgllib.model;

public class SendingGift {
	private int num;/* 礼物数量*/
	private int uid;
	
	private Product product;
	
	public void setNum(int num) {
		this.num = num;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setProduct(Product product) {
		this.product = product;
	}

	public int getUid() {
		return uid;
	}

	public Product getProduct() {
		return product;
	}

	public int getNum(){
		return num;
	}
}
