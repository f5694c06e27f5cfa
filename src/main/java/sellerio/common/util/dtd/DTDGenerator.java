/*
 * Builds a DTD from a sample XML document. run streams the document through a SAX handler that
 * keeps a stack of open elements; each element's child counts and order are merged into one
 * ElementInfo per element name when the element closes. printDTD then turns each ElementInfo into
 * an ELEMENT declaration and an ATTLIST. Every call to run adds to the same statistics, so
 * printDTD reflects all documents read so far.
 */
package sellerio.common.util.dtd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Makes a DTD that an XML document conforms to, from the document itself: for each element,
 * which elements occur in it, in which order and how often, whether it holds text, and its
 * attributes, required where every occurrence has them. The SOAP data source reads the answer
 * of a web service through the DTD made here.
 */
public class DTDGenerator {
    /**
     * Keyed by element name in first-met order, so the root, met first, is printed first.
     */
    private final Map<String, ElementInfo> elements = new LinkedHashMap<String, ElementInfo>();

    private static class ElementInfo {
        int occurrences;
        boolean text;
        /** child name to its counts */
        final Map<String, ChildInfo> children = new LinkedHashMap<String, ChildInfo>();
        /** attribute name to the number of occurrences that have it */
        final Map<String, Integer> attributes = new LinkedHashMap<String, Integer>();
        /**
         * Set when children repeat out of sequence, or come in a different order in different
         * occurrences; the content is then written as a repeated choice.
         */
        boolean unordered;
    }

    private static class ChildInfo {
        /**
         * Number of parent occurrences that held this child at least once; a count below the
         * parent's occurrences makes the child optional.
         */
        int parentsWithIt;
        boolean repeated;
    }

    // an open element while the document is read: the children met in it so far
    private static class Open {
        final ElementInfo info;
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        final List<String> order = new ArrayList<String>();
        final StringBuilder text = new StringBuilder();

        Open(ElementInfo info) {
            this.info = info;
        }
    }

    public DTDGenerator() {
    }

    /** Reads the XML document in the stream. */
    public void run(InputStream xml) throws Exception {
        // One entry per open element; the top entry is the element whose content is being read.
        final List<Open> stack = new ArrayList<Open>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // These features stop the parser from reading external entities or an external DTD;
        // setFeature throws if the parser does not recognize a feature.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.newSAXParser().parse(xml, new DefaultHandler() {
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                ElementInfo info = elements.get(qName);
                if (info == null) {
                    info = new ElementInfo();
                    elements.put(qName, info);
                }
                info.occurrences++;
                for (int i = 0; i < atts.getLength(); i++) {
                    Integer n = info.attributes.get(atts.getQName(i));
                    info.attributes.put(atts.getQName(i), n == null ? 1 : n + 1);
                }
                // Only the root has no open parent, so it is counted in elements but never as a
                // child.
                if (!stack.isEmpty()) {
                    Open parent = stack.get(stack.size() - 1);
                    Integer n = parent.counts.get(qName);
                    parent.counts.put(qName, n == null ? 1 : n + 1);
                    // A new child goes to the end of the order. A repeat is in sequence only if no
                    // other child came after its first appearance: with a, a, b the order stays
                    // clean, but with a, b, a the second a marks the parent as unordered.
                    if (n == null) {
                        parent.order.add(qName);
                    } else if (!qName.equals(parent.order.get(parent.order.size() - 1))) {
                        parent.info.unordered = true;
                    }
                }
                stack.add(new Open(info));
            }

            public void characters(char[] ch, int start, int length) {
                stack.get(stack.size() - 1).text.append(ch, start, length);
            }

            public void endElement(String uri, String localName, String qName) {
                Open open = stack.remove(stack.size() - 1);
                ElementInfo info = open.info;
                // Text that is only whitespace, such as indentation, does not mark the element as
                // holding text.
                if (open.text.toString().trim().length() > 0) {
                    info.text = true;
                }
                int last = -1;
                // Child names of earlier occurrences, in first-met order. If the first occurrence
                // had a, b, a later one with b, a gives positions 1 then 0, and the drop marks the
                // element as unordered.
                List<String> known = new ArrayList<String>(info.children.keySet());
                for (String child : open.order) {
                    ChildInfo ci = info.children.get(child);
                    if (ci == null) {
                        ci = new ChildInfo();
                        info.children.put(child, ci);
                        known.add(child);
                    }
                    ci.parentsWithIt++;
                    // If any single occurrence holds the child more than once, the child is marked
                    // as repeated.
                    if (open.counts.get(child) > 1) {
                        ci.repeated = true;
                    }
                    int pos = known.indexOf(child);
                    if (pos < last) {
                        info.unordered = true;
                    }
                    last = pos;
                }
            }
        });
    }

    /** Writes the DTD, the root element first, then the others in the order first met. */
    public void printDTD(OutputStream out) throws IOException {
        // The writer is flushed but not closed, so the caller's stream stays open.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        for (Map.Entry<String, ElementInfo> e : elements.entrySet()) {
            String name = e.getKey();
            ElementInfo info = e.getValue();
            pw.println("<!ELEMENT " + name + " " + content(info) + ">");
            if (!info.attributes.isEmpty()) {
                pw.println("<!ATTLIST " + name);
                for (Map.Entry<String, Integer> a : info.attributes.entrySet()) {
                    // The Integer is unboxed, so the counts are compared as numbers: an attribute
                    // found on 2 of 3 occurrences is #IMPLIED.
                    pw.println("    " + a.getKey() + " CDATA "
                            + (a.getValue() == info.occurrences ? "#REQUIRED" : "#IMPLIED"));
                }
                pw.println(">");
            }
        }
        pw.flush();
    }

    private static String content(ElementInfo info) {
        // Without children, the content is text only or empty.
        if (info.children.isEmpty()) {
            return info.text ? "(#PCDATA)" : "EMPTY";
        }
        StringBuilder buf = new StringBuilder("(");
        // Mixed or unordered content becomes a repeated choice, for example (#PCDATA | b | i)*.
        if (info.text || info.unordered) {
            if (info.text) {
                buf.append("#PCDATA | ");
            }
            boolean first = true;
            for (String child : info.children.keySet()) {
                if (!first) {
                    buf.append(" | ");
                }
                buf.append(child);
                first = false;
            }
            return buf.append(")*").toString();
        }
        boolean first = true;
        for (Map.Entry<String, ChildInfo> c : info.children.entrySet()) {
            if (!first) {
                buf.append(", ");
            }
            ChildInfo ci = c.getValue();
            // A child that is both repeated and optional gets *, a repeated one +, an optional one
            // ?. For example, an item found in 2 of 3 lists, twice in one of them, is written as
            // item*.
            boolean optional = ci.parentsWithIt < info.occurrences;
            buf.append(c.getKey()).append(ci.repeated ? (optional ? "*" : "+") : (optional ? "?" : ""));
            first = false;
        }
        return buf.append(")").toString();
    }
}
