/*
 * Pays for an order through PayService on the background pool and reports one of three result
 * codes. Only a paid status stores the order in OrderDataManager and tells the server through
 * AppEngine's common handler. Pending and failed results leave no local record.
 */
package com.seldaro.yxgllib.manager;

import CSProtocol.CSProto;

import android.app.Activity;

import com.alipay.pay.PayService;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.OrderDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.engine.AppThreadPoolService;

/**
 * 支付宝支付. 结果: 1 支付成功, 2 支付失败, 3 等待支付确认
 */
public class AlipayManager {

    public static final int RESULT_PAID = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_WAIT_CONFIRM = 3;

    public interface OnAliPayResultListener {
        /** 在线程池线程中回调 */
        void onAliPayResult(int result);
    }

    private static AlipayManager mInstance;

    public static AlipayManager getInstance() {
        if (mInstance == null) {
            mInstance = new AlipayManager();
        }
        return mInstance;
    }

    private AlipayManager() {
    }

    /**
     * 为订单付款(单价 x 数量). 支付成功时先在本地保存订单并通知服务器订单已付款,
     * 服务器确认后删除本地记录(CommonHandler), 未确认的在下次登陆时重发(LoginManager)
     */
    public void callAliPay(final CSProto.OrderStruct order, final Activity activity,
            final OnAliPayResultListener listener) {
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. The amount is current price times count, so a price of 6
                // and a count of 3 give 18.
                int status = PayService.pay(activity, order.getOrderId(), order.getGoodsName(),
                        order.getCurrentPrice() * order.getCount());
                int result;
                if (status == PayService.STATUS_PAID) {
                    // Saving locally before notifying the server keeps a record that can be resent
                    // if the notification gets no reply.
                    OrderDataManager.getInstance().addOrderInfo(order);
                    HttpHelper.sendGoodStatusToPaySuc(AppEngine.getInstance().getCommonHandler(), order.getOrderId());
                    result = RESULT_PAID;
                } else if (status == PayService.STATUS_PENDING) {
                    result = RESULT_WAIT_CONFIRM;
                } else {
                    result = RESULT_FAILED;
                }
                // Reached for every status, so the listener gets exactly one result per call.
                listener.onAliPayResult(result);
            }
        });
    }
}
