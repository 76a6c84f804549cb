/*
 * Shared static helpers for logging, device and screen information, click throttling, keyboard and
 * toast display, string checks, file paths, tar extraction, bitmap resizing and reference-based
 * list lookup. A few helpers keep process-wide state in static fields: the screen size override,
 * the last accepted click time and the current global toast. Calls that show toasts or touch views
 * must run on a thread with a Looper, which toastDebugMsg arranges itself.
 */
package com.seldaro.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgl.lib.image.DeviceUtils;
import com.seldaro.yxgl.protocol.SendMessageHelper;
import com.seldaro.yxgllib.utils.CommonUtils;

import org.json.JSONObject;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class Utils {

	private static final String TAG = "Utils";

	/** 防重复提交时按钮禁用的时长 */
	private static final long SUBMIT_INTERVAL = 1000;

	/**
	 * 0 means unset; getScreenWidth and getScreenHeight then fall back to the system display
	 * metrics.
	 */
	private static int sScreenWidth;
	private static int sScreenHeight;
	/**
	 * One clock shared by every caller of isFastClick, so a click on one screen throttles clicks
	 * on another.
	 */
	private static long sLastClickTime;
	/**
	 * Kept so the next showGlobleToast call can cancel the toast still on screen.
	 */
	private static Toast sGlobleToast;

	/*************************************** 日志 *************************************/

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		// Logging only happens in dev builds.
		if (GlobalConfig.isDev()) {
			Log.d(tag, msg);
		}
	}

	/**
	 * 仅开发版弹出；可在任意线程调用
	 */
	public static void toastDebugMsg(final String msg) {
		debug(msg);
		if (GlobalConfig.isDev()) {
			// Posted to the main looper because Toast needs a Looper thread, which the caller's
			// thread may not have.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppEngine.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/*************************************** 设备 *************************************/

	/**
	 * 取不到（无权限、无电话功能）时返回空串，不返回 null
	 */
	public static String getIMEINum(Context context) {
		String imei = null;
		// Missing permission or a missing telephony service shows up as an exception here and is
		// only logged.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			debug("get imei exception, " + e.toString());
		}
		return imei == null ? "" : imei;
	}

	public static int dip2px(Context context, float dipValue) {
		return CommonUtils.dip2px(context, dipValue);
	}

	public static void setScreenSize(int width, int height) {
		sScreenWidth = width;
		sScreenHeight = height;
	}

	/**
	 * 未调用 setScreenSize 时取系统显示尺寸
	 */
	public static int getScreenWidth() {
		return sScreenWidth > 0 ? sScreenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return sScreenHeight > 0 ? sScreenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager or no active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * H5 页面取的基本信息（json）
	 */
	public static String getBaseInfo() {
		Context context = AppEngine.getInstance().getContext();
		JSONObject json = new JSONObject();
		// A failing put stops the sequence; the JSON is still returned with only the fields added
		// before the failure.
		try {
			json.put("gameid", AppEngine.getInstance().getAppConfig().getGameID());
			json.put("buildversion", SendMessageHelper.getVersion());
			json.put("systemversion", Build.VERSION.RELEASE);
			json.put("hw_machine", Build.MODEL);
			json.put("devicetoken", DeviceUtils.getDeviceId(context));
			json.put("imei", SendMessageHelper.getIMEI());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/*************************************** 点击 *************************************/

	/**
	 * 禁用 view 一段时间，防止重复提交
	 */
	public static void avoidDuplicateSubmit(final View view) {
		// Re-enabled through the view's own message queue after SUBMIT_INTERVAL.
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, SUBMIT_INTERVAL);
	}

	public static boolean isFastDoubleClick() {
		return isFastClick(SUBMIT_INTERVAL);
	}

	/**
	 * 距上一次（未被拦下的）点击不到 interval 毫秒时为 true; 时钟重新开始(新进程)时上一次不算
	 */
	public static boolean isFastClick(long interval) {
		long now = SystemClock.elapsedRealtime();
		// Example with interval 1000: last 10000 and now 10500 gives true and keeps 10000; now
		// 11200 gives false and stores 11200. If now is below the stored time, the click counts as
		// not fast.
		if (now >= sLastClickTime && now - sLastClickTime < interval) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	/*************************************** 软键盘 / 提示 *************************************/

	public static void hideSoftKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is used, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyBoard(View view) {
		// Focus is requested first because the soft input is shown for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 延迟 delay 毫秒再弹出，等界面布局完成; 页面可能在控件取到之前就调用(view 为空), 这时不弹
	 */
	public static void showSoftKeyBoardWithHandler(final View view, int delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					showSoftKeyBoard(view);
				}
			}
		}, delay);
	}

	/**
	 * 全局只保留一个 toast，新的替换旧的
	 */
	public static void showGlobleToast(String text, int gravity, int xOffset, int yOffset, int duration) {
		if (sGlobleToast != null) {
			// Cancelling the previous toast makes the new text replace it at once instead of
			// queuing behind it.
			sGlobleToast.cancel();
		}
		sGlobleToast = Toast.makeText(AppEngine.getInstance().getContext(), text, duration);
		sGlobleToast.setGravity(gravity, xOffset, yOffset);
		sGlobleToast.show();
	}

	/**
	 * 在 view 下方弹出提示，右边与宽 width 的输入框对齐
	 */
	public static void showToast(View view, int gravity, int resId, int duration, int width) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		Toast toast = Toast.makeText(view.getContext(), resId, duration);
		// With Gravity.RIGHT, a screen width of 1080, view x 100 and width 600 give an x offset of
		// 380, so the toast's right edge lands at 700 = 100 + 600. The y offset puts it just below
		// the view.
		toast.setGravity(Gravity.TOP | gravity, getScreenWidth() - location[0] - width,
				location[1] + view.getHeight());
		toast.show();
	}

	/*************************************** 包名 *************************************/

	public static String getPackageNameMatchered(Context context, String packageName) {
		return CommonUtils.getPackageNameMatchered(context, packageName);
	}

	/**
	 * 已安装的第三方应用中，名称包含 gameName 的包名；没有则为 null
	 */
	public static String getPackageNameMatcheredByGameName(Context context, String gameName) {
		if (TextUtils.isEmpty(gameName)) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		for (PackageInfo info : CommonUtils.getAllThirdPackageInfo(context)) {
			// The first match in list order wins, and contains is case-sensitive.
			if (info.applicationInfo.loadLabel(pm).toString().contains(gameName)) {
				return info.packageName;
			}
		}
		return null;
	}

	/*************************************** 字符串 *************************************/

	/**
	 * 按 RFC 3986 编码（空格为 %20），用于 OAuth 签名
	 */
	public static String urlEncode(String str) {
		if (str == null) {
			return "";
		}
		try {
			// URLEncoder produces form encoding, so "+", "*" and "%7E" are rewritten afterwards;
			// for example, "a b*~" becomes "a%20b%2A~".
			return URLEncoder.encode(str, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (Exception e) {
			return str;
		}
	}

	public static boolean hasChineseCharacter(String str) {
		return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	public static boolean isMobileNO(String str) {
		// Eleven digits starting with 1 and then 3–9: "13812345678" matches, "12812345678" does
		// not.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isQQ(String str) {
		// 5 to 12 digits with no leading zero.
		return str != null && str.matches("^[1-9]\\d{4,11}$");
	}

	public static boolean isEMail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static String md5(String str) {
		try {
			// A null str throws inside the try, so the result is null, the same as a digest
			// failure.
			return MD5.strMD5(str.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/*************************************** 文件 *************************************/

	/**
	 * url 最后一段（去掉 ? 之后的参数）作文件名；空 url 返回空串
	 */
	public static String getFileNameByUrlPath(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int index = name.indexOf('?');
		return index >= 0 ? name.substring(0, index) : name;
	}

	public static boolean isValideImage(String src) {
		// Only the scheme prefix is checked, and it is case-sensitive.
		return !TextUtils.isEmpty(src) && (src.startsWith("http://") || src.startsWith("https://"));
	}

	/**
	 * sdcard 为 true 时是外存根目录，否则是应用的 files 目录；不以 / 结尾
	 */
	public static String getPath(boolean sdcard) {
		if (sdcard) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return AppEngine.getInstance().getContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * 外存上应用的保存目录，以 / 结尾
	 */
	public static String getSDSaveDir() {
		// Built from the external storage root, for example "<root>/wbgl/".
		return getPath(true) + File.separator + "wbgl" + File.separator;
	}

	/**
	 * 保证 file 所在目录存在
	 */
	public static boolean ensurePath(File file) {
		File parent = file.getParentFile();
		// False only when the parent is missing and mkdirs fails, for example because a plain file
		// has that name.
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}

	/**
	 * 解开 tar 包（ustar 格式）到 targetPath 目录
	 */
	public static boolean untar(String tarFile, String targetPath) {
		InputStream in = null;
		try {
			File target = new File(targetPath);
			// A trailing separator is added so that a sibling directory such as "outX" does not
			// pass the prefix test for "out".
			String targetRoot = target.getCanonicalPath() + File.separator;
			in = new FileInputStream(tarFile);
			byte[] header = new byte[512];
			// Stops at end of stream or at a header whose first byte is 0, the zero block that
			// ends a tar archive. A stream that ends partway through a header also ends the loop.
			while (readFully(in, header) && header[0] != 0) {
				String name = tarString(header, 0, 100);
				// The ustar prefix field at offset 345 holds the leading directories of long
				// names.
				String prefix = tarString(header, 345, 155);
				if (!TextUtils.isEmpty(prefix)) {
					name = prefix + "/" + name;
				}
				// The size is octal; the "0" prefix lets an empty field parse as 0. For example,
				// "00000001750" gives 1000.
				long size = Long.parseLong("0" + tarString(header, 124, 12).trim(), 8);
				byte type = header[156];
				File out = new File(target, name);
				// An entry that resolves outside targetPath, such as "../x", makes the whole call
				// return false. Entries already written stay on disk.
				if (!(out.getCanonicalPath() + File.separator).startsWith(targetRoot)) {
					return false;
				}
				if (type == '5') {
					out.mkdirs();
				} else if (type == '0' || type == 0) {
					ensurePath(out);
					OutputStream os = new FileOutputStream(out);
					try {
						copy(in, os, size);
					} finally {
						os.close();
					}
				} else {
					copy(in, null, size);
				}
				// Data is stored in 512-byte blocks: size 1000 leaves 1000 % 512 = 488, so 24
				// bytes are skipped; size 1024 skips 0.
				long pad = (512 - size % 512) % 512;
				copy(in, null, pad);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String tarString(byte[] header, int offset, int length) {
		int end = offset;
		while (end < offset + length && header[end] != 0) {
			end++;
		}
		// Decoded with the platform default charset.
		return new String(header, offset, end - offset);
	}

	private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
		int read = 0;
		while (read < buffer.length) {
			int len = in.read(buffer, read, buffer.length - read);
			// Returns false when the stream ends before the buffer is full.
			if (len < 0) {
				return false;
			}
			read += len;
		}
		return true;
	}

	/**
	 * 从 in 读 size 个字节写到 os；os 为 null 时跳过
	 */
	private static void copy(InputStream in, OutputStream os, long size) throws IOException {
		byte[] buffer = new byte[8192];
		while (size > 0) {
			// The cast is within int range because the value is at most 8192.
			int len = in.read(buffer, 0, (int) Math.min(buffer.length, size));
			if (len < 0) {
				// A stream shorter than the size in the header fails the whole extraction through
				// untar's catch.
				throw new EOFException();
			}
			if (os != null) {
				os.write(buffer, 0, len);
			}
			size -= len;
		}
	}

	/*************************************** 图片 *************************************/

	/**
	 * 等比缩放到宽 width
	 */
	public static Bitmap scaleBitmByWidth(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() <= 0) {
			return null;
		}
		// The multiply is done in long to avoid int overflow, and the result is at least 1 pixel.
		// For example, 400x300 scaled to width 200 gives 150.
		int height = Math.max(1, (int) ((long) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 从左上角截取 width x height
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, int width, int height) {
		// The requested size is clamped to the bitmap's size, so an oversized request returns the
		// whole bitmap instead of throwing.
		return Bitmap.createBitmap(bitmap, 0, 0, Math.min(width, bitmap.getWidth()),
				Math.min(height, bitmap.getHeight()));
	}

	/*************************************** 列表 *************************************/

	/**
	 * 按引用（==）查找，找不到为 -1
	 */
	public static <T> int listIndexOf(List<T> list, T item) {
		for (int i = 0; i < list.size(); i++) {
			// Compared with ==, so a distinct object that is equals() to an element is not found.
			if (list.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 按引用（==）删除第一个
	 */
	public static <T> void listRemove(List<T> list, T item) {
		int index = listIndexOf(list, item);
		if (index >= 0) {
			// Removes by position, which avoids the remove(Object) overload and its equals()
			// matching.
			list.remove(index);
		}
	}
}
