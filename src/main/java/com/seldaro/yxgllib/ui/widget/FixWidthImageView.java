/*
 * ImageView whose measured height follows the drawable's aspect ratio at the width it is offered.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度固定(占满给定宽度), 高度按图片比例计算的ImageView, 用于列表中的广告图
 */
public class FixWidthImageView extends ImageView {

    public FixWidthImageView(Context context) {
        super(context);
    }

    public FixWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Drawables without a positive intrinsic size fall back to normal measuring, which also
        // keeps the division below from dividing by zero.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math truncates: a 640x320 drawable at width 720 measures 720x360.
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
