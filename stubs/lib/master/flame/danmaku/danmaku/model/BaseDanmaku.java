// Stand-in for the danmaku library's item: the text and how it is drawn.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public String text;
    public int padding;
    public int priority;
    public long time;
    public float textSize;
    public int textShadowColor;
    public int textColor;
}
