package com.seldaro.swxf.user;

import android.app.Activity;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowSpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.RecommendFollowingFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import CSProtocol.CSProto;
import stubserver.User;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recommended users, first-run recommended following, the friends circle, recommended games. */
public class FriendsTest extends UserBase {

    private User me() {
        return server.store.user(AppEngine.getInstance().getSettings().getUserId());
    }

    @Test
    public void recommendedUsersFollow() throws Exception {
        MainActivity a = mine();
        register(a);
        List<CSProto.StForumUser> users = new ArrayList<CSProto.StForumUser>();
        for (CSProto.RecommendStruct r : AppEngine.getInstance().getLoginInfoManager().getRecommendList()) {
            users.add(r.getUserInfo());
        }
        IntentForwardUtils.gotoRecommentUserListFragment(a, users);
        assertTrue(waitText(a, "星域先锋官方"));
        System.out.println("REC\n" + screen(a));
    }

    @Test
    public void recommendFollowingInBulk() throws Exception {
        MainActivity a = mine();
        register(a);
        a.startFragment(new RecommendFollowingFragment(), null);
        idle(1000);
        System.out.println("RECF\n" + screen(a));
    }

    @Test
    public void friendsCircleShowsFollowedPosts() throws Exception {
        MainActivity a = mine();
        register(a);
        User author = me();
        String t = unique("动态");
        publish(t);
        register(a);
        Activity c = centre(a, author);
        tap(c, R.id.btnUserHomeAttention);
        idle(500);
        tap(a, R.id.tvMineFriendCircle);
        Activity circle = next(a);
        waitText(circle, t);
        System.out.println("CIRCLE " + t + " " + author.fans + "\n" + screen(circle));
        assertTrue(waitText(circle, t));
    }

    @Test
    public void recommendedGamesFollow() throws Exception {
        MainActivity a = mine();
        register(a);
        System.out.println("FG " + me().followGames);
        a.startFragment(new RecommendFollowSpecialAreaFragment(), null);
        idle(1500);
        System.out.println("GAMES\n" + screen(a));
    }
}
