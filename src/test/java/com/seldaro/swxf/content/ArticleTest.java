/*
 * Covers guide articles through the UI. openArticle goes from a home header button to a list, taps
 * a title and waits until the detail page is filled. html reads the markup that the detail WebView
 * was given. Tests open content either through those buttons or through IntentForwardUtils, log in
 * with register(login(...)) where an account is needed, and check the on-screen text, toasts and
 * the HTML. Comment lists are started as fragments on MainActivity and reached through top(m).
 */
package com.seldaro.swxf.content;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.ui.fragment.ArticleDetailFragment;
import com.seldaro.yxgllib.ui.fragment.ArticleListActivity;
import com.seldaro.yxgllib.ui.fragment.CommentListFragment;
import com.seldaro.yxgllib.ui.fragment.HeroCommentsFragment;
import com.seldaro.yxgllib.ui.fragment.ShareFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guide articles: the game feed, strategy lists and tabs, reading an article, its comments, hero comments. */
public class ArticleTest extends ContentTest {

    /** A group button of home's header, then the article titled title in its list; returns once it is shown. */
    private static Activity openArticle(MainActivity m, int button, String title) throws Exception {
        click(m, button);
        Activity s = next(m);
        tap(s, title);
        final Activity d = next(s);
        // Returns only after the HTML contains the title and the first recent-article title is
        // filled, or fails after 15000 ms; recentArticleOpens reads title_one and relies on this
        // wait.
        assertTrue(waitFor(() -> html(d).contains(title) && ((TextView) d.findViewById(R.id.title_one)).length() > 0, 15000));
        return d;
    }

    /** The HTML the article's WebView was given. */
    private static String html(Activity d) {
        WebView wv = (WebView) d.findViewById(R.id.wvArticle);
        // Before anything is loaded this returns an empty string, so contains checks stay false
        // while waitFor polls, instead of throwing.
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void gameFeedOpensArticle() throws Exception {
        MainActivity m = startApp(false);
        IntentForwardUtils.gotoFeedsActivity(m, 13);
        Activity f = next(m);
        tap(f, "新手十问");
        Activity d = next(f);
        assertTrue(d instanceof ArticleDetailFragment);
        see(d, "最近文章");
        assertTrue(waitFor(() -> html(d).contains("先熟悉三个定位"), 15000));
    }

    @Test
    public void groupTabsListTheirArticles() throws Exception {
        MainActivity m = startApp(false);
        click(m, R.id.tacticalAnalysis);
        Activity s = next(m);
        see(s, "地图战术");
        see(s, "据点图进攻思路");
        tap(s, "阵容搭配");
        // Tapping the second tab's label must move the zero-based pager to index 1.
        assertEquals(1, ((ViewPager) s.findViewById(R.id.viewpager)).getCurrentItem());
        see(s, "双坦阵容入门");
    }

    @Test
    public void newArticlesList() throws Exception {
        MainActivity m = startApp(false);
        IntentForwardUtils.gotoNewGonglueActivity(m, "最新攻略");
        Activity l = next(m);
        assertTrue(l instanceof ArticleListActivity);
        see(l, "最新攻略");
        see(l, "新手十问");
    }

    @Test
    public void likeCountsOnce() throws Exception {
        MainActivity m = startApp(false);
        Activity d = openArticle(m, R.id.tacticalAnalysis, "据点图进攻思路");
        TextView n = (TextView) d.findViewById(R.id.ivSupportNum);
        // The count is shown as "/N", and substring(1) drops the slash: "/12" gives 12, so "/13"
        // is expected after one like.
        int before = Integer.parseInt(n.getText().toString().substring(1));
        click(d, R.id.ivSupport);
        see(d, "/" + (before + 1));
        idle(1000);
        click(d, R.id.ivSupport);
        idle(1000);
        // A second tap, after the first one has settled, must leave the count at one more than
        // before.
        assertEquals("/" + (before + 1), n.getText().toString());
    }

    @Test
    public void followsAuthor() throws Exception {
        MainActivity m = startApp(false);
        Activity d = openArticle(m, R.id.tacticalAnalysis, "双坦阵容入门");
        assertTrue(html(d).contains("玩吧小编"));
        assertTrue(html(d).contains("onclick=\"window.jstojava.following()\""));
        WebView wv = (WebView) d.findViewById(R.id.wvArticle);
        Object js = shadowOf(wv).getJavascriptInterface("jstojava");
        // The bridge object is held as Object, so its method is looked up by name, and
        // setAccessible allows the call even if the class is not public.
        Method following = js.getClass().getMethod("following");
        following.setAccessible(true);
        // This call is made while logged out and goes before register(d); only the second call,
        // made after login, is expected to toast success.
        following.invoke(js);
        register(d);
        following.invoke(js);
        assertTrue(waitFor(() -> toast().equals("关注成功"), 15000));
        // The article's HTML must be rendered again showing the followed state.
        assertTrue(html(d).contains("已关注"));
    }

    @Test
    public void sharesArticle() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        Activity d = openArticle(m, R.id.gameNews, "1.2 版本更新说明");
        click(d, R.id.ivShare);
        Activity s = next(d);
        assertTrue(s instanceof ShareFragment);
        click(s, R.id.share_wanba_layout);
        assertTrue(waitFor(() -> toast().equals("分享成功"), 15000));
    }

