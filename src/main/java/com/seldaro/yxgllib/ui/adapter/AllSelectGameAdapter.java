/*
 * Lists game families by their real name, with the one whose game id matches the stored selection
 * drawn larger and in the select color. setSelection stores the selection and redraws. Each bind
 * compares ids, so changing the selection restyles every visible row. addDataList replaces the
 * contents only when the new list has entries.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

public class AllSelectGameAdapter extends BaseAdapter {

    private Context mContext;
    private List<CSProto.FamilyStruct> mDataList = new ArrayList<CSProto.FamilyStruct>();
    private LayoutInflater mLayoutInflater;
    /**
     * Passed to setTextSize(float), which reads them as scaled pixels (sp).
     */
    private final int SELECT_FONT_SIZE = 14;
    private final int NORMAL_FONT_SIZE = 12;

    private boolean mNeedSelect = false;

    private CSProto.FamilyStruct mSelectFamilyStruct;

    public AllSelectGameAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Passing null clears the highlight, since fillValue checks for null before comparing.
     */
    public void setSelection(CSProto.FamilyStruct familyStruct) {
        mSelectFamilyStruct = familyStruct;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.sort_item, parent, false);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(viewHolder);
        }
        fillValue(viewHolder, position);
        return convertView;
    }

    private void fillValue(ViewHolder viewHolder, int position) {
        CSProto.FamilyStruct fs = getItem(position);
        viewHolder.itemName.setText(fs.getGameRealName());
        // Matches by game id, not by object identity, so a different instance with the same id is
        // highlighted.
        if (mSelectFamilyStruct != null && fs.getGameId() == mSelectFamilyStruct.getGameId()) {
            viewHolder.itemName.setTextSize(SELECT_FONT_SIZE);
            viewHolder.itemName.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_select0));
        } else {
            viewHolder.itemName.setTextSize(NORMAL_FONT_SIZE);
            viewHolder.itemName.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal0));
        }
    }

    @Override
    public CSProto.FamilyStruct getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A non-empty list replaces the contents. A null or empty list keeps the current rows, but the
     * adapter still redraws.
     */
    public void addDataList(List<CSProto.FamilyStruct> list, boolean needClean) {
        if (list != null && list.size() != 0) {
            mDataList.clear();
            mDataList.addAll(list);
        }

        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView itemName;
    }
}
