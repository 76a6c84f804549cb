/*
 * Holds a single tag name, read through one getter.
 */
package com.seldaro.yxgllib.model;

import java.io.Serializable;

/**
 * 视频标签; Serializable because VideoDetail holds a list of it.
 */
public class TagInfo implements Serializable {
	private String tag_name;

	public String getTag_name() {
		return tag_name;
	}
}
