/*
 * Shows recommended users in a grid with avatar, name, description and a check mark. mSelectedList
 * holds one flag per user at the same index as mDataList. setDataList rebuilds it with every user
 * checked, and toggleItemSelected flips one flag. toggleItemSelected and getView rely on
 * setDataList having run with a non-null list first, since only that creates mSelectedList.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;

import java.util.ArrayList;
import java.util.List;

public class RecommandGridAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 and no cell is drawn before data arrives.
     */
    private List<CSProto.RecommendStruct> mDataList;
    private final LayoutInflater mInflater;
    private final BaseFragment mFragment;

    public RecommandGridAdapter(BaseFragment mFragment) {
        this.mFragment = mFragment;
        this.mInflater = (LayoutInflater) mFragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDataList = new ArrayList<>();
    }

    /**
     * A null list is ignored. Otherwise it is adopted by reference and every user starts checked,
     * for example 4 users give four true flags.
     */
    public void setDataList(List<CSProto.RecommendStruct> mDataList) {
        if (null != mDataList) {
            this.mDataList = mDataList;
            mSelectedList = new ArrayList<Boolean>();
            for (int i = 0; i < this.mDataList.size(); i++) {
                mSelectedList.add(Boolean.valueOf(true));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Parallel to mDataList by index; null until the first non-null setDataList.
     */
    private List<Boolean> mSelectedList;

    public void toggleItemSelected(int position) {
        // Positions at or past the end of the flags are ignored.
        if (mSelectedList.size() > position) {
            boolean temp = mSelectedList.get(position);
            mSelectedList.set(position, !temp);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.mDataList.size();
    }

    @Override
    public CSProto.RecommendStruct getItem(int position) {
        return this.mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_reco, parent, false);
            holder = new ViewHolder();
            holder.desr = (TextView) convertView.findViewById(R.id.tvDesc);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.avatar = (HeadView) convertView.findViewById(R.id.hvAvatar);
            holder.selected = (ImageView) convertView.findViewById(R.id.ivSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CSProto.StForumUser user = this.mDataList.get(position).getUserInfo();
        holder.avatar.setHeadAndFlag(user, mFragment);
        holder.name.setText(user.getUserName());
        holder.desr.setText(user.getDescText());
        // Both branches set visibility, so a recycled cell never keeps another user's check mark.
        if (mSelectedList.get(position)) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView desr;
        TextView name;
        HeadView avatar;
        ImageView selected;
    }
}
