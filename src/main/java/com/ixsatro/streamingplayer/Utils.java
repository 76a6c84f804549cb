/*
 * Formats seconds for display, truncating fractions and clamping negatives to 0: 65.9 gives "1:05"
 * and 3725 gives "1:02:05".
 */
package com.ixsatro.streamingplayer;

public class Utils {

	// 秒数转成 m:ss 或 h:mm:ss
	public static String secToString(float sec) {
		int s = (int) sec;
		if (s < 0) {
			s = 0;
		}
		int h = s / 3600;
		int m = (s % 3600) / 60;
		s = s % 60;
		if (h > 0) {
			return String.format("%d:%02d:%02d", h, m, s);
		}
		return String.format("%d:%02d", m, s);
	}
}
