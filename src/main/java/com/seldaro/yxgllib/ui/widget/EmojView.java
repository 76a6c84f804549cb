/*
 * Shows an emoji picker that starts hidden. It is a ViewPager with one page per entry of
 * EmoManager.EMO_ITEMS, and each page is a GridView of that entry's EmoItem array. A
 * PointIndicator has one dot per page, and its current dot follows the selected page. Tapping a
 * cell passes the matching EmoItem to the registered listener. openEmoView and closeEmoView set
 * the visibility and the mIsEmoViewOpen flag together.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.EmoManager;
import com.seldaro.yxgllib.manager.EmoManager.EmoItem;

import java.util.ArrayList;
import java.util.List;

public class EmojView extends RelativeLayout{
    private ViewPager mViewPager;
    private EmojViewPagerAdaper mEmojViewPagerAdapter;
    /**
     * Optional: when it is null, grid taps are ignored. It is read at tap time, so a listener set
     * after the pages are built still gets clicks.
     */
    private OnEmoItemClickLinstener mOnEmoItemClickLinstener;
    private PointIndicator mPointIndicator;
    private static final int MAX_PAGE_EMO_NUM = 8;
    
    /**
     * Only openEmoView and closeEmoView keep this flag in step with visibility. It starts false to
     * match the GONE state that init sets.
     */
    public boolean mIsEmoViewOpen = false;
    
    public interface OnEmoItemClickLinstener {
        void onEmoItemClick(EmoItem emoItem);
    }
    
    public void setOnEmoItemClickLinstener(OnEmoItemClickLinstener linstener) {
        this.mOnEmoItemClickLinstener = linstener;
    }
    
    public EmojView(Context context) {
        super(context);
        init();
    }
    
    public EmojView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * The layout must be inflated into this view first, because the pager and indicator lookups
     * below depend on it.
     */
    private void init() {
        inflate(getContext(), R.layout.emoj_view_layout, this);
        mViewPager = (ViewPager)findViewById(R.id.emoj_viewpager);
        mPointIndicator = (PointIndicator)findViewById(R.id.indicator);
        mEmojViewPagerAdapter = new EmojViewPagerAdaper();
        mViewPager.setAdapter(mEmojViewPagerAdapter);
        // Moves the indicator dot to the page the user swipes to. The scroll callbacks have
        // nothing to do.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                mPointIndicator.setCurrItem(position);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // One dot per page, because the adapter's page count is also EMO_ITEMS.length.
        mPointIndicator.setSize(EmoManager.EMO_ITEMS.length);
        setVisibility(View.GONE);
    }
    
    public void openEmoView() {
        setVisibility(View.VISIBLE);
        mIsEmoViewOpen = true;
    }
    
    public void closeEmoView() {
        setVisibility(View.GONE);
        mIsEmoViewOpen = false;
    }
    
    public boolean isOpened() {
        return mIsEmoViewOpen;
    }
    
    /**
     * Builds pages on demand. Each page is a fresh GridView that is added to the container in
     * instantiateItem and removed in destroyItem.
     */
    public class EmojViewPagerAdaper extends PagerAdapter {
        private LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        
        @Override
        public int getCount() {
            return EmoManager.EMO_ITEMS.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key object, so an identity
            // comparison is enough.
            return (View)arg1 == arg0;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int postion) {
            View v = getEmoView(postion);
            container.addView(v);
            return v;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
        
        /**
         * The page's EmoItem array is captured in a final local, so the click handler maps a grid
         * position straight to an item. On page 1, cell 3 yields EMO_ITEMS[1][3].
         */
        private View getEmoView(int postion) {
            GridView gridView = (GridView)mLayoutInflater.inflate(R.layout.grid_view_layout, null);
            final EmoItem[] emoItems = EmoManager.EMO_ITEMS[postion];
            EmojAdapter adapter = new EmojAdapter(emoItems);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    if (mOnEmoItemClickLinstener != null) {
                        mOnEmoItemClickLinstener.onEmoItemClick(emoItems[position]);
                    }
                }
            });
            return gridView;
        }
    }
    
    /**
     * Grid adapter for a single page. It copies the given array into its own list, and getCount
     * and getItem read from that list.
     */
    private class EmojAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<EmoItem> emojs = new ArrayList<EmoItem>();
        
        public EmojAdapter(EmoItem[] emojsResIds) {
            for (EmoItem emoItem : emojsResIds) {
                emojs.add(emoItem);
            }
            mLayoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return emojs.size();
        }

        @Override
        public EmoItem getItem(int position) {
            return emojs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view is reused only if it carries a ViewHolder tag. Otherwise a new item
            // view is inflated and tagged, so later calls skip the findViewById lookup.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.emo_item_layout, null);
                holder.emo = (ImageView) convertView.findViewById(R.id.emo_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image is set on every call, so a recycled view always shows the item at this
            // position.
            holder.emo.setImageResource(getItem(position).emoResId);
            return convertView;
        }
        
        class ViewHolder {
            ImageView emo;
        }
        
    }
}
