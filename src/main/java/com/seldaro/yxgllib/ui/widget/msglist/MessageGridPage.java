/*
 * Wraps a pull-to-refresh grid in a layout that also holds a full-screen loading indicator and an
 * empty or error placeholder. Pull gestures and the placeholder's refresh button go to a
 * MessagePageDataSource. A pull from the top calls doRefresh, and a pull from the bottom calls
 * doLoadMore. performRefresh shows the indicator and disables pulling before asking for data, so
 * completeRefresh must follow to hide the indicator, restore pulling and decide whether the
 * placeholder shows. Item clicks go to an OnListViewItemClickListener, and image loading pauses
 * while the grid scrolls.
 */
package com.seldaro.yxgllib.ui.widget.msglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class MessageGridPage extends RelativeLayout {

	/**
	 * Read by completeRefresh: zero means the placeholder is handed to the grid as its empty view
	 * instead of being shown directly.
	 */
	private int mHeaderViewCount;
	private OnListViewItemClickListener mOnItemClickListener;
	private PullToRefreshGridView mGridView;
	private BaseAdapter mAdapter;
	
	private ViewSwitcher mBlankSwitcher;
	private TextView mBlankText;
	private TextView mRefreshBtn;
	private View mEmptyView;
	private View mLoadingView;
	
	private ImageView mBlackIcon;
	
	public MessageGridPage(Context context) {
		super(context);
		init();
	}
	
	public MessageGridPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children.
		inflate(getContext(), R.layout.message_grid_page, this);
		mGridView = (PullToRefreshGridView) findViewById(R.id.msg_list);
		mLoadingView = findViewById(R.id.fullscreen_loading_indicator);
		mBlackIcon = (ImageView) findViewById(R.id.icon_blank);
		
		initEmptyView(getContext());
		mGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The current mode tells which edge was pulled. With no data source, nothing is
				// requested and the pull stays in its refreshing state until completeRefresh calls
				// onRefreshComplete.
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					if(mDataSource != null)
						mDataSource.doRefresh();
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					if(mDataSource != null)
						mDataSource.doLoadMore();
				}
			}
		});
		
		mGridView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks for which Utils.isFastClick(500) returns true are dropped before reaching
				// the listener.
				if(!Utils.isFastClick(500) && mOnItemClickListener != null) {
					mOnItemClickListener.onListViewItemClick(parent, view, position, id);
				}
			}
		});
		
		// Universal Image Loader pauses loading while the grid is scrolled or flung and resumes
		// when it stops.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	
	private void initEmptyView(Context ctx) {
		mEmptyView = findViewById(R.id.list_empty);
		mBlankSwitcher = (ViewSwitcher) mEmptyView.findViewById(R.id.blank_vs);
		mBlankText = (TextView) mEmptyView.findViewById(R.id.txt_blank);
		mRefreshBtn = (TextView) mEmptyView.findViewById(R.id.blank_refresh);
		mRefreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performRefresh();
			}
		});
	}
	
	public void setOnListViewItemClickListener(OnListViewItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}
	
	public void setColumNum(int columNum) {
		// Sets the column count on the inner GridView rather than on the pull-to-refresh wrapper.
		mGridView.getRefreshableView().setNumColumns(columNum);
	}
	
	private int getItemCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}
	
	/**
	 * The adapter is also kept so completeRefresh can count items; a null adapter counts as zero.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mGridView.setAdapter(adapter);
		this.mAdapter = adapter;
	}

	private boolean mUseEmptyView = true;
	public void setUseEmptyView(boolean useEmptyView) {
		this.mUseEmptyView = useEmptyView;
	}
	
	/**
	 * hasMoreData false leaves only the top edge pullable and true allows both, which also undoes
	 * the DISABLED mode set by performRefresh. When there are no items, succ picks switcher child
	 * 0 on success and 1 on failure.
	 */
	public void completeRefresh(boolean hasMoreData, boolean succ) {
		mGridView.onRefreshComplete();
		if(mLoadingView.getVisibility() == View.VISIBLE)
			mLoadingView.setVisibility(View.GONE);
		
		if(!hasMoreData) { //表示没有更多数据了
			mGridView.setMode(Mode.PULL_FROM_START);
		} else {
			mGridView.setMode(Mode.BOTH);
		}
		
		// With no items and no headers the grid shows mEmptyView itself; with headers its
		// visibility is set here, hidden if setUseEmptyView(false) was called.
		if(getItemCount() == 0) {
			if(mHeaderViewCount == 0) {
				mGridView.setEmptyView(mEmptyView);
			} else {
				if(!mUseEmptyView) {
					mGridView.setEmptyView(null);
					mEmptyView.setVisibility(View.GONE);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
				
			mBlankSwitcher.setDisplayedChild(succ ? 0 : 1);
			if(mBlankSwitcher.getVisibility() == View.GONE)
				mBlankSwitcher.setVisibility(View.VISIBLE);
			
			// Re-adds the placeholder to this layout if it has been detached from any parent.
			if(mEmptyView.getParent() == null)
				this.addView(mEmptyView);
		} else {
			if(mEmptyView != null)
				mEmptyView.setVisibility(View.GONE);
		}
	}
	
	private MessagePageDataSource mDataSource;
	public void setDataSource(MessagePageDataSource dataSource) {
		this.mDataSource = dataSource;
	}
	
	/**
	 * Hides the blank switcher until completeRefresh shows it again. Pulling is disabled so a
	 * gesture cannot start a second request in the meantime.
	 */
	public void performRefresh() {
		if(mDataSource != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.bringToFront();
			mBlankSwitcher.setVisibility(View.GONE);
			if(mDataSource != null) {
				mGridView.setMode(Mode.DISABLED);
				mDataSource.doRefresh();
			}
		}
	}
	
	public static interface OnListViewItemClickListener {
		public void onListViewItemClick(AdapterView<?> parent, View view,
				int position, long id);
	}
	
	public static interface MessagePageDataSource {
		public boolean doRefresh();
		public boolean doLoadMore();
	}
}
