/*
 * A clickable span that, when tapped, passes its text and the comment it was built with to a
 * callback, and paints its text in one fixed colour.
 */
package com.seldaro.yxgllib.ui.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.seldaro.yxgllib.model.Comment;
import com.seldaro.yxgllib.utils.WLog;

public class AtClickSpan extends ClickableSpan {

    private CharSequence msg;
    private Comment mComment;
    private Callback callback;

    public AtClickSpan(CharSequence msg, Comment comment, Callback callback) {
        this.msg = msg;
        this.callback = callback;
        mComment = comment;
        WLog.d("test", "charSequence = " + msg);
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            callback.onCallback(msg.toString(), mComment);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    	 // Super is not called, so the default link colour and underline are not applied; only the
    	 // text colour changes.
    	 ds.setColor(Color.rgb(251, 188, 14));
    }
    
    public interface Callback {
        void onCallback(String at, Comment comment);
    }
}
