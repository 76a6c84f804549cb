/*
 * Drives the older video catalogue through its screens, as a user would: it opens the catalogue
 * from the home screen, reads the tabs and the grid, opens the first video's detail, posts a
 * comment and starts playback. The helpers build on each other. catalogue taps the home entry and
 * waits for the first tab's grid to fill, and detail calls catalogue, clicks the first cell and
 * waits for the detail screen. Every test starts from startApp and checks titles, durations and
 * texts that come from the test server's data.
 */
package com.seldaro.swxf.video;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.VideoActivity;
import com.seldaro.yxgllib.ui.fragment.VideoGridFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older video catalogue (home header "视频"): catalogue tabs, the grid, the detail with comments, the WebView player. */
public class LegacyVideoTest extends VideoBase {

    /**
     * Joins the texts of every grid item into one line per item, so a whole item can be matched
     * with contains or startsWith. Each position's view comes fresh from the adapter (null
     * convertView), so items that are not laid out are included. A missing adapter gives an empty
     * string, which catalogue's wait reads as not filled yet.
     */
    private static String grid(GridView g) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
            sb.append(texts(g.getAdapter().getView(i, null, g)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /**
     * The refreshable view is the inner GridView that holds the adapter, not the pull-to-refresh
     * wrapper.
     */
    private static GridView grid(View page) {
        return ((PullToRefreshGridView) page.findViewById(R.id.pullToRefreshGridView)).getRefreshableView();
    }

    /** The catalogue screen, and the grid of its first tab once filled. */
    private static FragmentActivity catalogue(MainActivity a) throws Exception {
        tap(a.findViewById(R.id.video));
        FragmentActivity v = start(a);
        // The fragment is checked for null first because it attaches after the activity starts,
        // and a non-empty grid string means at least one cell has arrived.
        assertTrue(waitFor(() -> frag(v, VideoGridFragment.class) != null && grid(grid(frag(v, VideoGridFragment.class).getView())).length() > 0, 5000));
        return v;
    }

    /** The detail of the first video of the first tab. */
    private static Activity detail(MainActivity a) throws Exception {
        FragmentActivity v = catalogue(a);
        GridView g = grid(frag(v, VideoGridFragment.class).getView());
        // Clicking position 0 with id 0 fires the grid's item listener as a tap on the first cell
        // would, and start(v) then builds the activity that click launched.
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        Activity d = start(v);
        // The detail counts as loaded once this text, which comes from the test server's data, is
        // on screen.
        assertTrue(waitText(d, "高台团战", 5000));
        return d;
    }

    @Test
    public void catalogueTabsAndGrid() throws Exception {
        FragmentActivity v = catalogue(startApp(false));
        // The catalogue title and the two tab titles must appear in this order, each on its own
        // line.
        assertTrue(screen(v).contains("视频\n精彩集锦\n新手教学\n"));
        String grid = grid(grid(frag(v, VideoGridFragment.class).getView()));
        // Each grid line is the duration, then the title, with a space after it. The first item
        // and one further down are both checked, and the grid text is printed if the assertion
        // fails.
        assertTrue(grid, grid.startsWith("01:35 一波五杀 ") && grid.contains("\n02:00 极限守点 "));
        ((ViewPager) v.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Turning the pager to the second tab must load that tab's own grid.
        assertTrue(waitText(v, "基础操作", 5000));
    }

    @Test
    public void detailWithCommentsTakesAComment() throws Exception {
        MainActivity a = startApp(false);
        String me = signUp();
        Activity d = detail(a);
        assertTrue(screen(d).contains("一波五杀"));
        tap(d.findViewById(R.id.etComment));
        TextView count = (TextView) d.findViewById(R.id.tvComment);
        int n = Integer.parseInt(count.getText().toString());
        // The count n read above must not change here, which the final n + 1 check confirms.
        tap(d.findViewById(R.id.send)); // empty: refused and not counted
        idle(1000);
        // The nanoTime suffix makes the comment unique, so no row left by an earlier test can
        // satisfy the wait.
        String text = "打得漂亮" + System.nanoTime() % 10000;
        ((EditText) d.findViewById(R.id.inputcomment)).setText(text);
        tap(d.findViewById(R.id.send));
        final ListView comments = list(d.getWindow().getDecorView(), R.id.plComments);
        assertTrue(waitFor(() -> rows(comments).contains(text), 5000));
        // The new row also carries the name of the user created by signUp.
        assertTrue(rows(comments).contains(me));
        assertEquals(String.valueOf(n + 1), count.getText().toString());
    }

    @Test
    public void playsInTheWebView() throws Exception {
        Activity d = detail(startApp(false));
        tap(d.findViewById(R.id.playicon));
        VideoActivity p = start(d);
        // The player screen loads the file's URL straight into the WebView, and the Robolectric
        // shadow records the last URL loaded.
        assertEquals("http://img.example/files/videos/v1.mp4", shadowOf((WebView) p.findViewById(R.id.wvVideo)).getLastLoadedUrl());
    }
}
