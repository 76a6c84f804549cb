package com.seldaro.swxf.community;

import android.app.Activity;
import android.view.View;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.ui.fragment.*;

import org.junit.Test;

public class ExploreTest extends CommunityTest {
    @Test public void areas() throws Exception {
        MainActivity a = startApp(false);
        String me = register();
        AskTest.ask(AskTest.unique("专区问题"), 0);
        Activity d = AskTest.openQuestion(a, "专区问题");
        d.findViewById(R.id.fromZq).performClick();
        Activity zq = next(d);
        idle(3000);
        System.out.println("ZQ\n" + screen(zq));
        for (String t : new String[] {"视频", "帖子", "问答", "精选"}) {
            try { tap(zq, t); idle(2500); System.out.println("ZQTAB " + t + "\n" + screen(zq)); } catch (Throwable e) { System.out.println("ZQTAB " + t + " " + e); }
        }
        View members = community(a, 3);
        idle(2000);
        System.out.println("MEMBERS\n" + texts(members));
        a.startFragment(new NewSpecialAreaFragment(), null);
        idle(3000);
        System.out.println("AREAS\n" + screen(a));
        a.startFragment(new RecommendFollowSpecialAreaFragment(), null);
        idle(3000);
        System.out.println("RECO\n" + screen(a));
        a.startFragment(new RecommendFollowingFragment(), null);
        idle(3000);
        System.out.println("RECOUSER\n" + screen(a));
    }
}
