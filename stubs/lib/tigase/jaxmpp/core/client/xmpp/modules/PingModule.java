// Stand-in for jaxmpp's ping: an iq get with a ping child; the answer reports the round trip in ms.
package tigase.jaxmpp.core.client.xmpp.modules;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class PingModule extends XmppModule {

    public static abstract class PingAsyncCallback implements AsyncCallback {
        private long mSentAt;

        protected abstract void onPong(long time);

        @Override
        public void onSuccess(Stanza responseStanza) throws JaxmppException {
            onPong(System.currentTimeMillis() - mSentAt);
        }
    }

    public void ping(JID jid, PingAsyncCallback callback) throws JaxmppException {
        Element iq = ElementFactory.create("iq");
        iq.setAttribute("type", "get");
        iq.setAttribute("to", jid.toString());
        iq.addChild(ElementFactory.create("ping"));
        callback.mSentAt = System.currentTimeMillis();
        context.sendIq(iq, callback);
    }
}
