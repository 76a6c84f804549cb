/*
 * Shows a fixed sequence of full-screen tip images in a ViewPager built in code, one UpdateTipItem
 * per drawable in TIP_PAGES, with the look button enabled only on the final page.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.UpdateTipItem;

/**
 * 首次使用时展示的新版本介绍页, 最后一页的"查看"按钮进入首页
 */
public class UpdateTipFragment extends BaseFragment {

    /**
     * Page order; adding a drawable here adds a page, and the look button moves to whichever entry
     * is last.
     */
    private static final int[] TIP_PAGES = {R.drawable.update_tip_page1, R.drawable.update_tip_page2};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPageName = "UpdateTipFragment";
        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TIP_PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page view is added to the container and returned as its own key, which is
                // why isViewFromObject compares by identity and destroyItem removes the key as a
                // view.
                UpdateTipItem item = new UpdateTipItem(getContext(), getBaseActivity());
                item.setBackground(TIP_PAGES[position]);
                // With two pages, only position 1 gets an enabled look button.
                item.setLookEnable(position == TIP_PAGES.length - 1);
                item.setLookSrcResource(R.drawable.update_tip_look);
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mRoot = pager;
        return mRoot;
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }
}
