/*
 * Builds a tappable cell that names a user: the constructor formats the label, optionally through
 * the article_reply_at string template, filters it for display, and stores the ids that onClick
 * hands to the user center screen. getIntent returns null, so navigation happens only through
 * onClick.
 */
package com.seldaro.yxgllib.ui.widget.textwidget;

import android.content.Context;
import android.content.Intent;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.code.CodePointUtils;
import com.seldaro.yxgllib.code.DefaultCodePointFilter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

public class UserCell extends TextCell {
    private static final long serialVersionUID = -3968229980821142852L;
    public String nick;
    public int mWanbaUserId;
    private int mYsxUserId;
    private int mUserFlag;
    private Context mContext;

    public UserCell(Context context, int wanbaUserId, String userNick, int ysxUserId, int userFlag,
            boolean isAddAt) {
        this.mContext = context;
        // low byte of type holds the cell kind (3 = user)
        this.type = (type & ~0xFF) | 3;

        String resultString = "";
        // With isAddAt the nick is substituted into the resource format string, otherwise it is
        // shown as is; both results pass through the same code-point filter.
        if (isAddAt) {
            resultString = mContext.getString(R.string.article_reply_at);
            resultString = String.format(resultString, userNick);
        } else {
            resultString = userNick;
        }

        this.text = CodePointUtils.filter(resultString, DefaultCodePointFilter.getInstance());
        // nick keeps the plain, unfiltered name, separate from the formatted text.
        this.nick = userNick;
        this.mWanbaUserId = wanbaUserId;
        this.mYsxUserId = ysxUserId;
        this.mUserFlag = userFlag;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public void onClick() {
        // 进入到用户中心
        IntentForwardUtils.gotoUserCenterActivity(mContext, mWanbaUserId, String.valueOf(mYsxUserId), mUserFlag, 0);
    }

    @Override
    public int getLinkColor() {
        return mContext.getResources().getColor(R.color.ask_at_user_color);
    }
}
