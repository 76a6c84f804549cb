// Stand-in for the danmaku library's shared settings: the stand-in view does not scroll or style, it only caps how many items show.
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    private int mMaximumVisibleSize = Integer.MAX_VALUE;

    public DanmakuGlobalConfig setScrollSpeedFactor(float factor) {
        return this;
    }

    public DanmakuGlobalConfig setDanmakuStyle(int style, float size) {
        return this;
    }

    public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int maxSize) {
        mMaximumVisibleSize = maxSize;
        return this;
    }

    public int getMaximumVisibleSizeInScreen() {
        return mMaximumVisibleSize;
    }
}
