/*
 * Static helpers for the app's UI and forum screens: time and duration text, HTML comment
 * snippets, bitmap decoding, sampling, rotation and JPEG/PNG saving, content-URI to file-path
 * resolution, installed-package queries, forum and group lookups, JavaScript call strings,
 * screenshot capture and push-message JSON parsing. Every method works only on its arguments,
 * except the lookups that read the AppEngine singleton (family data, settings, config) and the
 * image helpers that read screen metrics. No mutable static state is kept. The screenshot path is
 * the only split one: shoot captures the window on the calling thread, then hands the bitmap to
 * AppThreadPoolService, which writes it and reports through OnScreeeShotListener.
 */
package com.seldaro.yxgllib.utils;

import CSProtocol.CSProto;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.GroupStruct;
import CSProtocol.CSProto.MessageCenter;
import CSProtocol.CSProto.PicItem;
import CSProtocol.CSProto.StForumBlock;
import CSProtocol.CSProto.StForumUser;
import CSProtocol.CSProto.eAdvancedGroup;
import CSProtocol.CSProto.eBlockType;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.seldaro.common.Base64Coder;
import com.seldaro.common.MD5;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.image.ImageUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ChannelInfo;
import com.seldaro.yxgllib.data.PushDataInfo;
import com.seldaro.yxgllib.data.ThridPartInfo;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.manager.UploadImageManager;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Action codes for callers to compare against; no method in this class reads them.
	 */
	public static final int ACTION_REPLY = 1;
	public static final int ACTION_DEL = 2;
	public static final int ACTION_REPORT = 3;
	public static final int ACTION_CANCEL = 4;
	public static final int ACTION_SILENCE = 5;

	/**
	 * @param time
	 * @return
	 */
	public static String getReadableTime(Context context, long time) {
		// Unlike the second-based formatters below, time here is in milliseconds. The flags ask
		// for abbreviated month and weekday names with both date and time, laid out by the device
		// locale.
		String timeStr = DateUtils.formatDateTime(context, time,
				DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_TIME);

		return timeStr;
	}

	public static String getVideoDuration(long length) {
		StringBuilder sb = new StringBuilder();
		// length is in seconds and is split into whole minutes and leftover seconds, each
		// zero-padded to two digits: 125 gives "02:05". Minutes are never wrapped into hours, so
		// 6000 gives "100:00".
		long min = length / 60;
		long sec = length % 60;
		if (min < 10) {
			sb.append(0);
		}
		sb.append(min);

		sb.append(":");

		if (sec < 10) {
			sb.append(0);
		}

		sb.append(sec);

		return sb.toString();
	}

	public static int getHeadGroupFlag(Context context,
			List<eAdvancedGroup> userGroup) {
		// Stays -1 when no group in the list maps to a drawable, so callers can tell "no flag"
		// apart from a resource id.
		int res = -1;
		// 如果有多个标签，按官方、传奇、专家的优先级取一个
		int finalGroupId = 0;
		// Priority scan: OFFICIAL ends the loop at once, LEGENDARY always overwrites the current
		// pick, and EXPERT overwrites it only when the current value is not 3. So [EXPERT,
		// LEGENDARY] ends on LEGENDARY's number, and [LEGENDARY, EXPERT] keeps LEGENDARY only when
		// that number is 3.
		int sizeOfUserGroup = userGroup.size();
		for (int i = 0; i < sizeOfUserGroup; i++) {
			eAdvancedGroup tempForumUserGroup = userGroup.get(i);

			// 如果是官方达人指定退出循环
			if (tempForumUserGroup == eAdvancedGroup.ADVANCED_GROUP_OFFICIAL) {
				finalGroupId = tempForumUserGroup.getNumber();
				break;
			}
			if (tempForumUserGroup == eAdvancedGroup.ADVANCED_GROUP_LEGENDARY) {
				finalGroupId = tempForumUserGroup.getNumber();
				continue;
			}
			if (tempForumUserGroup == eAdvancedGroup.ADVANCED_GROUP_EXPERT) {
				if (finalGroupId != 3) {
					finalGroupId = tempForumUserGroup.getNumber();
				}
				continue;
			}
		}
		// 根据finalGroupId 设定 图片
		if (finalGroupId == 2) {
			res = context.getResources().getIdentifier(
					"icon_bbs_headflag_guan", "drawable",
					context.getPackageName());
		} else if (finalGroupId == 3) {
			res = context.getResources().getIdentifier(
					"icon_bbs_headflag_zhuan", "drawable",
					context.getPackageName());

		} else if (finalGroupId == 4) {
			res = context.getResources().getIdentifier(
					"icon_bbs_headflag_shen", "drawable",
					context.getPackageName());

		}
		return res;
	}

	public static String getFormatTime(Context context, int unixTimeStamp) {
		// Default long form: any date older than a day shows month, day and time of day.
		return getFormatTime(context, unixTimeStamp, false);
	}

	public static String getCommnet(String comments) {
		String key = "##";
		// Splits "name##text" at the first "##". For "Tom##hi" the index is 3, username is "Tom",
		// and the comment starts at 3+2=5, giving "hi".
		int usernameIndex = comments.indexOf(key);
		String username = "";
		String userComment = "";
		if (usernameIndex != -1) {
			username = comments.substring(0, usernameIndex);
		}
		// When "##" is missing the index is -1, so this test still passes and the comment becomes
		// everything after the first character. The username stays empty, though, so the method
		// returns "". Input ending in "##" also returns "".
		if ((key.length() + usernameIndex) < comments.length()) {
			userComment = comments.substring(key.length() + usernameIndex,
					comments.length());
		}
		if (!TextUtils.isEmpty(userComment) && !TextUtils.isEmpty(username)) {
			return getCommnet(username, userComment);
		}
		return "";
	}
	
	public static String getRelyComment(Context context, String comment) {
		// Prepends the localized reply prefix to the raw comment; no separator is added.
		return context.getResources().getString(R.string.article_reply) + comment;
	}
	
	public static String getRelyComment(Context context, String comment, String toNickName) {
		// The article_reply_at resource must hold one %s, which receives the target nickname.
		String userName = String.format(context.getResources().getString(R.string.article_reply_at), toNickName);
		return userName + comment;
	}

	/**
	 * Font tags for getCommnet: a dark color for the author name and a gray color for the body.
	 */
	private static final String COLOR_BLACK_START = "<font color=\"#454545\">";
	private static final String COLOR_GRAY_START = "<font color=\"#999999\">";
	private static final String COLOR_END = "</font>";

	public static String getCommnet(String usrname, String content) {
		// Builds HTML such as <font ...>Tom：</font><font ...>hi</font>, with a full-width colon
		// after the name. Neither argument is escaped.
		StringBuffer sb = new StringBuffer();
		sb.append(COLOR_BLACK_START);
		sb.append(usrname);
		sb.append("：");
		sb.append(COLOR_END);
		sb.append(COLOR_GRAY_START);
		sb.append(content);
		sb.append(COLOR_END);
		return sb.toString();
	}

	public static String getCommentTips(Context context, int commentCount) {
		// Zero gets its own wording; any other count, negative included, goes into the
		// home_comment format.
		if (commentCount == 0) {
			return context.getString(R.string.home_no_comment);
		}
		return String.format(context.getString(R.string.home_comment),
				commentCount);
	}

	/**
	 * @param context
	 * @param unixTimeStamp
	 *            秒级时间戳
	 * @return
	 */
	public static String getRealFormatTime(Context context, long unixTimeStamp) {
		// The timestamp is in seconds and becomes milliseconds here; the text always shows month,
		// day, hour and minute in the default zone, with no relative wording.
		Date dt = new Date(unixTimeStamp * 1000L);
		String formatted = new SimpleDateFormat("MM-dd HH:mm", Locale
				.getDefault()).format(dt);
		return formatted;
	}


	/**
	 * @param context
	 * @param unixTimeStamp
	 *            秒级时间戳
	 * @param shortMode
	 *            true:到天为止 false:到分钟
	 * @return
	 */
	public static String getFormatTime(Context context, int unixTimeStamp,
			boolean shortMode) {
		String text;

		try {
			// UTC时间秒
			int utc = (int) (System.currentTimeMillis() / 1000);
			// 计算间隔分钟
			int dis = (utc - unixTimeStamp) / 60;

			if (dis <= 5) { // 小于5分钟
				text = context.getString(R.string.time_5min);
			} else if (dis < 60) { // 小于1小时且大于5分钟,显示x分钟前
				// replaceAll swaps every "m" character in the template for the number. With 42
				// minutes elapsed, each "m" in time_min becomes "42".
				text = context.getString(R.string.time_min).replaceAll("m",
						dis + "");
			} else if (dis < 24 * 60) { // 小于一天且大于1小时,显示x小时前
				// Hours are truncated: 150 minutes gives 150/60 = 2, and every "h" in time_h
				// becomes "2".
				text = context.getString(R.string.time_h).replaceAll("h",
						dis / 60 + "");
			} else { // 大于1天，显示日期
				// Multiplying by 1000L widens to long first; int seconds times an int 1000 would
				// overflow for present-day timestamps.
				Date dt = new Date(unixTimeStamp * 1000L);
				String formatted;

				if (shortMode) // 短模式
				{
					formatted = new SimpleDateFormat("MM-dd", Locale
							.getDefault()).format(dt);
				} else {
					formatted = new SimpleDateFormat("MM-dd HH:mm", Locale
							.getDefault()).format(dt);
				}

				text = formatted;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing string resource, yields an empty label instead of an
			// exception.
			text = "";
		}

		return text;
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The + 0.5f makes the int cast round to nearest for positive values: 3dp at density 1.5
		// is 4.5, plus 0.5 is 5.0, so 5px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static void share(Activity act, String content) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				act.getString(R.string.share_title));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		// NEW_TASK is set on the inner send intent. The chooser is titled with the activity's
		// title, not with share_title, which only fills EXTRA_SUBJECT.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(Intent.createChooser(intent, act.getTitle()));
	}

	/**
	 * 根据图片路径加载图片
	 */
	public static Bitmap getBitmapFromPath(String filePath) {
		return getBitmapFromPath(filePath, null);
	}

	public static Bitmap getBitmapFromPath(String filePath, BitmapFactory.Options options) {
		// Decode failures, OutOfMemoryError included, are swallowed, so null is the only failure
		// signal to the caller.
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
		}

		return bm;
	}

	public static void compressImage(Context context, String srcPath,
			String savePath, int quality) {
		// Two-pass decode. The first pass, with inJustDecodeBounds, fills outWidth and outHeight
		// without allocating pixels; the second pass decodes at the sample size worked out from
		// those bounds and the screen size.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读取图片尺寸
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = context.getResources().getDisplayMetrics().heightPixels;// 屏幕高度
		float ww = context.getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Only the longer side is compared with the matching screen side, and the ratio is
		// truncated: a 3000x2000 image on a 1080-px-wide screen gives 3000/1080 = 2.77, so 2.
		// Square images take neither branch and decode at full size.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int)  (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int)  (newOpts.outHeight / hh);

		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);

		// 压缩并写入文件
		FileOutputStream out = null;
		try {

			// With no savePath the re-encoded JPEG overwrites the source file in place.
			if (savePath != null) {
				out = new FileOutputStream(savePath);
			} else {
				out = new FileOutputStream(srcPath);
			}

			// quality is the JPEG quality, 0 to 100. Any failure while opening or writing is
			// logged and not passed on.
			bitmap1.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// The stream is flushed and closed even after a failed compress, so a partly written
			// file may be left behind.
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void compressImageAndDegreeImage(Context context, String srcPath,
			String savePath, int quality) {
		// Same sizing as compressImage, then the pixels are rotated upright from the EXIF
		// orientation before re-encoding, because the saved JPEG no longer carries the original
		// orientation handling.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读取图片尺寸
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = context.getResources().getDisplayMetrics().heightPixels;// 屏幕高度
		float ww = context.getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int)  (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int)  (newOpts.outHeight / hh);

		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
		// Undecodable input returns before any file is opened, so the target is left untouched.
		if (bitmap1 == null) {
			return;
		}
		
		// 按EXIF方向信息旋转图片
		int degree = 0;
		try {

			ExifInterface exif = new ExifInterface(srcPath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A 0-degree matrix still goes through createBitmap. For 90 or 270 degrees the output
		// width and height swap; filter=true smooths the resampling.
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap bitmapResult = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(),
				bitmap1.getHeight(), matrix, true);

		// 压缩并写入文件
		FileOutputStream out = null;
		try {

			if (savePath != null) {
				out = new FileOutputStream(savePath);
			} else {
				out = new FileOutputStream(srcPath);
			}

			bitmapResult.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将图片填充满所给宽度
	 * 
	 * @param width
	 * @return
	 */
	public static Bitmap getRepeateImage(int width, Bitmap src) {
		// How many whole copies fit: width 250 and a 100-px-wide source give 2 copies, drawn at
		// x=0 and x=100. Columns 200 to 249 of the new ARGB bitmap are never drawn and keep their
		// initial transparent pixels.
		int radio = width / src.getWidth();

		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < radio; i++) {
			canvas.drawBitmap(src, i * src.getWidth(), 0, null);
		}

		return bitmap;
	}

	/**
	 * 从文本中抓取Url
	 * 
	 * @param src
	 * @return
	 */
	public static String parseUrl(String src) {
		String s = null;
		if (!TextUtils.isEmpty(src)) {
			// Takes the text from the first "http" up to, but not including, the next double
			// quote. It suits quoted attribute values; if either marker is missing the result is
			// null.
			int start = src.indexOf("http");
			if (start >= 0) {
				int end = src.indexOf('"', start);
				if (end >= 0) {
					s = src.substring(start, end);
				}
			}
		}

		return s;
	}

	/**
	 * 一个时间是否是今天
	 * 
	 * @param time
	 * @return true表示是今天，false表示不是今天
	 */
	public static boolean isToday(long time) {
		// Both instants are rendered as yyyyMMdd in the default zone and locale, so "today" means
		// the same local calendar day. time is in milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale
				.getDefault());

		Date parm = new Date(time);
		Date today = new Date();

		String parmStr = format.format(parm);
		String todayStr = format.format(today);

		return parmStr.equals(todayStr);
	}

	/**
	 * 一个时间是否在当前时间之后
	 * 
	 * @param time
	 * @return true表示在当前时间之后，false表示不在之后
	 */
	public static boolean isAfterOfToday(long time) {
		// Strictly later than now; an equal millisecond returns false. time is in milliseconds.
		Date parm = new Date(time);
		Date today = new Date();

		return parm.after(today);
	}

	public static String saveToSystemPic(Context context, Bitmap bmp,
			String fileName) {

		// insertImage stores the bitmap in the media store and returns its content URI as a
		// string, or null if the insert fails.
		String url = MediaStore.Images.Media.insertImage(
				context.getContentResolver(), bmp, fileName, "");
		// Requests a media scan of the external storage root after the insert.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + Environment.getExternalStorageDirectory())));

		return url;
	}

	/**
	 * 返回匹配到的应用程序的包名
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static String getPackageNameMatchered(Context context,
			String packageName) {
		// packageName is used as a regular expression, not a literal. With find(), a partial match
		// is enough, so "game" matches any package containing "game", and dots match any
		// character.
		if (!TextUtils.isEmpty(packageName)) {
			String result = null;
			List<PackageInfo> packages = getAllThirdPackageInfo(context);
			Pattern pattern = null;
			Matcher matcher = null;

			for (PackageInfo packageInfo : packages) {
				// The first non-system package whose name matches wins; iteration order comes from
				// the package manager.
				pattern = Pattern.compile(packageName);
				matcher = pattern.matcher(packageInfo.applicationInfo.packageName);
				
				if(matcher.find()){
					result = packageInfo.applicationInfo.packageName;
					break;
				}
			}

			return result;
		}
		return null;
	}

	/**
	 * 获得所有第三方App的包信息
	 * 
	 * @param context
	 * @return
	 */
	public static List<PackageInfo> getAllThirdPackageInfo(Context context) {
		List<PackageInfo> packages = new ArrayList<PackageInfo>();

		// Flags 0 means no extra package details are requested; only applicationInfo.flags and
		// packageName are read.
		List<PackageInfo> temps = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : temps) {
			// Only display the non-system app info
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packages.add(packageInfo);
			}
		}

		return packages;
	}

	public static void startApplication(Context context, String packgeName) {
		Intent intent;
		try {
			// getLaunchIntentForPackage yields null for packages without a launcher activity; in
			// that case nothing happens. Other failures are only logged.
			intent = context.getPackageManager().getLaunchIntentForPackage(
					packgeName);
			if (intent != null) {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断字符串中是否包含汉字及全角符号，true表示包含，false表示不包含。
	 * 
	 * @param str
	 * @return true(字符串中包含汉字及全角符号)false(字符串中非汉字及全角符号)
	 */
	public static boolean containsFullWidthChar(String str) {
		boolean result = false;
		if (str != null) {
			// Compares the char count with the encoded byte count in the platform default charset.
			// Any char taking more than one byte makes them differ: in UTF-8 "ab" is 2 chars and 2
			// bytes (false), while "a中" is 2 chars and 4 bytes (true).
			int strLenth = str.length();
			int bytLenth = str.getBytes().length;
			if (bytLenth != strLenth) {
				result = true;
			}
		}

		return result;
	}

	public static String processPassword(String password) {
		String md5 = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			byte[] buffer = password.getBytes("UTF-8");
			digest.update(buffer);

			// Base64.DEFAULT appends a line break, which the next line strips. The 16-byte digest
			// becomes a 24-character string with padding. On any exception the result is "".
			byte[] md5Buffer = Base64.encode(
					MessageDigest.getInstance("MD5").digest(digest.digest()),
					Base64.DEFAULT);
			md5 = new String(md5Buffer, "UTF-8");
			md5 = md5.replace("\n", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	public static String getWanBaDouDanHint(Context context, int score,
			int goldCoins) {

		StringBuffer sb = new StringBuffer();
		// Each part appears only when positive. With a zero score and coins above zero, the result
		// starts with a bare newline.
		if (score > 0) {
			sb.append(String.format(context.getString(R.string.exp_add), score));
		}

		if (goldCoins > 0) {
			sb.append("\n");
			sb.append(String.format(context.getString(R.string.wanbadan_add),
					goldCoins));
		}

		return sb.toString();
	}

	public static String getPath(Uri imageUri, Activity activity) {
		// 获取图片路径
		String imgPath = imageUri.getPath();

		// The URI path is used directly when a file exists there; otherwise the media store
		// resolves it.
		File iconFile = new File(imgPath);
		if (!iconFile.exists()) {
			imgPath = CommonUtils.getRealPathFromURI(imageUri, activity);
		}

		return imgPath;
	}

	public static String getRealPathFromURI(Uri contentUri, Activity activity) {
		String realPath = null;

		// Resolution order: the URI path as a file on disk, then the DATA column of the media
		// store, then, for file: URIs when the query gives no cursor, the decoded path with the
		// storage root applied.
		File file = new File(contentUri.getPath());
		if (file.exists()) {
			realPath = contentUri.getPath();
		} else {

			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to the activity's lifecycle, which is why it is never
			// closed here.
			Cursor cursor = activity.managedQuery(contentUri, proj, // Which
																	// columns
																	// to
																	// return
					null, // WHERE clause; which rows to return (all rows)
					null, // WHERE clause selection arguments (none)
					null); // Order-by clause (ascending by name)
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row is read; an empty result leaves realPath null.
				cursor.moveToFirst();
				if (cursor.getCount() != 0) {
					realPath = cursor.getString(column_index);
				}
			} else {
				// With no cursor, only file: URIs are rewritten; any other scheme yields an empty
				// string instead of null.
				if (0 == contentUri.getScheme().compareTo("file")) {
					String rPath = contentUri.toString().replace("file://", "");
					realPath = resolveSdPath(rPath);
				} else {
					realPath = "";
				}
			}
		}

		return realPath;
	}

	/**
	 * 判断路径中是否包含了SD路径 ，如果无则加上,同时解码路径
	 * 
	 * @param path
	 * @return
	 */
	private static String resolveSdPath(String path) {
		if (TextUtils.isEmpty(path)) {

		}
		// Adds the external storage root in front of paths given as /sdcard/..., then URL-decodes
		// the result.
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String rPath = path;

		if (path.startsWith(sdcardPath)) {
			rPath = path;
		} else if (path.startsWith("/sdcard")) {
			// The "/sdcard" part is cut from the storage root before prefixing. With a root of
			// /mnt/sdcard, the path /sdcard/a.jpg becomes /mnt + /sdcard/a.jpg =
			// /mnt/sdcard/a.jpg.
			rPath = sdcardPath.replace("/sdcard", "") + rPath;
		}

		try {
			// Percent escapes and '+' are decoded, so %20 and + both become spaces. An unsupported
			// charset leaves the path encoded.
			rPath = URLDecoder.decode(rPath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return rPath;
	}

	// 图片路径字符串截取的正则表达式
	private static final String LOCAL_IMAGEPATH_PATTERN = "(/.*?(jpg|JPG|png|PNG|jpeg|JPEG))";

	/**
	 * 获取文件中含的图片路径
	 * 
	 * @param text
	 * @return
	 */
	public static List<String> getImagePath(String text) {
		List<String> pathList = new ArrayList<String>();

		// Returns every non-overlapping match in order. Text without a match gives an empty list,
		// never null.
		Pattern pattern = Pattern.compile(LOCAL_IMAGEPATH_PATTERN);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			pathList.add(matcher.group());
		}

		return pathList;
	}

	/**
	 * 判断一个图片路径是否合法的路径
	 * 
	 * @param imagePath
	 * @return
	 */

	public static boolean isImagePath(String imagePath) {
		// find() accepts a match anywhere, so a string counts as an image path if any part of it
		// has the shape.
		Pattern pattern = Pattern.compile(LOCAL_IMAGEPATH_PATTERN);
		Matcher matcher = pattern.matcher(imagePath);

		if (matcher.find()) {
			return true;
		}

		return false;
	}

	public static void parseContent(Context context, EditText editText) {
		// Turns each local image path typed in the editor into an inline picture, so the text
		// keeps the path while the view shows the image.
		Editable et = editText.getText();
		String text = et.toString();
		if (!TextUtils.isEmpty(text)) {
			List<String> imagePathList = getImagePath(text);

			// 处理图片
			for (int i = 0; i < imagePathList.size(); i++) {
				String imagePath = imagePathList.get(i);
				// indexOf finds the first occurrence, so when the same path appears twice each
				// pass targets that first occurrence again.
				int start = text.indexOf(imagePath);

				// Paths that do not exist on disk stay as plain text.
				if (new File(imagePath).exists()) {
					Bitmap originalBitmap = ImageUtils.getBitmap(imagePath,
							ImageUtils.ImageProcessType.READ, true,
							100);
					SpannableString spanString = getBitmapMime(context,
							originalBitmap, imagePath);

					// The replacement text is the path itself, carrying only a span, so the length
					// does not change and offsets from the original string stay valid for later
					// paths.
					et.replace(start, start + imagePath.length(), spanString);
				}
			}
		}
	}

	public static SpannableString getBitmapMime(Context context, Bitmap pic,
			String path) {
		// The span covers the whole path, and EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
		// from joining the image.
		SpannableString ss = new SpannableString(path);
		ImageSpan span = new ImageSpan(context, pic);
		ss.setSpan(span, 0, path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	private void insertIntoEditText(EditText editText, SpannableString ss) {

		// Starts a new line when the editor is not empty, inserts the spanned text at the cursor,
		// moves the caret past it and adds a trailing newline.
		Editable et = editText.getText();
		if (!TextUtils.isEmpty(et.toString())) {
			et.append("\n");
		}
		int start = editText.getSelectionStart();
		et.insert(start, ss); // 把内容插入到editText中
		editText.setText(et);
		editText.setSelection(ss.length() + start);
		editText.append("\n");

	}

	public static String getImageLoaderPath(String path) {

		// Adds the file: scheme so that the image loader treats the value as a local file.
		return "file://" + path;
	}

	/**
	 * 替换帖子内容
	 * 
	 * @param content
	 * @return
	 */
	public static String replaceArticleContent(String content, String keyword,
			List<String> picUrls) {
		// Null or empty picUrls returns content unchanged.
		if (picUrls == null || picUrls.size() == 0) {
			return content;
		}

		for (int i = 0; i < picUrls.size(); i++) {
			String picUrl = picUrls.get(i);

			// keyword is a format pattern given the 1-based index: with "[img%d]" the first URL
			// becomes "[img1]" and the second "[img2]". Every occurrence of each URL is replaced.
			String replacement = String.format(keyword, i + 1);

			content = content.replace(picUrl, replacement);
		}
		return content;
	}

	/**
	 * 获取BitMap对象
	 * 
	 * @param imagePath
	 *            String
	 * @return Bitmap
	 */
	@SuppressLint("NewApi")
	public static Bitmap getBitmap(String imagePath) {
		Bitmap bm = null;
		// Two-pass decode: bounds first, then pixels at a sample size aimed at half the screen
		// width and height.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, opts);

		// Sizing targets half of each screen dimension, read from Utils.
		opts.inSampleSize = calculateInSampleSize(opts,

		Utils.getScreenWidth() / 2,

		Utils.getScreenHeight() / 2);

		opts.inJustDecodeBounds = false;

		try {

			bm = BitmapFactory.decodeFile(imagePath, opts);

		} catch (OutOfMemoryError e) {

		} catch (Exception e) {
		}

		return bm;

	}

	@SuppressLint("NewApi")
	private static long getBimapSize(Bitmap bitmap) {

		// getByteCount exists from API 12; on older devices rowBytes times height gives the same
		// total.
		if (Build.VERSION.SDK_INT >= 12) {

			return bitmap.getByteCount();

		}

		return bitmap.getRowBytes() * bitmap.getHeight();

	}

	/**
	 * 根据给的图片大小返回一个合适的图片缩放比例
	 * 
	 * @param opts
	 *            BitmapFactory.Options
	 * @param reqWidth
	 *            int
	 * @param reqHeight
	 *            int
	 * @return int
	 */
	private static int calculateInSampleSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {

		// Example: a 4000x3000 image with a 540x960 request gives heightRatio 3000/960 = 3 and
		// widthRatio 4000/540 = 7, so 3. When only one side is over its limit, the other ratio is
		// 0 and 0 is returned, which BitmapFactory treats like 1.
		int simpleSize = 1;
		// 获得原始图片的宽高
		int width = opts.outWidth;
		int height = opts.outHeight;

		// 计算缩放的比例，由于是固定比例（高宽比）缩放，

		// 只需要获得高或宽中的一个数据就可以了
		if (height > reqHeight || width > reqWidth) {
			// 分别求出宽高缩放的比例
			int heightRatio = Math.round(height / reqHeight);
			int widthRatio = Math.round(width / reqWidth);
			// 比较高宽比，取较小者作为缩放宽高的比例
			simpleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			return simpleSize;
		}
		// 如果不需要缩放，其比例为1
		return simpleSize;

	}

	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		double w = options.outWidth;

		double h = options.outHeight;

		// lowerBound is the least factor that fits the pixel budget; upperBound is the largest
		// factor that keeps the shorter side at or above minSideLength. Example: 2000x1000 with a
		// 500000-pixel budget gives ceil(sqrt(4)) = 2; with minSideLength 250 the upper bound is
		// min(8, 4) = 4. -1 means no limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));

		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the side constraint would allow less sampling than the pixel budget needs, the
		// budget wins.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		// With both limits present, the upper bound is returned, so the image is sampled as hard
		// as the side constraint allows.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {

			return 1;

		} else if (minSideLength == -1) {

			return lowerBound;

		} else {

			return upperBound;

		}

	}

	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		int initialSize = computeInitialSampleSize(options, minSideLength,

		maxNumOfPixels);

		int roundedSize;

		// Small factors are rounded up to a power of two: 3 becomes 4 and 5 becomes 8.
		if (initialSize <= 8) {

			roundedSize = 1;

			while (roundedSize < initialSize) {

				roundedSize <<= 1;

			}

		} else {

			// Larger factors are rounded up to a multiple of 8: 10 becomes 16 and 17 becomes 24.
			roundedSize = (initialSize + 7) / 8 * 8;

		}

		return roundedSize;

	}

	/**
	 * Target sizes in pixels, passed as resize dimensions by the thumbnail URL helpers near the
	 * end of this class.
	 */
	public static final int DETAIL_PIC_WIDHT = 680;
	public static final int DETAIL_PIC_HEIGHT = 680;
	public static final int MORE_PIC_WIDHT = 160;
	public static final int MORE_PIC_HEIGHT = 160;

	public static final int ONE_PIC_WIDTH = 500;
	public static final int ONE_PIC_HEIGHT = 500;
	private static final int MAX_ZOON_IN = 5;

	/**
	 * JPEG quality used by getUploadPicByteArray.
	 */
	private static final int INIT_COMPRESS = 60;

	private static final int MAX_PIC_SIZE = 1024 * 1024;

	public static byte[] getUploadPicByteArray(Bitmap bm) {

		byte[] bytes = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Always JPEG at quality 60; alpha is lost and the bytes are not checked against any
			// size limit here.
			bm.compress(Bitmap.CompressFormat.JPEG, INIT_COMPRESS, out);
			bytes = out.toByteArray();

		} catch (OutOfMemoryError e) {
			// Running out of memory while encoding yields null instead of a partial array.
			bytes = null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}

		return bytes;
	}

	public static String getPicName(int artileId, int postion) {
		StringBuffer sb = new StringBuffer();
		// Builds "articleId_position.jpg": article 12, position 3 gives "12_3.jpg".
		sb.append(artileId);
		sb.append("_");
		sb.append(postion);
		sb.append(JPG_SUBFEX);

		return sb.toString();
	}

	private static final String JPG_SUBFEX = ".jpg";
	private static final String JPEG_PREX = ".jpeg";

	private static final int LEVEL_ONE = 1;
	private static final int LEVEL_TWO = 2;
	private static final int LEVEL_THREE = 3;
	private static final int LEVEL_FOUR = 4;
	private static final int LEVEL_FIVE = 5;

	public static String getPicName(String url) {
		String s = url.trim();

		// Everything after the last '/' after trimming. A query string stays attached, and a URL
		// with no slash is returned whole.
		int lastSegment = s.lastIndexOf("/");

		if (lastSegment != -1) {
			s = s.substring(lastSegment + 1);
		}

		return s;
	}

	public static int getBlockId(int gameId, eBlockType type) {

		int blockId = 0;

		// Looks in the game's family data for the first forum block of the given type; 0 means no
		// family or no such block.
		FamilyStruct familyStrut = AppEngine.getInstance()
				.getFamilyDataManager().getFamilyStruct(gameId);

		if (familyStrut != null) {
			for (int i = 0; i < familyStrut.getForumBlocksList().size(); ++i) {
				if (familyStrut.getForumBlocksList() != null) {
					StForumBlock stForumBlock = familyStrut.getForumBlocksList()
							.get(i);
					// Returns on the first match, so duplicate block types resolve to the earliest
					// one in the list.
					if (stForumBlock.getBlockType() == type) {
						return stForumBlock.getBlockId();
					}

				}
			}

		}

		return blockId;

	}

	public static String getGameLogo(int parentGameId) {
		// Empty string, not null, when the game has no family data.
		FamilyStruct familyStrut = AppEngine.getInstance()
				.getFamilyDataManager().getFamilyStruct(parentGameId);
		if (familyStrut != null) {
			return familyStrut.getGameLogoUrl();
		}
		return "";

	}

	public static Bitmap getBitmapByByteArray(String thumbPic) {
		try {
			if (!TextUtils.isEmpty(thumbPic)) {
				String rs = new String(thumbPic.getBytes(), "utf-8");

				// The string is Base64-decoded and then decoded as an image. Bad Base64 or image
				// bytes, or any exception, give null, just as an empty input does.
				byte[] byteArrayResponse = com.seldaro.common.Base64Coder
						.decode(rs);
				Bitmap bm = BitmapFactory.decodeByteArray(byteArrayResponse, 0,
						byteArrayResponse.length);

				return bm;
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * 根据用户信息，选择用户显示的名称
	 * 
	 * @param userinfo
	 * @return
	 */
	public static String getUserName(Context context,
			StForumUser userinfo, boolean needMaohao) {

		String name = "";
		String maohao = "：";
		// A missing username falls back to the username_tips format filled with the numeric user
		// id. A full-width colon is appended when needMaohao is set.
		if (TextUtils.isEmpty(userinfo.getUserName())) {
			if (needMaohao) {
				name = String.format(context.getResources().getString(
						R.string.username_tips), userinfo
						.getUserId()) + maohao;
			} else {
				name = String.format(context.getResources().getString(
						R.string.username_tips), userinfo
						.getUserId() + "");
			}
		} else {
			if (needMaohao) {
				name = userinfo.getUserName() + maohao;
			} else {
				name = userinfo.getUserName();
			}
		}

		return name;
	}

	/**
	 * 从指定的消息串中得到用户可以发表评论的游戏类别
	 * 
	 * @param channleText
	 * @return
	 */
	public static ArrayList<ChannelInfo> getGoodsChanel(String channleText) {

		ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
		// Expects "id:name" pairs joined by '#': "1:A#2:B" yields two ChannelInfo entries. Pieces
		// without a ':' are skipped.
		String[] channls = channleText.split("#");
		for (String s : channls) {
			String[] keys = s.split(":");
			if (keys != null && keys.length >= 2) {
				ChannelInfo info = new ChannelInfo();
				// A non-numeric id throws NumberFormatException to the caller, and no partial list
				// is returned.
				info.channleId = Integer.parseInt(keys[0]);
				info.channelName = keys[1];
				list.add(info);
			}
		}

		return list;
	}

	public static String replaceAllNewLineWord(String content) {
		// Makes plain text display as HTML: newlines become line-break tags and every space
		// becomes a non-breaking space, so runs of spaces survive.
		content = content.replaceAll("\n", "<br/>");
		content = content.replaceAll(" ", "&nbsp;");

		return content;
	}

	public static String getImageSizeText(Context context, long bytes) {
		String photoCahceSizeText;
		if (bytes > 0 && bytes < 1024 * 1024) {
			// The long division runs before the float conversion, so fractions are lost: 1536
			// bytes gives 1536/1024 = 1, shown as 1 KB, and 1.5 MB shows as 1 MB.
			float size = bytes / 1024;
			photoCahceSizeText = String.format(context.getResources()
					.getString(R.string.current_cache_count_k), size);
		} else if (bytes >= 1024 * 1024) {
			float size = bytes / (1024 * 1024);
			photoCahceSizeText = String.format(context.getResources()
					.getString(R.string.current_cache_count_m), size);
		} else {
			// Zero or negative byte counts are shown as 0 in the KB format.
			photoCahceSizeText = String.format(context.getResources()
					.getString(R.string.current_cache_count_k), 0f);
		}
		return photoCahceSizeText;
	}
	
	public static String getPrivacyUserName(String userName){
		String result = "";
		if(TextUtils.isEmpty(userName)){
			return result;
		}else{
			// Only the first 7 characters are kept before masking, so long names all look the same
			// length: "Alexander" becomes "Alexand" and then "A*****d".
			if (userName.length() > 7) {
				userName = userName.substring(0, 7);
			}
			
			if(userName.length() == 1){
				return "*";
			}else if(userName.length() == 2){
				// Two-character names keep the first character only; one-character names become a
				// single asterisk.
				return userName.charAt(0) + "*";
			}else{
				StringBuffer sb = new StringBuffer();
				String startChar = userName.substring(0, 1);
				String endChar = userName.substring(userName.length() - 1);
				
				sb.append(startChar);
				// Every character between the first and the last is masked, so the output length
				// equals the truncated length.
				for(int i = 0; i < userName.length() - 2; i++){
					sb.append("*");
				}
				
				sb.append(endChar);
				
				result = sb.toString();
			}
		}
		
		return result;
	}

	public static GroupStruct getGroupStruct(int groupId) {
		// Always searches the family of the game configured in the app config; null when the
		// family or the group is missing.
		FamilyStruct familyStrut = AppEngine.getInstance()
				.getFamilyDataManager()
				.getFamilyStruct(AppEngine.getInstance().getAppConfig().getGameID());

		if (familyStrut != null) {

			List<GroupStruct> gsList = familyStrut.getGroupsList();
			for (GroupStruct gs : gsList) {
				if (gs.getGroupId() == groupId) {
					return gs;
				}
			}
		}

		return null;

	}

	public static List<GroupStruct> getChildGroupList(
			FamilyStruct familyStruct, GroupStruct gs) {
		// Delegates by id; gs must not be null.
		return getChildGroupList(familyStruct, gs.getGroupId());
	}

	public static List<GroupStruct> getChildGroupList(
			FamilyStruct familyStruct, int groupId) {
		List<GroupStruct> list = new ArrayList<GroupStruct>();

		if (familyStruct != null) {
			List<GroupStruct> groups = familyStruct.getGroupsList();
			// Collects the direct children only, matched on father id, in list order.
			for (GroupStruct group : groups) {
				if (group.getFatherGroupId() == groupId) {
					list.add(group);
				}
			}

			// 如果子集为空则查找该分组自身
			if (list.size() < 1) {
				// A leaf group therefore yields a list holding just itself, and an unknown id
				// yields an empty list.
				for (GroupStruct group : familyStruct.getGroupsList()) {
					if (group.getGroupId() == groupId) {
						list.add(group);
						break;
					}
				}
			}
		}

		return list;

	}
	
	public static String getJsLoginSucMethodName(){
		// Builds a javascript: URL that calls a fixed page function with no arguments, for loading
		// into a WebView.
		String strMsgTmp = String.format("javascript:%s()", "loginSuccess"); 
		return strMsgTmp;
	}
	
	public static String getJsName(String methodName){
		String strMsgTmp = String.format("javascript:%s()", methodName); 
		return strMsgTmp;
	}
	
	public static String getJsName(String methodName,int ret ,int shareType){
		// The numbers are joined into the pattern before formatting, and only %s receives the
		// name: ("cb", 0, 2) gives "javascript:cb( 0 , 2 )".
		String strMsgTmp = String.format("javascript:%s( "+ String.valueOf(ret) +" , "+String.valueOf(shareType)+" )", methodName); 
		return strMsgTmp;
	}
	
	public static String getJsName(String methodName,int arg1){
		String strMsgTmp = String.format("javascript:%s( "+ String.valueOf(arg1)+" )", methodName); 
		return strMsgTmp;
	}
	
	public static String getJsShareSucMethodName(){
		String strMsgTmp = String.format("javascript:%s()", "shareSuccess"); 
		return strMsgTmp;
	}
	
	/**
	 * Called from the pool thread that saves the screenshot, not from the thread that called
	 * shoot.
	 */
	public static interface OnScreeeShotListener {

		public void onScreenShotFinished(boolean isSuccess);

	}
	
	/**
	 * Writes one captured bitmap to a file on a worker thread and reports the result to the
	 * listener.
	 */
	private static class SavePicRunnable implements Runnable {
		private OnScreeeShotListener screenShotListener;
		private Bitmap bitmap;
		private File filePath;
		
		public SavePicRunnable(OnScreeeShotListener screenShotListener, Bitmap bitmap,
				File filePath) {
			super();
			
			this.screenShotListener = screenShotListener;
			this.bitmap = bitmap;
			this.filePath = filePath;
		}



		@Override
		public void run() {
			FileOutputStream fos = null;
			try {
				
				fos = new FileOutputStream(filePath);
				if (null != fos) {
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); 
				}
			} catch (FileNotFoundException e) {
				// When the file cannot be opened, the listener gets false and no stream exists to
				// close.
				screenShotListener.onScreenShotFinished(false);
				e.printStackTrace();
			} finally {
				if (null != fos) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						screenShotListener.onScreenShotFinished(false);
					}
					// Success is reported only after the stream has been flushed and closed.
					screenShotListener.onScreenShotFinished(true);
				}
			}
		}

	}

	public static void shoot(Activity activity, File filePath, OnScreeeShotListener screenShotListener) {
		if (filePath != null) {
			// Creates missing parent folders before the background write needs them.
			if(!filePath.getParentFile().exists()){
				filePath.getParentFile().mkdirs();
			}
			
			// The capture reads the view's drawing cache, so it runs on the calling thread; only
			// the PNG encoding and file write go to the pool. A null filePath does nothing and
			// never calls the listener.
			Bitmap bitmap = takeScreenShot(activity);
			AppThreadPoolService.getInstance().execute(new SavePicRunnable(screenShotListener, bitmap, filePath));
		} 
	}
	
	private static Bitmap takeScreenShot(Activity activity) {
		// 对整个窗口截图
		View view = activity.getWindow().getDecorView();
		// Renders the whole decor view into its drawing cache bitmap.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height, which is cropped off below.
		int statusBarHeight = frame.top;

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
				height - statusBarHeight);
		// The crop is made before the cache is released, so the returned bitmap does not rely on
		// the cached one.
		view.destroyDrawingCache();
		return b;
	}
	
	/**获取两人共同关注的游戏列表*/
	public static ArrayList<String> getCommonFocusGameName(MessageCenter messageCenterItem){
		ArrayList<String> name = new ArrayList<String>();
		// Maps the mutual game ids in the message to display names, using only games the local
		// user follows; ids without a followed family contribute nothing.
		List<Integer>	ids = messageCenterItem.getMutualGameIdsList();//通过消息中心的通知消息，可以获取到两者都关注的游戏列表 
		List<FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
		if(follwedList == null || ids == null) return name;
		int size = ids.size();
		if(follwedList.size() <= 0 || size <= 0) return name;
		// The output follows the id order, and a game id repeated in either list adds its name
		// more than once.
		for(int index = 0 ; index < size ; index++){
			int gameId = ids.get(index);
			for(FamilyStruct familyStruct :follwedList){
				if(gameId == familyStruct.getGameId()){
					name.add(familyStruct.getGameRealName());
				}
			}
		}
		return name;
	}
	
	/**获取两人共同关注的游戏名称*/
	public static String getCommonFocusGameName(ArrayList<String> gameList,int count){
		String name = "";
		if(gameList!=null && gameList.size() > 0){
			// Takes at most count names; a count larger than the list takes the whole list.
			if(gameList.size() >= count){
				for(int index = 0 ; index < count ; index++){
					name += gameList.get(index) +"，";
				}
			}else{
				int len = gameList.size();
				for(int index = 0 ; index < len ; index++){
					name += gameList.get(index)+"，";
				}
			}
		}
		if(name.length() == 0){
			return name;
		}
		// Names are joined with a full-width comma and the trailing one is dropped: ["A","B","C"]
		// with count 2 gives "A，B". An empty list or a count of 0 or less gives "".
		return name.substring(0, name.length()-1);
	}
	
	/**获取tab的名称*/
	public static String getTabName(ArrayList<String> tabList,int count){
		// Like the game-name join above but without a separator: ["A","B"] gives "AB".
		String name = "";
		if(tabList!=null && tabList.size() > 0){
			if(tabList.size() >= count){
				for(int index = 0 ; index < count ; index++){
					name += tabList.get(index);
				}
			}else{
				int len = tabList.size();
				for(int index = 0 ; index < len ; index++){
					name += tabList.get(index);
				}
			}
		}
		return name;
	}
	
	/**格式化评论前面的类型1 @xxx ##xxxx*/
	public static String formatText(BaseFragment mFragment,String text){
		// The ASCII colon resource is first turned into the keyword colon so that both forms are
		// split alike. The text before the first keyword is the author name.
		String s = text.trim();
		if(s.contains(mFragment.getString(R.string.eng_maohao))){
			s = s.replace(mFragment.getString(R.string.eng_maohao), mFragment.getString(R.string.maohao_keyword));
		}
		String maohaokeywrod = mFragment.getString(R.string.maohao_keyword);
		if(s.contains(maohaokeywrod)){
			int maohao = s.indexOf(maohaokeywrod);
			if(maohao != -1){
				String username = s.substring(0, maohao);
				// A keyword at the very start means no author, and the whole comment becomes
				// empty.
				if(TextUtils.isEmpty(username)){
					s = "";
				}else{
					String oldUsername ="";
					if(username.contains(mFragment.getString(R.string.comment_old_style))){
					     // For the old comment style the first three characters before the name
					     // are skipped; the text between them and the keyword is the name to
					     // color.
					     oldUsername =  s.substring(3, maohao);
					}
					if(TextUtils.isEmpty(oldUsername)){
						oldUsername = username;
					}
					String newUsername = getColorableText(oldUsername);
					// String.replace swaps every occurrence of the original prefix, including any
					// repeated later in the comment body, for the colored name.
					s = s.replace(username, newUsername);
				}
			}
		}
		return s;
	}
	
	/**格式化评论前面的类型1 @xxx ##xxxx*/
	public static String formatText(Context context,String text){
		// Same parsing as the fragment overload, with strings taken from a Context.
		String s = text.trim();
		if(s.contains(context.getString(R.string.eng_maohao))){
			s = s.replace(context.getString(R.string.eng_maohao), context.getString(R.string.maohao_keyword));
		}
		String maohaokeywrod = context.getString(R.string.maohao_keyword);
		if(s.contains(maohaokeywrod)){
			int maohao = s.indexOf(maohaokeywrod);
			if(maohao != -1){
				String username = s.substring(0, maohao);
				if(TextUtils.isEmpty(username)){
					s = "";
				}else{
					String oldUsername ="";
					if(username.contains(context.getString(R.string.comment_old_style))){
					     oldUsername =  s.substring(3, maohao);
					}
					if(TextUtils.isEmpty(oldUsername)){
						oldUsername = username;
					}
					String newUsername = getColorableText(oldUsername);
					s = s.replace(username, newUsername);
				}
			}
		}
		return s;
	}
	
	/**格式化评论前面的类型2 @xxx 回复到 @yyy ##xxxx*/
	public static String getReplyName(Context context,String replyContent){
		// Returns the name between the first at-keyword and the first colon keyword, or "" when
		// either is missing or they are adjacent.
		String s = replyContent.trim();
		if(s.contains(context.getString(R.string.eng_maohao))){
			s = s.replace(context.getString(R.string.eng_maohao), context.getString(R.string.maohao_keyword));
		}
		String username = "";
		if(TextUtils.isEmpty(s)){
			s = "";
		}else{
			String maohaokeywrod = context.getString(R.string.maohao_keyword);
			String atKeyWord = context.getString(R.string.eng_at);
			if(s.contains(maohaokeywrod)){
				int maohao = s.indexOf(maohaokeywrod);
				int at = s.indexOf(atKeyWord);
				// The check maohao != at + 1 rejects an empty name, as in an at-keyword followed
				// at once by the colon.
				if(maohao != -1 && at != -1 && maohao != at + 1){
					username = s.substring(at + 1, maohao);
					if(TextUtils.isEmpty(username)){
						username = "";
					}
				}
			}
		}
		return username;
	}

	/**@个人   参入的是被回复用户的名字  */
	public static String getColorableText(String text) {
		// Wraps a name in a blue font tag with a leading space and an '@' added if missing: "Bob"
		// becomes a tag around "@Bob".
		String textcolorstart = " <font color=\"#0793e3\">";
		String textcolorend = "</font>";
		StringBuffer sb = new StringBuffer();
		sb.append(textcolorstart);
		if(!text.startsWith("@")){
			sb.append("@");
		}
		sb.append(text);
		sb.append(textcolorend);
		return sb.toString();
	}
	
	public static String getNiceName(Context context,String userNickName,int userId){
		// Same fallback as getUserName: an empty nickname shows the numeric user id in the
		// username_tips format.
		return TextUtils.isEmpty(userNickName) ? String.format(context.getResources().getString(R.string.username_tips),userId) : userNickName;
	}
	
	/**
	 * JSON keys of the push payload; PUSH_PUSHID is the message id field.
	 */
	private static final String PUSH_PUSHID = "z";

	private static final String	PUSH_DESC		= "description";

	private static final String	PUSH_TITLE	= "title";

	private static final String	PUSH_ACTION	= "act";

	private static final String	PUSH_ACTION_VALUE	= "actval";
	
	/**解析推送消息*/
	public static PushDataInfo parsePushDataInfo(String json) {
		PushDataInfo info = null;

		try {
			String title = "";	//标题
			String desc = "";	//描述
			int act = 0;		// 动作
			int actval = 0;		// 动作附加值
			int pushId = 0;		//消息ID
			JSONObject messageJson = new JSONObject(json);
			// Missing or JSON-null fields keep their defaults: "" for strings and 0 for numbers.
			if (!messageJson.isNull(PUSH_DESC)) {
				desc = messageJson.optString(PUSH_DESC);
			}

			if (!messageJson.isNull(PUSH_TITLE)) {
				title = messageJson.optString(PUSH_TITLE);
			}

			if (!messageJson.isNull(PUSH_ACTION)) {
				act = messageJson.optInt(PUSH_ACTION);
			}

			if (!messageJson.isNull(PUSH_ACTION_VALUE)) {
				actval = messageJson.optInt(PUSH_ACTION_VALUE);
			}
			
			WLog.d("good", "action" + act);
			if (!messageJson.isNull(PUSH_PUSHID)) {
				pushId = messageJson.optInt(PUSH_PUSHID);
			}
			
			
			// Malformed JSON throws before this line, so the caller receives null instead of a
			// half-filled object.
			info = new PushDataInfo(title, desc, act, actval, pushId);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}
	
	/**解析第三方广告的链接*/
	public static ThridPartInfo parseThridPartInfo(String msg){
		ThridPartInfo info = null;
		int openType = 0;
		int openValue = 0;
		if(msg != null){
			// The first character is the open type; the characters between it and the last one are
			// the value, and the final character is dropped. "3125x" gives type 3 and value 125.
			// Non-digits there throw NumberFormatException.
			openType = Integer.parseInt(msg.substring(0,1));
			openValue = Integer.parseInt(msg.substring(1, msg.length() - 1));
			
			
		}
		// A null message still returns an object, with type and value both 0.
		info = new ThridPartInfo(openType, openValue);
		return info;
		
	}
	
	/**获取网页缓存目录*/
	public static String getWebCachePath(){
		// Fixed folder under the external storage root; this only builds the path and never
		// creates it.
		String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/wbgl/webcache" ;
		return path;
	}
	
	/**计算4个icon的高度*/
	public static int getPluginViewHeight(Context context){
		// The screen width less a fixed 208dp margin is split into four icon cells, and 30dp is
		// added for the label row under the icons.
		int iconSize = (Utils.getScreenWidth() - Utils.dip2px(context, 208)) / 4;
		int height = iconSize +Utils.dip2px(context, 30);
		return height;
	}
	
	/**设置用户等级对应的图标*/
	public static int setUsersLevelPic(Context context, int level,ImageView levelPic){
		
		// Levels 1 to 5 show the matching icon; any other value hides the view with GONE, so it
		// takes no layout space. The level is returned unchanged.
		if (1 == level) {
			levelPic.setVisibility(View.VISIBLE);
			levelPic.setImageResource(R.drawable.icon_level_1);
		} else if (2 == level) {
			levelPic.setVisibility(View.VISIBLE);
			levelPic.setImageResource(R.drawable.icon_level_2);
		} else if (3 == level) {
			levelPic.setVisibility(View.VISIBLE);
			levelPic.setImageResource(R.drawable.icon_level_3);
		} else if (4 == level) {
			levelPic.setVisibility(View.VISIBLE);
			levelPic.setImageResource(R.drawable.icon_level_4);
		} else if (5 == level) {
			levelPic.setVisibility(View.VISIBLE);
			levelPic.setImageResource(R.drawable.icon_level_5);
		} else {
			levelPic.setVisibility(View.GONE);
		}
		return level;
		
	}
	
	/**判断评论是否属于自己*/
	public static boolean isCommentItemLoginUserSelf(int commentUserId) {
		// Compared with the logged-in user id from the engine settings.
		if (AppEngine.getInstance().getSettings().getUserId() == commentUserId) {
			return true;
		}
		return false;
	}

	/**判断自己是否是楼主*/
	public static boolean isLouzhu(int louzhuUserId,int commentUserId) {
		// True only when the logged-in user wrote the thread and the comment belongs to someone
		// else, so the author's own comments return false.
		if (AppEngine.getInstance().getSettings().getUserId() == louzhuUserId
				&& AppEngine.getInstance().getSettings().getUserId() != commentUserId) {
			return true;
		}
		return false;
	}

	/**判断不是自己 */
	public static boolean isNotLoginUserSelf(int commentUserId) {
		if (AppEngine.getInstance().getSettings().getUserId() != commentUserId) {
			return true;
		}
		return false;
	}
	
	public static String getTargetImagUrl(String imageUrl,int width,int height){
		// Remote URLs on one image host get a width and height resize suffix once; other remote
		// URLs pass through unchanged. Anything not starting with "http" is treated as a local
		// path and given the file: scheme.
		if (imageUrl.startsWith("http")) {

			// The contains check stops the suffix being added twice when a URL goes through here
			// again.
			if (imageUrl.startsWith("http://img.picstore.example") && !imageUrl.contains("?imageView2/2/w/")) {
				imageUrl = imageUrl + "?imageView2/2/w/" + width
						+ "/h/" + height;
			}
		} else {
			imageUrl = getImageLoaderPath(imageUrl);
		}

		return imageUrl;
	
	}
	
	public static String getMoreThunailImageUrl(String imageUrl){
		// Thin wrappers that pick the grid, single-image or detail size constants.
		imageUrl = getTargetImagUrl(imageUrl, CommonUtils.MORE_PIC_WIDHT,
				CommonUtils.MORE_PIC_HEIGHT);
		return imageUrl;
	}
	
	public static String getOneThunailImageUrl(String imageUrl){
		imageUrl = getTargetImagUrl(imageUrl, CommonUtils.ONE_PIC_WIDTH,
				CommonUtils.ONE_PIC_HEIGHT);
		return imageUrl;
	}
	
	public static String getDetailThunailImageUrl(String imageUrl){
		imageUrl = getTargetImagUrl(imageUrl, CommonUtils.DETAIL_PIC_WIDHT,
				CommonUtils.DETAIL_PIC_HEIGHT);
		return imageUrl;
	}
	
	
	public static boolean isContentToLess(String content){
		// Strips every local image path and every newline, then counts what is left: 14 characters
		// of text plus any number of pictures still counts as too short.
		List<String> imageUrls = CommonUtils.getImagePath(content);

		if (imageUrls != null) {
			for (String s : imageUrls) {
				content = content.replace(s, "");
			}
		}

		//长度过滤的时候要去掉换行以及图片路径
		return content.replaceAll("\n", "").length() < 15;
	}
	
	
	
	/**对上传的图片进行排序*/
	public static List<CSProto.PicItem> getSortImageUrls(List<String> localUrls,List<String> imageUrls) {
		List<PicItem> picResultList = new ArrayList<CSProto.PicItem>();
		// Null inputs or lists of different sizes return an empty list instead of a partial match.
		if (localUrls == null || imageUrls == null) {
			return picResultList;
		}
		
		if (localUrls.size() != imageUrls.size()) {
			return picResultList;
		}
		
		for (String localPath : localUrls) {
			// Local files are keyed by the MD5 of their contents, which UploadImageManager maps to
			// the uploaded URL. The output therefore follows localUrls order, not imageUrls order.
			String fileName  = MD5.getFileMD5(new File(localPath));
			
			String imageUrl = getImageUrls(fileName, imageUrls);
			// A path with no matching URL, or an image that will not decode, adds a null entry, so
			// callers must expect nulls in the list.
			PicItem picItem = getPicItem(localPath, imageUrl);
			picResultList.add(picItem);
			
		}
		
		return picResultList;
	}
	
	private static PicItem getPicItem(String locaPath, String imageUrl){
		PicItem item = null;
		if (!TextUtils.isEmpty(locaPath) && !TextUtils.isEmpty(imageUrl)) {
			PicItem.Builder builder = PicItem.newBuilder();
			builder.setUrl(imageUrl);
			
			// The full image is decoded just to read its size, then recycled at once to free the
			// pixels.
			Bitmap bitmap = BitmapFactory.decodeFile(locaPath);
			if (bitmap == null) {
				return null;
			} else {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				builder.setWidth(width);
				builder.setHeight(height);
				bitmap.recycle();
				item = builder.build();
			}
			
		}
		
		return item;
	}
	
	private static String getImageUrls(String fileName, List<String> imageUrls) {
		// The URL recorded for this content hash at upload time; it is returned only if the server
		// list holds it, compared case-insensitively.
		String urlImage = UploadImageManager.getInstance().getImageUrl(fileName);
		for (String string : imageUrls) {
			if (string.equalsIgnoreCase(urlImage)) {
				return string;
			}
		}
		
		return "";
	}
	
	public static boolean isWanbaUser(int userFlag){
		// Only flag value 2 counts.
		return 2 == userFlag;
	}
	
	public static boolean isPicExistOnSdcard(final String picUrl){
		// Looks up the image loader's disk cache file for this URL and checks whether it is on
		// disk.
		File file =  ImageLoader.getInstance().getDiskCache().get(picUrl);			
		return file.exists();
	}

	public static boolean isListValid(List list) {
		// True only for a non-null list with at least one element.
		if (list == null || list.size() <= 0){
			return false;
			}
		else {
			return true;
		}
	}

	/**按屏幕宽度缩放并压缩图片，保存到本地后返回路径*/
	public static String getimage(String srcPath,Context context){
		// Two-pass decode that shrinks wide images by screen width, then writes a quality-25 JPEG
		// to a fixed file and returns that file's path, or null when decoding fails.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
	    newOpts.inJustDecodeBounds = true;
	    Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空
	    
	    newOpts.inJustDecodeBounds = false; 
	    int w = newOpts.outWidth; 
	    int outHeight = newOpts.outHeight;
	     
	    float pwidth =0;   
	    DisplayMetrics dm = new DisplayMetrics(); 
	    dm=context.getResources().getDisplayMetrics(); 
	    float density=dm.density;      // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
	    int screenWidth = dm.widthPixels;     
	    int heightPixels = dm.heightPixels;
	    pwidth = screenWidth;//      屏幕宽（像素，如：480px）
	    double be = 1;//be=1表示不缩放
	    // The test compares the width with the screen width in dp, but the factor divides by the
	    // width in pixels: on a 1080-px, density-3 screen a 2160-px-wide image passes the 360 test
	    // and gets 2160/1080 = 2.
	    if(w>pwidth/density){//如果宽度大的话根据宽度固定大小缩放
	    	 be = (double) (w/pwidth);
			}
		else{
			// nothing to do
		}
	    if (be <= 0) be = 1;
	    // The cast truncates, so a factor of 2.9 samples by 2.
	    newOpts.inSampleSize = (int)be;//设置缩放比例
	    //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
	    bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
	    if (bitmap == null) {
	    	return null;
	    }

	    ByteArrayOutputStream baos = null;  
	    try { 
	       baos = new ByteArrayOutputStream();
	       bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
	       
	   } finally { 
	       if (baos != null) { 
	          try { 
	        	  baos.close(); 
				} catch (IOException e) {
					e.printStackTrace();
				} 
	      } 
	    } 
	    // The in-memory JPEG above is discarded; the file written here is encoded again from the
	    // bitmap.
	    return getBitMapPath(bitmap);
	    }

		private static String getBitMapPath(Bitmap bmp){
			 
		// Output always goes to the same file name inside a fixed folder, so each call overwrites
		// the last result and callers must use the file before the next call.
		File file = new File("/sdcard/myFolder");//创建文件夹
		if (!file.exists()) {
		file.mkdir();
		}
		
		// The existing-file check and delete apply to the file at the storage root, not to the
		// file written inside the folder.
		File file2 = new File("/sdcard/temp.jpg".trim());//路径
		if(file2.exists()){//路径
			file2.delete();
		}
		String fileName = file2.getName();
	    String mName = fileName.substring(0,fileName.lastIndexOf("."));
	    String sName = fileName.substring(fileName.lastIndexOf("."));
	    // Rebuilt from the base name and extension of that file name, which gives the same name
	    // inside the folder.
	    String newFilePath = "/sdcard/myFolder" + "/" + mName + sName;
	        
	    file2 = new File(newFilePath);
        try { 
        	file2.createNewFile();
            FileOutputStream fos = new FileOutputStream(file2); 
            bmp.compress(Bitmap.CompressFormat.JPEG, 25, fos); 
            fos.flush(); 
            fos.close(); 
           } catch (IOException e) { 
        	   e.printStackTrace(); 
           }
        
        // The path is returned even when the write failed with an IOException, so its existence on
        // disk is not guaranteed.
        return newFilePath;
		}
	
	
}
