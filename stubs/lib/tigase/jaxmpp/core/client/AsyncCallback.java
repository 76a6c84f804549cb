// Stand-in for jaxmpp's callback for the answer to an iq request.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public interface AsyncCallback {
    void onSuccess(Stanza responseStanza) throws JaxmppException;

    void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException;

    void onTimeout() throws JaxmppException;
}
