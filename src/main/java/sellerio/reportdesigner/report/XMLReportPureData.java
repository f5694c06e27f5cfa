package sellerio.reportdesigner.report;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.XMLUtil;

public class XMLReportPureData{

	public final static String ESPRESSREPORTDATA = "EspressData";
	public static final String DATATYPE = "dataType";
	public static final String FIELDNAME = "fieldName";
	public static final String ROW = "row";
	public static final String DATA = "data";


	protected Writer out;
	protected Report report;
    protected boolean[] validColumn;

	public XMLReportPureData(Report report){
		this.report = report;
	}

	public boolean exportXML(OutputStream outstream) throws Exception{
		out = new PrintWriter(outstream,true);
		return exportXML();
	}

	protected boolean exportXML() throws Exception{
		ColData[] colData = report.getColData();
		// With no column data, only the stream is closed and no XML is written.
		if (colData == null){
			out.flush();
			out.close();
			return true;
		}
		writeDataHeader(colData);
		if (colData.length > 0){
			// The row count is taken from the first column, so all columns are assumed to be the
			// same length.
			for(int j = 0; j < colData[0].getSize();j++){
				this.openElementTag(ROW);
				for(int i = 0; i < colData.length;i++){
					if(validColumn[i]){
						String data = null;
						if (colData[i].getData(j) != null) {
							data = colData[i].getData(j).toString();
						}
						writeDataElement(data);
					}
				}
				this.closeElementTag(ROW);
			}
		}
		this.closeElementTag(ESPRESSREPORTDATA);
		out.flush();
		out.close();
		return true;
	}

	/**
	 * can be overridden to provide advanced functionality
	 */
	protected void writeDataHeader(ColData[] colData) throws Exception{

		out.write("<?xml version=\"1.0\" encoding=\""+ServerMessage.xmlEncoding+"\"?>\n");
		this.openElementTag(ESPRESSREPORTDATA);
		validColumn = new boolean[colData.length];
		for(int i = 0; i < colData.length;i++){
			// Binary and unsupported columns are left out of the header and of every row.
			if ((DataType.getTypeName(colData[i].getOriginalDataType()).equalsIgnoreCase("binary")) ||
					(DataType.getTypeName(colData[i].getOriginalDataType()).equalsIgnoreCase("unsupport type"))){
				validColumn[i] = false;
			} else {
				validColumn[i] = true;
			}
		}
		// The last column is always excluded, whatever its type.
		validColumn[colData.length-1] = false;
		for(int i = 0; i < colData.length;i++){
			if (validColumn[i]){
				this.openElementTag(DATATYPE);
				this.writeCDATA(DataType.getTypeName(colData[i].getOriginalDataType()));
				this.closeElementTag(DATATYPE);
			}
		}
		for(int i = 0; i < colData.length;i++){
			if (validColumn[i]){
				this.openElementTag(FIELDNAME);
				this.writeCDATA(colData[i].getName());
				this.closeElementTag(FIELDNAME);
			}
		}
	}

	/**
	 * can be overridden to provide advanced functionality
	 */
	protected void writeDataElement(String value) throws Exception{
		if (value == null){
			// Null values are written with a marker so they can be told apart from empty strings.
			out.write("<" + DATA + " value=\"[SELLERIO_XML_EXPORT_NULL]\" />\n");
		} else {
			value = XMLReport.encodeXML(value);
			out.write("<" + DATA + " value=\""+value + "\" />\n");
		}
	}

	protected void openElementTag(String tag) throws Exception{
		// A null or blank tag writes nothing.
		if ((tag == null) || (tag.trim().equals(""))){
			return;
		}
		tag = tag.trim();
		out.write("<"+tag+">");
	}

	protected void closeElementTag(String tag) throws Exception{
		if ((tag == null) || (tag.trim().equals(""))){
			return;
		}
		tag = tag.trim();
		out.write("</" + tag + ">\n");
	}

	protected void writeCDATA(String text) throws Exception{
		out.write(XMLUtil.encodeCDATA(text));
	}

}
