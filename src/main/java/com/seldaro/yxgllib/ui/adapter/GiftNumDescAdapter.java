/*
 * Shows each GiftNumberDesc as a plain TextView built in code. It holds the caller's list by
 * reference and uses the position as item id.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.model.GiftNumberDesc;

import java.util.ArrayList;

/**
 * 送礼数量预设的弹出列表, 每行显示一个数量
 */
public class GiftNumDescAdapter extends BaseAdapter {

    private ArrayList<GiftNumberDesc> mList;

    public GiftNumDescAdapter(ArrayList<GiftNumberDesc> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GiftNumberDesc getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        // Padding and color are set only when a new TextView is created. A recycled one already
        // has them, so only its text changes.
        if (tv == null) {
            tv = new TextView(parent.getContext());
            int padding = Utils.dip2px(parent.getContext(), 10);
            tv.setPadding(padding, padding, padding, padding);
            tv.setTextColor(0xFF333333);
        }
        tv.setText(String.valueOf(getItem(position).getNumber()));
        return tv;
    }
}
