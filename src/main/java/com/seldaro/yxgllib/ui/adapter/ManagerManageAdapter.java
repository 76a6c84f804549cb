/*
 * Lists CSProto.StewardItem entries as manager_manage_list_item rows. Each row shows avatar and
 * flag, name, sex icon, level badge, and a line with the gag, delete and elite counts. Data
 * arrives through setDataList or clear, and getView recycles rows through ViewHolder before
 * fillValues binds one item. When isManager is false, each row also shows a cancel button that
 * passes the item's id to the listener registered with setOnCancleClick.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管馆
 */
public class ManagerManageAdapter extends BaseAdapter {
    private List<CSProto.StewardItem> mDataList;
    /**
     * The fragment supplies the Context for inflation, resources, the HeadView and the level
     * badge, so it must be attached when the adapter is created and while rows are bound.
     */
    private BaseFragment mFragment;
    private LayoutInflater mInflater;
    /**
     * When true, the cancel button is hidden on every row.
     */
    private boolean mIsManager;
    /**
     * Must be set through setOnCancleClick before any cancel button is tapped, because the click
     * handler calls it directly.
     */
    private OnCancleClickListener mListener;

    public ManagerManageAdapter(BaseFragment fragment, boolean isManager) {
        mDataList = new ArrayList<CSProto.StewardItem>();
        mFragment = fragment;
        mInflater = LayoutInflater.from(fragment.getContext());
        mIsManager = isManager;
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends list to the current rows, or replaces them when isNeedClear is true. list must be
     * non-null.
     */
    public void setDataList(List<CSProto.StewardItem> list, boolean isNeedClear) {
        if (isNeedClear) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnCancleClick(OnCancleClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public CSProto.StewardItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CSProto.StewardItem item = getItem(position);
        ViewHolder holder = null;
        // A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row is
        // inflated unattached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.manager_manage_list_item, parent, false);
            holder.headView = (HeadView) convertView.findViewById(R.id.headView);
            holder.author = (TextView) convertView.findViewById(R.id.name);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.level = (ImageView) convertView.findViewById(R.id.level);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.cancle = (TextView) convertView.findViewById(R.id.cancle);
            convertView.setTag(holder);
        }
        fillValues(holder, item);
        return convertView;
    }

    /**
     * 填充值
     *
     * @param holder
     * @param item
     */
    private void fillValues(ViewHolder holder, final CSProto.StewardItem item) {
        // 头像
        holder.headView.setHeadAndFlag(item.getUserInfo(), mFragment.getContext());
        holder.author.setText(String.valueOf(item.getUserInfo().getUserName()));
        // 用户名昵称
        if (TextUtils.isEmpty(item.getUserInfo().getUserName())) {
            // An empty name falls back to username_tips filled with the numeric user id.
            holder.author.setText(String.format(mFragment.getContext().getResources().getString(R.string.username_tips), item.getUserInfo().getUserId()));
        } else {
            holder.author.setText(item.getUserInfo().getUserName());
        }
        // 性别
        if (item.getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
            // Visibility is set in every branch so that a recycled row neither keeps a hidden icon
            // nor shows a stale one.
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.icon_sex_man);
        } else if (item.getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.icon_sex_woman);
        } else {
            holder.sex.setVisibility(View.GONE);
        }
        // 等级
        CommonUtils.setUsersLevelPic(mFragment.getContext(), item.getUserInfo().getHeadLevel(), holder.level);

        // 禁言、删除、加精数量
        String sss = mFragment.getContext().getResources().getString(R.string.manager_manage_num, item.getGagNum(), item.getDeleteNum(), item.getEliteNum());
        // The manager_manage_num resource receives the gag, delete and elite counts in that order.
        // The result is parsed as HTML, so markup in the string styles the numbers, and it is
        // shown in the view named time.
        Spanned test = Html.fromHtml(sss);
        holder.time.setText(test);
        // 取消管馆按钮
        if (mIsManager) {
            // 管理员隐藏该按钮
            holder.cancle.setVisibility(View.GONE);
        } else {
            // 只有正式管馆有该按钮
            holder.cancle.setVisibility(View.VISIBLE);
            // 点击取消对应的item
            holder.cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bind sets a new listener that captures the current item, so a recycled
                    // row reports the id of the entry it shows now.
                    mListener.onCancleClick(item.getId());
                }
            });
        }
    }

    static class ViewHolder {
        HeadView headView;
        TextView author;
        ImageView sex;
        ImageView level;
        TextView time;
        TextView cancle;
    }

    /**
     * Receives the id of the StewardItem whose cancel button was tapped.
     */
    public interface OnCancleClickListener {
        void onCancleClick(int appId);
    }
}
