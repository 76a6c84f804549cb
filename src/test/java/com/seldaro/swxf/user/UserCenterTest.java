/*
 * Covers user centres, opened from the mine tab or through centre(), with accounts registered
 * through the app and other users made on the stub server. Each test checks what the screens show
 * and also the server's User records, such as fans, blacklisted and the admins list. Tabs are
 * switched by tapping their header views. Follow, unfollow and blacklist go through the app's
 * buttons and confirm dialogs, and the fans, following and public-number screens are reached with
 * next().
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A user's centre (header, tabs, follow, blacklist), fans and following lists, public numbers. */
public class UserCenterTest extends UserBase {

    @Test
    public void ownCentreTabsShowPosts() throws Exception {
        MainActivity a = mine();
        register(a);
        String t = unique("标题");
        // publish() sends both a topic and a question, one for each of the tabs checked below.
        publish(t);
        // While logged in, the user area opens the account's own centre.
        tap(a, R.id.llMineUser);
        Activity c = next(a);
        assertTrue(waitText(c, str(R.string.wanba_dan_title)));
        // linethree lists topics and linefour questions; the question title carries the "问题"
        // prefix publish() adds.
        tap(c, R.id.linethree);
        assertTrue(waitText(c, t));
        tap(c, R.id.linefour);
        assertTrue(waitText(c, "问题" + t));
    }

    @Test
    public void videoTabShowsAuthorsVideos() throws Exception {
        MainActivity a = startApp(false);
        // User 901 is already in the server store with videos.
        Activity c = centre(a, server.store.user(901));
        tap(c, R.id.linetwo);
        assertTrue(waitText(c, "据点图进攻路线详解"));
        assertEquals("2", ((TextView) c.findViewById(R.id.tv_adopt)).getText().toString()); // 视频 in the header
        // The video list only offers pull-to-refresh from the start.
        assertEquals(Mode.PULL_FROM_START,
                ((MessagePage) c.findViewById(R.id.user_center_list)).getPullToRefreshable().getMode());
    }

    @Test
    public void followUserOnce() throws Exception {
        MainActivity a = mine();
        register(a);
        int me = AppEngine.getInstance().getSettings().getUserId();
        User t = someone("被关注");
        Activity c = centre(a, t);
        // The blacklist button stays hidden for an ordinary account; adminBlacklistsUser shows it
        // for an admin.
        assertEquals(View.GONE, c.findViewById(R.id.btnBlackHe).getVisibility());
        tap(c, R.id.btnUserHomeAttention);
        assertTrue(toast(str(R.string.followed)));
        idle(500);
        // Following is recorded on the server as this account being among the target's fans.
        assertTrue(t.fans.contains(me));
        // The mine tab's following counter shows 1.
        assertTrue(screen(a).contains(str(R.string.my_attention) + " 1"));
        // The centre is reopened, and a second follow is refused with the already-followed toast.
        c = centre(a, t);
        tap(c, R.id.btnUserHomeAttention);
        assertTrue(toast(str(R.string.article_follow_already)));
    }

    @Test
    public void adminBlacklistsUser() throws Exception {
        MainActivity a = mine();
        String email = unique("adm") + "@ex.com";
        // The e-mail is put in the store's admins list before registering, so the new account is
        // an admin.
        server.store.arr("admins").add(email);
        register(a, email);
        User t = someone("捣乱");
        Activity c = centre(a, t);
        tap(c, R.id.btnBlackHe);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the blacklist through the dialog's positive button.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toast(str(R.string.black_suc)));
        assertTrue(t.blacklisted);
    }

    @Test
    public void fansAndFollowingLists() throws Exception {
        MainActivity a = mine();
        register(a);
        // Name to look for in the target's fans list.
        String me = AppEngine.getInstance().getSettings().getUserName();
        User t = someone("大神");
        Activity c = centre(a, t);
        tap(c, R.id.btnUserHomeAttention);
        idle(500);
        // Reopened so the centre shows the follow just made.
        c = centre(a, t);
        tap(c, R.id.lin_fans);
        Activity fans = next(c);
        assertTrue(waitText(fans, me));
        // The fans page opens on the first pager item.
        assertEquals(0, ((ViewPager) fans.findViewById(R.id.pager)).getCurrentItem());
        tap(a, R.id.llMineUser);
        Activity own = next(a);
        assertTrue(waitText(own, str(R.string.wanba_dan_title)));
        // On the own centre, lin_pic opens the following list.
        tap(own, R.id.lin_pic);
        Activity following = next(own);
        assertTrue(waitText(following, t.info.getUserName()));
        // 取消关注(确认后)
        tap(following, R.id.ivStatus);
        tapDialog(R.id.btnOK);
        idle(1000);
        // After confirming, the server no longer lists this account as a fan, and the row leaves
        // the list.
        assertFalse(t.fans.contains(AppEngine.getInstance().getSettings().getUserId()));
        assertFalse(screen(following).contains(t.info.getUserName()));
    }

    @Test
    public void publicNumberListAndCentre() throws Exception {
        MainActivity a = mine();
        register(a);
        com.seldaro.yxgllib.utils.IntentForwardUtils.gotoPublicNumberAccountListActivity(a);
        Activity list = next(a);
        assertTrue(waitText(list, "星域先锋官方"));
        User official = null;
        // Finds the store user with the official name; if several match, the last one wins.
        for (User u : server.store.users.values()) {
            official = "星域先锋官方".equals(u.info.getUserName()) ? u : official;
        }
        tapRow(list, "星域先锋官方");
        Activity c = next(list);
        assertTrue(waitText(c, "版本公告与赛事活动"));
        // Following from the public number's centre must add this account to its fans.
        tap(c, R.id.btnUserAttention);
        idle(1000);
        assertTrue(official.fans.contains(AppEngine.getInstance().getSettings().getUserId()));
    }
}
