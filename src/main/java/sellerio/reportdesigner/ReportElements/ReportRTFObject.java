/*
 * Holds an RTF document as raw bytes together with two lists that getFullText hands to RTFUtil:
 * formats, whose entries are {name, IFormat, Integer type}, and formatMap, a list of strings. Also
 * keeps multi-column layout settings (count and spacing) and the directory, URL and file prefix
 * for exported files. write and read use one binary field order, gated by version on reading;
 * writeXML and readXML use tagged children, and both readers replace both lists.
 * getActualColumnCount and getColumnWidth derive the layout that fits the current width.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.rtf.RTFUtil;

/**
 * Holds an RTF document.
 */
public class ReportRTFObject extends ReportCell
{

	/**
	 * Null means no document; write then records only a false flag.
	 */
	private byte[] data = null;
	/**
	 * Each entry is an Object[3] of {String name, IFormat, Integer type}; write and writeXML cast
	 * the slots to these types.
	 */
	private Vector<Object[]> formats;
	private Vector<Object> formatMap;	// list of String
	/**
	 * Kept only in memory: it is not written, read or copied by the methods here.
	 */
	private boolean borderClosed = false;
	private double spacing = 0.25;
	/**
	 * setColumnCount keeps this between 1 and 4, but read and readXML store whatever the input
	 * holds.
	 */
	private int columnCount = 1;
	/**
	 * Set together by setHTMLParameters; all three are null unless both the directory and the URL
	 * were given.
	 */
	private String saveDir = null;
	private String saveURL = null;
	private String saveFileName = null;
	public static final String XMLTAG = "RTFOBJECT";

	public ReportRTFObject(byte[] d)
	{
		super();
		data = d;
		formats = new Vector<Object[]>();
		formatMap = new Vector<Object>();
	}

	public ReportRTFObject()
	{
		super();
		data = null;
		formats = new Vector<Object[]>();
		formatMap = new Vector<Object>();
	}

	/**
	 * Copies the array's elements into a new formatMap, or leaves it empty for null, and leaves
	 * formats untouched.
	 */
	public void setData(byte[] d, Object[] fmap)
	{
		data = d;
		formatMap = new Vector<Object>();
		if (fmap != null)
			for (int i = 0; i != fmap.length; i++)
				formatMap.addElement(fmap[i]);
	}

	public String getFullText(Report _report, ReportTable _table)
	{
		return RTFUtil.getFullText(getData(), getFormatMap(), getFormats(), _report, _table);
	}

	public void copy(ReportRTFObject _source)
	{
		super.copy(_source);
                // The bytes are duplicated, but both format vectors are shared with the source, so
                // a later change to one object's lists shows in the other.
                data = null;
                if (_source.data != null)
                {
                    data = new byte[_source.data.length];
                    for (int i = 0; i < data.length; i++)
                    {
                        data[i] = _source.data[i];
                    }
                }

                formats = _source.formats;
                formatMap = _source.formatMap;
		columnCount = _source.columnCount;
		spacing = _source.spacing;
		
		saveDir = _source.saveDir;
		saveURL = _source.saveURL;
		saveFileName = _source.saveFileName;
        }

	public void deepCopy(ReportRTFObject _source)
	{
		super.deepCopy(_source);
                data = null;
                if (_source.data != null)
                {
                    data = new byte[_source.data.length];
                    for (int i = 0; i < data.length; i++)
                    {
                        data[i] = _source.data[i];
                    }
                }

                // New vectors are made, but the Object[] entries inside them are still shared; the
                // save location is not copied and stays as it was.
                formats = _source.formats == null ? null : new Vector<Object[]>(_source.formats);
                formatMap = _source.formatMap == null ? null : new Vector<Object>(_source.formatMap);
		columnCount = _source.columnCount;
		spacing = _source.spacing;
	}

	public void copyTemplate(ReportRTFObject _source)
	{
		// Templates copy everything, the same as copy.
		copy(_source);
	}

	public void applyTemplate(ReportRTFObject _source)
	{
		copy(_source);
	}

