// Stand-in for the danmaku library's bad-source error.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
}
