package com.ixsatro.streamingplayer;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldaro.swxf.AppTest;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The streaming-player demo (URL box → player screen) and the app's video screen playing through StreamingPlayer. */
public class PlayerDemoTest extends AppTest {

    private static MainActivity demo(String url) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.dimen.activity_horizontal_margin)).setText(url);
        a.findViewById(R.dimen.bbs_menu_devide_height).performClick();
        return a;
    }

    private static boolean shows(final Activity a, final int id, final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        }, 8000);
    }

    @Test
    public void vodPlaysAndToggles() throws Exception {
        // 80000 bytes: 5 s of the stand-in player's stream
        server.files.put("demo/vod.mp4", new byte[80000]);
        MainPlayerActivity p = next(demo("http://localhost:80/files/demo/vod.mp4"));
        assertTrue(screen(p), shows(p, R.dimen.bind_item_height, p.getString(R.string.player_playing)));
        assertEquals("0:05", ((TextView) p.findViewById(R.dimen.context_menu_margin_v)).getText().toString());
        final TextView time = (TextView) p.findViewById(R.dimen.context_menu_height);
        assertTrue(waitFor(() -> !"0:00".equals(time.getText().toString()), 8000));

        p.findViewById(R.dimen.bottombar_point_maright_top).performClick();
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_paused)));
        p.findViewById(R.dimen.bottombar_point_maright_top).performClick();
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_playing)));
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_finished)));
    }

    @Test
    public void emptyUrlIgnored() throws Exception {
        MainActivity a = demo("   ");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unreachableUrlFails() throws Exception {
        MainPlayerActivity p = next(demo("http://localhost:80/files/demo/none.mp4"));
        assertTrue(screen(p), shows(p, R.dimen.bind_item_height, p.getString(R.string.player_connect_failed)));
    }

    @Test
    public void videoScreenPlays() throws Exception {
        Activity home = startApp(false);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        IntentForwardUtils.gotoVideoWatchingActivity(home, "501");
        ActivityController<VideoWatchingActivity> c;
        synchronized (server.ysx) { // the detail reply waits for the first frame, as on a device
            c = Robolectric.buildActivity(VideoWatchingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        }
        final VideoWatchingActivity v = c.get();
        assertTrue(screen(v), waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !v.findViewById(R.id.tv_no_video_img).isShown()
                        && ((SeekBar) v.findViewById(R.id.sb_video_progress)).getProgress() >= 1;
            }
        }, 8000));
        c.pause().stop().destroy();
    }
}
