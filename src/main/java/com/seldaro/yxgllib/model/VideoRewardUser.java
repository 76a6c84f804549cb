/*
 * Holds a user entry's id, head image link, user_flag and wb_uid, all as Strings. Video and
 * VideoDetail keep user_flag and wb_uid as ints, so matching values across those classes needs
 * parsing or String.valueOf.
 */
package com.seldaro.yxgllib.model;

public class VideoRewardUser {
	private String id;
	private String head_image_url;
	private String user_flag;
	private String wb_uid;
	public void setId(String id) {
		this.id = id;
	}
	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}
	public void setUser_flag(String user_flag) {
		this.user_flag = user_flag;
	}
	public void setWb_uid(String wb_uid) {
		this.wb_uid = wb_uid;
	}
	public String getId() {
		return id;
	}
	public String getHead_image_url() {
		return head_image_url;
	}
	public String getUser_flag() {
		return user_flag;
	}
	public String getWb_uid() {
		return wb_uid;
	}
	

}
