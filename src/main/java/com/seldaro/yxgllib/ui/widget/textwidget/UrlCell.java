/*
 * Makes a tappable link cell: the raw text is kept in url for navigation, a filtered copy becomes
 * the shown text, and a click opens the web activity with the raw url, while the link color comes
 * from resources through the stored context.
 */
package com.seldaro.yxgllib.ui.widget.textwidget;

import android.content.Context;
import android.content.Intent;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.code.CodePointUtils;
import com.seldaro.yxgllib.code.DefaultCodePointFilter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

public class UrlCell extends TextCell {
    /**
     * Kept from construction because both onClick and getLinkColor need it.
     */
    private Context mContext;
    private static final long serialVersionUID = -7091133393080460624L;
    public String url;

    public UrlCell(Context context, String txt) {
        mContext = context;
        // low byte of type holds the cell kind (4 = url)
        this.type = (type & ~0xFF) | 4;
        this.url = txt;

        // Only the displayed text is filtered, so the address opened by onClick stays exactly as
        // it was passed in.
        this.text = CodePointUtils.filter(txt, DefaultCodePointFilter.getInstance());
    }

    @Override
    public Intent getIntent() {
        WLog.d("dev", "******urlCell****");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    @Override
    public void onClick() {
        IntentForwardUtils.gotoWebActivity(mContext, url);
    }

    @Override
    public int getLinkColor() {
        return mContext.getResources().getColor(R.color.color_http);
    }
}
