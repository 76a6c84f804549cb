// Stand-in for jaxmpp's bare address (user@domain).
package tigase.jaxmpp.core.client;

public class BareJID {
    private final String mLocalpart;
    private final String mDomain;

    private BareJID(String localpart, String domain) {
        mLocalpart = localpart;
        mDomain = domain;
    }

    public static BareJID bareJIDInstance(String localpart, String domain) {
        return new BareJID(localpart, domain);
    }

    public String getLocalpart() {
        return mLocalpart;
    }

    @Override
    public String toString() {
        // A null localpart gives "null@domain"; the real BareJID prints just the domain.
        return mLocalpart + "@" + mDomain;
    }
}
