/*
 * Lays out recommended tags in a single row. Each tag is formatted through a string resource and
 * separated from the next by a divider label. setData rebuilds the row from a TagItem list, and
 * tapping a tag hands that item to OnTagNameClickListener.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

public class BrowseRecommendTagView extends LinearLayout {
    private List<CSProto.TagItem> mDataList = new ArrayList<CSProto.TagItem>();
    private LinearLayout mContentLayout;
    private LayoutInflater mLayoutInflater;
    private OnTagNameClickListener mListener;

    public interface OnTagNameClickListener {
        void OnTagNameClick(CSProto.TagItem tag);
    }

    public BrowseRecommendTagView(Context context) {
        super(context);
        init();
    }

    public BrowseRecommendTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnTagNameClickListener(OnTagNameClickListener listener) {
        mListener = listener;
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        inflate(getContext(), R.layout.browse_recommend_tag_layout, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    }

    public void setData(List<CSProto.TagItem> list) {
        // Null or empty lists return early, so the previous tags stay on screen.
        if (list == null || list.size() == 0)
            return;

        mContentLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final CSProto.TagItem tagItem = list.get(i);
            // Inflated with a null parent, so the explicit layout params below decide its size:
            // wrap width, full height, with 10 px side padding.
            TextView tagName = (TextView) mLayoutInflater.inflate(R.layout.browse_tag_item_layout, null);
            tagName.setText(String.format(getContext().getString(R.string.browse_tag_flag), tagItem.getName()));
            tagName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time and called without a check, so it has to
                    // be set before any tag is tapped.
                    mListener.OnTagNameClick(tagItem);
                }
            });

            LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tagName.setPadding(10, 0, 10, 0);
            tagName.setLayoutParams(param);
            mContentLayout.addView(tagName);
            // 不是最后一个
            if (i != list.size() - 1) {
                // Separators go between tags only, so three tags give two separators, each built
                // from the split_word resource.
                TextView split = (TextView) mLayoutInflater.inflate(R.layout.browse_tag_item_layout, null);
                split.setText(String.format(getContext().getString(R.string.split_word), tagItem.getName()));
                mContentLayout.addView(split);
            }
        }
    }
}
