/*
 * Carries the data for one live room: stream addresses, host profile, counters, chat server login
 * values, a gift list and a nested user object. Every field is a plain String except the gift list
 * and the user object, so flags and counts stay unparsed and callers compare or convert them. The
 * Gson SerializedName annotation shows the fields are filled from JSON keys that match their
 * names. Gson sets fields directly by reflection, so the setters matter only to code that builds
 * or edits an instance by hand.
 */
package com.seldaro.yxgllib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Marked Serializable so an instance can go through Java serialization. When gift_give_list or
 * user_info is non-null, that only succeeds if the objects they hold are serializable as well.
 */
public class LiveInfo implements Serializable {
	private String anchor_id;
	private String anchor_house_id;
	private String image_url;
	private String description;
	private String is_live;//直播状态 0未直播 1直播中
	private String is_push;//是否推流,1有游戏 0：没有游戏
	private String disconnect_time;//断开连接时间
	private String option_rtmp;//直播rtmp地址
	private String option_hls;//直播HLS地址
	private String uid;
	private String sex;
	private String nick;
	private String head_image_url;
	private String f_count;
	private String v_count;
	private String name;
	private String t_count;
	private String u_count;
	private String cid;
	private String cat_name;
	private String cat_small_image;
	private String focus_game_count;
	private String game_video_count;
	/**
	 * The JSON key is static, a reserved word in Java, so no field can carry that name. This
	 * annotation makes Gson read and write that key through staticX; without it staticX would stay
	 * null after parsing.
	 */
	@SerializedName("static")
	private String staticX;
	private String popularity;
	private String rank;
	private String rtmp_video_url;
	private String video_url;
	private String focus_user_state;
	private String focus_game_state;
	private String share_url;
	private String manifesto;
	//聊天服需要的信息
	private String xmpp_domain;
	private String xmpp_server;
	/**
	 * The port is kept as text, so a caller that needs a number must parse it. Integer.parseInt
	 * throws NumberFormatException on null or non-digit input.
	 */
	private String xmpp_port;
	private String xmpp_room_domain;
	private String xmpp_live_chat_id;
	private String xmpp_nick;
	private String xmpp_username;
	private String xmpp_password;
	/**
	 * Gson fills this from a JSON array. An absent key leaves the field null rather than an empty
	 * list, so iterate only after a null check.
	 */
	private List<Gift> gift_give_list;
	/**
	 * Parsed from a nested JSON object; it is null when that key is missing.
	 */
	private YSXUserInfo user_info;

	/**
	 * Each setter stores the given reference as it is, with no check for null or format, so any
	 * string, including an empty one, replaces the earlier value.
	 */
	public void setAnchor_id(String anchor_id) {
		this.anchor_id = anchor_id;
	}

