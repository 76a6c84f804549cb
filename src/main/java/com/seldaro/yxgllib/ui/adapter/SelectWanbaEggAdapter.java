/*
 * Lists selectable reward options and shows which ones the current user can afford. The forum
 * user's gold-coin balance is read once when the adapter is built. Each item's count is compared
 * against that balance while binding. setPosition marks one affordable row as selected and
 * refreshes the list. Items the user cannot afford are drawn with a disabled background and grey
 * text.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SelectWanBaEggInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectWanbaEggAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<SelectWanBaEggInfo> mDataList = new ArrayList<SelectWanBaEggInfo>();
    /**
     * Snapshot of the user's gold coins taken in the constructor. Later balance changes do not
     * show until a new adapter is created.
     */
    private int mUsersWanbaEggNum;
    private OnDescClickListener mListener;
    /**
     * Index of the selected row. -1 means no row is selected.
     */
    private int mPosition = -1;

    public SelectWanbaEggAdapter(Context context) {
        mContext = context;
        mUsersWanbaEggNum = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo()
                .getGoldCoins();

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setDataList(List<SelectWanBaEggInfo> list) {
        mDataList.clear();
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list do not affect it.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnDescClickListener(OnDescClickListener listener) {
        this.mListener = listener;
    }

    public void setPosition(int position) {
        this.mPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public SelectWanBaEggInfo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null != convertView && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.select_wanabaegg_item_layout, parent, false);

            viewHolder.desc = (TextView) convertView.findViewById(R.id.wanbaegg_count);
            // Saves the layout's original background and text colours. An enabled row can then be
            // restored after a recycled view was drawn disabled.
            viewHolder.normalBackground = viewHolder.desc.getBackground();
            viewHolder.normalTextColors = viewHolder.desc.getTextColors();

            convertView.setTag(viewHolder);
        }

        fillValues(viewHolder, position);
        return convertView;
    }

    private void fillValues(ViewHolder viewHolder, int position) {
        final SelectWanBaEggInfo info = getItem(position);

        // If the item's count exceeds the balance, the row is disabled. For example, with 50 coins
        // a 100 item turns grey and a 30 item draws normally. The disabled branch does not change
        // the selected state.
        if (this.mUsersWanbaEggNum < info.count) {
            viewHolder.desc.setBackgroundResource(R.drawable.ask_reward_bg_disable);
            viewHolder.desc.setTextColor(mContext.getResources().getColor(R.color.color_d3d3d3));

            viewHolder.desc.setText(info.desc);

        } else {
            viewHolder.desc.setBackgroundDrawable(viewHolder.normalBackground);
            viewHolder.desc.setTextColor(viewHolder.normalTextColors);
            // Only an affordable row whose position equals mPosition is marked selected. All
            // others are explicitly unselected, so recycled views do not keep an old selection.
            if (this.mPosition == position) {
                viewHolder.desc.setSelected(true);
            } else {
                viewHolder.desc.setSelected(false);
            }
            viewHolder.desc.setText(info.desc);
        }
    }

    public interface OnDescClickListener {
        void onDescClick(SelectWanBaEggInfo info);
    }

    class ViewHolder {
        TextView desc; // 描述
        Drawable normalBackground;
        ColorStateList normalTextColors;
    }
}
