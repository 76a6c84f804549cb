// Stand-in for jaxmpp's chat room: its address, our nickname and the other occupants.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class Room {
    private final Context mContext;
    private final BareJID mRoomJid;
    private final String mNickname;
    final Map<String, Occupant> occupants = new ConcurrentHashMap<String, Occupant>();

    /**
     * The id argument is dropped here, while jaxmpp's Room keeps it as its id.
     */
    public Room(long id, Context context, BareJID roomJid, String nickname) {
        mContext = context;
        mRoomJid = roomJid;
        mNickname = nickname;
    }

    // 中继上的房间没有密码
    public void setPassword(String password) {
    }

    public BareJID getRoomJid() {
        return mRoomJid;
    }

    public String getNickname() {
        return mNickname;
    }

    public void sendMessage(String body) throws XMLException, JaxmppException {
        Message msg = new Message(ElementFactory.create("message"));
        msg.setTo(JID.jidInstance(mRoomJid));
        msg.setType(StanzaType.groupchat);
        msg.setBody(body);
        mContext.getWriter().write(msg);
    }
}
