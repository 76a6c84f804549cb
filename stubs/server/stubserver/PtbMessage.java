package stubserver;

import CSProtocol.CSProto;

/** (area of the stand-in server: message centre, badges, notices, push; filled by its helper) */
public class PtbMessage {
    final StubServer server;

    public PtbMessage(StubServer server) {
        this.server = server;
    }

    /**
     * Puts an item into a user's message centre under a tab; other areas call this when one user acts on
     * another's content (a comment, like, award, follow, adoption ...). The id and time are stamped here.
     */
    public void addMessage(int toUid, CSProto.eMessageType tab, CSProto.MessageCenter.Builder item) {
    }
}
