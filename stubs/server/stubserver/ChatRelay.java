// Stand-in chat relay: the room chat server that the jaxmpp stand-in logs into (protocol below).
package stubserver;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in chat server for the jaxmpp stand-in (stubs/lib/tigase): TCP on loopback, UTF-8, one XML stanza per line.
 * Login: {@code <auth mechanism="PLAIN">base64(\0user\0password)</auth>} -> {@code <success/>} or
 *   {@code <failure><not-authorized/></failure>}; users come from {@link #addUser}. Nothing else is read before login.
 * Join: {@code <presence to="room@domain/nick"/>} -> the occupants' presences (from="room@domain/theirnick"), then
 *   the joiner's own, which the others get too; {@code type="unavailable"} (or a closed link) leaves, the others are told.
 * Message: {@code <message to="room@domain" type="groupchat"><body/><gift/></message>} goes to every occupant, sender
 *   included, with from="room@domain/nick"; from a link not in the room it comes back with type="error".
 * Iq (ping, room configuration): {@code <iq type="get|set" id="…" to="…">} -> {@code <iq type="result" id="…"/>},
 *   type="error" when it names a room the sender has not joined.
 */
public class ChatRelay {
    private final Map<String, String> mUsers = new ConcurrentHashMap<String, String>();
    /** room -> nick -> link; guarded by this */
    private final Map<String, Map<String, Link>> mRooms = new HashMap<String, Map<String, Link>>();
    private final Set<Link> mLinks = ConcurrentHashMap.newKeySet();
    private ServerSocket mServer;

    public void addUser(String user, String password) {
        mUsers.put(user, password);
    }

    /** Port 0 takes a free port; see getPort(). */
    public void start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mServer = server;
        Thread accepter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Link link = new Link(server.accept());
                        mLinks.add(link);
                        link.start();
                    }
                } catch (IOException e) {
                    // stop() closed the server socket
                }
            }
        }, "chat-relay");
        accepter.setDaemon(true);
        accepter.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public void stop() throws IOException {
        mServer.close();
        for (Link link : mLinks) {
            link.close();
        }
    }

    private synchronized void enterRoom(Link link, String room, String nick) {
        Map<String, Link> occupants = mRooms.get(room);
        if (occupants == null) {
            occupants = new LinkedHashMap<String, Link>();
            mRooms.put(room, occupants);
        }
        for (String other : occupants.keySet()) {
            if (!other.equals(nick)) {
                link.send(presence(room, other, null));
            }
        }
        // 同一昵称再次加入(例如重连)时由新连接接替, 其他人不再收到进入通知
        Link old = occupants.put(nick, link);
        // Here a nick already in the room passes to the new link, whichever user logged in on it;
        // an XEP-0045 service turns away a nickname held by another user with a conflict error.
        if (old != null) {
            old.mNicks.remove(room);
        }
        link.mNicks.put(room, nick);
        // The joiner's own presence carries no status code here; an XEP-0045 service marks it with
        // status 110, and MucModule here tells it apart by nickname instead.
        String self = presence(room, nick, null);
        for (Link occupant : occupants.values()) {
            if (old == null || occupant == link) {
                occupant.send(self);
            }
        }
    }

    private synchronized void leaveRoom(Link link, String room) {
        String nick = link.mNicks.remove(room);
        Map<String, Link> occupants = mRooms.get(room);
        if (nick == null || occupants == null || occupants.get(nick) != link) {
            return;
        }
        occupants.remove(nick);
        String gone = presence(room, nick, "unavailable");
        for (Link occupant : occupants.values()) {
            occupant.send(gone);
        }
    }

    private synchronized void leaveAll(Link link) {
        for (String room : new ArrayList<String>(link.mNicks.keySet())) {
            leaveRoom(link, room);
        }
    }

    private synchronized void message(Link link, Element message, String room) throws Exception {
        String nick = link.mNicks.get(room);
        message.setAttribute("from", room + "/" + (nick == null ? "" : nick));
        if (nick == null) {
            // The error reply here is the message itself with type="error" and no error child
            // element, which RFC 6120 error stanzas carry.
            message.setAttribute("type", "error");
            link.send(line(message));
            return;
        }
        String out = line(message);
        for (Link occupant : mRooms.get(room).values()) {
            occupant.send(out);
        }
    }

    private synchronized void iq(Link link, Element iq, String to) {
        boolean error = mRooms.containsKey(to) && !link.mNicks.containsKey(to);
        // Any iq, whatever its payload or namespace, gets an empty result here; an XMPP server
        // answers requests it does not support with an error.
        link.send("<iq type=\"" + (error ? "error" : "result") + "\" id=\"" + esc(iq.getAttribute("id"))
                + "\" from=\"" + esc(to) + "\"/>");
    }

    private static String presence(String room, String nick, String type) {
        return "<presence from=\"" + esc(room + "/" + nick) + "\"" + (type == null ? "" : " type=\"" + type + "\"")
                + "/>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                .replace("\n", "&#10;").replace("\r", "&#13;");
    }

    private static String line(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(e), new StreamResult(w));
        return w.toString().replace("\n", "&#10;").replace("\r", "&#13;");
    }

    /** One client link: reads its stanzas on its own thread. */
    private class Link extends Thread {
        private final Socket mSocket;
        private final Writer mOut;
        /** room -> nick; guarded by ChatRelay.this */
        final Map<String, String> mNicks = new HashMap<String, String>();
        private String mUser;

        Link(Socket socket) throws IOException {
            mSocket = socket;
            mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(),
                        StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    handle(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(line))).getDocumentElement());
                }
            } catch (Exception e) {
                // link closed, or a stanza that is not XML: the link is dropped
            }
            close();
        }

        private void handle(Element e) throws Exception {
            String name = e.getTagName();
            if (mUser == null) {
                if (!"auth".equals(name)) {
                    throw new IOException("not logged in");
                }
                String[] parts = new String(Base64.getDecoder().decode(e.getTextContent().trim()),
                        StandardCharsets.UTF_8).split("\0", -1);
                boolean ok = parts.length == 3 && parts[2].equals(mUsers.get(parts[1]));
                if (ok) {
                    mUser = parts[1];
                }
                // After success nothing else is asked of the client here; RFC 6120 has it restart
                // the stream and bind a resource before it sends stanzas.
                send(ok ? "<success/>" : "<failure><not-authorized/></failure>");
                return;
            }
            String to = e.getAttribute("to");
            int slash = to.indexOf('/');
            if ("presence".equals(name) && slash > 0) {
                if ("unavailable".equals(e.getAttribute("type"))) {
                    leaveRoom(this, to.substring(0, slash));
                } else {
                    enterRoom(this, to.substring(0, slash), to.substring(slash + 1));
                }
            } else if ("message".equals(name)) {
                message(this, e, to);
            } else if ("iq".equals(name)) {
                iq(this, e, to);
            }
        }

        synchronized void send(String stanza) {
            try {
                mOut.write(stanza + "\n");
                mOut.flush();
            } catch (IOException e) {
                // the reader of this link sees the failure and closes it
            }
        }

        void close() {
            leaveAll(this);
            mLinks.remove(this);
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
