// Stand-in for jaxmpp's module base: a module gets the client context and may take incoming stanzas.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public abstract class XmppModule {
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /** @return true when this module handled the stanza */
    public boolean process(Element stanza) throws JaxmppException {
        return false;
    }
}
