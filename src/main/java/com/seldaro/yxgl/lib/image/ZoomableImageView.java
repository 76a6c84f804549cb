/*
 * Drives the image entirely through one Matrix. fitCenter rebuilds the matrix to a centered fit
 * whenever the bitmap or the view size changes, and zoomBy and scrolling apply relative scales and
 * translations on top of it. mScale tracks zoom relative to the fitted size, so it must be reset
 * whenever the matrix is rebuilt. After each change, fixTranslation re-clamps the offset before
 * the matrix is applied.
 */
package com.seldaro.yxgl.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图：图片居中适配显示，双指缩放、放大后拖动、双击放大/还原；单击、长按交给 OnImageTouchedListener
 */
public class ZoomableImageView extends ImageView {

    /**
     * Upper bound on mScale. The lower bound is the fitted size, 1.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Only setImageBitmap assigns this field. fitCenter and fixTranslation read the image size
     * from it, and a long press hands it to the listener.
     */
    private Bitmap mBitmap;
    /** 相对适配大小的缩放倍数 */
    private float mScale = 1f;
    private OnImageTouchedListener mListener;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report taps, scrolls and long
                // presses for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onImageTouched();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit resets to the fit. At the fit, a double tap zooms 2x
                // about the tap point.
                if (mScale > 1f) {
                    fitCenter();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPressed(mBitmap);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning happens only when zoomed. The distances are the finger movement since
                // the last event, so moving by their negation makes the image follow the finger.
                if (mScale > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    public void setOnImageTouchedListener(OnImageTouchedListener listener) {
        mListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is stored before fitCenter runs, so a new image always starts at the fit
        // scale.
        mBitmap = bm;
        super.setImageBitmap(bm);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on layout changes. Before the first layout the view size is 0, and fitCenter only
        // resets mScale.
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the view receiving the rest of the
        // gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void fitCenter() {
        mScale = 1f;
        // mScale is reset even when the matrix cannot be built yet, so zoom state never outlives
        // an image change or a size change.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales the image uniformly to fit and centers it: 2000x1000 in a 1000x1000 view
        // becomes 1000x500 at y offset 250.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    /**
     * 缩放限制在适配大小的 1 到 MAX_SCALE 倍之间
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        if (mBitmap == null) {
            return;
        }
        // Clamps the resulting scale and recomputes the factor to apply. At mScale 3, a factor of
        // 2 targets 6, which is clamped to 4, so the matrix gets 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        // postScale multiplies onto the current matrix about the focus point, so the point under
        // the fingers stays put until fixTranslation adjusts it.
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /**
     * 图比视图小的方向居中，大的方向不留白边
     */
    private void fixTranslation() {
        // Maps the bitmap bounds through the matrix to get the image's on-screen rectangle.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // An image narrower than the view is centered. For a wider one, a gap at an edge is
        // closed: in a 1000 px view, a 2000 px image with left at 100 gets dx -100.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }
}
