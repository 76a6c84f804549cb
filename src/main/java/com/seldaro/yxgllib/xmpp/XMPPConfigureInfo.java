/*
 * Serializable bean holding one chat session's connection and room settings: server host, port,
 * login domain, username, password, room domain, room id and nickname. copyLiveInfo fills every
 * field from a LiveInfo. XmppClientManager logs in with the server, port, username, domain and
 * password. XmppHelper joins with the room id and nickname. The port is kept as text and parsed
 * only when a login starts.
 */
package com.seldaro.yxgllib.xmpp;

import com.seldaro.yxgllib.model.LiveInfo;

import java.io.Serializable;

public class XMPPConfigureInfo implements Serializable {
    private String xmpp_domain;
    private String xmpp_server;
    /**
     * Kept as a string. Integer.valueOf parses it at login, so a null or non-numeric value throws
     * a NumberFormatException there.
     */
    private String xmpp_port;
    /**
     * Passed to MucModule.join as the MUC server part of the room address.
     */
    private String xmpp_room_domain;
    /**
     * Used as the room name when joining.
     */
    private String xmpp_live_chat_id;
    private String xmpp_password;
    /**
     * The nickname used inside the room.
     */
    private String xmpp_nick;
    /**
     * Local part of the login JID; the full bare JID is username@xmpp_domain.
     */
    private String xmpp_username;

    public XMPPConfigureInfo() {
        super();
    }

    public String getXmpp_domain() {
        return xmpp_domain;
    }

    public void setXmpp_domain(String xmpp_domain) {
        this.xmpp_domain = xmpp_domain;
    }

    public String getXmpp_server() {
        return xmpp_server;
    }

    public void setXmpp_server(String xmpp_server) {
        this.xmpp_server = xmpp_server;
    }

    public String getXmpp_port() {
        return xmpp_port;
    }

    public void setXmpp_port(String xmpp_port) {
        this.xmpp_port = xmpp_port;
    }

    public String getXmpp_room_domain() {
        return xmpp_room_domain;
    }

    public void setXmpp_room_domain(String xmpp_room_domain) {
        this.xmpp_room_domain = xmpp_room_domain;
    }

    /**
     * Overwrites all eight fields, including with null where the LiveInfo value is null.
     */
    public void copyLiveInfo(LiveInfo info) {
        xmpp_domain = info.getXmpp_domain();
        xmpp_server = info.getXmpp_server();
        xmpp_port = info.getXmpp_port();
        xmpp_room_domain = info.getXmpp_room_domain();
        xmpp_live_chat_id = info.getXmpp_live_chat_id();
        xmpp_username = info.getXmpp_username();
        xmpp_nick = info.getXmpp_nick();
        xmpp_password = info.getXmpp_password();
    }

    public String getXmpp_live_chat_id() {
        return xmpp_live_chat_id;
    }

    public void setXmpp_live_chat_id(String xmpp_live_chat_id) {
        this.xmpp_live_chat_id = xmpp_live_chat_id;
    }

    public String getXmpp_password() {
        return xmpp_password;
    }

    public void setXmpp_password(String xmpp_password) {
        this.xmpp_password = xmpp_password;
    }

    public String getXmpp_nick() {
        return xmpp_nick;
    }

    public void setXmpp_nick(String xmpp_nick) {
        this.xmpp_nick = xmpp_nick;
    }

    public String getXmpp_username() {
        return xmpp_username;
    }

    public void setXmpp_username(String xmpp_username) {
        this.xmpp_username = xmpp_username;
    }

    @Override
    public String toString() {
        return "XMPPConfigureInfo [xmpp_domain=" + xmpp_domain + ", xmpp_server=" + xmpp_server + ", xmpp_port="
                + xmpp_port + ", xmpp_room_domain=" + xmpp_room_domain + ", xmpp_live_chat_id=" + xmpp_live_chat_id
                + ", xmpp_password=" + xmpp_password + ", xmpp_nick=" + xmpp_nick + ", xmpp_username=" + xmpp_username
                + "]";
    }
}
