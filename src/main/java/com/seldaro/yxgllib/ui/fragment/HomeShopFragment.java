/*
 * Shows a paged list of goods for one game id, 20 per page, with a sort indicator that switches
 * the game, a link to the user's orders and a quick-buy action on each row. onCreateView inflates
 * the layout and posts init 350 ms later; init wires the views, picks the first game id, attaches
 * the adapter and asks the list page to refresh. Through the MessagePage data source, doRefresh
 * and doLoadMore send a request via loadData. handleHttpResponse takes the reply for command 74,
 * fills the adapter, reports to the page whether more data exists and advances mPageNum. mGameId
 * and mPageNum are shared by the listeners, the request path and the reply path.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.ILoginManagerCallBack;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.ShopAdapter;
import com.seldaro.yxgllib.ui.widget.SortIndicatorView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeShopFragment extends BaseFragment implements MessagePage.MessagePageDataSource{
	
	private   boolean   isCreate = false;
	private   int       mGameId;
	private   ShopAdapter mShopAdapter;
	private   MessagePage mMessagePage;
	private   SortIndicatorView mSortIndicator;
	private   TextView      mOrdered;
	private   View          mMask;
	private   ImageView     mBack;
	/**
	 * Index of the next page to request: reset to 0 by doRefresh and advanced only when a reply is
	 * handled, so a failed request leaves it unchanged and the next load-more asks for the same
	 * page again.
	 */
	private   int           mPageNum = 0;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mRoot = inflater.inflate(R.layout.shop_page, container, false);
    		// Only schedules init, so the views and the adapter stay null until the delayed run;
    		// setRefreshing checks for that.
    		lazyInit();
    		isCreate = true;
    	applySkin();
    	
         return mRoot;
    }

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		// Only the DingZhiBan config keeps the base class animation; every other build returns
		// null and supplies no custom animation.
		if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion())
			return super.onCreateAnimation(transit, enter, nextAnim);
		else
			return null;
	}

	private void lazyInit() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 350);
	}

    @Override
    public void handleHttpResponse(Message msg) {
        int cmdID = msg.arg1;
        if (checkNetworkMsg(msg)) {
            switch (cmdID) {
             case 74: {
            	CSProto.GetGoodsListByGameIdSC sc = (CSProto.GetGoodsListByGameIdSC)msg.obj;
            	boolean hasMoreData = false;
            	// A missing reply or a ret other than 1 is reported as a failure with load-more
            	// left enabled, and mPageNum is not advanced.
            	if (sc == null || sc.getRet().getNumber() != 1)
            	{
            		mMessagePage.completeRefresh(true, false);
            		break;
            	}
            	int totolPageNum = sc.getTotalPageNum();
            	int currentPageNum = sc.getCurrentPageNum();
            	// For example, with total 3 and current 1, 3 != 2 so more pages remain; with
            	// current 2, 3 == 3 so the list ends. An empty page also ends it.
            	if(totolPageNum != currentPageNum + 1 && sc.getGoodsList().size() > 0) {
            		hasMoreData = true;
            	}
            	// The flag is true only for page 0, which is the reply to a refresh.
            	mShopAdapter.addDataList(sc.getGoodsList(), currentPageNum == 0);
            	mMessagePage.completeRefresh(hasMoreData, true);
            	// The local counter advances by one per handled reply; the server's page number is
            	// used only as the limit.
            	if (currentPageNum < totolPageNum) {
            		mPageNum++;
            	} 
            }break;
            default:
            }
        } else {
        	// A network failure is reported the same way as a bad reply.
        	mMessagePage.completeRefresh(true, false);
        }
    }
 
    private void init() {
    	mBack = (ImageView) mRoot.findViewById(R.id.ivBack);
    	mOrdered = (TextView) mRoot.findViewById(R.id.tvMyOrdered);
    	mOrdered.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getBaseActivity(), "283", "myorder");
				if (LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoMyOrderActivity(getContext());
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
				Utils.avoidDuplicateSubmit(mOrdered);
			}
		});
    	mSortIndicator = (SortIndicatorView) mRoot.findViewById(R.id.sortindicator);
    	mSortIndicator.setViewPager(null);
    	mMask = mRoot.findViewById(R.id.mask);
        mSortIndicator.setHideAllText(true);
        mSortIndicator.setUiDataWithIDs();
        mSortIndicator.setListener(new SortIndicatorView.OnItemClickListener() {
			@Override
			public void onItemClick(List<Integer> ids) {
				// The list is cleared before the check, so an empty selection leaves an empty list
				// with load-more turned off.
				mShopAdapter.clear();
				if (null == ids || ids.size() == 0) {
					mMessagePage.completeRefresh(false, true);
					return;
				}
				// Only the first selected id is used.
				mGameId = ids.get(0);
				MobclickAgent.onEvent(getBaseActivity(), "282", String.valueOf(mGameId));
				mMessagePage.setEmptyViewEnable(false);
				// Starts a refresh from the top for the newly selected game, with the empty view
				// off until data returns.
				mMessagePage.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mMessagePage.setRefreshing();
			}
		});
    	// The mask is visible only while the indicator's grid is open, and tapping it closes the
    	// grid.
    	mMask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSortIndicator.hideMoreGrid();
			}
		});
    	mSortIndicator.setOnOpenListener(new SortIndicatorView.OnOpenMoreListener() {
			
			@Override
			public void onOpenMore(boolean isOpen) {
				if (isOpen) {
					mMask.setVisibility(View.VISIBLE);
				} else {
					mMask.setVisibility(View.GONE);
				}
			}
		});
        // DingZhiBan builds take the game id from the app config and show a back button that pops
        // this fragment. Other builds use the first followed id, or 92 when nothing is followed.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            mSortIndicator.setVisibility(View.VISIBLE);
			mGameId = AppEngine.getInstance().getAppConfig().getGameID();
			mBack.setVisibility(View.VISIBLE);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBaseActivity().popFragment();
				}
			});
			setSlashFunction(0,R.id.shop_container);
		} else {
			mSortIndicator.setVisibility(View.VISIBLE);
			mBack.setVisibility(View.GONE);
			if (mSortIndicator != null && mSortIndicator.getAllFollowIds().size() > 0) {
				mGameId = mSortIndicator.getAllFollowIds().get(0);
			} else {
				mGameId = 92;
			}
		}
    	
    	mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);
    	mShopAdapter = new ShopAdapter(getContext(), new ShopAdapter.OnShopAdapterListener() {
			
			@Override
			public void onQuickBuyClick(View view, final CSProto.GoodsStruct good) {
				MobclickAgent.onEvent(getContext(), "285", "List_" + mGameId);
				if (LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoSureOrderActivity(getContext(), good, mGameId);
				} else {
					// A guest logs in first, and the order screen opens only if the login
					// succeeds.
					LoginManager.getInstance().doLoginIn(new ILoginManagerCallBack() {
						@Override
						public void onLoginResult(boolean isSuc, int ret) {
							removeProgressDialog();
							if (isSuc) {
								IntentForwardUtils.gotoSureOrderActivity(getContext(), good, mGameId);
							}
						}
					}, getBaseActivity());
				}
			}
		});
    	mMessagePage.setAdapter(mShopAdapter);
    	mMessagePage.setEmptyIcon(R.drawable.wb_icon_no_goods);
    	mMessagePage.setDataSource(this);
    	mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts list headers, so they are subtracted before indexing
				// the adapter.
				CSProto.GoodsStruct struct =  mShopAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
				if (null != struct)
				{
					IntentForwardUtils.gotoGoodsDetailActivity(getContext(), struct.getGoodsId());
					MobclickAgent.onEvent(getContext(), "284", String.valueOf(mGameId));
				}
			}
		});
    	// Image loading pauses while the list scrolls or flings.
    	mMessagePage.getPullToRefreshable()
    	.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    	// First load once everything is wired.
    	mMessagePage.performRefresh();
	}

	@Override
	public boolean doLoadMore() {
		loadData(mPageNum);
		return true;
	}

	@Override
	public boolean doRefresh() {
		mPageNum = 0;
		loadData(mPageNum);
		return true;
	}
	
	private void loadData(int pageNum) {
		// Pages of 20 goods of the RMB type for the current mGameId.
		HttpHelper.sendGetGoodListByGameId(mHandler, mGameId, 20, pageNum, CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB);
	}
	
	/**
	 * Does nothing if called before the delayed init has run.
	 */
	public void setRefreshing() {
		if (null != mMessagePage) {
			mMessagePage.setRefreshing();
		}
	}
}
