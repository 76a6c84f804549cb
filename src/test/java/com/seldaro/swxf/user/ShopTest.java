/*
 * Checks the RMB shop against the stub server. The tests cover the goods list and detail, the
 * order form and its checks, paying, and the my-orders actions (pay, cancel, confirm receipt) with
 * the order detail. PayService's test status decides whether a payment succeeds. unpaid resets it
 * after every test, so a test that sets STATUS_PAID does not carry over. The helpers walk the
 * screens: shop opens the list, orderForm fills the form, myOrders opens the order page and status
 * reads a row. orders reads the server's copy of the order list for the checks.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.pay.PayService;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.OrderDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.fragment.CommodityDetailFragment;
import com.seldaro.yxgllib.ui.fragment.MineOrderFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import CSProtocol.CSProto;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RMB shop, goods detail, confirming an order and paying, my orders (pay, cancel, confirm receipt), order detail. */
public class ShopTest extends UserBase {
    /**
     * The goods names as the shop rows show them; rows are found by these texts.
     */
    private static final String DIAMONDS = "星域先锋 钻石×600";
    private static final String CARD = "星域先锋 月卡";

    @After
    public void unpaid() {
        PayService.setStatusForTest(PayService.STATUS_UNPAID);
    }

    /**
     * The list counts as loaded once the diamonds goods name appears.
     */
    private Activity shop(MainActivity a) throws Exception {
        IntentForwardUtils.gotoShopActivity(a);
        Activity s = next(a);
        assertTrue(waitText(s, DIAMONDS));
        return s;
    }

    /** Shop → goods detail → buy → the order form filled in (server/area left as given). */
    private Activity orderForm(MainActivity a, String goods, String area) throws Exception {
        // Goes shop, then goods detail, then the buy button, then the order form, and fills every
        // field but the area with fixed values.
        Activity s = shop(a);
        tapRow(s, goods);
        Activity d = next(s);
        assertTrue(waitText(d, str(R.string.commodity_detail_buy_rmb)));
        tap(d, R.id.buy);
        Activity f = next(d);
        assertTrue(waitText(f, goods));
        type(f, R.id.order_erea_inputer, area);
        type(f, R.id.order_player_name_inputer, "角色甲");
        type(f, R.id.order_account, "acc001");
        type(f, R.id.order_pwd, "pw001");
        // The account-type chooser opens as an alert dialog, and its first item is picked.
        tap(f, R.id.relAccountChoose);
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(f, R.id.order_telep, "13800138000");
        type(f, R.id.order_qq, "12345678");
        return f;
    }

    private CSProto.GetOrderListByWaySC orders() throws Exception {
        // The reply is the server's list of RMB orders across all trade statuses, not what the app
        // shows.
        return (CSProto.GetOrderListByWaySC) reply(h -> HttpHelper.sendGetDealRecordListByGoodId(h, 0,
                CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_All, 0, 20, CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB));
    }

    private Activity myOrders(MainActivity a) throws Exception {
        tap(a, R.id.tvMineOrder);
        Activity o = next(a);
        assertTrue(waitText(o, str(R.string.shop_my_orders)));
        return o;
    }

    private static String status(Activity orders, String goods) throws Exception {
        // Waits for the goods row, then returns the text of its dealStatus view.
        waitText(orders, goods);
        return ((TextView) row(orders.getWindow().getDecorView(), goods).findViewById(R.id.dealStatus)).getText().toString();
    }

    @Test
    public void shopListsGameGoodsAndDetail() throws Exception {
        MainActivity a = startApp(false);
        Activity s = shop(a);
        assertTrue(screen(s).contains(CARD));
        assertFalse(screen(s).contains("龙渊传说 元宝×300"));
        // (?s) lets . match newlines, so a tip such as 第3个 is found anywhere in the screen text.
        assertFalse(screen(s).matches("(?s).*第\\d+个.*")); // the game count tip shows only with the open grid
        tapRow(s, DIAMONDS);
        Activity d = next(s);
        assertTrue(waitText(d, "600钻石，付款后24小时内充入所填角色"));

        // goods info handed to the page with it, so no detail is fetched
        CSProto.GoodsStruct g = CSProto.GoodsStruct.newBuilder().setGoodsId(901).setGoodsName("星域先锋 体验礼包")
                .setGoodsSummary("礼包随页面给出").setCurrentPrice(6).setOriginalPrice(8)
                .addGoodsPicUrls("http://img.example/files/none.png")
                .setGoodsType(CSProto.eGoodsType.ENUM_GOODS_TYPE_RMB).build();
        // The goods are handed over as protobuf bytes, with NEED_GET_GOODS_INFO false. The page
        // must show them without a detail request, although the picture URL points at no file.
        Activity given = build(CommodityDetailFragment.class, new Intent(a, CommodityDetailFragment.class)
                .putExtra(CommodityDetailFragment.ALL_CONTENT_GOODS_ID, 901)
                .putExtra(CommodityDetailFragment.NEED_GET_GOODS_INFO, false)
                .putExtra(CommodityDetailFragment.KEY_GOOD_INFO, g.toByteArray()));
        assertTrue(waitText(given, "礼包随页面给出"));
        assertTrue(screen(given).contains("星域先锋 体验礼包"));
    }

