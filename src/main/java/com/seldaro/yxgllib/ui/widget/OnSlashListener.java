/*
 * Callback the Slashable layouts call at most once per touch-down gesture.
 */
package com.seldaro.yxgllib.ui.widget;

/**
 * 滑动手势回调. direction: 2 下, 4 左, 6 右, 8 上
 * 返回true表示手势已被处理, 后续触摸事件不再传给子View
 */
public interface OnSlashListener {
    boolean onSlash(float slashBeginX, float slashBeginY, int slashDirection);
}
