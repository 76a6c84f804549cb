// Stand-in for the danmaku library's Bilibili XML parser: this stand-in reads no file format, so it yields no items.
package master.flame.danmaku.danmaku.parser.android;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        return new Danmakus();
    }
}
