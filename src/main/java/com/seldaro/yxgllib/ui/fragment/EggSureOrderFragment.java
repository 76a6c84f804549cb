/*
 * Shows one goods item for an egg exchange and submits an order for it. The item arrives as
 * serialized protobuf bytes in the launching intent. When the activity reports display finished,
 * init parses the bytes, binds the views and fills them. Tapping pay checks the contact fields,
 * shows a progress dialog and sends the order through HttpHelper with mHandler. handleHttpResponse
 * later removes the dialog and shows a toast if the order failed.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.InvalidProtocolBufferException;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 彩蛋订单提交
 */
public class EggSureOrderFragment extends NewBaseActivity implements
        View.OnClickListener {
    // 默认数量
    private static final int DEFAULT_GOOD_COUNT = 1;
    private ImageView mImgBack;
    private ImageView mImgGoodPic;
    private TextView mTvGoodName;
    private TextView mTvGoodPrice;
    private TextView mTvGoodOriPrice;
    private TextView mTvPayNow;
    private EditText mEdtContactQQ;
    private EditText mEdtPhone;
    /**
     * Nothing in this class changes orderNum, so every order is sent for DEFAULT_GOOD_COUNT, one
     * item.
     */
    private int orderNum = DEFAULT_GOOD_COUNT;// 下单数量
    private int mChooseType = -1;

    private static final int MAX_INPUT_COUNT_LENGTH = 99;
    private CSProto.GoodsStruct mGoodInfo;

    /**
     * Intent extra key. The caller must put the protobuf bytes of a CSProto.GoodsStruct here.
     */
    public static String KEY_EGG_EXCHANGE_INFO = "key_egg_exchange_info";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egg_sure_order);

    }

    /**
     * Runs from onActivityDisplayFinished rather than onCreate, so the views are looked up after
     * the layout is shown. initArugment must come first because refreshOrderInfo reads mGoodInfo
     * directly.
     */
    private void init() {
        initArugment();
        mImgBack = (ImageView) findViewById(R.id.ivBack);
        mImgBack.setOnClickListener(this);
        mImgGoodPic = (ImageView) findViewById(R.id.imgGoodPic);
        mTvGoodName = (TextView) findViewById(R.id.tvGoodName);
        mTvGoodOriPrice = (TextView) findViewById(R.id.tvOrginalPrice);
        mTvGoodPrice = (TextView) findViewById(R.id.tvPrice);
        mTvPayNow = (TextView) findViewById(R.id.tvPayNow);
        mTvPayNow.setOnClickListener(this);
        mEdtContactQQ = (EditText) findViewById(R.id.order_qq);
        mEdtPhone = (EditText) findViewById(R.id.order_telep);
        refreshOrderInfo();

    }

    private void refreshOrderInfo() {
        mTvGoodName.setText(mGoodInfo.getGoodsName());

        // Only the first picture URL is shown. An empty list leaves the image view as the layout
        // defines it.
        if (mGoodInfo.getGoodsPicUrlsList().size() > 0)
            ImageLoader.getInstance().displayImage(mGoodInfo.getGoodsPicUrlsList().get(0), mImgGoodPic);

        mTvGoodPrice.setText(String.format(getString(R.string.mine_order_adapter_good_price, mGoodInfo.getCurrentPrice())));
        mTvGoodOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTvGoodOriPrice.setText(getResources().getString(R.string.shop_orginal_price) + String.valueOf(mGoodInfo.getOriginalPrice()));

        CommonUtils.getGoodsChanel(mGoodInfo.getChannelStr());


    }


    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideSoftKeyBoard(mEdtContactQQ);
    }

    /**
     * If parsing throws, the stack trace is printed and mGoodInfo keeps its previous value.
     */
    private void initArugment() {
        byte[] goodinfo = getIntent().getByteArrayExtra(
                KEY_EGG_EXCHANGE_INFO);
        try {
            mGoodInfo = CSProto.GoodsStruct
                    .parseFrom(goodinfo);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handleHttpResponse(Message msg) {
        removeProgressDialog();
        // checkNetworkMsg splits replies into two kinds. A decoded response carries the command in
        // arg1 and the response object in obj. A platform error carries the command as an Integer
        // in obj.
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                // Command 76 is the goods trade reply. A ret number of 1 counts as success, and
                // any other value shows the order-failed toast.
                case 76:
                    CSProto.GoodsTradeSC sc = (CSProto.GoodsTradeSC) msg.obj;
                    if (sc.getRet().getNumber() == 1) {
                        sc.getOrderInfo();
                    } else {
                        Toast.makeText(getContext(),
                                R.string.order_fail, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } else {
            //平台错误
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                switch (cmd) {
                    case 76:
                        Toast.makeText(getContext(),
                                R.string.net_order_fail, Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivBack) {// 返回上一页
            finish();
        }


        if (viewId == R.id.tvPayNow) {// 付款
            payNow();
        }
    }

    /**
     * 订单提交
     */
    private void payNow() {
        // When the user is not logged in, this returns without a message or a request.
        if (!LoginManager.getInstance().isLogin()) {
            return;
        }

        String userQQ = mEdtContactQQ.getText().toString().trim();
        String userPhone = mEdtPhone.getText().toString().trim();

        // The QQ number must be 5 to 15 characters after trimming and digits only. For example,
        // "12345" passes, "1234" fails on length and "12a45" fails the digit check.
        if (TextUtils.isEmpty(userQQ) || userQQ.length() < 5 || userQQ.length() > 15) {
            Utils.showToast(mEdtContactQQ, 5, R.string.not_empty_user_user_qq, Toast.LENGTH_LONG, mEdtContactQQ.getWidth());
            return;
        }

        if (!TextUtils.isDigitsOnly(userQQ)) {
            Utils.showToast(mEdtContactQQ, 5, R.string.input_only_number, Toast.LENGTH_LONG, mEdtContactQQ.getWidth());
            return;
        }


        if (TextUtils.isEmpty(userPhone)) {
            Utils.showToast(mEdtPhone, 5, R.string.not_empty_user_user_phone, Toast.LENGTH_LONG, mEdtPhone.getWidth());
            return;
        }

        if (!TextUtils.isDigitsOnly(userPhone)) {
            Utils.showToast(mEdtPhone, 5, R.string.input_only_number, Toast.LENGTH_LONG, mEdtPhone.getWidth());
            return;
        }


        // The phone number must be exactly 11 digits starting with 1. For example, "13800000000"
        // passes, while "23800000000" or a 10-digit number shows the phone error.
        if (userPhone.length() != 11 || !userPhone.startsWith("1")) {
            Utils.showToast(mEdtPhone, 5, R.string.input_error_phone_number, Toast.LENGTH_LONG, mEdtPhone.getWidth());
            return;
        }


        // 防止频繁提交
        showProgressDialog();
        // The dialog and avoidDuplicateSubmit on the pay button come before the request, so a
        // second tap cannot send another order while this one is pending. handleHttpResponse
        // removes the dialog.
        Utils.avoidDuplicateSubmit(mTvPayNow);
        HttpHelper.sendWanbaEggGoodsOrder(mHandler, mGoodInfo.getGoodsId(), mGoodInfo.getGoodsName(),
                mGoodInfo.getCurrentPrice(), mGoodInfo.getGoodsPicUrlsList(), orderNum, userQQ, userPhone);
    }

}
