/*
 * Checks the legacy ask forum against the stub server. Questions, answers, adoptions and articles
 * are put in through ptb with protobuf requests (1201 ask, 1206 list, 1202 answer, 1204 adopt, 46
 * post article). The screens are then reached by navigation, by IntentForwardUtils or by building
 * the activity with its extras. The tests cover the forum list and its sliding menu (help,
 * sign-in, my questions, rank list), a thread's replies with sending and adopting, a reply whose
 * picture upload fails, and the big-god list.
 */
package com.seldaro.swxf.content;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.manager.UploadImageManager;
import com.seldaro.yxgllib.ui.fragment.AskDetailActivity;
import com.seldaro.yxgllib.ui.fragment.BBSHelpView;
import com.seldaro.yxgllib.ui.fragment.BBSListViewFragment;
import com.seldaro.yxgllib.ui.fragment.BBSReplyListView;
import com.seldaro.yxgllib.ui.fragment.BBSUserListView;
import com.seldaro.yxgllib.ui.fragment.DsShowDetailFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy ask forum: its list and sliding menu, a thread's replies, the rank and big-god lists, the help page. */
public class ForumTest extends ContentTest {

    /** A question of game 13 asked by uid (the forum lists show questions); returns its id. */
    private static int ask(int uid, String content) throws Exception {
        // Posts the question under game 13, then requests the question list screened by user with
        // uid as the only object id. The id returned is that of the first item in that list.
        ptb(1201, CSProto.QuoraAskCS.newBuilder().setBasicParam(as(uid)).setGameId(13).setContent(content).build());
        return CSProto.QuoraGetQuestionListSC.parseFrom(ptb(1206, CSProto.QuoraGetQuestionListCS.newBuilder()
                .setBasicParam(as(uid)).setScreeningMode(CSProto.eScreeningMode.SCREENING_MODE_USER).addObjectIds(uid)
                .build())).getItems(0).getQid();
    }

    /** uid answers question qid; returns the answer's id. */
    private static int answer(int uid, int qid, String content) throws Exception {
        // The answer id comes from the data field of the parsed QuoraAnswerSC reply.
        return CSProto.QuoraAnswerSC.parseFrom(ptb(1202, CSProto.QuoraAnswerCS.newBuilder().setBasicParam(as(uid))
                .setQid(qid).setContent(content).build())).getData().getId();
    }

    @Test
    public void forumListMenuAndSignIn() throws Exception {
        // The nanoTime suffix keeps the question text unique within the shared stub store, so tap
        // and see match this question and not one left by another test.
        String q = "怎么守高台" + System.nanoTime();
        // The question and its answer come from two different someone() users, so the forum list
        // has a reply to show.
        answer(someone(), ask(someone(), q), "守在二楼");
        MainActivity m = startApp(false);
        // 社区 → 问答 → the question → its area → the area's forum group
        click(m, R.id.rel_social);
        ((android.support.v4.view.ViewPager) m.findViewById(R.id.home_view_pager)).setCurrentItem(2);
        // Page 2 of the home pager is the 问答 list, where the seeded question is tapped.
        tap(m, q);
        Activity d = next(m);
        see(d, q);
        click(d, R.id.fromZq);
        Activity zq = next(d);
        tap(zq, "论坛");
        Activity f = next(zq);
        assertTrue(f instanceof BBSListViewFragment);
        // The forum list shows the question's reply as a preview line headed 回复：.
        see(f, "回复：守在二楼");
        tap(f, q);
        assertTrue(next(f) instanceof AskDetailActivity);

        // The help page must load the bundled asset, and that asset must exist and be non-empty.
        click(f, R.id.ivSlidingMenuBBS);
        tap(f, "帮助");
        Activity h = next(f);
        assertTrue(h instanceof BBSHelpView);
        assertEquals("file:///android_asset/ask_sns_guide.html", shadowOf((WebView) h.findViewById(R.id.wv)).getLastLoadedUrl());
        assertTrue(h.getAssets().open("ask_sns_guide.html").read() > 0);

        // The first tap comes before any account exists. After register(f), a second tap does the
        // sign-in, which is checked on the stub store's signDay equalling today's epoch day.
        click(f, R.id.ivSignin);
        register(f);
        click(f, R.id.ivSignin);
        assertTrue(waitFor(() -> server.store.user(me()).signDay == LocalDate.now().toEpochDay(), 15000));
    }

