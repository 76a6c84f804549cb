/*
 * Checks the under-banner ad and the feed ad on the home screen; both open an external link with
 * ACTION_VIEW. homeWithAds starts the app twice so that the second home shows ads cached by the
 * first, and opened waits for the started intent and checks its action.
 */
package com.seldaro.swxf.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ShellTest;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import org.junit.Test;

import CSProtocol.CSProto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home under-banner ad and the feed ads with their links (top banner, pop-up, splash ad: HomeTest, StartTest). */
public class AdTest extends ShellTest {

    /** Home on the second start: the ads the first start fetched are shown from the cache. */
    private static MainActivity homeWithAds() throws Exception {
        later();
        // The first start fetches the ads; quitting it before the second launch makes the second
        // home read them from the cache.
        quit(launch(null));
        return launch(null).get();
    }

    private static Intent opened(MainActivity a) throws Exception {
        Intent i = awaitStarted(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    @Test
    public void underBannerOpensLinkAndCloses() throws Exception {
        MainActivity a = homeWithAds();
        final View banner = a.findViewById(R.id.under_ad_banner);
        // The image is shown only once the cached ad is bound, so the test waits up to 5000 before
        // clicking.
        assertTrue(waitFor(() -> banner.findViewById(R.id.banner_img).isShown(), 5000));
        banner.findViewById(R.id.banner_img).performClick();
        assertTrue(opened(a).getDataString().startsWith("http://www.example/guide?gameid=13&"));
        banner.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // A fresh launch still has the banner gone, so closing it is remembered beyond the
        // activity where it was closed.
        a = launch(null).get();
        idle(1000);
        assertEquals(View.GONE, a.findViewById(R.id.under_ad_banner).getVisibility());
    }

    @Test
    public void feedAdShowsAndOpensLink() throws Exception {
        // Two hot topics with unique suffixes of at most five digits give the feed posts for the
        // ad to sit among.
        hotTopic("广告前" + System.nanoTime() % 100000);
        hotTopic("广告后" + System.nanoTime() % 100000);
        MainActivity a = homeWithAds();
        final ListView feed = ((MessagePage) a.findViewById(R.id.lscs_messagepage)).getPullToRefreshable().getRefreshableView();
        // An array, so the lambda can record the position; the loop keeps the last ad it finds.
        final int[] at = {-1};
        assertTrue(waitFor(() -> {
            for (int i = 0; i < feed.getCount(); i++) {
                Object o = feed.getItemAtPosition(i);
                if (o instanceof CSProto.FeedItem && ((CSProto.FeedItem) o).getType() == CSProto.eBodyType.BODY_TYPE_AD) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 8000));
        feed.setSelection(at[0]);
        idle(300);
        // Child views are numbered from the first visible row, so the adapter position is shifted
        // by it to reach the ad's row.
        View row = feed.getChildAt(at[0] - feed.getFirstVisiblePosition());
        assertTrue(texts(row).contains("东方奇幻 MMO，新区开放"));
        feed.performItemClick(row, at[0], feed.getItemIdAtPosition(at[0]));
        assertTrue(opened(a).getDataString().startsWith("http://download.example/lyzs.apk?gameid=13&"));
    }
}
