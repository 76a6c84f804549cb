/*
 * Shows a grid of purchasable goods alongside the user's name, id and youbi balance, and pays for
 * the selected item through Alipay. onCreate registers for an engine UI event, builds the views,
 * then requests the goods list and the user's wealth. Every reply comes back through
 * handleHttpResponse, keyed by msg.arg1. Clicking the recharge button places an order for the
 * highlighted item, and a successful order is handed to AlipayManager. After a successful payment
 * the screen asks the server to confirm the trade. The grid highlight is driven by the static
 * mSelectedGoods, which both the click listener and the adapter's getView read.
 */
package com.seldaro.yxgllib.ui;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.AlipayManager;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends NewBaseActivity implements View.OnClickListener,UIEventListener
{
	 private final static String TAG = RechargeActivity.class.getSimpleName();
	 private ImageButton mIBtnBack ;
	 private RechargeAdapter mAdapter ;
	 private TextView mTvUserName ;
	 private TextView mTvUserRemainder ;

	 private TextView mRechargeBtn;  //充值按钮

	 /**商品**/
	 private GridView mGvCharge;
	 private Context mContext;

	 /**选择的商品**/
	 public static int mSelectedGoods = 0;

	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_recharge);
		  // Registered before the views exist; handleUIEvent touches mTvUserRemainder, so an event
		  // arriving before initView finishes would find it null.
		  registerUIEvent();
		  mContext = this;
		  initView();
		  // Must follow initView, because the replies fill mAdapter and mTvUserRemainder.
		  loadData();
	 }

	 @Override
	 protected void onDestroy() {
		  super.onDestroy();
		  // Paired with registerUIEvent so the engine's event controller stops calling back into a
		  // destroyed activity.
		  unRegisterUIEvent();
	 }

	 private void initView()
	 {
		  mIBtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		  mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		  mTvUserRemainder = (TextView) findViewById(R.id.tv_user_remainder);
		  mGvCharge = (GridView) findViewById(R.id.gv_price_option);
		  mRechargeBtn = (TextView) findViewById(R.id.tvrecharge);

		  mIBtnBack.setOnClickListener(this);
		  mRechargeBtn.setOnClickListener(this);

		  mAdapter = new RechargeAdapter(this);
		  mGvCharge.setAdapter(mAdapter);

		  String userInfo = String.format(getString(R.string.userinfo_tips),
				  AppEngine.getInstance().getSettings().getUserName(),
				  AppEngine.getInstance().getSettings().getUserId());
		  mTvUserName.setText(userInfo);

		  // Initial balance comes from the cached login info. It is overwritten later by the
		  // wealth reply and by the UI event.
		  String youbiCount = String.format(getString(R.string.youbi_count),AppEngine.getInstance().getLoginInfoManager().getUserYouBi());
		  mTvUserRemainder.setText(youbiCount);

		  mGvCharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the index is stored. notifyDataSetChanged redraws every cell so that
					// getView moves the checked background to the new position.
					mSelectedGoods = position;
					mAdapter.notifyDataSetChanged();
			   }
		  });
	 }

	 @Override
	 protected void handleHttpResponse(Message msg) {
		  if (checkNetworkMsg(msg))
		  {
			   switch (msg.arg1)
			   {
					case 74:
					{
						 CSProto.GetGoodsListByGameIdSC obj = (CSProto.GetGoodsListByGameIdSC)msg.obj;
						 // A ret number of 1 is treated as success here, as in every other branch
						 // of this method.
						 if(obj != null && obj.getRet().getNumber() == 1)
						 {
							  // Replaces the whole list. An empty goods list is ignored by
							  // addDataList, so the grid stays as it was and no toast appears.
							  mAdapter.addDataList(obj.getGoodsList());
						 }else
						 {
							  Toast.makeText(getContext(),getString(R.string.sys_error_recharge),Toast.LENGTH_SHORT).show();
						 }
					}break ;

					//商品订单生成
					case 76:
					{
						 // Dismisses the dialog that reCharge showed before placing the order.
						 removeProgressDialog();

						 CSProto.GoodsTradeSC goodsTradeSC = (CSProto.GoodsTradeSC)msg.obj ;

						 if(goodsTradeSC.getRet().getNumber() == 1)
						 {
							  final CSProto.OrderStruct order = goodsTradeSC.getOrderInfo();
							  AlipayManager.getInstance().callAliPay(order, RechargeActivity.this, new AlipayManager.OnAliPayResultListener() {
								   @Override
								   public void onAliPayResult(final int result) {
										// The Alipay callback is re-posted to mHandler so that the
										// toasts and the progress dialog are driven from that
										// handler's thread.
										mHandler.post(new Runnable() {
											 @Override
											 public void run() {
												  if(result == 1)
												  {
													   Toast.makeText(getContext(),getString(R.string.order_suc),Toast.LENGTH_SHORT).show();
													   //支付成功之后，请求确认已付款
													   showProgressDialog();
													   // Confirms payment for this order id. The progress
													   // dialog shown just before stays up until a later
													   // reply or failure removes it.
													   HttpHelper.sendTradeSuc(mHandler,order.getOrderId());
												  }
												  else if(result == 2)
												  {
													   Toast.makeText(getContext(),getString(R.string.order_pay_fail),Toast.LENGTH_SHORT).show();
												  }else if(result == 3)
												  {
													   Toast.makeText(getContext(),getString(R.string.order_confirm_agian),Toast.LENGTH_SHORT).show();
												  }
											 }
										});
								   }
							  });
						 }else
						 {
							  Toast.makeText(getContext(), R.string.sys_error_oder_fail, Toast.LENGTH_LONG).show();
						 }
					}break ;

					//确认交易成功
					case 77:
					{
						 removeProgressDialog();

						 CSProto.ChangeGoodsTradeStatusSC changeOrdersc = (CSProto.ChangeGoodsTradeStatusSC)msg.obj ;
						 if(changeOrdersc.getRet().getNumber() == 1)
						 {
							  // The wealth refresh is sent to the engine's common handler, not
							  // mHandler, so its reply does not reach this screen's 1804 branch.
							  HttpHelper.getUserWealth(AppEngine.getInstance().getCommonHandler());
							  IntentForwardUtils.gotoMyOrderActivity(RechargeActivity.this);
						 }else
						 {
							  Toast.makeText(getContext(), R.string.pay_suc_sys_error, Toast.LENGTH_LONG).show();
						 }
					}break ;

					case 1804:
					{
						 CSProto.GetUserWealthSC userWealthSC = (CSProto.GetUserWealthSC)msg.obj ;
						 if(userWealthSC.getRet().getNumber() == 1)
						 {
							  int youbi = userWealthSC.getYoubi() ;

							  String youbiCount = String.format(getString(R.string.youbi_count),youbi);
							  mTvUserRemainder.setText(youbiCount);
						 }else
						 {
							  Toast.makeText(getContext(), R.string.syserr_get_user_weath_fail, Toast.LENGTH_LONG).show() ;
						 }
					}break ;
			   }
		  }else
		  {
			   //网络请求失败
			   if(msg.obj != null)
			   {
					removeProgressDialog();
					// On failure, msg.obj carries the command number as an Integer instead of a
					// response object.
					int cmd = (Integer) msg.obj;
					if (cmd == 74)
					{
						 Toast.makeText(getContext(),getString(R.string.network_erro),Toast.LENGTH_SHORT).show();
					} else if (cmd == 77)
					{
						 Toast.makeText(getContext(), R.string.pay_suc_net_error, Toast.LENGTH_LONG).show() ;
					} else if (cmd == 1804)
					{
						 Toast.makeText(getContext(), R.string.neterror_get_user_weath_fail, Toast.LENGTH_LONG).show() ;
					}
					else
					{
						 // Any command not matched above falls here, including the order placement
						 // request.
						 Toast.makeText(getContext(), R.string.net_error_oder_fail, Toast.LENGTH_LONG).show();
					}
			   }
		  }
	 }

	 @Override
	 public void onClick(View v) {
		  if (v == mIBtnBack) {
			   finish();
		  }else if(v == mRechargeBtn)
		  {
			   reCharge() ;
		  }
	 }

	 private void loadData()
	 {
		  //请求商品列表
		  HttpHelper.sendGetGoodListByGameId(mHandler,0,20,0, CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB_YOUBI);
		  //请求用户数据
		  HttpHelper.getUserWealth(mHandler);
	 }

	 //重新充值
	 private void reCharge()
	 {
		  // getItem uses List.get, so the selection is checked against the loaded goods list
		  // first.
		  if (mSelectedGoods < 0 || mSelectedGoods >= mAdapter.getCount())
			   return;
		  // The dialog is removed in the order reply branch or in the network failure branch.
		  showProgressDialog();
		  CSProto.GoodsStruct goodsStruct =  mAdapter.getItem(mSelectedGoods);
		  // Sends the chosen goods' id, name, picture URLs and both prices, with a quantity-like 1
		  // and fixed empty or zero values for the remaining parameters.
		  HttpHelper.sendGoodsOrder(mHandler,goodsStruct.getGoodsId(),
				  goodsStruct.getGoodsName(),
				  goodsStruct.getGoodsPicUrlsList(),
				  goodsStruct.getOriginalPrice(),
				  goodsStruct.getCurrentPrice(),
				  1,"","","","",0,0,"","");
	 }



	 /**
	  * Caches the cell's views in the cell's tag, so recycled cells skip the findViewById lookups.
	  */
	 class Holder
	 {
		  TextView text;
		  ImageView img;
		  View mainBg ;
	 }

	 class RechargeAdapter extends BaseAdapter
	 {
		  private LayoutInflater mInflater;
		  private List<CSProto.GoodsStruct> mDataList = new ArrayList<CSProto.GoodsStruct>() ;

		  public RechargeAdapter(Context context)
		  {
			   mInflater = LayoutInflater.from(context);
		  }

		  /**
		   * Null or empty input returns early and keeps the previous items. Any other list fully
		   * replaces the current contents.
		   */
		  public void addDataList(List<CSProto.GoodsStruct> dataList)
		  {
			   if(dataList == null ||  dataList.size() == 0)
					return ;
			   mDataList.clear();
			   mDataList.addAll(dataList);
			   notifyDataSetChanged();
		  }

		  @Override
		  public int getCount()
		  {
			   return mDataList.size() ;
		  }

		  @Override
		  public CSProto.GoodsStruct getItem(int position)
		  {
			   return mDataList.get(position) ;
		  }

		  @Override
		  public long getItemId(int position)
		  {
			   // Ids are just positions; the goods id is read from getItem instead.
			   return position;
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			   Holder holder;
			   if (convertView == null)
			   {
					// The cell is inflated without a parent. The icon is hidden once here and
					// stays hidden when the cell is recycled.
					convertView = mInflater.inflate(R.layout.item_price_option, null);

					holder = new Holder();

					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.img = (ImageView) convertView.findViewById(R.id.icon);
					holder.mainBg = convertView.findViewById(R.id.main_bg);
					holder.img.setVisibility(View.GONE);

					convertView.setTag(holder);
			   } else
			   {
					holder = (Holder) convertView.getTag();
			   }

			   CSProto.GoodsStruct  goods = getItem(position);
			   holder.text.setText(goods.getGoodsName());

			   // Compared against the static selection, so the highlight follows whatever index
			   // the item click last stored.
			   if(position == mSelectedGoods)
			   {
					holder.mainBg.setBackgroundResource(R.drawable.btn_recharge_checked);
			   }else
			   {
					holder.mainBg.setBackgroundResource(R.drawable.btn_recharge_default);
			   }

			   return convertView;
		  }
	 }

	 private void registerUIEvent()
	 {
		  AppEngine.getInstance().getEventController().addUIEventListener(1052,this);
	 }

	 private void unRegisterUIEvent()
	 {
		  AppEngine.getInstance().getEventController().removeUIEventListener(1052,this);
	 }

	 @Override
	 public void handleUIEvent(Message msg)
	 {
		  switch (msg.what)
		  {

			   case 1052:
			   {
					// Re-reads the balance from the login info manager rather than from the
					// message, so the label shows whatever that manager currently holds.
					String youbiCount = String.format(getString(R.string.youbi_count),AppEngine.getInstance().getLoginInfoManager().getUserYouBi());
					mTvUserRemainder.setText(youbiCount);
			   }break ;
		  }
	 }
}
