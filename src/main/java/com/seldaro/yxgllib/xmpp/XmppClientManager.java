/*
 * Owns one Jaxmpp client session and runs its blocking calls on AsyncTasks: login, room join,
 * sending and leaving. loginXmppServer builds a fresh client on each call. It configures a socket
 * connection with TLS and SASL, registers the ping, message and MUC modules, routes auth and MUC
 * events to the given XmppHelper and starts the login. The join task polls until the client
 * connects or a disconnect is flagged, then joins and configures the room. mChatRoom is set by the
 * join task and read by the send and leave methods, so sends before a successful join do nothing.
 */
package com.seldaro.yxgllib.xmpp;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.seldaro.yxgllib.utils.WLog;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.PingModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.Jaxmpp;

public class XmppClientManager {
    private static final String TAG = "XMPPManager";

    /**
     * Replaced on every loginXmppServer call. While it is null, isConnected returns false and the
     * join loop exits at once.
     */
    private Jaxmpp mXmppClient;
    private MucModule mMucModule;
    private PingModule mPingModule;
    private RoomsManager mRoomsManager;

    /**
     * Null until a join task succeeds. Sending and leaving are skipped while it is null.
     */
    private RoomsManager.XRoom mChatRoom;
    private XMPPConfigureInfo mXmppInfo;
    /**
     * Set by disconnect and cleared when login starts, auth succeeds or a pong arrives; the join
     * wait loop stops when this is true or when the client reports connected.
     */
    private boolean mXmppClientDisconnect;

    /**
     * Package-private; an XmppHelper creates the single instance it drives.
     */
    XmppClientManager() {
    }

    public void loginXmppServer(XMPPConfigureInfo xmppInfo, final XmppHelper handler) {

        // A new client on each login. onException only delegates to the default handling.
        mXmppClient = new Jaxmpp() {

            @Override
            protected void onException(JaxmppException e) throws JaxmppException {
                super.onException(e);
            }

        };

        mXmppInfo = xmppInfo;
        ConnectionConfiguration conConfig = mXmppClient.getConnectionConfiguration();

        conConfig.setConnectionType(ConnectionConfiguration.ConnectionType.socket);
        conConfig.setDisableTLS(false);           // 是否禁用TLS
        conConfig.setUseSASL(true);               // 是否使用SASL
        conConfig.setServer(xmppInfo.getXmpp_server());          //  xmpp 服务器地址
        // Integer.valueOf throws here if the configured port is null or not numeric, before any
        // module is registered.
        conConfig.setPort(Integer.valueOf(xmppInfo.getXmpp_port()));                     //  用于连接的端口
        // The login identity is the bare JID username@domain.
        conConfig.setUserJID(BareJID.bareJIDInstance(xmppInfo.getXmpp_username(), xmppInfo.getXmpp_domain()));
        conConfig.setUserPassword(xmppInfo.getXmpp_password());

        mPingModule = new PingModule();
        mXmppClient.getModulesManager().register(mPingModule);

        // 身份认证模块的监听器，用于身份认证成功/失败后的操作
        AuthModule authModule = mXmppClient.getModule(AuthModule.class);
        authModule.addAuthStartHandler(handler);
        authModule.addAuthFailedHandler(handler);
        // Success goes through this wrapper so that the disconnect flag is cleared before the
        // helper starts a join. Otherwise a join loop could stop because of an earlier disconnect.
        authModule.addAuthSuccessHandler(new AuthModule.AuthSuccessHandler() {
            @Override
            public void onAuthSuccess(SessionObject sessionObject) throws JaxmppException {
                mXmppClientDisconnect = false;
                handler.onAuthSuccess(sessionObject);
            }
        });

        // 消息模块的加入
        MessageModule chatModule = new MessageModule();
        mXmppClient.getModulesManager().register(chatModule);

        // 聊天组成模块的加入
        mRoomsManager = new RoomsManager();

        // The MUC module builds its rooms through RoomsManager, so joined rooms are XRoom
        // instances; the cast in the join task depends on this.
        mMucModule = new MucModule(mRoomsManager);
        mXmppClient.getModulesManager().register(mMucModule);

        //聊天组成模块的监听器
        mXmppClient.getEventBus().addHandler(MucModule.OccupantComesHandler.OccupantComesEvent.class, handler);
        mXmppClient.getEventBus().addHandler(MucModule.OccupantLeavedHandler.OccupantLeavedEvent.class, handler);
        mXmppClient.getEventBus().addHandler(MucModule.YouJoinedHandler.YouJoinedEvent.class, handler);
        mXmppClient.getEventBus().addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class, handler);
        mXmppClient.getEventBus().addHandler(MucModule.MessageErrorHandler.MessageErrorEvent.class, handler);

