// Stand-in for the danmaku library's view: a plain View that keeps the danmakus added and draws the latest ones as lines of text.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Danmakus mDanmakus = new Danmakus();
    private DrawHandler.Callback mCallback;
    /** uptime when start() was called, 0 before */
    private long mStartTime;

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    // 普通 View 没有独立的绘制层, 叠放次序由父布局决定
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    public void prepare(BaseDanmakuParser parser) {
        mDanmakus.items.addAll(parser.getDanmakus().items);
        if (mCallback != null) {
            // prepared() runs synchronously inside prepare(); the real view calls it later from
            // its drawing thread.
            mCallback.prepared();
        }
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis();
    }

    public long getCurrentTime() {
        return mStartTime == 0 ? 0 : SystemClock.uptimeMillis() - mStartTime;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        // Items show at once, whatever their time field, unlike the real view, which shows each
        // when its time is reached.
        mDanmakus.items.add(danmaku);
        invalidate();
    }

    public void release() {
        mDanmakus.items.clear();
        mStartTime = 0;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<BaseDanmaku> items = mDanmakus.items;
        int max = DanmakuGlobalConfig.DEFAULT.getMaximumVisibleSizeInScreen();
        float y = 0;
        for (int i = Math.max(0, items.size() - max); i < items.size(); i++) {
            BaseDanmaku d = items.get(i);
            mPaint.setTextSize(d.textSize);
            mPaint.setColor(d.textColor);
            mPaint.setShadowLayer(1, 1, 1, d.textShadowColor);
            y += d.textSize + d.padding;
            canvas.drawText(d.text, d.padding, y, mPaint);
        }
    }
}
