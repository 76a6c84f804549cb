/*
 * Drives the live-streaming screens under Robolectric against the test server. Helpers open the
 * live tab, tap a room, and wait until VideoLivingActivity hides its no-video placeholder. The
 * tests then read the chat list, the danmaku view and the popularity label, and compare them with
 * the server's store or with ysx replies. Several tests change shared server state (room flags,
 * YouBi balances, follow lists), so the banner test puts its room flags back in a finally block. A
 * second participant is simulated by writing XMPP stanzas over a raw loopback socket, so joins and
 * messages from someone else reach the room's chat.
 */
package com.seldaro.swxf.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.AnchorInfoActivity;
import com.seldaro.yxgllib.ui.VideoLivingActivity;
import com.seldaro.yxgllib.ui.fragment.GameLiveFragment;
import com.seldaro.yxgllib.ui.fragment.ShowLiveFragment;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lives: the live tab (banner, entertainment strip, game lives), more entertainment, and a live room. */
public class LiveTest extends VideoBase {

    /**
     * Opens the live tab and waits until a game room and an entertainment room both appear on
     * screen and the banner pager has at least one page. Callers dereference
     * banner(tab).getAdapter() afterwards without a null check, so this wait is what makes those
     * calls hold.
     */
    private static View liveTab(MainActivity a) throws Exception {
        tap(a.findViewById(R.id.rel_live));
        assertTrue(waitFor(() -> screen(a).contains("据点图上分教学") && screen(a).contains("糖糖的歌房"), 5000));
        final View tab = frag(a, GameLiveFragment.class).getView();
        assertTrue("banner", waitFor(() -> banner(tab) != null && banner(tab).getAdapter() != null
                && banner(tab).getAdapter().getCount() > 0, 5000));
        return tab;
    }

