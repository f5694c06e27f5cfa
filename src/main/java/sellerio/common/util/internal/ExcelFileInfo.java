/*
 * Holds the settings that describe an Excel data source: file name, sheet name, row and column
 * bounds, three flags and an optional list of integer data type codes. The settings can be saved
 * and restored in two forms, a binary stream through write and read, and an EXCEL XML element
 * through writeXML and readXML; each reader expects fields in the order and under the names its
 * writer emits. Bounds default to 0 for the minimums and -1 for the maximums when only a file name
 * is given.
 */
package sellerio.common.util.internal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExcelFileInfo {

	private String filename;
	private String sheetName = null;
	private int minRow = 0, minColumn = 0, maxRow = -1, maxColumn = -1;
	private boolean includeNewData = false;
	private boolean hasHeader = false;
	private boolean dataAreRows = false;
	/**
	 * Stays null until set; both writers treat null as having no data type entries.
	 */
	private int[] dataTypes = null;
	
	private static final String XMLTAG = "EXCEL";
	private static final String DATATYPE_TAG = "DATATYPE";

	public ExcelFileInfo(String filename) {
		this.filename = filename;
	}

	public ExcelFileInfo(String filename, String sheetName, int minRow,
			int minColumn, int maxRow, int maxColumn, boolean includeNewData,
			boolean hasHeader, boolean dataAreRows) {
		this.filename = filename;
		this.sheetName = sheetName;
		this.minRow = minRow;
		this.minColumn = minColumn;
		this.maxRow = maxRow;
		this.maxColumn = maxColumn;
		this.includeNewData = includeNewData;
		this.hasHeader = hasHeader;
		this.dataAreRows = dataAreRows;
	}
	
	/**
	 * Reads fields in exactly the order write emits them: two strings, four bound ints, three
	 * booleans, then a count followed by that many ints. A count of 0 leaves dataTypes null, so
	 * writing an empty array and reading it back yields null.
	 */
	public static ExcelFileInfo read(DataInput in, int version) throws IOException {
		String filename = IOUtil.readString(in, true);
		String sheetName = IOUtil.readString(in,true);
		int minRow = in.readInt(), minColumn =in.readInt();
		int maxRow = in.readInt(), maxColumn =in.readInt();
		boolean includeNewData = in.readBoolean();
		boolean hasHeader = in.readBoolean();
		boolean dataAreRows = in.readBoolean();
		ExcelFileInfo ifo = new ExcelFileInfo(filename, sheetName, minRow,
				minColumn, maxRow, maxColumn, includeNewData, hasHeader, dataAreRows);
		int size = in.readInt();
		if (size > 0)
			ifo.setDataTypes(IOUtil.readInts(in, size));
		return ifo;
	}
	
	/**
	 * Mirrors read; a change to the field order here must be made there too, or every later field
	 * is read from the wrong bytes.
	 */
	public void write(DataOutput out) throws IOException {
		IOUtil.writeString(out, filename);
		IOUtil.writeString(out, sheetName);
		out.writeInt(minRow);
		out.writeInt(minColumn);
		out.writeInt(maxRow);
		out.writeInt(maxColumn);
		out.writeBoolean(includeNewData);
		out.writeBoolean(hasHeader);
		out.writeBoolean(dataAreRows);
		if (dataTypes == null)
			out.writeInt(0);
		else {
			out.writeInt(dataTypes.length);
			IOUtil.writeInts(out, dataTypes, dataTypes.length);
		}
	}
	
	/**
	 * Uses the first EXCEL element among the descendants of source, in document order, and throws
	 * if source is not an Element or contains no EXCEL element.
	 */
	public static ExcelFileInfo readXML(Node source) throws Exception {
		if (!(source instanceof org.w3c.dom.Element))
			throw new Exception("Failed to read Excel datasource");
		Element el = (Element)source;
		NodeList list = el.getElementsByTagName(XMLTAG);
		if ((list == null) || (list.getLength() == 0))
			throw new Exception(XMLTAG + " element not found in the " + el.getLocalName() + " element.");
		Element excelElement = (Element)list.item(0);
		String filename = excelElement.getAttribute("filename");
		String sheetName = excelElement.getAttribute("sheetName");
		// Each bound attribute must hold a decimal integer, otherwise Integer.parseInt throws
		// NumberFormatException and no object is built.
		int minRow = Integer.parseInt(excelElement.getAttribute("minRow"));
		int minColumn = Integer.parseInt(excelElement.getAttribute("minColumn"));
		int maxRow = Integer.parseInt(excelElement.getAttribute("maxRow"));
		int maxColumn = Integer.parseInt(excelElement.getAttribute("maxColumn"));
		// Boolean.valueOf yields true only for the text "true" in any letter case; every other
		// value reads as false.
		boolean includeNewData = Boolean.valueOf(excelElement.getAttribute("includeNewData"));
		boolean hasHeader = Boolean.valueOf(excelElement.getAttribute("hasHeader"));
		boolean dataAreRows = Boolean.valueOf(excelElement.getAttribute("dataAreRows"));
		ExcelFileInfo ifo = new ExcelFileInfo(filename, sheetName, minRow, minColumn, maxRow, maxColumn,
						includeNewData,hasHeader, dataAreRows);
		// DATATYPE elements are gathered from all descendants of the EXCEL element in document
		// order, and that order becomes the array order, e.g. texts 4 and 12 give {4, 12}.
		NodeList typeList = excelElement.getElementsByTagName(DATATYPE_TAG);
		if (typeList != null && typeList.getLength() > 0) {
			int[] dataTypes = new int[typeList.getLength()];
			for (int i=0; i<typeList.getLength(); i++)
				dataTypes[i] = Integer.parseInt(XMLUtil.readText(typeList.item(i)));
			ifo.setDataTypes(dataTypes);
		}
		return ifo;
	}
	
	/**
	 * Emits the element readXML parses, using the same attribute names, with one DATATYPE child
	 * per array entry in order; the writer is flushed but left open.
	 */
	public void writeXML(Writer out) throws IOException {
		out.write("<" + XMLTAG + " filename=\"" + escapeAttr(filename) + "\" sheetName=\"" + escapeAttr(sheetName) +"\" minRow=\"" + 
				minRow + "\"" +" minColumn=\""+minColumn+"\" maxRow=\"" + maxRow + "\" maxColumn=\"" +
				maxColumn + "\" includeNewData=" + "\"" +includeNewData + "\" hasHeader=\"" + hasHeader + "\" dataAreRows=\"" + dataAreRows +"\">\n");
		if (dataTypes != null) {
			for (int dataType : dataTypes)
				out.write("  <" + DATATYPE_TAG + ">" + dataType + "</" + DATATYPE_TAG + ">\n");
		}
		out.write("</" + XMLTAG + ">\n");
		out.flush();
	}

	// escapes characters that would break an XML attribute value
	private static String escapeAttr(String value) {
		if (value == null)
			return null;
		// "&" must be replaced first, otherwise the ampersands added by the later replacements
		// would be escaped again, e.g. "<" would end up as "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public boolean hasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public int getMinRow() {
		return minRow;
	}

	public void setMinRow(int minRow) {
		this.minRow = minRow;
	}

	public int getMaxRow() {
		return maxRow;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	public int getMinColumn() {
		return minColumn;
	}

	public void setMinColumn(int minColumn) {
		this.minColumn = minColumn;
	}

	public int getMaxColumn() {
		return maxColumn;
	}

	public void setMaxColumn(int maxColumn) {
		this.maxColumn = maxColumn;
	}

	public boolean isIncludeNewData() {
		return includeNewData;
	}

	public void setIncludeNewData(boolean includeNewData) {
		this.includeNewData = includeNewData;
	}
	
	public boolean dataAreRows() {
		return dataAreRows;
	}
	
	public void setDataAreRows(boolean dataAreRows) {
		this.dataAreRows = dataAreRows;
	}

	public int[] getDataTypes() {
		return dataTypes;
	}

	/**
	 * Stores the caller's array itself, and getDataTypes returns that same array, so later changes
	 * to it by either side alter these settings.
	 */
	public void setDataTypes(int[] dataTypes) {
		this.dataTypes = dataTypes;
	}
}
