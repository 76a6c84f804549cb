/*
 * Lists purchase records for a single goods type, with a header row at position 0 and one row per
 * OrderStruct after it, so list positions are offset by one from data indexes. The goods type's
 * number picks the header's price label and how the price is formatted: 0 shows the price as is,
 * and 1 shows it cast to int. Each row and the header are passed to applySkin from
 * SkinSupportAdapter after they are filled.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;
import CSProtocol.CSProto.OrderStruct;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DealRecordListAdapter extends SkinSupportAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private CSProto.eGoodsType mGoodType;
	private List<OrderStruct> mDataList;
	private TextView mRmbPrice;
	private TextView mWanbadanPrice;

	public DealRecordListAdapter(Context context, CSProto.eGoodsType goodType) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<OrderStruct>();
		mGoodType = goodType;
	}

	/**
	 * The header row is counted here, so an empty list still shows the header.
	 */
	@Override
	public int getCount() {
		// one extra row for the header at position 0
		return mDataList.size() + 1;
	}

	public void clear() {
		if (mDataList != null) {
			mDataList.clear();
			notifyDataSetChanged();
		}
	}

	public void setData(List<CSProto.OrderStruct> orderList, boolean clearOld) {
		if (clearOld) {
			mDataList.clear();
		}
		mDataList.addAll(orderList);
		notifyDataSetChanged();
	}

	/**
	 * Shifts by one to skip the header, so position 3 reads index 2. Position 0 has no item.
	 */
	@Override
	public OrderStruct getItem(int position) {
		return mDataList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) {
			view = getGoodDescView();
		} else {
			ViewHolder viewHolder;
			OrderStruct record = getItem(position);
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.dealrecord_list_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.custom = (TextView) convertView
						.findViewById(R.id.custom);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.number = (TextView) convertView
						.findViewById(R.id.number);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			fillValues(viewHolder, position, record);
			applySkin(convertView);
			view = convertView;
		}
		return view;
	}

	/**
	 * The header is inflated anew on each call and is not recycled. Goods types other than 0 and 1
	 * keep the label text from the layout.
	 */
	private View getGoodDescView() {
		View mView;
		mView = mInflater.inflate(R.layout.good_record_headerview, null);
		mRmbPrice = (TextView) mView.findViewById(R.id.price_rmb);
		if (mGoodType.getNumber() == 0) {
			mRmbPrice.setText(R.string.record_headerview_price);
		} else if (mGoodType.getNumber() == 1) {
			mRmbPrice.setText(R.string.record_headerview_wanbaegg_price);
		}
		applySkin(mView);
		return mView;
	}

	private void fillValues(ViewHolder viewHolder, int position,
			OrderStruct record) {
		// An empty buyer name falls back to the username_tips format with the buyer id. Otherwise
		// the name is passed through CommonUtils.getPrivacyUserName before it is shown.
		if (TextUtils.isEmpty(record.getBuyUserName())) {
			viewHolder.custom.setText(String.format(mContext.getResources()
					.getString(R.string.username_tips), record
					.getBuyUserId()));
		} else {
			viewHolder.custom.setText(CommonUtils.getPrivacyUserName(record
					.getBuyUserName()));
		}

		if (mGoodType.getNumber() == 0) {
			viewHolder.price.setText(String.valueOf(record.getCurrentPrice()));
			viewHolder.number.setText(String.valueOf(record.getCount()));
			viewHolder.time.setText(CommonUtils.getFormatTime(mContext,
					record.getBuyTime()));
		} else if (mGoodType.getNumber() == 1) {
			// For goods type 1 the price is shown as an int cast. Type 0 shows the raw value's
			// string form.
			viewHolder.price.setText(String.valueOf((int) record
					.getCurrentPrice()));
			viewHolder.number.setText(String.valueOf(record.getCount()));
			viewHolder.time.setText(CommonUtils.getFormatTime(mContext,
					record.getBuyTime()));
		}

	}

	static class ViewHolder {
		private TextView custom;
		private TextView price;
		private TextView number;
		private TextView time;
	}
}
