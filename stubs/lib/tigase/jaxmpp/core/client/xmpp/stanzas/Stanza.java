// Stand-in for jaxmpp's stanza: a top-level element with an address and a type.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Stanza extends Element {

    public Stanza(Element element) {
        super(element);
    }

    public void setTo(JID jid) throws XMLException {
        setAttribute("to", jid.toString());
    }

    public void setType(StanzaType type) throws XMLException {
        setAttribute("type", type.name());
    }
}
