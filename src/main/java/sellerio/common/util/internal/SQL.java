package sellerio.common.util.internal;

/**
 * The kinds of node that a field of an XML data source reads: an element's text or an
 * attribute's value (the xmlType of XMLFieldInfo).
 */
public interface SQL {
	/**
	 * Element text is 1 and attribute value 2. Any other xmlType matches neither.
	 */
	public static final int XML_TYPE_ELEMENT = 1;
	public static final int XML_TYPE_ATTRIBUTE = 2;
}
