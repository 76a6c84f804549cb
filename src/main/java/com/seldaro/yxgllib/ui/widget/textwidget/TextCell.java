/*
 * A serializable, cloneable text segment whose type, text and overridable link hooks CellTextView
 * reads when it builds its spans.
 */
package com.seldaro.yxgllib.ui.widget.textwidget;

import android.content.Intent;

import java.io.Serializable;

/**
 * CellTextView中的一段文字. type的低8位为类型(0 普通, 3 用户, 4 网址), 0x100 表示表情
 */
public class TextCell implements Serializable, Cloneable {
    private static final long serialVersionUID = 4508623370236522547L;
    public String text = "";
    public int type;

    public TextCell() {
    }

    public TextCell(int type) {
        this.type = type;
    }

    public TextCell(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * 浅拷贝, 保留子类(链接)的行为
     */
    public TextCell copy() {
        try {
            // TextCell implements Cloneable, so Object.clone returns a shallow copy of the same
            // runtime class. The fallback builds a plain TextCell.
            return (TextCell) clone();
        } catch (CloneNotSupportedException e) {
            return new TextCell(type, text);
        }
    }

    public Intent getIntent() {
        return null;
    }

    /**
     * CellTextView calls onClick and getLinkColor only for cells whose type has a low byte of 3 or
     * 4. Here they do nothing and return 0.
     */
    public void onClick() {
    }

    public int getLinkColor() {
        return 0;
    }
}
