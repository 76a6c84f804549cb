/*
 * Builds the base server address and hands request messages to background tasks. getServerURL
 * chooses the IP in this order: a cached IP from a background DNS lookup, then the IP stored in
 * settings, then a built-in default. It then appends the fixed port, unless a test-server type in
 * settings replaces the whole address. addTask wraps a RestMsg in the task class for the chosen
 * method and queues it on the shared thread pool.
 */
package com.seldaro.yxgl.communication;

import android.os.SystemClock;
import android.text.TextUtils;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.task.GetTask;
import com.seldaro.yxgl.communication.task.JsonPostTask;
import com.seldaro.yxgl.communication.task.PostTask;
import com.seldaro.yxgl.communication.task.Task;
import com.seldaro.yxgl.communication.task.ThreadPoolService;
import com.seldaro.yxgl.engine.AppEngine;

import java.net.InetAddress;

public class RestClient {

    private final static String HTTP_PRIX = "http://";
    private final static String HOST = "app.server.example";
    private final static String TEST_AD_HOST = "http://ad.server.example/open/app";
    private final static String AD_HOST = "";
    private final static String WG_PORT = "8568";
    /**
     * WG_IP is null until a background lookup in getServerURL succeeds. After that, getServerURL
     * and getCurrentIp return it without starting another lookup.
     */
    private static String DEFAULT_IP = "203.0.113.10";
    private static String WG_IP = null;

    public enum TaskMehod {
        GET,
        POST,
        JSON_POST
    }

    public static String getServerURL() {
        String s = HTTP_PRIX;

        // ip is read before the lookup thread starts. So even if the lookup finishes within the
        // 500 ms sleep, this call still falls back to settings or DEFAULT_IP. Only later calls see
        // the new WG_IP.
        String ip = WG_IP;
        /**
         * 1,使用默认域名指定端口
         * 2,默认域名解析失败使用默认IP地址指定端口
         */
        if (TextUtils.isEmpty(ip)){
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //默认使用请求地址特征就是走HOST
                        InetAddress addrs = InetAddress.getByName(HOST);
                        // This local variable shadows the HOST field. From here on, HOST means the
                        // resolved address text, not the host name.
                        String HOST = addrs.getHostAddress();
                        if (!TextUtils.isEmpty(HOST)) {
                            WG_IP = HOST;
                            Utils.debug("parse host to ip : " + WG_IP);
                            AppEngine.getInstance().getSettings().setServerIP(HOST);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
            // The caller is blocked for 500 ms on every call made while WG_IP is still empty.
            SystemClock.sleep(500);
        }

        if (TextUtils.isEmpty(ip)){
            ip = AppEngine.getInstance().getSettings().getServerIP();
        }
        if (TextUtils.isEmpty(ip)){
            ip = DEFAULT_IP;
        }
        s = s + ip;

        s = s + ":" + WG_PORT;

        int type = AppEngine.getInstance().getSettings().getTestServerUrlType();
        // Types 1 to 4 replace the whole address, port included. Any other non-zero type leaves
        // the normal address unchanged.
        if (type != 0){
            if (type == 1){
                s = "http://203.0.113.20:10000";
            }else if (type == 2){
                s = "http://10.8.2.228:10000";
            }else if (type == 3){
                s = "http://192.168.16.228:8588";
            }else if (type == 4){
                s = "http://192.168.16.228:8589";
            }
        }

        return s;
    }

    public static String getAdServerUrl() {
        return TEST_AD_HOST;
    }

    public static String getCurrentIp() {
        return TextUtils.isEmpty(WG_IP) ? DEFAULT_IP : WG_IP;
    }

    public static void addTask(TaskMehod mehod, RestMsg msg) {

        Task task;
        // A null method throws NullPointerException at this switch. Each of the three current enum
        // values has its own case, so the default branch is reached only by a value added later.
        switch (mehod) {
            case GET:
                task = new GetTask(msg);
                break;
            case POST:
                task = new PostTask(msg);
                break;
            case JSON_POST:
                task = new JsonPostTask(msg);
                break;
            default:
                task = new PostTask(msg);
                break;
        }
        ThreadPoolService.getInstance().execute(task);
    }
}
