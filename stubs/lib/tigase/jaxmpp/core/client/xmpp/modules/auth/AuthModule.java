// Stand-in for jaxmpp's login module: SASL PLAIN over the chat relay, reported to the auth handlers.
package tigase.jaxmpp.core.client.xmpp.modules.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;

public class AuthModule extends XmppModule {

    public interface AuthStartHandler {
        void onAuthStart(SessionObject sessionObject);
    }

    public interface AuthSuccessHandler {
        void onAuthSuccess(SessionObject sessionObject) throws JaxmppException;
    }

    public interface AuthFailedHandler {
        void onAuthFailed(SessionObject sessionObject, SaslModule.SaslError error) throws JaxmppException;
    }

    private final List<AuthStartHandler> mStartHandlers = new CopyOnWriteArrayList<AuthStartHandler>();
    private final List<AuthSuccessHandler> mSuccessHandlers = new CopyOnWriteArrayList<AuthSuccessHandler>();
    private final List<AuthFailedHandler> mFailedHandlers = new CopyOnWriteArrayList<AuthFailedHandler>();

    /**
     * These handlers are called directly by this module; real jaxmpp delivers auth events through
     * the EventBus.
     */
    public void addAuthStartHandler(AuthStartHandler handler) {
        mStartHandlers.add(handler);
    }

    public void addAuthSuccessHandler(AuthSuccessHandler handler) {
        mSuccessHandlers.add(handler);
    }

    public void addAuthFailedHandler(AuthFailedHandler handler) {
        mFailedHandlers.add(handler);
    }

    public void login(String user, String password) throws JaxmppException {
        for (AuthStartHandler handler : mStartHandlers) {
            handler.onAuthStart(context.getSessionObject());
        }
        Element auth = ElementFactory.create("auth");
        auth.setAttribute("mechanism", "PLAIN");
        // Only PLAIN is sent here; real jaxmpp picks a mechanism from those the server offers.
        auth.setValue(Base64.getEncoder().encodeToString(
                ("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8)));
        context.getWriter().write(auth);
    }

    @Override
    public boolean process(Element stanza) throws JaxmppException {
        SessionObject session = context.getSessionObject();
        if ("success".equals(stanza.getName())) {
            for (AuthSuccessHandler handler : mSuccessHandlers) {
                handler.onAuthSuccess(session);
            }
        } else if ("failure".equals(stanza.getName())) {
            for (AuthFailedHandler handler : mFailedHandlers) {
                // Always not_authorized here; real jaxmpp reads the condition from the failure
                // element's child.
                handler.onAuthFailed(session, SaslModule.SaslError.not_authorized);
            }
        } else {
            return false;
        }
        return true;
    }
}
