// Stand-in for jaxmpp's SASL login: only its error kind is used by callers.
package tigase.jaxmpp.core.client.xmpp.modules.auth;

public final class SaslModule {

    private SaslModule() {
    }

    public enum SaslError {
        /**
         * Only not_authorized is defined here; jaxmpp's SaslError also lists the other SASL
         * failure conditions.
         */
        not_authorized
    }
}
