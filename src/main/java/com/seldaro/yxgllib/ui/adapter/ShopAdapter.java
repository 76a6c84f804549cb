/*
 * Displays a paged list of shop goods with a picture, name, current price, struck-through original
 * price and promotion text. addDataList either replaces the goods or appends them, and
 * getLastLimitId exposes the last loaded goods id. Each row is skinned through the applySkin
 * method inherited from the base adapter. The quick-buy icon reports its row's goods to the
 * listener passed in the constructor.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends SkinSupportAdapter{

    static class ViewHolder {
        ImageView mGoodImg;
        ImageView mGoodBuy;
        TextView mGoodName;
        TextView mGoodPrice;
        TextView mGoodOrginalPrice;
        TextView mGoodPromation;
    }

    private List<CSProto.GoodsStruct> mDataList= new ArrayList<CSProto.GoodsStruct>();

    private LayoutInflater mInflater;
    private OnShopAdapterListener mOnShopAdapterListener;

    private DisplayImageOptions mHeaderOptions;
    /**
     * Half of 54, so 27 is the radius passed to the circle image option.
     */
    private static final int RADIUS = 54 / 2;
    private Context mContext;

    public ShopAdapter(Context context, OnShopAdapterListener listener) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
        mOnShopAdapterListener = listener;
    }

    /**
     * Returns the adapter's live list, not a copy. Changing it without notifyDataSetChanged leaves
     * the list view out of sync.
     */
    public List<CSProto.GoodsStruct> getShopData(){
        return this.mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * With clearItems true the list is replaced; with false the new page is appended after the
     * existing goods.
     */
    public void addDataList(List<CSProto.GoodsStruct> list, boolean clearItems) {
        if (clearItems) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the goods id of the last loaded item, or 0 when nothing is loaded.
     */
    public int getLastLimitId(){
        if(this.mDataList == null || this.mDataList.size() == 0){
            return 0;
        }
        return this.mDataList.get(this.mDataList.size() - 1).getGoodsId();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clear(){
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ShopAdapter.ViewHolder holder;
        if (null != view && view.getTag()!=null) {
            holder = (ShopAdapter.ViewHolder) view.getTag();
        } else {
            holder = new ShopAdapter.ViewHolder();
            view = mInflater.inflate(R.layout.item_shop, parent, false);
            holder.mGoodImg =  (ImageView) view.findViewById(R.id.item_shop_good_img);
            holder.mGoodBuy =  (ImageView) view.findViewById(R.id.img_buy);
            holder.mGoodName =  (TextView) view.findViewById(R.id.good_name);
            holder.mGoodPrice =  (TextView) view.findViewById(R.id.price);
            holder.mGoodOrginalPrice =  (TextView) view.findViewById(R.id.orginal_price);
            holder.mGoodPromation =  (TextView) view.findViewById(R.id.img_promation);
        }

        // getItem returns null when the list is empty, which the null check guards against.
        CSProto.GoodsStruct goodStruct = getItem(position);
        if(null != goodStruct){
            fillValues(holder, goodStruct);
        }

        // Skin is reapplied on every bind, since the row may be recycled.
        applySkin(view);
        return view;
    }

    private void fillValues(ShopAdapter.ViewHolder holder, final CSProto.GoodsStruct good){
        // The first picture URL is loaded only when one exists. Otherwise the image view keeps
        // whatever it last showed.
        if(good.getGoodsPicUrlsList().size() > 0){
            ImageLoader.getInstance().displayImage(good.getGoodsPicUrlsList().get(0), holder.mGoodImg, ImageLoaderUtils.sNormalOption);
        }
        holder.mGoodOrginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.mGoodName.setText(good.getGoodsName());
        holder.mGoodPrice.setText("￥"+String.valueOf(good.getCurrentPrice()));
        holder.mGoodOrginalPrice.setText(this.mContext.getResources().getString(R.string.shop_orginal_price) + String.valueOf(good.getOriginalPrice()));
        // Promotion text is set only when non-null. Otherwise the row keeps its previous text.
        if(good.getExtraText()!=null){
            holder.mGoodPromation.setText(good.getExtraText());
        }

        // A new listener is attached on each bind, capturing this row's goods, so a recycled row
        // reports the item it currently shows.
        holder.mGoodBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnShopAdapterListener != null){
                    mOnShopAdapterListener.onQuickBuyClick(view, good);
                }
            }
        });
    }

    @Override
    public CSProto.GoodsStruct getItem(int position) {
        // Returns null for an empty list; otherwise indexes directly, so an out-of-range position
        // throws.
        return mDataList.size() > 0 ? mDataList.get(position) : null;
    }

    public interface OnShopAdapterListener {
        void onQuickBuyClick(View view, CSProto.GoodsStruct good);
    }
}
