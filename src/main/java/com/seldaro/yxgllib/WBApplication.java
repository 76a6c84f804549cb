/*
 * Application subclass that wires up Umeng push at startup. onCreate fetches the PushAgent,
 * records the static instance and installs a message handler. Custom push messages are reposted to
 * the main thread and parsed into PushDataInfo. The parsed data is titled with the app_name string
 * and shown as a notification that opens the package's ui.MainActivity with the data attached.
 * Alias add and remove run on the shared thread pool, using the user id as the alias under a fixed
 * tag.
 */
package com.seldaro.yxgllib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.seldaro.yxgllib.data.PushDataInfo;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class WBApplication extends MultiDexApplication {

    private static final String UMENG_PUSH_ALIAS_TAG = "wanba";

    private PushAgent mPushAgent;

    private static WBApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mPushAgent = PushAgent.getInstance(this);
        // The instance is stored only here, so getSelf returns null until the application's
        // onCreate has run.
        mInstance = this;
        registerUmengPush();
    }

    private void registThridPartInfo() {
    }

    private void registerUmengPush() {
        UmengMessageHandler messageHandle = new UmengMessageHandler(){
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The SDK may call this off the main thread; posting through mHandler moves
                // parsing and notification work onto the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dealCustomUmengPushInfo(context, msg);
                    }

                });

            }
        };
        mPushAgent.setMessageHandler(messageHandle);
    }

    /**
     * This is a field initializer, so it runs when the instance is constructed and the handler
     * exists before onCreate installs the push handler that uses it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private void dealCustomUmengPushInfo(Context context, UMessage msg) {
        WLog.d("good", "msg.custom" + msg.custom);
        // A null or empty custom payload is only logged and produces no notification.
        if (!TextUtils.isEmpty(msg.custom)) {
            WLog.d("phil", "custom: " + msg.custom);

            PushDataInfo data = CommonUtils.parsePushDataInfo(msg.custom);
            // getIdentifier returns 0 when no such string exists, and the title then keeps
            // whatever the parser set.
            int id = context.getResources().getIdentifier("app_name", "string", getPackageName());
            if (id > 0 && data != null) {
                data.mTitle = getString(id);
            }

            // The click is reported to Umeng here, at display time, and only when the payload
            // parsed to non-null data.
            if (data != null) {
                showNotication(context, data);
                UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            }
        }
    }

    private void showNotication(Context context, PushDataInfo data) {
        NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        // Without a drawable named "icon" in this package, getIdentifier returns 0 and no
        // notification is posted.
        int icon = context.getResources().getIdentifier("icon", "drawable", getPackageName());

        if(icon > 0){
            Notification notification = new Notification(icon, data.mTitle, System.currentTimeMillis());
            Intent intent = new Intent();
            // The target class name is derived from the package, e.g. package p opens
            // p.ui.MainActivity.
            intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".ui.MainActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The PushDataInfo rides along as the "key_pushdata" extra, which putExtra accepts
            // only for Serializable or Parcelable types.
            intent.putExtra("key_pushdata", data);
            // Request code 0 and FLAG_ONE_SHOT: the pending intent can be sent only once; an unsent
            // one is updated with the newest push.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, data.mTitle, data.mDesc, pi);

            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // Android reads this pattern as wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300
            // ms.
            notification.vibrate = new long[] { 0, 100, 200, 300 };
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1 makes each new push replace the previous notification instead of
            // stacking.
            manager.notify(1, notification);
        }
    }

    public static WBApplication getSelf(){
        return mInstance;
    }

    /**
     * The alias registration call runs on the pool rather than the calling thread; its result is
     * only logged, and any exception is printed and swallowed.
     */
    public void asynAddAlias(final int userId){
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isRegsiterSuc  = mPushAgent.addAlias(String.valueOf(userId), UMENG_PUSH_ALIAS_TAG);
                    WLog.d("phil", "isRegisterSuc :" + isRegsiterSuc);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs like asynAddAlias: failures are printed and ignored, and the caller gets no result.
     */
    public void asynRemoveAlias(final int userId){
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    mPushAgent.removeAlias(String.valueOf(userId), UMENG_PUSH_ALIAS_TAG);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
