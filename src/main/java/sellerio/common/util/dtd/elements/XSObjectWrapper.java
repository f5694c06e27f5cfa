/*
 * Wraps a schema element, attribute or wildcard for tree display and merging, deciding on
 * construction whether it is a leaf, whether it can be selected, and which numeric data type code
 * it maps to. The type code comes from mapDataType, which tries the simple type's own name, then
 * its base type name, then its primitive type name, with 7 as the fallback. Setting a date, time
 * or datetime code also fills in a default date format when none is set. merge carries a chosen
 * data type and format over from an older wrapper.
 */
package sellerio.common.util.dtd.elements;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

/**
 * Wrapper class for XSObjects to support schema merge operations
 * and GUI display of XSObjects.
 */
public class XSObjectWrapper {

    private XSObject object = null;
    /**
     * -1 means no type code was derived; merge uses this to tell whether to copy.
     */
    private int dataType = -1;
    private String dateFormatString = "";
    private boolean leaf = false, selectable = false;

    /**
     * Any other XSObject kind, or null, fails here before any field is set.
     */
    public XSObjectWrapper(XSObject obj) throws Exception {
        if (obj == null) {
            throw new Exception("XSObject cannot be null.");
        }
        if (!(obj instanceof XSElementDeclaration ||
                obj instanceof XSAttributeDeclaration ||
                obj instanceof XSWildcard)) {
            throw new Exception("XSObject must be either XSElementDeclaration, " +
                    "XSAttributeDeclaration or XSWildcard.");
        }

        object = obj;

        XSSimpleTypeDefinition type = null;
        if (obj instanceof XSElementDeclaration) {
            XSTypeDefinition typedef = ((XSElementDeclaration) obj).getTypeDefinition();
            if (typedef instanceof XSSimpleTypeDefinition) {
                type = (XSSimpleTypeDefinition) typedef;
                leaf = true;
                selectable = true;
            } else {
                // Selectable only for simple or mixed content; leaf only when there is neither a
                // content particle nor any attribute use.
                XSComplexTypeDefinition complextype = (XSComplexTypeDefinition) typedef;
                selectable = complextype.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE ||
                        complextype.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_MIXED;
                leaf = complextype.getParticle() == null && complextype.getAttributeUses().getLength() == 0;
                if (selectable) {
                    type = complextype.getSimpleType();
                }
            }
        } else if (obj instanceof XSAttributeDeclaration) {
            leaf = true;
            selectable = true;
            type = ((XSAttributeDeclaration) obj).getTypeDefinition();
        } else if (obj instanceof XSWildcard) {
            // wildcards are treated as selectable leaf nodes with a fixed data type
            leaf = true;
            selectable = true;
            // Wildcards have no simple type, so the type-derivation step below is skipped and 7
            // stays.
            dataType = 7;
        }

        // Then we deal with datatypes: the type itself, then its base type, then its primitive type
        if (type != null && type.getVariety() == XSSimpleTypeDefinition.VARIETY_ATOMIC) {
            String typename = type.getName();

            if (mapDataType(typename) != 7) {
                setDataType(mapDataType(typename));
            } else {
                // An anonymous base type has a null name, which maps to 7 and falls through to the
                // primitive type.
                if (mapDataType(type.getBaseType().getName()) != 7) {
                    setDataType(mapDataType(type.getBaseType().getName()));
                } else {
                    XSSimpleTypeDefinition simpleType = type.getPrimitiveType();
                    setDataType(mapDataType(simpleType.getName()));
                }
            }
        }
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public XSObject getObject() {
        return object;
    }

    /**
     * Objects with a null name get a fixed label instead of null.
     */
    public String toString() {
        if (object.getName() != null) {
            return object.getName();
        } else {
            return "Wildcard - not supported";
        }
    }

    /**
     * Update these properties with properties
     * from old one during merge.
     */
    public void merge(Object oldObj) {
        // Throws ClassCastException if given anything but a wrapper. An empty format string is
        // also copied, replacing this wrapper's format.
        XSObjectWrapper oldWrapper = (XSObjectWrapper) oldObj;
        if (oldWrapper.dataType != -1) {
            dataType = oldWrapper.dataType;
        }
        if (oldWrapper.dateFormatString != null) {
            dateFormatString = oldWrapper.dateFormatString;
        }
    }

    /**
     * Sets the type of this object.
     */
    public void setDataType(int type) {
        // A format that is already non-empty is kept, so changing the type later does not replace
        // it.
        dataType = type;
        // set the date format to default values
        if (dateFormatString == null || "".equals(dateFormatString)) {
            if (dataType == 8) {
                setDateFormatString("yyyy-MM-dd");
            } else if (dataType == 9) {
                setDateFormatString("HH:mm:ss.SSS");
            } else if (dataType == 10) {
                setDateFormatString("yyyy-MM-dd'T'HH:mm:ss.SSS");
            }

        }
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Null is ignored, so the format never becomes null through this setter.
     */
    public void setDateFormatString(String format) {
        if (format != null) {
            dateFormatString = format;
        }
    }

    public String getDateFormatString() {
        return dateFormatString;
    }

    /**
     * Matching ignores case, so "dateTime" hits the "datetime" branch. Codes: boolean 0, long 1,
     * integer forms 2, float 3, decimal/double 4, byte 11, short 12, date 8, time 9, datetime 10;
     * null and everything else 7.
     */
    public static int mapDataType(String primitiveType) {
        // TODO: does not handle all types, only most common
        if (primitiveType == null) {
            return 7;
        } else if (primitiveType.equalsIgnoreCase("boolean")) {
            return 0;
        } else if (primitiveType.equalsIgnoreCase("date")) {
            return 8;
        } else if (primitiveType.equalsIgnoreCase("time")) {
            return 9;
        } else if (primitiveType.equalsIgnoreCase("datetime")) {
            return 10;
        } else if (primitiveType.equalsIgnoreCase("integer") || primitiveType.equalsIgnoreCase("positiveInteger")
                || primitiveType.equalsIgnoreCase("negativeInteger")
                || primitiveType.equalsIgnoreCase("nonNegativeInteger")
                || primitiveType.equalsIgnoreCase("nonPositiveInteger")
                || primitiveType.equalsIgnoreCase("int")
                || primitiveType.equalsIgnoreCase("unsignedInt")
                || primitiveType.equalsIgnoreCase("gYear")) {
            return 2;
        } else if (primitiveType.equalsIgnoreCase("long") ||
                primitiveType.equalsIgnoreCase("unsignedLong")) {
            return 1;
        } else if (primitiveType.equalsIgnoreCase("short") ||
                primitiveType.equalsIgnoreCase("unsignedShort")) {
            return 12;
        } else if (primitiveType.equalsIgnoreCase("byte") ||
                primitiveType.equalsIgnoreCase("unsignedByte")) {
            return 11;
        } else if (primitiveType.equalsIgnoreCase("float")) {
            return 3;
        } else if (primitiveType.equalsIgnoreCase("decimal") ||
                primitiveType.equalsIgnoreCase("double")) {
            return 4;
        }

        return 7;
    }


}
