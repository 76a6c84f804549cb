/*
 * Lists goods for one game in a pull-to-refresh MessagePage. Pages of 20 are fetched through
 * HttpHelper and the replies are fed into ShopAdapter. Setup waits for onActivityDisplayFinished,
 * where init picks the starting game id, wires the game selector, the list and the buttons, and
 * starts the first load. MessagePage calls doRefresh and doLoadMore, and both request page
 * mPageNum for mGameId. handleHttpResponse then advances mPageNum and tells the page whether more
 * remain. Picking a game in the sort indicator clears the list and starts a new refresh for that
 * id.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.ShopAdapter;
import com.seldaro.yxgllib.ui.widget.SortIndicatorView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShopFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {

	private boolean isCreate = false;
	private MessagePage mMessagePage;
	private ShopAdapter mShopAdapter;
	private SortIndicatorView mSortIndicator;
	/**
	 * Index of the next page to request. doRefresh resets it to 0, and each successful reply that
	 * is not past the last page advances it by one.
	 */
	private int mPageNum = 0;
	private View mMask;
	private ImageView mBack;
	private TextView mOrdered;
	/**
	 * Game whose goods are listed. init sets it and the sort indicator changes it. It is also sent
	 * with analytics events and passed to the order screen.
	 */
	private int mGameId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_page);
		setConvertView(R.id.shop_container);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();

		// Views are bound only here, so mMessagePage and mShopAdapter stay null until display
		// finishes; setRefreshing checks for that.
		init();
		setSlashFunction(0, R.id.shop_container);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 74) {
				CSProto.GetGoodsListByGameIdSC sc = (CSProto.GetGoodsListByGameIdSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					int totalPageNum = sc.getTotalPageNum();
					int currentPageNum = sc.getCurrentPageNum();

					// Example: with totalPageNum 3 and currentPageNum 2, 3 equals 2 + 1, so
					// hasMore is false. With currentPageNum 0 and a non-empty list it is true. An
					// empty goods list always gives false.
					boolean hasMore = totalPageNum != currentPageNum + 1 && sc.getGoodsList().size() > 0;

					// The adapter is told whether this reply is page 0.
					mShopAdapter.addDataList(sc.getGoodsList(), currentPageNum == 0);
					mMessagePage.completeRefresh(hasMore, true);

					// With totalPageNum 3 and currentPageNum 2, mPageNum goes up by one. A reply
					// whose current page is at or past the total leaves mPageNum unchanged.
					if (currentPageNum < totalPageNum)
						mPageNum++;
				} else
					mMessagePage.completeRefresh(true, false);
			}
		} else {
			// A network failure, like a bad ret, ends the refresh with hasMore true and the second
			// flag false.
			mMessagePage.completeRefresh(true, false);
		}
	}

	private void init() {
        mBack = (ImageView) findViewById(R.id.ivBack);
		mOrdered = (TextView) findViewById(R.id.tvMyOrdered);

		mOrdered.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "283", "myorder");

				if (LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoMyOrderActivity(getContext());
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
				// avoidDuplicateSubmit is applied to the button after each click.
				Utils.avoidDuplicateSubmit(mOrdered);
			}
		});

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		mSortIndicator = (SortIndicatorView) findViewById(R.id.sortindicator);
		// The indicator is used without a ViewPager, with its text hidden and its items built from
		// ids.
		mSortIndicator.setViewPager(null);
		mMask = findViewById(R.id.mask);
		mSortIndicator.setHideAllText(true);
		mSortIndicator.setUiDataWithIDs();
		mSortIndicator.setListener(new SortIndicatorView.OnItemClickListener() {
			@Override
			public void onItemClick(List<Integer> number) {
				// The list is cleared before the selection is checked. An empty selection ends the
				// refresh with no further pages and leaves the list empty.
				mShopAdapter.clear();
				if (number == null || number.size() == 0) {
					mMessagePage.completeRefresh(false, true);
					return;
				}
				// Only the first selected id is used.
				mGameId = number.get(0);
                MobclickAgent.onEvent(getContext(), "282", String.valueOf(mGameId));
				// The empty view is turned off while the new game's goods load.
				mMessagePage.setEmptyViewEnable(false);
				mMessagePage.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mMessagePage.setRefreshing();
			}
		});

		mMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mask is visible only while the indicator's extra grid is open, and tapping
				// it hides the grid.
				mSortIndicator.hideMoreGrid();
			}
		});

		mSortIndicator.setOnOpenListener(new SortIndicatorView.OnOpenMoreListener() {
			@Override
			public void onOpenMore(boolean more) {
				if (more) {
					mMask.setVisibility(View.VISIBLE);
				} else {
					mMask.setVisibility(View.GONE);
				}
			}
		});

		// 如果是定制版的话就使用定制版的游戏ID
		if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
			// In the customized build the game id comes from app config and the back button is
			// shown. Otherwise the first followed id is used, or 92 when none are followed.
			mSortIndicator.setVisibility(View.VISIBLE);
			mGameId = AppEngine.getInstance().getAppConfig().getGameID();
            mBack.setVisibility(View.VISIBLE);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
		} else {
			mSortIndicator.setVisibility(View.VISIBLE);
			if (mSortIndicator != null && mSortIndicator.getAllFollowIds().size() > 0) {
				mGameId = mSortIndicator.getAllFollowIds().get(0);
			} else {
				mGameId = 92;
			}
		}
		
		mMessagePage = (MessagePage) findViewById(R.id.messagepage);
		mMessagePage.setEmptyIcon(R.drawable.icon_failed_goods);
		mMessagePage.setEmptyViewEnable(false);
		mShopAdapter = new ShopAdapter(this, new ShopAdapter.OnShopAdapterListener() {

			@Override
			public void onQuickBuyClick(View v, CSProto.GoodsStruct good) {
                MobclickAgent.onEvent(getContext(), "285", "List_" + mGameId);

				if (LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoSureOrderActivity(ShopFragment.this, good, mGameId);
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});
		mMessagePage.setAdapter(mShopAdapter);
		mMessagePage.setEmptyIcon(R.drawable.wb_icon_no_goods);
		mMessagePage.setDataSource(this);
		mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header count is subtracted to get an adapter index. The null check skips
				// positions that have no goods item.
				CSProto.GoodsStruct data = mShopAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
				if (null != data) {
					IntentForwardUtils.gotoGoodsDetailActivity(ShopFragment.this, data.getGoodsId());
                    MobclickAgent.onEvent(getContext(), "284", String.valueOf(mGameId));
				}
			}
		});
		// The two true flags pause image loading both while scrolling and while flinging.
		mMessagePage.getPullToRefreshable().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mMessagePage.performRefresh();
	}

	@Override
	public boolean doLoadMore() {
		// The page requested is mPageNum, which the previous successful reply already advanced.
		loadData(mPageNum);
		return true;
	}

	@Override
	public boolean doRefresh() {
		// A refresh always starts again from page 0.
		mPageNum = 0;
		loadData(mPageNum);
		return true;
	}

	private void loadData(int pageNum) {
		// Requests 20 goods per page, limited to the RMB goods type.
		HttpHelper.sendGetGoodListByGameId(mHandler, mGameId, 20, pageNum, CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB);
	}

	/**
	 * 通知商城Fragment刷新
	 */
	public void setRefreshing() {
		// Before init has run, this does nothing.
		if (mMessagePage != null) {
			mMessagePage.setRefreshing();
		}
	}

}
