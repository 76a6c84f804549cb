/*
 * Drives the egg screens through the UI as a registered user and checks each result both on screen
 * and in the test server's store. Each test gets a fresh account through register. richUser also
 * credits eggs on the server and reopens the mine page so the client loads the new balance.
 * eggGoods asks the server for its egg goods list directly, to hand a real goods entry to the
 * order screens.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.fragment.CommodityDetailFragment;
import com.seldaro.yxgllib.ui.fragment.EggSureOrderFragment;
import com.seldaro.yxgllib.ui.fragment.MineOrderFragment;
import com.seldaro.yxgllib.ui.fragment.ShareFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import CSProtocol.CSProto;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Egg mall, exchanging eggs for goods, sign-in, invite code and share link, redeeming a code, the egg statement. */
public class EggTest extends UserBase {
    /**
     * Name of the egg goods that the exchange tests buy; it is looked up by this name in the
     * server's list and on screens.
     */
    private static final String PACK = "星域先锋 新手礼包";

    private User me() {
        // The server-side record of the signed-in user, read to check balances after each action.
        return server.store.user(AppEngine.getInstance().getSettings().getUserId());
    }

    private Activity getEggs(MainActivity a) throws Exception {
        tap(a, R.id.tvMineGetEgg);
        final Activity g = next(a);
        // Waits until the sign-in row has a click listener before returning, so that taps on it
        // are not lost.
        assertTrue(waitFor(() -> g.findViewById(R.id.rel_sign).hasOnClickListeners(), 5000));
        return g;
    }

    /** A fresh account holding eggs the server gave it (as after earlier tasks), logged in again to see them. */
    private MainActivity richUser(int eggs) throws Exception {
        MainActivity a = mine();
        register(a);
        // Credits eggs directly in the server's store; the second mine() loads the page again so
        // the client shows them.
        me().changeEggs(eggs, 1);
        return mine();
    }

    private CSProto.GoodsStruct eggGoods(String name) throws Exception {
        CSProto.GetGoodsListByGameIdSC sc = (CSProto.GetGoodsListByGameIdSC) reply(h -> HttpHelper.sendGetGoodListByGameId(h, 10000, 20, 0,
                CSProto.eGoodsType.ENUM_GOODS_TYPE_WANBA_EGG));
        for (CSProto.GoodsStruct g : sc.getGoodsList()) {
            if (g.getGoodsName().equals(name)) {
                return g;
            }
        }
        // No goods with that name exists, so the test fails with the name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void eggMallShowsBalanceAndGoods() throws Exception {
        MainActivity a = richUser(25);
        tap(a, R.id.tvMineEggExchange);
        Activity m = next(a);
        assertTrue(waitText(m, PACK));
        // The balance shown is the 25 that richUser credited.
        assertEquals("25", ((TextView) m.findViewById(R.id.wanbaegg_count)).getText().toString());
        tapRow(m, PACK);
        Intent d = shadowOf(m).getNextStartedActivity();
        // A row tap opens the goods detail activity.
        assertEquals(CommodityDetailFragment.class.getName(), d.getComponent().getClassName());
    }

    @Test
    public void exchangeEggsForGoods() throws Exception {
        MainActivity a = richUser(25);
        IntentForwardUtils.gotoWanbaEggSureOrderFragment(a, eggGoods(PACK));
        Activity f = next(a);
        assertTrue(waitText(f, PACK));
        type(f, R.id.order_telep, "13800138000");
        type(f, R.id.order_qq, "12345678");
        tap(f, R.id.tvPayNow);
        assertTrue(toast(str(R.string.egg_duihuan_suc)));
        // 25 eggs less the pack's price leaves 5, so the pack costs 20 in this store.
        assertEquals(5, me().info.getGoldCoins());
        Activity o = next(f);
        assertTrue(o instanceof MineOrderFragment);
        assertTrue(waitText(o, PACK));
        // The client's cached user info also shows 5, so the balance is updated locally as well as
        // on the server.
        assertEquals(5, AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins());
    }

