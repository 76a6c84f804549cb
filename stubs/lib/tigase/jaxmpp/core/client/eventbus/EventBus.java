// Stand-in for jaxmpp's event bus: handlers are registered per event class and called on the thread that fires.
package tigase.jaxmpp.core.client.eventbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final Map<Class<?>, List<EventHandler>> mHandlers = new ConcurrentHashMap<Class<?>, List<EventHandler>>();

    public synchronized <H extends EventHandler> void addHandler(Class<? extends Event<H>> type, H handler) {
        List<EventHandler> handlers = mHandlers.get(type);
        if (handlers == null) {
            handlers = new CopyOnWriteArrayList<EventHandler>();
            mHandlers.put(type, handlers);
        }
        handlers.add(handler);
    }

    @SuppressWarnings("unchecked")
    public <H extends EventHandler> void fire(Event<H> event) {
        List<EventHandler> handlers = mHandlers.get(event.getClass());
        if (handlers != null) {
            for (EventHandler handler : handlers) {
                event.dispatch((H) handler);
            }
        }
    }
}
