/*
 * A RelativeLayout that shows gifts as pages of a ViewPager, one GridView per page, with a point
 * indicator following the selected page. Its height and grid columns come from the screen width
 * and orientation given to the four-argument constructor. Each page's products come from the
 * GiftManager's pre-paged lists, landscape or portrait. Because pages read mGiftManager when
 * created, setGiftManager must be called before the pager lays out. Tapping an item moves a
 * selection mark shared across all pages through mSelectedView and reports the product to
 * ChooseGiftCallBack, flagged free for currency type 9.
 */
package com.seldaro.yxgllib.gift;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.EmoManager;
import com.seldaro.yxgllib.model.Product;
import com.seldaro.yxgllib.ui.widget.PointIndicator;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GiftListPageView extends RelativeLayout
{

    /**
     * Static, so setMaxPageGiftNum changes it for every instance.
     */
    private static int MAX_PAGE_GIFT_NUM = 10;
    private ViewPager mViewPager;

    private GiftViewPagerAdaper mGiftViewPagerAdaper;
    private PointIndicator mPointIndicator;

    private GiftManager mGiftManager;
    private ChooseGiftCallBack mCallBack;
    /**
     * Last tapped item view. There is one per instance, so it is shared by every page's grid.
     */
    private View mSelectedView;
    private ArrayList<Product> mGiftList;
    private Context mContext;
    private OnGifttemClickLinstener mOnGifttemClickLinstener;

    /**
     * Grids are sized so exactly this many items fit across in landscape, and the next constant's
     * count in portrait.
     */
    private static final int mMaxHorGiftNum = 8; // 横屏每行礼物数
    private static final int mMaxVerGiftNum = 5; // 竖屏每行礼物数
    /**
     * Side margin in dp. Landscape subtracts 1.5 times it from the width, and portrait subtracts
     * it once.
     */
    private static final int mMargin = 6;
    /**
     * Also serves as the adapter's page count and the indicator's size.
     */
    private int mGiftPageSize; // 页的数量
    private boolean isLandScreeen; // 是否是横屏
    private int mScreenWidth; // 屏幕宽度
    private int mHorGridHeight;
    /**
     * Height of the whole view and of each page, computed in init.
     */
    private int mVerGridHeight;

    public interface OnGifttemClickLinstener
    {
        public abstract void onGiftItemClick(EmoManager.EmoItem item);
    }

    public GiftListPageView(Context context)
    {
        super(context);
        init();
    }

    /**
     * The sizing in init() depends on these fields. The other constructors leave the screen width 0.
     */
    public GiftListPageView(Context context, int pageSize, boolean isLand, int screenWidth)
    {
        super(context);
        mContext = context;
        mGiftPageSize = pageSize;
        isLandScreeen = isLand;
        mScreenWidth = screenWidth;
        init();
    }

    public GiftListPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        mContext = getContext();
        // Landscape fits one row of 8 items and portrait two rows of 5. Each item is 1.2 times as
        // tall as wide, plus a fixed dp allowance.
        LayoutInflater.from(getContext()).inflate(R.layout.gift_list_view, this);
        if (isLandScreeen)
        {
            // Example for landscape 1920 pixels wide, if dip2px gives 27 for 9dp and 60 for 20dp:
            // grid 1893, item 236 wide and 283 high, height 60 + 283 = 343.
            int gridWidth = mScreenWidth - (Utils.dip2px(mContext, mMargin * 1.5f));
            int itemWidth = gridWidth / mMaxHorGiftNum;
            int itemHeight = (int) (itemWidth * 1.2);
            mVerGridHeight = Utils.dip2px(mContext, 20) + itemHeight * 1;
        }
        else
        {
            // Example for portrait 1080 pixels wide, if dip2px gives 18 for 6dp and 84 for 28dp:
            // grid 1062, item 212 wide and 254 high, height 84 + 508 = 592.
            int gridWidth = mScreenWidth - (Utils.dip2px(mContext, mMargin * 1f));
            int itemWidth = gridWidth / mMaxVerGiftNum;
            int itemHeight = (int) (itemWidth * 1.2);
            mVerGridHeight = Utils.dip2px(mContext, 28) + itemHeight * 2;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, mVerGridHeight);
        setLayoutParams(layoutParams);
        mViewPager = (ViewPager) findViewById(R.id.emoj_viewpager);
        mPointIndicator = (PointIndicator) findViewById(R.id.indicator);

        mGiftViewPagerAdaper = new GiftViewPagerAdaper();
        mViewPager.setAdapter(mGiftViewPagerAdaper);
        // Keeps every other page alive beside the current one; 3 pages give a limit of 2.
        // ViewPager raises values below 1, such as for a single page, to 1.
        mViewPager.setOffscreenPageLimit(mGiftPageSize - 1); // 预加载页
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {}

            @Override
            public void onPageSelected(int position)
            {
                // The indicator follows the page index, and both use mGiftPageSize as their size.
                mPointIndicator.setCurrItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {}
        });
        mPointIndicator.setSize(mGiftPageSize);
    }

    /**
     * Must be set before pages are instantiated, since each page reads its products from the
     * manager.
     */
    public void setGiftManager(GiftManager manager)
    {
        mGiftManager = manager;
    }

    public void setCallBack(ChooseGiftCallBack callBack)
    {
        this.mCallBack = callBack;
    }

    /**
     * Builds pages on demand from the manager's data and uses each page view itself as its key.
     */
    public class GiftViewPagerAdaper extends PagerAdapter
    {
        private LayoutInflater mLayoutInflater;

        public GiftViewPagerAdaper()
        {
            mLayoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount()
        {
            // The page count comes from the constructor argument, not from the data; a page the
            // manager's list does not hold yet shows empty.
            return mGiftPageSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // This identity test holds because instantiateItem returns the page view it added.
            return (View) object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int postion)
        {
            View v = getGiftListPageView(postion);
            view.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object)
        {

        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "";
        }

        // 创建一页礼物的网格
        private View getGiftListPageView(int postion)
        {

            WLog.d("test", "postion = " + postion);
            ArrayList<ArrayList<Product>> gifPageList = null;
            // Landscape pages come from the horizontal paged list and portrait pages from the
            // other. Each inner list is one page.
            if (isLandScreeen == true)
            {
                gifPageList = mGiftManager.getYBHorGiftDatas();
            }
            else
            {
                gifPageList = mGiftManager.getYBGiftDatas();
            }

            View view = mLayoutInflater.inflate(R.layout.gift_grid_layout, null);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_gift_data);
            GridView gridView = (GridView) view.findViewById(R.id.gv_gift_data);
            // The page wrapper gets the same height as the whole view, so one page fills it.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mVerGridHeight);
            WLog.d("test", "mVerGridHeight = " + mVerGridHeight);
            ll.setLayoutParams(linearParams);
            if (isLandScreeen)
            {
                gridView.setNumColumns(mMaxHorGiftNum);
            }
            else
            {
                gridView.setNumColumns(mMaxVerGiftNum);
            }
            // A page index beyond the manager's pages gets an empty list and so an empty grid.
            GiftAdapter adapter = new GiftAdapter(postion < gifPageList.size() ? gifPageList.get(postion) : new ArrayList<Product>());
            gridView.setAdapter(adapter);
            // Only a grid holding at least one currency type 9 gift is passed to the manager's
            // waiting-bar call.
            if (adapter.isHasFreeGift())
            {
                mGiftManager.managerGiftWatingBar(gridView);
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                {
                    if (mOnGifttemClickLinstener != null)
                    {
                    }
                }
            });

            // The inflated page, with its sized LinearLayout wrapper, is returned. The
            // returned page is also the object matched in isViewFromObject.
            return view;
        }
    }

    /**
     * Writes the static field, affecting all instances.
     */
    public void setMaxPageGiftNum(int maxPageGiftNum)
    {
        GiftListPageView.MAX_PAGE_GIFT_NUM = maxPageGiftNum;
    }

    public void setGiftData(ArrayList<Product> giftList)
    {
        mGiftList = giftList;
    }

    /**
     * Binds one page's products to item views, each with an image, name, price label, free-count
     * badge and waiting bar, and attaches a selection listener per product.
     */
    private class GiftAdapter extends BaseAdapter
    {
        private boolean isHasFreeGift;
        private ArrayList<Product> mGifts = new ArrayList<Product>();
        private LayoutInflater mLayoutInflater;

        public GiftAdapter(ArrayList<Product> gifts)
        {
            this.mGifts = gifts;
            mLayoutInflater = LayoutInflater.from(getContext());
        }

        /**
         * Scans for a currency type 9 product. The flag stays true once found, and an empty page
         * gives false.
         */
        public boolean isHasFreeGift()
        {
            for (int i = 0; i < mGifts.size(); i++)
            {
                Product p = mGifts.get(i);
                if (p.getCurrency_type() == 9)
                {
                    isHasFreeGift = true;
                    break;
                }
            }
            return isHasFreeGift;
        }

        @Override
        public int getCount()
        {
            return mGifts.size();
        }

        @Override
        public Product getItem(int position)
        {
            return mGifts.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A fresh view is inflated when there is none to reuse or the reused one carries no
            // holder.
            if (convertView == null || convertView.getTag() == null)
            {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_product, null);
                holder.ncpTimerTip = (GiftWatingBar) convertView.findViewById(R.id.ncp_timer_tip);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_product);
                holder.nameTv = (TextView) convertView.findViewById(R.id.tv_product_name);
                holder.coinTv = (TextView) convertView.findViewById(R.id.tv_yd);
                holder.countTv = (TextView) convertView.findViewById(R.id.tv_count_tip);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            Product product = getItem(position);
            ImageLoader.getInstance().displayImage(product.getImage(), holder.imageView);

            holder.nameTv.setText(product.getName());
            // Recycled views carry the previous product's badge and bar state, so both are reset
            // before this product's values are applied.
            holder.countTv.setVisibility(View.GONE);
            holder.countTv.setText("0");
            holder.ncpTimerTip.setVisibility(View.GONE);
            // The tags pair the bar and badge with the product id, e.g. GiftWatingBar_12 and
            // GiftCountTip_12 for product 12. The bar's maximum is the gift's interval time.
            holder.ncpTimerTip.setTag("GiftWatingBar_" + product.getId());
            holder.ncpTimerTip.setMax(product.getGift_interval_time());
            holder.countTv.setTag("GiftCountTip_" + product.getId());
            int type = product.getCurrency_type();
            // Price label by currency type: 1 shows need_xd, 2 shows need_yb, and any other type
            // an empty label. Type 9 shows the free label, with a quantity badge only when
            // quantity is above 0.
            if (type == 1)
            {
                holder.coinTv.setText(product.getNeed_xd() + "玩吧蛋");
            }
            else if (type == 2)
            {
                holder.coinTv.setText(product.getNeed_yb() + "游币");
            }
            else if (type == 9)
            {
                holder.coinTv.setText("免费");
                if (product.getQuantity() > 0)
                {// 免费礼物的数量
                    holder.countTv.setVisibility(View.VISIBLE);
                    // 在这更新数量
                    holder.countTv.setText(String.valueOf(product.getQuantity()));
                }
                else
                {
                    holder.countTv.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.coinTv.setText("");
            }
            convertView.setId(position);
            // A new listener is attached on every bind, so a recycled view reports the product it
            // now shows.
            convertView.setOnClickListener(new GiftSelectListener(product));
            // Restores the selected look when the reused view is the one last tapped.
            if (mSelectedView != null)
            {
                if (mSelectedView == convertView)
                {
                    mSelectedView.setSelected(true);
                }
            }

            return convertView;
        }

        class ViewHolder
        {
            private ImageView imageView;
            private TextView nameTv;
            private TextView coinTv;
            private TextView countTv;
            private GiftWatingBar ncpTimerTip;
        }

        private class GiftSelectListener implements OnClickListener
        {
            /**
             * Product bound when this listener was made.
             */
            private Product mProduct;

            public GiftSelectListener(Product product)
            {
                mProduct = product;
            }

            @Override
            public void onClick(View v)
            {
                // Clears the previous mark even if it is on another page, keeping one marked item
                // across the whole view.
                if (mSelectedView != null)
                {
                    mSelectedView.setSelected(false);
                }
                v.setSelected(true);
                mSelectedView = v;
                if (mCallBack != null)
                {
                    // isFree is true exactly for currency type 9, which the dialog uses to lock
                    // the count field.
                    mCallBack.chooseGift(mProduct, 9 == mProduct.getCurrency_type() ? true : false);
                }
            }
        }
    }

    /**
     * Receives each tapped product with its free flag; GiftDialog implements it.
     */
    public interface ChooseGiftCallBack
    {
        public abstract void chooseGift(Product product, boolean isFree);
    }

}
