/*
 * Exercises the video player screen under Robolectric on a tall portrait screen (w360dp-h1200dp).
 * watch() opens a video by id through IntentForwardUtils, calls confirm() and waits for the
 * placeholder to hide. The tests then drive playback controls, the navigation-bar tabs, and the
 * comment, like, reward, follow and moderation flows. Results are checked on screen (texts, list
 * rows, toasts, started intents) and against the stub server's store or ysx replies. Tests that
 * change a user's eggs or steward role on the server call login(name) again before opening a
 * video.
 */
package com.seldaro.swxf.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.VideoRewardMoreActivity;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.ui.fragment.ReportFragment;
import com.seldaro.yxgllib.ui.fragment.SpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.VideoInteractionFragment;
import com.seldaro.yxgllib.ui.fragment.VideoOtherFragment;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a video (VideoWatchingActivity): the player, the detail, interaction and related tabs, the author bar, moderation. */
@Config(qualifiers = "w360dp-h1200dp")
public class VideoWatchTest extends VideoBase {

    /** Opens a video as the feeds do, confirms playing on mobile data and waits for the picture. */
    private ActivityController<VideoWatchingActivity> watch(MainActivity a, String vid) throws Exception {
        IntentForwardUtils.gotoVideoWatchingActivity(a, vid);
        ActivityController<VideoWatchingActivity> c = open(a);
        confirm();
        final VideoWatchingActivity w = c.get();
        // Readiness means the no-video placeholder is no longer VISIBLE.
        assertTrue("playing", waitFor(() -> w.findViewById(R.id.tv_no_video_img).getVisibility() != View.VISIBLE, 5000));
        return c;
    }

    /**
     * Remaining time reads in mm:ss; the 6-second video starts at "00:06".
     */
    private static String remaining(VideoWatchingActivity w) {
        return ((TextView) w.findViewById(R.id.tv_remaining_time)).getText().toString();
    }

    private static View interaction(VideoWatchingActivity w) {
        return frag(w, VideoInteractionFragment.class).getView();
    }

    /** Types into the comment box and presses the keyboard's send. */
    private static void comment(View tab, String text) throws Exception {
        // The keyboard's send is simulated with onEditorAction(IME_ACTION_SEND). The 500 ms idle
        // lets the screen handle it before callers read the list.
        EditText et = (EditText) tab.findViewById(R.id.et_video_input);
        tap(et);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle(500);
    }

    @Test
    public void playsPausesSeeksAndPlaysAgain() throws Exception {
        final VideoWatchingActivity w = watch(startApp(false), "505").get();
        assertEquals("高台争夺精彩集锦", ((TextView) w.findViewById(R.id.tv_video_title)).getText().toString());
        // Waits until playback has moved past "00:06", so the pause below happens mid-play.
        assertTrue(waitFor(() -> !remaining(w).equals("00:06"), 3000));
        tap(w.findViewById(R.id.btn_play_or_pause));
        // While paused, the label must read the same before and after 1500 ms of idling.
        String paused = remaining(w);
        idle(1500);
        assertEquals(paused, remaining(w));
        tap(w.findViewById(R.id.btn_play_or_pause));
        SeekBar sb = (SeekBar) w.findViewById(R.id.sb_video_progress);
        // The seek bar's max equals the duration in seconds, here 6.
        assertEquals(6, sb.getMax());
        // setProgress alone reports fromUser false and fires no tracking callbacks. The drag is
        // therefore framed by explicit start and stop calls. Seeking to 5 leaves 6 - 5 = "00:01",
        // or "00:00" if playback has already reached the end.
        SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(sb);
        sb.setProgress(5);
        l.onStopTrackingTouch(sb);
        assertTrue(waitFor(() -> remaining(w).equals("00:01") || remaining(w).equals("00:00"), 2000));
        // Reaching the end shows the ll_play_again overlay. Replaying resets the label to "00:06"
        // and hides the overlay again.
        assertTrue("played to the end", waitFor(() -> w.findViewById(R.id.ll_play_again).getVisibility() == View.VISIBLE, 3000));
        assertTrue(screen(w).contains("重新播放"));
        tap(w.findViewById(R.id.tv_play_again));
        assertTrue(waitFor(() -> remaining(w).equals("00:06"), 3000));
        assertEquals(View.GONE, w.findViewById(R.id.ll_play_again).getVisibility());
    }

