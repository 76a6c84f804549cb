/*
 * Shows a grid of recommended users, taken from the login info manager, and lets the user pick
 * which of them to follow. Every user starts selected in a SparseArray keyed by list position.
 * Tapping a tile toggles that position. Done sends one follow request for the qualifying selected
 * users and pops the fragment, but only when logged in. Skip clears the parent handler and pops.
 * While the parent handler is still set, each pause posts message 1002 to it.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.RecommandGridAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecommendFollowingFragment extends com.seldaro.yxgllib.ui.fragment.BaseFragment {

	/**
	 * Recommended users in grid order; a user's index here is also their key in mSelectedList and
	 * the position held by their tile's click listener.
	 */
	private List<CSProto.RecommendStruct> mRecommendlist;
	/**
	 * Currently selected users keyed by grid position; a missing key means the tile is deselected.
	 */
	private SparseArray<CSProto.StForumUser> mSelectedList;
	/**
	 * Receives message 1002 on pause; Skip sets it to null so that path sends nothing.
	 */
	private Handler mParentHandler = null;
	private RecommandGridAdapter mAdapter;

	private LinearLayout llRecoGrid;
	private ImageView ivDone;
	private TextView tvSkip;

    public void setParentHandler(Handler h) {
		mParentHandler = h;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_recommend_following, container, false);
        init(view);
        return view;
	}

    private void init(View view) {
		mPageName = "RecommendFollowingFragment";
		mRecommendlist = AppEngine.getInstance().getLoginInfoManager().getRecommendList();
		// Every recommended user is pre-selected, keyed by its index, so the tiles and the map
		// share one position scheme from the start.
		mSelectedList = new SparseArray<CSProto.StForumUser>();
		
		for (int i = 0; i < mRecommendlist.size(); i++) {
			mSelectedList.put(i, mRecommendlist.get(i).getUserInfo());
		}

        llRecoGrid = (LinearLayout)view.findViewById(R.id.llRecoGrid);
		mAdapter = new RecommandGridAdapter(this);
		mAdapter.setDataList(mRecommendlist);
		// The adapter only builds tile views here; initGridView lays them out by hand into rows
		// rather than attaching the adapter to a list view.
		initGridView(mRecommendlist);

        ivDone = (ImageView)view.findViewById(R.id.ivDone);
		ivDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "108", "Finish");
				// Event 109 records how many users were still selected when Done was tapped.
				MobclickAgent.onEvent(getContext(), "109", String.valueOf(mSelectedList.size()));
				followUser();
			}
		});

        tvSkip = (TextView)view.findViewById(R.id.tvSkip);
		tvSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "108", "Skip");
				mParentHandler = null;
				getBaseActivity().popFragment();
			}
		});
	}
	
	private void initGridView(List<CSProto.RecommendStruct> dataList) {
		final int spacing = (int) getActivity().getResources().getDimensionPixelOffset(R.dimen.normal_padding);
		// Three square tiles per row share the screen width minus four spacings; for example, a
		// 1080 px screen with 16 px spacing gives (1080 - 64) / 3 = 338 px tiles.
		int size = (Utils.getScreenWidth() - spacing * 4) / 3;
        // One LayoutParams instance is reused for every tile, so all tiles get the same size and
        // margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = size;
		lp.height = size;
		lp.rightMargin = spacing;
		lp.bottomMargin = spacing;
		
		LinearLayout row = new LinearLayout(getActivity());

        for (int i = 0; i < dataList.size(); i++) {
			// A row is flushed and a new one started before every third item; with 7 users, rows
			// are flushed at i = 3 and i = 6, leaving item 6 in the last row.
			if (i != 0 && i % 3 == 0) {
                llRecoGrid.addView(row);
				row = new LinearLayout(getActivity());
			}
			// A null convertView makes the adapter inflate a fresh view for each position.
			View item = mAdapter.getView(i, null, row);
			item.setOnClickListener(new OnUserClickListener(i));
			row.addView(item, lp);
		}

		// The last row is never attached inside the loop, so it is added here; with an empty list,
		// this adds one empty row.
		if (row.getParent() == null) {
            llRecoGrid.addView(row);
		}
	}
	
	/**
	 * Toggles one tile's selection, using its presence in mSelectedList as the state, and shows or
	 * hides the tile's selected marker to match.
	 */
	private class OnUserClickListener implements View.OnClickListener {
		private int mPosition;

		public OnUserClickListener(int pos) {
			mPosition = pos;
		}

		@Override
		public void onClick(View v) {
			CSProto.StForumUser user = mSelectedList.get(mPosition);
			if (user != null) {
				mSelectedList.delete(mPosition);
				v.findViewById(R.id.ivSelected).setVisibility(View.GONE);
			} else {
				mSelectedList.put(mPosition, mRecommendlist.get(mPosition).getUserInfo());
				v.findViewById(R.id.ivSelected).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void handleHttpResponse(Message msg) {
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		if (mParentHandler != null) {
			// The parent is told about the pause through a bare message with what = 1002 and no
			// payload.
			Message msg = mParentHandler.obtainMessage(1002);
			mParentHandler.sendMessage(msg);
		}
	}
	
	/**
	 * When not logged in, nothing happens and the fragment stays open. Selected users are walked
	 * in key order, and only those whose relation number is 4 or 2 are sent. The request is sent
	 * even when no id qualifies.
	 */
	private void followUser() {
		if (LoginManager.getInstance().isLogin()) {
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < mSelectedList.size(); i++) {
				CSProto.StForumUser user = mSelectedList.valueAt(i);
				if (user.getRelations().getNumber() == 4
						|| user.getRelations().getNumber() == 2) {
					ids.add(user.getUserId());
				}
			}
			HttpHelper.followUsers(AppEngine.getInstance().getCommonHandler(), ids);
			getBaseActivity().popFragment();
		}
	}
}
