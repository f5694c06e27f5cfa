package sellerio.reportdesigner.ReportElements;

/**
 * A side of a report element's border.
 */
public enum BorderSide {
	/**
	 * Declared clockwise from the top; values() and ordinal follow this order.
	 */
	TOP, RIGHT, BOTTOM, LEFT
}
