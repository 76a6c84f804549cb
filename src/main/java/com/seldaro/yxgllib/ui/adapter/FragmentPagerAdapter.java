/*
 * Same-named subclass of the support FragmentPagerAdapter that only passes the FragmentManager to
 * its parent.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.support.v4.app.FragmentManager;

/**
 * 各主页面ViewPager共用的Fragment适配器, 子类实现getItem与getCount
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
