/*
 * Robolectric tests follow links out of community content into the in-app browser, the free-game
 * tab and downloaded H5 plugins, checking each loaded URL and the jstojava bridge. The two lookups
 * shared by the tests are web and loaded. web finds the first WebView under a window, and loaded
 * returns that view's last loaded URL once one exists.
 */
package com.seldaro.swxf.community;

import android.app.Activity;
import android.webkit.WebView;

import com.seldaro.common.CyptoUtils;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.data.Web2AppJavaScriptInterface;
import com.seldaro.yxgllib.ui.fragment.NewSpecialAreaFragment;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.seldaro.swxf.community.AskTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser and its JS bridge, the free-game web tab, H5 plugins. */
public class WebTest extends CommunityTest {

    static WebView web(Activity a) {
        return (WebView) find(a.getWindow().getDecorView(), WebView.class);
    }

    static String loaded(WebView w) throws Exception {
        // Returns null if no URL is loaded within WAIT, because the wait's result is not checked.
        waitFor(() -> shadowOf(w).getLastLoadedUrl() != null, WAIT);
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void browserOpensLinkOfTopicAndAnswersItsScript() throws Exception {
        MainActivity a = startApp(false);
        register();
        String q = unique("网页里打开的问题");
        int qid = ask(q, 0);
        String t = unique("带链接的帖子");
        String link = "http://img.example/files/games/13/news.html";
        topic(t, "版本说明见 " + link);
        Activity d = CollectShareTest.topicDetail(a, t);
        WebView content = web(d);
        // Calling the WebViewClient's shouldOverrideUrlLoading acts as the reader tapping the
        // link, and the browser opens as the next activity.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link); // the reader taps the link
        Activity page = next(d);
        WebView w = web(page);
        assertEquals(link, loaded(w));

        Web2AppJavaScriptInterface js = (Web2AppJavaScriptInterface) shadowOf(w).getJavascriptInterface("jstojava");
        // The user info string must contain the encoded id of the current user.
        assertTrue(js.getUserInfo().contains(CyptoUtils.encode(String.valueOf(me()))));
        js.isLogin("{\"callback\":\"onLogin\"}");
        // isLogin answers by loading a javascript: URL that calls the named callback, here with 1
        // for the registered user.
        assertTrue(waitFor(() -> "javascript:onLogin( 1 )".equals(shadowOf(w).getLastLoadedUrl()), WAIT));
        // Page 9 with the question id as param1 opens that question, which the next activity must
        // show.
        js.gotoWanbaPage("{\"pageid\":9,\"param1\":\"" + qid + "\"}");
        idle(500);
        assertTrue(shows(next(page), q));
    }

    @Test
    public void freeGameTabOpensGamesWithDeviceParameters() throws Exception {
        MainActivity a = startApp(false);
        register();
        NewSpecialAreaFragment areas = new NewSpecialAreaFragment();
        a.startFragment(areas, null);
        idle(1000);
        tap(areas.getView(), "免费游戏");
        idle(1000);
        WebView w = (WebView) find(areas.getView(), WebView.class);
        assertEquals("http://img.example/files/freegame/index.html", loaded(w));
        assertTrue(shadowOf(w).getJavascriptInterface("jstojava") instanceof Web2AppJavaScriptInterface);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://img.example/files/freegame/play.html?{wanba_idfa_info}");
        String game = loaded(web(next(a)));
        // The placeholder in the link is replaced when the game opens, so the URL starts with
        // gameid=13 and includes devicetoken.
        assertTrue(game.startsWith("http://img.example/files/freegame/play.html?gameid=13&"));
        assertTrue(game.contains("devicetoken="));
    }

    @Test
    public void pluginIsDownloadedUnpackedAndShown() throws Exception {
        MainActivity a = startApp(false);
        register();
        a.findViewById(R.id.heroGonglue).performClick(); // the home header's hero data
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, WAIT));
        confirm(); // download the plugin
        confirm(); // over the mobile network
        Activity host = awaitNext(a);
        String url = loaded(web(host));
        assertTrue(url.startsWith("file://") && url.endsWith("plugin_1307/index.html"));
        String html = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<html"));
    }
}
