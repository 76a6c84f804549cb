/*
 * Plain message holder whose public fields are read and written directly; toString prints every
 * field on one line.
 */
package com.seldaro.yxgllib.model;

/**
 * 聊天室的一条消息. type: 0 文字, 1 系统提示, 2 送花, 4 点赞, 8 礼物, 16 驾到; mine 1 表示自己发的
 */
public class ChatItem {
	public String name;
	public String content;
	public String extend;
	public String imgUrl;
	public int type;
	public int quantity;
	public int mine;

	@Override
	public String toString() {
		return "ChatItem [name=" + name + ", content=" + content + ", extend=" + extend
				+ ", imgUrl=" + imgUrl + ", type=" + type + ", quantity=" + quantity
				+ ", mine=" + mine + "]";
	}
}
