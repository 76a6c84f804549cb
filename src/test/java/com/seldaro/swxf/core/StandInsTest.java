/*
 * Opens the share screen for a URL, taps the WeChat share entry and checks that no toast appears.
 * The share intent is taken from the home activity's started activities and built into a
 * ShareFragment activity by hand.
 */
package com.seldaro.swxf.core;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing through the WeChat stand-in: it takes nothing, and no success is shown. (The other stand-in paths: QQ/Sina login
 * LoginTest.qqAndSinaReportNotAvailable, QQ share SettingsTest.shareReportsNotAvailable, danmaku
 * LiveTest.showsChatAsDanmakuAndTogglesIt, payment ShopTest/RechargeTest.)
 */
public class StandInsTest extends AppTest {

    @Test
    public void weChatShareIsNotTaken() throws Exception {
        MainActivity home = startApp(false);
        gotoShareActivity(home, "据点图进攻思路", "三条路线", "http://img.example/files/a.html", false, ShareFragment.SHARE_TYPE_URL, 0);
        Intent i = shadowOf(home).getNextStartedActivity();
        ActivityController<ShareFragment> c = Robolectric.buildActivity(ShareFragment.class, i).setup();
        idle(300);
        // Clears toasts left from startup, so the null check sees only what the tap produced.
        ShadowToast.reset();
        c.get().findViewById(R.id.share_weixin_layout).performClick();
        idle(300);
        // No toast at all after the tap: no success message is shown for this share.
        assertNull(ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }
}
