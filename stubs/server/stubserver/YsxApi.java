package stubserver;

/** (area of the stand-in server; filled by its helper) */
public class YsxApi {
    final StubServer server;

    public YsxApi(StubServer server) {
        this.server = server;
    }
}
