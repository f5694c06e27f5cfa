/*
 * A report cell whose text comes either from an inline string or from a file named by a relative
 * path. It adds those two fields to the parent cell's binary and XML persistence, placing them
 * after the parent's data, so each reader must consume the fields in the same order its writer
 * emits them. setText resolves what the cell displays, preferring the inline string over the file.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.IReportDocument;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.ReadDataFile;

public class ReportDocument extends ReportCell implements IReportDocument, Serializable {
	private String textString = null;
	private String relativePath = null;
	public static final String XMLTAG = "REPORTDOCUMENT";

	public ReportDocument() {
	}

	public ReportDocument(String name) {
		super(name);
	}

	public ReportDocument(ReportColumn _col, int index) {
		super(_col, index);
	}

	public void setTextString(String text) {
		textString = text;
	}

	public String getTextString() {
		return textString;
	}

	public void setRelativePath(String rpath) {
		relativePath = rpath;
	}

	public String getRelativePath() {
		return relativePath;
	}
	
	/**
	 * When no inline text is set, the file is read line by line through ReadDataFile and the lines
	 * are joined with their separators dropped, so a file holding "a" and "b" on two lines gives
	 * "ab". Any exception while opening or reading gives the cell empty text instead of
	 * propagating.
	 */
	public void setText() {
		if (textString != null)
			setText(textString);
		else {
			try {
				ReadDataFile rdf = new ReadDataFile();
				DataInputStream input = rdf.getInputStream(
						null, relativePath);
				String line = input.readLine(), data = "";
				while (line != null) {
					data += line;
					line = input.readLine();
				}
				input.close();
				setText(data);
			} catch (Exception e) {
				setText("");
			}
		}
	}

	/**
	 * The parent's fields come first, then textString, then relativePath; read below must keep
	 * this same order.
	 */
	public void write(DataOutput out) throws IOException {
		super.write(out);
		IOUtil.writeStr(out, textString);
		IOUtil.writeStr(out, relativePath);
	}


	public void writeXML(Writer out, boolean writeElementTag) throws IOException {
		if (writeElementTag)
			out.write("<" + XMLTAG + ">\n");

		super.writeXML(out, false);

		
		// Both child tags are always written, because readXML throws unless it finds both.
		String tag = "REPORTDOCUMENT_TEXTSTRING";
		out.write("<" + tag + ">" + XMLUtil.encodeXML(textString)
				+ "</" + tag + ">\n");
		tag = "REPORTDOCUMENT_RELATIVEPATH";
		out.write("<" + tag + ">" + XMLUtil.encodeXML(relativePath)
				+ "</" + tag + ">\n");

		if (writeElementTag)
			out.write("</" + XMLTAG + ">\n");
	}

	public static ReportDocument createDocument(DataInput in, int version) throws Exception {
		ReportDocument cell = new ReportDocument();
		cell.read(in, version);
		return cell;
	}

	public void read(DataInput in, int version) throws Exception {
		super.read(in, version);
		textString = IOUtil.readStr(in);
		relativePath = IOUtil.readStr(in);
	}

	/**
	 * The tag name is compared ignoring case, which matches how readXML matches its child tags.
	 */
	public static ReportDocument createDocument(Node node, int version) throws Exception {
		if (!node.getNodeName().equalsIgnoreCase(XMLTAG))
			throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");

		ReportDocument cell = new ReportDocument();
		cell.readXML(node, version);

		return cell;
	}

	public void readXML(Node node, int version) throws Exception {
		super.readXML(node, version);

		boolean check1 = false, check2 = false;
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			String text;

			if (child.getNodeName().equalsIgnoreCase("REPORTDOCUMENT_TEXTSTRING")) {
				text = LoadXMLReportHelper.readText(child);
				// Empty text is stored as null, so an empty string and null read back the same.
				textString = (text == null || text.length() == 0) ? null : text;
				check1 = true;
			} else if (child.getNodeName().equalsIgnoreCase("REPORTDOCUMENT_RELATIVEPATH")) {
				text = LoadXMLReportHelper.readText(child);
				relativePath = (text == null || text.length() == 0) ? null : text;
				check2 = true;
			}
		}

		// Only the presence of both tags is required: their order does not matter, other children
		// are ignored, and a repeated tag keeps its last value.
		if (!(check1 && check2))
			throw new Exception("Missing REPORTDOCUMENT attributes.");
	}

	public String toString()
	{
		// Without inline text this falls back to the parent's form, even when a relative path is
		// set.
		if(textString!=null)
			return textString;
		else
			return super.toString();
	}
}
