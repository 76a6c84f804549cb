/*
 * A TextView that renders comment text with tappable @mentions built from AtClickSpan. One
 * SpannableStringBuilder is reused across calls and cleared only when the isNeedClear flag asks
 * for it, so text can be built in pieces, such as a colored head followed by a tail. The free-text
 * overload scans the whole buffer for mentions and links them with no Comment attached; the
 * Comment overload links only the last "@nick:" and only when it matches the comment's target
 * nickname. Taps come back through onCallback, which opens the user center only when a Comment is
 * attached.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.model.Comment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;

public class CommentTextView extends TextView implements AtClickSpan.Callback {

    private SpannableStringBuilder builder;
    private boolean isClick;

    public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CommentTextView(Context context) {
        super(context);

        init();
    }

    private void init() {
        // LinkMovementMethod lets spans in the text receive taps; without it the mention spans
        // would not respond.
        setMovementMethod(LinkMovementMethod.getInstance());
        builder = new SpannableStringBuilder();
    }

    public void setInfoText(CharSequence head, CharSequence tail) {
        if (TextUtils.isEmpty(head)) {
            head = "";
        }
        // The head is colored rgb(48, 192, 167), then the tail is appended without clearing so the
        // head stays in front.
        builder.clear();
        builder.append(head);
        builder.setSpan(new ForegroundColorSpan(Color.rgb(48, 192, 167)), 0, head.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setCommentText(tail, false);
    }

    public void setCommentText(CharSequence text, boolean isNeedClear) {
        // text may be null here; the empty check below handles it.
        WLog.d("test", "text == " + text);
        if (isNeedClear)
            builder.clear();
        // An empty or null text leaves the buffer as it stands, for example only the colored head.
        if (TextUtils.isEmpty(text)) {
            super.setText(builder);
        } else {
            WLog.d("test", "builder == " + text.toString());
            ArrayList<Integer> startList = new ArrayList<Integer>();
            ArrayList<Integer> endList = new ArrayList<Integer>();

            builder.append(text);
            int length = builder.length();

            // A mention starts at an '@' that is directly followed by a word or CJK character, and
            // it ends at the next '@' or other non-word character, or at the end of the buffer.
            // endList being one shorter than startList means a mention is still open. The scan
            // covers the whole buffer, head included. Example: for "hi @Tom, @Ann" it yields spans
            // [3,7) "@Tom" and [9,13) "@Ann".
            int k = 0;
            while (k < length) {
                String s = String.valueOf(builder.charAt(k));
                if (s.equals("@")) {
                    // The open mention is closed before a new one starts, so "@a@b" gives two
                    // adjacent spans, [0,2) and [2,4).
                    if (endList.size() == startList.size() - 1) {
                        endList.add(k);
                    }
                    if (k < length - 1) {
                        if (String.valueOf(builder.charAt(k + 1)).matches("^[\\w\u4e00-\u9fa5]+$")) {
                            startList.add(k);
                        }
                    }
                } else if (!s.matches("^[\\w\u4e00-\u9fa5]+$")) {
                    if (endList.size() == startList.size() - 1) {
                        endList.add(k);
                    }
                }
                k++;
            }
            if (endList.size() == startList.size() - 1) {
                endList.add(length);
            }

            for (int i = 0; i < startList.size(); i++) {
                int start = startList.get(i);
                int end = endList.get(i);
                // Spans made here carry no Comment, so onCallback does nothing for them.
                builder.setSpan(new AtClickSpan(builder.subSequence(start, end), null, this), (int) start,
                        (int) end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            super.setText(builder);
        }
    }

    public void setCommentText(CharSequence text) {
        setCommentText(text, true);
    }

    public void setCommentText(CharSequence head, Comment comment) {
        setCommentText(head, comment, true);
    }

    //add tags
    public void setCommentText(CharSequence head, Comment comment, boolean isNeedClear) {
        // Only the last '@' and a ':' after it are considered; the span is added only when the
        // text between them equals "@" plus getTo_nick. Example: "Reply @Ann:" with to_nick "Ann"
        // links "@Ann". In that case comment must not be null, since getTo_nick is called on it.
        if (isNeedClear)
            builder.clear();
        if (TextUtils.isEmpty(head)) {
            super.setText(builder);
        } else {
            builder.append(head);
            if (builder.toString().contains("@")) {
                int start = builder.toString().lastIndexOf("@");

                // only a ':' after the last '@' closes the nickname
                if (builder.toString().lastIndexOf(":") > start) {
                    int end = builder.toString().lastIndexOf(":");
                    String nick = builder.toString().substring((int) start, end);
                    String comNick = comment.getTo_nick();
                    if (!TextUtils.isEmpty(nick) && !TextUtils.isEmpty(comNick)) {
                        if (nick.equals("@" + comNick))
                            builder.setSpan(new AtClickSpan(nick, comment, this), (int) start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    super.setText(builder);
                } else {
                    super.setText(builder);
                }
            } else {
                super.setText(builder);
            }
        }
    }

    public boolean isClickNick() {
        return isClick;
    }

    @Override
    public void onCallback(String str, Comment comment) {
        // The target user's ids are passed through YSXUtils.toInt; a null comment opens nothing.
        if (comment != null)
            IntentForwardUtils.gotoUserCenterActivity(getContext(), YSXUtils.toInt(comment.getTo_wb_uid()),
                    comment.getTo_uid(), YSXUtils.toInt(comment.getTo_user_flag()), 0);
    }
}
