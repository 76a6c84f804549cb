/*
 * Holds the full record for one video: its own text, status and counters, category data,
 * per-platform download links, the viewer's praise, collect and follow flags, and the author's
 * profile. Nearly all fields are Strings, so counts and flags come back unparsed. Only wb_uid and
 * user_flag are ints, and they read as 0 when never set. Unlike Video, getContent returns the
 * stored text without URL decoding, and essence is a String rather than an int, so values copied
 * between the two classes need converting.
 */
package com.seldaro.yxgllib.model;

import com.seldaro.yxgllib.ysxresult.ResultList;

import java.io.Serializable;

/**
 * Serializable so an instance can go through Java serialization. With a non-null tag, the
 * ResultList and its TagInfo elements must be serializable too, or writing the object throws
 * NotSerializableException.
 */
public class VideoDetail implements Serializable
{
	private String vid;
	private String uid;
	private String cid;
	private String title;
	private String content;
	private String image_url;
	private String add_time;
	private String status;
	private String qiniu_id;
	private String video_url;
	private String is_live;// 是否直播
	private String click_num;// 点击数
	private String comment_count;// 评论数
	private String up_count;// 赞数
	private String sr_count;// 分享数
	
	private String r_count;// 转发数
	private String cat_name;
	private String cat_small_image;
	/**
	 * There is one download link per platform, each set on its own; any of them may be null when
	 * not supplied.
	 */
	private String ios_download_url;
	private String android_download_url;
	private String winphone_download_url;
	
	private String share_url;
	private String v_count;// 视频总计
	private String praised;// 是否点赞1 已点赞 0没有点赞
	private String collected;// 是否收藏 1已收藏 0没有收藏
	private String focus_user_state;// 用户是否关注，1 关注 0 未关注
	private String sub_title;
	private String sex;
	private String nick;
	private String head_image_url;
	private String signature;
	private String video_count;// 视频数
	private String f_count;// 关注数
	private String anchor_id;

	private String wb_game_id;
	private String essence;//是否是精华(1表示是)
	private int wb_uid;
	private int user_flag;

	/**
	 * Stores the flag as text. Compare it with the literal "1" rather than parsing it, since a
	 * null or empty value would make Integer.parseInt throw.
	 */
	public void setEssence(String essence) {
		this.essence = essence;
	}

	public String getEssence() {
		return essence;
	}

	/**
	 * An ordinary field despite its place among the methods. It uses the same ResultList<TagInfo>
	 * type as Video's tag, so one can be assigned to the other directly.
	 */
	private ResultList<TagInfo> tag;

	public ResultList<TagInfo> getTag() {
		return tag;
	}

	public void setTag(ResultList<TagInfo> tag) {
		this.tag = tag;
	}

	public String getWb_game_id() {
		return wb_game_id;
	}

	public void setWb_game_id(String wb_game_id) {
		this.wb_game_id = wb_game_id;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setQiniu_id(String qiniu_id) {
		this.qiniu_id = qiniu_id;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setIs_live(String is_live) {
		this.is_live = is_live;
	}

	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public void setUp_count(String up_count) {
		this.up_count = up_count;
	}

	public void setSr_count(String sr_count) {
		this.sr_count = sr_count;
	}

	public void setR_count(String r_count) {
		this.r_count = r_count;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public void setCat_small_image(String cat_small_image) {
		this.cat_small_image = cat_small_image;
	}

	public void setIos_download_url(String ios_download_url) {
		this.ios_download_url = ios_download_url;
	}

	public void setAndroid_download_url(String android_download_url) {
		this.android_download_url = android_download_url;
	}

	public void setWinphone_download_url(String winphone_download_url) {
		this.winphone_download_url = winphone_download_url;
	}

	public void setV_count(String v_count) {
		this.v_count = v_count;
	}

	public void setPraised(String praised) {
		this.praised = praised;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public void setFocus_user_state(String focus_user_state) {
		this.focus_user_state = focus_user_state;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setVideo_count(String video_count) {
		this.video_count = video_count;
	}

	public void setF_count(String f_count) {
		this.f_count = f_count;
	}

	public void setAnchor_id(String anchor_id) {
		this.anchor_id = anchor_id;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getVid() {
		return vid;
	}

	public String getUid() {
		return uid;
	}

	public String getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns content exactly as stored. Video.getContent, by contrast, URL-decodes on each call,
	 * so the two classes can give different text for the same stored value.
	 */
	public String getContent() {
		return content;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getStatus() {
		return status;
	}

	public String getQiniu_id() {
		return qiniu_id;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getIs_live() {
		return is_live;
	}

	public String getClick_num() {
		return click_num;
	}

	public String getComment_count() {
		return comment_count;
	}

	public String getUp_count() {
		return up_count;
	}

	public String getSr_count() {
		return sr_count;
	}

	public String getR_count() {
		return r_count;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getCat_small_image() {
		return cat_small_image;
	}

	public String getIos_download_url() {
		return ios_download_url;
	}

	public String getAndroid_download_url() {
		return android_download_url;
	}

	public String getWinphone_download_url() {
		return winphone_download_url;
	}

	public String getV_count() {
		return v_count;
	}

	/**
	 * Returned as text with no default, so it is null when unset. A check like
	 * "1".equals(getPraised()) still works in that case.
	 */
	public String getPraised() {
		return praised;
	}

	/**
	 * A text flag like praised; it is null if never set.
	 */
	public String getCollected() {
		return collected;
	}

	public String getFocus_user_state() {
		return focus_user_state;
	}

	public String getSub_title() {
		return sub_title;
	}

	public String getSex() {
		return sex;
	}

	public String getNick() {
		return nick;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getSignature() {
		return signature;
	}

	public String getVideo_count() {
		return video_count;
	}

	public String getF_count() {
		return f_count;
	}

	public String getAnchor_id() {
		return anchor_id;
	}

	public String getShare_url() {
		return share_url;
	}

	/**
	 * An unset value reads as 0 and cannot be told apart from a real 0.
	 */
	public int getWb_uid() {
		return wb_uid;
	}

	public void setWb_uid(int wb_uid) {
		this.wb_uid = wb_uid;
	}

	/**
	 * Handled as an int like wb_uid. VideoRewardUser stores its user_flag as a String instead, so
	 * comparing the two needs a conversion.
	 */
	public int getUser_flag() {
		return user_flag;
	}

	public void setUser_flag(int user_flag) {
		this.user_flag = user_flag;
	}
}
