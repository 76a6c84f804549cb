/*
 * Serializable pair of a type and a value; toString joins them with no separator, so type 2 and
 * value 1 give "openType:2openValue:1".
 */
package com.seldaro.yxgllib.data;

import java.io.Serializable;

public class ThridPartInfo implements Serializable {

	public int mOpenValue;
	public int mType;

	/**
	 * The arguments come as type then value, the reverse of the field order.
	 */
	public ThridPartInfo(int type, int value) {
		this.mType = type;
		this.mOpenValue = value;
	}

	@Override
	public String toString() {
		return "openType:" + mType + "openValue:" + mOpenValue;
	}
}
