/*
 * Reads the device's ANDROID_ID and keeps a static data-loading delay chosen from the app's memory
 * class. getFragmentDisplayDelay returns 300 ms until setFragmentDisplayDelay has run.
 */
package com.seldaro.yxgl.lib.image;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /** 低内存机器上页面显示完成后多等一会再加载数据 */
    private static long sFragmentDisplayDelay = 300;

    /**
     * 设备的 ANDROID_ID；取不到为空串
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 按应用可用内存定延迟：128M 及以上 100ms，64M 及以上 200ms，其余 300ms
     */
    public static void setFragmentDisplayDelay(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes. For example, 96 falls in the 64
        // branch and gives 200 ms.
        int memoryClass = am.getMemoryClass();
        if (memoryClass >= 128) {
            sFragmentDisplayDelay = 100;
        } else if (memoryClass >= 64) {
            sFragmentDisplayDelay = 200;
        } else {
            sFragmentDisplayDelay = 300;
        }
    }

    public static long getFragmentDisplayDelay() {
        return sFragmentDisplayDelay;
    }
}
