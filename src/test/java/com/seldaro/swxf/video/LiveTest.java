package com.seldaro.swxf.video;

import android.widget.EditText;
import android.widget.ListView;

import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.VideoLivingActivity;
import com.seldaro.yxgllib.ui.fragment.GameLiveFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LiveTest extends VideoBase {

    @Before
    public void liveOn() {
        server.store.obj("login").addProperty("liveSwitch", true);
    }

    @After
    public void liveOff() {
        server.store.obj("login").addProperty("liveSwitch", false);
    }

    @Test
    public void explore() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        tap(a.findViewById(R.id.rel_live));
        idle(2000);
        GameLiveFragment g = frag(a, GameLiveFragment.class);
        System.out.println("LIVES\n" + texts(g.getView()));
        ListView lv = list(g.getView(), R.id.messagepage);
        System.out.println("ROWS\n" + rows(lv));
        tap(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.left_layout));
        ActivityController<VideoLivingActivity> c = open(a);
        VideoLivingActivity l = c.get();
        idle(1000);
        System.out.println("DLG " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        confirm();
        idle(4000);
        System.out.println("ROOM\n" + screen(l));
        tap(l.findViewById(R.id.tv_et_hint));
        ((EditText) l.findViewById(R.id.et_ver_input)).setText("主播好");
        tap(l.findViewById(R.id.btn_send));
        idle(2000);
        System.out.println("CHAT\n" + rows((ListView) l.findViewById(R.id.lv_chat)));
    }
}
