package com.seldaro.swxf.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.ui.fragment.BluePrintFragment;
import com.seldaro.yxgllib.ui.fragment.PublishBluePrintFragment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture guides (blueprints): the feed, a blueprint's detail with like and comments, publishing one. */
public class BluePrintTest extends ContentTest {
    private static final String PICTURE = "src/main/res/drawable/accept_bg.png";

    /** A blueprint of game 13 (block 1312) with one picture, posted by uid; returns its id. */
    private static int blueprint(int uid, String content) throws Exception {
        int id = CSProto.PostArticleSC.parseFrom(ptb(46, CSProto.PostArticleCS.newBuilder().setUserId(uid).setGameId(13)
                .setPostType(CSProto.ePostType.E_PostType_Ask).setPicCount(1)
                .setArticle(CSProto.StForumArticle.newBuilder().setBlockId(1312).setContent(content)).build())).getArticleId();
        ptb(47, CSProto.UploadPicToArticleCS.newBuilder().setUserId(uid).setArticleId(id).setPosition(1).setWidth(40).setHeight(40)
                .setPicData(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(PICTURE)))).build());
        return id;
    }

    @Test
    public void feedOpensDetailWithLikeAndComments() throws Exception {
        String t = "高台站位图" + System.nanoTime();
        int id = blueprint(someone(), t);
        MainActivity m = startApp(false);
        register(login(m));
        m.startFragment(new BluePrintFragment(), null);
        tap(m, t);
        see(m, "图解详情");
        see(m, "/0");
        click(m, R.id.lin_support);
        see(m, "/1");
        assertTrue(waitFor(() -> bluePrint(id).getGoodNum() == 1, 15000));

        click(m, R.id.etComment);
        click(m, R.id.send);
        assertEquals("评论内容不能为空", toast());
        ((EditText) m.findViewById(R.id.inputcomment)).setText("站位很清楚");
        click(m, R.id.send);
        see(m, "站位很清楚");
        ((EditText) m.findViewById(R.id.inputcomment)).setText("出售代练");
        click(m, R.id.send);
        assertTrue(waitFor(() -> toast().equals("内容含有敏感词"), 15000));
        see(m, "评论(1)");
    }

    /** The blueprint as the feed serves it. */
    private static CSProto.StForumArticle bluePrint(int id) throws Exception {
        for (CSProto.StForumArticle a : CSProto.GetArticlesListByBlockIdSC.parseFrom(ptb(43, CSProto.GetArticlesListByBlockIdCS
                .newBuilder().setBlockId(1312).setGameId(13).setBGetNewerPage(true).build())).getForumTopicArticlesList()) {
            if (a.getArticleId() == id) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void publishesAndTooShortRefused() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        m.startFragment(new BluePrintFragment(), null);
        idle(1000);
        m.startFragment(new PublishBluePrintFragment(), null);
        idle(1000);
        View page = top(m);
        EditText content = (EditText) page.findViewById(R.id.content);
        content.setText("太短");
        page.findViewById(R.id.publish).performClick();
        assertEquals("内容至少5个字", toast());

        String t = "据点进攻路线" + (System.nanoTime() % 100000);
        content.setText(t);
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
        page.findViewById(R.id.publish).performClick();
        assertTrue(waitFor(() -> toast().equals("图解发布成功"), 15000));
        see(m, t);
    }
}
