/*
 * Turns a list of TextCell segments into one Spannable: text is appended in order, EmoCell
 * segments become image spans, and cells of kind 3 or 4 become clickable spans that call the
 * cell's onClick. onTouchEvent uses getSpanAt to find the span under the finger, mapping the touch
 * to a character offset through the Layout, and fires that span itself on ACTION_UP, so no
 * movement method is needed.
 */
package com.seldaro.yxgllib.ui.widget.textwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seldaro.yxgllib.manager.EmoManager;

import java.util.ArrayList;

/**
 * 显示TextCell列表: 普通文字, 可点击的用户/网址链接, 表情图片.
 * 只有点在链接上的触摸才被消费, 其余交给父View(列表项点击)
 */
public class CellTextView extends TextView {

    /**
     * 0 means unset; any other value overrides every link's own colour, and it is read again at
     * each redraw.
     */
    private int mLinkColor = 0;

    public CellTextView(Context context) {
        super(context);
    }

    public CellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置所有链接的颜色; 未设置时使用各链接自己的颜色
     */
    public void setTextColorLink(int color) {
        mLinkColor = color;
    }

    public void setText(ArrayList<TextCell> cells) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Emoji are drawn 30% larger than the text, so a 40px text size gives 52x52px images.
        int emoSize = (int) (getTextSize() * 1.3f);
        for (final TextCell cell : cells) {
            if (cell.text == null || cell.text.length() == 0) {
                continue;
            }
            int start = sb.length();
            sb.append(cell.text);
            int end = sb.length();
            if (cell instanceof EmoCell) {
                // newDrawable gives a separate instance, so setBounds does not resize the drawable
                // that EmoManager returned.
                Drawable d = EmoManager.getEmoDrawable(((EmoCell) cell).emoResId).getConstantState().newDrawable();
                d.setBounds(0, 0, emoSize, emoSize);
                sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Emoji cells are recognised above by their class, not by the 0x100 bit. Only the
                // low byte counts here, so type 0x103 gives kind 3.
                int kind = cell.type & 0xFF;
                if (kind == 3 || kind == 4) {
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            cell.onClick();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(mLinkColor != 0 ? mLinkColor : cell.getLinkColor());
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(sb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = getSpanAt(event.getX(), event.getY());
        // Every event over a link is consumed, including ACTION_DOWN, so the rest of the gesture
        // is delivered here. The link under the finger at ACTION_UP is the one that gets clicked.
        if (span != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                span.onClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan getSpanAt(float x, float y) {
        CharSequence text = getText();
        if (!(text instanceof Spanned) || getLayout() == null) {
            return null;
        }
        Layout layout = getLayout();
        int line = layout.getLineForVertical((int) y - getTotalPaddingTop() + getScrollY());
        float lx = x - getTotalPaddingLeft() + getScrollX();
        // A touch to the left or right of the line's text, such as the blank space after a short
        // line, finds no link.
        if (lx < layout.getLineLeft(line) || lx >= layout.getLineRight(line)) {
            return null;
        }
        int offset = getOffsetForPosition(x, y);
        // getOffsetForPosition returns the nearest caret boundary, which can lie after the touched
        // character. With 10px characters, a tap at x 17 gives offset 2 at x 20; that is past 17,
        // so the offset steps back to 1, the character that spans 10 to 20.
        if (offset > layout.getLineStart(line) && layout.getPrimaryHorizontal(offset) > lx) {
            offset--;
        }
        Spanned spanned = (Spanned) text;
        ClickableSpan[] spans = spanned.getSpans(offset, offset, ClickableSpan.class);
        for (ClickableSpan span : spans) {
            // getSpans also returns spans that merely end at offset. A link over 0 to 2 is
            // returned for offset 2, but it fails 2 < 2 here.
            if (spanned.getSpanStart(span) <= offset && offset < spanned.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }
}
