// Stand-in for jaxmpp's multi-user chat: join/leave by presence, room messages and occupant events on the event bus.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Date;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class MucModule extends XmppModule {

    public interface OccupantComesHandler extends EventHandler {
        void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname);

        class OccupantComesEvent extends Event<OccupantComesHandler> {
            private final SessionObject mSession;
            private final Room mRoom;
            private final Occupant mOccupant;
            private final String mNickname;

            OccupantComesEvent(SessionObject session, Room room, Occupant occupant, String nickname) {
                mSession = session;
                mRoom = room;
                mOccupant = occupant;
                mNickname = nickname;
            }

            @Override
            protected void dispatch(OccupantComesHandler handler) {
                handler.onOccupantComes(mSession, mRoom, mOccupant, mNickname);
            }
        }
    }

    public interface OccupantLeavedHandler extends EventHandler {
        void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant);

        class OccupantLeavedEvent extends Event<OccupantLeavedHandler> {
            private final SessionObject mSession;
            private final Room mRoom;
            private final Occupant mOccupant;

            OccupantLeavedEvent(SessionObject session, Room room, Occupant occupant) {
                mSession = session;
                mRoom = room;
                mOccupant = occupant;
            }

            @Override
            protected void dispatch(OccupantLeavedHandler handler) {
                handler.onOccupantLeaved(mSession, mRoom, mOccupant);
            }
        }
    }

    public interface YouJoinedHandler extends EventHandler {
        void onYouJoined(SessionObject sessionObject, Room room, String asNickname);

        class YouJoinedEvent extends Event<YouJoinedHandler> {
            private final SessionObject mSession;
            private final Room mRoom;

            YouJoinedEvent(SessionObject session, Room room) {
                mSession = session;
                mRoom = room;
            }

            @Override
            protected void dispatch(YouJoinedHandler handler) {
                handler.onYouJoined(mSession, mRoom, mRoom.getNickname());
            }
        }
    }

    public interface MucMessageReceivedHandler extends EventHandler {
        void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname,
                                  Date timestamp);

        class MucMessageReceivedEvent extends Event<MucMessageReceivedHandler> {
            private final SessionObject mSession;
            private final Message mMessage;
            private final Room mRoom;
            private final String mNickname;
            /**
             * This stamp is the time the event is built; jaxmpp takes the delayed-delivery stamp
             * of a message replayed from room history when the message has one.
             */
            private final Date mTimestamp = new Date();

            MucMessageReceivedEvent(SessionObject session, Message message, Room room, String nickname) {
                mSession = session;
                mMessage = message;
                mRoom = room;
                mNickname = nickname;
            }

            @Override
            protected void dispatch(MucMessageReceivedHandler handler) {
                handler.onMucMessageReceived(mSession, mMessage, mRoom, mNickname, mTimestamp);
            }
        }
    }

    public interface MessageErrorHandler extends EventHandler {
        void onMessageError(SessionObject sessionObject, Message message, Room room, String nickname,
                            Date timestamp);

        class MessageErrorEvent extends Event<MessageErrorHandler> {
            private final SessionObject mSession;
            private final Message mMessage;
            private final Room mRoom;
            private final String mNickname;
            private final Date mTimestamp = new Date();

            MessageErrorEvent(SessionObject session, Message message, Room room, String nickname) {
                mSession = session;
                mMessage = message;
                mRoom = room;
                mNickname = nickname;
            }

            @Override
            protected void dispatch(MessageErrorHandler handler) {
                handler.onMessageError(mSession, mMessage, mRoom, mNickname, mTimestamp);
            }
        }
    }

    private final DefaultRoomsManager mRoomsManager;

    public MucModule(DefaultRoomsManager roomsManager) {
        mRoomsManager = roomsManager;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mRoomsManager.context = context;
    }

    public Room join(String roomName, String mucServer, String nickname) throws JaxmppException {
        Room room = mRoomsManager.createRoomInstance(BareJID.bareJIDInstance(roomName, mucServer), nickname, null);
        mRoomsManager.register(room);
        // This join presence carries no x child; jaxmpp's join adds the muc-namespace x element,
        // which XEP-0045 services use to tell a room join from plain presence.
        context.getWriter().write(presence(room, null));
        return room;
    }

    public void leave(Room room) throws JaxmppException {
        mRoomsManager.remove(room);
        context.getWriter().write(presence(room, "unavailable"));
    }

    private static Element presence(Room room, String type) {
        Element presence = ElementFactory.create("presence");
        presence.setAttribute("to", room.getRoomJid() + "/" + room.getNickname());
        if (type != null) {
            presence.setAttribute("type", type);
        }
        return presence;
    }

    public void setRoomConfiguration(Room room, Element config, AsyncCallback callback) throws JaxmppException {
        Element iq = ElementFactory.create("iq");
        iq.setAttribute("type", "set");
        iq.setAttribute("to", room.getRoomJid().toString());
        // This query gets no namespace; XEP-0045 room configuration puts it in the muc#owner
        // namespace.
        Element query = ElementFactory.create("query");
        if (config != null) {
            query.addChild(config);
        }
        iq.addChild(query);
        context.sendIq(iq, callback);
    }

    /** Stanzas from room@domain/nick of a joined room. */
    @Override
    public boolean process(Element stanza) throws JaxmppException {
        String from = stanza.getAttribute("from");
        int slash = from == null ? -1 : from.indexOf('/');
        Room room = slash < 0 ? null : mRoomsManager.get(from.substring(0, slash));
        if (room == null) {
            return false;
        }
        String nickname = from.substring(slash + 1);
        String type = stanza.getAttribute("type");
        SessionObject session = context.getSessionObject();
        EventBus bus = context.getEventBus();
        if ("presence".equals(stanza.getName())) {
            if ("unavailable".equals(type)) {
                Occupant occupant = room.occupants.remove(nickname);
                if (occupant != null) {
                    bus.fire(new OccupantLeavedHandler.OccupantLeavedEvent(session, room, occupant));
                }
            } else if (nickname.equals(room.getNickname())) {
                bus.fire(new YouJoinedHandler.YouJoinedEvent(session, room));
            } else if (!room.occupants.containsKey(nickname)) {
                Occupant occupant = new Occupant(nickname);
                room.occupants.put(nickname, occupant);
                bus.fire(new OccupantComesHandler.OccupantComesEvent(session, room, occupant, nickname));
            }
        } else if ("message".equals(stanza.getName())) {
            Message message = new Message(stanza);
            if ("error".equals(type)) {
                bus.fire(new MessageErrorHandler.MessageErrorEvent(session, message, room, nickname));
            } else {
                bus.fire(new MucMessageReceivedHandler.MucMessageReceivedEvent(session, message, room, nickname));
            }
        } else {
            return false;
        }
        return true;
    }
}
