// Stand-in for jaxmpp's stanza writer.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public interface PacketWriter {
    void write(Element stanza) throws JaxmppException;
}
