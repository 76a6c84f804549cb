package com.seldaro.yxgllib.model;

import java.io.Serializable;

/**
 * Anchor profile data. Serializable so it can be passed between components, which requires
 * PopularityRanking and AchieveList to be serializable as well; the Object tags must also be
 * serializable at runtime.
 */
public class AnchorInfo implements Serializable {
    private String uid;
    private String nick;
    private String head_image_url;
    private String sex;
    private String signature;
    /**
     * Counts and flags here are kept as strings, so callers must parse them before doing
     * arithmetic.
     */
    private String f_count;
    /**
     * The tags are typed as Object because their shape is not fixed; callers have to check the
     * type before casting.
     */
    private Object tag_one;
    private Object tag_two;
    private String hobby;
    private String birthday;
    private String yb;
    private String xd;
    private String anchor;
    private String total_popularity;
    private String focus_user_state;
    private String anchor_id;
    private String anchor_house_id;
    private String type;
    private String live;
    /**
     * There are two stream addresses. rtmp_video_url and video_url are set separately, and either
     * one may be null.
     */
    private String rtmp_video_url;
    private String video_url;
    /**
     * wb_uid and user_flag are strings here but ints in Comment, so mapping values between the two
     * classes needs a conversion.
     */
    private String wb_uid;
    private String user_flag;
    private String v_count;
    /**
     * Nested objects are null until they are set.
     */
    private PopularityRanking popularity_ranking;
    private AchieveList achieve_list;
    /**
     * @return the rtmp_video_url
     */
    public String getRtmp_video_url() {
        return rtmp_video_url;
    }
    public String getVideo_url() {
        return video_url;
    }
    /**
     * @param rtmp_video_url
     *            the rtmp_video_url to set
     */
    public void setRtmp_video_url(String rtmp_video_url) {
        this.rtmp_video_url = rtmp_video_url;
    }
    public void setVideo_url(String video_url){
    	this.video_url = video_url;
    }
    /**
     * @param wb_uid
     *            the wb_uid to set
     */
    public void setWb_uid(String wb_uid) {
        this.wb_uid = wb_uid;
    }

    /**
     * @param user_flag
     *            the user_flag to set
     */
    public void setUser_flag(String user_flag) {
        this.user_flag = user_flag;
    }

    /**
     * @return the wb_uid
     */
    public String getWb_uid() {
        return wb_uid;
    }

    /**
     * @return the user_flag
     */
    public String getUser_flag() {
        return user_flag;
    }

    /**
     * @param v_count
     *            the v_count to set
     */
    public void setV_count(String v_count) {
        this.v_count = v_count;
    }

    /**
     * @param nick
     *            the nick to set
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * @param head_image_url
     *            the head_image_url to set
     */
    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    /**
     * @param sex
     *            the sex to set
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * @param signature
     *            the signature to set
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * @param f_count
     *            the f_count to set
     */
    public void setF_count(String f_count) {
        this.f_count = f_count;
    }

    /**
     * @param tag_one
     *            the tag_one to set
     */
    public void setTag_one(Object tag_one) {
        this.tag_one = tag_one;
    }

    /**
     * @param tag_two
     *            the tag_two to set
     */
    public void setTag_two(Object tag_two) {
        this.tag_two = tag_two;
    }

    /**
     * @param hobby
     *            the hobby to set
     */
    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    /**
     * @param birthday
     *            the birthday to set
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * @param yb
     *            the yb to set
     */
    public void setYb(String yb) {
        this.yb = yb;
    }

    /**
     * @param xd
     *            the xd to set
     */
    public void setXd(String xd) {
        this.xd = xd;
    }

    /**
     * @param anchor
     *            the anchor to set
     */
    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    /**
     * @param total_popularity
     *            the total_popularity to set
     */
    public void setTotal_popularity(String total_popularity) {
        this.total_popularity = total_popularity;
    }

    /**
     * @param focus_user_state
     *            the focus_user_state to set
     */
    public void setFocus_user_state(String focus_user_state) {
        this.focus_user_state = focus_user_state;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @param anchor_id
     *            the anchor_id to set
     */
    public void setAnchor_id(String anchor_id) {
        this.anchor_id = anchor_id;
    }

    /**
     * @param anchor_house_id
     *            the anchor_house_id to set
     */
    public void setAnchor_house_id(String anchor_house_id) {
        this.anchor_house_id = anchor_house_id;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param live
     *            the live to set
     */
    public void setLive(String live) {
        this.live = live;
    }

    /**
     * @param popularity_ranking
     *            the popularity_ranking to set
     */
    public void setPopularity_ranking(PopularityRanking popularity_ranking) {
        this.popularity_ranking = popularity_ranking;
    }

    /**
     * @param achieve_list
     *            the achieve_list to set
     */
    public void setAchieve_list(AchieveList achieve_list) {
        this.achieve_list = achieve_list;
    }

    /**
     * @return the v_count
     */
    public String getV_count() {
        return v_count;
    }

    /**
     * @return the nick
     */
    public String getNick() {
        return nick;
    }

    /**
     * @return the head_image_url
     */
    public String getHead_image_url() {
        return head_image_url;
    }

    /**
     * @return the sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @return the f_count
     */
    public String getF_count() {
        return f_count;
    }

    /**
     * @return the tag_one
     */
    public Object getTag_one() {
        return tag_one;
    }

    /**
     * @return the tag_two
     */
    public Object getTag_two() {
        return tag_two;
    }

    /**
     * @return the hobby
     */
    public String getHobby() {
        return hobby;
    }

    /**
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * @return the yb
     */
    public String getYb() {
        return yb;
    }

    /**
     * @return the xd
     */
    public String getXd() {
        return xd;
    }

    /**
     * @return the anchor
     */
    public String getAnchor() {
        return anchor;
    }

    /**
     * @return the total_popularity
     */
    public String getTotal_popularity() {
        return total_popularity;
    }

    /**
     * @return the focus_user_state
     */
    public String getFocus_user_state() {
        return focus_user_state;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the anchor_id
     */
    public String getAnchor_id() {
        return anchor_id;
    }

    /**
     * @return the anchor_house_id
     */
    public String getAnchor_house_id() {
        return anchor_house_id;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the live
     */
    public String getLive() {
        return live;
    }

    /**
     * @return the popularity_ranking
     */
    public PopularityRanking getPopularity_ranking() {
        return popularity_ranking;
    }

    /**
     * @return the achieve_list
     */
    public AchieveList getAchieve_list() {
        return achieve_list;
    }
}
