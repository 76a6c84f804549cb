package com.seldaro.swxf.video;

import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.AnchorInfoActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

public class AnchorTest extends VideoBase {

    @Test
    public void explore() throws Exception {
        MainActivity a = startApp(false);
        String me = signUp();
        server.store.user(uid()).info.setYoubi(1000);
        server.store.user(uid()).changeEggs(100, 2);
        login(me);
        IntentForwardUtils.gotoAnchorInfoDetail(a, "31");
        AnchorInfoActivity p = (AnchorInfoActivity) open(a).get();
        idle(2000);
        System.out.println("PROFILE\n" + screen(p));
        tap(p.findViewById(R.id.ibtn_more));
        tapText(dialog(), "送礼物");
        idle(500);
        System.out.println("GIFTS\n" + texts(dialog()));
        tapText(dialog(), "棒棒糖");
        tapText(dialog(), "赠送");
        idle(1500);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
