/*
 * Writes one log line through WLog for each multi-user-chat event: your own join, a room message,
 * a message error, an occupant arriving and an occupant leaving. The handlers keep no state and
 * only log. Subclasses override the ones they need; XmppHelper replaces the room-message handler
 * to hand messages on.
 */
package com.seldaro.yxgllib.xmpp;

import com.seldaro.yxgllib.utils.WLog;

import java.util.Date;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class MyPresenceHandler implements MucModule.OccupantComesHandler, MucModule.OccupantLeavedHandler, MucModule.YouJoinedHandler, MucModule.MucMessageReceivedHandler
        , MucModule.MessageErrorHandler {

    private static final String TAG = MyPresenceHandler.class.getSimpleName();

    @Override
    public void onYouJoined(SessionObject sessionObject,
                            Room room, String asNickname) {
        WLog.i(TAG, "onYouJoined nickname = " + asNickname);
    }

    @Override
    public void onMucMessageReceived(SessionObject sessionObject,
                                     Message message, Room room, String nickname, Date timestamp) {
        WLog.i(TAG, "onMucMessageReceived nickname = " + nickname);
    }

    @Override
    public void onMessageError(SessionObject sessionObject,
                               Message message, Room room, String nickname, Date timestamp) {
        WLog.i(TAG, "onMessageError nickname = " + nickname);

    }

    @Override
    public void onOccupantComes(SessionObject sessionObject,
                                Room room, Occupant occupant, String nickname) {
        WLog.i(TAG, "onOccupantComes nickname = " + nickname);
    }

    @Override
    public void onOccupantLeaved(SessionObject sessionObject,
                                 Room room, Occupant occupant) {
        // Reading the occupant's nickname can throw XMLException. It is caught and printed here,
        // so a bad presence element does not stop the event from being handled.
        try {
            WLog.i(TAG, "onOccupantLeaved occupant = " + occupant.getNickname());
        } catch (XMLException e) {
            e.printStackTrace();
        }
    }
}
