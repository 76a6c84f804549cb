/*
 * Drives the app's area screens under Robolectric. Each test registers fresh accounts and seeds
 * server data through HttpHelper calls and the stub server's store (ask, topic, becomeHost). It
 * then opens a screen and asserts either on the text shown or on the user data the server stored.
 * areaHome reaches an area's home only through a question's link, so every test that needs that
 * screen posts a question first. The shared steps come from CommunityTest, and ask and str come
 * from AskTest.
 */
package com.seldaro.swxf.community;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import CSProtocol.CSProto;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.ui.fragment.NewSpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowSpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowingFragment;

import org.junit.Test;

import static com.seldaro.swxf.community.AskTest.ask;
import static com.seldaro.swxf.community.AskTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Areas: an area's home, the areas tab and its ranking, recommended areas and users, applying for an area, members. */
public class AreaTest extends CommunityTest {

    /** The row of the list under root showing s, as the list shows it (scrolled to it). */
    static View rowOf(View root, String s) throws Exception {
        // find only sees rows the ListView has laid out, so this loop selects each position in
        // turn. It idles 100 ms after each selection so the list can lay that row out before the
        // search. It returns the first row that shows s.
        android.widget.ListView l = (android.widget.ListView) find(root, android.widget.ListView.class);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            l.setSelection(i);
            idle(100);
            if (find(l, s) != null) {
                return row(l, s);
            }
        }
        // This is reached only when no position up to the adapter's count, headers included,
        // showed s after scrolling to it.
        throw new AssertionError("no row " + s);
    }

    /** Opens the area home the way this build reaches it: a question's "from the area" link. */
    static Activity areaHome(MainActivity a, String q) throws Exception {
        // openQuestion has already asserted that q is shown. The fromZq link of the detail then
        // starts the area home, and next(d) builds that activity.
        Activity d = AskTest.openQuestion(a, q);
        d.findViewById(R.id.fromZq).performClick();
        Activity zq = next(d);
        assertTrue(shows(zq, "星域先锋"));
        // The pause lets the area's tabs and lists load before callers check or tap them.
        idle(1000);
        return zq;
    }

    @Test
    public void eliteQuestionShowsAPercentSign() throws Exception {
        MainActivity a = startApp(false);
        String me = register();
        String q = unique("胜率100%的出装");
        int qid = ask(q, 0);
        becomeHost(me);
        // Marking an item elite needs the host position, so becomeHost runs first. BODY_TYPE_QUORA
        // makes the id refer to the question.
        call(h -> HttpHelper.addElite(h, CSProto.eBodyType.BODY_TYPE_QUORA, qid, 0, GAME));
        login(me);
        // q holds a literal percent sign, so listing it checks that the elite list shows that
        // character unchanged.
        Activity zq = areaHome(a, q);
        assertTrue(listed(zq.getWindow().getDecorView(), q));
    }

    @Test
    public void areaHomeShowsHeaderAndItsFourTabs() throws Exception {
        MainActivity a = startApp(false);
        String me = register();
        String q = unique("专区里的问题");
        ask(q, 0);
        String t = unique("专区里的帖子");
        String elite = unique("专区精华帖");
        topic(t, "帖子内容");
        int eliteId = topic(elite, "精华内容");
        becomeHost(me);
        // BODY_TYPE_COMMUNITY makes eliteId refer to the topic; the area's first tab then lists
        // it.
        call(h -> HttpHelper.addElite(h, CSProto.eBodyType.BODY_TYPE_COMMUNITY, eliteId, 0, GAME));
        login(me);
        Activity zq = areaHome(a, q);
        assertTrue(shows(zq, "游戏资讯"));  // the area's groups
        assertTrue(shows(zq, me));          // active users
        assertTrue(listed(zq.getWindow().getDecorView(), elite));
        tap(zq, "直播");
        // This entry is not created by the test; it comes from data the stub server already holds.
        assertTrue(listed(zq.getWindow().getDecorView(), "据点图进攻路线详解"));
        tap(zq, "社区");
        assertTrue(listed(zq.getWindow().getDecorView(), t));
        tap(zq, "问答");
        assertTrue(listed(zq.getWindow().getDecorView(), q));
        tap(zq, "游戏动态"); // a group that opens the game's feed
        Activity feed = next(zq);
        assertTrue(listed(feed.getWindow().getDecorView(), "春季赛开赛公告"));
    }

    @Test
    public void followsAndUnfollowsArea() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("关注专区的问题");
        ask(q, 0);
        // a second area to keep, as the last followed area can't be unfollowed
        NewSpecialAreaFragment areas = new NewSpecialAreaFragment();
        a.startFragment(areas, null);
        idle(1000);
        View ranking = areas.getView();
        assertTrue(listed(ranking, "龙渊传说"));
        rowOf(ranking, "龙渊传说").findViewById(R.id.follow).performClick();
        // The follow is checked against the server's stored list of followed games, not the
        // screen, so the test waits for the request to arrive.
        assertTrue(waitFor(() -> server.store.user(me()).followGames.contains(21), WAIT));

        Activity zq = areaHome(a, q);
        // moreAction opens a dialog whose items tapDialog picks by their text.
        zq.findViewById(R.id.moreAction).performClick();
        tapDialog("关注专区");
        assertTrue(waitFor(() -> server.store.user(me()).followGames.contains(GAME), WAIT));
        zq.findViewById(R.id.moreAction).performClick();
        tapDialog("取消关注");
        assertTrue(waitFor(() -> !server.store.user(me()).followGames.contains(GAME), WAIT));
        // After an unfollow, the toast names the area.
        assertTrue(toast().contains("星域先锋"));
    }

    @Test
    public void likesAndDeletesOwnTopic() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("点赞用的问题");
        ask(q, 0);
        String t = unique("要删的帖子");
        topic(t, "删掉它");
        Activity zq = areaHome(a, q);
        tap(zq, "社区");
        View list = zq.getWindow().getDecorView();
        assertTrue(listed(list, t));
        // The row is looked up again before each action because the list may rebuild its rows
        // after the like.
        rowOf(list, t).findViewById(R.id.userAction).performClick();
        tapPopup(str(R.string.showmore_zan));
        idle(1000);
        // topicItem reads the topic back from the server, so the count of 1 is the server's count
        // of this one like.
        assertEquals(1, topicItem(t).getLikeNum());
        rowOf(list, t).findViewById(R.id.userAction).performClick();
        tapPopup(str(R.string.msg_center_del));
        confirm();
        // rows builds its text from the adapter, so the deleted topic must be gone even if its row
        // was off screen.
        assertTrue(waitFor(() -> !rows(list).contains(t), WAIT));
    }

    @Test
    public void publishSheetOpensFormsForTheArea() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("发布入口的问题");
        ask(q, 0);
        Activity zq = areaHome(a, q);
        tapDialog(str(R.string.frist_use_ok_msg)); // the area's own tip; the ask form still has its tip
        // tapDialog always acts on the latest dialog, so the area's tip is dismissed before the
        // publish sheet opens.
        zq.findViewById(R.id.publish).performClick();
        tapDialog("提问");
        Activity ask = next(zq);
        idle(800);
        // The ask form shows its own first-use tip, which is now the latest dialog.
        assertTrue(shows(dialog().getWindow().getDecorView(), str(R.string.frist_use_ask_publish_title)));
        assertTrue(shows(ask, "星域先锋"));
        // The form learns that it was opened from the area through this intent extra.
        assertTrue(ask.getIntent().getBooleanExtra("is_from_zq", false));
    }

    @Test
    public void areasTabRanksAreasByKind() throws Exception {
        MainActivity a = startApp(false);
        register();
        NewSpecialAreaFragment areas = new NewSpecialAreaFragment();
        a.startFragment(areas, null);
        idle(1000);
        View v = areas.getView();
        assertTrue(listed(v, "方块大作战"));
        tap(v, "角色扮演");
        // Polling covers the list's reload: the chosen kind must add one area and drop the other.
        assertTrue(waitFor(() -> rows(v).contains("龙渊传说") && !rows(v).contains("方块大作战"), WAIT));
    }

    @Test
    public void appliesForNewArea() throws Exception {
        MainActivity a = startApp(false);
        register();
        NewSpecialAreaFragment areas = new NewSpecialAreaFragment();
        a.startFragment(areas, null);
        idle(1000);
        areas.getView().findViewById(R.id.addZq).performClick();
        // The fragment lives inside a, so the form it starts is read from a.
        Activity add = next(a);
        String name = unique("新游戏");
        ((EditText) add.findViewById(R.id.inputName)).setText(name);
        add.findViewById(R.id.chooseSpecialAreaKinds).performClick();
        tapDialog("休闲");
        ((EditText) add.findViewById(R.id.addReason)).setText("很多人在玩");
        add.findViewById(R.id.submit).performClick();
        // Success is a view shown on the same form, not a new screen, so the test waits for that
        // view.
        assertTrue(waitFor(() -> add.findViewById(R.id.addSuc).isShown(), WAIT));
        assertTrue(shows(add, name));
    }

    @Test
    public void recommendedAreasAreFollowed() throws Exception {
        MainActivity a = startApp(false);
        register();
        a.startFragment(new RecommendFollowSpecialAreaFragment(), null);
        idle(1500);
        assertTrue(shows(a, "星域先锋"));
        // ivDone follows the recommended areas; the result is checked on the server.
        a.findViewById(R.id.ivDone).performClick();
        assertTrue(waitFor(() -> server.store.user(me()).followGames.contains(GAME), WAIT));
    }

    @Test
    public void recommendedUsersAreFollowed() throws Exception {
        MainActivity a = startApp(false);
        register();
        a.startFragment(new RecommendFollowingFragment(), null);
        idle(1000);
        assertTrue(shows(a, "星域先锋官方"));
        a.findViewById(R.id.ivDone).performClick();
        // At least two follows are required, so the test still passes if more users are
        // recommended.
        assertTrue(waitFor(() -> server.store.user(me()).following.size() >= 2, WAIT));
    }

    @Test
    public void membersTabShowsAreaHostAndStewards() throws Exception {
        MainActivity a = startApp(false);
        String host = register();
        becomeHost(host);
        String q = unique("成员页的问题");
        ask(q, 0);
        // Page 3 of the community tab is the members page.
        View members = community(a, 3);
        assertTrue(shows(members, "星域先锋"));
        assertTrue(shows(members, host));
        // find matches by substring, so the shown text must contain the trailing space as well.
        assertTrue(shows(members, "问答 "));
    }
}
