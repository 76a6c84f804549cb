package com.seldaro.yxgllib.model;

import java.io.Serializable;

/**
 * 主播信息 的 成就
 * 
 */
public class Achieve implements Serializable {

    /**
     * Holds one achievement as read from the data: a name, an image address and a status code.
     */
    private String name;
    private String achieve_image;
    /**
     * Stored as a plain int; the meaning of each status value is left to callers.
     */
    private int achieve_status;
	/**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @param achieve_image
     *            the achieve_image to set
     */
    public void setAchieve_image(String achieve_image) {
        this.achieve_image = achieve_image;
    }
    /**
     * @param achieve_status
     *            the achieve_status to set
     */
    public void setAchieve_status(int achieve_status) {
        this.achieve_status = achieve_status;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @return the achieve_image
     */
    public String getAchieve_image() {
        return achieve_image;
    }
    /**
     * @return the achieve_status
     */
    public int getAchieve_status() {
        return achieve_status;
    }

}
