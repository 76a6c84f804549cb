/*
 * Checks rules of core classes directly, mostly without any screen. These are event delivery to
 * registered listeners on the UI thread, the Base64 alphabet and line breaking, draft replacement
 * and deletion by type, like lookup by user and post pair, the database upgrade that recreates
 * cache tables, and HTTP GET against the stub file server.
 */
package com.seldaro.swxf.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;

import com.seldaro.common.Base64Coder;
import com.seldaro.swxf.AppTest;
import com.seldaro.yxgl.communication.HttpClientExecutor;
import com.seldaro.yxgl.data.BBSZanDataManager;
import com.seldaro.yxgl.data.DBHelper;
import com.seldaro.yxgl.data.DraftData;
import com.seldaro.yxgl.data.DraftDataMananger;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.EventController;
import com.seldaro.yxgl.event.EventDispatcher;
import com.seldaro.yxgl.event.listener.UIEventListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules of the core classes that the jobs rest on. */
public class CoreRulesTest extends AppTest {

    @Test
    public void eventReachesOnlyItsListenersOnTheUiThread() throws Exception {
        startApp(false);
        final List<String> got = new ArrayList<String>();
        // Each delivery records what, arg1 and whether it ran on the main looper, so one string
        // checks the id, the payload and the thread.
        UIEventListener mine = msg -> got.add(msg.what + ":" + msg.arg1 + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        UIEventListener other = msg -> got.add("other");
        EventController c = AppEngine.getInstance().getEventController();
        c.addUIEventListener(990001, mine);
        c.addUIEventListener(990002, other);
        // The message is sent from a background thread. After join nothing has been delivered yet,
        // because delivery waits on the main looper that idle(100) then runs.
        Thread t = new Thread(() -> {
            EventDispatcher d = AppEngine.getInstance().getEventDispatcher();
            Message m = d.obtainMessage(990001);
            m.arg1 = 7;
            d.dispatchMessage(m);
        });
        t.start();
        t.join();
        assertTrue(got.isEmpty());
        idle(100);
        // Only the listener for 990001 was called, once, with arg1 7 and on the main thread.
        assertEquals(Collections.singletonList("990001:7:true"), got);
        // Removing both listeners keeps them from seeing events in later tests.
        c.removeUIEventListener(990001, mine);
        c.removeUIEventListener(990002, other);
    }

    @Test
    public void base64KeepsPlusAndSlashWithoutLineBreaks() {
        // 60 bytes encode to 80 characters without padding, which is longer than a 76-character
        // MIME line, so a line-breaking encoder would insert a newline. FF FB FB splits into the
        // six-bit groups 63 63 47 59, giving //v7. Each following FB FB FB gives 62 63 47 59,
        // which is +/v7 and supplies the +.
        byte[] b = new byte[60];
        Arrays.fill(b, (byte) 0xFB);
        b[0] = (byte) 0xFF;
        String s = new String(Base64Coder.encode(b));
        assertTrue(s, s.startsWith("//v7") && s.contains("+") && !s.contains("\n"));
        assertArrayEquals(b, Base64Coder.decode(s));
    }

    @Test
    public void draftSaveReplacesLoadsAndDeletes() throws Exception {
        startApp(false);
        DraftDataMananger d = DraftDataMananger.getInstance();
        // Both community drafts have the same type, so the second replaces the first; the ASK
        // draft is kept apart.
        d.saveDraftBeforeDel(new DraftData(DraftData.DRAFT_TYPE_PUBLISH_COMMUNITY, "旧标题", "旧内容", null, 13, 0));
        d.saveDraftBeforeDel(new DraftData(DraftData.DRAFT_TYPE_PUBLISH_COMMUNITY, "标题", "内容",
                Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), 13, 5));
        d.saveDraftBeforeDel(new DraftData(DraftData.DRAFT_TYPE_ASK, "问题", "问答内容", null, 13, 0));
        DraftData got = d.getDraftDataByType(DraftData.DRAFT_TYPE_PUBLISH_COMMUNITY);
        assertEquals("标题", got.mDraftTitle);
        assertEquals("内容", got.mDraftContent);
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), got.mLocalImagePath);
        assertEquals(13, got.mSelectedGameId);
        assertEquals(5, got.mObjectId);
        // Deleting by type removes only that type's draft, and a missing draft reads back as null.
        d.deleteDraftByType(DraftData.DRAFT_TYPE_PUBLISH_COMMUNITY);
        assertNull(d.getDraftDataByType(DraftData.DRAFT_TYPE_PUBLISH_COMMUNITY));
        assertNotNull(d.getDraftDataByType(DraftData.DRAFT_TYPE_ASK));
    }

    @Test
    public void likeOfOnePairIsNotTakenForAnotherWithTheSameDigits() throws Exception {
        startApp(false);
        BBSZanDataManager z = AppEngine.getInstance().getBBSZanDataManager();
        // Joining the two numbers as digits would give 12345 for both (1, 2345) and (12, 345). The
        // like must still be found only for the pair that was added.
        z.add(1, 2345);
        assertTrue(z.isHaveZan(1, 2345));
        assertFalse(z.isHaveZan(12, 345));
    }

    @Test
    public void upgradeMakesTheCacheTablesThatOnlyNewInstallsHad() {
        Context c = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DBHelper(c).getDB();
        // an install that reached version 23 by upgrades, which never made these two tables
        db.execSQL("DROP TABLE tb_dcache");
        db.execSQL("DROP TABLE tb_ginfo");
        db.setVersion(23);
        db.close();
        db = new DBHelper(c).getDB();
        db.query("tb_dcache", null, null, null, null, null, null).close();
        db.query("tb_ginfo", null, null, null, null, null, null).close();
        db.close();
    }

    @Test
    public void httpGetReturnsBodyAndThrowsOnErrorStatus() throws Exception {
        byte[] body = "正文".getBytes("UTF-8");
        // Files put into server.files are served under img.example/files/, so the first GET
        // returns the body bytes unchanged.
        server.files.put("core/body.txt", body);
        assertArrayEquals(body, HttpClientExecutor.getInstance().executeGet("http://img.example/files/core/body.txt", 1));
        try {
            // A path with no stored file must raise HttpExecutorException and must not return a
            // body.
            HttpClientExecutor.getInstance().executeGet("http://img.example/files/core/none.txt", 1);
            fail("404 gave a body");
        } catch (HttpClientExecutor.HttpExecutorException e) {
            // GetTask answers the caller with an error message
        }
    }
}
