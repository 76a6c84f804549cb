/*
 * ViewPager subclass adding no behaviour of its own; both constructors only forward to ViewPager.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面及专区头部使用的ViewPager
 */
public class MainPager extends ViewPager {

    public MainPager(Context context) {
        super(context);
    }

    public MainPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
