/*
 * Shows a user's orders as list rows and lets the caller act on them through OnMyOrderListener.
 * getView binds each OrderStruct through fillValues. fillValues formats prices by the type given
 * at construction and uses the order's status number to choose which actions are visible. The
 * status-change methods swap the matching order for a rebuilt copy and refresh the list, so the
 * next bind shows the new status. addDataList can append or replace the data, and getLastLimitId
 * reports the goods id of the last order held.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;
import CSProtocol.CSProto.OrderStruct;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MineOrderAdapter extends SkinSupportAdapter {
    private List<OrderStruct> mDataList = new ArrayList<OrderStruct>();
    private LayoutInflater mInflater;
    private Context mContext;
    private OnMyOrderListener mOnMyOrderListener;
    /**
     * Display mode fixed at construction. A value of 1 shows decimal prices and the HTML total
     * string; any other value casts the prices to int and uses the alternate strings. It also
     * decides whether unshipped orders offer the refund action.
     */
    private int mType;

    public MineOrderAdapter(Context context, OnMyOrderListener onMyOrderListener,
            int type) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mOnMyOrderListener = onMyOrderListener;
        mType = type;
    }

    /**
     * Returns the live backing list rather than a copy, so changes the caller makes to it show up
     * in the rows.
     */
    public List<CSProto.OrderStruct> getShopData() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Each public status setter refreshes the view after changeStatus, because changeStatus only
     * rewrites the list.
     */
    public void changeOrderClosedByOrderId(String orderId) {
        changeStatus(orderId, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeClose);
        notifyDataSetChanged();
    }

    public void changeOrderSucByOrderId(String orderId) {
        changeStatus(orderId, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc);
        notifyDataSetChanged();
    }

    /**
     * List size and order are kept. Every order whose id matches is replaced, and an unknown id
     * leaves all entries as they were.
     */
    private void changeStatus(String orderId, CSProto.eGoodsTradeStatus status) {
        // 把原先所有的数据拷贝到一个新的数据源中
        List<CSProto.OrderStruct> tempList = new ArrayList<CSProto.OrderStruct>();
        tempList.addAll(mDataList);
        // 清空后装配
        mDataList.clear();
        for (CSProto.OrderStruct order : tempList) {
            // 根据 orderId 找到该订单
            if (order.getOrderId().equals(orderId)) {
                // 找到了订单，重置它的状态
                CSProto.OrderStruct.Builder builder = CSProto.OrderStruct.newBuilder(order);
                builder.setStatus(status);
                CSProto.OrderStruct tempOrder = builder.build();
                mDataList.add(tempOrder);
            } else {
                // 订单不匹配，直接添加至列表
                mDataList.add(order);
            }
        }
    }

    public void changeOrderToPaySuc(String orderId) {
        changeStatus(orderId, CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_PaySucc);
        notifyDataSetChanged();
    }

    /**
     * With needClear true the list is replaced, and with false it is appended to; the view
     * refreshes either way.
     */
    public void addDataList(List<OrderStruct> list, boolean needClear) {
        if (needClear) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns 0 when no orders are held; otherwise returns the goodsId of the last order in the
     * list.
     */
    public int getLastLimitId() {
        return mDataList == null || mDataList.size() == 0 ? 0
                : mDataList.get(mDataList.size() - 1).getGoodsId();
    }

    @Override
    public OrderStruct getItem(int position) {
        // Returns null only when the list is empty; otherwise the position goes straight to get.
        return mDataList.size() > 0 ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a tag; otherwise a new row is inflated and
        // its child views are looked up into a fresh holder.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_mineorder, parent, false);
            holder.goodImg = (ImageView) convertView.findViewById(R.id.goodImage);
            holder.goodName = (TextView) convertView.findViewById(R.id.goodName);
            holder.goodPrice = (TextView) convertView.findViewById(R.id.goodPrice);
            holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
            holder.goodNum = (TextView) convertView.findViewById(R.id.goodNum);
            holder.actualPay = (TextView) convertView.findViewById(R.id.actualPay);
            holder.dealStatus = (TextView) convertView.findViewById(R.id.dealStatus);
            holder.line2 = convertView.findViewById(R.id.line2);
            holder.orderStatus = (RelativeLayout) convertView.findViewById(R.id.orderStatus);
            holder.mineStatus = (TextView) convertView.findViewById(R.id.mineStatus);
            holder.cancleOrder = (TextView) convertView.findViewById(R.id.cancleOrder);
        }
        final OrderStruct orderStruct = getItem(position);
        // A null item, which getItem returns for an empty list, leaves the row unbound.
        if (orderStruct != null) {
            fillValues(holder, orderStruct);
        }

        applySkin(convertView);
        return convertView;
    }

    static class ViewHolder {
        ImageView goodImg;
        TextView goodName;
        TextView goodPrice;
        TextView goodNum;
        TextView orderTime;
        TextView actualPay;
        TextView dealStatus;
        View line2;
        RelativeLayout orderStatus;
        TextView mineStatus;
        TextView cancleOrder;
    }

    private void fillValues(ViewHolder holder, final OrderStruct order) {

        // Only the first picture URL is used, loaded through Universal Image Loader with the
        // shared normal display options.
        if (order.getGoodsPicUrlsList().size() > 0)
            ImageLoader.getInstance().displayImage(order.getGoodsPicUrlsList().get(0),
                    holder.goodImg, ImageLoaderUtils.sNormalOption);

        double price = order.getCurrentPrice();
        int count = order.getCount();

        // The total is unit price times count. For example, 12.5 and 3 give 37.5, which shows as
        // 37.5 in mode 1 and as 37 after the int cast in other modes.
        double allPrice = price * count;

        holder.goodName.setText(order.getGoodsName());
        if (mType == 1) {
            holder.goodPrice.setText(String.format(
                    mContext.getString(R.string.mine_order_adapter_good_price,
                    order.getCurrentPrice())));
            holder.actualPay.setText(Html.fromHtml(String.format(
                    mContext.getString(R.string.all_pay_price), allPrice)));
        } else {
            // In modes other than 1, both the unit price and the total are truncated toward zero
            // by the int cast, not rounded.
            holder.goodPrice.setText(String.format(
                    mContext.getString(R.string.mine_order_adapter_good_price_wambadan,
                    (int) order.getCurrentPrice())));
            holder.actualPay.setText(String.format(
                    mContext.getString(R.string.mine_order_adapter_actual_pay_wambadan),
                    (int) allPrice));
        }

        holder.orderTime.setText(CommonUtils.getFormatTime(mContext, order.getBuyTime()));
        // The count string is parsed as HTML, so its resource may carry markup.
        holder.goodNum.setText(Html.fromHtml(String.format(
                mContext.getString(R.string.all_good_count), order.getCount())));
        // Status number 1 shows the pay action and the cancel action, and each forwards this order
        // to the listener.
        if (order.getStatus().getNumber() == 1) {
            // 等待支付(未支付)
            holder.dealStatus.setVisibility(View.VISIBLE);
            holder.orderStatus.setVisibility(View.VISIBLE);
            holder.mineStatus.setVisibility(View.VISIBLE);
            holder.dealStatus.setText(R.string.mine_order_indicator_notpay);
            holder.line2.setVisibility(View.VISIBLE);
            holder.orderStatus.setVisibility(View.VISIBLE);
            holder.mineStatus.setText(R.string.mine_order_adapter_pay);
            holder.cancleOrder.setVisibility(View.VISIBLE);
            holder.mineStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnMyOrderListener != null) {
                        mOnMyOrderListener.onPay(order);
                    }
                }
            });

            holder.cancleOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnMyOrderListener != null) {
                        mOnMyOrderListener.onCanelOrder(order);
                    }
                }
            });

        } else if (order.getStatus().getNumber() == 4) {
            // 交易成功
            holder.dealStatus.setVisibility(View.VISIBLE);
            // Status 4 hides the action area and the divider, leaving only the status text.
            holder.mineStatus.setVisibility(View.VISIBLE);
            holder.dealStatus.setText(R.string.mine_order_indicator_dealsuc);
            holder.line2.setVisibility(View.GONE);
            holder.orderStatus.setVisibility(View.GONE);
        } else if (order.getStatus().getNumber() == 2) {
            // 未发货
            holder.dealStatus.setVisibility(View.VISIBLE);
            // Status 2 offers the refund action only in mode 1; in other modes the action area is
            // hidden, and cancel is always hidden.
            holder.orderStatus.setVisibility(View.VISIBLE);
            if (mType == 1) {
                holder.orderStatus.setVisibility(View.VISIBLE);
                holder.mineStatus.setVisibility(View.VISIBLE);
                holder.mineStatus.setText(R.string.mine_order_adapter_canclepay);
                holder.mineStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnMyOrderListener != null) {
                            mOnMyOrderListener.onRefund(order);
                        }
                    }
                });
            } else {
                holder.orderStatus.setVisibility(View.GONE);
                holder.mineStatus.setVisibility(View.GONE);
            }
            holder.dealStatus.setText(R.string.mine_order_indicator_notsendout);
            holder.line2.setVisibility(View.VISIBLE);
            holder.cancleOrder.setVisibility(View.GONE);
        } else if (order.getStatus().getNumber() == 3) {
            // 未收货
            holder.dealStatus.setVisibility(View.VISIBLE);
            // Status 3 offers the confirm-receipt action and hides cancel.
            holder.orderStatus.setVisibility(View.VISIBLE);
            holder.mineStatus.setVisibility(View.VISIBLE);
            holder.dealStatus.setText(R.string.mine_order_indicator_notget);
            holder.line2.setVisibility(View.VISIBLE);
            holder.orderStatus.setVisibility(View.VISIBLE);
            holder.mineStatus.setText(R.string.mine_order_adapter_get);
            holder.cancleOrder.setVisibility(View.GONE);

            holder.mineStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnMyOrderListener != null) {
                        mOnMyOrderListener.onConfirmReceipt(order);
                    }
                }
            });
        } else if (order.getStatus().getNumber() == 5) {
            // 订单关闭
            holder.orderStatus.setVisibility(View.GONE);
            // Status 5 hides the action area but keeps the closed status text visible.
            holder.mineStatus.setVisibility(View.GONE);
            holder.dealStatus.setVisibility(View.VISIBLE);
            holder.dealStatus.setText(R.string.mine_order_closed);
        } else {
            // Any other status number hides the status text and the action area.
            holder.dealStatus.setVisibility(View.GONE);
            holder.orderStatus.setVisibility(View.GONE);
            holder.mineStatus.setVisibility(View.GONE);
        }

    }

    /**
     * Callbacks for row actions; each receives the order bound to the tapped row. Which ones can
     * fire depends on the status number: onPay and onCanelOrder for 1, onRefund for 2 in mode 1,
     * and onConfirmReceipt for 3.
     */
    public static interface OnMyOrderListener {
        public void onRefund(OrderStruct entry);

        public void onCanelOrder(OrderStruct entry);

        public void onConfirmReceipt(OrderStruct entry);

        public void onPay(OrderStruct entry);
    }
}
