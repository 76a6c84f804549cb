/*
 * Shows a fixed row of reward amounts (1, 2, 5, 10, 20, 50 and 100), built once at construction
 * with the same tag-row layout as the recommend view. Each label comes from the
 * offer_reward_num_tag resource with the entry's count filled in. Tapping a label passes its
 * SelectWanBaEggInfo to OnTagNameClickListener.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SelectWanBaEggInfo;

import java.util.ArrayList;
import java.util.List;

public class BrowseRewardTagView extends LinearLayout {
    private LinearLayout mContentLayout;
    private LayoutInflater mLayoutInflater;
    private OnTagNameClickListener mListener;

    public interface OnTagNameClickListener {
        void OnTagNameClick(SelectWanBaEggInfo tag);
    }

    /**
     * Can be set after construction even though the rows already exist, because each handler reads
     * mListener only when tapped.
     */
    public void setOnTagClick(OnTagNameClickListener listener) {
        mListener = listener;
    }

    public BrowseRewardTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrowseRewardTagView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        inflate(getContext(), R.layout.browse_recommend_tag_layout, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // Rows are built here, so the view is already filled before any caller can configure it.
        creatData();
    }

    private void creatData() {
        // Each entry is built from an amount and the same number as text; the label and the click
        // payload both use its count field.
        List<SelectWanBaEggInfo> list = new ArrayList<SelectWanBaEggInfo>();
        list.add(new SelectWanBaEggInfo(1, String.valueOf(1)));
        list.add(new SelectWanBaEggInfo(2, String.valueOf(2)));
        list.add(new SelectWanBaEggInfo(5, String.valueOf(5)));
        list.add(new SelectWanBaEggInfo(10, String.valueOf(10)));
        list.add(new SelectWanBaEggInfo(20, String.valueOf(20)));
        list.add(new SelectWanBaEggInfo(50, String.valueOf(50)));
        list.add(new SelectWanBaEggInfo(100, String.valueOf(100)));

        if (list == null || list.size() == 0)
            return;

        // Clearing first keeps the row from doubling if this runs again.
        mContentLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final SelectWanBaEggInfo eggInfo = list.get(i);
            TextView tagName = (TextView) mLayoutInflater.inflate(R.layout.browse_tag_item_layout, null);
            tagName.setText(String.format(getContext().getString(R.string.offer_reward_num_tag,eggInfo.count)));
            tagName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.OnTagNameClick(eggInfo);
                }
            });

            // Each label wraps its text width and fills the row height, with 10 px side padding.
            LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tagName.setPadding(10, 0, 10, 0);
            tagName.setLayoutParams(param);
            mContentLayout.addView(tagName);
            // 不是最后一个
            if (i != list.size() - 1) {
                // Seven amounts give six separators, one between each neighbouring pair.
                TextView split = (TextView) mLayoutInflater.inflate(R.layout.browse_tag_item_layout, null);
                split.setText(String.format(getContext().getString(R.string.split_word), eggInfo.count));
                mContentLayout.addView(split);
            }
        }
    }
}
