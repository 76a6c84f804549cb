/*
 * Shows a row of commentator entries, each with a head image, a nickname and a works count. A tap
 * on an entry goes to a callback with that entry's Commentary. The view stays hidden from
 * construction until setData is first called.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.Commentary;
import com.seldaro.yxgllib.utils.WLog;

import java.util.List;

public class HotCommentaryView extends LinearLayout {
    private LayoutInflater mInflater;
    private LinearLayout mContentLayout;
    private CommentaryInfoDetailCallBack mCallBack;
    private LinearLayout.LayoutParams mLayouParams;

    public HotCommentaryView(Context context) {
        super(context);
        init();
    }

    public HotCommentaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCallBack(CommentaryInfoDetailCallBack callBack) {
        mCallBack = callBack;
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        inflate(getContext(), R.layout.hot_commentary_layout, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // One params object, shared by every name and tag label, gives each a fixed width of 70 dp
        // and a content-wrapped height.
        mLayouParams = new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 70), LayoutParams.WRAP_CONTENT);
        setVisibility(View.GONE);
    }

    /**
     * Used as the page name under which the skin engine styles each inflated item.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Clears the previous items and makes the view visible even when the list is null or empty; in
     * that case it stays visible with no items. Items are added at their list index, so the
     * display order matches the list.
     */
    public void setData(List<Commentary> commentrays) {
        mContentLayout.removeAllViews();
        setVisibility(View.VISIBLE);
        WLog.d("test", "commentrays = "+(commentrays != null ? commentrays.size() : 0));
        if(commentrays != null && commentrays.size() > 0) {
            WLog.d("test", "commentrays111 = "+commentrays.size());
            for(int i = 0; i < commentrays.size(); i++) {
                WLog.d("test", "commentrays222 = "+commentrays.size());
                Commentary commentray = commentrays.get(i);
                WLog.d("test", "commentray333 = "+commentray.getUid());
                String url = commentray.getHead_image_url();
                WLog.d("test", "url = "+url+i);
                // Inflated without a parent, so the item is attached only by the addView call
                // below.
                View view = mInflater.inflate(R.layout.hot_commentary_item_layout, null);
                HeadViewLarge headViewLarge = (HeadViewLarge) view.findViewById(R.id.headView);
                headViewLarge.setHead(url);
                TextView tvUserName = (TextView) view.findViewById(R.id.username);
                tvUserName.setText(commentray.getNick());
                WLog.d("test", "name = "+commentray.getNick()+i);
                tvUserName.setLayoutParams(mLayouParams);
                tvUserName.setGravity(Gravity.CENTER);
                TextView tvUserTag = (TextView) view.findViewById(R.id.user_tag);
                // The works count is shown after a fixed label prefix.
                tvUserTag.setText("作品：" + commentray.getV_count());
                WLog.d("test", "tvUserTag = 作品："+commentray.getV_count()+i);
                tvUserTag.setLayoutParams(mLayouParams);
                tvUserTag.setGravity(Gravity.CENTER);
                // Each item gets its own listener holding its Commentary, so a tap reports that
                // entry.
                view.setOnClickListener(new OnCommentaryClickListener(commentray));
                SkinEngine.getInstance().applySkin(view, getPageName());
                mContentLayout.addView(view, i);
            }
        } else {
            WLog.d("test", "erro");
        }
    }

    private class OnCommentaryClickListener implements View.OnClickListener {
        private Commentary mCommentary;

        public OnCommentaryClickListener(Commentary commentray) {
            mCommentary = commentray;
        }

        @Override
        public void onClick(View v) {
            // With no callback set, taps are ignored.
            if (mCallBack != null) {
                mCallBack.showCommentaryInfo(mCommentary);
            }
        }
    }

    public interface CommentaryInfoDetailCallBack {
        public void showCommentaryInfo(Commentary commentary);
    }
}
