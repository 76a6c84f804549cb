/*
 * Serializable holder for one push message: title, description, an action with its value, and the
 * push id.
 */
package com.seldaro.yxgllib.data;

import java.io.Serializable;

public class PushDataInfo implements Serializable {
    public int mAction;
    public String mTitle;
    public String mDesc;
    public int mActionValue;
    public int mPushId;
    
    public PushDataInfo(String title, String desc, int action, int actionValue, int pushId) {
        this.mTitle = title;
        this.mDesc = desc;
        this.mAction = action;
        this.mActionValue = actionValue;
        this.mPushId = pushId;
    }
    
    /**
     * Leaves every field at its default value.
     */
    public PushDataInfo() {
        
    }
    
    /**
     * Leaves out mPushId.
     */
    @Override
    public String toString() {
        return "title : " + mTitle + " desc :" + mDesc + " action : " +mAction+" actionValue :" + mActionValue;        
    }
    
}
