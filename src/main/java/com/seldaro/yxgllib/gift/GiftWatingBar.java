/*
 * Horizontal ProgressBar for the free-gift countdown. Both constructors pass
 * progressBarStyleHorizontal as the default style, so it draws as a bar even when inflated from
 * XML with attributes.
 */
package com.seldaro.yxgllib.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 免费礼物恢复倒计时条: max为间隔秒数, progress为剩余秒数
 */
public class GiftWatingBar extends ProgressBar {

    public GiftWatingBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public GiftWatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
