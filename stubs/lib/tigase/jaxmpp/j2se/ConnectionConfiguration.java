// Stand-in for jaxmpp's connection settings: relay address and the user's login.
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.BareJID;

public class ConnectionConfiguration {

    public enum ConnectionType {
        socket
    }

    private String mServer;
    private int mPort;
    private BareJID mUserJID;
    private String mUserPassword;

    // 中继链路总是明文 TCP 加 SASL PLAIN, 以下三项不改变什么
    public void setConnectionType(ConnectionType type) {
    }

    public void setDisableTLS(boolean disable) {
    }

    public void setUseSASL(boolean useSASL) {
    }

    public void setServer(String server) {
        mServer = server;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setUserJID(BareJID userJID) {
        mUserJID = userJID;
    }

    public void setUserPassword(String password) {
        mUserPassword = password;
    }

    String getServer() {
        return mServer;
    }

    int getPort() {
        return mPort;
    }

    BareJID getUserJID() {
        return mUserJID;
    }

    String getUserPassword() {
        return mUserPassword;
    }
}
