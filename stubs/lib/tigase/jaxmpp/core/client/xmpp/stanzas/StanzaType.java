// Stand-in for jaxmpp's stanza types; the code sends room (groupchat) messages only.
package tigase.jaxmpp.core.client.xmpp.stanzas;

public enum StanzaType {
    /**
     * Only groupchat is defined here; jaxmpp's enum also lists the other message, presence and iq
     * types.
     */
    groupchat
}
