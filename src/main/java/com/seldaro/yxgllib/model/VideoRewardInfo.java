/*
 * Groups a title, a nick and a count with a list of VideoRewardUser entries. The count is a
 * separate String that nothing here keeps in step with the list's size, and result stays null
 * until set.
 */
package com.seldaro.yxgllib.model;

import java.util.List;

public class VideoRewardInfo {

	private String title;
	private String nick;
	private String count;
	private List<VideoRewardUser> result;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setResult(List<VideoRewardUser> result) {
		this.result = result;
	}

	public String getTitle() {
		return title;
	}

	public String getNick() {
		return nick;
	}

	public String getCount() {
		return count;
	}

	public List<VideoRewardUser> getResult() {
		return result;
	}

	
}
