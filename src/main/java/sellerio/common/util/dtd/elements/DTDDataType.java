package sellerio.common.util.dtd.elements;

/**
 * The data types that the values of an element or attribute of an XML data source may be read
 * as; the user picks one for each field of a DTD tree.
 */
public class DTDDataType {
    /**
     * Every name returned by mapXMLSchemaDataType is among these.
     */
    public static final String[] DATATYPE = { "string", "integer", "long", "short", "byte",
            "float", "double", "boolean", "date", "time", "timestamp" };

    /**
     * The data type of an XML Schema type, given as the code of XSObjectWrapper.mapDataType;
     * a code that it does not map, or none (-1), is read as a string.
     */
    public static String mapXMLSchemaDataType(int code) {
        // Codes 5 to 7, and any code not listed, fall to "string".
        switch (code) {
        case 0:
            return "boolean";
        case 1:
            return "long";
        case 2:
            return "integer";
        case 3:
            return "float";
        case 4:
            return "double";
        case 8:
            return "date";
        case 9:
            return "time";
        case 10:
            return "timestamp";
        case 11:
            return "byte";
        case 12:
            return "short";
        default:
            return "string";
        }
    }
}
