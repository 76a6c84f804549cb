// The host's part of a start: launches an activity under Robolectric, prints its screen and writes a PNG of it.
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run by stubs/start.sh (mvn test -Dtest=Launcher): builds and resumes -Dactivity (default the app's
 * MainActivity), runs the main looper for -Dwait seconds while replies arrive, then, if -Dscreen names an
 * activity, starts it from there the same way. The app's later start (the default; -Dfirst=true is a first install)
 * comes after two earlier runs of it, each given the same wait. Prints the visible texts of each screen as it opens
 * (target/screen-start.png) and of the last one after the wait (target/screen.png). External storage is mounted and
 * queued downloads are fetched (DownloadService) as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DownloadService.LegacyDownloadRequest.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // the server address setting points the app at this machine (RestClient reads it before its own lookup);
        // a later start skips the first-run tips unless -Dfirst=true
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("settings.data", 0)
                .edit().putString("SERVER_IP", "127.0.0.1").putBoolean("KEY_FIRST", Boolean.getBoolean("first")).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String app = System.getProperty("activity", "com.seldaro.swxf.ui.MainActivity");
        if (!Boolean.getBoolean("first") && app.equals("com.seldaro.swxf.ui.MainActivity")) {
            // a later start: the app ran twice before (what those runs fetched, such as the splash ad's picture, shows now)
            for (int n = 0; n < 2; n++) {
                ActivityController<Activity> earlier = Robolectric.buildActivity((Class<Activity>) Class.forName(app)).setup();
                run(1000L * Integer.getInteger("wait", 8));
                earlier.pause().stop().destroy();
            }
        }
        Activity a = open(Class.forName(app), null);
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            a = open(Class.forName(screen), a);
        }
        show(a, "target/screen.png");
    }

    /** Prints the visible texts of a's screen and writes a PNG of it. */
    private static void show(Activity a, String png) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        System.out.println("== " + a.getClass().getName() + " (" + png + ") ==\n" + sb);
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream(png);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Class<?> c, Activity from) throws Exception {
        Intent i = new Intent();
        if (from != null) {
            i.setClass(from, c);
        }
        Activity a = Robolectric.buildActivity((Class<Activity>) c, from == null ? null : i).setup().get();
        run(500); // the splash's first frame, its stored ad picture drawn
        show(a, "target/screen-start.png");
        run(1000L * Integer.getInteger("wait", 8));
        return a;
    }

    /** Runs the main looper for ms while replies arrive and downloads complete. */
    private static void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            DownloadService.complete();
            Thread.sleep(100);
        }
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
