// Stand-in for the danmaku library's loader factory: the loader keeps the stream as its source.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

import java.io.InputStream;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        return new ILoader() {
            private InputStream mStream;

            @Override
            public void load(InputStream in) {
                // The stream is kept unread, so bad data never throws here, while the real loader
                // parses it at load.
                mStream = in;
            }

            @Override
            public IDataSource<?> getDataSource() {
                return new IDataSource<InputStream>() {
                    @Override
                    public InputStream data() {
                        return mStream;
                    }
                };
            }
        };
    }
}
