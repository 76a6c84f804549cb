// Stand-in for jaxmpp's XMPP error kinds; the chat relay only answers an iq for a room not joined with an error.
package tigase.jaxmpp.core.client;

public final class XMPPException {

    private XMPPException() {
    }

    public enum ErrorCondition {
        not_allowed
    }
}
