// Stand-in for jaxmpp's message stanza.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.utils.EscapeUtils;

public class Message extends Stanza {

    public Message(Element element) {
        super(element);
    }

    public void setBody(String body) throws XMLException {
        setChildElementValue("body", body);
    }

    public String getBody() throws XMLException {
        Element body = getFirstChild("body");
        return body == null ? null : EscapeUtils.unescape(body.getValue());
    }
}
