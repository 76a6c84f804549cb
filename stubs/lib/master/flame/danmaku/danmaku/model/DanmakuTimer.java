// Stand-in for the danmaku library's clock; the stand-in view keeps its own time (getCurrentTime).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
