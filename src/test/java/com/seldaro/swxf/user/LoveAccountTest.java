/*
 * Tests the love-account screens for game 13: the list, adding, liking, copying and the user's own
 * list. add() expects a signed-in account and returns the generated account number, so later steps
 * can find its row by that text. Two tests register twice, so that a second user sees the first
 * user's entry.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Love accounts: browse, add, copy, mine (own and copied). */
public class LoveAccountTest extends UserBase {

    /**
     * Opens the love list for game 13 and idles half a second for its rows before returning it.
     */
    private Activity loves(MainActivity a) throws Exception {
        IntentForwardUtils.gotoLoveActivity(a, 13);
        Activity l = next(a);
        idle(500);
        return l;
    }

    /** Adds a WeChat love account from the list screen, left once as a draft first; returns the account. */
    private String add(MainActivity a) throws Exception {
        Activity l = loves(a);
        tap(l, R.id.llAccountAdd);
        Activity add = next(l);
        // nanoTime modulo 900000000, plus 100000, gives a number from 100000 to 900099999. For
        // example, a remainder of 42 gives "100042".
        String qq = String.valueOf(100000 + System.nanoTime() % 900000000L);
        type(add, R.id.etAccount, qq);
        tap(add, R.id.llWeixin);
        tap(add, R.id.llNv);
        type(add, R.id.etNickName, "小号" + qq);
        type(add, R.id.etInfo, "满级号，随便玩");
        tap(add, R.id.llLogo);
        // The second opening of the add screen submits without retyping, so the success toast
        // proves the draft fields were kept.
        end(add); // leaving keeps the draft
        tap(l, R.id.llAccountAdd);
        add = next(l);
        tap(add, R.id.tvRight);
        assertTrue(toast("添加帐号成功"));
        assertTrue(add.isFinishing());
        return qq;
    }

    @Test
    public void addThenBrowseAndMine() throws Exception {
        MainActivity a = mine();
        register(a);
        String qq = add(a);
        Activity l = loves(a);
        // The row shows the account through the love_account_weixin format, which confirms the
        // WeChat choice was saved.
        assertTrue(waitText(l, String.format(str(R.string.love_account_weixin), qq)));
        assertTrue(screen(l).contains("满级号，随便玩"));
        tap(l, R.id.llAccountMe);
        assertTrue(waitText(next(l), qq));
    }

    @Test
    public void addRefusesEmptyAccount() throws Exception {
        MainActivity a = mine();
        register(a);
        Activity l = loves(a);
        tap(l, R.id.llAccountAdd);
        Activity add = next(l);
        tap(add, R.id.tvRight);
        assertTrue(toast(str(R.string.love_account_account_none_tip)));
        // An empty account must leave the add screen open.
        assertTrue(!add.isFinishing());
    }

    @Test
    public void copyOthersAccount() throws Exception {
        MainActivity a = mine();
        register(a);
        String qq = add(a);
        // Registering again signs in as a second user, so the entry below belongs to someone else.
        register(a);
        Activity l = loves(a);
        assertTrue(waitText(l, qq));
        // good is fetched once, and its drawable is read again after the tap to see that same view
        // change.
        ImageView good = (ImageView) row(l.getWindow().getDecorView(), qq).findViewById(R.id.ivLoveGood);
        assertEquals(R.drawable.love_good, shadowOf(good.getDrawable()).getCreatedFromResId()); // 点赞
        tap(row(l.getWindow().getDecorView(), qq).findViewById(R.id.llLoveGood));
        assertEquals(R.drawable.love_good_selected, shadowOf(good.getDrawable()).getCreatedFromResId()); // 已赞
        tap(row(l.getWindow().getDecorView(), qq).findViewById(R.id.tvCopy));
        assertEquals(qq, ((ClipboardManager) l.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        tap(l, R.id.llAccountMe);
        Activity mine = next(l);
        // Copying also adds the entry to the second user's own list.
        assertTrue(waitText(mine, qq));
    }
}
