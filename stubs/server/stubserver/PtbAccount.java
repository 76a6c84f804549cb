package stubserver;

/** (area of the stand-in server; filled by its helper) */
public class PtbAccount {
    final StubServer server;

    public PtbAccount(StubServer server) {
        this.server = server;
    }
}
