// Stand-in for the danmaku library's item factory.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public static BaseDanmaku createDanmaku(int type) {
        // The type is ignored here; the real factory picks a subclass per type.
        return new BaseDanmaku();
    }
}
