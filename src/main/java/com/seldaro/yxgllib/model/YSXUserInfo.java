/*
 * Holds three user values as strings, each set and read through its own accessor pair; being
 * Serializable, an instance can be stored in a Bundle or Intent.
 */
package com.seldaro.yxgllib.model;

import java.io.Serializable;

public class YSXUserInfo implements Serializable {
    private String yuanBao;    // 元宝
    private String starBeans;  // 星豆
    private String popularity; // 人气

    /**
     * setYb and getYb use the yuanBao field, and setXd and getXd use starBeans.
     */
    public void setYb(String yuanBao) {
        this.yuanBao = yuanBao;
    }

    public void setXd(String starBeans) {
        this.starBeans = starBeans;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public String getYb() {
        return yuanBao;
    }

    public String getXd() {
        return starBeans;
    }

    public String getPopularity() {
        return popularity;
    }
}
