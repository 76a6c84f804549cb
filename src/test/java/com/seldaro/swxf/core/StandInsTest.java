package com.seldaro.swxf.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.seldaro.swxf.AppTest;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.ui.fragment.ShareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import static com.seldaro.yxgllib.utils.IntentForwardUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The code paths that run through the library stand-ins (QQ/Sina login: LoginTest.qqAndSinaReportNotAvailable). */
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

    @Test
    public void liveRoomChatFeedsTheDanmakuView() throws Exception {
        MainActivity home = startApp(false);
        gotoWanbaRegisterActivity(home);
        Activity reg = open(home).get();
        ((EditText) reg.findViewById(R.id.etEmail)).setText("dm" + System.nanoTime() % 100000000 + "@ex.com");
        ((EditText) reg.findViewById(R.id.etPassword)).setText("abc12345");
        ((EditText) reg.findViewById(R.id.etConfirmPassword)).setText("abc12345");
        reg.findViewById(R.id.tvRegister).performClick();
        assertTrue(waitFor(() -> LoginManager.getInstance().isLogin(), 10000));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LiveInfo room = new LiveInfo();
        room.setAnchor_house_id("31");
        room.setAnchor_id("31");
        room.setVideo_url("http://localhost:80/files/live/31.flv"); // as the live list hands it over
        gotoGameLiveDetail(home, room);
        ActivityController<? extends Activity> c = open(home);
        final Activity live = c.get();
        assertTrue(screen(live), waitFor(() -> danmaku(live.getWindow().getDecorView()) != null, 15000));
        ((EditText) live.findViewById(R.id.et_ver_input)).setText("高台集合");
        live.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> drawn(danmaku(live.getWindow().getDecorView())).contains("高台集合"), 10000));
        c.pause().stop().destroy();
    }

    private static DanmakuSurfaceView danmaku(View v) {
        if (v instanceof DanmakuSurfaceView) {
            return (DanmakuSurfaceView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DanmakuSurfaceView d = danmaku(((ViewGroup) v).getChildAt(i));
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** What the view draws. */
    private static String drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowCanvas drawn = Shadow.extract(c);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            sb.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return sb.toString();
    }
}
