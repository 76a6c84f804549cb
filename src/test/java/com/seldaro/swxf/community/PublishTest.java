/*
 * Drives the community publishing flows end to end under Robolectric. chooser registers a fresh
 * user, opens the community tab and taps publish. topicForm continues from there to the topic
 * form, and write fills that form's two text fields. A test must start the app, then go through
 * chooser or topicForm, then act on the form, because each helper continues from the activity the
 * previous one returned. Results are checked through toasts, started intents and the HTML that the
 * topic page passes to its WebView.
 */
package com.seldaro.swxf.community;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.data.TagMananger;
import com.seldaro.yxgllib.ui.fragment.PublishFragment;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.seldaro.swxf.community.AskTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The publish chooser, publishing a topic with its draft, and picking, searching and creating tags. */
public class PublishTest extends CommunityTest {

    /** Logs in a fresh user and opens the publish chooser from the community tab. */
    static Activity chooser(MainActivity a) throws Exception {
        // tags chosen in another test's form stay in the tag manager until that form is destroyed
        TagMananger.getInstance().clean();
        register();
        community(a, 0);
        a.findViewById(R.id.publish).performClick();
        // next(a) returns the activity that the publish click started, so the click has to come
        // first; the idle lets the chooser's posted work run before callers tap its entries.
        Activity c = next(a);
        idle(500);
        return c;
    }

    /** From the chooser, the topic form. */
    static ActivityController<Activity> topicForm(MainActivity a) throws Exception {
        Activity c = chooser(a);
        // The entry is found by its visible label, so a change to that text in resources breaks
        // every test that uses topicForm.
        tap(c, "发帖");
        // open returns a controller rather than the activity; the callers here only ever call
        // get() on it.
        ActivityController<Activity> p = open(c);
        idle(800);
        return p;
    }

    /**
     * Nothing is validated here, so empty text reaches the form and is left to the form's own
     * publish check.
     */
    static void write(Activity p, String title, String content) {
        ((EditText) p.findViewById(R.id.publishtitleet)).setText(title);
        ((EditText) p.findViewById(R.id.inputtext)).setText(content);
    }

