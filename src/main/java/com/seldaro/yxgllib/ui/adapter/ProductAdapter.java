/*
 * Backs a product list in which one row at a time can be selected. getView shows each product's
 * name and image, and its price text depends on the currency type. It tags the row's timer bar and
 * count badge with the product id and stores the row's position in the view id. On click,
 * GiftSelectListener reads that id back and moves the highlight from the old row view to the new
 * one. It records the position, which getSelectedProduct later reads, and tells the callback
 * whether the product is free. changeData and clearData reset the selection because positions then
 * refer to a different list; addData keeps it.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.gift.GiftManager;
import com.seldaro.yxgllib.gift.GiftWatingBar;
import com.seldaro.yxgllib.model.Product;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @ClassName: ProductAdapter
 * @Description: 商品列表适配器
 */
public class ProductAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Product> mlist;
    private GiftManager mGiftManager;
    /**
     * The currently selected row view while it is still bound to the selected position.
     */
    private View mSelectedView;
    /** Position of the selected product, or -1 when nothing is selected. */
    private int mSelectedPosition = -1;
    /**
     * Told on every row click whether the chosen product is free; may be null, in which case
     * clicks only change the selection.
     */
    private ChooseGiftCallBack mCallBack;

    public interface ChooseGiftCallBack {
        /**
         * isfree is true exactly when the clicked product's currency type is 9.
         */
        void chooseGift(boolean isfree);
    }

    public ProductAdapter(Context context, GiftManager giftManager, ChooseGiftCallBack callback) {
        mContext = context;
        mGiftManager = giftManager;
        mCallBack = callback;
    }

    @Override
    public int getCount() {
        // A list never set counts as zero rows.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Product getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the product's own id, not its position.
        return getItem(position).getId();
    }

    public Product getSelectedProduct() {
        // Reads the position recorded when the row was clicked.
        return mSelectedPosition < 0 ? null : getItem(mSelectedPosition);
    }

    public void changeData(ArrayList<Product> list) {
        mSelectedView = null;
        mSelectedPosition = -1;
        mlist = list;
        notifyDataSetChanged();
    }

    /**
     * Selection is dropped along with the data.
     */
    public void clearData() {
        mSelectedView = null;
        mSelectedPosition = -1;
        if (mlist != null) {
            mlist.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appending leaves existing positions unchanged, so the selection survives; the first
     * non-empty list passed in becomes the backing list itself.
     */
    public void addData(ArrayList<Product> list) {
        if (list == null || list.size() == 0)
            return;

        if (mlist == null)
            mlist = list;
        else
            mlist.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, null);
            holder.ncpTimerTip = (GiftWatingBar) convertView.findViewById(R.id.ncp_timer_tip);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.coinTv = (TextView) convertView.findViewById(R.id.tv_yd);
            holder.countTv = (TextView) convertView.findViewById(R.id.tv_count_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Product product = getItem(position);

        ImageLoader.getInstance().displayImage(product.getImage(), holder.imageView);
        holder.nameTv.setText(product.getName());
        // These resets run before the currency branch because a recycled row may still show the
        // previous product's badge and timer.
        holder.countTv.setVisibility(View.GONE);
        holder.countTv.setText("0");
        holder.ncpTimerTip.setVisibility(View.GONE);
        // Both tags embed the product id, for example product 42 gives "GiftWatingBar_42" and
        // "GiftCountTip_42", which keys these widgets to the product rather than the row.
        holder.ncpTimerTip.setTag("GiftWatingBar_" + product.getId());
        holder.ncpTimerTip.setMax(product.getGift_interval_time());
        holder.countTv.setTag("GiftCountTip_" + product.getId());

        // Type 1 shows need_xd with "秀豆" and type 2 shows need_yb with "游币". Type 9 shows "免费"
        // plus a quantity badge when the quantity is above zero, so quantity 3 shows "3" and 0
        // hides it. Any other type shows no price.
        int type = product.getCurrency_type();
        if (type == 1) {
            holder.coinTv.setText(product.getNeed_xd() + "秀豆");
        } else if (type == 2) {
            holder.coinTv.setText(product.getNeed_yb() + "游币");
        } else if (type == 9) {
            holder.coinTv.setText("免费");
            if (product.getQuantity() > 0) {
                holder.countTv.setVisibility(View.VISIBLE);
                holder.countTv.setText(String.valueOf(product.getQuantity()));
            } else {
                holder.countTv.setVisibility(View.GONE);
            }
        } else {
            holder.coinTv.setText("");
        }

        // The row id stores the position for the click listener.
        convertView.setId(position);
        // A fresh listener on each bind captures the product now shown, since the view may have
        // shown another product before.
        convertView.setOnClickListener(new GiftSelectListener(product));

        // Sets the highlight from the selected position so recycled rows never keep a stale state.
        boolean selected = position == mSelectedPosition;
        convertView.setSelected(selected);
        if (selected) {
            // Keeps mSelectedView on the view that now shows the selected position. If that view
            // was recycled for another position, the reference is dropped, so the next click does
            // not touch it.
            mSelectedView = convertView;
        } else if (mSelectedView == convertView) {
            mSelectedView = null;
        }

        return convertView;
    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private GiftWatingBar ncpTimerTip;
        private ImageView imageView;
        private TextView nameTv;
        private TextView coinTv;
        private TextView countTv;
    }

    private class GiftSelectListener implements View.OnClickListener {

        private Product mProduct;

        public GiftSelectListener(Product product) {
            mProduct = product;
        }

        @Override
        public void onClick(View v) {
            // mSelectedView is null when nothing is selected or when the selected row's view has
            // been rebound to another position.
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
            }

            v.setSelected(true);
            mSelectedView = v;
            // getView sets the id on every bind, so the id is the position the clicked view shows
            // now.
            mSelectedPosition = v.getId();

            if (mCallBack != null) {
                mCallBack.chooseGift(9 == mProduct.getCurrency_type() ? true:false);
            }
        }
    }

}
