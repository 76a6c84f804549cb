// Stand-in for jaxmpp's event: it knows how to call its handler type.
package tigase.jaxmpp.core.client.eventbus;

public abstract class Event<H extends EventHandler> {

    protected abstract void dispatch(H handler);
}
