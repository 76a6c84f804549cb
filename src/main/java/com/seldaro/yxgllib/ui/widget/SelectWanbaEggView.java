/*
 * A four-column grid of fixed wanba egg amounts (1, 2, 5, 10, 20, 50, 100), so the seven cells
 * fill one row of four and a second row of three. A tap reports the entry to the listener. It
 * moves the adapter highlight only if the amount does not exceed the logged-in user's gold coins,
 * which are read from AppEngine at tap time.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SelectWanBaEggInfo;
import com.seldaro.yxgllib.ui.adapter.SelectWanbaEggAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectWanbaEggView extends GridView {

    private LayoutInflater mLayoutInflater;
    private SelectWanbaEggAdapter mAdapter;
    private OnSelectWabbaEggClickListener mListener;

    private final int COLUMN_NUM = 4;

    public SelectWanbaEggView(Context context) {
        super(context);
        init();
    }

    public SelectWanbaEggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSelectWabbaEggClick(OnSelectWabbaEggClickListener listener) {
        this.mListener = listener;
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // Background, cache hint and selector all use the same color, so pressing a cell shows no
        // different color.
        setBackgroundResource(R.color.ding_color_normal);
        setCacheColorHint(getResources().getColor(R.color.ding_color_normal));
        setSelector(R.color.ding_color_normal);
        mAdapter = new SelectWanbaEggAdapter(getContext());
        setNumColumns(COLUMN_NUM);
        setAdapter(mAdapter);
        mAdapter.setDataList(createData());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 50 coins, tapping 20 reports it and highlights it, while tapping 100
                // reports it but leaves the highlight where it was; with no listener the tap does
                // nothing.
                SelectWanBaEggInfo info = mAdapter.getItem(position);
                if (mListener != null) {
                    mListener.onWabaEggClick(info);
                    if (info.count <= AppEngine.getInstance().getLoginInfoManager().getUserInfos()
                            .getForumUserInfo().getGoldCoins()) {
                        mAdapter.setPosition(position);
                    }
                }
            }
        });
    }

    /**
     * Each entry gets the same number twice, once as its int count and once as a string.
     */
    private List<SelectWanBaEggInfo> createData() {
        List<SelectWanBaEggInfo> list = new ArrayList<SelectWanBaEggInfo>();
        list.add(new SelectWanBaEggInfo(1, String.valueOf(1)));
        list.add(new SelectWanBaEggInfo(2, String.valueOf(2)));
        list.add(new SelectWanBaEggInfo(5, String.valueOf(5)));
        list.add(new SelectWanBaEggInfo(10, String.valueOf(10)));
        list.add(new SelectWanBaEggInfo(20, String.valueOf(20)));
        list.add(new SelectWanBaEggInfo(50, String.valueOf(50)));
        list.add(new SelectWanBaEggInfo(100, String.valueOf(100)));
        return list;
    }

    public interface OnSelectWabbaEggClickListener {
        public void onWabaEggClick(SelectWanBaEggInfo selectEggInfo);
    }
}