	public void setAnchor_house_id(String anchor_house_id) {
		this.anchor_house_id = anchor_house_id;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIs_live(String is_live) {
		this.is_live = is_live;
	}

	public void setIs_push(String is_push) {
		this.is_push = is_push;
	}
	
	
	public void setDisconnect_time(String disconnect_time) {
		this.disconnect_time = disconnect_time;
	}

	public void setOption_rtmp(String option_rtmp) {
		this.option_rtmp = option_rtmp;
	}

	public void setOption_hls(String option_hls) {
		this.option_hls = option_hls;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public void setF_count(String f_count) {
		this.f_count = f_count;
	}

	public void setV_count(String v_count) {
		this.v_count = v_count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setT_count(String t_count) {
		this.t_count = t_count;
	}

	public void setU_count(String u_count) {
		this.u_count = u_count;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public void setCat_small_image(String cat_small_image) {
		this.cat_small_image = cat_small_image;
	}

	public void setFocus_game_count(String focus_game_count) {
		this.focus_game_count = focus_game_count;
	}

	public void setGame_video_count(String game_video_count) {
		this.game_video_count = game_video_count;
	}

	public void setStaticX(String staticX) {
		this.staticX = staticX;
	}

	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setRtmp_video_url(String rtmp_video_url) {
		this.rtmp_video_url = rtmp_video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setFocus_user_state(String focus_user_state) {
		this.focus_user_state = focus_user_state;
	}

	public void setFocus_game_state(String focus_game_state) {
		this.focus_game_state = focus_game_state;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setManifesto(String manifesto) {
		this.manifesto = manifesto;
	}

	public void setXmpp_domain(String xmpp_domain) {
		this.xmpp_domain = xmpp_domain;
	}

	public void setXmpp_server(String xmpp_server) {
		this.xmpp_server = xmpp_server;
	}

	public void setXmpp_port(String xmpp_port) {
		this.xmpp_port = xmpp_port;
	}

	public void setXmpp_room_domain(String xmpp_room_domain) {
		this.xmpp_room_domain = xmpp_room_domain;
	}

	public void setXmpp_live_chat_id(String xmpp_live_chat_id) {
		this.xmpp_live_chat_id = xmpp_live_chat_id;
	}

	public void setXmpp_nick(String xmpp_nick) {
		this.xmpp_nick = xmpp_nick;
	}

	public void setXmpp_username(String xmpp_username) {
		this.xmpp_username = xmpp_username;
	}

	public void setXmpp_password(String xmpp_password) {
		this.xmpp_password = xmpp_password;
	}

	public void setGift_give_list(List<Gift> gift_give_list) {
		this.gift_give_list = gift_give_list;
	}

	public void setUser_info(YSXUserInfo user_info) {
		this.user_info = user_info;
	}

	public String getAnchor_id() {
		return anchor_id;
	}

	public String getAnchor_house_id() {
		return anchor_house_id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the raw text, and a missing key gives null. A test such as "1".equals(getIs_live())
	 * avoids a NullPointerException.
	 */
	public String getIs_live() {
		return is_live;
	}

	/**
	 * As with getIs_live, the flag comes back as stored text and may be null when it was absent.
	 */
	public String getIs_push() {
		return is_push;
	}



	public String getDisconnect_time() {
		return disconnect_time;
	}

	public String getOption_rtmp() {
		return option_rtmp;
	}

	public String getOption_hls() {
		return option_hls;
	}

	public String getUid() {
		return uid;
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

	public String getF_count() {
		return f_count;
	}

	public String getV_count() {
		return v_count;
	}

	public String getName() {
		return name;
	}

	public String getT_count() {
		return t_count;
	}

	public String getU_count() {
		return u_count;
	}

	public String getCid() {
		return cid;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getCat_small_image() {
		return cat_small_image;
	}

	public String getFocus_game_count() {
		return focus_game_count;
	}

	public String getGame_video_count() {
		return game_video_count;
	}

	public String getStaticX() {
		return staticX;
	}

	public String getPopularity() {
		return popularity;
	}

	public String getRank() {
		return rank;
	}

	public String getRtmp_video_url() {
		return rtmp_video_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getFocus_user_state() {
		return focus_user_state;
	}

	public String getFocus_game_state() {
		return focus_game_state;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getManifesto() {
		return manifesto;
	}

	public String getXmpp_domain() {
		return xmpp_domain;
	}

	public String getXmpp_server() {
		return xmpp_server;
	}

	public String getXmpp_port() {
		return xmpp_port;
	}

	public String getXmpp_room_domain() {
		return xmpp_room_domain;
	}

	public String getXmpp_live_chat_id() {
		return xmpp_live_chat_id;
	}

	public String getXmpp_nick() {
		return xmpp_nick;
	}

	public String getXmpp_username() {
		return xmpp_username;
	}

	public String getXmpp_password() {
		return xmpp_password;
	}

	/**
	 * Hands back the stored list itself, not a copy, so adding or removing gifts through the
	 * result changes this object's list.
	 */
	public List<Gift> getGift_give_list() {
		return gift_give_list;
	}

	/**
	 * Returns the nested object by reference, so edits to it are seen by every holder of this
	 * LiveInfo.
	 */
	public YSXUserInfo getUser_info() {
		return user_info;
	}

}
