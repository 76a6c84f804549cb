/*
 * Holds one video entry in fields that are mostly Strings, with a few int counters and flags, plus
 * a tag list wrapped in ResultList. Two getters do more than return a field. getContent passes the
 * stored text through YSXUtils.urlDecode on every call, and getVideo_nick falls back to nick when
 * video_nick is null or empty. toString prints raw field values, so it shows content before
 * decoding and video_nick without the fallback. Unlike VideoDetail and LiveInfo, this class is not
 * Serializable.
 */
package com.seldaro.yxgllib.model;

import android.text.TextUtils;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.ysxresult.ResultList;

public class Video {
	private String cid;
	private String add_time;
	private String head_image_url;
	private String image_url;
	private String video_uid;
	private String video_nick;
	private String video_url;
	private String vid;
	private String duration;
	private String nick;
	private String is_live;
	private String sex;
	/**
	 * Kept as an int rather than a String. When the value is absent it stays 0, so a missing flag
	 * and an explicit 0 look the same.
	 */
	private int user_flag;
	private String title;
	private String uid;
	private String rid;
	private String content;
	private String r_count;
	private String up_count;
	private String comment_count;
	private String focus_user_state;//会否关注
	/**
	 * Kept as an int here, while VideoDetail holds essence as a String, so copying between the two
	 * needs a conversion.
	 */
	private int essence;	//是否是加精视频
	private String praised;//是否点赞，1是点赞，0是未点赞

	private String type;//分类总视频简述的布局（如新视频布局，最新视频布局）
	private String wb_game_id;//老版的id
	private String cat_name;//老版的游戏名
	private String reprint_count;//转载数量
	private String anchor_id;//新版的游戏id
	private int wb_uid;//老的用户id
	/**
	 * Held in the ResultList wrapper rather than a bare List. It is null when the source has no
	 * tag entry.
	 */
	private ResultList<TagInfo> tag;//标签列表

	public ResultList<TagInfo> getTag() {
		return tag;
	}
	public void setTag(ResultList<TagInfo> tag) {
		this.tag = tag;
	}

	public String getR_count() {
		return r_count;
	}

	public String getReprint_count() {
		return reprint_count;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getWb_game_id() {
		return wb_game_id;
	}

	public void setR_count(String r_count) {
		this.r_count = r_count;
	}

	public void setReprint_count(String reprint_count) {
		this.reprint_count = reprint_count;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public void setWb_game_id(String wb_game_id) {
		this.wb_game_id = wb_game_id;
	}

	public int getEssence() {
		return essence;
	}
	
	/**
	 * Declared among the methods, but it is an ordinary int field; an absent value reads as 0.
	 */
	private int v_hot;

	public int getV_hot() {
		return v_hot;
	}
	public void setV_hot(int v_hot) {
		this.v_hot = v_hot;
	}
	public void setEssence(int essence) {
		this.essence = essence;
	}
	public String getFocus_user_state() {
		return focus_user_state;
	}

	public void setFocus_user_state(String focus_user_state) {
		this.focus_user_state = focus_user_state;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}


	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getIs_live() {
		return is_live;
	}

	public void setIs_live(String is_live) {
		this.is_live = is_live;
	}


	public String getPraised() {
		return praised;
	}

	public void setPraised(String praised) {
		this.praised = praised;
	}

	/**
	 * Decoding runs on every call, not once, and the field keeps the encoded text. If the result
	 * is passed back to setContent, the decoded text is stored, and a later get runs it through
	 * urlDecode a second time.
	 */
	public String getContent() {
		return YSXUtils.urlDecode(content);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUp_count() {
		return up_count;
	}

	public void setUp_count(String up_count) {
		this.up_count = up_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getVideo_uid() {
		return video_uid;
	}

	public void setVideo_uid(String video_uid) {
		this.video_uid = video_uid;
	}

	public String getVideo_nick() {
		// TextUtils.isEmpty is true for null and for "". For example, video_nick "" with nick
		// "abc" returns "abc", while a single space counts as non-empty and is returned as it is.
		return TextUtils.isEmpty(video_nick) ? nick : video_nick;
	}

	public void setVideo_nick(String video_nick) {
		this.video_nick = video_nick;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * These four fields sit mid-class but behave like the rest: plain Strings with their own
	 * getters and setters, left null until set.
	 */
	private String click_num;
	private String user_level;
	private String name_color;
	private String activity_url;

	public String getActivity_url() {
		return activity_url;
	}

	public void setActivity_url(String activity_url) {
		this.activity_url = activity_url;
	}

	
	
	
	/**
	 * Builds the text from the raw fields, so content is not decoded and video_nick shows without
	 * the nick fallback. Tag, type, essence, v_hot and the other later fields are left out.
	 */
	@Override
	public String toString() {
		return "Video [cid=" + cid + ", add_time=" + add_time
				+ ", head_image_url=" + head_image_url + ", image_url="
				+ image_url + ", video_uid=" + video_uid + ", video_nick="
				+ video_nick + ", video_url=" + video_url + ", vid=" + vid
				+ ", duration=" + duration + ", nick=" + nick + ", is_live="
				+ is_live + ", sex=" + sex + ", title=" + title + ", uid="
				+ uid + ", rid=" + rid + ", content=" + content + ", r_count="
				+ r_count + ", up_count=" + up_count + ", comment_count="
				+ comment_count + ", focus_user_state=" + focus_user_state
				+ ", praised=" + praised + "]";
	}

	public String getClick_num() {
		return click_num;
	}

	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}

	public String getUser_level() {
		return user_level;
	}

	public void setUser_level(String user_level) {
		this.user_level = user_level;
	}

	public String getName_color() {
		return name_color;
	}

	public void setName_color(String name_color) {
		this.name_color = name_color;
	}

	public String getAnchor_id() {
		return anchor_id;
	}

	public void setAnchor_id(String anchor_id) {
		this.anchor_id = anchor_id;
	}

	/**
	 * An int here, as in VideoDetail, but a String in VideoRewardUser. An absent value reads as 0.
	 */
	public int getWb_uid() {
		return wb_uid;
	}

	public void setWb_uid(int wb_uid) {
		this.wb_uid = wb_uid;
	}

	public int getUser_flag() {
		return user_flag;
	}

	public void setUser_flag(int user_flag) {
		this.user_flag = user_flag;
	}

}
