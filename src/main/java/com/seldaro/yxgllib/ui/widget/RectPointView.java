/*
 * Draws a row of ten small square indicators for a carousel, coloured by setData to show progress.
 * The dots are created once when the view is built, and setData only changes their background
 * colours.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldaro.common.Utils;

/**
 * 进入轮播效果的点的样式.
 */
public class RectPointView extends LinearLayout
{
    private static final int COUNT = 10;

    public RectPointView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RectPointView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        setOrientation(HORIZONTAL);
        initLayout();
    }

    private void initLayout()
    {
        // Each dot is 8dp square with a 6dp left margin, converted to pixels for the current
        // screen; all dots share one LayoutParams.
        int size = Utils.dip2px(getContext(), 8);
        LinearLayout.LayoutParams lp = new LayoutParams(size, size);

        int magrin = Utils.dip2px(getContext(), 6);
        lp.setMargins(magrin, 0, 0, 0);

        for (int i = 0; i < COUNT; i++) {
            ImageView imgLogo = new ImageView(getContext());
            addView(imgLogo, lp);
        }
    }

    /**
     * Dots before currentItemIndex get strongColor and the rest get altColor. With index 3, dots 0
     * to 2 are strong and 3 to 9 are alt; 0 makes all ten alt, and 10 or more makes all strong.
     */
    public void setData(int currentItemIndex, int altColor, int strongColor)
    {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView iv = (ImageView) getChildAt(i);
            if (i < currentItemIndex) {
                iv.setBackgroundColor(strongColor);
            } else {
                iv.setBackgroundColor(altColor);
            }
        }
    }


}