    @Test
    public void goesFullScreenOnRotation() throws Exception {
        ActivityController<VideoWatchingActivity> c = watch(startApp(false), "504");
        VideoWatchingActivity w = c.get();
        // Full screen requests landscape. Robolectric does not rotate by itself, so the "+land"
        // qualifier is set and configurationChange() is delivered.
        tap(w.findViewById(R.id.btn_full_screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, w.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        idle(200);
        // In landscape the window must be FLAG_FULLSCREEN, and the video must be as tall as the
        // display.
        assertTrue((w.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(w.getResources().getDisplayMetrics().heightPixels, w.findViewById(R.id.rf_video).getLayoutParams().height);
        // Back in full screen returns to portrait rather than closing, and the fullscreen flag is
        // cleared after the "+port" change.
        w.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, w.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(0, w.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void detailTabShowsDescriptionAndOpensTheZone() throws Exception {
        VideoWatchingActivity w = watch(startApp(false), "501").get();
        tapText(w.findViewById(R.id.layout_video_navigation_bar), "详情");
        View detail = w.findViewById(R.id.video_detail_view);
        // texts() joins with newlines: the description, its two tags, then the source zone label.
        assertTrue(texts(detail), texts(detail).contains("三条进攻路线的优劣和时机。\n攻略\n战术\n来自星域先锋"));
        tapText(detail, "来自星域先锋");
        Intent zone = shadowOf(w).getNextStartedActivity();
        // The zone opens as an intent whose component is SpecialAreaFragment by class name. It
        // must carry game_id 13; the 0 default would expose a missing extra.
        assertEquals(SpecialAreaFragment.class.getName(), zone.getComponent().getClassName());
        assertEquals(13, zone.getIntExtra("game_id", 0));
    }

    @Test
    public void commentsRepliesAndReports() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        // nanoTime % 10000 adds a suffix from 0 to 9999, so the text is unlikely to match a
        // comment left in the store by an earlier test.
        String other = "糖糖说" + System.nanoTime() % 10000;
        // Adds a top-level (pid 0) comment by uid 903 on video 503 before the screen opens.
        ysx("/v2_comment/add_comment", "id", "503", "uid", "903", "content", other, "pid", "0", "type", "2");
        VideoWatchingActivity w = watch(a, "503").get();
        View tab = interaction(w);
        final ListView lv = list(tab, R.id.lv_msg_page);
        String mine = "讲得清楚" + System.nanoTime() % 10000;
        comment(tab, mine);
        // The new comment must be the first row, formatted as the signed-in name, "刚刚", then the
        // text.
        assertTrue(waitFor(() -> rows(lv).startsWith(me() + " 刚刚 " + mine), 5000));
        // reply to the other viewer's comment from its more menu
        View row = (View) find(lv, other).getParent().getParent();
        tap(row.findViewById(R.id.iv_comment));
        // The comment's more menu is a PopupWindow, reached as the latest popup recorded by the
        // shadow application.
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "回复");
        // Choosing reply sets the input hint to the target's name.
        assertEquals("@糖糖:", ((EditText) tab.findViewById(R.id.et_video_input)).getHint().toString());
        comment(tab, "谢谢");
        assertTrue(rows(lv), waitFor(() -> rows(lv).startsWith(me() + " 刚刚 @糖糖: 谢谢"), 5000));
        // report it
        row = (View) find(lv, other).getParent().getParent();
        tap(row.findViewById(R.id.iv_comment));
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "举报");
        // The report screen is started from w. Picking the advertise reason and confirming must
        // finish it with a success toast.
        ReportFragment r = start(w);
        tap(r.findViewById(R.id.advertise));
        tap(r.findViewById(R.id.sure));
        assertTrue(r.isFinishing());
        assertTrue(toasted("举报成功"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoWatchingActivity w = watch(a, "503").get();
        View tab = interaction(w);
        String before = rows(list(tab, R.id.lv_msg_page));
        comment(tab, "");
        assertTrue(toasted("评论内容不能为空"));
        idle(1000);
        // After the empty-comment toast and a 1000 ms settle, the rows must be unchanged.
        assertEquals(before, rows(list(tab, R.id.lv_msg_page)));
    }

    @Test
    public void likes() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoWatchingActivity w = watch(a, "506").get();
        TextView up = (TextView) interaction(w).findViewById(R.id.tv_up);
        // The count is read from the label; one tap must show n + 1 and disable the button.
        int n = Integer.parseInt(up.getText().toString());
        tap(up);
        assertEquals(String.valueOf(n + 1), up.getText().toString());
        assertFalse(up.isEnabled());
        // the server counted it: a fresh look shows it liked
        VideoWatchingActivity again = watch(a, "506").get();
        idle(500);
        assertFalse(((TextView) interaction(again).findViewById(R.id.tv_up)).isEnabled());
    }

    @Test
    public void rewardsTheAuthorAndListsRewarders() throws Exception {
        MainActivity a = startApp(false);
        String name = signUp();
        // The user is given a balance of 20, read back later through getGoldCoins. Rewarding 5
        // must leave 15.
        server.store.user(uid()).changeEggs(20, 2);
        login(name);
        // six other viewers rewarded before
        for (int uid : new int[] {901, 902, 903, 905, 904, 1001}) {
            server.store.user(uid).changeEggs(10, 2);
            ysx("/v2_reward/add_video_reward", "vid", "502", "oid", String.valueOf(uid), "to_uid", "901", "xd", "5");
        }
        VideoWatchingActivity w = watch(a, "502").get();
        View tab = interaction(w);
        assertTrue(waitFor(() -> texts(tab).contains("6\n人已打赏"), 3000));
        tap(tab.findViewById(R.id.iv_reward));
        tapText(dialog(), "5玩吧蛋");
        assertTrue(waitFor(() -> texts(tab).contains("7\n人已打赏"), 3000));
        assertEquals(15, server.store.user(uid()).info.getGoldCoins());
        android.widget.GridView g = (android.widget.GridView) tab.findViewById(R.id.gv_reward);
        assertEquals(7, g.getAdapter().getCount());
        // Clicks position 6, the last of the 7 grid items. The started VideoRewardMoreActivity
        // must show a count of 7 and the video's title.
        g.performItemClick(g.getAdapter().getView(6, null, g), 6, 6);
        VideoRewardMoreActivity more = start(w);
        TextView count = (TextView) more.findViewById(R.id.reward_count);
        assertTrue(waitFor(() -> count.getText().toString().equals("7"), 3000));
        assertTrue(screen(more).contains("新英雄实战试玩\n"));
    }

    @Test
    public void tooFewEggsToReward() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoWatchingActivity w = watch(a, "502").get();
        tap(interaction(w).findViewById(R.id.iv_reward));
        // A freshly signed-up user cannot afford 50 and gets the refusal toast.
        tapText(dialog(), "50玩吧蛋");
        assertTrue(toasted("玩吧蛋不足"));
    }

    @Test
    public void rewardForAVideoThatFailedToLoadSendsNothing() throws Exception {
        MainActivity a = startApp(false);
        String name = signUp();
        server.store.user(uid()).changeEggs(20, 2);
        login(name);
        IntentForwardUtils.gotoVideoWatchingActivity(a, "999");
        // Video 999 is unknown to the server and opens with the not-found toast. A reward
        // attempted afterwards must leave the balance at 20.
        VideoWatchingActivity w = VideoWatchTest.<VideoWatchingActivity>open(a).get();
        assertTrue(toasted("视频不存在或已被删除"));
        tap(interaction(w).findViewById(R.id.iv_reward));
        tapText(dialog(), "5玩吧蛋");
        idle(500);
        assertEquals(20, server.store.user(uid()).info.getGoldCoins());
    }

    @Test
    public void relatedVideosPlayInTheSameScreen() throws Exception {
        // One comment on video 505 makes its row in the related list show 1 comment and 0 likes.
        ysx("/v2_comment/add_comment", "id", "505", "uid", "903", "content", "好看", "pid", "0", "type", "2");
        ActivityController<VideoWatchingActivity> c = watch(startApp(false), "501");
        VideoWatchingActivity w = c.get();
        tapText(w.findViewById(R.id.layout_video_navigation_bar), "同类视频");
        View same = frag(w, VideoOtherFragment.class).getView();
        ListView lv = list(same, R.id.lv_msg_page);
        assertTrue(waitFor(() -> rows(lv).contains("双坦阵容上分心得"), 3000));
        assertFalse(rows(lv).contains("剑士副本通关"));
        // one comment and no like beside their icons, and no load-more after the only page
        assertTrue(rows(lv), rows(lv).contains(" 集锦 来自星域先锋 1 0 "));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ((MessagePage) same.findViewById(R.id.lv_msg_page)).getPullToRefreshable().getMode());
        // the video's thumbnail opens it in this screen (a new intent to the running one)
        int row = java.util.Arrays.asList(rows(lv).split("\n")).indexOf(
                java.util.Arrays.stream(rows(lv).split("\n")).filter(r -> r.contains("双坦阵容上分心得")).findFirst().get());
        tap(lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.iv_video_icon));
        // The thumbnail's intent is delivered to the running controller as a new intent. The same
        // instance w must then show the new title and hide the placeholder.
        c.newIntent(shadowOf(w).getNextStartedActivity());
        confirm();
        assertTrue(waitFor(() -> ((TextView) w.findViewById(R.id.tv_video_title)).getText().toString().equals("双坦阵容上分心得")
                && w.findViewById(R.id.tv_no_video_img).getVisibility() != View.VISIBLE, 5000));
    }

    @Test
    public void stewardModeratesVideos() throws Exception {
        MainActivity a = startApp(false);
        String name = signUp();
        // Makes the user a steward of game 13 on the server, then logs in again before opening a
        // video.
        makeSteward(uid(), 13);
        login(name);
        // add essence
        VideoWatchingActivity w = watch(a, "504").get();
        tap(w.findViewById(R.id.btn_more));
        tapText(dialog(), "加精");
        assertTrue(toasted("加精成功"));
        // silence the author of another video, then delete it (confirmed)
        w = watch(a, "509").get();
        tap(w.findViewById(R.id.btn_more));
        tapText(dialog(), "禁言");
        tapText(dialog(), "1小时");
        confirm();
        assertTrue(toasted("禁言成功"));
        tap(w.findViewById(R.id.btn_more));
        tapText(dialog(), "删除");
        // Cancelling the delete dialog must leave the screen open. Confirming deletes the video
        // and finishes the screen.
        tapText(dialog(), "取消");
        assertFalse(w.isFinishing());
        tap(w.findViewById(R.id.btn_more));
        tapText(dialog(), "删除");
        confirm();
        assertTrue(toasted("删除成功"));
        assertTrue(w.isFinishing());
        assertTrue(ysx("/v2_video/detail", "id", "509").contains("1081"));
    }

    @Test
    public void followsTheAuthor() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        VideoWatchingActivity w = watch(a, "507").get();
        TextView follow = (TextView) w.findViewById(R.id.tv_follow);
        assertEquals("关注", follow.getText().toString());
        tap(follow);
        assertEquals("已关注", follow.getText().toString());
        assertFalse(follow.isEnabled());
        idle(500);
        // The author of video 507 is uid 905; the follow must be recorded in the server's list
        // after a short idle.
        assertTrue(server.store.user(uid()).following.contains(905));
    }

    /** Makes uid a steward of the game on the server (a host would approve an application). */
    @SuppressWarnings("unchecked")
    private static void makeSteward(int uid, int game) throws Exception {
        // Calls PtbCommunity's private stewards(int) by reflection to get the game's map keyed by
        // uid, then puts this uid into it.
        java.lang.reflect.Method m = stubserver.PtbCommunity.class.getDeclaredMethod("stewards", int.class);
        m.setAccessible(true);
        ((java.util.Map<Integer, Integer>) m.invoke(server.community, game)).put(uid, 0);
    }

    private String me() {
        // The signed-in name comes from the engine settings. The tests match it as the prefix of
        // the user's own comment rows.
        return com.seldaro.yxgl.engine.AppEngine.getInstance().getSettings().getUserName();
    }
}
