/*
 * Helpers for YSX screens: lenient parsing of numbers and JSON, time and width formatting, toasts,
 * URL decoding, and the encrypted record key built from the logged-in YSX user id.
 */
package com.seldaro.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URLDecoder;

public class YSXUtils {

    /**
     * 以 JSON 对象或数组开头时为 true
     */
    public static boolean isJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Only the first value is parsed, so "{}x" counts as JSON while "123" and "\"a\"" do
            // not.
            Object value = new JSONTokener(str).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析失败（null、空串、非数字）返回 0
     */
    public static int toInt(String str) {
        try {
            // Input is trimmed first, so " 42 " gives 42; "4.2" is not an int and gives 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 解析失败返回 0
     */
    public static double toDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * 秒数转 "mm:ss"，满一小时为 "h:mm:ss"，例如 125 -> "02:05"
     */
    public static String secToString(float sec) {
        // Negative values and NaN both become 0, giving "00:00"; 3725 gives "1:02:05".
        int total = sec > 0 ? (int) sec : 0;
        int hour = total / 3600;
        int minute = total % 3600 / 60;
        int second = total % 60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 接口返回的时长（秒数字符串）转显示文字
     */
    public static String formatDurtion(String duration) {
        // For example, "90" gives "01:30"; "90.5" fails toInt and shows "00:00".
        return secToString(toInt(duration));
    }

    /**
     * 字数按宽度算：ASCII 字符算 1，其它（汉字等）算 2
     */
    public static int calcTextSize(String str) {
        int size = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                // "ab中" gives 4; a character outside the BMP is two chars and counts 4.
                size += str.charAt(i) < 128 ? 1 : 2;
            }
        }
        return size;
    }

    /**
     * 交给录屏工具的 key：加密后的 YSX 用户 id；未登录 YSX 时为空串
     */
    public static String getYSXRecordKey() {
        int ysxUserId = AppEngine.getInstance().getSettings().getYsxUserId();
        // Ids of 0 or below are treated as not logged in.
        if (ysxUserId <= 0) {
            return "";
        }
        // If encryption fails, CyptoUtils returns the plain id string.
        return CyptoUtils.encode(String.valueOf(ysxUserId));
    }

    /**
     * 解码失败时原样返回
     */
    public static String urlDecode(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            // Form decoding, so "+" also becomes a space.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }
}
