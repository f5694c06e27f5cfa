package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.common.util.internal.IOUtil;

/**
 * A parsed DTD: its elements by name, in the order they were declared, and its root element.
 */
public class DTD implements DTDOutput {
    /**
     * The table has no order. The vector keeps declaration order, and getElement and read add to
     * both together.
     */
    protected Hashtable<String, DTDElement> elements = new Hashtable<String, DTDElement>();
    protected Vector<String> order = new Vector<String>();
    protected DTDElement rootElement;

    public DTD() {
    }

    /** The elements by name. */
    public Hashtable<String, DTDElement> getElements() {
        return elements;
    }

    /** The element of this name, declared anew if the DTD names it before declaring it. */
    public DTDElement getElement(String name) {
        // A name used before its declaration gets an empty element here, placed in order at the
        // point of first use.
        DTDElement elt = elements.get(name);
        if (elt == null) {
            elt = new DTDElement(name);
            elements.put(name, elt);
            order.addElement(name);
        }
        return elt;
    }

    public DTDElement getRootElement() {
        return rootElement;
    }

    public void setRootElement(DTDElement rootElement) {
        this.rootElement = rootElement;
    }

    /**
     * Takes as root the first declared element that no content model names; with none such,
     * the first declared element.
     */
    public void findRootElement() {
        // Every name used in any content model is gathered; the table serves as a set.
        Hashtable<String, String> named = new Hashtable<String, String>();
        for (Enumeration<DTDElement> e = elements.elements(); e.hasMoreElements();) {
            addNames(e.nextElement().getContent(), named);
        }
        // Cleared first, so a DTD with no elements ends with no root.
        rootElement = null;
        for (String name : order) {
            if (!named.containsKey(name)) {
                rootElement = elements.get(name);
                return;
            }
        }
        // When every element is named somewhere, as with recursive models, the first declared
        // element is taken.
        if (order.size() > 0) {
            rootElement = elements.get(order.elementAt(0));
        }
    }

    private static void addNames(DTDItem item, Hashtable<String, String> named) {
        if (item instanceof DTDName) {
            named.put(((DTDName) item).getValue(), "");
        } else if (item instanceof DTDContainer) {
            for (DTDItem child : ((DTDContainer) item).getItems()) {
                addNames(child, named);
            }
        }
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof DTD)) {
            return false;
        }
        DTD other = (DTD) ob;
        // Declaration order counts, and the roots are compared without failing on null.
        return elements.equals(other.elements) && order.equals(other.order)
                && DTDAttribute.same(rootElement, other.rootElement);
    }

    public int hashCode() {
        return elements.hashCode();
    }

    /** Layout: the element count, each element in declaration order, then the root's name. */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(order.size());
        for (String name : order) {
            elements.get(name).write(out);
        }
        // A missing root is written as a null name, and read then leaves the root null.
        IOUtil.writeStr(out, rootElement == null ? null : rootElement.getName());
    }

    /**
     * Builds and returns a new DTD and leaves this one as it is. Elements are read back in written
     * order, so the order is restored.
     */
    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTD dtd = new DTD();
        int ct = in.readInt();
        for (int i = 0; i < ct; i++) {
            DTDElement elt = (DTDElement) new DTDElement().read(in, version);
            dtd.elements.put(elt.getName(), elt);
            dtd.order.addElement(elt.getName());
        }
        String root = IOUtil.readStr(in);
        if (root != null) {
            // A root name that is not among the elements gives a null root.
            dtd.rootElement = dtd.elements.get(root);
        }
        return dtd;
    }
}
