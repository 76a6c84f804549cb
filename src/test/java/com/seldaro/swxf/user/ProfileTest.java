/*
 * Tests the profile editor. editor() registers a fresh account, stores the Mine activity and the
 * server record in fields, opens the editor and waits until its save button has a click listener.
 * input() fills each field through a separate input screen. save() taps save and waits for a
 * success toast, after which the server record me is compared with what was entered. The fields a
 * and me are set by each editor() call, so every test calls it first.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.engine.AppEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile: fields through EditUserInfoInputActivity, sex, birthday, area, avatar. */
public class ProfileTest extends UserBase {

    private MainActivity a;
    private User me;

    /**
     * Waiting until sure has a click listener means the save tap is not made before the editor has
     * finished binding it.
     */
    private Activity editor() throws Exception {
        a = mine();
        register(a);
        me = server.store.user(AppEngine.getInstance().getSettings().getUserId());
        tap(a, R.id.tvMineEditInfo);
        final Activity e = next(a);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return e.findViewById(R.id.sure).hasOnClickListeners();
            }
        }, 5000));
        return e;
    }

    /**
     * Each field opens its own input activity: the text goes into R.id.input and sure confirms it,
     * and the editor field then shows it.
     */
    private void input(Activity e, int field, String text) throws Exception {
        tap(e, field);
        Activity in = next(e);
        type(in, R.id.input, text);
        tap(in, R.id.sure);
    }

    private void save(Activity e) throws Exception {
        tap(e, R.id.sure);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                // startsWith is used because reward text can follow the success text, as the
                // avatar test shows.
                return t != null && t.startsWith(str(R.string.hint_adduserinfo_suc));
            }
        }, 5000));
    }

    @Test
    public void editsFieldsThroughInputScreen() throws Exception {
        Activity e = editor();
        String name = unique("Nick");
        input(e, R.id.edtNickName, name);
        input(e, R.id.qqNum, "123456789");
        input(e, R.id.edtSign, "每天上分");
        assertEquals(name, ((TextView) e.findViewById(R.id.edtNickName)).getText().toString());
        save(e);
        // 第一次完善资料的奖励
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10"));
        assertEquals(name, me.info.getUserName());
        assertEquals("123456789", me.info.getQQ());
        assertEquals("每天上分", me.info.getDescText());
        assertTrue(waitText(a, name));
        assertTrue(screen(a).contains(str(R.string.wanba_dan_title) + "10"));
    }

    @Test
    public void setsSexAndBirthday() throws Exception {
        Activity e = editor();
        tap(e, R.id.sex);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.sex_male));
        tap(e, R.id.rlBrith);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the stored date formats as
        // 1995-05-20.
        d.updateDate(1995, 4, 20);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        save(e);
        assertEquals(CSProtocol.CSProto.eSex.E_Sex_M, me.info.getSex());
        // getBirthTime() is in seconds; multiplying by 1000L gives the milliseconds that
        // SimpleDateFormat expects.
        assertEquals("1995-05-20", new SimpleDateFormat("yyyy-MM-dd").format(me.info.getBirthTime() * 1000L));
        // 之后只改签名, 生日不变
        input(e, R.id.edtSign, "只改签名");
        // sure is tapped directly instead of calling save(), and a one-second idle gives the
        // request time before the record is read.
        tap(e, R.id.sure);
        idle(1000);
        assertEquals("只改签名", me.info.getDescText());
        // Saving only the signature must leave the stored birthday unchanged.
        assertEquals("1995-05-20", new SimpleDateFormat("yyyy-MM-dd").format(me.info.getBirthTime() * 1000L));
    }

    @Test
    public void choosesAreaFromList() throws Exception {
        Activity e = editor();
        tap(e, R.id.fromWhere);
        Activity area = next(e);
        tapText(area.getWindow().getDecorView(), "广东省");
        tapText(area.getWindow().getDecorView(), "深圳市");
        // Picking a city closes the area screen and writes the province and city joined with no
        // separator.
        assertTrue(area.isFinishing());
        assertEquals("广东省深圳市", ((TextView) e.findViewById(R.id.fromWhere)).getText().toString());
        save(e);
        assertEquals("广东省深圳市", me.info.getLocation());
    }

    @Test
    public void uploadsAvatarFromAlbum() throws Exception {
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        Activity e = editor();
        tap(e, R.id.rlChangeHead);
        // The avatar tap starts an ACTION_PICK intent for a result, which the test answers with a
        // small file written to the cache dir.
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(e.getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // 第一次设置头像的奖励
        assertTrue(toast(str(R.string.hint_adduserinfo_suc) + String.format(str(R.string.exp_add), 5) + "\n"
                + String.format(str(R.string.wanbadan_add), 5)));
        String url = me.info.getUserHeadPic();
        // The avatar URL's last path segment must be a key of the server's stored files, which
        // ties the profile picture to the uploaded file.
        assertTrue(server.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }
}
