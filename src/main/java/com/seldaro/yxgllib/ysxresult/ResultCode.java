/*
 * Numeric result codes plus a lookup of a code's localized message in string resources.
 */
package com.seldaro.yxgllib.ysxresult;

import android.content.Context;
import android.content.res.Resources;

public class ResultCode {
	public static final int SUCCESS = 1;
	public static final int UNKNOWN = 99999;
	public static final int JSON_EXCEPTION=9999;

	public static String getMsg(Context context, int resultCode) {
		String msg = "unknown error";
		try {
			// An unknown code gives identifier 0, getString throws, and the default message stays.
			msg=String.format(context.getResources().getString(context.getResources().getIdentifier("code_"+resultCode,
			          "string", context.getPackageName())));
		} catch (Resources.NotFoundException e) {
		}
		return msg;
	}
}
