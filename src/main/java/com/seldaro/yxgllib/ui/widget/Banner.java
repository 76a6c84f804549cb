/*
 * An auto-advancing ad carousel built on FixedSpeedViewPager. setBannerInfoList installs the
 * content items. setBannerAdInfo turns system ad records into items flagged FLAG_AD and splices
 * them in at the first or second slot. The adapter builds one image page per item, reusing any
 * page already attached to the pager. Once startSwitching is called, a self-reposting runnable
 * advances one page every SWITCH__DURATION milliseconds; touches pause it and releasing resumes
 * it. Page taps report their AdStruct to the click listener.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FixedSpeedViewPager {

    public interface onBannerClickListener {
        public void onBannerClick(CSProto.AdStruct adStruct);
    }

    /**
     * The interval, in milliseconds, between automatic page advances, and also the delay before
     * the first advance after a (re)start.
     */
    private static final int SWITCH__DURATION = 4000;
    private static final int MAX_AD_BANNER = 2;
    /**
     * Marks items built from AdInfo, so clearAdInfo can tell them apart from content items by
     * comparing getAdFlag.
     */
    private final static String FLAG_AD = "flag_ad_system";  //广告位标识

    private Handler mHandler;
    private Runnable mSwitchTask;

    private List<CSProto.AdStruct> mDataList;
    /**
     * Lists the items whose page views are attached to the pager, in the order they were added; an
     * item's index here is its child index in the container.
     */
    private List<CSProto.AdStruct> mCurrList;

    private BannerAdapter mAdapter;
    private DisplayImageOptions mImageOptions = ImageLoaderUtils.sBannerOption;

    private onBannerClickListener mClickListener = null;

    private List<CSProto.AdInfo> mAdInfoList = new ArrayList<CSProto.AdInfo>();

    public Banner(Context context) {
        super(context);
        init();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDataList = new ArrayList<CSProto.AdStruct>();
        mCurrList = new ArrayList<CSProto.AdStruct>();
        mAdapter = new BannerAdapter();
        setAdapter(mAdapter);

        mHandler = new Handler();
        mSwitchTask = new Runnable() {

            @Override
            public void run() {
                switchBanner();
                // Reposting from inside the task keeps the loop going until stopSwitching removes
                // it.
                mHandler.postDelayed(mSwitchTask, SWITCH__DURATION);

            }
        };
    }

    public void startSwitching() {
        // Pending runs are removed first, so repeated calls never schedule two loops.
        mHandler.removeCallbacks(mSwitchTask);
        mHandler.postDelayed(mSwitchTask, SWITCH__DURATION);
    }

    public void stopSwitching() {
        mHandler.removeCallbacks(mSwitchTask);
    }

    public void setBannerInfoList(List<CSProto.AdStruct> infoList) {
        if (infoList != null) {
            // The old pages go with the old list; getItemPosition makes the pager build them anew.
            mCurrList.clear();
            removeAllViews();
            mDataList = infoList;
            mAdapter.notifyDataSetChanged();
            if (infoList.size() > 0) {
                setCurrentItem(0);
            }
        }
    }

    //有topbanner时广告插入到第二位，否则插入到首位
    public void setBannerAdInfo(List<CSProto.AdInfo> adInfoList, boolean hasTopBanner) {
        // Example: with five content items and a top banner, two ads go to indices 1 and 2, giving
        // seven items, and the trim below drops the last one. When hasTopBanner is true, mDataList
        // must already hold at least one item, or addAll at index 1 throws.
        if (CommonUtils.isListValid(adInfoList)) {
            mAdInfoList.clear();
            mAdInfoList.addAll(adInfoList);
            List<CSProto.AdStruct> tempAdList = new ArrayList<CSProto.AdStruct>();
            for (CSProto.AdInfo adInfo : adInfoList) {
                CSProto.AdStruct.Builder builder = CSProto.AdStruct.newBuilder();
                builder.setAdPicUrl(adInfo.getMainPicUrl());
                builder.setAdUrl(adInfo.getClickUrl());
                builder.setIsDownloadUrl(true);
                builder.setAdFlag(FLAG_AD);
                tempAdList.add(builder.build());
                WLog.d("phil", "adbanner image url: " + adInfo.getMainPicUrl());
            }
            // Old system ads are removed first so repeated calls replace them rather than
            // stacking. The pages move, so they are built anew as in setBannerInfoList.
            clearAdInfo();
            mCurrList.clear();
            removeAllViews();
            if (hasTopBanner) {
                mDataList.addAll(1,tempAdList);
            } else {
                mDataList.addAll(0, tempAdList);
            }
            // Entries from index 6 onwards are copied out and then removed from the list.
            if (mDataList.size() > 6) {     //只保留前6个
                List<CSProto.AdStruct> moreList = new ArrayList<CSProto.AdStruct>();
                moreList.addAll(mDataList.subList(6, mDataList.size()));
                mDataList.removeAll(moreList);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void clearAdInfo() {
        if (mDataList != null) {
            List<CSProto.AdStruct> tempList = new ArrayList<CSProto.AdStruct>();
            for (CSProto.AdStruct adStruct : mDataList) {
                // Matches are gathered first and removed afterwards, because removing while
                // iterating the list would throw.
                if (adStruct.getAdFlag().equals(FLAG_AD)) {
                    tempList.add(adStruct);
                }
            }
            mDataList.removeAll(tempList);
        }
    }

    public void setClickListener(onBannerClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pressing stops auto-advance while the user is touching the pager. Lifting or cancelling
        // restarts it with a full interval before the next switch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopSwitching();
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startSwitching();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void switchBanner() {
        int index = getCurrentItem();
        index++;
        // Wraps to the first page without animation. For example, with three items on page 2,
        // index becomes 3 and the pager jumps to 0. An empty list also lands here.
        if (index >= mDataList.size()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(index, true);
        }
    }

    public class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return (View) obj == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CSProto.AdStruct ad = mDataList.get(position);
            View v = null;
            // Reuses the container child built for this ad; destroyItem never removes views, so
            // children remain attached, in the order of mCurrList.
            int built = mCurrList.indexOf(ad);
            if (ad != null && built >= 0) {
                v = (View) container.getChildAt(built);
                return v;
            }

            v = genBannerItem(ad);
            container.addView(v);
            mCurrList.add(ad);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so after notifyDataSetChanged the pager calls
            // instantiateItem for all positions again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDataList.get(position).getName();
        }

    }

    private View genBannerItem(final CSProto.AdStruct ad) {

        // If reading the URL throws, the stack trace is printed and an empty URL is passed to the
        // image loader instead.
        String url = "";
        try {
            url = ad.getAdPicUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageLoader.getInstance().displayImage(url, iv, mImageOptions);

        // The listener field is read at tap time, so a listener set after the page was built still
        // receives clicks.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onBannerClick(ad);
                }
            }
        });

        return (View) iv;
    }

}
