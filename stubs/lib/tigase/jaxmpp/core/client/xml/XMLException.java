// Stand-in for jaxmpp's XML error.
package tigase.jaxmpp.core.client.xml;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMLException extends JaxmppException {

    public XMLException(Throwable cause) {
        super(cause);
    }
}
