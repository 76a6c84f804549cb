package com.seldaro.swxf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void starts() throws Exception {
        stubserver.StubServer s = stubserver.StubServer.start();
        try {
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("settings.data", 0).edit().putString("SERVER_IP", "127.0.0.1").commit();
            com.seldaro.swxf.ui.MainActivity a = Robolectric.buildActivity(com.seldaro.swxf.ui.MainActivity.class).setup().get();
            for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(100); }
            System.out.println("FRAGMENTS " + a.getSupportFragmentManager().getFragments());
            android.view.View v = a.findViewById(android.R.id.content);
            StringBuilder sb = new StringBuilder(); dump(v, sb, 0); System.out.println(sb);
        } finally { s.stop(); }
    }
    static void dump(android.view.View v, StringBuilder sb, int d) {
        if (v.getVisibility() != 0) return;
        if (v instanceof android.widget.TextView) sb.append(d).append(' ').append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), sb, d + 1);
    }
}
