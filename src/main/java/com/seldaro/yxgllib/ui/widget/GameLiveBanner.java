/*
 * An auto-advancing banner of live-stream images. setDataList copies the list, refreshes the pager
 * adapter and the dot indicator, and starts a Handler task. Every 4000 ms that task moves the
 * FixedSpeedViewPager on one page, jumping back to the first page after the last. The task is
 * cancelled on detach and restarted on attach when data exists. Each page is an ImageView, and
 * tapping it opens the live detail through IntentForwardUtils.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GameLiveBanner extends RelativeLayout {
    private FixedSpeedViewPager mViewPager;
    private BannerAdapter mAdapter;
    private static final int SWITCH_PAGE = 1;
    private static final int SWITCH__DURATION = 4000;
    /**
     * Bound to the constructing thread's Looper, so when the view is built on the UI thread the
     * switch task runs there and may touch views.
     */
    private Handler mHandler = new Handler();
    private List<LiveInfo> mDataList = new ArrayList<LiveInfo>();
    private PointIndicator mPointIndicator;
    
    /**
     * Reposts itself after each run, which makes a repeating timer that stops only when it is
     * removed from mHandler.
     */
    private Runnable mSwitchTask;
    
    public GameLiveBanner(Context context) {
        super(context);
        init();
    }
    
    public GameLiveBanner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }
    
    private void init() {
        inflate(getContext(), R.layout.gamelive_banner, this);
        mViewPager = (FixedSpeedViewPager)findViewById(R.id.banner_viewpager);
        mAdapter = new BannerAdapter();
        mViewPager.setAdapter(mAdapter);
        mPointIndicator = (PointIndicator)findViewById(R.id.indicator);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int postion) {
                mPointIndicator.setCurrItem(postion);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        mSwitchTask = new Runnable() {
            
            @Override
            public void run() {
                switchBanner();
                mHandler.postDelayed(mSwitchTask, SWITCH__DURATION);
            }
        };
    }
    
    public void startSwitching() {
        // Removing first leaves at most one pending copy, so repeated calls restart the 4000 ms
        // delay rather than speeding up the switching.
        mHandler.removeCallbacks(mSwitchTask);
        mHandler.postDelayed(mSwitchTask, SWITCH__DURATION);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mDataList.isEmpty()) {
            startSwitching();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mSwitchTask);
        super.onDetachedFromWindow();
    }
    
    private void switchBanner() {
        int index = mViewPager.getCurrentItem();
        index++;
        // Wraps without animation. With 3 items on page 2, index becomes 3, which is not below the
        // size, so the pager jumps to page 0 instead of sliding back across every page.
        if (index >= mDataList.size()) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(index, true);
        }
    }
    
    public void setDataList(List<LiveInfo> dataList) {
        // Null or empty input is ignored, so the banner keeps its earlier data and timer state.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        mDataList.clear();
        mDataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();
        mPointIndicator.setSize(dataList.size());
        startSwitching();
    }
    
    public class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged destroy and rebuild all
            // pages, so new data replaces the old images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (View)arg1 == arg0;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LiveInfo ad = mDataList.get(position);
            View v = genBannerItem(ad);
            container.addView(v);
            return v;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return mDataList.get(position).getName();
        }
    }

    
    private View genBannerItem(final LiveInfo liveInfo) {
        String url = "";
        // If reading the image URL throws, the error is only logged, and the page is still built
        // with its click handler.
        try {
            url = liveInfo.getImage_url();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, iv, ImageLoaderUtils.sNormalOption);
        iv.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                IntentForwardUtils.gotoGameLiveDetail(getContext(), liveInfo);
            }
        });
        return iv;
    }
}
