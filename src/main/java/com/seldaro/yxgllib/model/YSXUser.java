/*
 * Holds a user profile made only of String fields, each with a plain getter and setter and no
 * checks. Counts such as f_count and v_count, and the focus_user_state flag, therefore come back
 * as unparsed text or null. Unlike LiveInfo and VideoDetail, it is not Serializable, and it keeps
 * no derived values.
 */
package com.seldaro.yxgllib.model;

public class YSXUser {
	private String uid;
	private String nick;
	private String sex;
	private String head_image_url;
	private String signature;
	private String add_time;
	private String f_count;
	private String v_count;
	private String anchor_id;
	/**
	 * A text flag, not a boolean. Put the literal first when comparing, so a null value does not
	 * throw.
	 */
	private String focus_user_state;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setF_count(String f_count) {
		this.f_count = f_count;
	}

	public void setV_count(String v_count) {
		this.v_count = v_count;
	}

	public void setAnchor_id(String anchor_id) {
		this.anchor_id = anchor_id;
	}

	public void setFocus_user_state(String focus_user_state) {
		this.focus_user_state = focus_user_state;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getSex() {
		return sex;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getSignature() {
		return signature;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getF_count() {
		return f_count;
	}

	public String getV_count() {
		return v_count;
	}

	public String getAnchor_id() {
		return anchor_id;
	}

	public String getFocus_user_state() {
		return focus_user_state;
	}

}
