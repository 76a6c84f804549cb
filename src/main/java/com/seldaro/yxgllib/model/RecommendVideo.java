/*
 * Holds a column id as a String and its videos as an ArrayList, both read-only.
 */
package com.seldaro.yxgllib.model;

import java.util.ArrayList;

/**
 * 推荐视频栏目: id is the column id, video_list its videos.
 */
public class RecommendVideo {
	private String id;
	private ArrayList<Video> video_list;

	public String getId() {
		return id;
	}

	public ArrayList<Video> getVideo_list() {
		return video_list;
	}
}
