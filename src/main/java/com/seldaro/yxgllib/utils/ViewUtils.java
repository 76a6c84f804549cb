/*
 * Converts scaled pixels with the display's scaled density, so the user's font-size setting is
 * included; 14sp at a scaled density of 2.0 gives 28px.
 */
package com.seldaro.yxgllib.utils;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {

    /**
     * sp 转 px
     */
    public static float getSpValue(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