	// Write methods
	@Override
	public void write(DataOutput _dataOutput) throws IOException
	{
		super.write(_dataOutput);
		_dataOutput.writeInt(columnCount);
		_dataOutput.writeDouble(spacing);
		// A boolean flag marks whether data follows; if it does, the length and then each byte are
		// written.
		if (data == null)
			_dataOutput.writeBoolean(false);
		else
		{
			_dataOutput.writeBoolean(true);
			_dataOutput.writeInt(data.length);
			for (int i = 0; i != data.length; i++)
				_dataOutput.writeByte(data[i]);
		}
		// A null list is written as a count of 0, so read gives back an empty vector.
		if (formats == null)
			_dataOutput.writeInt(0);
		else
		{
			_dataOutput.writeInt(formats.size());
			for (int i = 0; i != formats.size(); i++)
			{
				Object[] f = formats.elementAt(i);
				IOUtil.writeStr(_dataOutput, (String) f[0]);
				FormatUtil.writeDataFormat(_dataOutput, (sellerio.reportdesigner.util.IFormat) f[1]);
				_dataOutput.writeInt((Integer) f[2]);
			}
		}

		if (formatMap == null)
			_dataOutput.writeInt(0);
		else
		{
			_dataOutput.writeInt(formatMap.size());
			for (int i = 0; i != formatMap.size(); i++)
				IOUtil.writeStr(_dataOutput, (String) formatMap.elementAt(i));
		}
	}

	@Override
	public void writeXML(Writer _writer, boolean _writeTag) throws IOException
	{
		if (_writeTag)
			_writer.write("<" + XMLTAG + ">\n");
		super.writeXML(_writer, false);
		_writer.write(
				"<RTFOBJECT_COLUMNCOUNT>" +
				columnCount +
				"</RTFOBJECT_COLUMNCOUNT>\n");
		_writer.write(
				"<RTFOBJECT_COLUMNSPACING>" +
				spacing +
				"</RTFOBJECT_COLUMNSPACING>");

		// Both lists are written only when data is present, so an object with no data writes
		// neither list.
		if (data != null)
		{
			// The bytes are turned into text with IOUtil.bytesToText and wrapped in CDATA; readXML
			// reverses this with IOUtil.textToBytes.
			_writer.write("<RTFOBJECT_DATA><![CDATA[" +
					IOUtil.bytesToText(data) + "]]></RTFOBJECT_DATA>");
			Object[] f;
			for (int i = 0; i != formats.size(); i++)
			{
				f = formats.elementAt(i);
				_writer.write("<RTFOBJECT_FORMATNODE>");
				_writer.write("<NAME>" + XMLUtil.encodeXML((String) f[0]) + "</NAME>");
				FormatUtil.writeXMLDataFormat(_writer, (sellerio.reportdesigner.util.IFormat) f[1]);
				_writer.write("<TYPE>" + ((Integer) f[2]).toString() + "</TYPE>");
				_writer.write("</RTFOBJECT_FORMATNODE>\n");
			}
			for (int i = 0; i != formatMap.size(); i++)
			{
				_writer.write("<RTFOBJECT_FORMATMAP>");
				_writer.write("<NAME>" + XMLUtil.encodeXML((String) formatMap.elementAt(i)) + "</NAME>");
				_writer.write("</RTFOBJECT_FORMATMAP>\n");
			}
		}
		if (_writeTag)
			_writer.write("</" + XMLTAG + ">\n");
	}

	public static ReportRTFObject createReportRTFObject(org.w3c.dom.Node node, int version) throws Exception
	{
		if (!node.getNodeName().equalsIgnoreCase(XMLTAG))
		{
			throw new Exception("'" + XMLTAG + "' element expected, but found '" +
					node.getNodeName() + "' element.");
		}
		ReportRTFObject cell = new ReportRTFObject(null);
		cell.readXML(node, version);
		return cell;
	}

