/*
 * Pages through at most three followed families, one PluginView page each, with a tab indicator
 * bound to the pager. refresh loads or receives a family list, trims it and swaps it in. A
 * per-page status list then makes the adapter rebuild every existing page once after the swap.
 * Reselecting any tab but the first pins that family to the top on a pool thread, then refreshes
 * the pager on the UI thread.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.PluginInfoDataManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeZqPager extends LinearLayout implements HomeZqPageIndicator.OnTabReselectedListener {
    private static final int HOME_MAX_SHOW_ITEM = 7;
    /**
     * Number of families refresh keeps from the front of the list; the rest are not shown.
     */
    public static final int MAX_HOME_GAME = 3;      //主页显示（最多显示）的小项目数目

    private LayoutInflater mInflater = null;

    private HomeZqPageIndicator mIndicator;
    private MainPager mViewpager;
    private HomeZqPagerAdapter mAdapter;
    private BaseActivity mActivity = null;

    private PluginInfoDataManager.PluginStatusListener   mPluginStatusListener = null;
    private List<CSProto.FamilyStruct> mDataList;   // data list to display
    /**
     * One entry per page index: POSITION_NONE means the page must be rebuilt on the next adapter
     * refresh, and POSITION_UNCHANGED means it can stay as it is.
     */
    private List<Integer> mPageStatusList;           // pageId -> page status. the status of every pages. positionId is pageId

    public HomeZqPager(Context context) {
        super(context);
        init();
    }

    public HomeZqPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mDataList = new ArrayList<CSProto.FamilyStruct>();

        mPageStatusList = new ArrayList<Integer>();

        this.setOrientation(LinearLayout.VERTICAL);

        mInflater.inflate(R.layout.home_zq_pager, this);

        mViewpager = (MainPager) findViewById(R.id.viewpager);

        mAdapter = new HomeZqPagerAdapter(getContext());

        mViewpager.setAdapter(mAdapter);

        mIndicator = (HomeZqPageIndicator) findViewById(R.id.indicator);

        mIndicator.setViewPager(mViewpager);

        mIndicator.setOnTabReselectedListener(this);

        // The pager height is fixed from the plugin view height rather than taken from the layout.
        int height = CommonUtils.getPluginViewHeight(getContext());

        mViewpager.getLayoutParams().height = height;
    }

    public void setActivity(BaseActivity  activity) {
        mActivity = activity;
    }

    public void refresh() {
        List<CSProto.FamilyStruct> ll =  AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
        refresh(ll);
    }

    /**
     * The list must not be null, since size() is read first. With five families, subList keeps the
     * first three as a view backed by the given list.
     */
    public void refresh(List<CSProto.FamilyStruct> allDataList) {

        List<CSProto.FamilyStruct> newDataList;
        int size = allDataList.size();
        if (size > MAX_HOME_GAME) {
            newDataList =  allDataList.subList(0, MAX_HOME_GAME);
        } else {
            newDataList =  allDataList;
        }

        setDataList(newDataList);
    }

    /**
     * Marks every page POSITION_NONE before notifyDataSetChanged so the adapter discards and
     * recreates the pages, then selects the first tab.
     */
    private void setDataList(List<CSProto.FamilyStruct> dataList) {
        if (dataList != null) {
            mDataList = dataList;
            mPageStatusList.clear();
            for(CSProto.FamilyStruct fs: mDataList) {
                mPageStatusList.add(PagerAdapter.POSITION_NONE);
            }
            mAdapter.notifyDataSetChanged(); // to refresh
            mIndicator.setCurrentItem(0);
        }
    }

    public class PageInfo {
        View page;
        int position;
        public PageInfo(View page, int position) {
            this.page = page;
            this.position = position;
        }
    }

    /**
     * the adapter of pages.
     */
    public class HomeZqPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        public HomeZqPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The object the adapter keeps per page is its PageInfo, so a view belongs to it when
            // it is the stored page.
            return ((PageInfo)obj).page == view;
        }

        /**
         * Returns the stored status and turns POSITION_NONE into POSITION_UNCHANGED, so each page
         * is rebuilt once per setDataList. A position beyond the status list returns
         * POSITION_NONE, which removes that page.
         */
        @Override
        public int getItemPosition(Object obj) {
            int ret = PagerAdapter.POSITION_NONE;
            int pos = ((PageInfo)obj).position;
            if (mPageStatusList.size() > pos) {
                ret = mPageStatusList.get(pos);
                // a page is rebuilt once, afterwards it stays unchanged
                if (ret == PagerAdapter.POSITION_NONE) {
                    mPageStatusList.set(pos, PagerAdapter.POSITION_UNCHANGED);
                }
            }
            return ret;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDataList.get(position).getGameRealName();
        }

        @Override
        public PageInfo instantiateItem(ViewGroup container, int position) {
            View v = genItemView(container, position);
            container.addView(v);
            return new PageInfo(v, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(((PageInfo)obj).page);
        }

        /**
         * Builds a fresh PluginView with the activity from setActivity, so setActivity should be
         * called before pages are created.
         */
        private View genItemView(ViewGroup container, int position) {
            CSProto.FamilyStruct fs = mDataList.get(position);
            PluginView pluginView = new PluginView(getContext());
            pluginView.setData(fs, mActivity, true, true);
            return pluginView;
        }

    }

    @Override
    public void onTabReselected(final int position) {
        // The first tab already holds the top family, so reselecting it does nothing.
        if (position == 0) {
            return;
        }

        // pin the reselected game to the top
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread and reads mDataList there; building the message also needs
                // mActivity to be set.
                int gameId = mDataList.get(position).getGameId();
                final String msg = mDataList
                        .get(position).getGameRealName()+ HomeZqPager.this.mActivity.getString(R.string.top_succ);
                AppEngine.getInstance().getFamilyDataManager().setFamilyTop(gameId);
                final List<CSProto.FamilyStruct> allList =  AppEngine.getInstance()
                        .getFamilyDataManager().getFollowedFamilies(true, true);
                // post hands the reloaded list back to the UI thread, where the pager is
                // refreshed, the event is sent and the toast is shown.
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh(allList);

                        Message msgFresh = AppEngine.getInstance().getEventDispatcher().obtainMessage(1023);
                        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msgFresh);
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
