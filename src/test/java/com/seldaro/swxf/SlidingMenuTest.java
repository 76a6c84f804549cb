/*
 * Checks the sliding menu by dragging from the left edge of the view returned by getSlidingMenu
 * and clicking its rows. Whether the menu is open is read from the visibility of its home row.
 * Each test asserts what a row does: start an activity, switch the root fragment, or only close
 * the menu, for a guest and then for a signed-in user.
 */
package com.seldaro.swxf;

import android.view.View;
import android.widget.TextView;

import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.ui.fragment.CollectionsFragment;
import com.seldaro.yxgllib.ui.fragment.DZBMainFragment;
import com.seldaro.yxgllib.ui.fragment.FeedBackView;
import com.seldaro.yxgllib.ui.fragment.MessageCenterFragment;
import com.seldaro.yxgllib.ui.fragment.SplashFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sliding menu behind MainActivity: locked on the splash, opened from the left edge at home, and its items. */
public class SlidingMenuTest extends ShellTest {

    /** The user drags from the left edge to the right. */
    private static void open(MainActivity a) {
        // The drag runs from x 5 to x 300 at y 200 on the menu view itself; starting 5 from the
        // left is what makes it an edge drag.
        swipe(a.getSlidingMenu(), 5, 200, 300, 200);
    }

    private static boolean shown(MainActivity a) {
        // isShown() is true only when the view and all its ancestors are visible, so one row
        // stands for the whole menu.
        return a.findViewById(R.id.homeBtn).isShown();
    }

    @Test
    public void opensFromTheEdgeOnlyAfterTheSplash() throws Exception {
        later();
        // start() leaves the splash in place, unlike launch(), so the drag lands while the splash
        // is still shown.
        MainActivity a = start(null).get();
        assertTrue(root(a) instanceof SplashFragment);
        open(a);
        assertFalse(shown(a));

        a = home();
        open(a);
        assertTrue(shown(a));
        // Only the leading row texts and their order are checked; anything after them may vary.
        assertTrue(texts(a.getSlidingMenu()).startsWith("登录\n首页\n消息中心\n我的收藏\n推荐给好友\n意见反馈\n关于\n"));
        assertEquals(View.GONE, a.findViewById(R.id.juniorBtn).getVisibility());
    }

    @Test
    public void itemsOpenTheirPages() throws Exception {
        MainActivity a = home();
        open(a);
        a.findViewById(R.id.btnCollection).performClick();
        assertFalse(shown(a));
        // started() removes the intent it returns, so each later check sees only starts made after
        // this click.
        assertEquals(CollectionsFragment.class.getName(), started(a).getComponent().getClassName());

        open(a);
        a.findViewById(R.id.suggestionBtn).performClick();
        assertEquals(FeedBackView.class.getName(), started(a).getComponent().getClassName());

        open(a);
        a.findViewById(R.id.homeBtn).performClick();
        assertFalse(shown(a));
        // The home row only closes the menu; with nothing started, started() returns null.
        assertNull(started(a));

        open(a); // a guest has no message centre
        a.findViewById(R.id.btnMsgCenter).performClick();
        assertFalse(shown(a));
        // For a guest the message-centre row closes the menu and the root stays on
        // DZBMainFragment.
        assertTrue(root(a) instanceof DZBMainFragment);
    }

    @Test
    public void signedInUserSeesNameAndMessageCentre() throws Exception {
        MainActivity a = home();
        // signUp returns once the register screen has finished, so the menu opened next already
        // shows the new name.
        String name = signUp(a);
        open(a);
        assertEquals(name, ((TextView) a.findViewById(R.id.slidingMenuMainUserName)).getText().toString());
        a.findViewById(R.id.btnMsgCenter).performClick();
        idle(300);
        assertTrue(root(a) instanceof MessageCenterFragment);
        // Back from the message centre brings the root back to the home fragment.
        a.onBackPressed();
        idle(300);
        assertTrue(root(a) instanceof DZBMainFragment);
    }
}
