/*
 * An emoji segment. The constructor copies only type and text, so emoResId stays 0 until the
 * caller assigns it, before CellTextView.setText reads it.
 */
package com.seldaro.yxgllib.ui.widget.textwidget;

/**
 * 表情段, 显示为emoResId对应的图片
 */
public class EmoCell extends TextCell {
    private static final long serialVersionUID = -2470385372619104573L;
    public int emoResId;

    public EmoCell(TextCell src) {
        super(src.type, src.text);
    }
}
