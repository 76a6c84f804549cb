/*
 * Activity screen that confirms the purchase of one goods item. It decodes the item from a
 * protobuf byte extra and shows its name, picture and price, then lets the user set a quantity and
 * fill in game and contact details. It then submits an order and hands the server's order to
 * Alipay. Setup runs in onActivityDisplayFinished, and argument parsing must come first because
 * init reads mGoodInfo's price. The plus and minus buttons and the text watcher all set the
 * quantity through changeOrderNumer, so the shown total stays equal to orderNum times the current
 * price. Pressing pay checks login, validates the form and sends the order through mHandler, and
 * handleHttpResponse continues the payment when the reply arrives.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ChannelInfo;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.AlipayManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShopSureOrderFragment extends NewBaseActivity implements View.OnClickListener {

	public static String KEY_GOOD_INFO = "key_good_info";
	public static String KEY_GAME_ID = "key_game_id";
	/**
	 * Quantity shown before the user changes anything; the watcher also falls back to it when the
	 * field holds non-digit text.
	 */
	private static final int DEFAULT_GOOD_COUNT = 1;
	/**
	 * Upper bound on the quantity itself, not on text length; checkPayData rejects only counts
	 * above it, while the watcher already warns at this value.
	 */
	private static final int MAX_INPUT_COUNT_LENGTH = 10000;

	private TextView mTvGoodName;
	private TextView mTvGoodPrice;
	private TextView mTvGoodOriPrice;
	private ImageView mImgGoodPic;
	private ImageView mImgPlus;
	private ImageView mImgMius;
	private TextView mTvAllPrice;
	private TextView mTvAllCount;
	private TextView mTvPayNow;

	private ImageView mImgBack;


	private EditText mEdtGoodCount;

	private EditText mEdtErea;
	private EditText mEdtPlayerName;
	private EditText mEdtAccount;
	private EditText mEdtPsw;
	private EditText mEdtAccountOwn;
	private TextView mTvAccountType;
	private EditText mEdtContactQQ;
	private EditText mEdtPhone;

	private View mChooseTypeView;
	private ScrollView mScrollView;

	/**
	 * Used only as the analytics event value on the pay tap; stays 0 when the intent carries no
	 * game id.
	 */
	private int mGameId;
	/**
	 * Quantity submitted with the order; it can differ from the field text, for example non-digit
	 * text leaves it at 1.
	 */
	private int orderNum = DEFAULT_GOOD_COUNT;
	/**
	 * Channel id picked in the account-type dialog; -1 means none picked yet, which blocks
	 * submission in checkPayData.
	 */
	private int mChooseType = -1;

	/**
	 * Decoded in initArugment; prices, totals and the order request all read from it.
	 */
	private CSProto.GoodsStruct mGoodInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views are bound later in onActivityDisplayFinished, after
		// the intent has been parsed.
		setContentView(R.layout.shop_sure_order);
	}

	private void init() {
		mImgBack = (ImageView) findViewById(R.id.ivBack);
		mImgBack.setOnClickListener(this);
		mImgGoodPic = (ImageView) findViewById(R.id.imgGoodPic);
		mImgPlus = (ImageView) findViewById(R.id.imgPlus);
		mImgPlus.setOnClickListener(this);
		mImgMius = (ImageView) findViewById(R.id.imgMius);
		mImgMius.setOnClickListener(this);
		mTvGoodName = (TextView) findViewById(R.id.tvGoodName);
		mTvGoodOriPrice = (TextView) findViewById(R.id.tvOrginalPrice);
		mTvGoodPrice = (TextView) findViewById(R.id.tvPrice);
		mTvAllCount = (TextView) findViewById(R.id.tvAllGoodNum);
		mTvAllPrice = (TextView) findViewById(R.id.tvButtomPrice);
		mTvPayNow = (TextView) findViewById(R.id.tvPayNow);
		mTvPayNow.setOnClickListener(this);


		mEdtGoodCount = (EditText) findViewById(R.id.order_inputer);
		// The field and both totals start at the default count, so the screen agrees with orderNum
		// before any input.
		mEdtGoodCount.setText(String.valueOf(DEFAULT_GOOD_COUNT));
		mTvAllCount.setText(Html.fromHtml(String.format(getString(R.string.all_good_count), DEFAULT_GOOD_COUNT)));
		// With the default count of 1, the total equals the current price, e.g. 1 × 25 gives 25 in
		// the all_good_price format.
		mTvAllPrice.setText(String.valueOf(String.format(getString(R.string.all_good_price), DEFAULT_GOOD_COUNT
				* mGoodInfo.getCurrentPrice())));
		mEdtErea = (EditText) findViewById(R.id.order_erea_inputer);
		mEdtPlayerName = (EditText) findViewById(R.id.order_player_name_inputer);
		mEdtAccount = (EditText) findViewById(R.id.order_account);
		mEdtPsw = (EditText) findViewById(R.id.order_pwd);
		mEdtAccountOwn = (EditText) findViewById(R.id.tvAccountOwnHint);
		mEdtContactQQ = (EditText) findViewById(R.id.order_qq);
		mEdtPhone = (EditText) findViewById(R.id.order_telep);
		mChooseTypeView = findViewById(R.id.relAccountChoose);
		mTvAccountType = (TextView) findViewById(R.id.tvAccountType);
		mScrollView = (ScrollView) findViewById(R.id.scroller);
		// Lets a drag that reaches the bottom of the form dismiss the keyboard.
		mScrollView.setOnTouchListener(new TouchListenerImpl());

		// Must follow the view lookups above, since it writes into those views and wires the
		// account-type row.
		refreshOrderInfo();
		// Added after the initial setText, so that setup does not run the watcher.
		watchInputCount();
	}

	private void watchInputCount() {
		mEdtGoodCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				WLog.d("phil", "s::" + s);
				// Empty text sets the count to 0 without rewriting the field, so the user can
				// clear and retype; checkPayData then rejects 0.
				if (!TextUtils.isEmpty(s)) {
					if (TextUtils.isDigitsOnly(s)) {
						// A digits-only string longer than an int, such as "99999999999", counts
						// as the largest int. Values of 10000 and up only raise a toast here;
						// checkPayData() blocks submission only when the count is above 10000.
						int count;
						try {
							count = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
							count = Integer.MAX_VALUE;
						}
						if (count >= MAX_INPUT_COUNT_LENGTH) {
							Toast.makeText(getContext(), R.string.shop_order_count_too_many,
									Toast.LENGTH_LONG).show();
						}
						// Passes false so the field is not rewritten from inside its own watcher,
						// which would fire this callback again.
						changeOrderNumer(count, false);
					} else {
						// Non-digit text, such as a pasted "3a", counts as 1 while the field keeps
						// what was typed.
						changeOrderNumer(DEFAULT_GOOD_COUNT, false);
					}
				} else {
					changeOrderNumer(0, false);
				}
			}
		});
	}

	/**
	 * 刷新购买信息
	 */
	private void refreshOrderInfo() {
		mTvGoodName.setText(mGoodInfo.getGoodsName());
		// Only the first picture is shown; with an empty list the image view keeps what the layout
		// gives it.
		if (mGoodInfo.getGoodsPicUrlsList().size() > 0) {
			ImageLoader.getInstance().displayImage(mGoodInfo.getGoodsPicUrlsList().get(0),
					mImgGoodPic);
		}
		// RMB goods show the current price plus a struck-through original price; other goods types
		// use a different price format and hide the original price.
		if (mGoodInfo.getGoodsType() == CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB) {
			mTvGoodPrice.setText(String
					.format(getString(R.string.mine_order_adapter_good_price,
							mGoodInfo.getCurrentPrice())));
			// 设置中线
			mTvGoodOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mTvGoodOriPrice.setText(getResources().getString(R.string.shop_orginal_price)
					+ String.valueOf(mGoodInfo.getOriginalPrice()));
		} else {
			mTvGoodPrice
					.setText(String.format(
							getString(R.string.mine_order_adapter_good_price_wanbaegg,
							mGoodInfo.getCurrentPrice())));
			mTvGoodOriPrice.setVisibility(View.GONE);
		}
		// The channel list is built once here and captured by the dialog listener, so the choices
		// follow the goods' channel string.
		ArrayList<ChannelInfo> channleInfoList = CommonUtils.getGoodsChanel(mGoodInfo
				.getChannelStr());
		mChooseTypeView.setOnClickListener(new OnChooseDialog(channleInfoList));
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// Arguments are read before init because init computes the totals from mGoodInfo.
		initArugment();
		init();
	}

	// hide soft keyboard
	@Override
	protected void onPause()  {
		super.onPause();
		//隐藏软件盘
		Utils.hideSoftKeyBoard(mEdtGoodCount);

	}

	private void initArugment() {
		// Without the extra, mGameId keeps its default of 0.
		if (getIntent().hasExtra(KEY_GAME_ID)) {
			mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
		}
		// The goods arrive as serialized GoodsStruct bytes; on a parse error the exception is only
		// printed and mGoodInfo is left unset.
		byte[] goodinfo = getIntent().getByteArrayExtra(KEY_GOOD_INFO);
		try {
			mGoodInfo = CSProto.GoodsStruct.parseFrom(goodinfo);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// On a successful network reply, the progress dialog opened in checkPayData is closed
		// before the request id in arg1 is looked at.
		if (checkNetworkMsg(msg)) {
			removeProgressDialog();
			switch (msg.arg1) {
			// 76 is the id of the goods-order request, and its reply body is already a
			// GoodsTradeSC.
			case 76:
				// 订单生成 需要和阿里支付结合
				CSProto.GoodsTradeSC sc = (CSProto.GoodsTradeSC) msg.obj;
				// A ret number of 1 means the order was created; its OrderStruct is passed to
				// Alipay together with this activity.
				if (sc.getRet().getNumber() == 1) {
					CSProto.OrderStruct order = sc.getOrderInfo();
					AlipayManager.getInstance().callAliPay(order, this,
							new AlipayManager.OnAliPayResultListener() {

								@Override
								public void onAliPayResult(final int result) {
									// The payment result is posted to mHandler, so toasts and
									// navigation run on the handler's thread, whatever thread
									// calls the listener.
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											// Result 1 is a paid order and opens the user's order
											// list, 2 is a failed payment, and 3 means the payment
											// still awaits confirmation; any other value does
											// nothing.
											if (result == 1) {
												removeProgressDialog();
												Toast.makeText(getContext(), getString(R.string.order_suc), Toast.LENGTH_SHORT).show();
												IntentForwardUtils.gotoMyOrderActivity(ShopSureOrderFragment.this);
											} else if (result == 2) {
												removeProgressDialog();
												Toast.makeText(getContext(),getString(R.string.order_pay_fail), Toast.LENGTH_SHORT).show();
											} else if (result == 3) { //等待用户确认
												// wait user confirm
												removeProgressDialog();
												Toast.makeText(getContext(), getString(R.string.order_confirm_agian), Toast.LENGTH_SHORT).show();
											}

										}
									});

								}
							});
				} else {
					Toast.makeText(getContext(), R.string.order_fail, Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		} else {
			removeProgressDialog();
			// When the network check fails, msg.obj carries the request id, and only a failed
			// order request (76) gets a toast.
			if (msg.obj != null && (Integer) msg.obj == 76) {
				Toast.makeText(getContext(), R.string.net_order_fail, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The checks are separate ifs, but the resource ids differ, so at most one branch runs per
		// tap.
		if (viewId == R.id.ivBack) {
			finish();
		}
		if (viewId == R.id.imgPlus) {
			changeOrderNumber(true);
		}
		if (viewId == R.id.imgMius) {
			changeOrderNumber(false);
		}
		if (viewId == R.id.tvPayNow) {
			// The pay tap is logged to analytics with the game id as its value before the login
			// check.
			MobclickAgent.onEvent(getContext(), "286", String.valueOf(mGameId ));
			payNow();
		}
	}

	/**
	 * Checks the form in a fixed order and shows a toast beside the first failing field only. The
	 * order is: count within 1..10000; server, role, account and password filled; no Chinese in
	 * the password; an account type chosen; then phone and QQ both filled and well-formed. Text
	 * fields are trimmed first, so spaces alone count as empty.
	 */
	private void checkPayData() {
		String userInServer = mEdtErea.getText().toString().trim();
		String playerName = mEdtPlayerName.getText().toString().trim();
		String accountName = mEdtAccount.getText().toString().trim();
		String pwd = mEdtPsw.getText().toString().trim();
		String userQQ = mEdtContactQQ.getText().toString().trim();
		String userPhone = mEdtPhone.getText().toString().trim();
		// Uses orderNum, not the field text, so it sees the value the watcher or the buttons last
		// set.
		if (orderNum <= 0) {
			Utils.showToast(mEdtGoodCount, Gravity.RIGHT, R.string.shop_order_count_not_empty, 1,
					mEdtErea.getWidth());
		} else if (orderNum > MAX_INPUT_COUNT_LENGTH) {
			Utils.showToast(mEdtGoodCount, Gravity.RIGHT, R.string.shop_order_count_too_many, 1,
					mEdtErea.getWidth());
		}else if (TextUtils.isEmpty(userInServer)) {
			Utils.showToast(mEdtErea, Gravity.RIGHT, R.string.not_empty_user_server, 1,
					mEdtErea.getWidth());
		} else if (TextUtils.isEmpty(playerName)) {
			Utils.showToast(mEdtPlayerName, Gravity.RIGHT, R.string.not_empty_user_role, 1,
					mEdtPlayerName.getWidth());
		} else if (TextUtils.isEmpty(accountName)) {
			Utils.showToast(mEdtAccount, Gravity.RIGHT, R.string.not_empty_user_accountname, 1,
					mEdtAccount.getWidth());
		} else if (TextUtils.isEmpty(pwd)) {
			Utils.showToast(mEdtPsw, Gravity.RIGHT, R.string.not_empty_user_pwd, 1,
					mEdtPsw.getWidth());
		} else if(Utils.hasChineseCharacter(pwd)){
			Utils.showToast(mEdtPsw, Gravity.RIGHT, R.string.shop_pwd_no_chi, 1,
					mEdtPsw.getWidth());
		} else if(mChooseType == -1){
			Utils.showToast(mChooseTypeView, Gravity.RIGHT, R.string.not_empty_user_account_type, 1,
					mChooseTypeView.getWidth());
		} else if(TextUtils.isEmpty(userPhone)){
			Utils.showToast(mEdtPhone, Gravity.RIGHT, R.string.empty_phone_number, 1,
					mEdtPhone.getWidth());
		} else if(!Utils.isMobileNO(userPhone)) {
			Utils.showToast(mEdtPhone, Gravity.RIGHT, R.string.input_illlegial_phone_number, 1,
					mEdtPhone.getWidth());
		} else if(TextUtils.isEmpty(userQQ)) {
			Utils.showToast(mEdtContactQQ, Gravity.RIGHT, R.string.empty_qq, 1,
					mEdtPhone.getWidth());		
		} else if(!Utils.isQQ(userQQ)) {
			Utils.showToast(mEdtContactQQ, Gravity.RIGHT, R.string.input_illlegial_qq_number, 1,
					mEdtPhone.getWidth());
		}
		else {
			// Reached only when every check passes: the pay button is guarded against a second tap
			// before the order goes out, and the reply returns to handleHttpResponse as id 76.
			showProgressDialog();
			Utils.avoidDuplicateSubmit(mTvPayNow);
			HttpHelper.sendGoodsOrder(mHandler, mGoodInfo.getGoodsId(), mGoodInfo.getGoodsName(),
					mGoodInfo.getGoodsPicUrlsList(), mGoodInfo.getOriginalPrice(),
					mGoodInfo.getCurrentPrice(), orderNum, userInServer, playerName, accountName,
					pwd, mChooseType, 0, userQQ, userPhone);
		}
	}

	private void payNow() {
		// Without a login, tapping pay only starts the login flow, so the user has to tap again
		// afterwards.
		if (LoginManager.getInstance().isLogin()) {
			checkPayData();
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	/**
	 * Plus and minus never lower the count below 1 while it is above 1. Minus on 1 or 0 leaves it
	 * unchanged. A field that holds no int (not numeric, or too long) leaves it unchanged too.
	 */
	private void changeOrderNumber(boolean isPlus) {
		// Starts from the field text, not orderNum; empty text counts as 0, so plus gives 1.
		String strNum = mEdtGoodCount.getText().toString();
		int num = 0;
		if (!TextUtils.isEmpty(strNum)) {
			try {
				num = Integer.valueOf(strNum);
			} catch (NumberFormatException e) {
				return;
			}
		}
		if (isPlus) {
			num++;
		} else {
			if (num > 1) {
				num--;
			}
		}
		// Plus on 2147483647 overflows to a negative number and is clamped to 0 here, as is plus
		// on text such as -5, which gives -4.
		if (num < 0) {
			// 容错
			num = 0;
		}
		// Passes true so the field shows the new count; that setText also runs the watcher, which
		// sets the same count again.
		changeOrderNumer(num, true);

	}

	/**
	 * Sets orderNum and redraws the count and the total; the caller decides whether the field text
	 * is rewritten, and when it is, the cursor moves to the end. Example: orderNum 3 with current
	 * price 25 shows 75 as the total.
	 */
	private void changeOrderNumer(int num, boolean needChangeEditText) {
		orderNum = num;
		if (needChangeEditText) {
			mEdtGoodCount.setText(String.valueOf(num));
			mEdtGoodCount.setSelection(mEdtGoodCount.getText().length());
		}
		mTvAllCount.setText(Html.fromHtml(String.format(getString(R.string.all_good_count), orderNum)));
		mTvAllPrice.setText(String.valueOf(String.format(getString(R.string.all_good_price), orderNum
				* mGoodInfo.getCurrentPrice())));
	}

	/**
	 * The names array keeps the same order as list, so the index the dialog reports picks the
	 * matching ChannelInfo.
	 */
	private class OnChooseDialog implements View.OnClickListener {
		private ArrayList<ChannelInfo> list;
		private String[] valueItems;
		public OnChooseDialog(ArrayList<ChannelInfo> list){
			this.list = list;
			valueItems = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ChannelInfo info = list.get(i);
				valueItems[i] = info.channelName;
			}
		}
		@Override
		public void onClick(View v) {
			DialogUtils.showListDialog(getContext(), valueItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChannelInfo info = list.get(which);
					mTvAccountType.setText(info.channelName);
					// Storing the channel id replaces the -1 sentinel and lets checkPayData pass
					// the account-type check.
					mChooseType = info.channleId;
				}
			});
		}
	}

	/**
	 * On a drag that has reached the bottom, e.g. scrollY 800 plus height 1000 equalling a child
	 * height of 1800, the keyboard is hidden. Returning false leaves the ScrollView to handle the
	 * touch as usual.
	 */
	private class TouchListenerImpl implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			switch (motionEvent.getAction()){
				case MotionEvent.ACTION_MOVE:
					int scrollY = view.getScrollY();
					int height = view.getHeight();
					int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
					if(scrollY + height == scrollViewMeasuredHeight){
						Utils.hideSoftKeyBoard(mEdtGoodCount);
					}
					break;
			}
			return false;
		}
	}

}
