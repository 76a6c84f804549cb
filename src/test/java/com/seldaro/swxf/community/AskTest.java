/*
 * Tests the question-and-answer flow: asking, answering, rewards, adopting, voting and moderation.
 * Setup posts questions and answers through HttpHelper as whichever account is logged in, so the
 * order of register and login calls decides who does what. The UI checks then open screens from
 * the community tab's question page. Several other test classes also use the ask, answer,
 * openQuestion and str helpers. Egg balances are read straight from the stub server's store to
 * check rewards.
 */
package com.seldaro.swxf.community;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import CSProtocol.CSProto;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Q&A: the question feed, questions by reward, question and answer detail, asking. */
public class AskTest extends CommunityTest {

    static String str(int id) {
        // Strings are resolved through the Robolectric application, so the tests compare against
        // the same text the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The logged-in user asks q through the app's request; returns its id, looked up in the newest questions. */
    static int ask(String q, int reward) throws Exception {
        // The question is published as the current login. Its id is then found by an exact content
        // match in the newest-question list of GAME, so q should come from unique().
        call(h -> HttpHelper.publishAsk(h, GAME, reward, null, null, q));
        CSProto.QuoraGetQuestionListSC l = (CSProto.QuoraGetQuestionListSC) call(h -> HttpHelper.getAskFeedList(h,
                CSProto.eScreeningMode.SCREENING_MODE_NEWEST, Collections.singletonList(GAME), CSProto.eSlide.SLIDE_DOWN, null, null));
        for (CSProto.QuestionItem i : l.getItemsList()) {
            if (i.getContent().equals(q)) {
                return i.getQid();
            }
        }
        // This is reached when q is not in the first page of newest questions that the server
        // returned.
        throw new AssertionError("question not listed: " + q);
    }

    /** The logged-in user answers; returns the answer's id. */
    static int answer(int qid, String text) throws Exception {
        // If call returned a failure command instead of a QuoraAnswerSC, this cast throws.
        return ((CSProto.QuoraAnswerSC) call(h -> HttpHelper.answerAsk(h, qid, GAME, null, text))).getData().getId();
    }

    /** From the question tab of a, opens the question showing q. */
    static Activity openQuestion(MainActivity a, String q) throws Exception {
        // Page 2 is the question page. The detail is started from MainActivity, so next(a) builds
        // it.
        View page = community(a, 2);
        assertTrue(shows(page, q));
        tap(page, q);
        Activity d = next(a);
        assertTrue(shows(d, q));
        return d;
    }

    @Test
    public void asksWithPictureRewardAndInvitedExpert() throws Exception {
        MainActivity a = startApp(false);
        // an expert to invite: someone whose answer was adopted
        String expert = register();
        // me() is read before the next register call replaces the login.
        int expertId = me();
        String asker = register();
        // The asker gets exactly the one egg that the reward of 1 needs.
        giveEggs(asker, 1);
        int q0 = ask(unique("谁会守高台"), 1);
        login(expert);
        int a0 = answer(q0, "守在二楼");
        login(asker);
        // Adopting the answer gives expert an adopted answer, so expert appears in the invite list
        // later.
        call(h -> HttpHelper.adoptAnswer(h, q0, a0, expertId, GAME));

        String me = register();
        giveEggs(me, 30);
        View page = community(a, 2);
        a.findViewById(R.id.publish).performClick();
        Activity chooser = next(a);
        chooser.findViewById(R.id.ask_layout).performClick();
        // open keeps the controller because the test returns to this form after the experts
        // screen.
        ActivityController<Activity> c = open(chooser);
        Activity ask = c.get();
        idle(800);
        String q = unique("据点图怎么进攻");
        ((EditText) ask.findViewById(R.id.edtContent)).setText(q);
        ask.findViewById(R.id.addImageBtn).performClick();
        pickPicture(ask);
        GridView eggs = (GridView) ask.findViewById(R.id.selecwanbadan_view);
        eggs.performItemClick(eggs.getChildAt(3), 3, 3); // 10 eggs
        ask.findViewById(R.id.rlInvite).performClick();
        Activity experts = next(ask);
        assertTrue(shows(experts, expert));
        tap(experts, expert);
        experts.findViewById(R.id.tvRight).performClick();
        // A pause and resume lets the form refresh its invite line after the experts screen
        // closes.
        c.pause().resume();
        assertNotNull(find(ask, "已邀请1位专家"));
        ask.findViewById(R.id.publish).performClick();
        assertTrue(toasted(R.string.publish_ask_suc));
        // The user had 30 eggs and offered 10, so 30 − 10 = 20 remain on the server.
        assertEquals(20, server.store.user(me()).info.getGoldCoins());

        Activity d = openQuestion(a, q);
        assertTrue(find(d, "10") != null);
        // The test attached a picture, and the detail's ivPostFirst view must then be visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ivPostFirst).getVisibility());
    }

    @Test
    public void emptyQuestionIsRefusedAndDraftKeepsPictures() throws Exception {
        MainActivity a = startApp(false);
        register();
        community(a, 2);
        a.findViewById(R.id.publish).performClick();
        Activity chooser = next(a);
        chooser.findViewById(R.id.ask_layout).performClick();
        Activity ask = next(chooser);
        idle(800);
        ask.findViewById(R.id.publish).performClick();
        // Publishing with no text is refused with this toast, and the form stays open.
        assertEquals(str(R.string.ask_error_empty), toast());
        assertFalse(ask.isFinishing());
        ask.findViewById(R.id.addImageBtn).performClick();
        pickPicture(ask);
        // This deletes the only picture, so the form is empty again.
        ask.findViewById(R.id.ivImageDel1).performClick();
        ask.onBackPressed(); // the deleted picture leaves nothing to keep: no draft prompt
        assertTrue(ask.isFinishing());

        // a draft whose first picture was deleted comes back with the second one first
        chooser.findViewById(R.id.ask_layout).performClick();
        ask = next(chooser);
        ((EditText) ask.findViewById(R.id.edtContent)).setText("草稿里的问题");
        for (int i = 0; i < 2; i++) {
            ask.findViewById(R.id.addImageBtn).performClick();
            pickPicture(ask);
        }
        // The second picture's tag is kept so the test can check it moves into the first slot
        // after the first picture is deleted.
        Object second = ask.findViewById(R.id.ivImage2).getTag();
        ask.findViewById(R.id.ivImageDel1).performClick();
        ask.onBackPressed();
        // Saving the draft is what brings the text and the remaining picture back on the next
        // open.
        tapDialog(str(R.string.publish_save_draft));
        chooser.findViewById(R.id.ask_layout).performClick();
        Activity again = next(chooser);
        idle(300);
        // The deleted first picture left the second one as the draft's first.
        assertEquals(second, again.findViewById(R.id.ivImage1).getTag());
        assertTrue(shows(again, "草稿里的问题"));
    }

    @Test
    public void opensQuestionWithItsAnswers() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("新英雄强不强");
        int qid = ask(q, 0);
        // A second account answers, so the answer comes from someone other than the asker.
        register();
        answer(qid, "前期很强");
        Activity d = openQuestion(a, q);
        assertTrue(shows(d, "前期很强"));
    }

