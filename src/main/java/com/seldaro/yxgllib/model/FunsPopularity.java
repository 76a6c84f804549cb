package com.seldaro.yxgllib.model;

import java.io.Serializable;

/**
 * A user's total popularity toward an anchor, keyed by uid and anchor_id.
 */
public class FunsPopularity implements Serializable {

    private String uid;
    private String nick;
    private String head_image_url;
    /**
     * The total is a string; parse it before ranking, because string order puts "100" before "20".
     */
    private String total_popularity;
    private String anchor_id;

    /**
     * @param total_popularity
     *            the total_popularity to set
     */
    public void setTotal_popularity(String total_popularity) {
        this.total_popularity = total_popularity;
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
     * @return the total_popularity
     */
    public String getTotal_popularity() {
        return total_popularity;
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

}
