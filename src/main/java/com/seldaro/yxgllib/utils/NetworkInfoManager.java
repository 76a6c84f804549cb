/*
 * Reads the active connection from ConnectivityManager and maps it to one of two numeric schemes.
 * Both schemes treat a missing context, a missing service or no connection as no network.
 */
package com.seldaro.yxgllib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.seldaro.yxgl.engine.AppEngine;

/**
 * 网络类型: getNetWorkType -1 无网络, 1 移动网络, 2 wifi;
 * getUserNetWorkType (给H5) 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G.
 */
public class NetworkInfoManager {
    private static final int TYPE_NONE = -1;
    private static final int TYPE_MOBILE = 1;
    private static final int TYPE_WIFI = 2;

    public static int getNetWorkType() {
        // Uses the application context held by AppEngine, so the caller needs no context.
        return getNetWorkType(AppEngine.getInstance().getContext());
    }

    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than WiFi, such as Ethernet, is reported as mobile, and so
        // isMobileNetwork is true for it as well.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static boolean isMobileNetwork(Context context) {
        return getNetWorkType(context) == TYPE_MOBILE;
    }

    public static int getUserNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // The subtype is read only for non-WiFi connections. LTE alone gives 4 and the listed 2G
        // types give 2. Every other value, including NETWORK_TYPE_UNKNOWN and non-cellular
        // connections, gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
