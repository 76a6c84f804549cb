package com.seldaro.swxf.content;

import android.app.Activity;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Community topics: the feed tab, a topic's detail and replies, floors, rewarders. */
public class TopicTest extends ContentTest {

    /** The community tab, pulled down to refresh. */
    private static void social(MainActivity m) throws Exception {
        click(m, R.id.rel_social);
        pull(m);
    }

    /**
     * Pulls the topic list down. MessagePage.setRefreshing (a mode tap) only shows the refreshing state: pull-to-refresh
     * 2.1.1 calls the refresh listener on a released pull, not on setRefreshing.
     */
    private static void pull(MainActivity m) throws Exception {
        final MessagePage p = (MessagePage) m.findViewById(R.id.messagepage);
        p.performRefresh();
        assertTrue(waitFor(() -> p.findViewById(R.id.fullscreen_loading_indicator).getVisibility() != android.view.View.VISIBLE, 5000));
    }

    @Test
    public void feedFiltersLikesFollowsDeletes() throws Exception {
        String t = "话题" + System.nanoTime();
        int author = someone();
        topic(author, 13, t, "正文");
        MainActivity m = startApp(false);
        LoginManager.getInstance().doLogin(m);
        register(m);
        topic(me(), 13, "我的" + t, "我的正文");
        social(m);
        see(m, "我的" + t);

        // a mode tap clears the list; the refresh it asks for is the user's pull (see pull())
        tap(m, "精华");
        pull(m);
        assertFalse(screen(m).contains(t));
        tap(m, "最新");
        pull(m);
        see(m, t);

        clickInRow(m, t, R.id.userAction);
        tapTop("赞");
        assertTrue(waitFor(() -> toast().equals("点赞成功"), 5000));

        clickInRow(m, "我的" + t, R.id.userAction);
        tapTop("删除");
        ok();
        assertTrue(waitFor(() -> !screen(m).contains("我的" + t), 5000));

        clickInRow(m, t, R.id.hvAvatar);
        Activity u = next(m);
        click(u, R.id.btnUserHomeAttention);
        assertTrue(waitFor(() -> server.store.user(author).fans.contains(me()), 5000));
    }
}
