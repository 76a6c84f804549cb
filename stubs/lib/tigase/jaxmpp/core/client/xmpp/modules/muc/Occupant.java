// Stand-in for jaxmpp's room occupant.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import tigase.jaxmpp.core.client.xml.XMLException;

public class Occupant {
    private final String mNickname;

    Occupant(String nickname) {
        mNickname = nickname;
    }

    public String getNickname() throws XMLException {
        return mNickname;
    }
}
