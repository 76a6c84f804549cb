package stubserver;

/** (area of the stand-in server; filled by its helper) */
public class PtbShop {
    final StubServer server;

    public PtbShop(StubServer server) {
        this.server = server;
    }
}
