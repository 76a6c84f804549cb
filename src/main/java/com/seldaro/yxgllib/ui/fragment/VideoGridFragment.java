/*
 * Shows a two-column pull-to-refresh grid of the videos in one catalog, loaded page by page. The
 * catalog id comes from the fragment arguments, and init wires the grid and then requests page 0.
 * Pulling from the start, or tapping the retry button on the failure view, asks for page 0 again.
 * Pulling from the end asks for mPageNum + 1. handleHttpResponse stops the refresh indicator,
 * records the page the server reports and hands the videos to VideoGridAdapter, which onItemClick
 * reads to open a video's details.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.VideoGridAdapter;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

public class VideoGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Argument key for the catalog id, written by VideoFragment's pager adapter.
	 */
	public static final String CATALOG_ID = "catalogId";
	/**
	 * Last page number reported by the server, not the last one requested; pull from start reloads
	 * page 0, pull from end asks for one more.
	 */
	private int mPageNum = 0;
	private PullToRefreshGridView mPullToRefreshGridView;
	private View mEmptyView;
	private VideoGridAdapter mAdapter;
	private ViewSwitcher mBlackSwitcher;
	private TextView failedRefreshBtn;
	private int mCatalogId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_ptr_grid, container, false);
		init(mRoot);
		applySkin();
		return mRoot;
	}

	/**
	 * The failure view is shown by hiding the grid and switching the blank switcher to its second
	 * child.
	 */
	private void showFailView() {
		mPullToRefreshGridView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mBlackSwitcher.setDisplayedChild(1);		
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

	private void init(View root) {
		mPageName = "VideoGridFragment";
		mPullToRefreshGridView = (PullToRefreshGridView) mRoot.findViewById(R.id.pullToRefreshGridView);
		// BOTH enables pulling from either end. onRefresh tells the two apart by the current mode.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView.getRefreshableView().setNumColumns(2);
		mAdapter = new VideoGridAdapter(getActivity());
		mPullToRefreshGridView.setAdapter(mAdapter);
		mPullToRefreshGridView.setOnItemClickListener(this);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					getArticalList(0);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// For example, after the server reports page 2, a pull from the end requests
					// page 3.
					getArticalList(mPageNum + 1);
				}
			}
		});

		mEmptyView = root.findViewById(R.id.list_empty);
		mBlackSwitcher = (ViewSwitcher) root.findViewById(R.id.blank_vs);
		failedRefreshBtn = (TextView) root.findViewById(R.id.blank_refresh);
		failedRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getArticalList(0);
			}
		});

		// VideoFragment's adapter always sets this argument before the fragment is added. The id
		// must be read before the first request below.
		mCatalogId = getArguments().getInt(CATALOG_ID);
		getArticalList(0);
	}

	private void getArticalList(int pageNum) {
		// Every request brings the grid back and hides the failure view, so a retry from the
		// failure view restores the list.
		mPullToRefreshGridView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		HttpHelper.getVideoList(mHandler, mCatalogId, pageNum);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// The refresh animation stops on every reply, success or failure.
		mPullToRefreshGridView.onRefreshComplete();
		if (checkNetworkMsg(msg)) {
			switch (msg.arg1) {
			case 34:
				CSProto.GetVideoListSC sc = (CSProto.GetVideoListSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// The page number comes from the reply, not from the page that was requested.
					mPageNum = sc.getPageNum();
					// The second argument is false only when the reply is page 0. A pull from the
					// start passes false, while page 3 would pass true.
					mAdapter.setDataList(sc.getVideosList(), (mPageNum == 0 ? false : true));
				} else {
					// A null body or a code other than 1 shows the no-more-data toast and leaves
					// the grid as it is.
					Toast.makeText(getContext(), R.string.nomore_data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else {
			if(msg.obj != null) {
				int cmd = ((Integer)msg.obj).intValue();
				// Only network failures of the video list command switch to the failure view.
				if(cmd == 34)
					showFailView();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item at the tapped position is skipped.
		CSProto.StVideo video = mAdapter.getItem(position);
		if (video != null) {
			IntentForwardUtils.gotoVideoDetailActivity(getContext(), video.getVideoId(), false);
		}
	}
}