    @Test
    public void chooserOffersRecorderDownload() throws Exception {
        Activity c = chooser(startApp(false));
        c.findViewById(R.id.blueprint_layout).performClick();
        // Without the recorder installed, the blueprint entry asks for a download first; the view
        // intent is read only after the dialog is confirmed.
        assertTrue(shows(dialog().getWindow().getDecorView(), str(R.string.download_video)));
        confirm();
        Intent view = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("recorder.apk"));
    }

    @Test
    public void chooserOpensInstalledRecorder() throws Exception {
        // A package installed in the shadow package manager before the tap makes the same entry
        // launch the recorder instead of offering a download.
        PackageInfo rec = new PackageInfo();
        rec.packageName = "com.ixsatro.rectools";
        rec.applicationInfo = new ApplicationInfo();
        rec.applicationInfo.packageName = rec.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rec);
        Activity c = chooser(startApp(false));
        c.findViewById(R.id.blueprint_layout).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals("com.ixsatro.gameshow.ui.RecActivity", i.getComponent().getClassName());
        // The extra must exist as well as be non-empty; if it were missing, getStringExtra would
        // return null and this line would throw instead of failing the assert.
        assertFalse(i.getStringExtra("key").isEmpty());
    }

    @Test
    public void publishesTopicWithPictureAndTag() throws Exception {
        MainActivity a = startApp(false);
        ActivityController<Activity> pc = topicForm(a);
        Activity p = pc.get();
        // A unique title lets the later list and detail checks match exactly this topic.
        String title = unique("据点战心得");
        write(p, title, "先占中间据点再分兵");
        p.findViewById(R.id.photo).performClick();
        pickPicture(p);
        p.findViewById(R.id.add_tag).performClick();
        // Tags are picked on a separate activity, and sure hands the choice back, so the next
        // check looks at the form itself.
        Activity tags = next(p);
        assertTrue(shows(tags, "攻略"));
        tap(tags, "攻略");
        tags.findViewById(R.id.sure).performClick();
        assertTrue(shows(p, "攻略"));
        p.findViewById(R.id.publish).performClick();
        assertTrue(toasted(R.string.publish_tie_result_suc));

        // The new topic has to appear in the first community tab, and its detail page must show
        // the chosen tag, the body text and an img element for the picture.
        View topics = community(a, 0);
        assertTrue(shows(topics, title));
        tap(topics, title);
        Activity d = next(a);
        assertTrue(shows(d, "攻略"));
        WebView web = (WebView) find(d.getWindow().getDecorView(), WebView.class);
        // The detail WebView loads asynchronously, so the test polls up to WAIT for
        // loadDataWithBaseURL before reading its data.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, WAIT));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("先占中间据点再分兵") && html.contains("<img"));
    }

    @Test
    public void topicTitleWithQuotesReachesItsPageAsWritten() throws Exception {
        MainActivity a = startApp(false);
        String title = unique("先\"守\"后攻");
        topic(title, "守住二楼");
        View topics = community(a, 0);
        ((MessagePage) topics.findViewById(R.id.messagepage)).performRefresh();
        assertTrue(shows(topics, title));
        tap(topics, title);
        Activity d = next(a);
        WebView web = (WebView) find(d.getWindow().getDecorView(), WebView.class);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, WAIT));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page embeds the title as a JSON string that follows "title": and ends before ",\n";
        // with 先"守"后攻 the slice keeps the escaped quotes, and Gson turns them back into the
        // written title. If ",\n" never followed, indexOf would return -1 and substring would
        // throw.
        int at = html.indexOf("\"title\":") + "\"title\":".length();
        assertEquals(title, new Gson().fromJson(html.substring(at, html.indexOf(",\n", at)), String.class));
    }

    @Test
    public void topicWithoutTagIsRefused() throws Exception {
        Activity p = topicForm(startApp(false)).get();
        write(p, "没有标签", "这个帖子没有选标签");
        p.findViewById(R.id.publish).performClick();
        assertEquals(str(R.string.must_select_tag), toast());
        // A refused topic leaves the form open, so nothing that was typed is lost.
        assertFalse(p.isFinishing());
    }

    @Test
    public void keepsDraft() throws Exception {
        Activity p = topicForm(startApp(false)).get();
        String title = unique("草稿标题");
        write(p, title, "草稿内容还没写完");
        // Going back from a filled form offers to keep a draft, and tapDialog picks that option by
        // its label.
        p.onBackPressed();
        tapDialog(str(R.string.publish_save_draft));
        assertEquals(str(R.string.publish_draft_save_suc), toast());
        // The idle lets the draft save finish before a new form is built.
        idle(500);

        // the form as it opens with no game given
        Activity again = Robolectric.buildActivity(PublishFragment.class).setup().get();
        // The restored body may appear anywhere on the page, but the title is compared exactly
        // against its own field.
        assertTrue(shows(again, "草稿内容还没写完"));
        assertEquals(title, ((EditText) again.findViewById(R.id.publishtitleet)).getText().toString());
    }

    @Test
    public void searchesAndPicksTag() throws Exception {
        Activity p = topicForm(startApp(false)).get();
        p.findViewById(R.id.add_tag).performClick();
        Activity tags = next(p);
        tags.findViewById(R.id.serchTag).performClick();
        Activity search = next(tags);
        ((EditText) search.findViewById(R.id.serchTag)).setText("英雄");
        // On the search page, the cancel control is what runs the lookup for the typed text.
        search.findViewById(R.id.cancel).performClick();
        assertTrue(shows(search.findViewById(R.id.message), "英雄"));
        tap(search.findViewById(R.id.message), "英雄");
        // Picking a result closes the search page and hands the tag back to the tag page.
        assertTrue(search.isFinishing());
        assertTrue(shows(tags, "英雄"));
    }

    @Test
    public void createsTag() throws Exception {
        Activity p = topicForm(startApp(false)).get();
        p.findViewById(R.id.add_tag).performClick();
        Activity tags = next(p);
        tags.findViewById(R.id.serchTag).performClick();
        Activity search = next(tags);
        // The number after the prefix is below 1000, so a name that already exists is unlikely; if
        // one did exist, create_tag might never show and the wait below would fail.
        String name = "据点" + (System.nanoTime() % 1000);
        ((EditText) search.findViewById(R.id.serchTag)).setText(name);
        search.findViewById(R.id.cancel).performClick();
        // The create button only becomes visible after the search comes back, so its visibility is
        // polled.
        assertTrue(waitFor(() -> search.findViewById(R.id.create_tag).isShown(), WAIT));
        search.findViewById(R.id.create_tag).performClick();
        assertTrue(toasted(R.string.create_tag_suc));
        assertTrue(shows(tags, name));
    }
}
