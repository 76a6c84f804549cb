/*
 * Tests favourites, the share sheet and reporting. The helpers build on each other: shareSheet
 * opens a topic's detail through topicDetail, and reportForm sets up three accounts (asker,
 * answerer, reporter) before opening the report form. Each test seeds its content through
 * HttpHelper and then walks the screens. failedCollectShowsNetworkError replaces one stub server
 * handler for a single tap and puts it back afterwards.
 */
package com.seldaro.swxf.community;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import CSProtocol.CSProto;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;

import org.junit.Test;

import stubserver.StubServer;

import static com.seldaro.swxf.community.AskTest.answer;
import static com.seldaro.swxf.community.AskTest.ask;
import static com.seldaro.swxf.community.AskTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Favourites, the share/collect sheet and reporting. */
public class CollectShareTest extends CommunityTest {

    /** Opens the topic titled t from the topics tab. */
    static Activity topicDetail(MainActivity a, String t) throws Exception {
        View topics = community(a, 0);
        topics.findViewById(R.id.shuaixuan_new).performClick(); // "newest" again: the list was loaded before t
        assertTrue(shows(topics, t));
        tap(topics, t);
        Activity d = next(a);
        // Once the share control is shown, the detail has loaded.
        assertTrue(waitFor(() -> d.findViewById(R.id.lin_share).isShown(), WAIT));
        return d;
    }

    /** Opens the share sheet of the topic titled t from the topics tab. */
    static Activity shareSheet(MainActivity a, String t) throws Exception {
        Activity d = topicDetail(a, t);
        // The pause lets the detail settle before the share control is tapped.
        idle(500);
        d.findViewById(R.id.lin_share).performClick();
        return next(d);
    }

    /** The favourites screen, from the "mine" tab. */
    static Activity favourites(MainActivity a) throws Exception {
        // Favourites are reached from the mine tab through tvMineCollect.
        a.findViewById(R.id.rel_mine).performClick();
        idle(500);
        a.findViewById(R.id.tvMineCollect).performClick();
        return next(a);
    }

    @Test
    public void collectsTopicAndOpensItFromFavourites() throws Exception {
        MainActivity a = startApp(false);
        register();
        String t = unique("值得收藏的帖子");
        topic(t, "收藏内容");
        Activity share = shareSheet(a, t);
        share.findViewById(R.id.tvCollect).performClick();
        tapDialog(str(R.string.frist_use_ok_msg));  // first use explains favourites
        assertTrue(toasted(R.string.article_collect_ok));

        Activity fav = favourites(a);
        assertTrue(listed(fav.getWindow().getDecorView(), t));
        tap(fav, t);
        Activity d = next(fav);
        assertTrue(shows(d, "帖子详情"));
    }

    @Test
    public void deletesFavourite() throws Exception {
        MainActivity a = startApp(false);
        register();
        String t = unique("要取消的收藏");
        int tid = topic(t, "内容");
        // The favourite is created directly on the server, so this test does not go through the
        // share sheet.
        call(h -> HttpHelper.addCollection(h, CSProto.eBodyType.BODY_TYPE_COMMUNITY, tid, t, CSProto.eBodyDimen.BODY_DIMEN_USER));
        Activity fav = favourites(a);
        View list = fav.getWindow().getDecorView();
        assertTrue(shows(list, t));
        View row = row(list, t);
        ListView l = (ListView) row.getParent();
        int p = l.getPositionForView(row);
        // The test calls the list's long-click listener directly, with the row's position and id,
        // as a long press would.
        l.getOnItemLongClickListener().onItemLongClick(l, row, p, l.getItemIdAtPosition(p));
        tapDialog(str(R.string.msg_center_del));
        confirm();
        assertTrue(toasted(R.string.dalete_post_suc));
        assertTrue(waitFor(() -> !rows(list).contains(t), WAIT));
    }

    @Test
    public void sharesTopicToWanba() throws Exception {
        MainActivity a = startApp(false);
        register();
        String t = unique("分享的帖子");
        topic(t, "内容");
        Activity share = shareSheet(a, t);
        share.findViewById(R.id.share_wanba_layout).performClick();
        assertTrue(toasted(R.string.share_suc));
    }

    @Test
    public void failedCollectShowsNetworkError() throws Exception {
        MainActivity a = startApp(false);
        register();
        String t = unique("收藏失败的帖子");
        topic(t, "内容");
        Activity share = shareSheet(a, t);
        // Clearing the first-use flag keeps the favourites tip from appearing between the tap and
        // the toast.
        AppEngine.getInstance().getSettings().setFristUseCollect(false);
        // server.on swaps the stub server's handler registered under 1805 for one that throws. It
        // returns the previous handler, which the finally block puts back so later tests are not
        // affected.
        StubServer.Ptb collect = server.on(1805, b -> {
            throw new java.io.IOException("the collect service is down");
        });
        try {
            share.findViewById(R.id.tvCollect).performClick();
            assertTrue(toasted(R.string.network_erro));
        } finally {
            server.on(1805, collect);
        }
    }

    /** An answer's report action, as a reader of the question reaches it. */
    static Activity reportForm(MainActivity a) throws Exception {
        // Three accounts are needed because the reporter must be neither the asker nor the
        // answerer.
        register();
        String q = unique("有广告的问题");
        int qid = ask(q, 0);
        register();
        answer(qid, "加群领福利");
        register();
        Activity d = AskTest.openQuestion(a, q);
        assertTrue(shows(d, "加群领福利"));
        row(d.getWindow().getDecorView(), "加群领福利").findViewById(R.id.moreAction).performClick();
        tapDialog("举报");
        return next(d);
    }

    @Test
    public void reportsAnswer() throws Exception {
        Activity report = reportForm(startApp(false));
        // advertise picks a report reason; reportWithoutReasonIsRefused below skips this step.
        report.findViewById(R.id.advertise).performClick();
        ((EditText) report.findViewById(R.id.sayMore)).setText("拉人进群");
        report.findViewById(R.id.sure).performClick();
        assertTrue(toasted(R.string.report_succ));
        assertTrue(report.isFinishing());
    }

    @Test
    public void reportWithoutReasonIsRefused() throws Exception {
        Activity report = reportForm(startApp(false));
        report.findViewById(R.id.sure).performClick();
        assertEquals(str(R.string.choose_report_reason), toast());
        // When no reason is picked, the form stays open after the refusal toast.
        assertFalse(report.isFinishing());
    }
}
