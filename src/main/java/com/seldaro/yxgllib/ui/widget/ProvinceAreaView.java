/*
 * Lists provinces as tappable text tags and tints the tag whose name matches the province held by
 * ChoosedAreaManager. addSelectedProvinceViews replaces the tags from a list, or hides the view
 * when the list is empty. Each tag's click forwards its Cityinfo to the listener set through
 * setOnCityNameClick.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ChoosedAreaManager;

import java.util.List;

public class ProvinceAreaView extends LinearLayout {

    public interface OnCityNameClickListener {
        public void onProvinceClick(Cityinfo cityinfo);
    }

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private LinearLayout mContentLayout;
    private OnCityNameClickListener mListener;

    public ProvinceAreaView(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        init();
    }

    public ProvinceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        init();
    }

    public void setOnCityNameClick(OnCityNameClickListener listener) {
        mListener = listener;
    }

    private void init() {
        // The layout is inflated into this view, so contentLayout is a descendant and can be found
        // right after.
        inflate(mContext, R.layout.choose_area_view_layout, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A null or empty list hides the view but leaves old tags in mContentLayout; they stay until
     * the next non-empty call removes them.
     */
    public void addSelectedProvinceViews(final List<Cityinfo> list) {
        if(list == null || list.size() == 0){
            this.setVisibility(GONE);
        }
        else{
            this.setVisibility(VISIBLE);
            mContentLayout.removeAllViews();
            for (Cityinfo cityinfo : list) {
                addProvinceView(cityinfo);
            }
        }

    }

    private void addProvinceView(final Cityinfo info) {
        View view = mLayoutInflater.inflate(R.layout.province_item_layout, null);
        final TextView cityName = (TextView) view.findViewById(R.id.tag);
        cityName.setText(info.getCity_name());
        // The stored province is compared with the city name. The matching tag gets
        // home_list_normal, and every other tag gets top_item_selected, as do all tags when no
        // province is stored.
        if(ChoosedAreaManager.getInstance().getProvince()!=null){
            if(ChoosedAreaManager.getInstance().getProvince().equals(info.getCity_name())){
                cityName.setBackgroundColor(getResources().getColor(R.color.home_list_normal));

            }else{
                cityName.setBackgroundColor(getResources().getColor(R.color.top_item_selected));
            }
        }else{
            cityName.setBackgroundColor(getResources().getColor(R.color.top_item_selected));
        }


        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is used without a null check, so setOnCityNameClick must be called
                // before any tag can be tapped.
                mListener.onProvinceClick(info);
                cityName.setEnabled(true);
            }
        });
        mContentLayout.addView(view);

    }

}