    @Test
    public void recentArticleOpens() throws Exception {
        MainActivity m = startApp(false);
        Activity d = openArticle(m, R.id.tacticalAnalysis, "据点图进攻思路");
        click(d, R.id.recent_article_one);
        Activity r = next(d);
        see(r, "最近文章");
        // The title is read from the original detail page, and the recent article opened from it
        // must contain that title in its HTML.
        CharSequence title = ((TextView) d.findViewById(R.id.title_one)).getText();
        assertTrue(waitFor(() -> html(r).contains(title), 15000));
    }

    @Test
    public void commentsAndReplies() throws Exception {
        MainActivity m = startApp(false);
        Activity d = openArticle(m, R.id.noviceGuide, "新手十问");
        click(d, R.id.etComment);
        // The first tap on the comment box comes while logged out; after registering, the second
        // tap opens the input.
        register(d);
        click(d, R.id.etComment);
        ((EditText) d.findViewById(R.id.inputcomment)).setText("三个定位讲得清楚");
        click(d, R.id.send);
        see(d, "三个定位讲得清楚");
        assertEquals("评论成功", toast());
        // The author's name is kept before a second user logs in, for the reply check.
        String author = ((TextView) d.findViewById(R.id.tvUsername)).getText().toString();

        register(login(d));
        tap(d, "三个定位讲得清楚");
        // Tapping the first user's comment turns the input into a reply whose hint ends with that
        // author's name.
        assertTrue(((EditText) d.findViewById(R.id.inputcomment)).getHint().toString().endsWith(author));
        ((EditText) d.findViewById(R.id.inputcomment)).setText("同意");
        click(d, R.id.send);
        see(d, "回复 " + author + "：同意");
    }

    @Test
    public void draftKeptAndEmptyCommentRefused() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        Activity d = openArticle(m, R.id.gameNews, "春季赛开赛公告");
        click(d, R.id.etComment);
        click(d, R.id.send);
        assertEquals("评论内容不能为空", toast());
        ((EditText) d.findViewById(R.id.inputcomment)).setText("报名截止是哪天");
        click(d, R.id.imageBack);
        // Back alone leaves the activity un-paused under Robolectric, so pause is called
        // explicitly; the reopened article must still show the unsent text.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(d);
        idle(500);
        Activity again = openArticle(m, R.id.gameNews, "春季赛开赛公告");
        see(again, "报名截止是哪天");
    }

    @Test
    public void commentListPage() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        Activity d = openArticle(m, R.id.tacticalAnalysis, "双坦阵容入门");
        Bundle b = new Bundle();
        // The article id is taken from the detail page's intent and falls back to 0 if it is
        // missing.
        b.putInt(CommentListFragment.ARTICLE_ID, d.getIntent().getIntExtra(ArticleDetailFragment.ARTICLE_ID, 0));
        m.startFragment(new CommentListFragment(), b);
        idle(500);
        EditText et = (EditText) top(m).findViewById(R.id.etComment);
        et.setText("主坦要会开团");
        // Here the comment is sent through the keyboard's send action rather than the send button.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        see(m, "主坦要会开团");
        assertEquals("评论成功", toast());
    }

    @Test
    public void heroComments() throws Exception {
        MainActivity m = startApp(false);
        register(login(m));
        Bundle b = new Bundle();
        b.putInt(HeroCommentsFragment.HERO_ID, 1307);
        m.startFragment(new HeroCommentsFragment(), b);
        idle(500);
        EditText et = (EditText) top(m).findViewById(R.id.etComment);
        et.setText("这个英雄前期很强");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        see(m, "这个英雄前期很强");
        assertEquals("评论成功", toast());
    }
}
