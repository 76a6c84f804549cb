/*
 * Lists city rows and marks the one that matches the city stored in ChoosedAreaManager.
 * addSelectedCityViews replaces the rows, or hides the whole view when there is nothing to show.
 * Tapping a row hands its Cityinfo to OnCityNameClickListener.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ChoosedAreaManager;

import java.util.List;

public class CityAreaView extends LinearLayout {
    private LinearLayout mContentLayout;
    private LayoutInflater mLayoutInflater;
    private Context mContext;


    public interface OnCityNameClickListener {
        void onCityNameClick(Cityinfo info);
    }

    private OnCityNameClickListener mListener;

    public CityAreaView(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        init();
    }

    public CityAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        init();
    }

    /**
     * Must be set before a row is tapped, since the click handler calls it without a check.
     */
    public void setOnCityNameClick(OnCityNameClickListener listener) {
        mListener = listener;
    }

    private void init() {
        inflate(mContext, R.layout.choose_area_view_layout, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void addSelectedCityViews(List<Cityinfo> list) {
        // Null or empty input hides the view but leaves the old rows in place.
        if (list == null || list.size() == 0) {
            setVisibility(View.GONE);
        } else {
            // A non-empty list makes the view visible again and fully replaces the earlier rows.
            setVisibility(View.VISIBLE);
            mContentLayout.removeAllViews();
            for (Cityinfo info : list) {
                addCityView(info);
            }
        }
    }

    private void addCityView(final Cityinfo info) {
        View cityView = mLayoutInflater.inflate(R.layout.city_item_layout, null);
        final TextView cityName = (TextView) cityView.findViewById(R.id.tag);
        final ImageView choosedCity = (ImageView) cityView.findViewById(R.id.alreadyChoosed);
        cityName.setText(info.getCity_name());
        // The match uses the exact city name string. With no stored city, the check icon keeps its
        // layout default and only the name's selected state is cleared.
        if (ChoosedAreaManager.getInstance().getCity() != null) {
            if (ChoosedAreaManager.getInstance().getCity().equals(info.getCity_name())) {
                choosedCity.setVisibility(VISIBLE);
            } else {
                choosedCity.setVisibility(GONE);
            }
        } else {
            cityName.setSelected(false);
        }
        cityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, and then the row's name is enabled.
                mListener.onCityNameClick(info);
                cityName.setEnabled(true);
            }
        });
        mContentLayout.addView(cityView);
    }
}
