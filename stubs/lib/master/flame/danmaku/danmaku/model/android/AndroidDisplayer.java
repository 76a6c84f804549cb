// Stand-in for the danmaku library's canvas displayer; the stand-in view draws by itself.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {
}
