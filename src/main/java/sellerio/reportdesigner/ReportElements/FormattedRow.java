/*
 * Holds one row of a report layout, a height plus an ordered vector of report elements, and
 * converts it to and from XML and a binary DataOutput/DataInput stream. Both writers emit the
 * height, then the element count, then each element, choosing the writer from the element's
 * concrete subtype. The binary form puts a type name string before each element so read can pick
 * the matching factory. The static createFormattedRow factories build an empty instance and let
 * readXML or read fill its fields. The element vector may be null, and the add, remove, count and
 * lookup methods all tolerate that.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;

public class FormattedRow implements  Serializable
{
	/**
	 * Written as its decimal string in XML and as an eight-byte double in the binary form; readXML
	 * rejects a row without it.
	 */
	private double rowHeight;
	/**
	 * Null until an element is added or a positive count is read; the constructor and setter store
	 * the caller's vector itself, so changes made through either reference are seen by both.
	 */
	private Vector<ReportElement> rowElements;

	/**
	 * Used as the name of the wrapping element and as the prefix of its child tags, giving names
	 * such as FORMATTEDROW_ROWHEIGHT and FORMATTEDROW_ROWELEMENTCOUNT.
	 */
	public final static String XMLTAG = "FORMATTEDROW";

	public FormattedRow()
	{
	}

	public FormattedRow(double ht, Vector<ReportElement> elements)
	{
		rowHeight = ht;
		rowElements = elements;
	}

	public double getRowHeight()
	{
		return rowHeight;
	}

	public void setRowHeight(double ht)
	{
		rowHeight = ht;
	}

	public Vector<ReportElement> getRowElements()
	{
		return rowElements;
	}

	public void setRowElements(Vector<ReportElement> elements)
	{
		rowElements = elements;
	}

	public void addElement(ReportElement elem)
	{
		// Creates the vector lazily so that a row made with the no-argument constructor can still
		// take elements.
		if(rowElements == null)
		{
			rowElements = new Vector<ReportElement>();
		}
		rowElements.addElement(elem);
	}

	public boolean setElementAt(ReportElement elem, int at)
	{
		// Only replaces a slot that already exists; with three elements, at = 3 returns false and
		// the row is left unchanged.
		if( rowElements != null && rowElements.size() > at)
		{
			rowElements.setElementAt(elem, at);
			return true;
		}
		return false;
	}

	public boolean removeElement(ReportElement elem)
	{
		if(rowElements == null)
		{
			return false;
		}
		// Vector removes the first element equal to elem and reports whether one was found.
		return rowElements.removeElement(elem);
	}

	public int getNumberOfElements()
	{
		if(rowElements == null)
		{
			return 0;
		}
		return rowElements.size();
	}

	public ReportElement getReportElement(int index)
	{
		if(rowElements == null)
		{
			return null;
		}
		// An index outside the vector makes Vector throw ArrayIndexOutOfBoundsException.
		return rowElements.elementAt(index);
	}

	public void writeXML(Writer w, boolean writeThisElementTag) throws IOException
	{
		// With false only the inner tags are written, for a caller that supplies the enclosing
		// element itself.
		if(writeThisElementTag)
		{
			w.write("<" + XMLTAG + ">\n");																    // formattedRow
		}
		w.write("<" + XMLTAG + "_ROWHEIGHT>" + rowHeight + "</" + XMLTAG + "_ROWHEIGHT>\n");		    // rowHeight

		int count = getNumberOfElements();
		w.write("<" + XMLTAG + "_ROWELEMENTCOUNT>" + count + "</" + XMLTAG + "_ROWELEMENTCOUNT>\n");   // numberOfElements

		for(int i = 0; i < count; ++i)
		{
			ReportElement elem = getReportElement(i);
			try
			{
				// Each element is written with its own tag, because readXML picks the element
				// factory from that tag name.
				writeReportElementXML(elem, w, true);
			}
			catch(UncheckedIOException uie)
			{
				// Unwraps the IOException that writeReportElementXML wrapped, so the caller sees
				// the checked exception this method declares.
				throw uie.getCause();
			}
		}
		if(writeThisElementTag)
		{
			w.write("</" + XMLTAG + ">\n");	                                                            // formattedRow
		}
	}

	/**
	 * The subclasses are tested before the plain ReportCell branch. If the branch order changed, a
	 * ReportLine would be written as a plain cell and read back as one. An IOException is passed
	 * on to the caller.
	 */
	private void writeReportElementXML(ReportElement elem, Writer w, boolean writeElementTag)
	{
		try
		{
			if( elem instanceof ReportCell )
			{
				if( elem instanceof ReportLine )
				{
					((ReportLine)elem).writeXML(w, writeElementTag);		    // formattedRow -> reportLine
				}
				else if( elem instanceof ReportGrid )
				{
					((ReportGrid)elem).writeXML(w, writeElementTag);            // formattedRow -> reportGrid
				}
				else if( elem instanceof ReportChartObject)
				{
					((ReportChartObject)elem).writeXML(w, writeElementTag);     // formattedRow -> reportChartObject
				}
				else if( elem instanceof ReportImage)
				{
					((ReportImage)elem).writeXML(w, writeElementTag);           // formattedRow -> reportImage
				}
				else if( elem instanceof ReportDocument)
				{
					((ReportDocument)elem).writeXML(w, writeElementTag);        // formattedRow -> reportDocument
				}
				else if( elem instanceof SubReportObject)
				{
					((SubReportObject)elem).writeXML(w, writeElementTag);       // formattedRow -> subReportObject
				}
				else
				{
					((ReportCell)elem).writeXML(w, writeElementTag);            // formattedRow -> reportCell
				}
			}
			else
			{
				// An element that is not a ReportCell produces no output, only this console
				// message.
				System.out.println("You cann't add this type of Report Element to formatted row");
			}
		}
		catch(IOException ie)
		{
			// The helper declares no checked exception, so the IOException travels out wrapped and
			// writeXML unwraps it.
			throw new UncheckedIOException(ie);
		}
	}

	public static FormattedRow createFormattedRow(Node formattedRowNode, int tldRev) throws Exception
	{
		String cn = formattedRowNode.getNodeName();
		// The tag name is compared case-insensitively, as are all child tags in readXML.
		if (!cn.equalsIgnoreCase(XMLTAG))
		{
			throw new Exception ("'" + XMLTAG + "' element expected, but found '" + cn  + "' element.");
		}
		FormattedRow frmtdRow = new FormattedRow();
		frmtdRow.readXML( formattedRowNode , tldRev);

		return frmtdRow;
	}

	public void readXML(Node formattedRowNode , int tldRev) throws Exception
	{
		boolean rowHeightfound = false;                 // formattedRow
		NodeList nl = formattedRowNode.getChildNodes();
		int count = 0;

		// Text nodes and unknown tags match no branch and are ignored.
		for(int i = 0; i < nl.getLength(); ++i)
		{
			Node cn = nl.item(i);
			if ( cn.getNodeName().equalsIgnoreCase(XMLTAG+"_ROWHEIGHT") )
			{
				rowHeight = Double.parseDouble(LoadXMLReportHelper.readText(cn));
				rowHeightfound = true;
			}
			else if ( cn.getNodeName().equalsIgnoreCase(XMLTAG+"_ROWELEMENTCOUNT") )
			{
				count = Integer.parseInt(LoadXMLReportHelper.readText(cn));
				// A count of zero leaves the vector untouched, so an empty row reads back with a
				// null vector.
				if(count > 0 )
				{
					rowElements = new Vector<ReportElement>();
				}
			}
			else if ( cn.getNodeName().equalsIgnoreCase("REPORTLINE"))
			{
				// Element tags add to the vector made by the count tag, so that tag must come
				// first with a positive value; how many elements are added depends on the tags
				// found, not on the stated count.
				ReportLine line = ReportLine.createLine(cn, tldRev);
				rowElements.addElement(line);
			}
			else if ( cn.getNodeName().equalsIgnoreCase("REPORTGRID"))
			{
				ReportGrid grid = ReportGrid.createGrid(cn, tldRev);
				rowElements.addElement(grid);
			}
			else if ( cn.getNodeName().equalsIgnoreCase("REPORTCHARTOBJECT"))
			{
				ReportChartObject chart = ReportChartObject.createChartObject(cn, tldRev);
				rowElements.addElement(chart);
			}
			else if ( cn.getNodeName().equalsIgnoreCase("REPORTIMAGE"))
			{
				ReportImage image = ReportImage.createImage(cn, tldRev);
				rowElements.addElement(image);
			}
			else if ( cn.getNodeName().equalsIgnoreCase("REPORTDOCUMENT"))
			{
				ReportDocument document = ReportDocument.createDocument(cn, tldRev);
				rowElements.addElement(document);
			}
			else if ( cn.getNodeName().equalsIgnoreCase("SUBREPORTOBJECT"))
			{
				SubReportObject subReport = SubReportObject.createSubReportObject(cn, tldRev);
				rowElements.addElement(subReport);
			}
			else if ( cn.getNodeName().equalsIgnoreCase("REPORTCELL"))
			{
				ReportCell cell = ReportCell.createCell(cn, tldRev);
				rowElements.addElement(cell);
			}
		}
		// Only the height is mandatory; a missing count tag simply leaves the row without
		// elements.
		if (!rowHeightfound )
		{
			throw new Exception("Missing '" + FormattedRow.XMLTAG + "' attributes ROWHEIGHT.");
		}
	}

	public static FormattedRow createFormattedRow(DataInput in, int subVersion) throws Exception
	{
		FormattedRow frmtdRow = new FormattedRow();
        frmtdRow.read(in, subVersion);
        return frmtdRow;
	}

	public void write(DataOutput out) throws IOException
	{
		// Binary layout: height as a double, element count as an int, then per element its type
		// name followed by the element's own data.
		out.writeDouble(rowHeight);
		int count = getNumberOfElements();
		out.writeInt(count);

		for(int i = 0; i < count; ++i)
		{
			ReportElement elem = getReportElement(i);
            try
            {
                writeReportElement(elem, out);
            }
            catch(UncheckedIOException uie)
            {
                throw uie.getCause();
            }
        }
	}

	private void writeReportElement(ReportElement elem, DataOutput out)
	{
		try
		{
			if( elem instanceof ReportCell )
			{
				if( elem instanceof ReportLine )
				{
					// The type names written here are the keys createElement compares exactly,
					// case included, when reading back.
					IOUtil.writeString(out, "REPORTLINE");
					((ReportLine)elem).write(out);
				}
				else if( elem instanceof ReportGrid )
				{
					IOUtil.writeString(out, "REPORTGRID");
					((ReportGrid)elem).write(out);
				}
				else if( elem instanceof ReportChartObject)
				{
					IOUtil.writeString(out, "REPORTCHARTOBJECT");
					((ReportChartObject)elem).write(out);
				}
				else if( elem instanceof ReportImage)
				{
					IOUtil.writeString(out, "REPORTIMAGE");
					((ReportImage)elem).write(out);
				}
				else if( elem instanceof ReportDocument)
				{
					IOUtil.writeString(out, "REPORTDOCUMENT");
					((ReportDocument)elem).write(out);
				}
				else if( elem instanceof SubReportObject)
				{
					IOUtil.writeString(out, "SUBREPORTOBJECT");
					((SubReportObject)elem).write(out);
				}
				else
				{
					IOUtil.writeString(out, "REPORTCELL");
					((ReportCell)elem).write(out);
				}
			}
			else
			{
				System.out.println("You cann't add this type of Report Element to formatted row");
			}
		}
		catch(IOException ie)
		{
			throw new UncheckedIOException(ie);
		}
	}

	public void read(DataInput in, int subVersion) throws Exception
	{
		// For streams older than subVersion 37 nothing is read and the fields keep their current
		// values.
		if(subVersion >= 37)
		{
			rowHeight = in.readDouble();
			int count = in.readInt();
			// A count of zero or less reads no elements and leaves the vector as it was.
			if(count > 0 )
			{
				rowElements = new Vector<ReportElement>();
			}

			for(int i = 0 ; i < count; i++)
			{
				// The type name read here decides which factory consumes the element bytes that
				// follow it.
				String type = IOUtil.readString(in, true);
				ReportElement elem = createElement(in, subVersion, type);
				rowElements.addElement(elem);
			}
		}
	}

	/**
	 * An unknown type yields null, and read adds that null to the row instead of stopping. A failed
	 * read throws.
	 */
	private ReportElement createElement(DataInput in, int subVersion, String type)
	{
		try
		{
			if( type.equals("REPORTLINE") )
			{
				return ReportLine.createLine(in, subVersion);
			}
			else if( type.equals("REPORTGRID") )
			{
				return ReportGrid.createGrid(in, subVersion);
			}
			else if(type.equals("REPORTCHARTOBJECT"))
			{
				return ReportChartObject.createChartObject(in, subVersion);
			}
			else if(type.equals("REPORTIMAGE"))
			{
				return ReportImage.createImage(in, subVersion);
			}
			else if(type.equals("REPORTDOCUMENT"))
			{
				return ReportDocument.createDocument(in, subVersion);
			}
			else if(type.equals("SUBREPORTOBJECT"))
			{
				return SubReportObject.createSubReportObject(in, subVersion);
			}
			else if(type.equals("REPORTCELL"))
			{
				return ReportCell.createCell(in, subVersion);
			}
			else
			{
				System.out.println("This ReportElement type is not supported in formatted row!");
				return null;
			}
		}
		catch( Exception ie)
		{
			// Any failure, including an IOException from the stream, reaches read's caller as an
			// IllegalStateException carrying the original cause.
			throw new IllegalStateException("Exception caught, try to read the ReportElement", ie);
		}
	}
}
