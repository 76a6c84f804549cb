// Stand-in for jaxmpp's XML text escaping; line breaks are escaped too, as the chat relay sends one stanza per line.
package tigase.jaxmpp.core.client.xmpp.utils;

public class EscapeUtils {
    private static final String[][] ENTITIES = {{"&", "&amp;"}, {"<", "&lt;"}, {">", "&gt;"},
            {"\"", "&quot;"}, {"'", "&apos;"}, {"\n", "&#10;"}, {"\r", "&#13;"}};

    public static String escape(String text) {
        if (text == null) {
            return null;
        }
        for (String[] e : ENTITIES) {
            text = text.replace(e[0], e[1]);
        }
        return text;
    }

    public static String unescape(String text) {
        if (text == null) {
            return null;
        }
        for (int i = ENTITIES.length - 1; i >= 0; i--) {
            text = text.replace(ENTITIES[i][1], ENTITIES[i][0]);
        }
        return text;
    }
}
