/*
 * Drives the tactics diagram screen under Robolectric with native graphics as one session. It
 * checks that adding a node before a background is refused, then feeds a background back through
 * the picker result. It then adds nodes, undoes and redoes, and draws an arrow with touches sent
 * to the Doodle layer. Finally it adds a text node through a dialog, saves to DCIM/Camera and
 * clears. The helpers nodes and child look only at the direct children of the activity's root
 * layout, the first child of android.R.id.content.
 */
package com.seldaro.swxf.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.bbstrategy.Doodle;
import com.seldaro.yxgl.bbstrategy.DoodleNode;
import com.seldaro.yxgllib.activity.StrategyDiagramActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tactics doodle: a picked background, hero/item nodes, an arrow path, text, undo/redo/clear, save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleTest extends ContentTest {

    /**
     * Counts DoodleNode views among the direct children of the root layout only; a node nested
     * deeper in that layout is not counted.
     */
    private static int nodes(Activity d) {
        ViewGroup v = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        int n = 0;
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i) instanceof DoodleNode) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first direct child of the root layout that is an instance of c, or null when
     * none is.
     */
    private static View child(Activity d, Class<?> c) {
        ViewGroup v = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < v.getChildCount(); i++) {
            if (c.isInstance(v.getChildAt(i))) {
                return v.getChildAt(i);
            }
        }
        return null;
    }

    /** A touch at (x, y) in v, whose window sits 100px below the top of the screen, as under a status bar. */
    private static void touch(View v, int action, float x, float y) {
        // obtain sets both raw and local coordinates to (x, y + 100); offsetLocation then moves
        // only the local ones back. A touch at (50, 50) thus reports getX/getY as (50, 50) and
        // getRawX/getRawY as (50, 150), so the view sees a window that sits 100px below the top of
        // the screen.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y + 100, 0);
        e.offsetLocation(0, -100);
        v.dispatchTouchEvent(e);
        // The event is returned to the MotionEvent pool only after dispatchTouchEvent has finished
        // with it.
        e.recycle();
    }

    @Test
    public void drawsAndSavesTacticsPicture() throws Exception {
        MainActivity m = startApp(false);
        IntentForwardUtils.gotoStrategyDiagram(m);
        Activity d = next(m);
        assertTrue(d instanceof StrategyDiagramActivity);

        // With no background yet, the hero button adds nothing and only shows a toast.
        click(d, R.id.ivHP);
        assertEquals(0, nodes(d));
        assertEquals("请先添加背景图片", toast());

        click(d, R.id.ivAddPic);
        // The shadow records the picker request, and receiveResult answers it with a file URI of a
        // drawable in the source tree.
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/accept_bg.png"))));
        // The background is loaded asynchronously, so the test waits up to 15 s for main_bg to
        // turn visible.
        assertTrue(waitFor(() -> d.findViewById(R.id.main_bg).getVisibility() == View.VISIBLE, 15000));

        click(d, R.id.ivHP);
        click(d, R.id.ivYDD);
        // Undo removes the newest of the two nodes, and redo brings it back.
        assertEquals(2, nodes(d));
        click(d, R.id.ivUndo);
        assertEquals(1, nodes(d));
        click(d, R.id.ivRedo);
        assertEquals(2, nodes(d));

        click(d, R.id.ivPath);
        View layer = child(d, Doodle.class);
        touch(layer, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layer, MotionEvent.ACTION_MOVE, 150, 200);
        touch(layer, MotionEvent.ACTION_UP, 200, 250);
        // The down, move and up touches together add exactly one node, the arrow.
        assertEquals(3, nodes(d));
        // the arrow, the newest node, stays where it was drawn: the drag began 50px from the left and
        // from the top of the view, so the node sits as far from the top as from the left
        ViewGroup doodle = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        View arrow = doodle.getChildAt(doodle.getChildCount() - 1);
        assertTrue(arrow instanceof DoodleNode);
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        assertEquals(at.leftMargin, at.topMargin);

        click(d, R.id.ivText);
        // The text tool opens an alert dialog whose view is the EditText that takes the label.
        ShadowAlertDialog dlg = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) dlg.getView()).setText("集合点");
        ok();
        assertEquals(4, nodes(d));

        // The directory is made first, and the saved picture must turn up as a non-empty file
        // under DCIM/Camera.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // as on a phone
        click(d, R.id.ivSave);
        assertEquals("图片已保存到相册", toast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertTrue(saved != null && saved.length > 0 && saved[0].length() > 0);

        // Clearing asks for confirmation; ok() accepts, after which no node is left.
        click(d, R.id.ivClear);
        ok();
        assertEquals(0, nodes(d));
        assertEquals("已清空", toast());
    }
}
