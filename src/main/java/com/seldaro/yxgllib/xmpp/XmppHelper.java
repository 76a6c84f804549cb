/*
 * Facade that a chat screen drives: it holds the settings, a login flag and a keepalive thread,
 * and delegates the network work to XmppClientManager. setXmppConfigureInfo must run before
 * joinChatRoom. When not yet logged in, joinChatRoom logs in first, and the auth-success callback
 * then joins the room and starts pinging the user's own JID every 60 seconds. The helper is also
 * the event handler for room messages and the callback for room configuration. processMessage
 * turns a received text and its gift extension into a ChatItem for display.
 */
package com.seldaro.yxgllib.xmpp;

import android.text.TextUtils;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.gift.GiftManager;
import com.seldaro.yxgllib.model.ChatItem;
import com.seldaro.yxgllib.model.Product;
import com.seldaro.yxgllib.utils.WLog;

import java.util.Date;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class XmppHelper extends
        MyPresenceHandler implements AuthModule.AuthStartHandler, AuthModule.AuthSuccessHandler, AuthModule.AuthFailedHandler, AsyncCallback {
    private static final String TAG = "XMPPManager";

    /**
     * True only between auth success and auth start, auth failure or leaveRoom. It gates sending,
     * picks the join path and keeps the keepalive loop running.
     */
    private boolean mAuthed = false;
    private XmppClientManager mClientManager;
    private XMPPConfigureInfo mXmppInfo;

    /**
     * Keepalive interval in milliseconds: 60 × 1000 = 60 000, one ping a minute.
     */
    private static int KEEP_ALIVE = 60 * 1000;
    private Thread mKeepAliveThread;

    public XmppHelper() {
        mClientManager = new XmppClientManager();
    }

    public void setXmppConfigureInfo(XMPPConfigureInfo config) {
        mXmppInfo = config;
    }

    public boolean isConnected() {
        return mClientManager == null ? false : mClientManager.isConnected();
    }

    /**
     * Uses mXmppInfo, so settings must be set first. When not logged in, the join happens later in
     * onAuthSuccess.
     */
    public void joinChatRoom() {
        if (mAuthed)
            mClientManager.createChatRoom(mXmppInfo.getXmpp_live_chat_id(), mXmppInfo.getXmpp_nick(), this);
        else
            mClientManager.loginXmppServer(mXmppInfo, this);
    }

    /**
     * Text is dropped while not logged in.
     */
    public void sendChatText(String sendText){
        if (mAuthed)
            mClientManager.sendChatText(sendText);
    }

    public void sendChatText(String sendText, String isExtended){
        WLog.d(TAG, "sendChatText  mAuthed = " + mAuthed);
        if (mAuthed)
            mClientManager.sendChatText(sendText, isExtended);
    }

    public void leaveRoom() {
        // The flag is read before it is cleared, so a leave request is sent only if a session was
        // active. Clearing it first makes the keepalive loop exit on its next check.
        boolean wasAuthed = mAuthed;
        mAuthed = false;
        if (mKeepAliveThread != null && mKeepAliveThread.isAlive()) {
            try {
                // Interrupting wakes the thread from its 60-second sleep. The caught
                // InterruptedException ends the sleep, and the loop then sees mAuthed is false and
                // stops.
                mKeepAliveThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (wasAuthed)
            mClientManager.leaveRoom();
        // Runs whether or not a session was active, which also ends any join task still waiting.
        mClientManager.disconnect();
    }

    /**
     * Only one keepalive thread runs at a time; a call while one is alive is ignored. Each pass
     * pings, then sleeps KEEP_ALIVE, and stops once mAuthed is false at the top of the loop.
     */
    private void keepAlive(final JID jid) {
        if (mKeepAliveThread != null && mKeepAliveThread.isAlive()) {
            return;
        }
        mKeepAliveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mAuthed) {
                    try {
                        mClientManager.keepAlive(jid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(KEEP_ALIVE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mKeepAliveThread.start();
    }

    @Override
    public void onAuthFailed(SessionObject sessionObject,
                             SaslModule.SaslError error) throws JaxmppException {
        WLog.d(TAG, "onAuthFailed");
        mAuthed = false;
    }

    @Override
    public void onAuthSuccess(SessionObject sessionObject) throws JaxmppException {
        WLog.d(TAG, "onAuthSuccess");
        mAuthed = true;
        // The same object is passed as the configuration callback, so the onTimeout, onSuccess and
        // onError below receive the room configuration result.
        mClientManager.createChatRoom(mXmppInfo.getXmpp_live_chat_id(), mXmppInfo.getXmpp_nick(), this);

        // Pings go to the user's own bare JID.
        JID jid = JID.jidInstance(sessionObject.getUserBareJid());
        keepAlive(jid);
    }

    @Override
    public void onAuthStart(SessionObject sessionObject) {
        WLog.d(TAG, "onAuthStart");
        mAuthed = false;
    }

    /**
     * Replaces the inherited logging-only handler and passes the message on to chatReceived.
     */
    @Override
    public void onMucMessageReceived(SessionObject sessionObject,
                                     Message message, Room room, String nickname, Date timestamp) {
        WLog.d(TAG, "onMucMessageReceived");
        chatReceived(message, room, nickname, timestamp);
    }

    /**
     * Hook for received room messages; here it only logs.
     */
    public void chatReceived(Message message, Room room, String nickname, Date timestamp) {
        WLog.d(TAG, "chatReceived");
    }

    @Override
    public void onTimeout() throws JaxmppException {
        WLog.d(TAG, "setRoomConfiguration onTimeout");
    }

    @Override
    public void onSuccess(Stanza responseStanza) throws JaxmppException {

    }

    @Override
    public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
        WLog.v(TAG, "setRoomConfiguration onError" + responseStanza.getAsString());
    }

    public static ChatItem processMessage(GiftManager giftManager, String name, String text, String extend) {
        WLog.v(TAG, "processMessage text = " + text);
        WLog.v(TAG, "processMessage name = " + name);
        WLog.v(TAG, "processMessage extend = " + extend);

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        ChatItem item = new ChatItem();
        item.name = name;

        if (!TextUtils.isEmpty(extend)) {
            if ("#@1#".equals(text)) {
                item.type = 2;
                item.imgUrl = "drawable://" + R.drawable.flower_icon;
                item.quantity = 1;
                item.extend = name + "刚给主播送了 1 x 花";
            } else if ("#@2#".equals(text)) {
                item.type = 4;
                item.imgUrl = "drawable://" + R.drawable.up_icon;
                item.quantity = 1;
                item.extend = name + "刚给主播送了 1 x 赞";
            } else if (text.startsWith("#@gift_") && text.endsWith("_@#")) {
                // The gift token must split on "_" into exactly five parts. For example,
                // "#@gift_a_12_5_@#" gives the parts "#@gift", "a", "12", "5", "@#", so the gift
                // id is 12 and the quantity is 5.
                String[] strs = text.split("_");
                if (strs == null || strs.length != 5) {
                    return null;
                }

                int giftId = YSXUtils.toInt(strs[2]);
                Product product = giftManager.getProduct(giftId);
                // An id that the gift manager does not know drops the message.
                if (product == null) {
                    return null;
                }

                item.quantity = YSXUtils.toInt(strs[3]);
                item.type = 8;
                item.imgUrl = product.getImage();

                // Parsing also starts the gift animation, so each call with a gift token plays it
                // once.
                giftManager.displayGiftAnimation(giftId, item.quantity);

                // mine is never set in this method, so the wording depends on how ChatItem
                // initialises it. The product name is appended after the formatted resource text.
                item.extend = giftManager.mContext.getString(
                        R.string.gift_send_from_user,
                        item.mine == 1 ? "您" : item.name,
                        item.quantity) + product.getName();

                WLog.d(TAG, "item = " + item.toString());
            }
        } else {
            if ("#@1#".equals(text) || "#@2#".equals(text)) {
                return null;
            } else if (text.startsWith("#@gift_") && text.endsWith("_@#")) {
                String[] strs = text.split("_");
                // Without an extension, a well-formed five-part gift token is dropped. A malformed
                // one falls through and is shown as plain text with the default type.
                if (strs != null && strs.length == 5) {
                    return null;
                }
            } else {
                item.type = 0;
            }
        }

        // Shows the generated gift or flower description when one was set, and otherwise the raw
        // text.
        item.content = !TextUtils.isEmpty(item.extend) ? item.extend : text;

        return item;
    }
}