    @Test
    public void browsesQuestionsByReward() throws Exception {
        MainActivity a = startApp(false);
        String asker = register();
        // 50 eggs exactly cover the 50-egg reward.
        giveEggs(asker, 50);
        String q = unique("高台怎么上");
        ask(q, 50);
        View page = community(a, 2);
        assertTrue(shows(page, q));
        // offerReward on a row opens the list of questions with that reward.
        row(page, q).findViewById(R.id.offerReward).performClick();
        Activity r = next(a);
        assertTrue(shows(r, "50"));
        assertTrue(shows(r, q));
    }

    @Test
    public void nextPageByRewardKeepsTheReward() throws Exception {
        MainActivity a = startApp(false);
        String asker = register();
        // 1101 = 1 for the other question + 11 × 100 for the rest.
        giveEggs(asker, 1101);
        String other = unique("一个蛋的旧问题");
        ask(other, 1);
        String q = unique("百蛋问题");
        for (int i = 0; i < 11; i++) {
            // The newest of these eleven is -10, and -0 is the oldest.
            ask(q + "-" + i, 100);
        }
        View page = community(a, 2);
        assertTrue(shows(page, q + "-10"));
        row(page, q + "-10").findViewById(R.id.offerReward).performClick();
        Activity r = next(a);
        View list = r.getWindow().getDecorView();
        // The test expects the first page to reach -1 and only the next page to bring in -0.
        assertTrue(listed(list, q + "-1"));
        ((MessagePage) find(list, MessagePage.class)).performLoadMore(); // the reader pulls up at the end
        assertTrue(listed(list, q + "-0"));
        // other has a reward of 1, so it must not appear among the 100-egg pages.
        assertFalse(rows(list).contains(other));
    }

    @Test
    public void answersWithPicture() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("双坦阵容怎么配");
        ask(q, 0);
        register();
        Activity d = openQuestion(a, q);
        // tvInput opens the reply box that holds etInput and send.
        d.findViewById(R.id.tvInput).performClick();
        ((EditText) d.findViewById(R.id.etInput)).setText("坦克加奶妈");
        d.findViewById(R.id.ivPic).performClick();
        pickPicture(d);
        d.findViewById(R.id.send).performClick();
        assertTrue(toasted(R.string.bbs_reply_suc));
        ((EditText) d.findViewById(R.id.etInput)).setText("再加个射手");
        d.findViewById(R.id.send).performClick();
        // Two replies were sent, so the count reads 2.
        assertTrue(waitFor(() -> "2".equals(((TextView) d.findViewById(R.id.commentNum)).getText().toString()), WAIT));

