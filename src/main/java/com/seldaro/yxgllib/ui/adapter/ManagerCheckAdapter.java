/*
 * Shows CSProto.ApplicationItem entries as manager_check_list_item rows with avatar, name, sex
 * icon, level badge, time, reason and a status label. Callers fill the adapter with setDataList or
 * empty it with clearList. getView reuses rows through ViewHolder, then fillValues binds one item
 * to them. The status label appears only for approved, rejected and removed applications.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ManagerCheckAdapter extends BaseAdapter {
    private List<CSProto.ApplicationItem> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;


    /**
     * The context is kept for the string lookups, level badge and time formatting done in
     * fillValues.
     */
    public ManagerCheckAdapter(Context context) {
        mDataList = new ArrayList<CSProto.ApplicationItem>();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * 清除列表
     */
    public void clearList(){
        // notifyDataSetChanged makes the list redraw as empty right away.
        mDataList.clear();
        notifyDataSetChanged();

    }

    /**
     * 设置列表
     * @param list
     * @param isNeedClear
     */
    public void setDataList(List<CSProto.ApplicationItem> list, boolean isNeedClear) {
        // With isNeedClear false, the new items are appended after the existing ones. list must be
        // non-null because addAll is called on it directly.
        if (isNeedClear) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public CSProto.ApplicationItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CSProto.ApplicationItem manageItem = getItem(position);
        ViewHolder holder = null;
        // A recycled row is reused only when it holds a ViewHolder tag; otherwise a fresh row is
        // inflated without attaching it to parent.
        if (convertView != null && convertView.getTag() != null){
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.manager_check_list_item, parent, false);
            holder.headView = (HeadView) convertView.findViewById(R.id.hvAvatar);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.level = (ImageView) convertView.findViewById(R.id.level);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        }

        fillValues(holder, manageItem);
        return convertView;
    }

    private void fillValues(ViewHolder holder, CSProto.ApplicationItem manageItem) {
        // 头像
        holder.headView.setHead(manageItem.getUserInfo().getUserHeadPic());

        // 用户名昵称
        if (TextUtils.isEmpty(manageItem.getUserInfo().getUserName())){
            // With no user name, the username_tips format is filled with the numeric user id
            // instead.
            holder.author.setText(String.format(mContext.getResources().getString(R.string.username_tips), manageItem.getUserInfo().getUserId()));
        } else {
            holder.author.setText(manageItem.getUserInfo().getUserName());
        }
        // 性别
        if (manageItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_M){
            // Each branch sets the visibility explicitly because a recycled row may have had the
            // icon hidden; a sex that is neither male nor female hides it.
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.icon_sex_man);
        } else if (manageItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_F){
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.icon_sex_woman);
        } else {
            holder.sex.setVisibility(View.GONE);
        }
        // 等级
        CommonUtils.setUsersLevelPic(mContext, manageItem.getUserInfo().getHeadLevel(), holder.level);

        // 时间
        holder.time.setText(CommonUtils.getFormatTime(mContext, manageItem.getTime()));

        // 理由
        holder.reason.setText(String.valueOf(manageItem.getReason()));

        // 状态
        if (manageItem.getStatus() == CSProto.eApplyStatus.APPLY_STATUS_APPROVED){
            // Approved clears the selected state, while rejected and removed set it, which lets
            // the status view's selector style the two outcomes differently. Any other status
            // hides the label, including on recycled rows.
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setSelected(false);
            holder.status.setText(R.string.apply_agreed);
        } else if (manageItem.getStatus() == CSProto.eApplyStatus.APPLY_STATUS_REJECTED){
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setSelected(true);
            holder.status.setText(R.string.apply_refused);
        } else if (manageItem.getStatus() == CSProto.eApplyStatus.APPLY_STATUS_REMOVED){
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setSelected(true);
            holder.status.setText(R.string.apply_cancle);
        } else {
            holder.status.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        HeadView headView;
        TextView author;
        ImageView sex;
        ImageView level;
        TextView time;
        TextView reason;
        TextView status;
    }
}
