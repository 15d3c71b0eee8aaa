/*
 * Part of the stand-in for the app's servers (stubs/server): a small XML element tree, its writer,
 * and the reader of XMPP streams built on the JDK's StAX parser.
 */
package server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * One XML element: name, namespace, attributes and children (elements and text, in order).
 */
final class Xml {
    final String name;
    /** The element's namespace; null when it inherits its parent's. */
    final String ns;
    final Map<String, String> attrs = new LinkedHashMap<>();
    /** Xml children and String text nodes. */
    final List<Object> children = new ArrayList<>();

    Xml(String name, String ns) {
        this.name = name;
        this.ns = ns;
    }

    Xml(String name) {
        this(name, null);
    }

    Xml attr(String key, Object value) {
        if (value != null) {
            attrs.put(key, String.valueOf(value));
        }
        return this;
    }

    String attr(String key) {
        return attrs.get(key);
    }

    Xml add(Xml child) {
        children.add(child);
        return this;
    }

    /** Adds a new child element and returns it. */
    Xml child(String name, String ns) {
        Xml c = new Xml(name, ns);
        children.add(c);
        return c;
    }

    Xml text(String text) {
        if (text != null) {
            children.add(text);
        }
        return this;
    }

    /** Adds <name>text</name>. */
    Xml textChild(String name, String text) {
        child(name, null).text(text);
        return this;
    }

    /** The first child element with this name (and namespace, when ns is not null). */
    Xml first(String name, String ns) {
        for (Object o : children) {
            if (o instanceof Xml) {
                Xml x = (Xml) o;
                if (x.name.equals(name) && (ns == null || ns.equals(x.ns))) {
                    return x;
                }
            }
        }
        return null;
    }

    Xml first(String name) {
        return first(name, null);
    }

    List<Xml> elements() {
        List<Xml> list = new ArrayList<>();
        for (Object o : children) {
            if (o instanceof Xml) {
                list.add((Xml) o);
            }
        }
        return list;
    }

    List<Xml> elements(String name) {
        List<Xml> list = new ArrayList<>();
        for (Xml x : elements()) {
            if (x.name.equals(name)) {
                list.add(x);
            }
        }
        return list;
    }

    /** The first child element, the payload of an IQ. */
    Xml firstElement() {
        for (Object o : children) {
            if (o instanceof Xml) {
                return (Xml) o;
            }
        }
        return null;
    }

    /** The concatenated text children. */
    String text() {
        StringBuilder sb = new StringBuilder();
        for (Object o : children) {
            if (o instanceof String) {
                sb.append((String) o);
            }
        }
        return sb.toString();
    }

    /** Text of the first child with this name, or null. */
    String childText(String name) {
        Xml c = first(name);
        return c == null ? null : c.text();
    }

    /** A deep copy whose top element has other attributes (the children are shared copies). */
    Xml copy() {
        Xml x = new Xml(name, ns);
        x.attrs.putAll(attrs);
        for (Object o : children) {
            x.children.add(o instanceof Xml ? ((Xml) o).copy() : o);
        }
        return x;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, "jabber:client");
        return sb.toString();
    }

    private void write(StringBuilder sb, String parentNs) {
        sb.append('<').append(name);
        String effective = ns == null ? parentNs : ns;
        if (ns != null && !ns.equals(parentNs)) {
            sb.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        if (children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Object o : children) {
            if (o instanceof Xml) {
                ((Xml) o).write(sb, effective);
            } else {
                sb.append(escape((String) o));
            }
        }
        sb.append("</").append(name).append('>');
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads one XMPP stream: first its opening tag, then one top-level element (stanza) at a time.
     * A new Reader is made for each stream restart on the same input.
     */
    static final class Reader {
        private final XMLStreamReader reader;

        Reader(InputStream in) throws XMLStreamException {
            XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            factory.setProperty(XMLInputFactory.IS_COALESCING, false);
            reader = factory.createXMLStreamReader(in, "UTF-8");
        }

        /** The attributes of the opening stream tag; null when the stream ended first. */
        Map<String, String> readStreamOpen() throws XMLStreamException {
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    Map<String, String> attrs = new LinkedHashMap<>();
                    for (int i = 0; i < reader.getAttributeCount(); i++) {
                        attrs.put(attrName(i), reader.getAttributeValue(i));
                    }
                    return attrs;
                }
            }
            return null;
        }

        /** The next top-level element, or null when the stream was closed. */
        Xml readElement() throws XMLStreamException {
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    return readTree();
                }
                if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT) {
                    return null;
                }
            }
            return null;
        }

        private Xml readTree() throws XMLStreamException {
            String ns = reader.getNamespaceURI();
            Xml x = new Xml(reader.getLocalName(), ns == null || ns.isEmpty() ? null : ns);
            for (int i = 0; i < reader.getAttributeCount(); i++) {
                x.attrs.put(attrName(i), reader.getAttributeValue(i));
            }
            StringBuilder text = null;
            while (true) {
                int event = reader.next();
                switch (event) {
                    case XMLStreamConstants.START_ELEMENT:
                        if (text != null) {
                            x.children.add(text.toString());
                            text = null;
                        }
                        x.children.add(readTree());
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                        if (text == null) {
                            text = new StringBuilder();
                        }
                        text.append(reader.getText());
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        if (text != null) {
                            x.children.add(text.toString());
                        }
                        return x;
                    case XMLStreamConstants.END_DOCUMENT:
                        throw new XMLStreamException("stream ended inside <" + x.name + ">");
                    default:
                        break;
                }
            }
        }

        private String attrName(int i) {
            String prefix = reader.getAttributePrefix(i);
            String local = reader.getAttributeLocalName(i);
            return prefix == null || prefix.isEmpty() ? local : prefix + ":" + local;
        }

        void close() {
            try {
                reader.close();
            } catch (XMLStreamException ignored) {
                // the socket is closed by its owner
            }
        }
    }
}
