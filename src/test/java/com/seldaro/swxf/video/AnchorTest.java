/*
 * Drives the anchor profile screen for anchors the stub server knows. profile() opens it by anchor
 * id and waits for that anchor's signature. Tests then read each page through its fragment, switch
 * pages by tapping text in the navigation bar, and act through the dialogs of the more button.
 * Results are checked on screen, in the server store's users, and through ysx requests to the
 * album list path. Gallery is a content provider, created under the authority test.gallery, that
 * answers every query with the one path in sPath, so the album test can hand a picked picture
 * back.
 */
package com.seldaro.swxf.video;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.AnchorInfoActivity;
import com.seldaro.yxgllib.ui.fragment.AnchorAlbumFragment;
import com.seldaro.yxgllib.ui.fragment.AnchorInfoPageFragment;
import com.seldaro.yxgllib.ui.fragment.GiftFragment;
import com.seldaro.yxgllib.ui.fragment.VideoOtherFragment;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import CSProtocol.CSProto;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The anchor profile (AnchorInfoActivity): info, achievements, fans, videos, album, gifts; following and gifting. */
public class AnchorTest extends VideoBase {

    private AnchorInfoActivity profile(Activity from, String anchorId, String signature) throws Exception {
        // The anchor id goes in as a string, and the profile counts as loaded once the signature
        // shows, within 5 s.
        IntentForwardUtils.gotoAnchorInfoDetail(from, anchorId);
        AnchorInfoActivity p = start(from);
        assertTrue(waitText(p, signature, 5000));
        return p;
    }

