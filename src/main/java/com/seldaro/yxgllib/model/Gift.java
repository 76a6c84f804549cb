/*
 * Read-only holder with no setters. quantity is stored as a String, not a number, so it is shown
 * or parsed as text.
 */
package com.seldaro.yxgllib.model;

import java.io.Serializable;

/**
 * A received gift: name, image URL and quantity; Serializable because LiveInfo holds a list of it.
 */
public class Gift implements Serializable {
	private String name;
	private String image;
	private String quantity;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getQuantity() {
		return quantity;
	}
}
