// Stand-in for the danmaku library's parser base: parse() gives the items a view starts with.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;

    public void load(IDataSource<?> source) {
        mDataSource = source;
    }

    // 替身视图自己绘制, 不需要 displayer
    public void setDisplayer(AndroidDisplayer displayer) {
    }

    public Danmakus getDanmakus() {
        // Parses anew on every call; the real parser parses once and keeps the result.
        return parse();
    }

    protected abstract Danmakus parse();
}
