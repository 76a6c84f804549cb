// Stand-in for jaxmpp's one-to-one chat module: the code only chats in rooms, so it takes no stanza.
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.XmppModule;

public class MessageModule extends XmppModule {
}
