/*
 * Robolectric tests of the video page on the community tab. Each test starts the app and reaches
 * the page through videoTab. It then checks the hot-commentator strip, the recommended column and
 * the newest-first list against fixed data, and follows taps into the player, the more-recommended
 * list and an anchor profile. Unqualified helpers such as startApp, tap, rows and start are
 * inherited from VideoBase.
 */
package com.seldaro.swxf.video;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.AnchorInfoActivity;
import com.seldaro.yxgllib.ui.MoreRecommendVideoActivity;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.ui.fragment.HomeVideoFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video tab (community tab, page "视频"): hot commentators, a recommended column, the video list. */
public class VideoHomeTest extends VideoBase {

    /**
     * Sets the pager to page 1 directly instead of swiping, waits up to five seconds for the
     * hot-commentator heading, then idles one more second before returning the fragment's root
     * view.
     */
    private View videoTab(MainActivity a) throws Exception {
        tap(a.findViewById(R.id.rel_social));
        ((ViewPager) a.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        final HomeVideoFragment f = frag(a, HomeVideoFragment.class);
        assertTrue(waitText(a, "热门解说", 5000));
        idle(1000);
        return f.getView();
    }

    /**
     * The title fills in after the activity starts, so this polls until the label is non-empty
     * before reading it.
     */
    private static String title(VideoWatchingActivity w) throws Exception {
        waitFor(() -> ((TextView) w.findViewById(R.id.tv_video_title)).length() > 0, 5000);
        return ((TextView) w.findViewById(R.id.tv_video_title)).getText().toString();
    }

    @Test
    public void listsVideosAndPlaysTheTappedRow() throws Exception {
        MainActivity a = startApp(false);
        View tab = videoTab(a);
        assertTrue(texts(tab).contains("老K解说\n作品：3"));
        ListView lv = list(tab, R.id.messagepage);
        String rows = rows(lv);
        // newest first, two a row
        assertTrue(rows, rows.startsWith("00:02 12 龙渊新区开荒 精 00:03 320 据点图进攻路线详解"));
        // Takes the third space-separated word of the second row; for a row beginning "00:02 12
        // 龙渊新区开荒" that word would be 龙渊新区开荒, the video's title.
        String second = rows.split("\n")[1].split(" ")[2];
        tapRow(lv, 1);
        assertEquals(second, title(start(a)));
    }

    @Test
    public void moreRecommendedVideos() throws Exception {
        MainActivity a = startApp(false);
        View tab = videoTab(a);
        assertTrue(texts(tab).contains("推荐视频\n更多\n精\n00:03\n320\n据点图进攻路线详解"));
        tapText(tab, "更多");
        MoreRecommendVideoActivity m = start(a);
        ListView lv = list(m.getWindow().getDecorView(), R.id.lv_msg_page);
        assertTrue(waitFor(() -> rows(lv).contains("双坦阵容上分心得"), 5000));
        String rows = rows(lv);
        // The more page must hold the video featured in the column and leave out 龙渊新区开荒, the
        // newest video of the main list.
        assertTrue(rows, rows.contains("据点图进攻路线详解") && !rows.contains("龙渊新区开荒"));
    }

    @Test
    public void hotCommentatorOpensAnchorProfile() throws Exception {
        MainActivity a = startApp(false);
        tapText(videoTab(a), "老K解说");
        AnchorInfoActivity p = start(a);
        assertTrue(waitText(p, "战术分析，只讲干货", 5000));
    }
}
