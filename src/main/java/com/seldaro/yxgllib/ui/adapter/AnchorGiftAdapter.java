/*
 * Lists a host's gifts, each row with an icon loaded through Universal Image Loader, a name and a
 * quantity with a suffix. setData appends to the list or replaces it, but ignores null or empty
 * input. getView reuses a tagged holder when a recycled row carries one, otherwise it inflates a
 * fresh row, then fillValues binds the gift.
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
import com.seldaro.yxgllib.model.Gift;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnchorGiftAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Gift> mGifts = new ArrayList<Gift>();

    public AnchorGiftAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * needClean only applies when gifts has entries: setData(empty, true) keeps the old gifts and
     * does not redraw.
     */
    public void setData(List<Gift> gifts, boolean needClean) {
        if (gifts != null && gifts.size() != 0) {
            if (needClean) {
                mGifts.clear();
            }
            mGifts.addAll(gifts);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mGifts != null && mGifts.size() > 0 ? mGifts.size() : 0;
    }

    @Override
    public Gift getItem(int position) {
        return mGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Gift g = getItem(position);
        ViewHolder holder =null;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated.
        if(convertView != null && convertView.getTag() != null){
            holder = (ViewHolder) convertView.getTag();
        }
        else{
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_anchor_gift, parent,false);
            holder.ivGift = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvGiftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.tvGiftNum = (TextView) convertView.findViewById(R.id.tv_gift_num);
        }

        fillValues(holder,g,position);
        return convertView;
    }

    private void fillValues(ViewHolder holder, Gift g, int position){
        // The image request is made on every bind, so a recycled row gets the icon for its new
        // gift.
        ImageLoader.getInstance().displayImage(g.getImage(), holder.ivGift);
        holder.tvGiftName.setText(g.getName());
        // The quantity is joined to the suffix as text; a quantity of 3 shows "3个".
        holder.tvGiftNum.setText(g.getQuantity() + "个");

    }

    static class ViewHolder{
        ImageView ivGift;
        TextView tvGiftName;
        TextView tvGiftNum;
    }
}
