/*
 * Covers picture guides. One test reaches a seeded blueprint through the message center, then
 * likes it and comments on it; it confirms the like on the server by reading the feed back through
 * bluePrint. The other opens the feed and the publish form as fragments, checks the minimum
 * length, and attaches a picture through the picker result before publishing.
 */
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

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture guides (blueprints): a blueprint's detail from its notice, with like and comments; the feed, publishing one. */
public class BluePrintTest extends ContentTest {
    /**
     * This relative path is resolved against the directory the tests run in.
     */
    private static final String PICTURE = "src/main/res/drawable/accept_bg.png";
    /** the seeded blueprint, which a platform notice names */
    private static final String SEEDED = "据点图进攻站位：先控高台，再分两路包夹";

    @Test
    public void noticeOpensDetailWithLikeAndComments() throws Exception {
        newPhone();
        MainActivity m = startApp(false);
        register(login(m));
        // The message center button sits in the sliding menu, so the menu is shown first.
        m.getSlidingMenu().showMenu();
        m.findViewById(R.id.btnMsgCenter).performClick();
        tap(m, SEEDED);
        see(m, "图解详情");
        see(m, "/0");
        click(m, R.id.lin_support);
        see(m, "/1");
        // The on-screen count is not enough, so the test polls the served feed until the article's
        // like count is 1.
        assertTrue(waitFor(() -> bluePrint(SEEDED).getGoodNum() == 1, 15000));

        click(m, R.id.etComment);
        click(m, R.id.send);
        assertEquals("评论内容不能为空", toast());
        ((EditText) m.findViewById(R.id.inputcomment)).setText("站位很清楚");
        click(m, R.id.send);
        see(m, "站位很清楚");
        ((EditText) m.findViewById(R.id.inputcomment)).setText("出售代练");
        click(m, R.id.send);
        // A comment containing a sensitive word is rejected with a toast, and the count stays at
        // one comment.
        assertTrue(waitFor(() -> toast().equals("内容含有敏感词"), 15000));
        see(m, "评论(1)");
    }

    /** The blueprint as the feed serves it. */
    private static CSProto.StForumArticle bluePrint(String content) throws Exception {
        // ptb's reply bytes are parsed as the list response, and the first article whose content
        // matches exactly is returned; null means no match, and the caller then dereferences it.
        for (CSProto.StForumArticle a : CSProto.GetArticlesListByBlockIdSC.parseFrom(ptb(43, CSProto.GetArticlesListByBlockIdCS
                .newBuilder().setBlockId(1312).setGameId(13).setBGetNewerPage(true).build())).getForumTopicArticlesList()) {
            if (a.getContent().equals(content)) {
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
        // Content shorter than five characters is refused with a toast before any upload.
        assertEquals("内容至少5个字", toast());

        // A number below 100000 makes the title unlikely to match an earlier post, so see can find
        // this one.
        String t = "据点进攻路线" + (System.nanoTime() % 100000);
        content.setText(t);
        // The picker was already started for a result; answering RESULT_OK with a file URI
        // attaches the picture before publishing.
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PICTURE))));
        page.findViewById(R.id.publish).performClick();
        assertTrue(waitFor(() -> toast().equals("图解发布成功"), 15000));
        see(m, t);
    }
}
