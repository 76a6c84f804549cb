package stubserver;

/** (area of the stand-in server; filled by its helper) */
public class PtbCommunity {
    final StubServer server;

    public PtbCommunity(StubServer server) {
        this.server = server;
    }
}