    @Test
    public void myAsksFromMenu() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        String q = "我的提问" + System.nanoTime();
        ask(me(), q);
        // Opens the ask list of game 13 directly, without the navigation used above.
        IntentForwardUtils.gotoAskListActivity(m, 13, BBSListViewFragment.TYPE_PTB);
        Activity f = next(m);
        click(f, R.id.ivSlidingMenuBBS);
        tap(f, "我发起的");
        Activity mine = next(f);
        see(mine, q);
    }

    @Test
    public void threadRepliesReplyAndAdopt() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        String t = "旧版提问" + System.nanoTime();
        // The question is posted with command 46 as an Ask article in block 1311. The answer below
        // points back to it through its father article id.
        int ask = CSProto.PostArticleSC.parseFrom(ptb(46, CSProto.PostArticleCS.newBuilder().setUserId(me()).setGameId(13)
                .setPostType(CSProto.ePostType.E_PostType_Ask).setArticle(CSProto.StForumArticle.newBuilder().setBlockId(1311)
                        .setContent(t)).build())).getArticleId();
        ptb(46, CSProto.PostArticleCS.newBuilder().setUserId(someone()).setPostType(CSProto.ePostType.E_PostType_Answer)
                .setArticle(CSProto.StForumArticle.newBuilder().setFatherArticleId(ask).setContent("先占高台")).build());
        android.content.Intent i = new android.content.Intent(m, BBSReplyListView.class)
                .putExtra(BBSReplyListView.KEY_FATHER_POSTID, ask).putExtra(BBSReplyListView.KEY_GAMEID, 13);
        // The reply list is built directly from an intent that carries the father post id and game
        // id.
        Activity r = Robolectric.buildActivity(BBSReplyListView.class, i).setup().get();
        see(r, t);
        see(r, "先占高台");

        // An empty send is refused with a toast; filling etInput lets the reply through and it
        // shows in the list.
        click(r, R.id.tvInput);
        click(r, R.id.send);
        assertEquals("内容不能为空", toast());
        ((EditText) r.findViewById(R.id.etInput)).setText("补充一下细节");
        click(r, R.id.send);
        see(r, "补充一下细节");

        // Adopting goes through the answer row's more button and the 采纳 item of the top menu,
        // confirmed by the 采纳成功 toast.
        clickInRow(r, "先占高台", R.id.ivMore);
        tapTop("采纳");
        assertTrue(waitFor(() -> toast().equals("采纳成功"), 15000));
    }

    @Test
    public void replyWhosePictureFailsToUploadSaysSo() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        int ask = CSProto.PostArticleSC.parseFrom(ptb(46, CSProto.PostArticleCS.newBuilder().setUserId(me()).setGameId(13)
                .setPostType(CSProto.ePostType.E_PostType_Ask).setArticle(CSProto.StForumArticle.newBuilder().setBlockId(1311)
                        .setContent("求图")).build())).getArticleId();
        Activity r = Robolectric.buildActivity(BBSReplyListView.class, new android.content.Intent(m, BBSReplyListView.class)
                .putExtra(BBSReplyListView.KEY_FATHER_POSTID, ask).putExtra(BBSReplyListView.KEY_GAMEID, 13)).setup().get();
        see(r, "求图");
        click(r, R.id.tvInput);
        ((EditText) r.findViewById(R.id.etInput)).setText("附图一张");
        click(r, R.id.ivPic);
        android.content.Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent()
                .setData(android.net.Uri.fromFile(new java.io.File("src/main/res/drawable/accept_bg.png"))));
        // the upload server refuses a token that has expired
        UploadImageManager.getInstance().setQiniuUploadInfo("stub-ak", "stub-sk", "expired", null);
        click(r, R.id.send);
        assertTrue(waitFor(() -> toast().equals("回答失败"), 15000));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rankListFromMenu() throws Exception {
        // Two questions by asker, each answered by expert and adopted, give expert an adopted
        // count of 2. The rank list shows that count next to 玩家 plus the expert's uid.
        int asker = someone(), expert = someone();
        for (int i = 0; i < 2; i++) {
            int qid = ask(asker, "高台怎么守" + i + System.nanoTime());
            int aid = answer(expert, qid, "卡住视角");
            ptb(1204, CSProto.QuoraAdoptCS.newBuilder().setBasicParam(as(asker)).setQid(qid).setAid(aid).build());
        }
        MainActivity m = startApp(false);
        IntentForwardUtils.gotoAskListActivity(m, 13, BBSListViewFragment.TYPE_PTB);
        Activity f = next(m);
        click(f, R.id.ivSlidingMenuBBS);
        tap(f, "排行榜");
        Activity r = next(f);
        assertTrue(r instanceof BBSUserListView);
        see(r, "玩家" + expert);
        see(r, "被采纳数：2");
    }

    @Test
    public void bigGodList() throws Exception {
        MainActivity m = startApp(false);
        // The big-god list opens from the home title tv_ds_title and shows 大神阿远.
        click(m, R.id.tv_ds_title);
        Activity d = next(m);
        assertTrue(d instanceof DsShowDetailFragment);
        see(d, "大神阿远");
    }
}
