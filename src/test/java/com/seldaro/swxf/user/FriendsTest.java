/*
 * Checks the follow flows against the stub store: the recommended user list, first-run bulk
 * following, the friends circle, and the recommended game areas with an installed game. The UI is
 * driven through the activity from mine(). Each result is read back from the store through me(),
 * the stub record of the app's current user id, and named, which finds a stub user by display name
 * and returns null when none matches.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.fragment.CommunityDetailFragment;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowSpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowingFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import CSProtocol.CSProto;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recommended users, first-run recommended following, the friends circle, recommended games. */
public class FriendsTest extends UserBase {

    private User me() {
        return server.store.user(AppEngine.getInstance().getSettings().getUserId());
    }

    private static User named(String name) {
        // Scans every stub user, and the first whose user name matches wins.
        for (User u : server.store.users.values()) {
            if (name.equals(u.info.getUserName())) {
                return u;
            }
        }
        return null;
    }

    @Test
    public void recommendedUsersFollow() throws Exception {
        MainActivity a = mine();
        register(a);
        List<CSProto.StForumUser> users = new ArrayList<CSProto.StForumUser>();
        // The list opened is made of the users in the login manager's recommend list.
        for (CSProto.RecommendStruct r : AppEngine.getInstance().getLoginInfoManager().getRecommendList()) {
            users.add(r.getUserInfo());
        }
        IntentForwardUtils.gotoRecommentUserListFragment(a, users);
        assertTrue(waitText(a, "星域先锋官方"));
        View r = row(a.getWindow().getDecorView(), "玩吧小编");
        tap(r.findViewById(R.id.attention));
        idle(500);
        // 复用这一行给另一个用户: 关注按钮回到未关注
        ListView l = (ListView) r.getParent();
        // The adapter rebinds the same row view r for another user's position, as a ListView does
        // when it reuses a view. The attention icon must then go back to the not-followed
        // drawable.
        View o = l.getAdapter().getView(l.getPositionForView(row(a.getWindow().getDecorView(), "星域先锋官方")), r, l);
        assertEquals(R.drawable.icon_add_attention, shadowOf(((ImageView) o.findViewById(R.id.attention)).getDrawable()).getCreatedFromResId());
        // Only the tapped user is followed in the store.
        assertTrue(me().following.contains(named("玩吧小编").id));
        assertFalse(me().following.contains(named("星域先锋官方").id));
    }

    @Test
    public void recommendFollowingInBulk() throws Exception {
        MainActivity a = mine();
        register(a);
        a.startFragment(new RecommendFollowingFragment(), null);
        // Every recommended user starts selected. Tapping 玩吧小编 deselects it, so done follows only
        // the rest and the page closes.
        assertTrue(waitText(a, "玩吧小编"));
        // 全部默认选中, 取消一个后完成
        tapText(a.getWindow().getDecorView(), "玩吧小编");
        tap(a, R.id.ivDone);
        idle(500);
        assertTrue(me().following.contains(named("星域先锋官方").id));
        assertFalse(me().following.contains(named("玩吧小编").id));
        assertFalse(screen(a).contains("推荐关注"));
    }

    @Test
    public void friendsCircleShowsFollowedPosts() throws Exception {
        MainActivity a = mine();
        register(a);
        // author keeps the stub record of the account that publishes. After the second
        // register(a), that account's page is opened and followed.
        User author = me();
        String t = unique("动态");
        publish(t);
        register(a);
        Activity c = centre(a, author);
        tap(c, R.id.btnUserHomeAttention);
        idle(500);
        tap(a, R.id.tvMineFriendCircle);
        Activity circle = next(a);
        assertTrue(waitText(circle, t));
        // Tapping the post in the friends circle starts CommunityDetailFragment.
        tapRow(circle, "内容" + t);
        assertEquals(CommunityDetailFragment.class.getName(),
                shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installedGameHeadsTheRecommendationOnceAfterALogin() throws Exception {
        // A package labelled 星域先锋 is installed in the shadow package manager, so the fragment can
        // list it as an installed game.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.xyxf";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "星域先锋";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        MainActivity a = mine();
        RecommendFollowSpecialAreaFragment f = new RecommendFollowSpecialAreaFragment();
        a.startFragment(f, null);
        assertTrue(waitFor(() -> f.getView() != null && ((ViewGroup) f.getView().findViewById(R.id.content)).getChildCount() > 0, 5000));
        // a user who follows the game logs in: the page shows the followed games
        AppEngine.getInstance().getFamilyDataManager().followFamily(13);
        LoginManager.getInstance().sendLoginSuccNotify();
        idle(500);
        ViewGroup installed = (ViewGroup) f.getView().findViewById(R.id.content);
        // Exactly one row is shown. Its name carries a trailing space, and its max width equals
        // the measured width of the reference string.
        assertEquals(1, installed.getChildCount());
        TextView name = (TextView) installed.getChildAt(0).findViewById(R.id.gamename);
        assertEquals("星域先锋 ", name.getText().toString());
        // as wide as the reference text 快来抢沙发
        assertEquals((int) name.getPaint().measureText(str(R.string.comment_qiangshafa)), name.getMaxWidth());
    }

    @Test
    public void recommendedGamesFollow() throws Exception {
        MainActivity a = mine();
        register(a);
        // The new user does not follow game 13 before the page is used.
        assertFalse(me().followGames.contains(13));
        a.startFragment(new RecommendFollowSpecialAreaFragment(), null);
        assertTrue(waitText(a, "星域先锋"));
        View game = row(a.getWindow().getDecorView(), "团队射击竞技");
        // 默认选中; 取消后完成被拒绝
        tap(game.findViewById(R.id.rl));
        tap(a, R.id.ivDone);
        assertTrue(toast(str(R.string.please_pay_attention_to_at_least_one_game_area)));
        // The row is looked up again rather than reusing game. Reselecting it lets done follow
        // game 13 and close the page.
        tap(row(a.getWindow().getDecorView(), "团队射击竞技").findViewById(R.id.rl));
        tap(a, R.id.ivDone);
        idle(1000);
        assertTrue(me().followGames.contains(13));
        assertFalse(screen(a).contains("关注专区"));
    }
}
