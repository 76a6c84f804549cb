/*
 * An Android screen for confirming an exchange of one goods item paid for in eggs. The item
 * arrives as serialized protobuf bytes in the launching intent. When display finishes,
 * initArugment parses it into mGoodInfo and init binds the views and fills in the name, price,
 * picture and totals. Tapping pay checks the phone and QQ fields and compares the user's gold
 * coins with the price before sending the order through mHandler. handleHttpResponse then reports
 * the server's result.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class WanbaEggSureOrderFragment extends NewBaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key under which the caller puts the GoodsStruct bytes that initArugment reads.
	 */
	public static String KEY_GOOD_INFO = "key_good_info";
	/**
	 * Quantity used for the displayed count and totals; the order request itself passes a literal
	 * 1.
	 */
	public final static int DEFAULT_GOOD_COUNT = 1;
	private ImageView mImgBack;
	private ImageView mImgGoodPic, mImgPlus, mImgMius;
	private TextView mTvGoodName, mTvAllCount, mTvAllEggCounts, mTvPayNow, mTvEggSingleCount, mTvGoodCount;
	/**
	 * Set once in initArugment; init, refreshOrderInfo and payNow all read it, so it must be
	 * parsed before init runs.
	 */
	private CSProto.GoodsStruct mGoodInfo;
	private ScrollView mScrollView;
	private EditText mEdtContactQQ, mEdtPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; the views are bound later in onActivityDisplayFinished.
		setContentView(R.layout.wanbaegg_sure_order);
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
		mTvAllCount = (TextView) findViewById(R.id.tvAllGoodNum);
		mTvAllEggCounts = (TextView) findViewById(R.id.tvButtomPrice);
		mTvPayNow = (TextView) findViewById(R.id.tvPayNow);
		mTvPayNow.setOnClickListener(this);
		mTvEggSingleCount = (TextView) findViewById(R.id.wanbaeggcount);

		mTvGoodCount = (TextView) findViewById(R.id.order_inputer);
		mTvGoodCount.setText(String.valueOf(DEFAULT_GOOD_COUNT));

		// The int cast applies to the price before the multiply, so a price of 29.9 shows a total
		// of 29 × 1 = 29.
		mTvAllCount.setText(Html.fromHtml(String.format(getString(R.string.all_good_count), DEFAULT_GOOD_COUNT)));
		mTvAllEggCounts.setText(String.valueOf(String.format(getString(R.string.all_egg_count),
				(int) mGoodInfo.getCurrentPrice() * DEFAULT_GOOD_COUNT)));

		mEdtContactQQ = (EditText) findViewById(R.id.order_qq);
		mEdtPhone = (EditText) findViewById(R.id.order_telep);

		mScrollView = (ScrollView) findViewById(R.id.scroller);
		mScrollView.setOnTouchListener(new TouchListenerImpl());
		refreshOrderInfo();
	}

	private void refreshOrderInfo() {
		mTvGoodName.setText(mGoodInfo.getGoodsName());
		// The unit price is truncated to an int, so 12.9 displays as 12.
		mTvEggSingleCount.setText(String.valueOf((int) mGoodInfo.getCurrentPrice()));
		// Only the first picture URL is shown, and the image load is skipped when the list is
		// empty.
		if (mGoodInfo.getGoodsPicUrlsList().size() > 0) {
			ImageLoader.getInstance().displayImage(mGoodInfo.getGoodsPicUrlsList().get(0), mImgGoodPic);
		}
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// The order matters because init dereferences mGoodInfo, which only initArugment sets.
		initArugment();
		init();
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when the screen leaves the foreground.
        Utils.hideSoftKeyBoard(mEdtContactQQ);
    }
	
	private void initArugment() {
		// If parsing throws, the stack trace is printed and mGoodInfo keeps its previous value,
		// which is null on first display.
		byte[] goodinfo = getIntent().getByteArrayExtra(KEY_GOOD_INFO);
		try {
			mGoodInfo = CSProto.GoodsStruct.parseFrom(goodinfo);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// When checkNetworkMsg accepts the message, arg1 names the request and obj holds the
		// parsed response; otherwise obj carries the request number as an Integer.
		if (checkNetworkMsg(msg)) {
			removeProgressDialog();
			switch (msg.arg1) {
			// goods trade (order) response
			case 76:
				CSProto.GoodsTradeSC sc = (CSProto.GoodsTradeSC) msg.obj;
				// Return code 1 is the success path; codes 13, 14 and 15 each map to their own
				// toast, and any other code shows the generic failure text.
				if (sc.getRet().getNumber() == 1) {
					CSProto.OrderStruct order = sc.getOrderInfo();
					// The order price, truncated to int, is passed to the login info manager
					// setter.
					AppEngine.getInstance().getLoginInfoManager()
							.setWanbaDouDanChangedMius((int) order.getCurrentPrice());
					// notify listeners that the goods were exchanged
					Message message = AppEngine.getInstance().getEventDispatcher()
							.obtainMessage(1014);
					message.arg1 = order.getGoodsId();
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					Toast.makeText(getContext(), getString(R.string.egg_duihuan_suc), Toast.LENGTH_SHORT).show();
					// After success the screen forwards to the order list with argument 2.
					IntentForwardUtils.gotoMyOrderActivity(this, 2);
				} else if (sc.getRet().getNumber() == 13) {
					Toast.makeText(getContext(), getString(R.string.egg_not_enough), Toast.LENGTH_SHORT).show();
				} else if (sc.getRet().getNumber() == 14) {
					Toast.makeText(getContext(), getString(R.string.good_sold_out), Toast.LENGTH_SHORT).show();
				} else if (sc.getRet().getNumber() == 15) {
					Toast.makeText(getContext(), getString(R.string.already_exchanged), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.order_fail, Toast.LENGTH_LONG).show();
				}
				break;
			}
		} else {
			if (msg.obj != null) {
				// On a failed message, only request 76 dismisses the dialog and shows the failure
				// toast.
				if ((Integer) msg.obj == 76) {
					removeProgressDialog();
					Toast.makeText(getContext(), R.string.order_fail, Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			finish();
		}
		if (id == R.id.imgPlus) {
		}
		if (id == R.id.imgMius) {
		}
		if (id == R.id.tvPayNow) {
			// The analytics event is logged before any validation, so it fires even if the order
			// is not sent.
			MobclickAgent.onEvent(getContext(), "209", "Buy");
			payNow();
		}

	}

	private void payNow() {
		// When the user is not logged in, the tap does nothing.
		if (LoginManager.getInstance().isLogin()) {
			String userQQ = mEdtContactQQ.getText().toString().trim();
			String userPhone = mEdtPhone.getText().toString().trim();
			// Checks run in this order: phone empty, phone format, QQ empty, QQ format. The first
			// failing check shows a toast anchored on its field, sized to the phone field's width.
			if (TextUtils.isEmpty(userPhone)) {
				Utils.showToast(mEdtPhone, 5, R.string.empty_phone_number, Toast.LENGTH_LONG,
						mEdtPhone.getWidth());
			} else if (!Utils.isMobileNO(userPhone)) {
				Utils.showToast(mEdtPhone, 5, R.string.input_illlegial_phone_number,
						Toast.LENGTH_LONG, mEdtPhone.getWidth());
			} else if (TextUtils.isEmpty(userQQ)) {
				Utils.showToast(mEdtContactQQ, 5, R.string.empty_qq, Toast.LENGTH_LONG,
						mEdtPhone.getWidth());
			} else if (!Utils.isQQ(userQQ)) {
				Utils.showToast(mEdtContactQQ, 5, R.string.input_illlegial_qq_number,
						Toast.LENGTH_LONG, mEdtPhone.getWidth());
			} else {
				// If the user infos are null, nothing is sent and no message appears.
				if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
					// Coins are compared with the price of a single unit.
					if (AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo()
                            .getGoldCoins() >= mGoodInfo.getCurrentPrice()) {
						showProgressDialog();
						Utils.avoidDuplicateSubmit(mTvPayNow);
						// The response comes back through mHandler into handleHttpResponse, where
						// the progress dialog is removed.
						HttpHelper.sendWanbaEggGoodsOrder(mHandler, mGoodInfo.getGoodsId(), mGoodInfo.getGoodsName(),
								mGoodInfo.getCurrentPrice(), mGoodInfo.getGoodsPicUrlsList(), 1, userQQ, userPhone);
					} else {
						Toast.makeText(getContext(), getString(R.string.egg_not_enough), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Watches drags on the scroll view so the keyboard can be hidden at the bottom.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
				// scrolled to the bottom: hide the keyboard
				if (scrollY + height == scrollViewMeasuredHeight) {
					Utils.hideSoftKeyBoard(mEdtContactQQ);
				}
				break;
			}
			// Returning false leaves the touch for the scroll view, so scrolling still works.
			return false;
		}

	}
}
