// Stand-in for jaxmpp's module registry; incoming stanzas go to the modules in order until one handles them.
package tigase.jaxmpp.core.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public class ModulesManager {
    private final Context mContext;
    private final List<XmppModule> mModules = new CopyOnWriteArrayList<XmppModule>();

    public ModulesManager(Context context) {
        mContext = context;
    }

    public <T extends XmppModule> T register(T module) {
        module.setContext(mContext);
        mModules.add(module);
        return module;
    }

    public <T extends XmppModule> T getModule(Class<T> type) {
        for (XmppModule module : mModules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public void process(Element stanza) throws JaxmppException {
        for (XmppModule module : mModules) {
            if (module.process(stanza)) {
                return;
            }
        }
    }
}
