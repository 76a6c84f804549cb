// Stand-in for jaxmpp's full address; no resource is used over the chat relay.
package tigase.jaxmpp.core.client;

public class JID {
    private final BareJID mBareJid;

    private JID(BareJID bareJid) {
        mBareJid = bareJid;
    }

    public static JID jidInstance(BareJID bareJid) {
        return new JID(bareJid);
    }

    @Override
    public String toString() {
        return mBareJid.toString();
    }
}
