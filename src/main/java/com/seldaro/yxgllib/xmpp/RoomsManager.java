/*
 * Supplies the MUC module with rooms that can send group-chat messages carrying one extra named
 * child element. createRoomInstance builds an XRoom in place of a plain Room, using the manager's
 * id counter and context. XRoom keeps its own copy of the context and room JID so it can build and
 * write such a message itself. XMessage.getExtend reads that child back from any received message.
 */
package com.seldaro.yxgllib.xmpp;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.DefaultRoomsManager;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.core.client.xmpp.utils.EscapeUtils;

public class RoomsManager extends DefaultRoomsManager {

    @Override
    public XRoom createRoomInstance(BareJID roomJid, String nickname,
                                    String password) {
        // The post-increment gives each new room the current counter value and then advances it,
        // so rooms created by this manager get distinct ids.
        XRoom room = new XRoom(chatIds++, context, roomJid, nickname);
        room.setPassword(password);
        return room;
    }

    public static class XRoom extends Room {

        /**
         * These copies are kept for the three-argument sendMessage, which builds and writes the
         * stanza without going through Room's own send.
         */
        private Context context;

        private BareJID roomJid;

        public XRoom(long id, Context context, BareJID roomJid, String nickname) {
            super(id, context, roomJid, nickname);

            this.context = context;

            this.roomJid = roomJid;
        }

        @Override
        public void sendMessage(String body) throws XMLException,
                JaxmppException {
            super.sendMessage(body);
        }

        /**
         * Builds a stanza such as message to=room type=groupchat with a body and a child element
         * named extendKey holding extend, then writes it on the context's writer.
         */
        public void sendMessage(String body, String extendKey, String extend) throws XMLException,
                JaxmppException

        {
            XMessage msg = new XMessage(
                    ElementFactory.create("message"));

            msg.setTo(JID.jidInstance(roomJid));

            msg.setType(StanzaType.groupchat);

            msg.setBody(body);

            msg.setExtend(extendKey, extend);

            context.getWriter().write(msg);
        }

    }

    public static class XMessage extends Message {

        protected XMessage(Element element) throws XMLException {
            super(element);
        }

        @Override
        public String getBody() throws XMLException {
            return super.getBody();
        }

        public void setExtend(String key, String extend) throws XMLException{
            setChildElementValue(key, extend);
        }

        /**
         * Takes the text of the first child named key and unescapes it. When there is no such
         * child, null is passed to unescape.
         */
        public static String getExtend(Message msg, String key) throws XMLException {
            Element child = msg.getFirstChild(key);
            return EscapeUtils.unescape(child == null ? null : child.getValue());
        }
    }
}
