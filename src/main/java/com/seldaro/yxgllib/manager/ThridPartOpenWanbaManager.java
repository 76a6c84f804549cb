/*
 * Holds one pending third-party open request in a singleton. handleThridPartValue acts on it,
 * starting a third-party login through LoginManager when the stored type is 1 and doing nothing
 * for 0 or any other value.
 */
package com.seldaro.yxgllib.manager;

import android.content.Context;

import com.seldaro.yxgllib.login.LoginManager;

public class ThridPartOpenWanbaManager {
    
    public static final String TYPE_OPEN_WANBA = "type_open_wanba";
    
    private static final int TYPE_OPEN_LOGIN = 1;
    private int mType;
    
    
    private static ThridPartOpenWanbaManager mInsTance;
    public static ThridPartOpenWanbaManager getInstance(){
        if(mInsTance == null){
            mInsTance = new ThridPartOpenWanbaManager();
        }
        return mInsTance;
    }
    
    public void setThridPartInfo(int type){
        mType = type;
    }
    
    public int getThridPartInfo(){
        return mType;
    }
    
    /**
     * mType is not reset here, so each call while it is 1 starts the login again.
     */
    public void handleThridPartValue(Context context){
        if(mType == 0){
            return;
        }
        switch (mType) {
            case TYPE_OPEN_LOGIN:
                LoginManager.getInstance().doThridPartLogin(context,true);
                break;
            default:
                break;
        }
    }
}
