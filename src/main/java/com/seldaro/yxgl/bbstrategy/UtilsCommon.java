/*
 * Converts dip values to pixels, reads the screen size from the display metrics, and shows one
 * toast at a time by keeping the last one in a static field so that the next call can cancel it.
 */
package com.seldaro.yxgl.bbstrategy;

import android.content.Context;
import android.widget.Toast;

/**
 * 涂鸦用到的尺寸与提示工具
 */
public class UtilsCommon {

	private static Toast sGlobleToast;

	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
		// 4.5 + 0.5 = 5 rather than being truncated to 4.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 只保留一个提示，新的替换旧的
	 */
	public static void showGlobleToast(Context context, CharSequence text, int gravity, int xOffset,
			int yOffset, int duration) {
		if (sGlobleToast != null) {
			sGlobleToast.cancel();
		}
		// The application context is passed, so the toast kept in the static field is not built
		// from the caller's context.
		sGlobleToast = Toast.makeText(context.getApplicationContext(), text, duration);
		sGlobleToast.setGravity(gravity, xOffset, yOffset);
		sGlobleToast.show();
	}
}
