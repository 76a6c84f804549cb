package com.seldaro.yxgllib.model;

/**
 * A profile entry with an anchor link and a sort value, all held as strings.
 */
public class Commentary {

    private String uid;
    private String head_image_url;
    private String wb_uid;
    private String user_flag;
    private String anchor;
    private String v_count;
    private String nick;
    /**
     * sort is a string, so ordering entries by it is lexicographic unless it is parsed first; for
     * example "10" sorts before "9".
     */
    private String sort;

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
     * @param anchor
     *            the anchor to set
     */
    public void setAnchor(String anchor) {
        this.anchor = anchor;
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
     * @param sort
     *            the sort to set
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * anchor_id is declared part-way through the class but behaves like any other field.
     */
    private String anchor_id;

    /**
     * @param anchor_id
     *            the anchor_id to set
     */
    public void setAnchor_id(String anchor_id) {
        this.anchor_id = anchor_id;
    }


    /**
     * @return the anchor_id
     */
    public String getAnchor_id() {
        return anchor_id;
    }
    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @param head_image_url
     *            the head_image_url to set
     */
    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the head_image_url
     */
    public String getHead_image_url() {
        return head_image_url;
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
     * @return the anchor
     */
    public String getAnchor() {
        return anchor;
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
     * @return the sort
     */
    public String getSort() {
        return sort;
    }

}
