/*
 * Covers community topics: the feed tab's filters and row actions, a topic's detail page with
 * sorting, likes, rewards and steward actions, floor comments, the rewarder list, and replying
 * with an emoji and a picture. Each test seeds topics and replies as new users through
 * ContentTest's helpers, registers the app's user, opens the screen through social or detail, and
 * checks both the screen and the server's store. Egg balances are set on the server and reloaded
 * by relogin before any reward, and stewards are appointed by changing the server's map directly.
 */
package com.seldaro.swxf.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.ui.fragment.ReportFragment;
import com.seldaro.yxgllib.ui.fragment.ThreadDetailFragment;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import CSProtocol.CSProto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community topics: the feed tab, a topic's detail and replies, floors, rewarders. */
public class TopicTest extends ContentTest {
    /**
     * The file is used both as the picked image and as the expected bytes of the uploaded picture.
     */
    private static final String PICTURE = "src/main/res/drawable/accept_bg.png";

    /** The community tab, pulled down to refresh (the user's pull: MessagePage.performRefresh). */
    private static void social(MainActivity m) throws Exception {
        // After the tab opens, the refresh is forced and the test waits until the loading
        // indicator is no longer visible, so the list holds the latest topics.
        click(m, R.id.rel_social);
        final MessagePage p = (MessagePage) m.findViewById(R.id.messagepage);
        p.performRefresh();
        assertTrue(waitFor(() -> p.findViewById(R.id.fullscreen_loading_indicator).getVisibility() != android.view.View.VISIBLE, 15000));
    }

    @Test
    public void feedFiltersLikesFollowsDeletes() throws Exception {
        long n = System.nanoTime();
        String other = "别人的帖" + n, mine = "我的帖" + n, good = "加精帖" + n;
        // author owns both seeded topics; keeper is a steward only while the elite call through
        // command 1809 runs, and is removed before the app starts.
        int author = someone(), keeper = someone();
        topic(author, 13, other, "正文");
        int elite = topic(author, 13, good, "好帖");
        stewards(13).put(keeper, 0);
        ptb(1809, CSProto.EliteObjectCS.newBuilder().setBasicParam(as(keeper)).setGameId(13).setId(elite)
                .setType(CSProto.eBodyType.BODY_TYPE_COMMUNITY).build());
        stewards(13).remove(keeper);
        MainActivity m = startApp(false);
        register(login(m));
        topic(me(), 13, mine, "我的正文");
        social(m);
        // The feed is refreshed after the user's own topic is published, so that topic is in it.
        see(m, mine);

        // The "精华" filter must show only the elite topic; "最新" brings the other one back.
        tap(m, "精华");
        see(m, good);
        assertFalse(screen(m).contains(other));
        tap(m, "最新");
        see(m, other);

        // Each row action goes through the row's userAction menu, then the popup entry.
        clickInRow(m, other, R.id.userAction);
        tapTop("赞");
        assertTrue(waitFor(() -> toast().equals("点赞成功"), 15000));

        clickInRow(m, mine, R.id.userAction);
        tapTop("删除");
        // Deleting asks for confirmation, and the row then leaves the feed.
        ok();
        assertTrue(waitFor(() -> !screen(m).contains(mine), 15000));

        clickInRow(m, other, R.id.hvAvatar);
        Activity u = next(m);
        click(u, R.id.btnUserHomeAttention);
        // The follow is checked on the server: author's fans must come to hold the app's uid.
        assertTrue(waitFor(() -> server.store.user(author).fans.contains(me()), 15000));
    }

    /** Opens topic tid as the topic list does and waits until it is shown. */
    private static Activity detail(MainActivity m, int tid) throws Exception {
        IntentForwardUtils.gotoCommunityDetailActivity(m, tid, "", false);
        final Activity d = next(m);
        // "来自" appears only once the detail has loaded, so callers get a filled screen.
        see(d, "来自");
        return d;
    }

    @Test
    public void detailRepliesSortLikeReward() throws Exception {
        String t = "详情" + System.nanoTime();
        int author = someone();
        int tid = topic(author, 13, t, "楼主正文");
        // Two replies in this order; by default the earlier one shows first, and daoxue_view
        // reverses the order.
        reply(someone(), tid, "先到的回复");
        reply(someone(), tid, "后到的回复");
        MainActivity m = startApp(false);
        String email = register(login(m));
        // The 30 eggs are given before the detail opens; a reward of 10 then leaves the author at
        // 10 and the user at 30 - 10 = 20.
        giveEggs(email, 30);
        Activity d = detail(m, tid);
        see(d, "后到的回复");
        assertTrue(screen(d).indexOf("先到的回复") < screen(d).indexOf("后到的回复"));
        click(d, R.id.daoxue_view);
        see(d, "先到的回复");
        assertTrue(screen(d).indexOf("先到的回复") > screen(d).indexOf("后到的回复"));

        click(d, R.id.lin_support);
        assertTrue(waitFor(() -> toast().equals("点赞成功"), 15000));
        click(d, R.id.btn_reward);
        tapTop("10玩吧蛋");
        assertTrue(waitFor(() -> server.store.user(author).info.getGoldCoins() == 10, 15000));
        assertEquals(20, server.store.user(me()).info.getGoldCoins());
    }

