/*
 * Tests spending and buying. A YouBi recharge is reached through an anchor profile's gift dialog
 * and runs once unpaid and once paid, and a community post is rewarded with eggs.
 * RechargeActivity's result depends on PayService's status, which starts unpaid; the paid test
 * switches it and always switches it back. The egg test creates its post through HttpHelper and
 * then looks up the topic id and a game-13 tag in the server's community store.
 */
package com.seldaro.swxf.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.pay.PayService;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.AnchorInfoActivity;
import com.seldaro.yxgllib.ui.RechargeActivity;
import com.seldaro.yxgllib.ui.fragment.MineOrderFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spending and buying: recharging YouBi (RechargeActivity, from the gift dialog) and rewarding a community post with eggs. */
public class RechargeTest extends VideoBase {

    /** The gift dialog of an anchor's profile, then its recharge button. */
    private RechargeActivity recharge(MainActivity a) throws Exception {
        // Profile 31 counts as loaded once its intro text shows. The more button then opens a
        // dialog, and its gift entry opens the gift dialog, whose recharge button starts
        // RechargeActivity.
        IntentForwardUtils.gotoAnchorInfoDetail(a, "31");
        AnchorInfoActivity p = start(a);
        assertTrue(waitText(p, "每晚八点据点图教学", 5000));
        tap(p.findViewById(R.id.ibtn_more));
        tapText(dialog(), "送礼物");
        tapText(dialog(), "充值");
        RechargeActivity r = start(p);
        final GridView packs = (GridView) r.findViewById(R.id.gv_price_option);
        // The screen is ready once both price packs are in the grid.
        assertTrue(waitFor(() -> packs.getAdapter().getCount() == 2, 5000));
        return r;
    }

    private static String packs(RechargeActivity r) {
        GridView g = (GridView) r.findViewById(R.id.gv_price_option);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Each pack's texts are followed by a space, which is why the expected string has "\n
            // " after each pack.
            sb.append(texts(g.getAdapter().getView(i, null, g))).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void unpaidRechargeEndsInPayFailed() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        RechargeActivity r = recharge(a);
        assertEquals("60优币\n 300优币\n ", packs(r));
        assertEquals("余额：0游币", ((TextView) r.findViewById(R.id.tv_user_remainder)).getText().toString());
        // With PayService left unpaid the recharge must fail: no YouBi is credited and no next
        // screen is started.
        tap(r.findViewById(R.id.tvrecharge));
        assertTrue(toasted("支付失败"));
        assertEquals(0, server.store.user(uid()).info.getYoubi());
        assertEquals(null, shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void paidRechargeCreditsYouBiAndOpensMyOrders() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        RechargeActivity r = recharge(a);
        GridView g = (GridView) r.findViewById(R.id.gv_price_option);
        // Selects the second pack, the 300 one.
        g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1);
        // The finally block puts the status back to unpaid, so later tests see the default again.
        PayService.setStatusForTest(PayService.STATUS_PAID);
        try {
            tap(r.findViewById(R.id.tvrecharge));
            assertTrue(toasted("支付成功"));
            assertTrue(waitFor(() -> shadowOf(r).peekNextStartedActivity() != null, 5000));
        } finally {
            PayService.setStatusForTest(PayService.STATUS_UNPAID);
        }
        // The started component must name the MineOrderFragment class.
        assertEquals(MineOrderFragment.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // The second pack credits exactly 300 to the server balance.
        assertEquals(300, server.store.user(uid()).info.getYoubi());
    }

    @Test
    public void rewardsACommunityPostWithEggs() throws Exception {
        MainActivity a = startApp(false);
        // an author posts a topic
        String author = signUp();
        int authorId = uid();
        // A one-element array lets the anonymous handler store the reply, since a local variable
        // it uses must be effectively final.
        final CSProto.CommunityPublishSC[] published = new CSProto.CommunityPublishSC[1];
        // The reply comes back as a message on the main looper, and its obj holds the publish
        // result.
        HttpHelper.publishTie(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                published[0] = (CSProto.CommunityPublishSC) msg.obj;
            }
        }, 13, null, Collections.singletonList(tag13()), null, "上分心得" + authorId, "多练据点图");
        assertTrue(waitFor(() -> published[0] != null, 5000));
        // The new topic is the first entry in the author's feed in the server's community store.
        int tid = server.community.feedOf(authorId, false).get(0).getTopic().getTid();
        // another user rewards it
        String me = signUp();
        // The second user, now logged in, has eggs changed in the store, and logging in again lets
        // the app pick up the new values.
        server.store.user(uid()).changeEggs(10, 2);
        login(me);
        IntentForwardUtils.gotoMoreDashangUsersActivity(a, tid, "上分心得" + authorId, author, authorId);
        Activity m = start(a);
        final TextView count = (TextView) m.findViewById(R.id.reward_count);
        // The count is 0 before any reward.
        assertTrue(waitFor(() -> count.getText().toString().equals("0"), 5000));
        tap(m.findViewById(R.id.reward));
        tapText(dialog(), "5玩吧蛋");
        // One reward makes the count 1, after which both users' balances must be 5.
        assertTrue(waitFor(() -> count.getText().toString().equals("1"), 5000));
        assertEquals(5, server.store.user(uid()).info.getGoldCoins());
        assertEquals(5, server.store.user(authorId).info.getGoldCoins());
    }

    /** A tag of game 13 (topics need one). */
    @SuppressWarnings("unchecked")
    private static int tag13() throws Exception {
        // Reads PtbCommunity's private tags map by reflection. The first tag in the map's
        // iteration order with game id 13 is used, and an AssertionError is thrown if there is
        // none.
        java.lang.reflect.Field f = stubserver.PtbCommunity.class.getDeclaredField("tags");
        f.setAccessible(true);
        for (CSProto.TagItem t : ((Map<Integer, CSProto.TagItem>) f.get(server.community)).values()) {
            if (t.getGameId() == 13) {
                return t.getId();
            }
        }
        throw new AssertionError("no tag");
    }
}
