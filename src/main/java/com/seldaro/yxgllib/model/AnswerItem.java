/*
 * Pairs one CSProto.DataItem with a type string. setType accepts any string and is not checked
 * against the two ANSWER_TYPE constants.
 */
package com.seldaro.yxgllib.model;

import CSProtocol.CSProto;

public class AnswerItem {
public static final String ANSWER_TYPE_NORMOL = "answer_type_normol";
public static final String ANSWER_TYPE_CHECKMORE = "answer_type_checkmore";
private CSProto.DataItem dataItem;
private String type;

public void setDataItem(CSProto.DataItem item){
	this.dataItem = item;
}

public CSProto.DataItem getDataItem(){
	return this.dataItem;
}

public void setType(String type){
	this.type = type;
}

public String getType(){
	return type;
}
}
