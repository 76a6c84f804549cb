// Stand-in for jaxmpp's room registry; subclasses build the room instances.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;

public class DefaultRoomsManager {
    protected long chatIds;
    protected Context context;
    private final Map<String, Room> mRooms = new ConcurrentHashMap<String, Room>();

    public Room createRoomInstance(BareJID roomJid, String nickname, String password) {
        Room room = new Room(chatIds++, context, roomJid, nickname);
        room.setPassword(password);
        return room;
    }

    public void register(Room room) {
        mRooms.put(room.getRoomJid().toString(), room);
    }

    Room get(String roomJid) {
        return mRooms.get(roomJid);
    }

    void remove(Room room) {
        mRooms.remove(room.getRoomJid().toString());
    }
}
