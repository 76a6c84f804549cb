package stubserver;

/** (area of the stand-in server; filled by its helper) */
public class PtbContent {
    final StubServer server;

    public PtbContent(StubServer server) {
        this.server = server;
    }
}
