/*
 * Wraps android.util.Log so that every level (v, d, i, w, e) prints only when GlobalConfig.isDev()
 * is true, and the overloads without a tag use the gamebox tag. Separately, f and writeToFile
 * write one line into a named file in the directory chosen by getStorePath, and this path does not
 * check the dev flag. getStorePath creates that directory on each call, so writers need no setup
 * first.
 */
package com.seldaro.yxgllib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.seldaro.yxgl.lib.GlobalConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class WLog {
    /**
     * Default tag for the single-argument overloads.
     */
    private static final String LOG_TAG = "gamebox";

    /** Whether file logging is enabled. */
    public static boolean LOG_FILE = false;

    /** The log file name. */
    public static String WB_LOG = "gamebox.log";

    /** The Constant LOG_PATH. */
    public static final String LOG_PATH = "/sdcard/gamebox/log";

    /**
     * When not in dev mode nothing is printed, although callers still build the message string.
     */
    public static void v(String tag, String msg) {
        if (GlobalConfig.isDev()) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable t) {
        if (GlobalConfig.isDev()) {
            Log.v(tag, msg, t);
        }
    }

    /**
     * Delegates so the dev check stays in one place for each level.
     */
    public static void v(String msg) {
        v(LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (GlobalConfig.isDev()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (GlobalConfig.isDev()) {
            Log.d(tag, msg, t);
        }
    }

    public static void d(String msg) {
        d(LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (GlobalConfig.isDev()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (GlobalConfig.isDev()) {
            Log.i(tag, msg, t);
        }
    }

    public static void i(String msg) {
        i(LOG_TAG, msg);
        if (LOG_FILE) {
        }
    }

    public static void w(String tag, String msg) {
        if (GlobalConfig.isDev()) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (GlobalConfig.isDev()) {
            Log.w(tag, msg, t);
        }
    }

    public static void w(String msg) {
        w(LOG_TAG, msg);
        if (LOG_FILE) {
        }
    }

    public static void e(String tag, String msg) {
        if (GlobalConfig.isDev()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (GlobalConfig.isDev()) {
            Log.e(tag, msg, t);
        }
    }

    public static void e(String msg) {
        e(LOG_TAG, msg);
        if (LOG_FILE) {

        }
    }

    public static void f(Context context, String msg, String file, boolean append) {
        writeToFile(context, msg, file, append);
    }

    /**
     * Overwrites the file, so each call leaves only this one line in it.
     */
    public static void f(Context context, String msg, String file) {
        writeToFile(context, msg, file, false);
    }

    public static void writeToFile(Context context, String msg, String file, boolean append) {
        BufferedWriter bw = null;
        try {
            // getStorePath has already created the directory, and FileWriter creates the file if
            // it is absent.
            bw = new BufferedWriter(new FileWriter(getStorePath(context) + "/" + file, append));
            // Each message ends with a CRLF line break.
            bw.write(msg + "\r\n");
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bw is still null if the FileWriter constructor threw, so close is skipped in that
            // case.
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 如果外存可写，优先使用外存的log目录
    public static String getStorePath(Context context) {
        // The internal files directory is the default and is kept when storage is mounted but not
        // writable.
        String path = context.getFilesDir().getAbsolutePath();

        // There are three outcomes: mounted and writable gives the external root plus LOG_PATH,
        // mounted but read-only gives the internal files directory, and not mounted gives the
        // internal files directory plus LOG_PATH.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 有SD卡挂载状态
            if (Environment.getExternalStorageDirectory().canWrite()) { // 有读写权限
                path = Environment.getExternalStorageDirectory().getPath() + LOG_PATH;
            }
        } else { // 没有SD卡挂载状态
            path = context.getFilesDir().getAbsolutePath() + LOG_PATH;
        }

        File file = new File(path);
        if (!file.exists()) {
            // The mkdirs result is not checked; if it fails, the FileWriter in writeToFile throws
            // and that exception is caught there.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
