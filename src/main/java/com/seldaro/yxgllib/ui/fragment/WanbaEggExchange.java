/*
 * An activity that lists goods which can be exchanged for eggs, in a MessagePage whose header
 * shows the user's egg count and a link to the exchange record. Listeners for events 1002, 1003
 * and 1014 are registered in onCreate and removed in onDestroy, but the views are built later, in
 * onActivityDisplayFinished, so handleUIEvent must ignore events that arrive before the adapter
 * exists. doRefresh sends two requests through HttpHelper, one for goods and one for user info,
 * and handleHttpResponse tells their replies apart by arg1 (74 and 61). mPageNum carries the page
 * to ask for next between the reply handler and doLoadMore.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.WanbaEggExchangeAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

public class WanbaEggExchange extends NewBaseActivity implements MessagePage.MessagePageDataSource, View.OnClickListener, UIEventListener {
	/**
	 * Page requested by the next load; doRefresh resets it to 0, and handleHttpResponse sets it
	 * from the server's current page and then moves it on.
	 */
	private int mPageNum = 0;
	private MessagePage mMessagePage;
	private WanbaEggExchangeAdapter mAdapter;
	private View mBackBtn;
	private TextView mTitle;
	private TextView mMyWanbaEggCount;
	private TextView mRecord;
	private RelativeLayout mRelPrivilegeBag, mRelEggLottery;
	private TextView mGetEgg, mMineLottery;
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEvent();
		setContentView(R.layout.wanbaegg_duihuan_layout);
		setConvertView(R.id.egg_duihuan_container);
		applySkin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEvent();
	}

	@Override
	public void handleUIEvent(Message msg) {
		// Events that arrive between onCreate and init, when no views or adapter exist yet, are
		// dropped; init later reads the egg count itself.
		if (mAdapter == null) {
			return;
		}

		switch (msg.what) {
			case 1002:
			case 1003: {
				updateEggs();
				break;
			}
			// 1014 carries the exchanged goods id in arg1; the count is redrawn and the adapter is
			// told which item was exchanged.
			case 1014: {
				int goodId = msg.arg1;
				updateEggs();
				mAdapter.onWanbaEggExchangeSuc(goodId);
				break;
			}
		}
	}

	private void updateEggs() {
		// Without user info, the header keeps its previous value.
		if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
			updateWanbaDan(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins());
		}
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();

		init();
		setSlashFunction(0, R.id.egg_duihuan_container);
	}

	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1002, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1003, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1014, this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1002, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1003, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1014, this);
	}

	private void init() {
		mMessagePage = (MessagePage) findViewById(R.id.messagepage);
		mMessagePage.setDataSource(this);
		// The header is added before the adapter, so list positions are offset by the header
		// count, as the click listener below accounts for.
		mMessagePage.addHeaderViewNoClickBg(initHeader());
		mAdapter = new WanbaEggExchangeAdapter(getContext());
		mMessagePage.setAdapter(mAdapter);
		mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		// 设置空状态
		mMessagePage.setEmptyIcon(R.drawable.wb_icon_no_goods);
		mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(getContext(), "207", "List");
				// Positions include header rows: with one header, position 1 maps to adapter item
				// 0.
				CSProto.GoodsStruct temp = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
				if (temp != null) {
					// 进入商品内页
					IntentForwardUtils.gotoGoodsDetailActivity(WanbaEggExchange.this, temp.getGoodsId());
				}
			}
		});

		mMessagePage.performRefresh();
		mTitle = (TextView) findViewById(R.id.title);
		mBackBtn = findViewById(R.id.ivBack);
		mBackBtn.setOnClickListener(this);
		mTitle.setText(R.string.mine_wanbadanduihuan);

		mRelPrivilegeBag = (RelativeLayout) findViewById(R.id.rl_wanbaegg_privilege_bag);
		mRelPrivilegeBag.setOnClickListener(this);
		mRelEggLottery = (RelativeLayout) findViewById(R.id.rl_wanbaegg_lottery);
		mRelEggLottery.setOnClickListener(this);

		mGetEgg = (TextView) findViewById(R.id.get_wanbaegg);
		mGetEgg.setOnClickListener(this);
		mMineLottery = (TextView) findViewById(R.id.my_gift);
		mMineLottery.setOnClickListener(this);

		if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
			updateWanbaDan(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins());
		}

	}

	private void loadData(int pageNum) {
		// Always asks for goods of the egg type; pageNum is zero-based, as doRefresh starts it at
		// 0.
		HttpHelper.sendGetGoodListByGameId(mHandler, 10000, 20, pageNum, CSProto.eGoodsType.ENUM_GOODS_TYPE_WANBA_EGG);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ivBack) {
			finish();
		}
		if (id == R.id.rl_wanbaegg_privilege_bag) {
		}

		if (id == R.id.rl_wanbaegg_lottery) {
		}

		if (id == R.id.get_wanbaegg) {
			Utils.avoidDuplicateSubmit(mGetEgg);
			IntentForwardUtils.gotoGetWanbaDanActivity(this);
		}

		if (id == R.id.my_gift) {
			MobclickAgent.onEvent(getContext(), "205", "Mine");
			IntentForwardUtils.gotoMyOrderActivity(this, 2);
			Utils.avoidDuplicateSubmit(mMineLottery);
		}

		if (id == R.id.mywanbaegg_record) {
			MobclickAgent.onEvent(getContext(), "196", "Record");
			Utils.avoidDuplicateSubmit(mRecord);
			IntentForwardUtils.gotoEggExchangeRecord(this);
		}
	}

	private View initHeader() {
		mInflater = LayoutInflater.from(getContext());
		View headerView = mInflater.inflate(R.layout.wanbaegg_info_header, null);
		mMyWanbaEggCount = (TextView) headerView.findViewById(R.id.wanbaegg_count);
		mRecord = (TextView) headerView.findViewById(R.id.mywanbaegg_record);
		mRecord.setOnClickListener(this);
		return headerView;
	}

	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 74) {
				CSProto.GetGoodsListByGameIdSC resp = (CSProto.GetGoodsListByGameIdSC) msg.obj;
				// A ret number of 1 marks success for both replies handled here.
				if (resp != null && resp.getRet().getNumber() == 1) {
					int totolPageNum = resp.getTotalPageNum();
					mPageNum = resp.getCurrentPageNum();
					// The server gives a total page count and the zero-based current page: with 3
					// pages, pages 0 and 1 leave more, while page 2 gives 3 == 2 + 1 and ends; an
					// empty page also ends the list.
					boolean hasMore = (totolPageNum != mPageNum + 1 && resp.getGoodsList().size() > 0);
					// Page 0 replaces the list and later pages append to it.
					mAdapter.addDataList(resp.getGoodsList(), mPageNum == 0);
					mMessagePage.completeRefresh(hasMore, true);
					// next page to request on load more
					if (mPageNum < totolPageNum) {
						mPageNum += 1;
					}
				} else {
					// Failure is reported with hasMore true and mPageNum unchanged, so the next
					// load-more asks for the same page again.
					mMessagePage.completeRefresh(true, false);
				}
			} else if (msg.arg1 == 61) {
				CSProto.GetUserInfoSC resp = (CSProto.GetUserInfoSC) msg.obj;
				if (resp != null && resp.getRet().getNumber() == 1) {
					WLog.d("devlog", "update wanba egg info ");
					// The egg count is the forum user's gold coins; it is saved through the login
					// info manager, and then the header is redrawn from the stored user info.
					int wanbaEgg = resp.getUserInfo().getForumUserInfo().getGoldCoins();
					AppEngine.getInstance().getLoginInfoManager().setWanbaEgge(wanbaEgg);
					updateEggs();
				}
			}
		} else {
			// On failure obj holds the command number as an Integer; only the goods-list command
			// (74) ends the load and shows a toast, so a failed user-info request leaves the count
			// as it was.
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				if (cmd == 74) {
					mMessagePage.completeRefresh(true, false);
					Toast.makeText(getContext(), WanbaEggExchange.this.getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void updateWanbaDan(int wanbaDanCount) {
		// Zero or negative counts are shown as 0.
		if (wanbaDanCount > 0) {
			mMyWanbaEggCount.setText(String.valueOf(wanbaDanCount));
		} else {
			mMyWanbaEggCount.setText(String.valueOf(0));
		}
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
		// Refresh also re-reads the user info, so the egg count in the header is updated along
		// with the goods list.
		loadUserInfo();
		return true;
	}

	private void loadUserInfo() {
		HttpHelper.getUserInfo(mHandler, AppEngine.getInstance().getSettings().getUserId(), CSProto.eHomePageType.valueOf(1), 0, true);
	}

}