        // A fresh detail is opened to check that the answer and its picture came back from the
        // server.
        Activity again = openQuestion(a, q);
        assertTrue(shows(again, "坦克加奶妈"));
        assertEquals(View.VISIBLE, row(again.getWindow().getDecorView(), "坦克加奶妈").findViewById(R.id.image).getVisibility());
    }

    @Test
    public void adoptsAnswerAndPaysReward() throws Exception {
        MainActivity a = startApp(false);
        String asker = register();
        giveEggs(asker, 5);
        String q = unique("怎么刷经验");
        int qid = ask(q, 5);
        register();
        // The answerer's id is kept to read their balance after the login switches back.
        int answerer = me();
        answer(qid, "多打排位");
        // Adopting is done as the asker, who posted the reward.
        login(asker);
        Activity d = openQuestion(a, q);
        assertTrue(shows(d, "多打排位"));
        // the adopt control follows the question's own reply; when the answers came first a pull-down shows it
        if (!waitFor(() -> d.findViewById(R.id.rel_accpet).isShown(), 3000)) {
            ((MessagePage) find(d.getWindow().getDecorView(), MessagePage.class)).performRefresh();
        }
        assertTrue(waitFor(() -> d.findViewById(R.id.rel_accpet).isShown(), WAIT));
        d.findViewById(R.id.rel_support).performClick();
        assertTrue(toasted(R.string.article_support_suc));
        d.findViewById(R.id.rel_accpet).performClick();
        assertTrue(toasted(R.string.bbs_reply_caina_suc));
        assertTrue(d.findViewById(R.id.rel_support).isSelected()); // adopting keeps the like
        // The assertion expects the answerer's balance to equal the 5-egg reward.
        assertEquals(5, server.store.user(answerer).info.getGoldCoins());
    }

    @Test
    public void votesForAnswer() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("哪个英雄好上手");
        int qid = ask(q, 0);
        register();
        answer(qid, "先玩步枪兵");
        // A third account votes, so the vote comes from someone other than the asker and the
        // answerer.
        register();
        Activity d = openQuestion(a, q);
        assertTrue(shows(d, "先玩步枪兵"));
        d.findViewById(R.id.rel_support).performClick();
        assertTrue(toasted(R.string.article_support_suc));
        // The count reads 1 because this is the only vote on the answer.
        assertEquals("1", ((TextView) d.findViewById(R.id.supportNum)).getText().toString());
    }

    @Test
    public void opensAnswerAndComments() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("地图哪里有补给");
        int qid = ask(q, 0);
        register();
        answer(qid, "中路右侧");
        register();
        Activity d = openQuestion(a, q);
        assertTrue(shows(d, "中路右侧"));
        // Tapping the answer text opens the answer's own detail screen.
        tap(d, "中路右侧");
        Activity ans = next(d);
        assertTrue(shows(ans, "中路右侧"));
        ans.findViewById(R.id.tvInput).performClick();
        ((EditText) ans.findViewById(R.id.etInput)).setText("谢谢指路");
        ans.findViewById(R.id.send).performClick();
        assertTrue(toasted(R.string.bbs_reply_suc));
        assertTrue(shows(ans, "谢谢指路"));
    }

    @Test
    public void stewardMarksEliteSilencesAndDeletes() throws Exception {
        MainActivity a = startApp(false);
        register();
        // The asker's id is kept because the next register call switches the login to the host.
        int asker = me();
        String q = unique("开局买什么");
        ask(q, 0);
        String host = register();
        // Holding the host position is what makes managerAction offer moderation.
        becomeHost(host);
        Activity d = openQuestion(a, q);
        d.findViewById(R.id.managerAction).performClick();
        tapDialog("加精");
        tapDialog("5玩吧蛋");
        assertTrue(toasted(R.string.add_jing_suc));
        // The chosen 5-egg option is paid to the asker when the question is marked elite.
        assertEquals(5, server.store.user(asker).info.getGoldCoins());

        d.findViewById(R.id.managerAction).performClick();
        tapDialog("禁言");
        tapDialog("1小时");
        confirm();
        assertTrue(toasted(R.string.silence_user_suc));

        d.findViewById(R.id.managerAction).performClick();
        tapDialog("删帖");
        confirm();
        assertTrue(toasted(R.string.dalete_post_suc));
        // Deleting the question closes its detail screen.
        assertTrue(d.isFinishing());
    }
}
