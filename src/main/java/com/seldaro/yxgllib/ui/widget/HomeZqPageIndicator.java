/*
 * Horizontal strip of text tabs kept in step with a ViewPager. setViewPager must be called with a
 * pager that already has an adapter. It registers this strip as the pager's page change listener
 * and as an observer on the adapter, and each adapter change rebuilds every tab through
 * notifyDataSetChanged. Selection flows both ways through setCurrentItem: a tab tap moves the
 * pager, and the pager's onPageSelected recolours the tabs and scrolls the chosen one into view.
 * mSelectedIndex is the shared record of the chosen tab.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;

/**
 * 首页专区分页的标签条: 标题取自PagerAdapter.getPageTitle, 点击切换页面, 再次点击当前标签回调OnTabReselectedListener
 */
public class HomeZqPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * Holds one TextView per page, in page order, so child index equals page position.
     */
    private LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private OnTabReselectedListener mTabReselectedListener;
    private int mSelectedIndex = 0;

    public HomeZqPageIndicator(Context context) {
        super(context);
        init();
    }

    public HomeZqPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(getContext());
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // setOnPageChangeListener replaces any listener set earlier on this pager.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = Utils.dip2px(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked before moving the pager, so the reselect callback fires only when
                    // the tapped tab was already current.
                    if (mViewPager.getCurrentItem() == index && mTabReselectedListener != null) {
                        mTabReselectedListener.onTabReselected(index);
                    }
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Keeps the old selection across rebuilds, but if the pages shrank below it, e.g. index 4
        // with 3 pages, falls back to the first tab.
        if (mSelectedIndex >= adapter.getCount()) {
            mSelectedIndex = 0;
        }
        setCurrentItem(mSelectedIndex);
    }

    public void setCurrentItem(int item) {
        mSelectedIndex = item;
        // Only moves the pager when it differs and the index exists; when called from
        // onPageSelected the pager is already there, so no second selection round trip starts.
        if (mViewPager.getCurrentItem() != item && item < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(item);
        }
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.sort_indictor_select0
                    : R.color.sort_indictor_normal0));
            if (selected) {
                // Scrolls the strip so the selected tab's left edge sits at the start of the
                // visible area, as far as the strip can scroll.
                smoothScrollTo(tab.getLeft(), 0);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
