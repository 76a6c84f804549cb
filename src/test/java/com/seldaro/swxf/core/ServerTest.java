/*
 * Runs one round trip through the test server using only client requests: default login, creating
 * a tag, publishing a post with it, then listing the newest posts of game 13. Every call goes
 * through ProtocolTest.reply, so each step waits for the previous reply, and later requests use
 * values the server returned.
 */
package com.seldaro.swxf.core;

import android.os.Message;

import com.seldaro.swxf.AppTest;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;

import org.junit.Test;

import java.util.Collections;

import CSProtocol.CSProto;

import static com.seldaro.swxf.core.ProtocolTest.reply;
import static org.junit.Assert.assertEquals;

/** The stand-in server answers the client's own requests from what was sent before. */
public class ServerTest extends AppTest {

    @Test
    public void loginPublishAndListGetsBackThePost() throws Exception {
        startApp(false);
        CSProto.DefaultLoginSC login = (CSProto.DefaultLoginSC) reply(h -> HttpHelper.defaultLogin(h)).obj;
        assertEquals(CSProto.eCommRet.Succ, login.getRet());
        final int uid = login.getUserId();
        // The client stored the same user id that the server returned, so later requests are made
        // as this user.
        assertEquals(AppEngine.getInstance().getSettings().getUserId(), uid);

        // The new tag's id, as assigned by the server, is the one the post is published with.
        final int tag = ((CSProto.AdditiveNewTagSC) reply(h -> HttpHelper.createTag(h, "开荒", 13)).obj).getData().getId();
        // The nanoTime suffix makes the title unique, so the first item in the newest list can
        // only be this post.
        final String title = "据点图开荒 " + System.nanoTime();
        Message m = reply(h -> HttpHelper.publishTie(h, 13, null, Collections.singletonList(tag), null, title, "先控高台"));
        assertEquals(CSProto.eCommRet.Succ, ((CSProto.CommunityPublishSC) m.obj).getRet());

        CSProto.CommunityGetTopicListSC list = (CSProto.CommunityGetTopicListSC) reply(h -> HttpHelper.getTopicTieList(h,
                CSProto.eSlide.SLIDE_DOWN, CSProto.eScreeningMode.SCREENING_MODE_NEWEST, Collections.singletonList(13),
                null, null)).obj;
        // Newest first: the post just published must be item 0, with the author from login and the
        // tag created above.
        CSProto.TopicItem first = list.getItems(0);
        assertEquals(title, first.getTitle());
        assertEquals(uid, first.getUserInfo().getUserId());
        assertEquals("开荒", first.getTags(0).getName());
    }
}
