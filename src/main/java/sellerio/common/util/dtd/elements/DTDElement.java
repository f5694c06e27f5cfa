package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.IOUtil;

/**
 * An element declared in a DTD: its name, content model and attributes; and, as a node of the
 * DTD tree of an XML data source, how often it occurs under its parent, whether it is expanded,
 * and the data type and date format its text is read as.
 */
public class DTDElement implements DTDOutput {
    protected String name;
    protected DTDItem content;
    protected Vector<DTDAttribute> attributes = new Vector<DTDAttribute>();
    /**
     * How often the node occurs under its parent in the tree; once unless set.
     */
    protected int cardinal = DTDItem.NONE;
    protected boolean expand = true;
    protected String dataType;
    protected String dateFormat;

    public DTDElement() {
    }

    public DTDElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DTDItem getContent() {
        return content;
    }

    public void setContent(DTDItem content) {
        this.content = content;
    }

    public DTDAttribute[] getAttributes() {
        DTDAttribute[] retval = new DTDAttribute[attributes.size()];
        attributes.copyInto(retval);
        return retval;
    }

    /** Gets the attribute of that name, or null. */
    public DTDAttribute getAttribute(String name) {
        // Every attribute held must have a name, or this throws.
        for (DTDAttribute a : attributes) {
            if (a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** Puts the attribute in place of the one of that name, or adds it. */
    public void setAttribute(String name, DTDAttribute attr) {
        // Replaces the first attribute of that name and keeps its position.
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.elementAt(i).getName().equals(name)) {
                attributes.setElementAt(attr, i);
                return;
            }
        }
        attributes.addElement(attr);
    }

    /** Adds an attribute; one of the same name that is already declared is kept, as in XML. */
    public void addAttribute(DTDAttribute attr) {
        // The first declaration wins, since XML ignores later declarations of the same attribute.
        for (DTDAttribute a : attributes) {
            if (a.getName().equals(attr.getName())) {
                return;
            }
        }
        attributes.addElement(attr);
    }

    public int getCardinal() {
        return cardinal;
    }

    public void setCardinal(int cardinal) {
        this.cardinal = cardinal;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /** Whether the element holds text among its child elements, so it is a field too. */
    public boolean isMixedLeaf() {
        return content instanceof DTDMixed;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String toString() {
        return name;
    }

    /** Equal in all but the data type and date format. */
    public boolean equalsWOFormat(Object ob) {
        if (!(ob instanceof DTDElement)) {
            return false;
        }
        DTDElement other = (DTDElement) ob;
        // Attributes are compared position by position, so the same attributes in another order
        // are not equal.
        if (!DTDAttribute.same(name, other.name) || !DTDAttribute.same(content, other.content)
                || attributes.size() != other.attributes.size()) {
            return false;
        }
        for (int i = 0; i < attributes.size(); i++) {
            if (!attributes.elementAt(i).equalsWOFormat(other.attributes.elementAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object ob) {
        if (!equalsWOFormat(ob)) {
            return false;
        }
        DTDElement other = (DTDElement) ob;
        // This compares attributes with DTDAttribute.equals, so their data types and date formats
        // count here as well.
        return DTDAttribute.same(dataType, other.dataType)
                && DTDAttribute.same(dateFormat, other.dateFormat) && attributes.equals(other.attributes);
    }

    public int hashCode() {
        // Only the name is hashed, which agrees with equals.
        return name == null ? 0 : name.hashCode();
    }

    /** Takes over the data type and date format that the user gave the old element. */
    public void merge(Object oldObj) {
        // Only the element's own data type and date format are taken, not those of its attributes.
        // Any other class throws ClassCastException.
        DTDElement old = (DTDElement) oldObj;
        if (old.dataType != null) {
            dataType = old.dataType;
        }
        if (old.dateFormat != null) {
            dateFormat = old.dateFormat;
        }
    }

    /**
     * Layout: name, a flag and the content item, the attribute count and each attribute,
     * cardinal, expand, data type and date format.
     */
    public void write(DataOutputStream out) throws IOException {
        IOUtil.writeStr(out, name);
        // A flag goes before the content, so a null content model survives a round trip.
        out.writeBoolean(content != null);
        if (content != null) {
            DTDUtil.writeItem(out, content);
        }
        out.writeInt(attributes.size());
        for (DTDAttribute attr : attributes) {
            attr.write(out);
        }
        out.writeInt(cardinal);
        out.writeBoolean(expand);
        IOUtil.writeStr(out, dataType);
        IOUtil.writeStr(out, dateFormat);
    }

    public DTDOutput read(DataInputStream in, int version) throws IOException {
        // Fields are read in the order write puts them. A change to one side must be made to the
        // other.
        DTDElement elt = new DTDElement(IOUtil.readStr(in));
        if (in.readBoolean()) {
            elt.content = DTDUtil.readItem(in, version);
        }
        int ct = in.readInt();
        for (int i = 0; i < ct; i++) {
            elt.attributes.addElement((DTDAttribute) new DTDAttribute().read(in, version));
        }
        elt.cardinal = in.readInt();
        elt.expand = in.readBoolean();
        elt.dataType = IOUtil.readStr(in);
        elt.dateFormat = IOUtil.readStr(in);
        return elt;
    }
}
