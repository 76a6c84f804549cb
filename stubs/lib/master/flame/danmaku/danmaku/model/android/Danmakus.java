// Stand-in for the danmaku library's item collection.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import java.util.ArrayList;
import java.util.List;

public class Danmakus {
    /**
     * A plain list in insertion order; the real Danmakus keeps its items sorted by time.
     */
    public final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();
}
