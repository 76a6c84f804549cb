// Stand-in for jaxmpp's event handler marker.
package tigase.jaxmpp.core.client.eventbus;

public interface EventHandler {
}
