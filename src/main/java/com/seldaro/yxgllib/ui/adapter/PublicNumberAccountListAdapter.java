/*
 * Shows a list of account items with an avatar, an unread-count badge, a formatted time, a name
 * and a latest title. The adapter owns its item list; setDataList copies items in, either
 * appending or replacing. updateRedBageStatus zeroes one account's count by swapping in a rebuilt
 * item. Each bound row, new or recycled, is passed to applySkin from the parent adapter.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto.AdvancedUserItem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.HeadViewMiddle;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PublicNumberAccountListAdapter extends SkinSupportAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * Owned by the adapter; callers' lists are copied into it, never kept.
     */
    private List<AdvancedUserItem> mDataList = new ArrayList<AdvancedUserItem>();

    private Context mContext;

    public PublicNumberAccountListAdapter(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void clearList() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * true replaces the current items and false appends; list must not be null, since addAll on a
     * null collection throws.
     */
    public void setDataList(List<AdvancedUserItem> list, boolean isNeedClear) {
        if (isNeedClear) {
            clearList();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public AdvancedUserItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView_, ViewGroup parent) {
        ViewHolder holder;
        AdvancedUserItem item = getItem(position);
        View convertView = convertView_;
        // A recycled view without a holder tag is inflated again rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.public_number_accountlist_item, parent, false);
            holder.headView = (HeadViewMiddle) convertView.findViewById(R.id.hvAvatar);
            holder.badgeView = (TextView) convertView.findViewById(R.id.badge);
            holder.accountName = (TextView) convertView.findViewById(R.id.accountName);
            holder.lastActicleDesc = (TextView) convertView.findViewById(R.id.lastArticle);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillValues(holder, item);
        applySkin(convertView);
        return convertView;
    }

    private void fillValues(ViewHolder holder, AdvancedUserItem item) {
        holder.headView.setHead(item.getUserInfo().getUserHeadPic());
        holder.headView.setCanClick(false);
        // The badge appears only for a positive count, for example 5 shows "5" and 0 hides it.
        if (item.getContentNum() > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(String.valueOf(item.getContentNum()));
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        holder.time.setText(CommonUtils.getFormatTime(mContext, (item.getTime())));
        // An empty or null name falls back to the username_tips format string filled with the user
        // id.
        if (!TextUtils.isEmpty(item.getUserInfo().getUserName())) {
            holder.accountName.setText(String.valueOf(item.getUserInfo().getUserName()));
        } else {
            holder.accountName.setText(String.format(mContext.getResources().getString(R.string.username_tips),
                    item.getUserInfo().getUserId()));
        }
        holder.lastActicleDesc.setText(String.valueOf(item.getTitle()));

    }

    static class ViewHolder {
        HeadViewMiddle headView;
        TextView badgeView;
        TextView accountName;
        TextView lastActicleDesc;
        TextView time;
    }

    /**
     * Finds the first item whose user id matches and replaces it with a builder-made copy whose
     * content count is 0. The item is not edited in place, and notifyDataSetChanged runs even when
     * no item matches.
     */
    public void updateRedBageStatus(int advancedUserId) {
        for (int i = 0, len = mDataList.size(); i < len; i++) {
            AdvancedUserItem tempItem = mDataList.get(i);
            if (tempItem.getUserInfo().getUserId() == advancedUserId) {
                AdvancedUserItem.Builder builder = AdvancedUserItem.newBuilder(tempItem);
                builder.setContentNum(0);
                // Removing then inserting at i keeps the order. The loop breaks at once, so the
                // stale len is never used after the size changes.
                mDataList.remove(tempItem);
                mDataList.add(i, builder.build());
                break;
            }
        }
        notifyDataSetChanged();
    }

}
