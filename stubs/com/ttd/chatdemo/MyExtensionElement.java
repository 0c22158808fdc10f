// Stand-in for the chat demo's custom message extension (com.ttd.chatdemo.MyExtensionElement);
// not the original. A smack 4.0.7 PacketExtension written from the app's calls: an element with a
// name, attributes and text content, e.g. <user xmlns="urn:chatdemo:ext" uid="7">0</user>.
// Provider parses that same form back, for the connection to register for the names it reads.
package com.ttd.chatdemo;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyExtensionElement implements PacketExtension {
    public static final String NAMESPACE = "urn:chatdemo:ext";

    private final String elementName;
    private final String content;
    private final Map<String, String> attrs = new LinkedHashMap<>();

    public MyExtensionElement(String elementName, String content) {
        this.elementName = elementName;
        this.content = content;
    }

    /** Adds or replaces an attribute; a null value leaves it out. */
    public void addAttr(String name, String value) {
        if (value == null) {
            attrs.remove(name);
        } else {
            attrs.put(name, value);
        }
    }

    public String getAttrValue(String name) {
        return attrs.get(name);
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(elementName).xmlnsAttribute(NAMESPACE);
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            xml.attribute(attr.getKey(), attr.getValue());
        }
        if (content == null) {
            xml.closeEmptyElement();
        } else {
            xml.rightAngelBracket();
            xml.escape(content);
            xml.closeElement(elementName);
        }
        return xml;
    }

    /**
     * The content of the first extension named elementName among the extensions, or null: a
     * MyExtensionElement gives its content, any other extension the text inside its XML.
     */
    public static String getContent(Collection<PacketExtension> extensions, String elementName) {
        if (extensions == null || elementName == null) {
            return null;
        }
        for (PacketExtension extension : extensions) {
            if (extension == null || !elementName.equals(extension.getElementName())) {
                continue;
            }
            if (extension instanceof MyExtensionElement) {
                return ((MyExtensionElement) extension).getContent();
            }
            return textOf(String.valueOf(extension.toXML()));
        }
        return null;
    }

    /** The unescaped text of an XML fragment, its tags left out. */
    private static String textOf(String xml) {
        StringBuilder text = new StringBuilder();
        boolean inTag = false;
        for (int i = 0; i < xml.length(); i++) {
            char c = xml.charAt(i);
            if (c == '<') {
                inTag = true;
            } else if (c == '>') {
                inTag = false;
            } else if (!inTag) {
                text.append(c);
            }
        }
        return text.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Reads the form that toXML writes, the parser standing on the element's start tag. */
    public static class Provider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            String name = parser.getName();
            Map<String, String> parsedAttrs = new LinkedHashMap<>();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if (!"xmlns".equals(parser.getAttributeName(i))) {
                    parsedAttrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
            StringBuilder text = null;
            int depth = parser.getDepth();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.TEXT) {
                    if (text == null) {
                        text = new StringBuilder();
                    }
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    break;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            MyExtensionElement element = new MyExtensionElement(name, text == null ? null : text.toString());
            element.attrs.putAll(parsedAttrs);
            return element;
        }
    }
}
