/*
 * Tests the message centre across two accounts. One account publishes a topic; a second account
 * comments on it, likes it and follows its author through HttpHelper calls; then the test signs
 * back into the first account to read the tabs. reply() turns a request into the server's
 * response, which is how the topic id is obtained without going through the UI. The notice tests
 * call newPhone() first. They read AppEngine's message-centre list alongside the screen to check
 * read marks and duplicates.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.fragment.CommunityDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.stream.Collectors;

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre's three tabs (open, delete), its badge, and the old platform notices. Pushes: StartTest. */
public class MessageCenterTest extends UserBase {

    @Test
    public void tabsShowWhatOthersDidOpenAndDelete() throws Exception {
        MainActivity a = mine();
        String author = register(a);
        final int authorId = AppEngine.getInstance().getSettings().getUserId();
        String t = unique("话题");
        publish(t);
        // Asks for the author's own topic list, sliding down, and takes the id of the first item
        // as the post just published.
        final int tid = ((CSProto.CommunityGetTopicListSC) reply(h -> HttpHelper.getUserCenterTopicTieList(h, CSProto.eSlide.SLIDE_DOWN,
                CSProto.eScreeningMode.SCREENING_MODE_USER, Collections.singletonList(authorId), null, null))).getItems(0).getTid();
        register(a);
        String fan = AppEngine.getInstance().getSettings().getUserName();
        // These three calls go through the common handler without waiting for replies; the idle
        // below gives them time before the account switch.
        HttpHelper.publishCommunityPost(AppEngine.getInstance().getCommonHandler(), tid, null, "评论" + t);
        HttpHelper.sendCommunityLike(AppEngine.getInstance().getCommonHandler(), tid);
        HttpHelper.followUser(AppEngine.getInstance().getCommonHandler(), authorId, true);
        idle(1000);
        // author holds the first account's email, so this signs back into the account that
        // received the comment, like and follow.
        login(a, author, PWD);
        assertTrue(waitText(a, author.split("@")[0]));
        tap(a, R.id.tvMineMsg);
        Activity mc = next(a);
        assertTrue(waitText(mc, "评论" + t));
        tapRow(mc, "评论" + t);
        Intent d = shadowOf(mc).getNextStartedActivity();
        assertEquals(CommunityDetailFragment.class.getName(), d.getComponent().getClassName());
        // 长按删除
        View row = row(mc.getWindow().getDecorView(), "评论" + t);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        // The long-click listener is called directly with the row's position and id, standing in
        // for a long press on the row.
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        idle(200);
        // Clicking item 0 of the dialog must remove the comment from the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(1000);
        assertFalse(screen(mc).contains("评论" + t));
        // Tapping linetwo and then linethree moves to the third tab, where the second account's
        // follow appears as "<name> 关注了你".
        tap(mc, R.id.linetwo);
        tap(mc, R.id.linethree);
        assertTrue(waitText(mc, fan + " 关注了你"));
    }

    @Test
    public void mineShowsBadgeUntilOpened() throws Exception {
        newPhone();
        MainActivity a = mine();
        register(a);
        a = mine();
        // Reopening Mine shows a count of 3 next to the message centre label, and opening the
        // centre removes the count along with its bracket.
        assertTrue(waitText(a, str(R.string.mine_msg_center) + " (3)"));
        tap(a, R.id.tvMineMsg);
        idle(300);
        assertFalse(screen(a).contains(str(R.string.mine_msg_center) + " ("));
    }

    @Test
    public void oldPlatformNotices() throws Exception {
        newPhone();
        MainActivity a = mine();
        register(a);
        a.getSlidingMenu().showMenu();
        tap(a.getSlidingMenu().findViewById(R.id.btnMsgCenter));
        assertTrue(waitText(a, "1.2 版本更新说明"));
        tap(row(a.getWindow().getDecorView(), "1.2 版本更新说明").findViewById(R.id.llContainer));
        idle(700);
        assertTrue(AppEngine.getInstance().getMessageCenterManager().getList().stream()
                .anyMatch(n -> n.getObjStrVal().equals("1.2 版本更新说明") && n.getUMark() == 1));
        // opened again: the server sends nothing new, the opened notice is listed once and stays read
        tap(a, R.id.imgBack);
        a.getSlidingMenu().showMenu();
        tap(a.getSlidingMenu().findViewById(R.id.btnMsgCenter));
        idle(1000);
        // The marks for this title must be exactly [1], meaning a single entry that is still
        // marked.
        assertEquals(Collections.singletonList(1), AppEngine.getInstance().getMessageCenterManager().getList().stream()
                .filter(n -> n.getObjStrVal().equals("1.2 版本更新说明")).map(n -> n.getUMark()).collect(Collectors.toList()));
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
        // the occurrences. For example, "a1.2 版本更新说明" splits into ["a", ""], giving 1.
        assertEquals(1, screen(a).split("1.2 版本更新说明", -1).length - 1);
        tap(a, R.id.tvMarkRead);
        assertTrue(toast(str(R.string.all_marked_as_readed)));
        // a second account on the same phone: the phone's notices, each listed once
        tap(a, R.id.imgBack);
        register(a);
        a.getSlidingMenu().showMenu();
        tap(a.getSlidingMenu().findViewById(R.id.btnMsgCenter));
        idle(1000);
        // Each of the phone's notices must appear once in the new account's list, not once per
        // account.
        for (String notice : new String[] {"据点图进攻站位：先控高台，再分两路包夹", "春季赛开赛公告", "1.2 版本更新说明"}) {
            assertEquals(notice, 1, AppEngine.getInstance().getMessageCenterManager().getList().stream()
                    .filter(n -> n.getObjStrVal().equals(notice)).count());
        }
    }
}
