/*
 * Lists the user's orders for one goods type, read from the intent's type extra (1 for RMB,
 * otherwise exchange goods), filtered by the trade status chosen in the sort indicator. doRefresh
 * restarts at page 0 and doLoadMore requests mPageNum. Command 75 replies fill the adapter and
 * advance the counter. The adapter's row actions lead to Alipay payment, confirm-receipt and
 * cancel requests, whose command 77 replies update the row, or to a refund dialog. Setup waits
 * until onActivityDisplayFinished; before that, the views and the clipboard are still null.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto.ChangeGoodsTradeStatusSC;
import CSProtocol.CSProto.GetOrderListByWaySC;
import CSProtocol.CSProto.OrderStruct;
import CSProtocol.CSProto.eGoodsTradeStatus;
import CSProtocol.CSProto.eGoodsType;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.AlipayManager;
import com.seldaro.yxgllib.manager.AlipayManager.OnAliPayResultListener;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.MineOrderAdapter;
import com.seldaro.yxgllib.ui.adapter.MineOrderAdapter.OnMyOrderListener;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.ui.widget.MineOrderSortIndicatorView;
import com.seldaro.yxgllib.ui.widget.MineOrderSortIndicatorView.OnItemClickLinstenr;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.MessagePageDataSource;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.OnListViewItemClickListener;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class MineOrderFragment extends NewBaseActivity implements
		MessagePageDataSource {
	public static final String KEY_GOOD_INFO = "goodinfo";
	public static final String KEY_MY_ORDER_TYPE = "type";
	public static final int TYPE_MY_RMB_ORDER = 1;
	public static final int TYPE_MY_EXCHANGE_GOODS_ORDER = 2;
	/**
	 * Index of the next page to request. It is reset to 0 by doRefresh and advanced only by a
	 * successful command 75 reply.
	 */
	private int mPageNum = 0;
	private int mGoodId;
	private int mType = TYPE_MY_RMB_ORDER;
	/**
	 * The status filter sent with every list request. init sets it to All, and each tap on the
	 * sort indicator replaces it.
	 */
	private eGoodsTradeStatus mCurrentStatus;// 当前的选中状态；
	private MessagePage mMessagePage;
	private MineOrderAdapter mMineOrderAdapter;
	private MineOrderSortIndicatorView mMineOrderSortIndicator;
	private ImageView mBack;
	private ClipboardManager mClipboardManager;
	private OrderStruct mOrderInfo;
	private TextView mTitle;
	/**
	 * Row actions handed to the adapter. Confirm receipt and cancel show a progress dialog that
	 * handleHttpResponse removes when any reply arrives.
	 */
	private OnMyOrderListener mMyOrder = new OnMyOrderListener() {

		@Override
		public void onRefund(OrderStruct orderInfo) {
			// If the user confirms, the kefu_qq string is copied to the clipboard. This relies on
			// init having set mClipboardManager.
			final ITOAlertDialog dialog = new ITOAlertDialog(getContext());
			dialog.setTitle(R.string.shop_contact_kefu_title);
			dialog.setMessage(R.string.shop_contact_kefu_content);
			dialog.setPositiveButton(R.string.shop_contact_comfirm,
					new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							mClipboardManager
									.setText(getString(R.string.kefu_qq));
							dialog.dismiss();
						}
					});
			dialog.show();
		}

		@Override
		public void onPay(final OrderStruct orderInfo) {
			AlipayManager.getInstance().callAliPay(orderInfo,
					MineOrderFragment.this, new OnAliPayResultListener() {
						@Override
						public void onAliPayResult(final int result) {
							// The result is handled through mHandler. Code 1 marks the order paid
							// in the adapter and shows a success toast, 2 shows a failure toast, 3
							// asks the user to confirm again, and any other code changes nothing.
							mHandler.post(new Runnable() {
								public void run() {
									if (result == 1) {
										mMineOrderAdapter.changeOrderToPaySuc(orderInfo.getOrderId());
										Toast.makeText(
												getContext(),
												getString(R.string.order_suc),
												Toast.LENGTH_SHORT).show();
									} else if (result == 2) {
										Toast.makeText(
												getContext(),
												getString(R.string.order_pay_fail),
												Toast.LENGTH_SHORT).show();
									} else if (result == 3) {
										Toast.makeText(
												getContext(),
												getString(R.string.order_confirm_agian),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
		}

		@Override
		public void onConfirmReceipt(OrderStruct orderInfo) {
			showProgressDialog();
			HttpHelper.sendTradeSuc(mHandler,orderInfo.getOrderId());
		}

		@Override
		public void onCanelOrder(OrderStruct orderInfo) {
			showProgressDialog();
			HttpHelper.sendCancelOrder(mHandler, orderInfo.getOrderId());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mineorder_layout);
		setConvertView(R.id.shop_mine_order_container);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// The intent is read first because init uses mType for the indicator tabs, the title and
		// the adapter.
		initArugment();
		init();
	}

	private void initArugment() {
		mType = getIntent().getIntExtra(KEY_MY_ORDER_TYPE,
				TYPE_MY_RMB_ORDER);
	}

	@SuppressLint("NewApi")
	@Override
	public void handleHttpResponse(Message msg) {
		// Removed on every reply, whichever request showed the dialog.
		removeProgressDialog();
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 75) {
				GetOrderListByWaySC sc = (GetOrderListByWaySC) msg.obj;
				if (sc != null
						&& sc.getRet().getNumber() == 1) {
					int totolPageNum = sc.getTotalPageNum();
					List<OrderStruct> orderList = sc.getOrdersList();
					int currentPageNumber = sc.getCurrentPageNum();
					// notMore is false only if this is not the last page and the page has items.
					// With total 3 and current 0 holding 20 orders it is false. With current 2,
					// 2+1 equals 3, so it is true, as it is for any empty page.
					boolean notMore = (totolPageNum != (currentPageNumber + 1) && orderList
							.size() > 0) ? false : true;
					WLog.d("phil", "**size ** :"+sc.getOrdersList().size());
					// The second argument is true for page 0, so the adapter knows this is the
					// first page of the list.
					mMineOrderAdapter.addDataList(sc.getOrdersList(),
							currentPageNumber == 0);
					mMessagePage.completeRefresh(!notMore, true);
					// After page 0 of 3, mPageNum becomes 1, so the next load-more asks for page
					// 1.
					if (currentPageNumber < totolPageNum) {
						mPageNum++;
					}
				} else {
					mMessagePage.completeRefresh(true, false);
				}
			} else if (msg.arg1 == 77) {
				ChangeGoodsTradeStatusSC sc = (ChangeGoodsTradeStatusSC) msg.obj;
				if (sc != null
						&& sc.getRet().getNumber() == 1) {
					// Target status 5 marks the order closed, 4 marks it successful, and any other
					// value changes no row.
					if (sc.getToStatus().getNumber() == 5) {
						mMineOrderAdapter.changeOrderClosedByOrderId(sc.getOrderId());
					} else if (sc.getToStatus().getNumber() == 4) {
						mMineOrderAdapter.changeOrderSucByOrderId(sc.getOrderId());
					}
				} else {
					mMessagePage.completeRefresh(true, false);
				}
			}
		} else {
			// Every failed request with a command shows the network toast, but only command 75
			// also closes the list's refresh state.
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				if (cmd == 75) {
					mMessagePage.completeRefresh(true, false);
				}
				Toast.makeText(getContext(), getString(R.string.network_erro),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void init() {
		mClipboardManager = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);

		mMineOrderSortIndicator = (MineOrderSortIndicatorView) findViewById(R.id.mineorderindicator);
		mTitle = (TextView) findViewById(R.id.title);
		// RMB orders show all five status tabs. Exchange-goods orders hide tab 1.
		if (mType == TYPE_MY_RMB_ORDER) {
			mMineOrderSortIndicator.setPostionVisble(0, true);
			mMineOrderSortIndicator.setPostionVisble(1, true);
			mMineOrderSortIndicator.setPostionVisble(2, true);
			mMineOrderSortIndicator.setPostionVisble(3, true);
			mMineOrderSortIndicator.setPostionVisble(4, true);
			mTitle.setText(R.string.shop_my_orders);
		} else {
			mMineOrderSortIndicator.setPostionVisble(0, true);
			mMineOrderSortIndicator.setPostionVisble(1, false);
			mMineOrderSortIndicator.setPostionVisble(2, true);
			mMineOrderSortIndicator.setPostionVisble(3, true);
			mMineOrderSortIndicator.setPostionVisble(4, true);
			mTitle.setText(R.string.shop_my_wanbadan_orders);
		}

		mBack = (ImageView) findViewById(R.id.ivBack);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMineOrderSortIndicator
				.setOnItemClickListener(new OnItemClickLinstenr() {
					@Override
					public void onItemClick(int postion,
							eGoodsTradeStatus status) {
						// Switching the filter clears the old rows and hides the empty view. It
						// then refreshes from the top, which reaches doRefresh and page 0 with the
						// new status.
						mMineOrderAdapter.clear();
						mMessagePage.setEmptyViewEnable(false);
						mCurrentStatus = status;
						mMessagePage
								.setCurrentMode(Mode.PULL_FROM_START);
						mMessagePage.setRefreshing();
					}
				});
		mMessagePage = (MessagePage) findViewById(R.id.messager);
		mMineOrderAdapter = new MineOrderAdapter(this, mMyOrder,
				mType);
		mMessagePage.setAdapter(mMineOrderAdapter);
		mMessagePage.setDataSource(this);
		mMessagePage.setEmptyIcon(R.drawable.icon_failed_order);
		mMessagePage.setOnListViewItemClickListener(new OnListViewItemClickListener(){
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions include list headers, so the header count is subtracted. With one
				// header, position 1 gives adapter item 0. A null item opens nothing.
				OrderStruct info = mMineOrderAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
				if(info != null){
					IntentForwardUtils.gotoOrderDetailActivity(getContext(), info);
				}
			}
		});
		// The initial filter is set before performRefresh so that the first request asks for all
		// statuses.
		mCurrentStatus = eGoodsTradeStatus.E_GoodsTrade_Status_All;
		mMineOrderSortIndicator.setSeletion(0);
		// The image loader pauses while the list scrolls and while it flings.
		mMessagePage
				.getPullToRefreshable()
				.setOnScrollListener(
						new PauseOnScrollListener(ImageLoader.getInstance(),
								true, true));
		mMessagePage.performRefresh();
	}

	@Override
	public boolean doLoadMore() {
		WLog.d("phil", "mPageNum : "+mPageNum);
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
		// Each page holds 20 orders. The goods type follows mType: RMB for type 1, otherwise the
		// exchange-goods type.
		HttpHelper.sendGetDealRecordListByGoodId(mHandler, mGoodId,
				mCurrentStatus, pageNum, 20, mType == TYPE_MY_RMB_ORDER ? eGoodsType.ENUM_GOODS_TYPE_RMB :eGoodsType.ENUM_GOODS_TYPE_WANBA_EGG);
	}

	public void setRefreshing() {
		// Does nothing until init has created the page.
		if (mMessagePage != null) {
			mMessagePage.setRefreshing();
		}
	}

}