	@Override
	public void readXML(org.w3c.dom.Node node, int version) throws Exception
	{
		super.readXML(node, version);
		org.w3c.dom.Node child;
		org.w3c.dom.NodeList nodeList = node.getChildNodes();
		// Data and both lists are reset first, so a missing element leaves null data or an empty
		// list.
		data = null;
		org.w3c.dom.NodeList subNodeList;
		org.w3c.dom.Node subChild;
		formats = new Vector<Object[]>();
		formatMap = new Vector<Object>();
		Object[] f;
		int j;

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			child = nodeList.item(i);
			if (child.getNodeName().equalsIgnoreCase("RTFOBJECT_DATA"))
			{
				String datastr = LoadXMLReportHelper.readCDATA(child);
				data = IOUtil.textToBytes(datastr);
			}
			else if (child.getNodeName().equalsIgnoreCase("RTFOBJECT_FORMATNODE"))
			{
				subNodeList = child.getChildNodes();
				f = new Object[3];
				for (j = 0; j < subNodeList.getLength(); j++)
				{
					subChild = subNodeList.item(j);
					if (subChild.getNodeName().equalsIgnoreCase("NAME"))
						f[0] = LoadXMLReportHelper.readText(subChild);
					else if (subChild.getNodeName().equalsIgnoreCase("TYPE"))
						f[2] = Integer.valueOf(LoadXMLReportHelper.readText(subChild));
					// Any other child is read as the data format.
					else if (f[1] == null)
						f[1] = FormatUtil.readXMLDataFormat(subChild, version);
				}
				if (f[0] != null && f[1] != null && f[2] != null)
					formats.addElement(f);
			}
			else if (child.getNodeName().equalsIgnoreCase("RTFOBJECT_FORMATMAP"))
			{
				subNodeList = child.getChildNodes();
				for (j = 0; j < subNodeList.getLength(); j++)
				{
					subChild = subNodeList.item(j);
					if (subChild.getNodeName().equalsIgnoreCase("NAME"))
						formatMap.addElement(LoadXMLReportHelper.readText(subChild));
				}
			}
			else if (child.getNodeName().equalsIgnoreCase("RTFOBJECT_COLUMNCOUNT"))
				columnCount = Integer.parseInt(LoadXMLReportHelper.readText(child));

			else if (child.getNodeName().equalsIgnoreCase("RTFOBJECT_COLUMNSPACING"))
				spacing = Double.parseDouble(LoadXMLReportHelper.readText(child));
		}
	}

	public static ReportRTFObject createReportRTFObject(DataInput dataInput,
			int version) throws Exception
	{
		ReportRTFObject cell = new ReportRTFObject(null);
		cell.read(dataInput, version);
		return cell;
	}

	@Override
	public void read(DataInput _dataInput, int _version) throws Exception
	{
		super.read(_dataInput, _version);

		// Column settings exist only in versions 52–69 and 76 on; e.g. version 60 reads them,
		// while version 72 keeps the defaults of 1 column and 0.25 spacing.
		if (_version >= 76 || (_version >= 52 && _version < 70))
		{
			columnCount = _dataInput.readInt();
			spacing = _dataInput.readDouble();
		}

		// Without the flag, data keeps its current value, which is null for objects made by
		// createReportRTFObject.
		boolean hasData = _dataInput.readBoolean();
		if (hasData)
		{
			data = readBytes(_dataInput, _dataInput.readInt());
		}
		formats = new Vector<Object[]>();
		formatMap = new Vector<Object>();
		// Streams before version 50 carry no format lists, so both stay empty.
		if (_version >= 50)
		{
			int count = _dataInput.readInt();
			Object[] f;
			for (int i = 0; i < count; i++)
			{
				f = new Object[3];
				f[0] = IOUtil.readStr(_dataInput);
				f[1] = FormatUtil.readDataFormat(_dataInput, _version);
				f[2] = Integer.valueOf(_dataInput.readInt());
				formats.addElement(f);
			}
			count = _dataInput.readInt();
			for (int i = 0; i < count; i++)
				formatMap.addElement(IOUtil.readStr(_dataInput));
		}
	}

	/**
	 * Reads the given number of bytes, growing the buffer as the bytes arrive.
	 */
	private static byte[] readBytes(DataInput _dataInput, int length) throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid RTF data length: " + length);
		// The buffer starts at no more than 8192 bytes and doubles only as bytes arrive, so a
		// large declared length from a short stream fails at readByte before much memory is
		// taken; a length of 0 gives an empty array. The data is read one readByte a byte, as
		// write writes it.
		byte[] buf = new byte[Math.min(length, 8192)];
		int count = 0;
		while (count < length)
		{
			if (count == buf.length)
				buf = Arrays.copyOf(buf, (int) Math.min(length, (long) buf.length * 2));
			buf[count++] = _dataInput.readByte();
		}
		return buf;
	}

        public Vector<Object[]> getFormats()
        {
            return formats;
        }

        public void setFormats(Vector<Object[]> f)
        {
            // Null is replaced by an empty vector, so formats stays non-null here.
            if (f != null)
                formats = f;
            else
                formats = new Vector<Object[]>();
        }

        public void setData(byte[] d)
        {
            // The cast picks the Vector overload; a bare null would match both setData(byte[],
            // Object[]) and setData(byte[], Vector).
            setData(d, (Vector)null);
        }

        /**
         * The given vector itself is kept, not a copy.
         */
        public void setData(byte[] d, Vector<Object> f)
        {
            data = d;
            if (f == null)
                formatMap = new Vector<Object>();
            else
                formatMap = f;
        }

	/**
	 * Adds a format, replacing any format with the same name.
	 * @param formatName
	 * @param format
	 * @param type
	 */
        public void addFormat(String formatName, IFormat format, int type)
        {

            if (formats == null)
                formats = new Vector<Object[]>();
            Object[] f;
            // The scan runs backwards so that removing an element does not shift entries still to
            // be checked. Each stored name must be non-null for equals to be called on it.
            for (int i = formats.size() - 1; i >= 0; i--)
            {
                f = formats.elementAt(i);
                if (f[0].equals(formatName))
                    formats.removeElementAt(i);
            }
            f = new Object[3];
            f[0] = formatName;
            f[1] = format;
            // The int is boxed to Integer, the type write and writeXML cast the third slot to.
            f[2] = type;
            formats.addElement(f);
        }

        public void removeFormat(String formatName)
        {
            Object[] f;
            for (int i = formats.size() - 1; i >= 0; i--)
            {
                f = formats.elementAt(i);
                if (f[0].equals(formatName))
                    formats.removeElementAt(i);
            }
        }

	public byte[] getData()
	{
		return data;
	}

	public boolean isBorderClosed()
	{
		return borderClosed;
	}

	public void setBorderClosed(boolean state)
	{
		borderClosed = state;
	}

	/**
	 * Sets the multi-column spacing in inches.
	 * @param space
	 * @throws IllegalArgumentException if space is negative
	 */
	public void setColumnSpacing(double space) throws IllegalArgumentException
	{
		if (space < 0)
			throw new IllegalArgumentException("Column spacing must be non-negative.");
		spacing = space;
	}

	/**
	 * Gets the multi-column spacing in inches.
	 * @return
	 */
	public double getColumnSpacing()
	{
		return spacing;
	}

	/**
	 * Sets the multi-column count. Minimum is 1 (default) and max is 4.
	 * @param columnC
	 * @throws IllegalArgumentException
	 */
	public void setColumnCount(int columnC) throws IllegalArgumentException
	{
		if (columnC >= 1 && columnC <= 4)
		{
			columnCount = columnC;
		}
		else
			throw new IllegalArgumentException("Column count must be between 1 and 4 inclusive.");
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	/**
	 * Gets the actual column count: the column count is reduced while the
	 * columns (one inch each) plus the spacing between them don't fit into the
	 * width. Never less than 1.
	 * @return
	 */
	public int getActualColumnCount()
	{
		int cCount = columnCount;

		// Drops one column at a time while the columns at one inch each plus the gaps exceed the
		// width; e.g. width 3, count 4 and spacing 0.25 give 4.75, then 3.5, then 2.25, which
		// fits, so the result is 2.
		while (cCount + (cCount - 1) * spacing > getWidth())
			cCount -= 1;
		if (cCount < 1)
			return 1;
		return cCount;
	}

	/**
	 * Gets the width of one column; never negative.
	 * @return
	 */
	public double getColumnWidth()
	{
		if (getActualColumnCount() > 1)
		{
			// The width plus one spacing is shared evenly, less one spacing per column; e.g. width
			// 3, spacing 0.25 and 2 columns give 3.25 / 2 - 0.25 = 1.375.
			double w = (getWidth() + getColumnSpacing()) / getActualColumnCount() -
					getColumnSpacing();
			return w > 0 ? w : 0;
		}
		else
		{
			return getWidth();
		}
	}

	public Object[] getFormatMap()
	{
		// Returns a new array on each call, so changing it does not change formatMap.
		if (formatMap == null)
			return new Object[0];
		Object[] ret = new Object[formatMap.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = formatMap.elementAt(i);
		return ret;
	}

	/**
	 * Sets where exported files are saved; all values are cleared unless both
	 * the directory and the URL are given.
	 * @param dirLocation
	 * @param url
	 * @param prefix
	 */
	public void setHTMLParameters(String dirLocation, String url, String prefix)
	{
		saveDir = dirLocation;
		saveURL = url;
		saveFileName = prefix;
		if (saveURL == null || saveDir == null)
		{
			saveDir = null;
			saveURL = null;
			saveFileName = null;
		}
                else
                {
                    // The directory gets forward slashes and a trailing slash, e.g. "C:\out"
                    // becomes "C:/out/"; the URL gets only the trailing slash.
                    saveDir = saveDir.replace('\\', '/');
                    if (!saveDir.endsWith("/"))
                        saveDir = saveDir + '/';
                    if (!saveURL.endsWith("/"))
                        saveURL = saveURL + '/';
                }
	}

	public String getSavedFileLocation()
	{
		if (saveDir == null)
			return null;
		return saveDir + saveFileName;
	}

	public String getSavedFileURL()
	{
		if (saveURL == null)
			return null;
		return saveURL + saveFileName;
	}
        
	/**
	 * Multi-column objects always use alignment 1.
	 */
        @Override
        public short getAlign() 
        {
            // Checks the configured column count, not getActualColumnCount, so a narrow object set
            // to several columns still returns 1.
            if (getColumnCount() > 1)
                return 1;
            return super.getAlign();
        }

}
