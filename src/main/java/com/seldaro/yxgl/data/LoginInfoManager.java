/*
 * Holds the signed-in user's session data in memory and copies parts of it into the app settings.
 * setLoginInfo takes a login response, picks the login status, writes account fields to AppEngine
 * settings and stores the user info, ad, recommend, group and limit data that came with it. The
 * user info is an immutable protobuf message, so each later updater copies it into builders,
 * changes one or more forum-user fields and rebuilds it into mUserInfos; these updaters do nothing
 * until a login has set it. Some updaters then announce the change to the app's event dispatcher
 * by message id.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.List;

public class LoginInfoManager {

    /**
     * Status values kept in mLoginStatus: setLoginInfo picks REAL when the response carries both a
     * third-party open id and token, and IMEI otherwise.
     */
    public static final int STATUS_NOT_LOGIN = 0;
    public static final int STATUS_LOGIN_IMEI = 1;
    public static final int STATUS_LOGIN_REAL = 2;
    private int mLoginStatus = STATUS_NOT_LOGIN;
    /**
     * Copied from the login response's user info in setLoginInfo and returned by getUserAuthSet.
     */
    private int mAuthSet;
    private CSProto.UserInfos mUserInfos = null;
    private List<CSProto.AdStruct> mAdList = null;
    private List<CSProto.RecommendStruct> mRecommendList = null;
    private List<CSProto.GroupStruct> mGroupList = null;
    // 登录后返回的限制数据
    private CSProto.StLimit mLimit = null;

    // in youbi
    private int mUserYouBiCount = 0;

    /**
     * A null response leaves every field and setting unchanged.
     */
    public void setLoginInfo(CSProto.DefaultLoginSC loginSC) {
        if (loginSC != null) {
            CSProto.ThirdUserInfo thirdUserInfo = loginSC.getUserInfo().getThirdUserInfo();
            // Both strings must be non-empty; if either is empty the user still counts as logged
            // in, but no third-party credentials are written to settings.
            if (thirdUserInfo.getOpenId().length() != 0 && thirdUserInfo.getToken().length() != 0) {
                mLoginStatus = STATUS_LOGIN_REAL;
                setThirdLoginInfo(thirdUserInfo);
            } else {
                mLoginStatus = STATUS_LOGIN_IMEI;
            }
            AppEngine.getInstance().getSettings().setUserId(loginSC.getUserId());
            //login ysx uid

            int ysxuid = loginSC.getUserInfo().getForumUserInfo().getYsxUid();
            CSProto.eUserFlag eUserFlag =  loginSC.getUserInfo().getForumUserInfo().getUserFlag();

            Log.d("LoginInfoManager", "ysxUserId : " + ysxuid);
            Log.d("LoginInfoManager", "userFlag : " + eUserFlag.getNumber());
            AppEngine.getInstance().getSettings().setYsxUserId(ysxuid);
            AppEngine.getInstance().getSettings().setUserFlag(eUserFlag.getNumber());
            // Falls back to the numeric user id when the forum name is empty, e.g. user id 12345
            // with no name stores "12345".
            String userName = TextUtils.isEmpty(loginSC.getUserInfo().getForumUserInfo().getUserName()) ?
                    String.valueOf(loginSC.getUserId()) : loginSC.getUserInfo().getForumUserInfo().getUserName();
            AppEngine.getInstance().getSettings().setUserName(userName);
            AppEngine.getInstance().getSettings().setUserHeadUrl(loginSC.getUserInfo().getForumUserInfo().getUserHeadPic());
            Log.d("LoginInfoManager", "login headUrl : " + loginSC.getUserInfo().getForumUserInfo().getUserHeadPic());

            setGroupList(loginSC.getGroupsList());
            // setUserInfos also resets the youbi counter from this same user info, so a new login
            // overwrites any earlier setUserYouBi value.
            mAuthSet = loginSC.getUserInfo().getAuthSet();
            setUserInfos(loginSC.getUserInfo());
            setAdList(loginSC.getAdsList());
            setRecommendList(loginSC.getRecommendDataList());
            setLimitInfo(loginSC.getLimitinfo());
        }
    }

    public int getUserAuthSet(){
        return mAuthSet;
    }
 
    /**
     * Clears the stored account and third-party credentials in settings; in-memory fields such as
     * mLoginStatus and mUserInfos are left as they are.
     */
    public void delThirdLoginInfo() {
        AppEngine.getInstance().getSettings().setUserId(0);
        AppEngine.getInstance().getSettings().delAccountType();
        AppEngine.getInstance().getSettings().setExpireTime(0);
        AppEngine.getInstance().getSettings().setOpenId(null);
        AppEngine.getInstance().getSettings().setAccessToken(null);
        AppEngine.getInstance().getSettings().setUserName("");
        AppEngine.getInstance().getSettings().setUserHeadUrl("");
    }

    /**
     * Writes the account type, expiry time, open id and token to settings; setLoginInfo calls it
     * only for a login that qualifies as REAL.
     */
    public void setThirdLoginInfo(CSProto.ThirdUserInfo thirdLoginInfo) {
        AppEngine.getInstance().getSettings().setAccountType(thirdLoginInfo.getType());
        AppEngine.getInstance().getSettings().setExpireTime(thirdLoginInfo.getExpireTime());
        AppEngine.getInstance().getSettings().setOpenId(thirdLoginInfo.getOpenId());
        AppEngine.getInstance().getSettings().setAccessToken(thirdLoginInfo.getToken());
    }

    public List<CSProto.GroupStruct> getGroupList() {
        return mGroupList;
    }

    public void setGroupList(List<CSProto.GroupStruct> mGroupList) {
        this.mGroupList = mGroupList;
    }

    public CSProto.UserInfos getUserInfos() {
        return mUserInfos;
    }

    public void setUserInfos(CSProto.UserInfos mUserInfos) {
        this.mUserInfos = mUserInfos;
        // Dereferences the argument directly, so a null value fails here rather than clearing the
        // field.
        this.mUserYouBiCount = this.mUserInfos.getForumUserInfo().getYoubi();
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.mLoginStatus = loginStatus;
    }

    public List<CSProto.AdStruct> getAdList() {
        return mAdList;
    }

    public void setAdList(List<CSProto.AdStruct> mAdList) {
        this.mAdList = mAdList;
    }

    public List<CSProto.RecommendStruct> getRecommendList() {
        return mRecommendList;
    }

    public void setRecommendList(List<CSProto.RecommendStruct> mRecommendList) {
        this.mRecommendList = mRecommendList;
    }

    /**
     * Both arguments are added as deltas, added to scores and minus to gold coins, e.g. 40 coins
     * with minus 5 become 45; no event is sent.
     */
    public void setWanbaDouDanChanged(int added, int minus) {
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setScores(forumUserBuilder.getScores() + added);
            forumUserBuilder.setGoldCoins(forumUserBuilder.getGoldCoins() + minus);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    /**
     * Dispatches message 1052 after every call, even when the value is unchanged.
     */
    public void setUserYouBi(int youBi){
        mUserYouBiCount = youBi;
        sendUserInfoChangedEvent(1052);
    }

    public int getUserYouBi(){
        return mUserYouBiCount;
    }
    
    /**
     * Sets gold coins to an absolute value rather than adding to it.
     */
    public void setWanbaEgge(int egge) {
    	if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setGoldCoins(egge);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
	}

    /**
     * Adds the delta to followedNum with no lower bound, so a negative delta can take it below
     * zero.
     */
    public void setFollowedNum(int added) {
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setFollowedNum(forumUserBuilder.getFollowedNum() + added);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    /**
     * Counts one more strategy item and then sends event 1020; nothing happens, and no event is
     * sent, before login.
     */
    public void onOrginalNumberChanged() {
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setStrategyNum(forumUserBuilder.getStrategyNum() + 1);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
            sendUserInfoChangedEvent(1020);
        }
    }

    /**
     * Counts one more picture item and then sends event 1021.
     */
    public void onBluePrintNumberChanged() {
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setPicNum(forumUserBuilder.getPicNum() + 1);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
            sendUserInfoChangedEvent(1021);
        }
    }

    public void onUserAttionNumberChanged(boolean isAdd) {
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            // Removal is floored at zero: 1 becomes 0, and 0 stays 0 instead of becoming -1; the
            // result is then announced with event 1022.
            if(isAdd)
                forumUserBuilder.setFollowingNum(forumUserBuilder.getFollowingNum() + 1);
            else
                forumUserBuilder.setFollowingNum(forumUserBuilder.getFollowingNum() - 1 > 0 ? forumUserBuilder.getFollowingNum() - 1 : 0);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
            sendUserInfoChangedEvent(1022);
        }
    }

    /**
     * The message carries only its id; no data is attached, so listeners read the new values back
     * from this manager.
     */
    public void sendUserInfoChangedEvent(final int messageId) {
        Message msg = AppEngine.getInstance().getEventDispatcher().obtainMessage(messageId);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
    }
    
    public void setWanbaDouDanChangedMius(int minus) {
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            // The subtraction happens only if the balance stays non-negative: 10 coins with minus
            // 4 become 6, but 3 coins with minus 5 stay 3 instead of going to 0.
            if (forumUserBuilder.getGoldCoins() - minus >= 0) {
            	forumUserBuilder.setGoldCoins(forumUserBuilder.getGoldCoins() - minus);            	
            }
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    /**
     * Stores the flag exactly as passed, so it can also set the field back to false.
     */
    public void setEditInfoFirstChanged(boolean isEditInfoTaskCompleted){
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setBModifiedUserInfo(isEditInfoTaskCompleted);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }
    /**
     * Each non-empty string and non-null sex overwrites its target field; empty or null arguments
     * keep the current values, so this method cannot clear a field to empty.
     */
    public void setUserInfoChanged(String headThumb,String headPic,CSProto.eSex sex,String desc){
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            if(!TextUtils.isEmpty(headThumb))
                forumUserBuilder.setUserHeadPic(headThumb);
            if(!TextUtils.isEmpty(headPic))
                forumUserBuilder.setUserName(headPic);
            if(!TextUtils.isEmpty(desc))
                forumUserBuilder.setDescText(desc);
            if(sex != null)
                forumUserBuilder.setSex(sex);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    public void setUserInfoChanged(int stamp,String qq,String location){
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            // A stamp of zero or less counts as "not given" and leaves the birth time as it is.
            if(stamp > 0)
                forumUserBuilder.setBirthTime(stamp);
            if(!TextUtils.isEmpty(qq))
                forumUserBuilder.setQQ(qq);
            if(!TextUtils.isEmpty(location))
                forumUserBuilder.setLocation(location);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    /**
     * An empty or null icon leaves the head picture as it is, though the user info is still
     * rebuilt.
     */
    public void setUserHeadChanged(String headIcon){
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            if(!TextUtils.isEmpty(headIcon))
                forumUserBuilder.setUserHeadPic(headIcon);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    /**
     * Both the signed-today flag and the consecutive-day count are overwritten together, with no
     * check on either value.
     */
    public void setIsTodatSigned(boolean isTodaySign,int signeddays){
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setBTodaySignined(isTodaySign);
            forumUserBuilder.setContinueSignedDays(signeddays);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    //邀请码
    public void setInvateCode(String invateCode) {
        // Unlike the profile setters, this one applies the code even when it is empty.
        if (mUserInfos != null) {
            CSProto.UserInfos.Builder builder = CSProto.UserInfos.newBuilder(mUserInfos);
            CSProto.StForumUser.Builder forumUserBuilder = CSProto.StForumUser.newBuilder(mUserInfos.getForumUserInfo());
            forumUserBuilder.setInviteCode(invateCode);
            builder.setForumUserInfo(forumUserBuilder.build());
            mUserInfos = builder.build();
        }
    }

    // 设定限制数据
    public void setLimitInfo(CSProto.StLimit limitInfo) {
        // Kept as the response object itself; setLoginInfo refreshes it on each login.
        mLimit = limitInfo;
    }
    
    // 获取限制数据
    public CSProto.StLimit getLimitInfo() {
        return mLimit;
    }
}
