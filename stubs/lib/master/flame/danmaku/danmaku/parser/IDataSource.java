// Stand-in for the danmaku library's loaded source.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
