// Stand-in for jaxmpp's client context: session, event bus, writer, and the iq requests waiting for an answer.
package tigase.jaxmpp.core.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class Context {
    private final SessionObject mSessionObject;
    private final EventBus mEventBus;
    private final PacketWriter mWriter;
    private final Map<String, AsyncCallback> mCallbacks = new ConcurrentHashMap<String, AsyncCallback>();
    private final AtomicInteger mNextId = new AtomicInteger();

    public Context(SessionObject sessionObject, EventBus eventBus, PacketWriter writer) {
        mSessionObject = sessionObject;
        mEventBus = eventBus;
        mWriter = writer;
    }

    public SessionObject getSessionObject() {
        return mSessionObject;
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public PacketWriter getWriter() {
        return mWriter;
    }

    public void sendIq(Element iq, AsyncCallback callback) throws JaxmppException {
        String id = "iq" + mNextId.incrementAndGet();
        iq.setAttribute("id", id);
        // Callbacks wait here with no time limit, so onTimeout is never called; real jaxmpp times
        // out waiting requests.
        mCallbacks.put(id, callback);
        mWriter.write(iq);
    }

    /** Hands an iq answer to the callback waiting for its id; false for any other stanza. */
    public boolean handleResponse(Element stanza) throws JaxmppException {
        String id = stanza.getAttribute("id");
        AsyncCallback callback = "iq".equals(stanza.getName()) && id != null ? mCallbacks.remove(id) : null;
        if (callback == null) {
            return false;
        }
        if ("result".equals(stanza.getAttribute("type"))) {
            callback.onSuccess(new Stanza(stanza));
        } else {
            // Always not_allowed here; real jaxmpp takes the condition from the error stanza.
            callback.onError(new Stanza(stanza), XMPPException.ErrorCondition.not_allowed);
        }
        return true;
    }
}
