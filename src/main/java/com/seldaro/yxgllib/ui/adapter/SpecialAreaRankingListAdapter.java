/*
 * Fills a ranking list with a fixed ten rows from one activity context. Every row shows the same
 * icon, name, description and statistics line, whatever the position. getView reuses the holder
 * stored in a recycled view's tag or inflates a new row, then fillValues writes those fixed
 * values. getItem and getItemId return 0 for every position.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SpecialAreaRankingListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private DisplayImageOptions mHeaderOptions;

    private static final int RADIUS = 54 / 2;

    private BaseFragment mFragment;

    private BaseActivity mContext;

    /**
     * The inflater is created only for a non-null context.
     */
    public SpecialAreaRankingListAdapter(BaseActivity context) {
        mContext = context;
        if (null != context) {
            mInflater = LayoutInflater.from(context);
        }
        mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
    }

    @Override
    public int getCount() {
        // The row count is fixed at 10 and does not depend on any data.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Any non-null tag is cast to ViewHolder. This holds because this adapter only tags views
        // it inflated itself.
        if (null != convertView && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragement_specialarea_list_item, parent, false);

            viewHolder.llContainer = convertView.findViewById(R.id.llContainer);
            viewHolder.ivGameIcon = (ImageView) convertView.findViewById(R.id.ivGameIcon);
            viewHolder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);
            viewHolder.tvGameIconFlag = (ImageView) convertView.findViewById(R.id.tvGameIconFlag);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            viewHolder.tvOther = (TextView) convertView.findViewById(R.id.tvOther);
            viewHolder.ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
            convertView.setTag(viewHolder);
        }

        fillValues(viewHolder, position);
        return convertView;
    }

    /**
     * The position is not read, so all ten rows bind the same drawable and text. Holder fields
     * other than the icon, name, description and statistics view are left as inflated.
     */
    private void fillValues(ViewHolder viewHolder, int position) {
        viewHolder.ivGameIcon.setImageResource(R.drawable.wanba);

        viewHolder.tvName.setText("海岛奇兵");

        viewHolder.tvDesc.setText("无兄弟不刀塔");

        viewHolder.tvOther.setText("关注：998 | 攻略：998 | 专家：998");

    }

    static class ViewHolder {

        View llContainer;

        ImageView ivGameIcon;

        ImageView ivRemove;

        ImageView tvGameIconFlag;

        TextView tvName;

        TextView tvDesc;

        TextView tvOther;

        ImageView ivRight;
    }
}
