/*
 * Tab strip for ranking lists: one inflated name item per GameTabItem, where the selected tab's
 * text is set selected and its underline is shown. creatData rebuilds the tabs and selects the
 * first one. A tab click moves the highlight with changeUi, then passes the tab's item to the
 * OnItemClickListener if one is set. mDataList holds its own list of the items last given.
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

public class RankingListIndicator extends LinearLayout {
    /**
     * Index highlighted after each rebuild. With no tabs, changeUi finds no child and nothing is
     * highlighted.
     */
    private static final int DEFAULT_SELECTED_POS = 0;
    private List<CSProto.GameTabItem> mDataList = new ArrayList<CSProto.GameTabItem>();
    private LayoutInflater mInflater;
    private LinearLayout mContentLayout;
    private OnItemClickListener mOnItemClickListener;

    public RankingListIndicator(Context context) {
        super(context);
        init();
    }

    public RankingListIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.rankinglist_indicator, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A null list throws from addAll. Tabs already in mContentLayout are removed, tab views go in at
     * index i counting from 0, and afterwards the first child is highlighted without
     * calling the listener.
     */
    public void creatData(List<CSProto.GameTabItem> gameTabItems) {
        mDataList.clear();
        mDataList.addAll(gameTabItems);
        mContentLayout.removeAllViews();

        for (int i = 0; i < mDataList.size(); i++) {
            final CSProto.GameTabItem gameTabItem = mDataList.get(i);
            View view = mInflater.inflate(R.layout.rankinglist_name_item, null);
            TextView pageName = (TextView) view.findViewById(R.id.pageName);
            final View line = view.findViewById(R.id.line);
            pageName.setText(String.valueOf(gameTabItem.getName()));
            // A final copy of i lets the click listener capture this tab's index instead of the
            // loop variable.
            final int positoin = i;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The highlight updates before the listener runs, so the listener already sees
                    // the new tab selected.
                    changeUi(positoin);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(gameTabItem);
                    }
                }
            });

            mContentLayout.addView(view, i);

        }
        changeUi(DEFAULT_SELECTED_POS);
    }

    /**
     * Walks every child of mContentLayout, so each child must be a rankinglist_name_item with
     * pageName and line views. A position out of range leaves every tab unselected with its line
     * hidden.
     */
    private void changeUi(int selectedPostion) {
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View view = mContentLayout.getChildAt(i);
            TextView pageName = (TextView) view.findViewById(R.id.pageName);
            View line = view.findViewById(R.id.line);
            if (selectedPostion == i) {
                pageName.setSelected(true);
                line.setVisibility(VISIBLE);
            } else {
                pageName.setSelected(false);
                line.setVisibility(GONE);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(CSProto.GameTabItem item);
    }
}