    @Test
    public void stewardElitesSilencesDeletes() throws Exception {
        String t = "管理" + System.nanoTime();
        int author = someone();
        int elite = topic(author, 22, t, "要加精的帖");
        int other = topic(author, 22, "另一" + t, "要删的帖");
        MainActivity m = startApp(false);
        String email = register(login(m));
        // The app's user becomes a steward of game 22, and the relogin makes the app load its
        // steward data; the wait then sees the position list for game 22.
        stewards(22).put(me(), 0);
        relogin(email);
        assertTrue(waitFor(() -> StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(22) != null, 15000));

        Activity d = detail(m, elite);
        click(d, R.id.managerAction);
        // The elite action takes a choice, here "5"; the silence takes a length, here "1小时", and a
        // confirmation.
        tapTop("加精");
        tapTop("5");
        assertTrue(waitFor(() -> toast().equals("加精成功"), 15000));
        click(d, R.id.managerAction);
        tapTop("禁言");
        tapTop("1小时");
        ok();
        assertTrue(waitFor(() -> toast().equals("禁言成功"), 15000));

        Activity o = detail(m, other);
        click(o, R.id.managerAction);
        tapTop("删帖");
        ok();
        assertTrue(waitFor(() -> toast().equals("删除成功"), 15000));
        // A deleted topic's detail screen finishes itself.
        assertTrue(o.isFinishing());
        // The appointment is removed at the end so that the user is not a steward afterwards.
        stewards(22).remove(me());
    }

    @Test
    public void floorCommentsAndReport() throws Exception {
        String t = "楼层" + System.nanoTime();
        int tid = topic(someone(), 13, t, "楼主正文");
        reply(someone(), tid, "二楼内容" + t);
        MainActivity m = startApp(false);
        register(login(m));
        Activity d = detail(m, tid);
        tap(d, "二楼内容" + t);
        Activity f = next(d);
        assertTrue(f instanceof ThreadDetailFragment);
        see(f, "二楼内容" + t);
        click(f, R.id.tvInputComment);
        click(f, R.id.send);
        assertEquals("评论内容不能为空", toast());
        ((EditText) f.findViewById(R.id.inputComment)).setText(new String(new char[141]).replace('\0', '长'));
        click(f, R.id.send);
        assertEquals(141, ((EditText) f.findViewById(R.id.inputComment)).length()); // refused, not posted
        ((EditText) f.findViewById(R.id.inputComment)).setText("楼中评论");
        click(f, R.id.send);
        see(f, "楼中评论");

        // The report entry is on the floor's row menu in the topic detail, not in the floor
        // screen.
        clickInRow(d, "二楼内容" + t, R.id.userAction);
        tapTop("举报");
        assertTrue(next(d) instanceof ReportFragment);
    }

    @Test
    public void rewardersListAndReward() throws Exception {
        String t = "打赏" + System.nanoTime();
        int author = someone(), fan = someone();
        int tid = topic(author, 13, t, "正文");
        // fan gets 10 eggs and spends them all rewarding through command 1005, so the list starts
        // with one rewarder and author holds 10.
        server.store.user(fan).changeEggs(10, 1);
        ptb(1005, CSProto.CommunityAwardCS.newBuilder().setBasicParam(as(fan)).setTid(tid).setAwardNum(10).build());
        MainActivity m = startApp(false);
        String email = register(login(m));
        Activity d = detail(m, tid);
        IntentForwardUtils.gotoMoreDashangUsersActivity(d, tid, t, "玩家" + author, author);
        Activity r = next(d);
        see(r, t);
        TextView count = (TextView) r.findViewById(R.id.reward_count);
        assertTrue(waitFor(() -> count.getText().toString().equals("1"), 15000));
        // The new user has no eggs yet, so a reward of 5 is refused with a toast.
        click(r, R.id.reward);
        tapTop("5");
        assertEquals("玩吧蛋不足", toast());

        // After 5 eggs arrive the same reward succeeds: the count goes to 2 and author goes from
        // 10 to 15.
        giveEggs(email, 5);
        click(r, R.id.reward);
        tapTop("5");
        assertTrue(waitFor(() -> count.getText().toString().equals("2"), 15000));
        assertEquals("打赏成功，消耗5个玩吧蛋", toast());
        assertEquals(15, server.store.user(author).info.getGoldCoins());
    }

    @Test
    public void replyWithTextEmojiAndPicture() throws Exception {
        String t = "跟帖" + System.nanoTime();
        int tid = topic(someone(), 13, t, "求配置");
        MainActivity m = startApp(false);
        register(login(m));
        Activity d = detail(m, tid);
        // The end-of-list text shows that the still empty reply list has loaded.
        see(d, "没有更多帖子了");
        click(d, R.id.relInput);
        Activity g = next(d);
        click(g, R.id.publish);
        assertEquals("内容不能为空", toast());

        ((EditText) g.findViewById(R.id.content)).setText("我的配置/点赞");
        click(g, R.id.addImageBtn);
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        // The screen's PICK request is answered with PICTURE's file Uri.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
        click(g, R.id.publish);
        // Waits until the server lists the reply with a picture, which shows that the upload and
        // the post have both finished.
        assertTrue(waitFor(() -> picture(tid) != null, 15000));
        see(d, "我的配置");
        CharSequence shown = find(d.getWindow().getDecorView(), "我的配置").getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        // The served picture must equal the file byte for byte, so the upload did not change it.
        assertArrayEquals(Files.readAllBytes(Paths.get(PICTURE)), download(picture(tid)));
    }

    /** The picture URL of the reply "我的配置…" of topic tid, as the reply list serves it; null while there is none. */
    private static String picture(int tid) throws Exception {
        // Command 1009 lists the topic's replies as the app's user; the first reply that starts
        // with the prefix and has a picture gives the URL.
        for (CSProto.DataItem i : CSProto.CommunityGetPostListSC.parseFrom(ptb(1009, CSProto.CommunityGetPostListCS.newBuilder()
                .setBasicParam(as(me())).setTid(tid).build())).getItemsList()) {
            if (i.getContent().startsWith("我的配置") && i.getPicItemsCount() > 0) {
                return i.getPicItems(0).getUrl();
            }
        }
        return null;
    }
}
