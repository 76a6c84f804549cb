/*
 * A panel for picking a special area: a list filled from getFollowedFamilies(false, true), headed
 * by a grid filled from getFollowedFamilies(true, true) and a create button. Both data sets are
 * read once during construction, so the panel does not refresh by itself. A tap in either part
 * passes the family's game id and name to onSelecSpecial and hides the panel through showOrHide.
 * showOrHide also reports the open state and keeps isShow in step with visibility.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.FamilyStruct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.FollowedZqAdapter;
import com.seldaro.yxgllib.ui.adapter.PublishSpecialAreaListAdapter;

import java.util.List;

public class SelectSpecilaAreaView extends LinearLayout {

    private LayoutInflater mInflater;
    private TextView mBtnCreateZq;
    private NoScrollGridView mFollowedZqGridView;
    private ListView mListView;
    private PublishSpecialAreaListAdapter mAdapter;
    private FollowedZqAdapter mZqAdapter;
    private OnSelectListener mSelectListener;
    /**
     * Tracks visibility only when it is changed through showOrHide; a direct setVisibility call
     * does not update it.
     */
    private boolean isShow = false;

    public SelectSpecilaAreaView(Context context) {
        super(context);
        init();
    }

    public SelectSpecilaAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.select_special_view_layout, this);

        mListView = (ListView) findViewById(R.id.specialAreaList);

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        mListView.addHeaderView(initHeader());
        mAdapter = new PublishSpecialAreaListAdapter(getContext());
        mListView.setAdapter(mAdapter);

        List<FamilyStruct> unfollwedList = AppEngine.getInstance().getFamilyDataManager()
                .getFollowedFamilies(false, true);
        mAdapter.setDataList(unfollwedList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header first: with one header, position 3 maps to
                // adapter item 2, and a tap on the header gives a negative value and is ignored.
                int realPos = position - mListView.getHeaderViewsCount();
                if (realPos < 0) {
                    return;
                }
                FamilyStruct family = mAdapter.getItem(realPos);
                if (mSelectListener != null) {
                    mSelectListener.onSelecSpecial(family.getGameId(), family.getGameRealName());
                }
                // The panel hides after every item tap, even without a listener, and showOrHide
                // reports the closed state.
                showOrHide(false);
            }
        });
    }

    /**
     * Inflated with no parent because addHeaderView attaches it; it also creates mZqAdapter and
     * loads it once with the families used for the grid.
     */
    private View initHeader() {
        View header = mInflater.inflate(R.layout.select_specail_header_layout, null);

        mFollowedZqGridView = (NoScrollGridView) header.findViewById(R.id.gridviewcontent);
        mBtnCreateZq = (TextView) header.findViewById(R.id.btn_create_zq);
        mZqAdapter = new FollowedZqAdapter(getContext());
        mFollowedZqGridView.setAdapter(mZqAdapter);
        List<FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager()
                .getFollowedFamilies(true, true);
        mZqAdapter.setDataList(follwedList);
        mFollowedZqGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has its own adapter, so position indexes it directly with no header
                // offset.
                FamilyStruct family = mZqAdapter.getItem(position);
                if (mSelectListener != null) {
                    mSelectListener.onSelecSpecial(family.getGameId(), family.getGameRealName());
                }
                showOrHide(false);
            }
        });

        mBtnCreateZq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectListener.onCreatZq();
            }
        });
        return header;
    }

    /**
     * Sets visibility, then notifies the listener, then updates isShow, so a listener that calls
     * isShow() inside onOpenSelectSpectial still sees the previous value.
     */
    public void showOrHide(boolean show) {
        if (show) {
            setVisibility(VISIBLE);
            if (mSelectListener != null) {
                mSelectListener.onOpenSelectSpectial(true);
            }
            isShow = true;
        } else {
            setVisibility(GONE);
            if (mSelectListener != null) {
                mSelectListener.onOpenSelectSpectial(false);
            }
            isShow = false;
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mSelectListener = listener;
    }

    public interface OnSelectListener {
        public void onOpenSelectSpectial(boolean isShow);

        public void onCreatZq();

        public void onSelecSpecial(int specailId, String specailName);
    }

}
