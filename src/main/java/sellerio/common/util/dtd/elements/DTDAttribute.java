package sellerio.common.util.dtd.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.internal.IOUtil;

/**
 * An attribute of an element, as an ATTLIST declares it: its type (CDATA, ID, ... as a string,
 * or the values of an enumeration or NOTATION list), its default declaration (#REQUIRED,
 * #IMPLIED or #FIXED) and default value; and the data type and date format that an XML data
 * source reads its values as.
 */
public class DTDAttribute implements DTDOutput {
    protected String name;
    /** A String such as "CDATA", a DTDEnumeration or a DTDNotationList. */
    protected Object type;
    protected String decl;
    protected String defaultValue;
    protected String dataType;
    protected String dateFormat;

    public DTDAttribute() {
    }

    public DTDAttribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public String getDecl() {
        return decl;
    }

    public void setDecl(String decl) {
        this.decl = decl;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isCDATAType() {
        return "CDATA".equals(type);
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
        if (!(ob instanceof DTDAttribute)) {
            return false;
        }
        DTDAttribute other = (DTDAttribute) ob;
        return same(name, other.name) && same(type, other.type) && same(decl, other.decl)
                && same(defaultValue, other.defaultValue);
    }

    public boolean equals(Object ob) {
        if (!equalsWOFormat(ob)) {
            return false;
        }
        DTDAttribute other = (DTDAttribute) ob;
        return same(dataType, other.dataType) && same(dateFormat, other.dateFormat);
    }

    /**
     * Only the name is hashed. Equal attributes have equal names, so this agrees with equals.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * A comparison that allows null, also used by DTD and DTDElement.
     */
    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Takes over the data type and date format that the user gave the old attribute. */
    public void merge(Object oldObj) {
        // Only values the old attribute has are taken, so a null in it keeps this attribute's own
        // value. Any other class throws ClassCastException.
        DTDAttribute old = (DTDAttribute) oldObj;
        if (old.dataType != null) {
            dataType = old.dataType;
        }
        if (old.dateFormat != null) {
            dateFormat = old.dateFormat;
        }
    }

    /**
     * Layout: name, then the type (a kind code of DTDOutput, then the string or the list),
     * the default declaration and value, the data type and the date format.
     */
    public void write(DataOutputStream out) throws IOException {
        IOUtil.writeStr(out, name);
        // DTDEnumeration extends DTDNotationList, so it must be tested first. Otherwise an
        // enumeration would be written, and read back, as a notation list. Any other type is cast
        // to String.
        if (type instanceof DTDEnumeration) {
            out.writeInt(DTDENUMERATION);
            ((DTDEnumeration) type).write(out);
        } else if (type instanceof DTDNotationList) {
            out.writeInt(DTDNOTATIONLIST);
            ((DTDNotationList) type).write(out);
        } else {
            out.writeInt(STRING);
            IOUtil.writeStr(out, (String) type);
        }
        IOUtil.writeStr(out, decl);
        IOUtil.writeStr(out, defaultValue);
        IOUtil.writeStr(out, dataType);
        IOUtil.writeStr(out, dateFormat);
    }

    public DTDOutput read(DataInputStream in, int version) throws IOException {
        DTDAttribute attr = new DTDAttribute(IOUtil.readStr(in));
        int kind = in.readInt();
        // A kind code other than the two lists is read as a string.
        if (kind == DTDENUMERATION) {
            attr.type = new DTDEnumeration().read(in, version);
        } else if (kind == DTDNOTATIONLIST) {
            attr.type = new DTDNotationList().read(in, version);
        } else {
            attr.type = IOUtil.readStr(in);
        }
        // These fields must be read in the same order write puts them.
        attr.decl = IOUtil.readStr(in);
        attr.defaultValue = IOUtil.readStr(in);
        attr.dataType = IOUtil.readStr(in);
        attr.dateFormat = IOUtil.readStr(in);
        return attr;
    }
}
