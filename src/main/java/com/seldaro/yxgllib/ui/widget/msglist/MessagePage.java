/*
 * Wraps a pull-to-refresh list in a layout with a full-screen loading indicator, a pop-up toast
 * view and an empty or error placeholder, and skins it by class name. Pulls from either edge, the
 * placeholder's refresh button and network-error image, and the public performRefresh,
 * performLoadMore and setRefreshing calls all end in doRefresh or doLoadMore on a
 * MessagePageDataSource. The caller reports back through a completeRefresh overload, which hides
 * the indicator, sets which edges can be pulled and picks the success or failure face of the
 * placeholder when the list is empty. Clicks, long clicks and scroll events are forwarded to
 * optional listeners.
 */
package com.seldaro.yxgllib.ui.widget.msglist;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.pullrefresh.PullRefreshToast;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class MessagePage extends RelativeLayout {

	private PullToRefreshListView mListView;
	private ListAdapter mAdapter;
	/**
	 * Same object as this layout, since inflating with this as the root returns the root.
	 */
	private RelativeLayout view;

	private OnListViewItemClickListener mOnItemClickListener;
	private OnListItemLongClickLisnter mOnListItemLongClickListner;
	private MessagePageOnScrollListener mOnScrollListenr;
	
	private ViewSwitcher mBlankSwitcher;
	private TextView mBlankText;
	private TextView mRefreshBtn;
	private View mEmptyView;
	private View mLoadingView;
	private ImageView mNetWorkErro;
	private ImageView mBlackIcon;

	private PullRefreshToast mToast;
	private boolean loadingMore = false;

	private float mPositionY;
	private int currentPosition = 0;

	private boolean toastEnable = false;
	private boolean fullScreenLoading = true; // Default, enable full Screen Loading

	public MessagePage(Context context) {
		super(context);
		init(context);
	}

	public MessagePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MessagePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		LayoutInflater inf = LayoutInflater.from(ctx);
		initListView(ctx, inf);
		// Runs after initListView has set view; if view were still null, supportSkin would skip
		// skinning.
		supportSkin();
	}
	
	private void supportSkin() {
		if(view != null)
			SkinEngine.getInstance().applySkin(view, getPageName());
	}
	
	private String getPageName() {
		// Uses the runtime class, so a subclass is skinned under its own simple name.
		return getClass().getSimpleName();
	}

	public PullToRefreshListView getPullToRefreshable() {
		return mListView;
	}
	
	public void setRefreshMode(Mode mode) {
		if(mListView != null)
			mListView.setMode(mode);
	}

	private void initListView(Context ctx, LayoutInflater inf) {
		view = (RelativeLayout) inf.inflate(R.layout.message_page, this);
		mListView = (PullToRefreshListView) view.findViewById(R.id.msg_list);
		// Both edges are pullable until completeRefresh narrows the mode.
		mListView.setMode(Mode.BOTH);
		mListView.setVerticalScrollBarEnabled(true);

		mLoadingView = view.findViewById(R.id.fullscreen_loading_indicator);
		mToast = (PullRefreshToast) view.findViewById(R.id.toasttips);

		initEmptyView(ctx, inf);
		mBlackIcon = (ImageView) view.findViewById(R.id.icon_blank);
		
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					if(mDataSource != null) {
						mListView.setEmptyView(null); // 下拉刷新的过程中不显示空界面视图
						// doRefresh runs 350 ms later on the UI thread, and mDataSource is read
						// again when the runnable runs.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								mDataSource.doRefresh();
							}
						}, 350);
					}
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					if(mDataSource != null)
						mDataSource.doLoadMore();
				}
			}
		});
		
		mListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!Utils.isFastClick(500) && mOnItemClickListener != null) {
					mOnItemClickListener.onListViewItemClick(parent, view, position, id);
				}
			}
		});
		
		mListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mOnListItemLongClickListner != null) {
					mOnListItemLongClickListner.onItemLongClick(parent, view,
							position, id);
				}
				
				// Returning true consumes the long press even when no listener is set, so the list
				// does not also deliver it as a click.
				return true;
			}
		});
		
		// Pauses Universal Image Loader during scroll and fling, and passes each scroll event on
		// to the MessagePageOnScrollListener, if one is set, without the AbsListView argument.
		mListView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mOnScrollListenr != null)
					mOnScrollListenr.onScrollStateChanged(scrollState);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mOnScrollListenr != null)
					mOnScrollListenr.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
			}}));
	}

	public void setOnSrcollListener(MessagePageOnScrollListener onScrollListenr) {
		this.mOnScrollListenr = onScrollListenr;
	}
	
	private void initEmptyView(Context ctx, LayoutInflater inf) {
		mEmptyView = view.findViewById(R.id.list_empty);
		mBlankSwitcher = (ViewSwitcher) mEmptyView.findViewById(R.id.blank_vs);
		mBlankText = (TextView) mEmptyView.findViewById(R.id.txt_blank);
		mRefreshBtn = (TextView) mEmptyView.findViewById(R.id.blank_refresh);
		mNetWorkErro = (ImageView) mEmptyView.findViewById(R.id.neterror_img);

		mRefreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performRefresh();
			}
		});
		mNetWorkErro.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A negative network type shows a network error toast instead of starting a
				// refresh.
				if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
					Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}else{
					performRefresh();
				}
			}
		});
	}

	public void setEmptyIcon(int icon){
		mBlackIcon.setImageResource(icon);
	}
	
	/**
	 * Reads the inner ListView's header count, not the mHeaderViewCount that completeRefresh uses.
	 */
	public int getHeaderViewsCount() {
		return mListView.getRefreshableView().getHeaderViewsCount();
	}

	public void setOnListViewItemClickListener(OnListViewItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
	
	public void setOnListItemLongClickListner(OnListItemLongClickLisnter onListItemLongClickListner) {
		this.mOnListItemLongClickListner = onListItemLongClickListner;
	}

	/**
	 * Incremented by both addHeaderView methods; completeRefresh uses it to choose between handing
	 * the placeholder to the list and setting its visibility directly.
	 */
	private int mHeaderViewCount = 0;
	/**
	 * A null adapter counts as zero items.
	 */
	private int getItemCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}
	
	public void setAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
		this.mAdapter = adapter;
	}

	/**
	 * msgID is a string resource id, resolved at call time into the placeholder's text.
	 */
	public void setEmptyMsg(int msgID) {
		mBlankText.setText(this.getResources().getString(msgID));
	}

	public void setToastEnable(boolean toastEnable) {
		this.toastEnable = toastEnable;
	}

	public void performItemClick(int position) {
	}

	public void performRefresh() {
		if(mDataSource != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.bringToFront();
			mBlankSwitcher.setVisibility(View.GONE);
			
			if(mDataSource != null) {
				// Pulling stays disabled until a completeRefresh overload sets the mode again, so
				// a gesture cannot start a second request meanwhile.
				mListView.setMode(Mode.DISABLED);
				mDataSource.doRefresh();
			}
		}
	}
	
	public void performLoadMore() {
		// Calls doLoadMore directly, without changing the pull mode or showing the loading
		// indicator.
		if(mDataSource != null) {
			mDataSource.doLoadMore();
		}
	}

	public void completeRefresh(boolean hasMoreData, boolean succ) {
		completeRefresh(hasMoreData, succ, (String) null);
	}

	/**
	 * Codes -3 to 0 each pick a fixed string resource, and a positive count is formatted into
	 * sum_new_msg, so 5 fills in 5. Codes below -3 leave the text null. The text is then passed to
	 * the String overload.
	 */
	public void completeRefresh(boolean hasMoreData, boolean succ, int toastNum) {
		String toastStr = null;
		Resources r = this.getResources();
		if (toastNum == -3) {
			toastStr = r.getString(R.string.toast_refresh_success); // 刷新成功
		} else if (toastNum == -2) {
			toastStr = r.getString(R.string.toast_refresh_timeout); // 请求超时
		} else if (toastNum == -1) {
			toastStr = r.getString(R.string.toast_refresh_fail); // 刷新失败
		} else if (toastNum == 0) {
			toastStr = r.getString(R.string.no_new_msg);// 没有新消息
		} else if (toastNum > 0) {
			toastStr = r.getString(R.string.sum_new_msg, toastNum);// 本次刷新更新了toastNum条消息
		}
		this.completeRefresh(hasMoreData, succ, toastStr);
	}

	/**
	 * onRefreshComplete resets a pull started by a gesture or by setRefreshing. hasMoreData false
	 * leaves only the top edge pullable and true restores both, which also undoes performRefresh's
	 * DISABLED mode.
	 */
	public void completeRefresh(boolean hasMoreData, boolean succ, String toastStr) {
		mListView.onRefreshComplete();
		if (mLoadingView.getVisibility() == View.VISIBLE)
			mLoadingView.setVisibility(View.GONE);

		if(!hasMoreData) //表示没有更多数据了
			mListView.setMode(Mode.PULL_FROM_START);
		else {
			mListView.setMode(Mode.BOTH);
		}
		
		// With no items and no headers, the list shows mEmptyView itself; with headers, its
		// visibility is set here, hidden if setUseEmptyView(false) was called. Switcher child 0 is
		// shown on success and 1 on failure.
		if(getItemCount() == 0) {
			if(mHeaderViewCount == 0) {
				mListView.setEmptyView(mEmptyView);
			} else {
				if(!mUseEmptyView) {
					mListView.setEmptyView(null);
					mEmptyView.setVisibility(View.GONE);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
				
			mBlankSwitcher.setDisplayedChild(succ ? 0 : 1);
			if(mBlankSwitcher.getVisibility() == View.GONE) {
				mBlankSwitcher.setVisibility(View.VISIBLE);
			}
			// view is this layout, so a detached placeholder is re-added here.
			if(mEmptyView.getParent() == null)
				view.addView(mEmptyView);
		} else {
			if(mEmptyView != null)
				mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Enabling only makes the placeholder visible; it does not hand it back to the list as its
	 * empty view, which only completeRefresh does when there are no items and no headers.
	 */
	public void setEmptyViewEnable(boolean isEnable) {
		if(mEmptyView != null) {
			if (isEnable) {
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mListView.setEmptyView(null);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	public void completeLoadMore(boolean hasMoreData) {
		// false maps to 0xF005, for which isStateNoMore returns true; true maps to 0, for which it
		// returns false.
		this.completeLoadMore(hasMoreData ? 0 : 0xF005);
	}

	public void completeLoadMore(int state) {
		// Only the loadingMore flag is cleared here; the pull mode is left to completeRefresh.
		this.loadingMore = false;
	}

	public static boolean isStateNoMore(int state) {
		// True only when all four bits of 0xF000 are set in state; for example 0xF005 & 0xF000
		// equals 0xF000.
		return (state & 0xF000) == 0xF000;
	}
	
	public void addHeaderView(View view) {
		mListView.getRefreshableView().addHeaderView(view);
		mHeaderViewCount++;
	}
	
	public void addHeaderViewNoClickBg(View view) {
		// isSelectable false keeps this header from being clicked or highlighted as an item.
		mListView.getRefreshableView().addHeaderView(view, null, false);
		mHeaderViewCount++;
	}

	public void showToast(String toastText) {
		if(mToast != null)
			mToast.show(toastText);
	}

	public void setHasMore(boolean hasMoreData) {
	}
	
	public static interface OnListViewItemClickListener {
		public void onListViewItemClick(AdapterView<?> parent, View view,
				int position, long id);
	}
	
	public static interface OnListItemLongClickLisnter {
		public void onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	public void setFullScreenLoading(boolean fullScreenLoading) {
		this.fullScreenLoading = fullScreenLoading;
	}
	
	public static interface MessagePageOnScrollListener {
		public void onScrollStateChanged(int scrollState);
		public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
	
	public static interface MessagePageDataSource {
		public boolean doRefresh();
		public boolean doLoadMore();
	}

	private MessagePageDataSource mDataSource;
	public void setDataSource(MessagePageDataSource dataSource) {
		this.mDataSource = dataSource;
	}

	public void setLoadingViewEnable(boolean isEnable) {
		// Only shows or hides the indicator; unlike performRefresh, it neither brings it to the
		// front nor changes the pull mode.
		if (isEnable) {
			mLoadingView.setVisibility(View.VISIBLE);
		} else {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	public void setSelecton(final int selection) {
		// Applied 100 ms later on the UI thread to the inner ListView, whose positions count
		// header views too.
		this.view.postDelayed(new Runnable() {
			@Override
			public void run() {
				((ListView)mListView.getRefreshableView()).setSelection(selection);
			}
		}, 100);
	}

	public void setRefreshing() {
		this.view.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The state is reset and the top edge is forced as the current mode before
				// setRefreshing, so the top header is the one shown refreshing. doRefresh then
				// runs here at once, without onRefresh's 350 ms delay or its clearing of the empty
				// view.
				mListView.setState(State.RESET);
				mListView.setCurrentMode(Mode.PULL_FROM_START);
				mListView.setRefreshing();
				if (mDataSource != null) // PullToRefresh 2.1.1 calls no refresh listener here
					mDataSource.doRefresh();
			}
		}, 200);
	}
	
	public void setCurrentMode(Mode mode) {
		mListView.setCurrentMode(mode);
	}
	
	private boolean mUseEmptyView = true;
	public void setUseEmptyView(boolean useEmptyView) {
		this.mUseEmptyView = useEmptyView;
	}
}
