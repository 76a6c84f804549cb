package com.seldaro.yxgllib.model;

/**
 * A comment together with its author's profile and optional reply target; the to_ fields stay null
 * when the comment replies to nobody.
 */
public class Comment {

    private String id;
    private String content;
    private String add_time;
    private String uid;
    /**
     * up_count and praised are strings and need parsing before any numeric use or boolean test.
     */
    private String up_count;
    /**
     * pid is stored as given, with no check that it refers to another comment.
     */
    private String pid;
    private String head_image_url;
    private String sex;
    private String nick;
    private String signature;
    private String praised;
    private String anchor_id;
    /**
     * to_wb_uid and to_user_flag are strings, while the author's own wb_uid and user_flag below
     * are ints.
     */
    private String to_wb_uid;
    private String to_user_flag;
    /**
     * @return the to_user_flag
     */
    public String getTo_user_flag() {
        return to_user_flag;
    }
    public String getTo_wb_uid() {
        return to_wb_uid;
    }
    /**
     * @param to_wb_uid the to_wb_uid to set
     */
    public void setTo_wb_uid(String to_wb_uid) {
        this.to_wb_uid = to_wb_uid;
    }
    /**
     * @param to_user_flag the to_user_flag to set
     */
    public void setTo_user_flag(String to_user_flag) {
        this.to_user_flag = to_user_flag;
    }
    private String to_nick;
    private String to_uid;
    /**
     * @return the to_nick
     */
    public String getTo_nick() {
        return to_nick;
    }
    /**
     * @return the to_uid
     */
    public String getTo_uid() {
        return to_uid;
    }
    /**
     * @param to_nick
     *            the to_nick to set
     */
    public void setTo_nick(String to_nick) {
        this.to_nick = to_nick;
    }
    /**
     * @param to_uid
     *            the to_uid to set
     */
    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param add_time
     *            the add_time to set
     */
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @param up_count
     *            the up_count to set
     */
    public void setUp_count(String up_count) {
        this.up_count = up_count;
    }

    /**
     * @param pid
     *            the pid to set
     */
    public void setPid(String pid) {
        this.pid = pid;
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
     * @param nick
     *            the nick to set
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * @param signature
     *            the signature to set
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * @param praised
     *            the praised to set
     */
    public void setPraised(String praised) {
        this.praised = praised;
    }

    /**
     * @param anchor_id
     *            the anchor_id to set
     */
    public void setAnchor_id(String anchor_id) {
        this.anchor_id = anchor_id;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the add_time
     */
    public String getAdd_time() {
        return add_time;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the up_count
     */
    public String getUp_count() {
        return up_count;
    }

    /**
     * @return the pid
     */
    public String getPid() {
        return pid;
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
     * @return the nick
     */
    public String getNick() {
        return nick;
    }

    /**
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @return the praised
     */
    public String getPraised() {
        return praised;
    }

    /**
     * @return the anchor_id
     */
    public String getAnchor_id() {
        return anchor_id;
    }
    /**
     * These int fields default to 0 when never set, so 0 cannot be told apart from a missing
     * value.
     */
    private int wb_uid;
    private int user_flag;

    /**
     * @return the wb_uid
     */
    public int getWb_uid() {
        return wb_uid;
    }
    /**
     * @param wb_uid
     *            the wb_uid to set
     */
    public void setWb_uid(int wb_uid) {
        this.wb_uid = wb_uid;
    }
    /**
     * @return the user_flag
     */
    public int getUser_flag() {
        return user_flag;
    }
    /**
     * @param user_flag
     *            the user_flag to set
     */
    public void setUser_flag(int user_flag) {
        this.user_flag = user_flag;
    }

}
