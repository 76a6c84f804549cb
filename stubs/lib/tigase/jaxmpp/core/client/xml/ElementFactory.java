// Stand-in for jaxmpp's element factory; parse() reads one stanza line from the chat relay.
package tigase.jaxmpp.core.client.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import tigase.jaxmpp.core.client.xmpp.utils.EscapeUtils;

public class ElementFactory {

    public static Element create(String name) {
        return new Element(name);
    }

    public static Element parse(String xml) throws XMLException {
        try {
            return convert(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        } catch (Exception e) {
            throw new XMLException(e);
        }
    }

    private static Element convert(org.w3c.dom.Element node) {
        Element element = new Element(node.getTagName());
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            element.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                element.addChild(convert((org.w3c.dom.Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        if (text.length() > 0) {
            element.setValue(EscapeUtils.escape(text.toString()));
        }
        return element;
    }
}
