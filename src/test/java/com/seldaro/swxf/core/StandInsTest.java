package com.seldaro.swxf.core;

import android.app.Activity;
import android.content.Intent;

import com.seldaro.swxf.AppTest;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.ui.fragment.ShareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.seldaro.yxgllib.utils.IntentForwardUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shares through the QQ and WeChat stand-ins (QQ/Sina login: LoginTest.qqAndSinaReportNotAvailable; danmaku:
 * LiveTest.showsChatAsDanmakuAndTogglesIt).
 */
public class StandInsTest extends AppTest {

    private static ActivityController<? extends Activity> open(MainActivity home) throws Exception {
        Intent i = shadowOf(home).getNextStartedActivity();
        ActivityController<? extends Activity> c;
        synchronized (server.ysx) { // replies come after the first frame, as on a device
            c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        }
        idle(300);
        return c;
    }

    @Test
    public void qqAndWeChatSharesAreNotTaken() throws Exception {
        MainActivity home = startApp(false);
        gotoShareActivity(home, "据点图进攻思路", "三条路线", "http://img.example/files/a.html", false, ShareFragment.SHARE_TYPE_URL, 0);
        ActivityController<? extends Activity> c = open(home);
        ShadowToast.reset();
        c.get().findViewById(R.id.share_weixin_layout).performClick();
        idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();

        gotoShareActivity(home, "据点图进攻思路", "三条路线", "http://img.example/files/a.html", false, ShareFragment.SHARE_TYPE_URL, 0);
        c = open(home);
        c.get().findViewById(R.id.share_qqzone_layout).performClick();
        idle(300);
        assertEquals(home.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }
}
