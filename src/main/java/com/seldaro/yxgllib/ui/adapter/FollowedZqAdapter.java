/*
 * Lists FamilyStruct items as sort_item rows, each showing getGameRealName in item_name, with the
 * position as item id.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto.FamilyStruct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已关注专区的表格, 每项显示专区名
 */
public class FollowedZqAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<FamilyStruct> mDataList = new ArrayList<FamilyStruct>();

    public FollowedZqAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again. A null list just empties it.
     */
    public void setDataList(List<FamilyStruct> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public FamilyStruct getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. A reused row gets its text replaced, so no
        // stale name remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sort_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_name);
        name.setText(getItem(position).getGameRealName());
        return convertView;
    }
}