    /**
     * The pager is taken as child 0 of the R.id.banner container, so this cast depends on the
     * banner widget keeping its ViewPager as its first child.
     */
    private static android.support.v4.view.ViewPager banner(View tab) {
        return (android.support.v4.view.ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
    }

    /** From the live tab, taps the room named title and waits for its stream to play (confirmed on mobile data). */
    private static ActivityController<VideoLivingActivity> enter(MainActivity a, String title) throws Exception {
        tapText(liveTab(a), title);
        return playing(a);
    }

    /**
     * Every entry path shares this: the tab, the banner, the anchor profile, and a room opened
     * from a running room. It opens the started room screen from the given activity and calls
     * confirm(). The hidden R.id.tv_no_video_img placeholder is taken as the sign that the stream
     * plays.
     */
    private static ActivityController<VideoLivingActivity> playing(android.app.Activity from) throws Exception {
        ActivityController<VideoLivingActivity> c = open(from);
        confirm();
        final VideoLivingActivity l = c.get();
        assertTrue("playing", waitFor(() -> l.findViewById(R.id.tv_no_video_img).getVisibility() != View.VISIBLE, 5000));
        return c;
    }

    /**
     * Chat is read as the rendered text of the lv_chat rows. Callers search it with contains, so
     * line order is never checked.
     */
    private static String chat(VideoLivingActivity l) {
        return rows((ListView) l.findViewById(R.id.lv_chat));
    }

    /**
     * The order follows a user's: open input through its hint, fill the field, press send. The
     * text is set directly, so no key events fire.
     */
    private static void say(VideoLivingActivity l, String text) throws Exception {
        tap(l.findViewById(R.id.tv_et_hint));
        ((EditText) l.findViewById(R.id.et_ver_input)).setText(text);
        tap(l.findViewById(R.id.btn_send));
    }

    /** Another viewer (uid) enters the room and joins its chat over the relay, as its app would. */
    private static Writer viewer(String house, String uid) throws Exception {
        // Registers the viewer on the server through entry_anchor_house. The relay port,
        // credentials, room id, room domain and nickname all come from its result_data.
        JsonObject e = JsonParser.parseString(ysx("/v2_anchor/entry_anchor_house", "anchor_house_id", house, "uid", uid,
                "card", "other")).getAsJsonObject().getAsJsonObject("result_data");
        // The relay is reached on loopback at the port the server reports.
        Socket s = new Socket(InetAddress.getLoopbackAddress(), e.get("xmpp_port").getAsInt());
        Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        // SASL PLAIN payload: an empty authorization id, then the username and the password, each
        // preceded by a NUL character. It is Base64-encoded on the next line.
        String login = "\0" + e.get("xmpp_username").getAsString() + "\0" + e.get("xmpp_password").getAsString();
        w.write("<auth mechanism=\"PLAIN\">" + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)) + "</auth>\n");
        // Presence addressed to room@domain/nick joins the XMPP group chat under that nickname.
        // The room screen's join line depends on it.
        w.write("<presence to=\"" + e.get("xmpp_live_chat_id").getAsString() + "@" + e.get("xmpp_room_domain").getAsString()
                + "/" + e.get("xmpp_nick").getAsString() + "\"/>\n");
        w.flush();
        // The writer is left open so the caller can send more stanzas. Closing it closes the
        // socket's output stream and, with it, the socket.
        return w;
    }

    @Test
    public void browsesLivesAndMoreEntertainment() throws Exception {
        MainActivity a = startApp(false);
        View tab = liveTab(a);
        final View strip = tab.findViewById(R.id.pretty_gril_live);
        // The entertainment strip must hold both entertainment rooms.
        assertTrue(waitFor(() -> texts(strip).contains("糖糖的歌房") && texts(strip).contains("夏夏陪你开荒"), 5000));
        String games = rows(list(tab, R.id.messagepage));
        // The game list (messagepage) must hold the game rooms and no entertainment room.
        assertTrue(games, games.contains("据点图上分教学") && games.contains("龙渊团本解说") && !games.contains("糖糖的歌房"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.banner).getVisibility());
        assertEquals(2, banner(tab).getAdapter().getCount());
        // a pull-up at the end of the short list keeps it ended (only pull-from-start)
        MessagePage page = (MessagePage) tab.findViewById(R.id.messagepage);
        // performLoadMore drives the pull-up path directly. With no further page, the list must
        // fall back to PULL_FROM_START.
        page.performLoadMore();
        assertTrue(waitFor(() -> page.getPullToRefreshable().getMode() == PullToRefreshBase.Mode.PULL_FROM_START, 5000));
        // "更多" opens ShowLiveFragment. Its list is the reverse case: entertainment rooms only, no
        // game room.
        tapText(tab, "更多");
        final ShowLiveFragment more = frag(a, ShowLiveFragment.class);
        // getView() can still be null right after the tap, so it is part of the waited condition,
        // together with a non-empty list.
        assertTrue(waitFor(() -> more.getView() != null && rows(list(more.getView(), R.id.messagepage)).length() > 0, 5000));
        String rows = rows(list(more.getView(), R.id.messagepage));
        assertTrue(rows, rows.contains("糖糖的歌房") && rows.contains("夏夏陪你开荒") && !rows.contains("据点图上分教学"));
    }

    @Test
    public void roomScreenOpenedWithoutARoomCloses() throws Exception {
        MainActivity a = startApp(false);
        // activt(a) issues an intent that carries no room. nextIntent(a) takes that intent, and
        // create() alone must leave the activity finishing.
        VideoLivingActivity.activt(a);
        ActivityController<VideoLivingActivity> c = Robolectric.buildActivity(VideoLivingActivity.class, nextIntent(a)).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void watchesARoomFromTheBannerAndPollsItsStatus() throws Exception {
        MainActivity a = startApp(false);
        View tab = liveTab(a);
        android.support.v4.view.ViewPager banner = banner(tab);
        // The banner page title names the room. The loop below matches it by name against the
        // store's rooms to get the server object to change.
        String name = banner.getAdapter().getPageTitle(0).toString();
        tap(banner.getChildAt(0));
        VideoLivingActivity l = playing(a).get();
        assertTrue(waitFor(() -> chat(l).contains("直播间，喜欢就关注我吧！"), 5000));
        JsonObject room = null;
        // The scan keeps the last room whose name equals the title.
        for (com.google.gson.JsonElement r : server.store.arr("rooms")) {
            room = r.getAsJsonObject().get("name").getAsString().equals(name) ? r.getAsJsonObject() : room;
        }
        try {
            // The flags are changed on the server's room object itself. The screen is expected to
            // show the anchor-network message once is_push is 0, and the ended message once
            // is_live is 0, each within 12000 ms.
            room.addProperty("is_push", 0);
            assertTrue(waitText(l, "主播网络异常，请稍后再试", 12000));
            room.addProperty("is_live", 0);
            assertTrue(waitText(l, "直播已结束", 12000));
        } finally {
            // Restoring both flags in finally keeps this shared room live for later tests, even
            // after an assertion fails.
            room.addProperty("is_live", 1);
            room.addProperty("is_push", 1);
        }
    }

    @Test
    public void chatsAndSeesJoinsAndWelcome() throws Exception {
        MainActivity a = startApp(false);
        // signUp returns the user name. The user's own chat lines read "name: text".
        String me = signUp();
        VideoLivingActivity l = enter(a, "据点图上分教学").get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入小鱼直播间，喜欢就关注我吧！"), 5000));
        say(l, "主播好");
        assertTrue(waitFor(() -> chat(l).contains(me + ": 主播好"), 5000));
        // Viewer uid 902 entering house 31 appears as 老K解说, both in the join line and before its
        // messages.
        Writer other = viewer("31", "902");
        assertTrue(waitFor(() -> chat(l).contains("老K解说 进入房间"), 5000));
        // A groupchat message addressed to the room's bare JID goes to every occupant, including
        // the app's own session.
        other.write("<message to=\"room31@conference.chat.server.example\" type=\"groupchat\"><body>来学习</body></message>\n");
        other.flush();
        assertTrue(waitFor(() -> chat(l).contains("老K解说: 来学习"), 5000));
        other.close();
    }

    @Test
    public void emptyChatLineIsRefused() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoLivingActivity l = enter(a, "据点图上分教学").get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入"), 5000));
        String before = chat(l);
        // Whitespace-only text counts as empty. After the refusal toast, a 1000 ms idle gives any
        // late line time to appear before the chat is compared.
        say(l, "  ");
        assertTrue(toasted("请输入聊天内容"));
        idle(1000);
        assertEquals(before, chat(l));
    }

    @Test
    public void showsChatAsDanmakuAndTogglesIt() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoLivingActivity l = enter(a, "龙渊团本解说").get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入"), 5000));
        say(l, "弹幕走一个");
        // The danmaku surface sits somewhere inside rf_video, so it is located with a depth-first
        // search by type rather than by id.
        final DanmakuSurfaceView d = find(l.findViewById(R.id.rf_video), DanmakuSurfaceView.class);
        assertTrue(waitFor(() -> danmakus(d).contains("弹幕走一个"), 5000));
        assertEquals(View.VISIBLE, d.getVisibility());
        // The switch toggles between VISIBLE and INVISIBLE, not GONE, so the surface keeps its
        // layout space.
        tap(l.findViewById(R.id.btn_barrage_switch));
        assertEquals(View.INVISIBLE, d.getVisibility());
        tap(l.findViewById(R.id.btn_barrage_switch));
        assertEquals(View.VISIBLE, d.getVisibility());
    }

    /** The texts the danmaku view holds (it keeps what is added). */
    @SuppressWarnings("unchecked")
    private static String danmakus(DanmakuSurfaceView d) throws Exception {
        // Reads DanmakuSurfaceView's private mDanmakus field by reflection, then treats the
        // Danmakus items as a List of BaseDanmaku. A rename inside the danmaku library would break
        // this with NoSuchFieldException.
        java.lang.reflect.Field f = DanmakuSurfaceView.class.getDeclaredField("mDanmakus");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (BaseDanmaku b : (List<BaseDanmaku>) ((Danmakus) f.get(d)).items) {
            sb.append(b.text).append('\n');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> c) {
        if (c.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Popularity is read from the server's anchor_house_info result_data, so it is independent of
     * the label on screen.
     */
    private static int popularity(String house) throws Exception {
        return JsonParser.parseString(ysx("/v2_anchor/anchor_house_info", "anchor_house_id", house)).getAsJsonObject()
                .getAsJsonObject("result_data").get("popularity").getAsInt();
    }

    @Test
    public void addsPopularity() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoLivingActivity l = enter(a, "夏夏陪你开荒").get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入"), 5000));
        final TextView pop = (TextView) l.findViewById(R.id.tv_living_popularity);
        // House 35 is the room entered above. The label shows the count after a slash; for
        // example, a base of 120 reads "/120", and after three taps "/123".
        int base = popularity("35");
        assertEquals("/" + base, pop.getText().toString());
        // Each tap updates the label at once. The server sees the total only after the delayed
        // report, hence the 20000 ms wait below.
        for (int i = 0; i < 3; i++) {
            tap(l.findViewById(R.id.rl_add_popularity));
        }
        assertEquals("/" + (base + 3), pop.getText().toString());
        // reported together 2 s after the last tap
        assertTrue(waitFor(() -> popularity("35") == base + 3, 20000));
    }

    /** Signs up with a YouBi balance (the login reply carries it). */
    private static String richUser(int youbi) throws Exception {
        String me = signUp();
        // The balance is set on the server's user record after sign-up. Logging in again is what
        // brings the new balance to the client.
        server.store.user(uid()).info.setYoubi(youbi);
        login(me);
        return me;
    }

    private static void give(VideoLivingActivity l, String gift) throws Exception {
        // Opens the gift dialog, selects the gift by its label, then presses "赠送" in the same
        // dialog.
        tap(l.findViewById(R.id.ib_gift));
        tapText(dialog(), gift);
        tapText(dialog(), "赠送");
    }

    @Test
    public void sendsAGiftPaidFromTheBalanceAndItIsAnnounced() throws Exception {
        MainActivity a = startApp(false);
        // Starting balance is 10. Giving 么么哒 once must leave 9 on the server.
        String me = richUser(10);
        VideoLivingActivity l = enter(a, "据点图上分教学").get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入"), 5000));
        give(l, "么么哒");
        assertTrue(waitFor(() -> chat(l).contains(me + " 送出 1 个"), 5000));
        assertEquals(9, server.store.user(uid()).info.getYoubi());
        final DanmakuSurfaceView d = find(l.findViewById(R.id.rf_video), DanmakuSurfaceView.class);
        // The gift is also announced as a danmaku line: name, "送出 1 个", then the gift name.
        assertTrue(waitFor(() -> danmakus(d).contains(me + " 送出 1 个么么哒"), 3000));
    }

    @Test
    public void giftBeyondTheBalanceIsRefused() throws Exception {
        MainActivity a = startApp(false);
        richUser(10);
        VideoLivingActivity l = enter(a, "据点图上分教学").get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入"), 5000));
        give(l, "火箭");
        // The refusal comes as a toast, and the server balance must stay at 10 after a 1000 ms
        // settle.
        assertTrue(toasted("您的游币不足哦，赶快充值吧！"));
        idle(1000);
        assertEquals(10, server.store.user(uid()).info.getYoubi());
    }

    @Test
    public void sendsAFreeGiftOnceItsTimerFills() throws Exception {
        MainActivity a = startApp(false);
        String me = signUp();
        ActivityController<VideoLivingActivity> c = enter(a, "糖糖的歌房");
        VideoLivingActivity l = c.get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入"), 5000));
        tap(l.findViewById(R.id.ib_gift));
        final View count = dialog().findViewWithTag("GiftCountTip_1");
        // none at first; one once its 3 s timer fills
        assertEquals(View.GONE, count.getVisibility());
        tapText(dialog(), "鲜花");
        tapText(dialog(), "赠送");
        // Sending the free gift before its count badge shows a number is refused with a toast.
        assertTrue(toasted("免费礼物数量不足"));
        // The 6000 ms bound leaves room for the 3 s timer to fill and the badge to read "1".
        assertTrue(waitFor(() -> count.getVisibility() == View.VISIBLE && ((TextView) count).getText().toString().equals("1"), 6000));
        tapText(dialog(), "赠送");
        assertTrue(waitFor(() -> chat(l).contains(me + " 送出 1 个"), 5000));
        // closing the room ends the free gifts' timer
        android.os.Handler tick = ReflectionHelpers.getField(ReflectionHelpers.getField(l, "mGiftManager"), "mRefreshHandler");
        // Full lifecycle teardown in order: pause, stop, destroy. After 1500 ms of idling, no
        // message with what 0 may remain queued.
        c.pause().stop().destroy();
        idle(1500);
        assertFalse(tick.hasMessages(0));
    }

    @Test
    public void showsTheGiftRanking() throws Exception {
        MainActivity a = startApp(false);
        // two viewers gave YouBi gifts before
        for (int uid : new int[] {902, 903}) {
            server.store.user(uid).info.setYoubi(1000);
            ysx("/v2_product/give_gifts", "uid", String.valueOf(uid), "anchor_id", "32", "product_id", uid == 902 ? "6" : "5", "quantity", "1");
        }
        VideoLivingActivity l = enter(a, "龙渊团本解说").get();
        tapText(l.findViewById(R.id.layout_video_navigation_bar), "贡献榜");
        // The ranking list is looked up from the whole window's decor view.
        ListView ranking = list(l.getWindow().getDecorView(), R.id.lv_msg_page);
        assertTrue(waitFor(() -> rows(ranking).length() > 0, 5000));
        String rows = rows(ranking);
        // The >= 0 check matters. Without it, a missing 老K解说 gives -1, which is below any found
        // index of 糖糖, and the test would pass wrongly.
        assertTrue(rows, rows.indexOf("老K解说") >= 0 && rows.indexOf("老K解说") < rows.indexOf("糖糖"));
    }

    @Test
    public void followsTheAnchorFromTheRoom() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoLivingActivity l = enter(a, "糖糖的歌房").get();
        tapText(l.findViewById(R.id.layout_video_navigation_bar), "主播");
        // tv_follow is looked up inside layout_video_author, so a view with the same id elsewhere
        // on the screen is not picked.
        TextView follow = (TextView) l.findViewById(R.id.layout_video_author).findViewById(R.id.tv_follow);
        assertTrue(waitFor(() -> follow.getText().toString().equals("关注"), 3000));
        tap(follow);
        // The label flips immediately. After a short idle, the server's follow list must contain
        // anchor uid 903.
        assertEquals("已关注", follow.getText().toString());
        idle(500);
        assertTrue(server.store.user(uid()).following.contains(903));
    }

    @Test
    public void entersFromTheAnchorProfile() throws Exception {
        MainActivity a = startApp(false);
        // Opens anchor 35's profile. start(a) returns the AnchorInfoActivity it started.
        IntentForwardUtils.gotoAnchorInfoDetail(a, "35");
        AnchorInfoActivity p = start(a);
        assertTrue(waitText(p, "进入直播间", 5000));
        tap(p.findViewById(R.id.btn_enter_living_room));
        // The room is opened from the profile activity rather than from MainActivity.
        VideoLivingActivity l = playing(p).get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入夏夏直播间"), 5000));
    }

    @Test
    public void anotherRoomOpensInTheRunningScreen() throws Exception {
        MainActivity a = startApp(false);
        ActivityController<VideoLivingActivity> c = enter(a, "据点图上分教学");
        assertTrue(waitFor(() -> chat(c.get()).contains("欢迎进入小鱼直播间"), 5000));
        // another anchor's profile (opened from the video tab) enters that anchor's room: the running room screen
        // is brought forward with it
        IntentForwardUtils.gotoAnchorInfoDetail(a, "32");
        AnchorInfoActivity p = start(a);
        assertTrue(waitText(p, "进入直播间", 5000));
        tap(p.findViewById(R.id.btn_enter_living_room));
        // The intent started by the profile is delivered to the running room controller as a new
        // intent. That screen must then finish, and playing(c.get()) picks up the room screen it
        // starts in its place.
        c.newIntent(shadowOf(p).getNextStartedActivity());
        assertTrue(c.get().isFinishing());
        VideoLivingActivity l = playing(c.get()).get();
        assertTrue(waitFor(() -> chat(l).contains("欢迎进入老K解说直播间"), 5000));
        // The header's anchor notice must belong to the new anchor, not the previous room's.
        assertEquals("弹幕提问必回", ((TextView) l.findViewById(R.id.tv_anchor_info)).getText().toString());
    }
}
