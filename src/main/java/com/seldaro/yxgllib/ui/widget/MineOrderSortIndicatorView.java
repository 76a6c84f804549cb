/*
 * A row of five order-status tabs inflated from mineorder_sort_indicator. Each tab has an
 * OnStatusClick that holds its position and trade status. A tap restyles the tabs through
 * udpateSeletion and then reports the position and status to the registered listener. setSeletion
 * restyles without notifying anyone, and setPostionVisble shows or hides a single tab.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class MineOrderSortIndicatorView extends LinearLayout {
			
	
	/**
	 * Positions 2 and 3 belong to mNotSendOut and mNotGet in that order, not in the order the
	 * fields are declared; init and both switches all keep this mapping.
	 */
	public static final int POSTION_ONE = 0;
	public static final int POSTION_TWO = 1;
	public static final int POSTION_THREE = 2;
	public static final int POSTION_FOUR = 3;
	public static final int POSTION_FIVE = 4;
	private Handler mHandler = new Handler();
	private LayoutInflater mInFlater;
	private TextView mAllStatus;
	private TextView mNotpay;
	private TextView mNotGet;
	private TextView mNotSendOut;
	private TextView mDealSuc;
	private OnItemClickLinstenr mOnItemClickLisstenr;
	private int mSelection = 0;

	public MineOrderSortIndicatorView(Context context) {
		super(context);
		init();
	}

	public MineOrderSortIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mInFlater = LayoutInflater.from(getContext());
		mInFlater.inflate(R.layout.mineorder_sort_indicator, this);
		mAllStatus = (TextView) findViewById(R.id.allStatus);
		mNotpay = (TextView) findViewById(R.id.notPay);
		mNotGet = (TextView) findViewById(R.id.notGet);
		mNotSendOut = (TextView) findViewById(R.id.notSendOut);
		mDealSuc = (TextView) findViewById(R.id.dealSuc);
		// These literal positions must stay equal to the POSTION_ constants, since udpateSeletion
		// switches on them.
		mAllStatus.setOnClickListener(new OnStatusClick(0, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_All));
		mNotpay.setOnClickListener(new OnStatusClick(1, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitPay));
		mNotSendOut.setOnClickListener(new OnStatusClick(2, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_PaySucc));
		mNotGet.setOnClickListener(new OnStatusClick(3, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitRecv));
		mDealSuc.setOnClickListener(new OnStatusClick(4, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc));
	}
	
	/**
	 * A position outside 0 to 4 matches no case and is ignored.
	 */
	public void setPostionVisble(int postion,boolean visble) {
		switch (postion) {
		case POSTION_ONE:
			mAllStatus.setVisibility(visble ? View.VISIBLE : View.GONE);
			break;
		case POSTION_TWO:
			mNotpay.setVisibility(visble ? View.VISIBLE : View.GONE);
			break;
		case POSTION_THREE:
			mNotSendOut.setVisibility(visble ? View.VISIBLE : View.GONE);
			break;
		case POSTION_FOUR:
			mNotGet.setVisibility(visble ? View.VISIBLE : View.GONE);
			break;
		case POSTION_FIVE:
			mDealSuc.setVisibility(visble ? View.VISIBLE : View.GONE);
			break;
		}
	}
	
	private void setSelectedTextViewStyle(TextView textview) {
		// setTextSize(float) uses scaled pixels, so a selected tab is 14sp against 12sp for the
		// others; setSelected also drives any state-based drawables or colours.
		textview.setTextSize(14);
		textview.setSelected(true);
	}
	
	private void setNormalTextViewStyle(TextView textview) {
		textview.setTextSize(12);
		textview.setSelected(false);
	}

	/**
	 * Only restyles the tabs; unlike a tap, it does not call the item listener.
	 */
	public void setSeletion(int postion) {
		udpateSeletion(postion);
	}

	/**
	 * Each case selects one tab and resets the other four, so any valid position leaves exactly
	 * one tab selected. For example, 2 enlarges mNotSendOut to 14sp and sets the rest to 12sp. An
	 * out-of-range position leaves the current styles unchanged.
	 */
	private void udpateSeletion(int postion) {
		switch (postion) {
		case POSTION_ONE:
			setSelectedTextViewStyle(mAllStatus);
			setNormalTextViewStyle(mNotpay);
			setNormalTextViewStyle(mNotSendOut);
			setNormalTextViewStyle(mNotGet);
			setNormalTextViewStyle(mDealSuc);
			break;
		case POSTION_TWO:
			setSelectedTextViewStyle(mNotpay);
			setNormalTextViewStyle(mAllStatus);
			setNormalTextViewStyle(mNotSendOut);
			setNormalTextViewStyle(mNotGet);
			setNormalTextViewStyle(mDealSuc);
			break;
		case POSTION_THREE:
			setSelectedTextViewStyle(mNotSendOut);
			setNormalTextViewStyle(mAllStatus);
			setNormalTextViewStyle(mNotpay);
			setNormalTextViewStyle(mNotGet);
			setNormalTextViewStyle(mDealSuc);
			break;
		case POSTION_FOUR:
			setSelectedTextViewStyle(mNotGet);
			setNormalTextViewStyle(mAllStatus);
			setNormalTextViewStyle(mNotpay);
			setNormalTextViewStyle(mNotSendOut);
			setNormalTextViewStyle(mDealSuc);
			break;
		case POSTION_FIVE:
			setSelectedTextViewStyle(mDealSuc);
			setNormalTextViewStyle(mAllStatus);
			setNormalTextViewStyle(mNotpay);
			setNormalTextViewStyle(mNotSendOut);
			setNormalTextViewStyle(mNotGet);
			break;
		}
	}

	public void setOnItemClickListener(OnItemClickLinstenr lis) {
		this.mOnItemClickLisstenr = lis;
	}
	

	public class OnStatusClick implements View.OnClickListener {

		private int postion;
		private CSProto.eGoodsTradeStatus stauts;

		public OnStatusClick(int postion, CSProto.eGoodsTradeStatus stauts) {
			this.postion = postion;
			this.stauts = stauts;
		}

		@Override
		public void onClick(View view) {
			// The tabs are restyled before the callback runs, so the listener sees the new
			// selection.
			udpateSeletion(postion);
			// With no listener set, a tap only restyles the tabs.
			if (mOnItemClickLisstenr != null) {
				mOnItemClickLisstenr.onItemClick(postion, stauts);
			}
		}

	}
	
	
	public interface OnItemClickLinstenr {
		void onItemClick(int postion,CSProto.eGoodsTradeStatus stauts);
	}
	

}
