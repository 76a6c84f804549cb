/*
 * Keeps at most one pending push payload in a process-wide singleton and, when asked, opens the
 * screen its action code selects. setPushInfo stores it; handlePushInfo routes it and then clears
 * it through onPushInfoReaded, so each payload is acted on once. A payload with an empty title is
 * never routed or cleared.
 */
package com.seldaro.yxgllib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.seldaro.yxgllib.data.PushDataInfo;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

public class PushManager {

    public static final String KEY_PUSH_DATA = "key_pushdata";
    private static PushManager mInstance;

    public static PushManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushManager();
        }
        return mInstance;
    }

    private PushDataInfo mPushDataInfo;

    public void setPushInfo(PushDataInfo pushDataInfo) {
        mPushDataInfo = pushDataInfo;
    }

    public PushDataInfo getPushDataInfo() {
        return mPushDataInfo;
    }

    public boolean checkIsNeedHandlePushInfo() {
        // Needs both a payload and a non-empty title; a payload that has only an action is
        // ignored.
        return mPushDataInfo != null && !TextUtils.isEmpty(mPushDataInfo.mTitle);
    }

    public void onPushInfoReaded() {
        mPushDataInfo = null;
    }
    
    public void handlePushInfo(Context context){
        if (getInstance().checkIsNeedHandlePushInfo()) {
            PushDataInfo pushDataInfo = getPushDataInfo();
            WLog.d("good", "pushDataInfo" + pushDataInfo);
            if (pushDataInfo == null) {
                //do nothing
            } else {
                // Codes 3 and 16 open the message center with 0, and codes 4, 5, 12 and 14 with 2;
                // codes 1, 6 and 15 pass mActionValue to their detail screens.
                switch (pushDataInfo.mAction) {
                    case 1:
                        IntentForwardUtils.gotoArticleDetailActivity(context,pushDataInfo.mActionValue,false);
                        break;
                    case 3:
                        IntentForwardUtils.gotoMessageCenterActivity(context,0);
                        break;
                    case 4:
                    case 5:
                    case 12:
                    case 14:
                        IntentForwardUtils.gotoMessageCenterActivity(context,2);
                        break;
                    case 6:
                        IntentForwardUtils.gotoVideoDetailActivity(context, pushDataInfo.mActionValue, false);
                        break;
                    case 15:
                        IntentForwardUtils.gotoCommunityDetailActivity(context, pushDataInfo.mActionValue);
                        break;
                    case 16:
                        IntentForwardUtils.gotoMessageCenterActivity(context,0);
                        break;
                }
                // Runs for every routed payload, including codes outside the switch, which open
                // nothing but are still cleared.
                getInstance().onPushInfoReaded();
            }
        }
    }
}
