package com.seldaro.swxf.content;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.ui.fragment.ArticleDetailFragment;
import com.seldaro.yxgllib.ui.fragment.AskDetailActivity;
import com.seldaro.yxgllib.ui.fragment.BBSListViewFragment;
import com.seldaro.yxgllib.ui.fragment.BrowseTagFragment;
import com.seldaro.yxgllib.ui.fragment.SearchFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import CSProtocol.CSProto;

import static org.junit.Assert.assertTrue;

/** Searching articles and forum questions; browsing topics by tag. */
public class SearchTagTest extends ContentTest {

    @Test
    public void searchFindsArticlesAndQuestions() throws Exception {
        String q = "据点怎么打" + System.nanoTime();
        ptb(1201, CSProto.QuoraAskCS.newBuilder().setBasicParam(as(someone())).setGameId(13).setContent(q).build());
        MainActivity m = startApp(false);
        IntentForwardUtils.gotoAskListActivity(m, 13, BBSListViewFragment.TYPE_PTB);
        Activity f = next(m);
        click(f, R.id.llSearch);
        Activity s = next(f);
        assertTrue(s instanceof SearchFragment);
        EditText et = (EditText) s.findViewById(R.id.etSeatch);
        et.setText("据点");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        see(s, "据点图进攻思路");
        see(s, q);
        tap(s, "据点图进攻思路");
        assertTrue(next(s) instanceof ArticleDetailFragment);
        tap(s, q);
        assertTrue(next(s) instanceof AskDetailActivity);
    }

    @Test
    public void browseByTagListsAndLikes() throws Exception {
        String t = "标签帖" + System.nanoTime();
        int tid = topic(someone(), 13, t, "正文");
        MainActivity m = startApp(false);
        register(login(m));
        IntentForwardUtils.gotoCommunityDetailActivity(m, tid, "", false);
        Activity d = next(m);
        see(d, "来自");
        tap(d, "攻略");
        Activity b = next(d);
        assertTrue(b instanceof BrowseTagFragment);
        see(b, "#攻略");
        clickInRow(b, t, R.id.userAction);
        tapTop("赞");
        assertTrue(waitFor(() -> likedBy(tid, me()), 5000));
    }

    /** Whether the topic list of the server shows topic tid liked by uid. */
    private static boolean likedBy(int tid, int uid) throws Exception {
        return CSProto.CommunityGetTopicDetailSC.parseFrom(ptb(1008, CSProto.CommunityGetTopicDetailCS.newBuilder()
                .setBasicParam(as(uid)).setTid(tid).build())).getInfo().getStatusSet().getLiked();
    }
}