        // 开始连接
        mXmppClientDisconnect = false;
        // The flag is cleared before login is launched so that a join started early waits for the
        // connection.
        LoginXmppAsync loginxmpp = new LoginXmppAsync();
        loginxmpp.execute();
    }

    public boolean isConnected() {
        return mXmppClient == null ? false : mXmppClient.isConnected();
    }

    // 多房间的创建连接
    public void createChatRoom(String sid, String username, AsyncCallback callback) {
        CreateChatRoomAsync createChatRoom = new CreateChatRoomAsync(callback);
        createChatRoom.execute(sid, username);
    }

    // 多房间连接
    private class CreateChatRoomAsync extends AsyncTask<String, Void, Void> {

        private AsyncCallback callback;

        /**
         * Logs each configuration outcome and forwards it to the caller's callback when one was
         * given. A null callback is allowed.
         */
        private AsyncCallback asyncCallback = new AsyncCallback() {
            @Override
            public void onTimeout() throws JaxmppException {
                WLog.e(TAG, "CreateChatRoomAsync onTimeout");
                if (callback != null)
                    callback.onTimeout();
            }

            @Override
            public void onSuccess(Stanza responseStanza) throws JaxmppException {
                WLog.e(TAG, "CreateChatRoomAsync onSuccess : " + responseStanza.getAsString());
                if (callback != null)
                    callback.onSuccess(responseStanza);
            }

            @Override
            public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                WLog.e(TAG, "CreateChatRoomAsync onError : " + responseStanza.getAsString());
                if (callback != null)
                    callback.onError(responseStanza, error);
            }
        };

        public CreateChatRoomAsync(AsyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... sid) {
            // Sleeps 100 ms before the first check, so it always waits at least once. It then
            // loops until the client is null, connected, or flagged as disconnected.
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                WLog.e(TAG, "waiting mXmppClient.isConnected = " + isConnected());
            } while (mXmppClient != null && !mXmppClient.isConnected() && !mXmppClientDisconnect);

            try {
                // If the wait ended because of a disconnect or a missing client, nothing is joined
                // and the callback is never called.
                if (mMucModule != null && mXmppClient.isConnected()) {

                    String roomDomain = mXmppInfo.getXmpp_room_domain();
                    // Joins roomName@roomDomain under the given nickname. The returned room is
                    // kept for sending and leaving.
                    mChatRoom = (RoomsManager.XRoom) mMucModule.join(sid[0], roomDomain, sid[1]);

                    // 注册
                    mRoomsManager.register(mChatRoom);

                    // 设置房间配置
                    mMucModule.setRoomConfiguration(mChatRoom, null, asyncCallback);

                }
            } catch (Exception e) {
                WLog.e(TAG, "CreateChatRoomAsync Exception : " + e.toString());
            }
            return null;
        }
    }

    /**
     * Sends with no extension, so the plain body-only message is used.
     */
    public void sendChatText(String sendText) {
        sendChatText(sendText, null);
    }

    // 发送文本消息
    public void sendChatText(String sendText, String extend) {
        SendChatAsync sendChat = new SendChatAsync();
        sendChat.execute(sendText, extend);
    }

    // 发送消息
    private class SendChatAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... text) {
            try {
                // Text is dropped silently when no room has been joined or the client is not
                // connected.
                if (mChatRoom != null && mXmppClient.isConnected()) {
                    String extend = text[1];
                    // A null or empty extend sends a plain message. Otherwise extend goes into a
                    // child element named gift; for example, sendChatText("#@1#", "1") adds gift
                    // with the value 1 next to the body.
                    if (TextUtils.isEmpty(extend)) {
                        mChatRoom.sendMessage(text[0]);
                    } else {
                        mChatRoom.sendMessage(text[0], "gift", extend);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // 离开房间
    public void leaveRoom() {
        // Leaves only when a room was joined and the connection is still up; errors are printed
        // and not rethrown.
        try {
            if (mChatRoom != null && mXmppClient.isConnected())
                mMucModule.leave(mChatRoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登录xmpp服务器
    private class LoginXmppAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Errors from starting the login are printed only. Auth results reach the helper
                // through the auth handlers registered earlier.
                mXmppClient.login(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Pings the given JID when the ping module exists and the client is connected. Before the
     * first login the module is null, so nothing is sent.
     */
    protected void keepAlive(JID jid) throws JaxmppException {
        if (mPingModule != null && mXmppClient.isConnected()) {
            mPingModule.ping(jid, mPingAsyncCallback);
        }
    }

    private final PingModule.PingAsyncCallback mPingAsyncCallback = new PingModule.PingAsyncCallback() {
        @Override
        public void onTimeout() throws JaxmppException {
            WLog.v(TAG, "PingAsyncCallback.onTimeout");
        }

        @Override
        public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
            WLog.v(TAG, "PingAsyncCallback.onError = " + responseStanza.getAsString());
        }

        // A pong shows the link is alive, so the disconnect flag is cleared.
        @Override
        protected void onPong(long time) {
            WLog.v(TAG, "PingAsyncCallback.onPong time=" + time);
            mXmppClientDisconnect = false;
        }
    };

    // 断开连接
    public void disconnect() {
        try {
            if (mXmppClient != null) {
                mXmppClient.disconnect();
            }
            mXmppClientDisconnect = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