    @Test
    public void eggOrderScreenSendsOrder() throws Exception {
        MainActivity a = richUser(25);
        Intent i = new Intent(a, EggSureOrderFragment.class).putExtra(EggSureOrderFragment.KEY_EGG_EXCHANGE_INFO, eggGoods(PACK).toByteArray());
        // Started directly with the goods bytes instead of through IntentForwardUtils, to check
        // that the screen reads its intent extra on its own.
        Activity f = build(EggSureOrderFragment.class, i);
        assertTrue(waitText(f, PACK));
        type(f, R.id.order_telep, "13800138000");
        type(f, R.id.order_qq, "12345678");
        tap(f, R.id.tvPayNow);
        // No toast is checked here; idle gives the order time to reach the server before the
        // balance is read.
        idle(1000);
        assertEquals(5, me().info.getGoldCoins());
    }

    @Test
    public void signInOncePerDay() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity g = getEggs(a);
        tap(g, R.id.rel_sign);
        // The first sign-in gives 5 eggs, and the toast is sign_succ_tips formatted with 1, 5 and
        // 2.
        assertTrue(toast(String.format(str(R.string.sign_succ_tips), 1, 5, 2)));
        assertEquals("5", ((TextView) g.findViewById(R.id.tvMyWanbaEggCount)).getText().toString());
        // The mine page's label, its title followed by the count, updates as well as the get-eggs
        // screen.
        assertEquals(str(R.string.wanba_dan_title) + 5, ((TextView) a.findViewById(R.id.tvMineWanbaDan)).getText().toString());
        tap(g, R.id.rel_sign);
        assertTrue(toast(str(R.string.today_already_signed)));
        // The second tap on the same day adds nothing: the server balance stays at 5.
        assertEquals(5, me().info.getGoldCoins());
    }

    @Test
    public void inviteCodeCopyAndShareLink() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity g = getEggs(a);
        tap(g, R.id.tvCopyNumber);
        // The code is read from the screen only after a first tap and a wait; the next tap is the
        // one checked for the copy toast and the clipboard.
        idle(1000);
        String code = me().info.getInviteCode();
        assertEquals(code, ((TextView) g.findViewById(R.id.tv_my_invitation_number_detail)).getText().toString());
        tap(g, R.id.tvCopyNumber);
        assertTrue(toast(str(R.string.invite_code_copy_succ)));
        assertEquals(code, ((ClipboardManager) g.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        tap(g, R.id.rel_goto_invite);
        Intent share = shadowOf(g).getNextStartedActivity();
        assertEquals(ShareFragment.class.getName(), share.getComponent().getClassName());
        // The share intent's extras carry a link with code= followed by this user's code.
        assertTrue(share.getExtras().toString().contains("code=" + code));
    }

    @Test
    public void redeemInviteCode() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity g = getEggs(a);
        tap(g, R.id.tvCopyNumber);
        idle(1000);
        // The first account, kept so its balance can be checked after the second account redeems
        // its code.
        User inviter = me();
        String code = inviter.info.getInviteCode();
        // Registering again signs in as a second, new account, which then redeems the first
        // account's code.
        register(a);
        g = getEggs(a);
        tap(g, R.id.tv_invitation_code);
        Activity r = next(g);
        tap(r, R.id.submit);
        // Submitting with an empty input shows the invatationcode_input prompt instead of sending
        // the request.
        assertEquals(str(R.string.invatationcode_input), ((TextView) r.findViewById(R.id.wrongCode)).getText().toString());
        type(r, R.id.invatationCodeInput, code);
        tap(r, R.id.submit);
        assertTrue(waitText(r, String.format(str(R.string.invatationcode_exchange_get), 10)));
        // Redeeming gives 10 eggs both to the new user and to the inviter.
        assertEquals(10, me().info.getGoldCoins());
        assertEquals(10, inviter.info.getGoldCoins());
    }

    @Test
    public void eggStatementListsChanges() throws Exception {
        MainActivity a = mine();
        register(a);
        // The sign-in adds a change for the statement to list.
        tap(getEggs(a), R.id.rel_sign);
        idle(1000);
        tap(a, R.id.tvMineEggExchange);
        Activity m = next(a);
        tap(m, R.id.mywanbaegg_record);
        Activity s = next(m);
        assertTrue(waitText(s, str(R.string.myegg_record_sign)));
    }
}
