// Stand-in for jaxmpp's j2se client: one TCP link to the chat relay of stubs/server, one XML stanza per line each way.
package tigase.jaxmpp.j2se;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.ModulesManager;
import tigase.jaxmpp.core.client.PacketWriter;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;

public class Jaxmpp {
    private final ConnectionConfiguration mConfig = new ConnectionConfiguration();
    private final SessionObject mSessionObject = new SessionObject();
    private final EventBus mEventBus = new EventBus();
    private final Context mContext;
    private final ModulesManager mModulesManager;
    private Socket mSocket;
    private Writer mOut;
    /** true from auth success until the link closes */
    private volatile boolean mConnected;

    public Jaxmpp() {
        mContext = new Context(mSessionObject, mEventBus, new PacketWriter() {
            @Override
            public void write(Element stanza) throws JaxmppException {
                send(stanza);
            }
        });
        mModulesManager = new ModulesManager(mContext);
        mModulesManager.register(new AuthModule());
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return mConfig;
    }

    public ModulesManager getModulesManager() {
        return mModulesManager;
    }

    public <T extends XmppModule> T getModule(Class<T> type) {
        return mModulesManager.getModule(type);
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Connects and sends the login; the outcome reaches the auth handlers, on the reader thread, either way. */
    public void login(boolean sync) throws JaxmppException {
        // The sync argument is ignored, so this returns as soon as the login is sent; jaxmpp's
        // login(true) waits until the session is up.
        mSessionObject.setUserBareJid(mConfig.getUserJID());
        final BufferedReader in;
        synchronized (this) {
            try {
                mSocket = new Socket(mConfig.getServer(), mConfig.getPort());
                mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
                in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new JaxmppException(e);
            }
        }
        final Socket socket = mSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket, in);
            }
        }, "jaxmpp-reader").start();
        getModule(AuthModule.class).login(mConfig.getUserJID().getLocalpart(), mConfig.getUserPassword());
    }

    private synchronized void send(Element stanza) throws JaxmppException {
        if (mOut == null) {
            throw new JaxmppException("not connected");
        }
        try {
            mOut.write(stanza.getAsString() + "\n");
            mOut.flush();
        } catch (IOException e) {
            throw new JaxmppException(e);
        }
    }

    private void read(Socket socket, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                Element stanza = ElementFactory.parse(line);
                if ("success".equals(stanza.getName())) {
                    mConnected = true;
                }
                if (!mContext.handleResponse(stanza)) {
                    mModulesManager.process(stanza);
                }
                if ("failure".equals(stanza.getName())) {
                    break;
                }
            }
        } catch (Exception e) {
            // 主动断开时 socket 已关闭, 不算异常
            if (!socket.isClosed()) {
                try {
                    onException(e instanceof JaxmppException ? (JaxmppException) e : new JaxmppException(e));
                } catch (JaxmppException ignored) {
                }
            }
        }
        mConnected = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Called on the reader thread when the link fails; the link is closed afterwards. */
    protected void onException(JaxmppException e) throws JaxmppException {
        e.printStackTrace();
    }

    public void disconnect() throws JaxmppException {
        mConnected = false;
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                throw new JaxmppException(e);
            }
        }
    }
}
