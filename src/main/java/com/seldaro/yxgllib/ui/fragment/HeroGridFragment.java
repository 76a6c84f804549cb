/*
 * Shows a grid of hero items that the caller hands in and passes taps on to an
 * OnHeroClickListener. setItemsData and setOnHeroClickListener only store their values; the values
 * reach the adapter in init when the view is created, so callers must set them before
 * onCreateView. The fragment sends no requests of its own, and its response handler does nothing.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.HeroGridAdapter;

import java.util.List;

public class HeroGridFragment extends BaseFragment {

    /**
     * Callback that receives the id of the tapped hero.
     */
    public static interface OnHeroClickListener{
        void onClick(int heroId);
    }

    private GridView mGridView;
    private HeroGridAdapter mAdapter;
    private List<CSProto.StGameDB_Item> mHeroes;
    private OnHeroClickListener mOnHeroClickListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGridView = (GridView)inflater.inflate(R.layout.fragment_grid, container, false);
        init();
        return mGridView;
    }

    public void setItemsData(List<CSProto.StGameDB_Item> data) {
        mHeroes = data;
    }

    public void setOnHeroClickListener(OnHeroClickListener l) {
        mOnHeroClickListener = l;
    }

    private void init() {
        mPageName = "HeroGridFragment";
        mAdapter = new HeroGridAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        // With no data set the adapter stays empty; data set after the view exists is not passed
        // on.
        if (mHeroes != null) {
            mAdapter.setDataList(mHeroes);
        }
        if (mOnHeroClickListener != null) {
            mAdapter.setOnHeroClickListener(mOnHeroClickListener);
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {

    }
}