    @Test
    public void showsInfoAchievementsAndVideos() throws Exception {
        AnchorInfoActivity p = profile(startApp(false), "31", "每晚八点据点图教学");
        // screen() joins the shown texts with line breaks, so this checks that the name, signature
        // and fans label appear in that order.
        assertTrue(screen(p).contains("小鱼\n每晚八点据点图教学\n粉丝\n"));
        assertEquals("进入直播间", ((TextView) p.findViewById(R.id.btn_enter_living_room)).getText().toString());
        View home = frag(p, AnchorInfoPageFragment.class).getView();
        // This anchor shows two achievement images.
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.ll_achieve_image)).getChildCount());
        tapText(p.findViewById(R.id.layout_anchor_navigation_bar), "视频");
        ListView videos = list(frag(p, VideoOtherFragment.class).getView(), R.id.lv_msg_page);
        // Videos load after the page switch, so the first title is waited for before the other
        // checks.
        assertTrue(waitFor(() -> rows(videos).contains("新英雄实战试玩"), 3000));
        assertTrue(rows(videos).contains("据点图进攻路线详解"));
        // A title not listed for this anchor must be absent.
        assertFalse(rows(videos).contains("双坦阵容上分心得"));
    }

    @Test
    public void sendsAGiftAndIsListedAmongFansAndGifts() throws Exception {
        MainActivity a = startApp(false);
        String me = signUp();
        // The balance is changed on the server before logging in again; after the gift, goldCoins
        // is expected to read 20.
        server.store.user(uid()).changeEggs(30, 2);
        login(me);
        AnchorInfoActivity p = profile(a, "32", "战术分析，只讲干货");
        tap(p.findViewById(R.id.ibtn_more));
        // The more button opens a dialog; each tapText() acts on whichever dialog is showing at
        // that step.
        tapText(dialog(), "送礼物");
        tapText(dialog(), "棒棒糖");
        tapText(dialog(), "赠送");
        assertTrue(toasted("赠送成功"));
        assertEquals(20, server.store.user(uid()).info.getGoldCoins());
        // the profile again: a fan now, and the gift among those received
        p = profile(a, "32", "战术分析，只讲干货");
        // The page lists the sender among the fans, and the gifts page lists the lollipop gift.
        assertTrue(texts(frag(p, AnchorInfoPageFragment.class).getView()).contains(me));
        assertTrue(texts(frag(p, GiftFragment.class).getView()).contains("棒棒糖"));
        // a reload (the refresh offered after a failed request) lists each fan once
        ViewGroup frame = (ViewGroup) p.findViewById(R.id.vp_anchor_detail).getParent().getParent(); // pages, loader, empty view
        // The third child of that frame is the empty view. Its refresh button reloads, and the
        // loader, the second child, being gone marks the end of the reload.
        tap(frame.getChildAt(2).findViewById(R.id.blank_refresh));
        assertTrue(waitFor(() -> frame.getChildAt(1).getVisibility() == View.GONE, 5000));
        // Fans must not be appended again on reload, so exactly one ranking row remains.
        assertEquals(1, ((LinearLayout) frag(p, AnchorInfoPageFragment.class).getView().findViewById(R.id.ll_fans_ranking)).getChildCount());
    }

    @Test
    public void giftBeyondEggsIsRefused() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        AnchorInfoActivity p = profile(a, "32", "战术分析，只讲干货");
        tap(p.findViewById(R.id.ibtn_more));
        tapText(dialog(), "送礼物");
        tapText(dialog(), "荧光棒");
        tapText(dialog(), "赠送");
        assertTrue(toasted("您的玩吧蛋不足！"));
        // After a refused gift the dialog stays open.
        assertTrue(dialog().isShown());
    }

    @Test
    public void followsTheAnchor() throws Exception {
        MainActivity a = startApp(false);
        signUp();
        AnchorInfoActivity p = profile(a, "33", "唱歌聊天陪你玩");
        TextView follow = (TextView) p.findViewById(R.id.btn_follow);
        assertEquals("关注TA", follow.getText().toString());
        tap(follow);
        // The label changes on tap, and half a second later the server lists user 903 among the
        // account's following.
        assertEquals("已关注", follow.getText().toString());
        idle(500);
        assertTrue(server.store.user(uid()).following.contains(903));
    }

    @Test
    public void ownerAddsAPhotoFromTheGalleryAndDeletesIt() throws Exception {
        MainActivity a = startApp(false);
        // the anchor 夏夏 signs in with her own account
        User xia = server.store.user(905);
        // Makes store user 905 able to sign in with a Wanba account: third type, e-mail as openId,
        // and the processed password as token.
        xia.thirdType = CSProto.eThirdType.Account_WanBa.getNumber();
        xia.openId = "xiaxia@ex.com";
        xia.token = CommonUtils.processPassword("abc123");
        login("xiaxia");
        AnchorInfoActivity p = profile(a, "35", "新区开荒日常");
        tapText(p.findViewById(R.id.layout_anchor_navigation_bar), "相册");
        View album = frag(p, AnchorAlbumFragment.class).getView();
        TextView count = (TextView) album.findViewById(R.id.tv_anchor_albtm_num);
        assertEquals("0", count.getText().toString());
        tap(album.findViewById(R.id.btn_add_album));
        tapText(dialog(), "从相册选择");
        // the gallery hands back a picture
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // Set before the provider exists; the field is static, so the provider instance
        // Robolectric creates reads it.
        Gallery.sPath = photo.getPath();
        // Creates Gallery under the authority test.gallery, so the content URI below resolves to
        // it.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        // The result carries a content URI, and the picture's file path is answered by the
        // provider's DATA column.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
        assertTrue(waitFor(() -> count.getText().toString().equals("1"), 5000));
        // The server's album list now counts one picture.
        assertTrue(ysx("/v2_anchor/get_album_list", "anchor_id", "35").contains("\"count\":1"));
        // long press deletes after a confirm
        GridView g = (GridView) album.findViewById(R.id.gv_anchor_album);
        // Calls the long-click listener directly with a fresh view from the adapter for position
        // 0, as a long press on the first picture would.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(0, null, g), 0, 0);
        confirm();
        assertTrue(waitFor(() -> count.getText().toString().equals("0"), 5000));
        // After the delete, the album list holds no album entries.
        assertFalse(ysx("/v2_anchor/get_album_list", "anchor_id", "35").contains("album_id"));
    }

    /** The gallery app's provider: one picture, at the path the test wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, shared between the test and the provider instance.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {sPath});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
