// Stand-in for jaxmpp's XML element: name, attributes (plain), text (kept escaped, as in the stanza) and children.
package tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.core.client.xmpp.utils.EscapeUtils;

public class Element {
    private final String mName;
    private final Map<String, String> mAttributes;
    private final List<Element> mChildren;
    private String mValue;

    public Element(String name) {
        mName = name;
        mAttributes = new LinkedHashMap<String, String>();
        mChildren = new ArrayList<Element>();
    }

    /** A view of the same element, for the stanza classes. */
    protected Element(Element element) {
        mName = element.mName;
        mAttributes = element.mAttributes;
        mChildren = element.mChildren;
        mValue = element.mValue;
    }

    public String getName() {
        return mName;
    }

    public String getAttribute(String key) {
        return mAttributes.get(key);
    }

    public void setAttribute(String key, String value) {
        mAttributes.put(key, value);
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String escapedValue) {
        mValue = escapedValue;
    }

    public void addChild(Element child) {
        mChildren.add(child);
    }

    public Element getFirstChild(String name) {
        for (Element child : mChildren) {
            if (child.mName.equals(name)) {
                return child;
            }
        }
        return null;
    }

    public void setChildElementValue(String name, String value) {
        Element child = getFirstChild(name);
        if (child == null) {
            child = new Element(name);
            addChild(child);
        }
        child.setValue(EscapeUtils.escape(value));
    }

    /** The element as one line of XML. */
    public String getAsString() {
        StringBuilder sb = new StringBuilder("<").append(mName);
        for (Map.Entry<String, String> a : mAttributes.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(EscapeUtils.escape(a.getValue())).append('"');
        }
        if (mValue == null && mChildren.isEmpty()) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        if (mValue != null) {
            sb.append(mValue);
        }
        for (Element child : mChildren) {
            sb.append(child.getAsString());
        }
        return sb.append("</").append(mName).append('>').toString();
    }
}
