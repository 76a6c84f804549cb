/*
 * Tests the ranking and user-list screens for game 13. Each test first sets up server state,
 * either by editing a stored user's groups directly or by sending questions and answers through
 * HttpHelper and reply(). It then opens the screen and waits for the expected name. The
 * adopted-answer test switches accounts twice, so each id is read right after its register, before
 * the next account replaces it.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.content.Intent;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.fragment.BBSUserListView;
import com.seldaro.yxgllib.ui.fragment.UserCenterFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import java.util.Collections;

import CSProtocol.CSProto;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Active users/experts ranking, most-adopted ranking, expert and celebrity lists. */
public class RankingTest extends UserBase {

    @Test
    public void activeRankingTabsAndUserCentre() throws Exception {
        MainActivity a = mine();
        register(a);
        User me = server.store.user(AppEngine.getInstance().getSettings().getUserId());
        // Adds the expert group straight to the server record, so the user can also appear on the
        // tab opened below.
        me.info.addGroups(CSProto.eAdvancedGroup.ADVANCED_GROUP_EXPERT);
        publish(unique("活跃"));
        // The account publishes a post before the active ranking opens, and must then appear in it
        // by name.
        IntentForwardUtils.gotoActiveRankingActivity(a, 13, 2);
        Activity r = next(a);
        assertTrue(waitText(r, me.info.getUserName()));
        tap(r, R.id.linetwo);
        idle(1000);
        // Tapping the row must open the user centre with this user's id in the userId extra.
        tapRow(r, me.info.getUserName());
        Intent c = shadowOf(r).getNextStartedActivity();
        assertEquals(UserCenterFragment.class.getName(), c.getComponent().getClassName());
        assertEquals(me.id, c.getIntExtra("userId", 0));
    }

    @Test
    public void adoptedRankingListsAdoptedAnswerer() throws Exception {
        MainActivity a = mine();
        final String asker = register(a);
        final int askerId = AppEngine.getInstance().getSettings().getUserId();
        final String q = unique("问");
        HttpHelper.publishAsk(AppEngine.getInstance().getCommonHandler(), 13, 0, null, null, q);
        idle(500);
        // Fetches the asker's own questions, sliding down, to learn the id of the one just
        // published.
        final CSProto.QuoraGetQuestionListSC list = (CSProto.QuoraGetQuestionListSC) reply(h -> HttpHelper.getAskFeedList(h,
                CSProto.eScreeningMode.SCREENING_MODE_USER, Collections.singletonList(askerId), CSProto.eSlide.SLIDE_DOWN, null, null));
        final int qid = list.getItems(0).getQid();
        register(a);
        String answerer = AppEngine.getInstance().getSettings().getUserName();
        final int answererId = AppEngine.getInstance().getSettings().getUserId();
        // Answers as the second account; the reply carries the answer id that adoptAnswer needs.
        final CSProto.QuoraAnswerSC ans = (CSProto.QuoraAnswerSC) reply(h -> HttpHelper.answerAsk(h, qid, 13, null, "答" + q));
        login(a, asker, PWD);
        assertTrue(waitText(a, asker.split("@")[0]));
        // Adopts the answer after signing back in as the asker; Succ confirms the server accepted
        // it before the ranking opens.
        assertEquals(CSProto.eCommRet.Succ, ((CSProto.QuoraAdoptSC) reply(h -> HttpHelper.adoptAnswer(h, qid, ans.getData().getId(), answererId, 13))).getRet());
        IntentForwardUtils.gotoAcceptRankingActivity(a, 13, "星域先锋");
        Activity r = next(a);
        assertTrue(waitText(r, answerer));
    }

    private Activity list(MainActivity a, int type) throws Exception {
        // type picks the list, TYPE_ZHUANJIA or TYPE_MINGREN, and build() creates the activity
        // straight from this intent.
        Intent i = new Intent(a, BBSUserListView.class).putExtra("game_id", 13).putExtra("type", type).putExtra("checkbox", false);
        return build(BBSUserListView.class, i);
    }

    @Test
    public void expertAndCelebrityLists() throws Exception {
        MainActivity a = startApp(false);
        User expert = someone("专家");
        // Gives the user both the advanced expert group and an expert forum group for game 13,
        // labelled 据点图专家.
        expert.info.addGroups(CSProto.eAdvancedGroup.ADVANCED_GROUP_EXPERT).addUserGroups(CSProto.StForumUserGroup.newBuilder()
                .setUserGroupId(CSProto.eForumGroupType.E_ForumGroupType_Expert.getNumber()).setGameId(13).setSave2("据点图专家"));
        Activity l = list(a, BBSUserListView.TYPE_ZHUANJIA);
        assertTrue(waitText(l, expert.info.getUserName()));
        // 大神阿远 must show only in the celebrity list, so the two types give different lists.
        assertTrue(!screen(l).contains("大神阿远"));
        l = list(a, BBSUserListView.TYPE_MINGREN);
        assertTrue(waitText(l, "大神阿远"));
    }
}
