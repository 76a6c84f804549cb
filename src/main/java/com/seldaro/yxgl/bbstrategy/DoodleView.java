/*
 * Hosts an editor where the user loads a background image, places icon, text and freehand path
 * nodes over it, undoes and redoes edits, and exports a flattened JPEG. Clicks route through
 * onClick to helpers. The node-creating helpers and save first require a live background bitmap.
 * New nodes go through addNode, which attaches the view, selects it and can record a DoodleAction.
 * mNodeList tracks the node views currently attached, while mActionList with mActionIndex forms
 * one bounded history that addAction, undo and redo move a cursor over. setActivity must be called
 * before the album picker, save or exit can reach the hosting activity, and a picked image comes
 * back through onGetImage.
 */
package com.seldaro.yxgl.bbstrategy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class DoodleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Upper bound on stored history entries; addAction drops the oldest entries beyond this.
     */
    public static final int MAX_ACTION_NUM = 30;

    private Activity mActivity;
    /**
     * Current background image; most actions check it is non-null and not recycled before doing
     * anything.
     */
    private Bitmap mBgPic;
    /**
     * Full-size freehand drawing overlay, created once and added or removed as a child by drawPath
     * and onDrawPathOver.
     */
    private final Doodle mDoodle;

    private final RelativeLayout rlBgPic;

    private final ImageView ivClear;
    private final ImageView ivMainBg;
    /**
     * Guide layer shown from construction until an image is chosen in onGetImage.
     */
    private final RelativeLayout rlYinDao;

    /**
     * Cap on simultaneous nodes, checked by addNode(int) and popInputDialog before a new node is
     * created.
     */
    public static final int MAX_NODE = 30;

    /**
     * Nodes currently attached to this layout, in order of addition; save draws them in this
     * order, so later nodes paint over earlier ones.
     */
    private final List<DoodleNode> mNodeList = new Vector<DoodleNode>();

    private final List<DoodleAction> mActionList = new Vector<DoodleAction>();
    /**
     * Index of the last applied action in mActionList, or -1 when nothing is applied; entries
     * after it are the redo tail.
     */
    private volatile int mActionIndex;

    private final ImageView ivUndo;
    private final ImageView ivRedo;
    private final ImageView ivPath;
    private final ImageView ivText;
    private Paint mPaint;
    private int mTextSize;
    /**
     * Set by save and read by the exit dialog to decide whether to finish the activity.
     */
    private boolean mSaveFailed;

    public static final int REQUEST_ALBUMS_IMAGE = 1;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.doodle, this);
        // Pixel size taken from a dimension resource; mPaint uses it to measure and draw text node
        // lines.
        mTextSize = getResources().getDimensionPixelOffset(R.dimen.diagram_text_size);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(Color.RED);

        mDoodle = new Doodle(context, this);
        rlBgPic = (RelativeLayout) findViewById(R.id.bgPic);
        rlYinDao = (RelativeLayout) findViewById(R.id.rlYinDao);

        findViewById(R.id.ivAddPic).setOnClickListener(this);
        findViewById(R.id.ivExit).setOnClickListener(this);
        findViewById(R.id.ivSave).setOnClickListener(this);

        ivRedo = (ImageView) findViewById(R.id.ivRedo);
        ivRedo.setOnClickListener(this);
        ivUndo = (ImageView) findViewById(R.id.ivUndo);
        ivUndo.setOnClickListener(this);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);

        ivPath = (ImageView) findViewById(R.id.ivPath);
        ivPath.setOnClickListener(this);
        ivText = (ImageView) findViewById(R.id.ivText);
        ivText.setOnClickListener(this);
        // The tag holds the node type created when the icon is clicked
        ImageView ivHP = (ImageView) findViewById(R.id.ivHP);
        ivHP.setTag(2);
        ivHP.setOnClickListener(this);
        ImageView ivDGHJP = (ImageView) findViewById(R.id.ivDGHJP);
        ivDGHJP.setTag(3);
        ivDGHJP.setOnClickListener(this);
        ImageView ivYDD = (ImageView) findViewById(R.id.ivYDD);
        ivYDD.setTag(4);
        ivYDD.setOnClickListener(this);
        ImageView ivZBD = (ImageView) findViewById(R.id.ivZBD);
        ivZBD.setTag(5);
        ivZBD.setOnClickListener(this);
        ImageView ivYYB = (ImageView) findViewById(R.id.ivYYB);
        ivYYB.setTag(6);
        ivYYB.setOnClickListener(this);
        ImageView ivYWD = (ImageView) findViewById(R.id.ivYWD);
        ivYWD.setTag(7);
        ivYWD.setOnClickListener(this);
        ivMainBg = (ImageView) findViewById(R.id.main_bg);
        // Starts with an empty history (mActionIndex -1) and both undo and redo disabled.
        clear(false);
        rlYinDao.setVisibility(VISIBLE);
    }

    public void setActivity(Activity a) {
        mActivity = a;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivAddPic) {
            loadImageFromAlbums();
        } else if (id == R.id.ivExit) {
            popSaveDialogAndExit();
        } else if (id == R.id.ivHP || id == R.id.ivDGHJP || id == R.id.ivYDD
                || id == R.id.ivZBD || id == R.id.ivYYB || id == R.id.ivYWD) {
            // The tag set in the constructor carries the node type, so all six icons share this
            // one branch.
            addNode((Integer) v.getTag());
        } else if (id == R.id.ivSave) {
            save();
        } else if (id == R.id.ivUndo) {
            undo();
        } else if (id == R.id.ivRedo) {
            redo();
        } else if (id == R.id.ivClear) {
            clear(true);
        } else if (id == R.id.ivPath) {
            drawPath();
        } else if (id == R.id.ivText) {
            popInputDialog();
        }
    }

    /**
     * Creates an icon node of the given type at screen centre and records it; with no background,
     * or with MAX_NODE nodes already, it only shows a toast and returns false.
     */
    private boolean addNode(int type) {
        boolean result = false;
        if (null != mBgPic && !mBgPic.isRecycled()) {
            if (mNodeList.size() >= MAX_NODE) {
                UtilsCommon.showGlobleToast(
                        getContext(),
                        Html.fromHtml(getResources().getString(R.string.doodle_max_tip,
                                String.valueOf(MAX_NODE))), Gravity.CENTER, 0, 0,
                        Toast.LENGTH_LONG);
            } else {
                DoodleNode dn = new DoodleNode(getContext(), this);
                dn.initNode(type, null);
                // The margins set the node's top-left corner, so the node's corner, not its
                // centre, lands at the screen midpoint.
                result = addNode(dn, UtilsCommon.getScreenWidth(getContext()) / 2,
                        UtilsCommon.getScreenHeight(getContext()) / 2, true);
            }
        } else {
            UtilsCommon.showGlobleToast(getContext(), getContext().getString(R.string.doodle_no_pic),
                    Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
        }
        return result;
    }

    /**
     * Renders each line of text into one transparent bitmap and adds it as a node. An empty array,
     * which split returns for input made only of newlines, adds nothing and returns false.
     */
    private boolean addTextNode(String[] array) {
        boolean result = false;
        if (array.length >= 1) {
            // The bitmap is as wide as the widest line, so shorter lines leave transparent space
            // on the right.
            int maxWidth = 0;
            for (int i = 0; i < array.length; i++) {
                int width = (int) mPaint.measureText(array[i]);
                maxWidth = Math.max(maxWidth, width);
            }
            FontMetrics fm = mPaint.getFontMetrics();
            // One line's height is bottom minus top of the font metrics, rounded up; for example 3
            // lines at 40 px each give a 120 px tall bitmap.
            int itemHeight = (int) Math.ceil(fm.bottom - fm.top);
            Bitmap bm = Bitmap.createBitmap(maxWidth, array.length * itemHeight, Config.ARGB_8888);

            bm.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bm);
            // ascent is negative, so its negation is the baseline offset that puts the tallest
            // glyphs at the top of each row; line i draws at itemHeight * i plus this offset.
            int vAlignBaseline = (int) -fm.ascent;
            for (int i = 0; i < array.length; i++) {
                canvas.drawText(array[i], 0, itemHeight * i + vAlignBaseline, mPaint);
            }

            DoodleNode dn = new DoodleNode(getContext(), this);
            // Type 8 is the node type passed for text bitmaps, distinct from the icon tags 2 to 7
            // and the path type 1.
            dn.initNode(8, bm);
            result = addNode(dn, UtilsCommon.getScreenWidth(getContext()) / 2,
                    UtilsCommon.getScreenHeight(getContext()) / 2, true);
        }
        return result;
    }

    /**
     * Shared by new nodes and by undo/redo replay. isNeedMemory is false during replay so
     * replaying does not push a new action, which would cut off the redo tail in addAction.
     */
    private boolean addNode(DoodleNode dn, int x, int y, boolean isNeedMemory) {
        boolean result = false;
        if (dn != null) {
            Object temp = dn.getParent();
            // A view can have only one parent, so the node is detached from any previous parent
            // before addView.
            if (temp instanceof ViewGroup) {
                ((ViewGroup) temp).removeView(dn);
            }
            mNodeList.add(dn);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Aligning to the parent's top-left makes leftMargin and topMargin absolute
            // coordinates inside this layout, which save and the delete record rely on.
            lp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lp.leftMargin = x;
            lp.topMargin = y;
            addView(dn, lp);
            // The newly added node becomes the only selected one.
            setNodeSelected(dn);
            if (isNeedMemory) {
                DoodleAction da = new DoodleAction(1, dn);
                // The placement is stored as the destination so a redo re-adds the node at the
                // same spot.
                da.setDestLocation(x, y);
                addAction(da);
            }
            result = true;
        }
        return result;
    }

    /**
     * Removes a node's view and list entry. When recorded, the current margins are saved as the
     * origin so an undo can re-add the node where it was; missing layout params fall back to 0,0.
     */
    public void deleteItem(DoodleNode item, boolean isNeedMemory) {
        if (item != null) {
            if (isNeedMemory) {
                DoodleAction da = new DoodleAction(3, item);
                LayoutParams lp = (LayoutParams) item.getLayoutParams();
                int x = (lp != null) ? lp.leftMargin : 0;
                int y = (lp != null) ? lp.topMargin : 0;
                da.setOriginLocation(x, y);
                addAction(da);
            }
            removeView(item);
            listRemove(mNodeList, item);
        }
    }

    /**
     * Finds an element by identity (==), not equals, returning -1 for a null list or no match.
     */
    public static int listIndexOf(List list, Object o) {
        int result = -1;
        if (null != list) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                if (list.get(i) == o) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Removes only the first identical element, by index, and reports whether anything was
     * removed.
     */
    public static boolean listRemove(List list, Object element) {
        boolean result = false;
        if (null != list) {
            int index = listIndexOf(list, element);
            if (index >= 0 && index < list.size()) {
                list.remove(index);
                result = true;
            }
        }
        return result;
    }

    /**
     * Passing null deselects every node; otherwise only the given node ends up selected.
     */
    public void setNodeSelected(DoodleNode node) {
        for (DoodleNode dn : mNodeList) {
            dn.setSelected((dn == node));
        }
    }

    /**
     * Pushes an action after the cursor. Example: with 5 actions and mActionIndex 2, entries 3 and
     * 4 are dropped, the new action becomes entry 3 and the index becomes 3. With 30 entries and
     * index 29, the add makes 31, entry 0 is removed and the index stays 29.
     */
    public void addAction(DoodleAction action) {
        if (null != action) {
            while (mActionList.size() > mActionIndex + 1) {
                mActionList.remove(mActionList.size() - 1);
            }
            mActionList.add(action);
            while (mActionList.size() > MAX_ACTION_NUM) {
                mActionList.remove(0);
            }
            mActionIndex = mActionList.size() - 1;
            setUnRedoEnable();
        }
    }

    private void setUnRedoEnable() {
        // Undo is possible while the cursor points at an applied action; redo while entries lie
        // after it. For example size 3 and index -1 enable redo only.
        ivUndo.setEnabled(mActionIndex >= 0 && mActionList.size() > 0);
        ivRedo.setEnabled(mActionIndex >= -1 && mActionIndex < mActionList.size() - 1);
    }

    /**
     * Replays an action forward (isRedo) or backward, always with isNeedMemory false so the replay
     * itself is not recorded.
     */
    public void doAction(DoodleAction da, boolean isRedo) {
        if (da != null) {
            // action types: 1 add, 2 move, 3 delete
            switch (da.mAction) {
                case 1: {
                    if (isRedo) {
                        // An add action with no destination is re-added at the top-left corner.
                        int[] xy = da.getDestLocation();
                        if (xy == null) {
                            xy = new int[] {
                                    0, 0
                            };
                        }
                        addNode(da.mNode, xy[0], xy[1], false);
                    } else {
                        deleteItem(da.mNode, false);
                    }
                    break;
                }
                case 2: {
                    LayoutParams lp = (LayoutParams) da.mNode.getLayoutParams();
                    if (lp != null) {
                        // A move restores the destination on redo and the origin on undo, writing
                        // them straight into the margins.
                        int[] xy = isRedo ? da.getDestLocation() : da.getOriginLocation();
                        lp.leftMargin = xy[0];
                        lp.topMargin = xy[1];
                        da.mNode.setLayoutParams(lp);
                        da.mNode.invalidate();
                    }
                    break;
                }
                case 3: {
                    // Redoing a delete removes the node again; undoing it re-attaches the same
                    // view at its recorded origin.
                    if (isRedo) {
                        deleteItem(da.mNode, false);
                    } else {
                        int[] xy = da.getOriginLocation();
                        addNode(da.mNode, xy[0], xy[1], false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The cursor is first clamped into the range -1 to size-1, then the action at it is reversed
     * and the cursor steps back one.
     */
    private void undo() {
        mActionIndex = Math.min(mActionIndex, mActionList.size() - 1);
        mActionIndex = Math.max(-1, mActionIndex);
        if (mActionIndex > -1 && mActionList.size() > 0) {
            DoodleAction action = mActionList.get(mActionIndex);
            doAction(action, false);
            mActionIndex--;
            setUnRedoEnable();
        } else {
            ivUndo.setEnabled(false);
        }
    }

    /**
     * After the same clamping, the cursor steps forward first and then the action at the new
     * position is reapplied.
     */
    private void redo() {
        mActionIndex = Math.min(mActionIndex, mActionList.size() - 1);
        mActionIndex = Math.max(-1, mActionIndex);
        if (mActionList.size() > 0 && mActionIndex < mActionList.size() - 1) {
            mActionIndex++;
            DoodleAction action = mActionList.get(mActionIndex);
            doAction(action, true);
            setUnRedoEnable();
        } else {
            ivRedo.setEnabled(false);
        }
    }

    /**
     * With needPop the user must confirm before everything is wiped; the constructor calls it
     * without a dialog.
     */
    private void clear(boolean needPop) {
        if (needPop) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.doole_clear_text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clear();
                            UtilsCommon.showGlobleToast(getContext(), getContext().getString(
                                    R.string.doole_clear_succ), Gravity.CENTER, 0, 0,
                                    Toast.LENGTH_SHORT);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            clear();
        }
    }

    /**
     * History is reset before the nodes are removed, and each removal is unrecorded, so a clear
     * cannot be undone.
     */
    private void clear() {
        mActionIndex = -1;
        mActionList.clear();
        // Always removes element 0 because deleteItem shrinks mNodeList on each pass.
        while (mNodeList.size() > 0) {
            deleteItem(mNodeList.get(0), false);
        }
        ivRedo.setEnabled(false);
        ivUndo.setEnabled(false);
    }

    /**
     * Lays the drawing overlay over the whole layout above all nodes and deselects them; the
     * stroke comes back as a bitmap through onDrawPathOver.
     */
    private void drawPath() {
        if (null != mBgPic && !mBgPic.isRecycled()) {
            ivPath.setSelected(true);
            UtilsCommon.showGlobleToast(getContext(), getContext().getString(R.string.doodle_path_tip),
                    Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mDoodle, lp);
            mDoodle.bringToFront();
            setNodeSelected(null);
            mDoodle.init();
        } else {
            UtilsCommon.showGlobleToast(getContext(), getContext().getString(R.string.doodle_no_pic),
                    Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Removes the overlay and turns the drawn bitmap into a recorded node of type 1 at the given
     * top-left position.
     */
    public void onDrawPathOver(Bitmap pathBm, int x, int y) {
        ivPath.setSelected(false);
        removeView(mDoodle);
        DoodleNode dn = new DoodleNode(getContext(), this);
        dn.initNode(1, pathBm);
        addNode(dn, x, y, true);
    }

    /**
     * Opens a system picker for one openable image. The request code lets the hosting activity
     * recognise the result; without an activity nothing is started.
     */
    private void loadImageFromAlbums() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            if (mActivity != null) {
                mActivity.startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.doodle_store_load_albums_fault, Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * The guide is hidden at once, but the background changes only when loading completes with a
     * bitmap, so a failed or cancelled load keeps the previous image.
     */
    public void onGetImage(String file_path) {
        rlYinDao.setVisibility(GONE);
        ImageLoader.getInstance().loadImage(CommonUtils.getImageLoaderPath(file_path),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        if (null != loadedImage) {
                            if (null != mBgPic && !mBgPic.isRecycled()) {
                                // The old background is recycled before being replaced, so no code
                                // may hold on to the previous mBgPic after this point.
                                mBgPic.recycle();
                            }
                            mBgPic = loadedImage;
                            ivMainBg.setVisibility(View.VISIBLE);
                            rlYinDao.setVisibility(GONE);
                            ivMainBg.setImageBitmap(mBgPic);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * Flattens the background, a watermark and every attached node into one JPEG on external
     * storage. Without an activity it does nothing; without a background it shows a toast.
     */
    public void save() {
        if (mBgPic != null && !mBgPic.isRecycled()) {
            if (null != mActivity) {
                // Deselecting first keeps any selection look out of the rendered nodes.
                setNodeSelected(null);

                Display display = null;
                display = mActivity.getWindowManager().getDefaultDisplay();
                // The background is stretched to the display size and copied into a mutable
                // ARGB_8888 bitmap, because a Canvas can only draw into a mutable bitmap.
                Bitmap drawBm = Bitmap.createScaledBitmap(mBgPic, display.getWidth(),
                        display.getHeight(), true)
                        .copy(Config.ARGB_8888, true);
                Canvas canvas = new Canvas(drawBm);
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                Bitmap watermarkBm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.watermark);
                // The watermark sits flush against the bottom-right corner of the exported image.
                canvas.drawBitmap(watermarkBm, drawBm.getWidth() - watermarkBm.getWidth(),
                        drawBm.getHeight() - watermarkBm.getHeight(), paint);

                // Each node still attached to a layout is rendered off-screen at its measured size
                // and drawn at its margins, which assumes the layout's coordinates match the
                // display-sized output.
                for (DoodleNode dn : mNodeList) {
                    Object temp = dn.getParent();
                    if (temp instanceof RelativeLayout) {
                        LayoutParams lp = (LayoutParams) dn.getLayoutParams();
                        Bitmap bm = Bitmap.createBitmap(dn.getWidth(),
                                dn.getHeight(), Config.ARGB_8888);
                        Canvas c = new Canvas(bm);
                        dn.draw(c);
                        canvas.drawBitmap(bm, lp.leftMargin, lp.topMargin, paint);
                        bm.recycle();
                    }
                }
                String file_path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/DCIM/Camera/玩吧战术图" + "_"
                        + System.currentTimeMillis() / 1000 + ".jpg";
                File file = new File(file_path);
                if (!file.exists()) {
                    File dir = file.getParentFile();
                    dir.mkdirs();
                }
                FileOutputStream fos;
                // Reset before each attempt so a past failure does not block the exit dialog after
                // a later success.
                mSaveFailed = false;
                try {
                    fos = new FileOutputStream(file);
                    drawBm.compress(CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    // Asks the media scanner to index the new file so it appears in gallery apps.
                    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    i.setData(uri);
                    getContext().sendBroadcast(i);
                    Toast.makeText(getContext(), "图片已保存到相册", Toast.LENGTH_LONG).show();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    mSaveFailed = true;
                    Toast.makeText(getContext(), "保存失败!", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    mSaveFailed = true;
                    Toast.makeText(getContext(), "保存失败!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            UtilsCommon.showGlobleToast(getContext(), getContext().getString(R.string.doodle_no_pic),
                    Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean saveBitmapToGallery(Bitmap bm) {
        boolean result = false;
        if (null != bm) {
            try {
                MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bm,
                        "dfasdfsa.jpg", "");
                Toast.makeText(getContext(), "保存成功!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getContext(), "保存失败!  没有图片", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * With no background the activity is finished at once; otherwise the user is asked whether to
     * save before leaving.
     */
    public void popSaveDialogAndExit() {
        if (mBgPic != null && !mBgPic.isRecycled()) {

            DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons close the dialog and finish the activity, unless the save
                    // fails; only the positive button saves first.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // save runs synchronously, so mSaveFailed is already updated when the
                        // finish check below reads it.
                        save();
                    }
                    dialog.dismiss();
                    if (null != mActivity
                            && !(which == DialogInterface.BUTTON_POSITIVE && mSaveFailed)) {
                        mActivity.finish();
                    }
                }
            };

            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.save_query)
                    .setPositiveButton(R.string.ok, lsn)
                    .setNegativeButton(R.string.cancel, lsn).create();
            dialog.show();
        } else {
            if (null != mActivity) {
                mActivity.finish();
            }
        }
    }

    /**
     * Checks the background and node cap like addNode(int), then asks for text; a blank entry or
     * cancel adds nothing.
     */
    private void popInputDialog() {
        if (null != mBgPic && !mBgPic.isRecycled()) {
            if (mNodeList.size() >= MAX_NODE) {
                UtilsCommon.showGlobleToast(
                        getContext(),
                        Html.fromHtml(getResources().getString(R.string.doodle_max_tip,
                                String.valueOf(MAX_NODE))), Gravity.CENTER, 0, 0,
                        Toast.LENGTH_LONG);
            } else {
                final EditText editText = new EditText(getContext());
                editText.setHint(R.string.input_hint);
                DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            String text = editText.getText().toString();
                            if (!TextUtils.isEmpty(text)) {
                                // Each newline starts a new row in the text bitmap built by
                                // addTextNode.
                                String[] array = text.split("\n");
                                addTextNode(array);
                            }
                        }
                        dialog.dismiss();
                    }
                };

                AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(editText)
                        .setPositiveButton(R.string.ok, lsn)
                        .setNegativeButton(R.string.cancel, lsn).create();
                dialog.show();
            }
        } else {
            UtilsCommon.showGlobleToast(getContext(), getContext().getString(R.string.doodle_no_pic),
                    Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
        }
    }
}
