/*
 * Robolectric tests for the streaming player demo. demo() enters a URL in MainActivity and presses
 * its start control, and next() builds the MainPlayerActivity that starts. The tests then poll the
 * status text, the time labels and the play/pause image while the looper runs. Media comes from
 * AppTest's shared server, whose files map is keyed by the path after /files/.
 */
package com.ixsatro.streamingplayer;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.swxf.AppTest;
import com.seldaro.yxgllib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The streaming-player demo: URL box, VOD, the player screen (the app's video screen: VideoWatchTest). */
public class PlayerDemoTest extends AppTest {

    private static MainActivity demo(String url) {
        // setup() takes the activity through create, start and resume before the URL is entered.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.dimen.activity_horizontal_margin)).setText(url);
        a.findViewById(R.dimen.bbs_menu_devide_height).performClick();
        return a;
    }

    private static boolean shows(final Activity a, final int id, final String text) throws Exception {
        // Polls for up to 8 s while the main looper runs, and returns false instead of failing, so
        // callers can attach screen(p) as the message.
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        }, 8000);
    }

    /** The play/pause button's art: its word says what a tap does now. */
    private static int art(Activity p) {
        // getCreatedFromResId gives the drawable resource the image was loaded from, which tells
        // the two button states apart.
        return shadowOf(((ImageView) p.findViewById(R.dimen.bottombar_point_maright_top)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void vodPlaysAndToggles() throws Exception {
        // 80000 bytes: 5 s of the stand-in player's stream
        server.files.put("demo/vod.mp4", new byte[80000]);
        MainPlayerActivity p = next(demo("http://localhost:80/files/demo/vod.mp4"));
        assertTrue(screen(p), shows(p, R.dimen.bind_item_height, p.getString(R.string.player_playing)));
        assertEquals("0:05", ((TextView) p.findViewById(R.dimen.context_menu_margin_v)).getText().toString());
        final TextView time = (TextView) p.findViewById(R.dimen.context_menu_height);
        // The elapsed time leaving 0:00 shows that playback actually advances, not only that the
        // status text says so.
        assertTrue(waitFor(() -> !"0:00".equals(time.getText().toString()), 8000));

        assertEquals(R.drawable.accept_bg, art(p)); // 暂停
        p.findViewById(R.dimen.bottombar_point_maright_top).performClick();
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_paused)));
        assertEquals(R.drawable.account_addnew, art(p)); // 播放
        p.findViewById(R.dimen.bottombar_point_maright_top).performClick();
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_playing)));
        // The 8 s poll outlasts the 5 s clip, so the playback resumed by the second tap reaches
        // the end.
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_finished)));
    }

    @Test
    public void emptyUrlIgnored() throws Exception {
        MainActivity a = demo("   ");
        // A URL made only of spaces must start no activity, and getNextStartedActivity returns
        // null when none was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unreachableUrlFails() throws Exception {
        // none.mp4 was never put into server.files, so the request fails and the connect-failed
        // status is expected.
        MainPlayerActivity p = next(demo("http://localhost:80/files/demo/none.mp4"));
        assertTrue(screen(p), shows(p, R.dimen.bind_item_height, p.getString(R.string.player_connect_failed)));
    }

    @Test
    public void streamPausedByTheUserStaysPausedWhileAwayAndBack() throws Exception {
        server.files.put("demo/vod.mp4", new byte[80000]);
        MainPlayerActivity p = next(demo("http://localhost:80/files/demo/vod.mp4"));
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_playing)));
        p.findViewById(R.dimen.bottombar_point_maright_top).performClick();
        assertTrue(shows(p, R.dimen.bind_item_height, p.getString(R.string.player_paused)));
        // Pause and resume are called directly, as when the user leaves and returns without the
        // activity being destroyed. Each idle gives the player time to react.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(p);
        idle(1000);
        assertEquals(p.getString(R.string.player_paused), ((TextView) p.findViewById(R.dimen.bind_item_height)).getText().toString());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(p);
        idle(1000);
        assertEquals(p.getString(R.string.player_paused), ((TextView) p.findViewById(R.dimen.bind_item_height)).getText().toString());
        assertEquals(R.drawable.account_addnew, art(p)); // 播放
    }
}