    @Test
    public void orderCountTooLongForANumberIsRefusedAsTooMany() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity f = orderForm(a, DIAMONDS, "一区");
        // 99999999999 has 11 digits and is above the int maximum 2147483647. It is refused as too
        // many, the plus button leaves the text as it is, and paying creates no order.
        type(f, R.id.order_inputer, "99999999999");
        assertTrue(toast(str(R.string.shop_order_count_too_many)));
        tap(f, R.id.imgPlus);
        assertEquals("99999999999", ((TextView) f.findViewById(R.id.order_inputer)).getText().toString());
        tap(f, R.id.tvPayNow);
        idle(500);
        assertEquals(0, orders().getOrdersCount());
    }

    @Test
    public void orderPaidStaysUnpaidWithoutPayment() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity f = orderForm(a, DIAMONDS, "一区");
        tap(f, R.id.tvPayNow);
        // A failed payment still leaves a server order in WaitPay at 60.0 for one unit.
        assertTrue(toast(str(R.string.order_pay_fail)));
        CSProto.OrderStruct o = orders().getOrders(0);
        assertEquals(CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitPay, o.getStatus());
        assertEquals(60.0, o.getCurrentPrice(), 0);
    }

    @Test
    public void orderPaidGoesToMyOrders() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity f = orderForm(a, DIAMONDS, "一区");
        // With payment succeeding, the app moves on to MineOrderFragment with the order waiting
        // for receipt. Nothing is left in OrderDataManager.
        PayService.setStatusForTest(PayService.STATUS_PAID);
        tap(f, R.id.tvPayNow);
        assertTrue(toast(str(R.string.order_suc)));
        idle(500);
        Activity o = next(f);
        assertTrue(o instanceof MineOrderFragment);
        assertEquals(str(R.string.mine_order_indicator_notget), status(o, DIAMONDS));
        assertTrue(OrderDataManager.getInstance().getAllOrderInfo().isEmpty());
    }

    @Test
    public void orderFormRefusesEmptyArea() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity f = orderForm(a, DIAMONDS, "");
        tap(f, R.id.tvPayNow);
        // An empty area is refused with a toast before any order reaches the server.
        assertTrue(toast(str(R.string.not_empty_user_server)));
        idle(500);
        assertEquals(0, orders().getOrdersCount());
    }

    @Test
    public void myOrdersCancelPayAndConfirm() throws Exception {
        MainActivity a = mine();
        register(a);
        tap(orderForm(a, DIAMONDS, "一区"), R.id.tvPayNow);
        assertTrue(toast(str(R.string.order_pay_fail)));
        tap(orderForm(a, CARD, "二区"), R.id.tvPayNow);
        idle(1000);
        // Two unpaid orders are made. Cancelling the card order closes it.
        Activity o = myOrders(a);
        tap(row(o.getWindow().getDecorView(), CARD).findViewById(R.id.cancleOrder));
        idle(1000);
        assertEquals(str(R.string.mine_order_closed), status(o, CARD));
        PayService.setStatusForTest(PayService.STATUS_PAID);
        // The same mineStatus button first pays the diamonds order. After the list reopens, it
        // confirms receipt, which moves the order to deal success.
        tap(row(o.getWindow().getDecorView(), DIAMONDS).findViewById(R.id.mineStatus));
        assertTrue(toast(str(R.string.order_suc)));
        o = myOrders(a);
        assertEquals(str(R.string.mine_order_indicator_notget), status(o, DIAMONDS));
        tap(row(o.getWindow().getDecorView(), DIAMONDS).findViewById(R.id.mineStatus));
        idle(1000);
        assertEquals(str(R.string.mine_order_indicator_dealsuc), status(o, DIAMONDS));
    }

    @Test
    public void orderDetailShowsOrder() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity f = orderForm(a, DIAMONDS, "一区");
        type(f, R.id.order_inputer, "2");
        tap(f, R.id.tvPayNow);
        assertTrue(toast(str(R.string.order_pay_fail)));
        Activity o = myOrders(a);
        tapRow(o, DIAMONDS);
        Activity d = next(o);
        assertTrue(waitText(d, "角色甲"));
        assertTrue(screen(d).contains("acc001"));
        // Two units at 60.0 each give 共2件商品 and 实付款：￥120.0.
        assertTrue(screen(d), screen(d).contains("共2件商品") && screen(d).contains("实付款：￥120.0"));
    }

    @Test
    public void paidOrderIsConfirmedAtNextLogin() throws Exception {
        MainActivity a = mine();
        register(a);
        tap(orderForm(a, DIAMONDS, "一区"), R.id.tvPayNow);
        assertTrue(toast(str(R.string.order_pay_fail)));
        Activity o = myOrders(a);
        waitText(o, DIAMONDS);
        // 付款成功后的确认没有送到服务器: 订单留在本地
        StubServer.Ptb confirm = server.on(77, b -> {
            throw new java.io.IOException("down");
        });
        PayService.setStatusForTest(PayService.STATUS_PAID);
        tap(row(o.getWindow().getDecorView(), DIAMONDS).findViewById(R.id.mineStatus));
        assertTrue(toast(str(R.string.order_suc)));
        idle(1000);
        server.on(77, confirm);
        // With the confirm lost, the order stays in OrderDataManager and the server still has it
        // in WaitPay.
        assertEquals(1, OrderDataManager.getInstance().getAllOrderInfo().size());
        assertEquals(CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitPay, orders().getOrders(0).getStatus());
        // Calling mine() again starts the app anew. The stored order is then confirmed, so the
        // server moves it to WaitRecv and the local list is emptied.
        mine();
        idle(1000);
        assertEquals(CSProto.eGoodsTradeStatus.E_GoodsTrade_Status_WaitRecv, orders().getOrders(0).getStatus());
        assertTrue(OrderDataManager.getInstance().getAllOrderInfo().isEmpty());
    }
}
