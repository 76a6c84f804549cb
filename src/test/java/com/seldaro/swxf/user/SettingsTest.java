/*
 * Drives the settings screen from the mine tab, the feedback screen from the sliding menu, the
 * share screen, and collecting a topic. Each test runs the real activities through the UserBase
 * helpers and checks toasts and the stub server's state. Tests start with mine() or
 * startApp(false), and settings() opens the settings activity named by the intent the tap starts.
 * Server-side effects are read from server fields such as the account's feedback list, or fetched
 * with reply().
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.communication.task.SCparser;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings (image cache, about), feedback, share (the SDK stand-ins report not available) and collect. Logout: LoginTest. */
public class SettingsTest extends UserBase {

    /**
     * Taps the settings entry and builds the activity its started intent names; the caller must
     * already be on the mine tab, which is why tests call mine() first.
     */
    private Activity settings(MainActivity a) throws Exception {
        tap(a, R.id.tvMineSetting);
        return next(a);
    }

    @Test
    public void clearsImageCache() throws Exception {
        MainActivity a = mine();
        // Puts one 4096-byte entry into the disk cache before settings opens, so the shown cache
        // size has a known value.
        ImageLoader.getInstance().getDiskCache().save("http://img.example/files/x.png", new ByteArrayInputStream(new byte[4096]), null);
        final Activity s = settings(a);
        final TextView size = (TextView) s.findViewById(R.id.currentCache);
        // The size label is filled in after the screen starts, so the test waits up to five
        // seconds. The expected text comes from the same CommonUtils formatter so the units match.
        assertTrue(waitFor(() -> size.getText().toString().equals(CommonUtils.getImageSizeText(s, 4096)), 5000));
        tap(s, R.id.rlClearCache);
        assertTrue(toast(str(R.string.clear_image_cache_suc)));
        // After clearing, the label must show the formatting of 0 bytes, and the cached file must
        // no longer exist.
        assertEquals(CommonUtils.getImageSizeText(s, 0), size.getText().toString());
        assertFalse(ImageLoader.getInstance().getDiskCache().get("http://img.example/files/x.png").exists());
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        MainActivity a = mine();
        Activity s = settings(a);
        tap(s, R.id.rlAbout);
        Activity about = next(s);
        // The expected line is the about_ver template with its {ver} placeholder replaced by the
        // version name from the package manager.
        PackageInfo pi = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
        assertTrue(screen(about).contains(str(R.string.about_ver).replace("{ver}", pi.versionName)));
    }

    @Test
    public void feedbackRefusesEmptyThenSends() throws Exception {
        MainActivity a = startApp(false);
        // Count taken before any tap, so later checks measure only this test's submissions.
        int sent = server.account.feedbacks.size();
        a.getSlidingMenu().showMenu();
        tap(a.getSlidingMenu().findViewById(R.id.suggestionBtn));
        Activity f = next(a);
        // Sending with both fields empty must be refused with a toast.
        tap(f, R.id.tvRight);
        assertTrue(toast(str(R.string.feedback_nodata)));
        // Gives a request half a second to reach the server, if one had been sent, before the
        // count is compared.
        idle(500);
        assertEquals(sent, server.account.feedbacks.size());
        // unique() appends a time-based suffix, so the opinion matched on the server belongs to
        // this send.
        String text = unique("建议");
        type(f, R.id.etFeedbackContent, text);
        type(f, R.id.etFeedbackQQ, "12345678");
        tap(f, R.id.tvRight);
        assertTrue(toast(str(R.string.feedback_feed_succ)));
        // A successful send closes the screen at once, but the server copy may arrive later, hence
        // the wait below.
        assertTrue(f.isFinishing());
        assertTrue(waitFor(() -> server.account.feedbacks.size() > sent, 5000));
        // The newest feedback is the last entry in the list.
        CSProto.FeedBackCS fb = server.account.feedbacks.get(server.account.feedbacks.size() - 1);
        assertEquals(text, fb.getOpinion());
        assertEquals("12345678", fb.getQq());
        assertNull(SCparser.parse(2, new byte[0])); // the reply to feedback is known (Cmd 2) and carries no message
    }

    @Test
    public void shareReportsNotAvailable() throws Exception {
        MainActivity a = mine();
        Activity s = settings(a);
        tap(s, R.id.rlTuijian);
        Activity share = next(s);
        // The "more" option must report share_error.
        tap(share, R.id.share_more_layout);
        assertTrue(toast(str(R.string.share_error)));
        // The share screen has to be opened again from settings before the second option can be
        // tried.
        tap(s, R.id.rlTuijian);
        share = next(s);
        tap(share, R.id.share_weibo_layout);
        assertTrue(toast(str(R.string.sinaweibo_not_support)));
    }

    @Test
    public void collectTopicFromShare() throws Exception {
        MainActivity a = mine();
        // Collecting needs a logged-in account, so a fresh one is registered.
        register(a);
        final int me = AppEngine.getInstance().getSettings().getUserId();
        String t = unique("收藏");
        publish(t);
        // Requests the topic list filtered to this user id and takes item 0's tid. The fresh
        // account has only the topic just published, so that is its id.
        final int tid = ((CSProto.CommunityGetTopicListSC) reply(h -> com.seldaro.yxgl.communication.HttpHelper.getUserCenterTopicTieList(h,
                CSProto.eSlide.SLIDE_DOWN, CSProto.eScreeningMode.SCREENING_MODE_USER, Collections.singletonList(me), null, null))).getItems(0).getTid();
        // Opens the share screen for that topic directly, with the topic's title, text and a share
        // link built from its tid.
        IntentForwardUtils.gotoShareActivity(a, tid, t, t, "http://share.example/topic/" + tid, false, 1, 1, 0, null);
        Activity share = next(a);
        tap(share, R.id.tvCollect);
        // Collecting asks for confirmation in a dialog before it is sent.
        tapDialog(R.id.btnOK);
        assertTrue(toast(str(R.string.article_collect_ok)));
        // The mine tab's collect list must then show the title.
        tap(a, R.id.tvMineCollect);
        assertTrue(waitText(next(a), t));
    }
}
