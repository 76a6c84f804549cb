/*
 * Shows one shop order on a detail screen. The launching Intent carries a serialized
 * CSProto.OrderStruct, which is parsed into mOrderInfo and then copied field by field into the
 * layout's views. Setup waits until onActivityDisplayFinished, where the order must be parsed
 * before init reads it. Inside init, orderCount is set before the amount, quantity and payment
 * texts that multiply by it. Account and contact fields arrive as Base64 bytes and are decoded
 * before they are shown.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.seldaro.common.Base64Coder;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopOrderDetailFragment extends NewBaseActivity implements View.OnClickListener
{

    private static final int DEFAULT_GOOD_COUNT = 1;

    // 订单状态
    private TextView tvState;

    // 订单提示
    private TextView tvTips;

    // 游戏区
    private RelativeLayout relVisibleArea;

    // 订单金额
    private TextView tvMoneyCount;

    // 订单数量
    private TextView tvOrderCount;

    // 游戏区
    private TextView tveArea;

    // 角色名称
    private TextView tvPlayerName;

    // 游戏账号
    private TextView tvPlayerAccount;

    // 游戏密码
    private TextView tvPlayerPwd;

    // 玩家剩余金额
    private TextView tvPlayerOwn;

    // 微信
    private TextView tvWeixin;

    // 手机号码
    private TextView tvPhone;

    // 订单数量
    private int orderCount;

    // 购买商品信息
    private ImageView mGoodPic;

    // 商品名字
    private TextView tvGoodName;

    // 商品价格
    private TextView tvPrice;

    // 所有商品数量
    private TextView tvTotalNum;

    // 应付款
    private TextView tvPayNum;

    // 订单编号
    private TextView tvOrderNum;

    // 购买时间
    private TextView tvOrderTime;

    // 订单信息
    private CSProto.OrderStruct mOrderInfo;

    // 订单信息key
    public static String      KEY_ORDER_INFO = "key_order_info";

    // 顶部返回按钮
    private ImageView         mImgBack;

    // 订单
    private RelativeLayout    relmGoodInfo;

    /**
     * Only inflates the layout here, so every view field stays null until init runs after the
     * display finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_order_detail);
    }

    @Override
    public void onActivityDisplayFinished()
    {
        super.onActivityDisplayFinished();
        // The order is parsed first because init reads mOrderInfo from its very first line.
        initArugment();
        init();
        setSlashFunction(0, R.id.my_order_detail_container);
    }

    private void initArugment()
    {
        Intent intent = getIntent();
        // The caller must put the serialized order bytes into the Intent under KEY_ORDER_INFO.
        byte[] goodinfo = intent.getByteArrayExtra(KEY_ORDER_INFO);
        try
        {
            // parseFrom builds a new message from the bytes, and only
            // InvalidProtocolBufferException is caught, which just prints its trace.
            mOrderInfo = CSProto.OrderStruct.parseFrom(goodinfo);
        }
        catch (InvalidProtocolBufferException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void handleHttpResponse(Message msg)
    {
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Each id is tested in its own if rather than an else-if chain, so both checks run on
        // every click.
        if (id == R.id.ivBack)
        {
            finish();
        }
        if(id == R.id.relGoodInfo)
        {
            if(mOrderInfo != null)
            {
            }
        }
    }

    private void init()
    {
        // The count is cached here because the total, quantity and payable texts further down all
        // multiply by it.
        orderCount = mOrderInfo.getCount();
        relmGoodInfo = (RelativeLayout) findViewById(R.id.relGoodInfo);
        relVisibleArea = (RelativeLayout) findViewById(R.id.visibleArea);
        relmGoodInfo.setOnClickListener(this);
        //顶部返回按钮
        mImgBack = (ImageView) findViewById(R.id.ivBack);
        mImgBack.setOnClickListener(this);
        mGoodPic = (ImageView) findViewById(R.id.imgGoodPic);
        //订单状态
        tvState = (TextView) findViewById(R.id.tvState);
        //订单提示
        tvTips = (TextView) findViewById(R.id.tvTips);
        //提示
        if (!TextUtils.isEmpty(mOrderInfo.getContactText()))
        {
            tvTips.setText(mOrderInfo.getContactText());
        }
        else
        {
            tvTips.setText(getString(R.string.mine_order_tips));
        }
        //金额
        tvMoneyCount = (TextView) findViewById(R.id.tvOrderPriceDigital);
        // The total is the unit price times the count, so a price of 3.5 and a count of 4 formats
        // 14.0 into the price string.
        tvMoneyCount.setText(String.format(getString(R.string.mine_order_adapter_good_price), mOrderInfo.getCurrentPrice() * orderCount));
        //订单数量
        tvOrderCount = (TextView) findViewById(R.id.tvOrderCountDigital);
        tvOrderCount.setText(String.valueOf(orderCount));
        //游戏区名称
        tveArea = (TextView) findViewById(R.id.tvOrderEreaDetail);
        // The ByteString is read as UTF-8 to get the Base64 text, which Base64Coder then decodes
        // into the readable area name. The same two steps are used for the role name, account,
        // password, social contact and phone below.
        tveArea.setText(Base64Coder.decodeString(mOrderInfo.getBase64GameArea().toStringUtf8()));
        //游戏昵称
        tvPlayerName = (TextView) findViewById(R.id.tvOrderPlayerNameDetail);
        tvPlayerName.setText(Base64Coder.decodeString(mOrderInfo.getBase64RoleName().toStringUtf8()));
        //游戏账号
        tvPlayerAccount = (TextView) findViewById(R.id.tvOrderPlayerAccountDetail);
        tvPlayerAccount.setText(Base64Coder.decodeString(mOrderInfo.getBase64Account().toStringUtf8()));
        //游戏密码
        tvPlayerPwd = (TextView) findViewById(R.id.tvOrderPwdDetail);
        tvPlayerPwd.setText(Base64Coder.decodeString(mOrderInfo.getBase64AccountPwd().toStringUtf8()));
        //剩余金额
        tvPlayerOwn = (TextView) findViewById(R.id.tvOrderPlayerOwn);
        // The remaining money is shown with String.valueOf, with no currency string resource
        // around it.
        tvPlayerOwn.setText(String.valueOf(mOrderInfo.getLeaveMoney()));
        //微信名称
        tvWeixin = (TextView) findViewById(R.id.tvOrderWeixinDigital);
        tvWeixin.setText(Base64Coder.decodeString(mOrderInfo.getBase64QQText().toStringUtf8()));
        //电话号码
        tvPhone = (TextView) findViewById(R.id.tvOrderPlayerPhone);
        tvPhone.setText(Base64Coder.decodeString(mOrderInfo.getBase64TelphoneNumber().toStringUtf8()));

        //商品名字
        tvGoodName = (TextView) findViewById(R.id.tvGoodName);
        tvGoodName.setText(mOrderInfo.getGoodsName());
        //商品价格
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        // 商品数量
        tvTotalNum = (TextView) findViewById(R.id.tvAllGoodNum);
        tvTotalNum.setText(String.valueOf(orderCount));
        // 应付款
        tvPayNum = (TextView) findViewById(R.id.tvButtomPrice);
        // 订单编号
        tvOrderNum = (TextView) findViewById(R.id.tvOrderNumber);
        // The order number is plain concatenation of the resource prefix and the raw order id.
        tvOrderNum.setText(getResources().getString(R.string.mine_order_number) + mOrderInfo.getOrderId());
        // 购买时间
        tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
        tvOrderTime.setText(CommonUtils.getFormatTime(getContext(), mOrderInfo.getBuyTime()));
        // 订单状态
        refleshOrderState();
        // Only the first picture URL is loaded. An empty list leaves the image view as the layout
        // defines it.
        if(mOrderInfo.getGoodsPicUrlsList().size() > 0)
        {
            ImageLoader.getInstance().displayImage(mOrderInfo.getGoodsPicUrlsList().get(0), mGoodPic, ImageLoaderUtils.sNormalOption);
        }
        // From here on, tvTotalNum holds the count formatted into an HTML string resource,
        // replacing the plain number set earlier.
        tvTotalNum.setText(Html.fromHtml(String.format(this.getString(R.string.all_order_count), orderCount)));
        // The check is on the raw Base64 text, not the decoded value. Orders with a game area show
        // the area block and format prices as-is.
        if(!TextUtils.isEmpty(mOrderInfo.getBase64GameArea().toStringUtf8()))
        {
            relVisibleArea.setVisibility(View.VISIBLE);
            tvPrice.setText(String.format(this.getString(R.string.mine_order_adapter_good_price), mOrderInfo.getCurrentPrice()));
            tvPayNum.setText(Html.fromHtml(String.format(this.getString(R.string.all_pay_price),
                    orderCount * mOrderInfo.getCurrentPrice())));
        }
        else
        {
            relVisibleArea.setVisibility(View.GONE);
            // The int cast binds before the multiplication, so the fraction is dropped from the
            // unit price first. A price of 12.5 with a count of 2 shows 12 here and a payable
            // amount of 24.
            tvPrice.setText(String.format(this.getString(R.string.mine_order_adapter_good_price_wambadan), (int) mOrderInfo.getCurrentPrice()));
            tvPayNum.setText(Html.fromHtml(String.format(this.getString(R.string.mine_order_adapter_actual_pay_wambadan), (int) mOrderInfo
                    .getCurrentPrice() * orderCount)));
        }

    }

    /**
     * 订单状态
     */
    private void refleshOrderState()
    {
        // Status numbers 1 to 5 each pick one string resource. Any other number leaves tvState
        // with whatever text the layout gave it.
        if (mOrderInfo.getStatus().getNumber() == 1)
        {
            //未支付
            tvState.setText(R.string.mine_order_indicator_notpay);
        }
        else if (mOrderInfo.getStatus().getNumber() == 4)
        {
            //交易成功（已完成）
            tvState.setText(R.string.mine_order_indicator_dealsuc);
        }
        else if (mOrderInfo.getStatus().getNumber() == 2)
        {
            //未发货
            tvState.setText(R.string.mine_order_indicator_notsendout);
        }
        else if (mOrderInfo.getStatus().getNumber() == 3)
        {
            //已发货
            tvState.setText(R.string.mine_order_indicator_notget);
        }
        else if (mOrderInfo.getStatus().getNumber() == 5)
        {
            tvState.setText(R.string.mine_order_closed);
        }
    }

}
