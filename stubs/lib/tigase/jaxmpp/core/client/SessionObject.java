// Stand-in for jaxmpp's session: the logged-in user.
package tigase.jaxmpp.core.client;

public class SessionObject {
    private BareJID mUserBareJid;

    public BareJID getUserBareJid() {
        return mUserBareJid;
    }

    public void setUserBareJid(BareJID userBareJid) {
        mUserBareJid = userBareJid;
    }
}
