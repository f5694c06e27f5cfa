/*
 * A report element that holds a chart, stored either as a chart file path or with the chart's
 * bytes embedded. read and write handle the same versioned binary layout: the image fields, three
 * data flags, an optional column mapping, the export-map flag, an optional parameter map and, when
 * packing or when the path is blank, a length-prefixed chart data block. writeXML and readXML
 * carry the same settings as child elements and restore defaults for any flags that are missing.
 * getText and setText keep the stored path relative to domainPath. getChartObject builds a QbChart
 * from the embedded bytes or from the path when no chart is set.
 */
package sellerio.reportdesigner.ReportElements;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.ChartAPI.QbChart;
import sellerio.chart.Chart;
import sellerio.chart.LoadChart;
import sellerio.chart.SaveChart;
import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IChart;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.ReadDataFile;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IChartModifier;
import sellerio.util.IQueryFileInfo;

public class ReportChartObject extends ReportImage implements Serializable
{
	/**
	 * Set by setChart and the copy methods, or cached by getChartObject unless the built chart's
	 * data comes from a query file.
	 */
	IChart chartObject;
	public static final String XMLTAG = "REPORTCHARTOBJECT";
	boolean includeSectionData = false;
	/**
	 * When true, getText may shorten a path to its "chart/..." tail, and getDataSourceType/ID
	 * ignore the chart's own source.
	 */
	boolean useReportData = true;
    boolean useSummaryData = false;
	boolean exportMapFile=false;
	IChartModifier chartModifier;
	/**
	 * Null means no map: it is written as a false flag in binary form and as no PARAMETERMAP
	 * elements in XML.
	 */
	private String[] parameterMap = null;
	/**
	 * Prefix joined to the stored path by getText and removed by setText; null or empty disables
	 * both.
	 */
	private String domainPath = "";
    /**
     * Null is written as a count of -1, so it reads back as null rather than as an empty array.
     */
    private String[] colDataMapping = null;
	/**
	 * Kept from the last read so that the no-argument getText can check file existence against it.
	 */
	private FileInMemTable subFilesTable;

	public ReportChartObject()
	{
	}

	public ReportChartObject(String name)
	{
		super(name);
	}

	public void setChart(IChart chartObject)
	{
		this.chartObject = chartObject;
	}

	public IChart getChart()
	{
		return chartObject;
	}

	public void setParameterMap(String[] map)
	{
		parameterMap = map;
	}

	public String[] getParameterMap()
	{
		return parameterMap;
	}

	public void setChartModifier(IChartModifier chartMod)
	{
		chartModifier = chartMod;
	}

	public IChartModifier getChartModifier()
	{
		return chartModifier;
	}
	
	public boolean isSectionDataIncluded()
	{
		return includeSectionData;
	}
	
	public void setSectionDataIncluded(boolean value) {includeSectionData = value;}

    public boolean isReportDataUsed() {
        return useReportData;
    }

    public void setReportDataUsed(boolean value) {
        useReportData = value;
    }
		
	public void setSummaryDataUsed(boolean value) { useSummaryData = value; }
	
	public boolean isSummaryDataUsed() { return useSummaryData; }
	
    public String[] getColDataMapping() {
        return colDataMapping;
    }

    public void setColDataMapping(String[] map) {
        colDataMapping = map;
    }

	public boolean isExportMapFile() { return exportMapFile; }
	
	public void setExportMapFile(boolean value) { exportMapFile = value; }

	public String getChartLocation()
	{
		return getText();
	}

	public static ReportChartObject createChartObject(DataInput in, int version) throws Exception
	{
		return createChartObject(in,version,false,null,"");
	}

	public static ReportChartObject createChartObject(DataInput in, int version, boolean pack, FileInMemTable subFilesTable, String domainPath) throws Exception
	{
		ReportChartObject cell = new ReportChartObject();
		cell.read(in, version, pack, subFilesTable, domainPath);
		return cell;
	}
	
	public void read(DataInput in, int version) throws Exception
	{
		read(in,version,false,null,"");
	}

	/**
	 * The fields must be read in the same order write emits them. The base class is always read
	 * with pack false, whatever pack is here.
	 */
	public void read(DataInput in, int version, boolean pack, FileInMemTable subFilesTable, String domainPath) throws Exception
	{
		super.read(in, version,false,subFilesTable);
		// These assignments must come before the blank-path test below, because
		// getText(subFilesTable) depends on domainPath.
		this.domainPath=domainPath;
		this.subFilesTable = subFilesTable;

		// Each field exists only from the version shown; in older streams the field keeps its
		// initializer value.
		if(version>=34)
			includeSectionData = in.readBoolean();

		if(version>=107)
			useReportData = in.readBoolean();

		if(version>=272)
			useSummaryData = in.readBoolean();

        // && binds tighter than ||, so the mapping is present for versions 262 to 270 and for 273
        // onward; for example, 271 and 272 skip it.
        if ( ( version >= 262 ) && ( version <= 270 ) || ( version >= 273 ) ) {
            int colMapCt = in.readInt();
            // A count of -1 means null, 0 yields an empty array, and anything below -1 is corrupt.
            if ( colMapCt < -1 )
                throw new IOException("Invalid column mapping count: " + colMapCt);
            if ( colMapCt == -1) {
                colDataMapping = null;
            }
            else {
                Vector<String> cols = new Vector<>();
                for ( int i = 0; i < colMapCt; i++ )
                    cols.addElement(IOUtil.readString(in, true));
                colDataMapping = cols.toArray(new String[0]);
            }
        }
		
		if(version>=108)
			exportMapFile = in.readBoolean();

		if(version>=177)
		{
			// A false flag leaves parameterMap unchanged; a negative count after a true flag sets
			// it to null.
			boolean hasMap = in.readBoolean();
			if(hasMap)
			{
				int count = in.readInt();
				if(count>=0)
				{
					Vector<String> params = new Vector<>();
					for(int i=0; i<count; i++)
						params.addElement(IOUtil.readStr(in));
					parameterMap = params.toArray(new String[0]);
				}
				else
					parameterMap = null;
			}
		}

		// The data block exists when packing, or, from version 209, when the resolved path is
		// blank.
		if(pack
           || (getText(subFilesTable).equals("") && version>=209)) // when the text is blank, the chart data follows
		{
			boolean hasBytes = in.readBoolean();
			if(hasBytes)
			{
				int count=in.readInt();
				byte[] bytes = readBytes(in, count);
				setBytes(bytes);
				// Registers the bytes under the chart's resolved path, so later lookups by that
				// name find the embedded data.
				if(subFilesTable!=null && subFilesTable.isFileInMemEnabled())
					subFilesTable.put(getText(subFilesTable), bytes);
			}
		}		
	}
	
	/**
	 * Rejects a negative length before allocating. readFully throws EOFException if the stream
	 * holds fewer bytes.
	 */
	private static byte[] readBytes(DataInput in, int count) throws IOException
	{
		if(count<0)
			throw new IOException("Invalid chart data length: " + count);
		byte[] bytes = new byte[count];
		in.readFully(bytes);
		return bytes;
	}

	public void write(DataOutput out) throws IOException
	{
		write(out,false);
	}
	
	/**
	 * domainPath is emptied while the base fields are written, so any call there to the overridden
	 * getText gets the path without the prefix; it is then restored.
	 */
	public void write(DataOutput out, boolean pack) throws IOException
	{
		String path = domainPath;
		domainPath = "";
		super.write(out,false);
		domainPath = path;

		// Every optional field is written unconditionally, which matches what read expects for
		// version 273 or later.
		out.writeBoolean(includeSectionData);
		out.writeBoolean(useReportData);
		out.writeBoolean(useSummaryData);
        if ( colDataMapping == null ) {
            out.writeInt( -1 );
        }
        else {
            out.writeInt( colDataMapping.length );
            for ( String element : colDataMapping )
                IOUtil.writeString( out, element );
        }
		out.writeBoolean(exportMapFile);

		if(parameterMap==null)
			out.writeBoolean(false);
		else
		{
			out.writeBoolean(true);
			out.writeInt(parameterMap.length);
			for(String element : parameterMap)
				IOUtil.writeStr(out, element);
		}
		
		// Mirrors read's condition for the data block, but without a version test, since the
		// output is always the newest layout.
		if(pack || (getText().equals("")))
		{
			// packChart may resave the chart file before writeChartData reads it, so this order
			// matters.
			packChart(out);
			writeChartData(out);
		}
	}

	/**
	 * Emits a presence boolean and, if true, an int length and the bytes. Sources are tried in
	 * order: the file named by getText (looked up through the stream's sub-file table when it is a
	 * VersioningDataOutput), then the stored bytes, then an export of the live chart.
	 */
	public void writeChartData(DataOutput out) throws IOException
	{
		try
		{
			String filename = getText();
			FileInMemTable subFilesTable = null;
			if(out instanceof VersioningDataOutput)
				subFilesTable = ((VersioningDataOutput)out).getSubFilesTables();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
			ReadDataFile readfile = new ReadDataFile();
			byte[] barray;
			int c;
			DataInputStream in;

			// A blank name throws on purpose, to jump to the fallbacks in the catch block.
			if((filename == null) || (filename.equals("")))
				throw new Exception();

			in = readfile.getInputStream(subFilesTable, filename);
			// Copies the stream byte by byte into the buffer until read returns -1.
			for(c = in.read(); c!=-1; c=in.read())
				bytestream.write(c);

			in.close();
			bytestream.close();
			barray = bytestream.toByteArray();
			out.writeBoolean(true);
			out.writeInt(barray.length);
			out.write(barray);
		}
		catch(Exception ex)
		{
			// Any failure above, such as a blank name or an unreadable file, ends up here.
			if(getBytes()!=null)
			{
				out.writeBoolean(true);
				out.writeInt(getBytes().length);
				out.write(getBytes());
			}
			else if(getChart()!=null)
			{
				try
				{
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
					((QbChart)getChart()).export(5, bytestream);
					bytestream.flush();
					byte[] bytearray = bytestream.toByteArray();
					bytestream.close();
					out.writeBoolean(true);
					out.writeInt(bytearray.length);
					out.write(bytearray,0,bytearray.length);
				}
				catch(Throwable x)
				{
					x.printStackTrace();
					out.writeBoolean(false);
				}
			}
			else
			{
				out.writeBoolean(false);
			}
		}
	}
	
	/**
	 * Refreshes the embedded bytes from disk, but only if bytes already exist; any error leaves
	 * the old bytes in place.
	 */
	public void resetByteArray()
	{
		if(getBytes()==null)
			return;
		try
		{
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
			ReadDataFile readfile = new ReadDataFile();
			byte[] barray;
			int c;
			DataInputStream in;
			
			if(getText() == null)
				return;
			
			String filename = getText();
			filename=filename.replace('\\', '/');
			// Strips a "file:/" URL prefix; for example "file:/C:/r/a.cht" becomes "C:/r/a.cht".
			if(filename.startsWith("file:/"))
				filename = filename.substring(6);
			
			in = readfile.getInputStream(null, filename);
			for(c = in.read(); c!=-1; c=in.read())
				bytestream.write(c);

			in.close();
			bytestream.close();
			barray = bytestream.toByteArray();
			setBytes(barray);
			
		}
		catch(Exception e){}
	}
	
	/**
	 * If the chart has a background image, resaves it with pack set; errors are swallowed, so
	 * writing continues either way.
	 */
	public void packChart(DataOutput out)
	{
		try
		{
			String filename = getText();
			if((filename == null) || (filename.equals("")))
				return;

			LoadChart loadChart = new LoadChart();
			FileInMemTable subFilesTable = null;
			if(out instanceof VersioningDataOutput)
			{
				subFilesTable = ((VersioningDataOutput)out).getSubFilesTables();
				loadChart.setSubFilesTable(subFilesTable);
			}

			Chart chart = null;
			// When a sub-file table is in use, only charts it already contains are loaded.
			if(subFilesTable==null || subFilesTable.contains(filename))
			{
				chart = loadChart.loadChartFromFile(null, filename, null, true);

				if(chart.getBackgroundImage()!=null)
				{
					SaveChart savechart = new SaveChart(chart);
					savechart.pack = true;
					boolean template = filename.toUpperCase().endsWith(".TPL");
					// The last four characters are dropped as the extension, so "chart/a.tpl" is
					// saved as "chart/a" with template true.
					savechart.saveToFile(filename.substring(0,filename.length()-4), template);
				}
			}
		}
		catch(Exception ex) 
		{
			ex.getMessage();
		}

	}

	public static ReportChartObject createChartObject(Node node, int version) throws Exception
	{
		// The tag name is compared case-insensitively.
		if (!node.getNodeName().equalsIgnoreCase(XMLTAG))
			throw new Exception("'" + XMLTAG + "' element expected, but found '"
					+ node.getNodeName() + "' element.");

		ReportChartObject cell = new ReportChartObject();
		cell.readXML(node, version);
		
		return cell;
	}

	/**
	 * The chart, modifier and both arrays are assigned by reference, so the copy and the source
	 * share them.
	 */
	public void deepCopy(ReportChartObject _chart)
	{
		super.deepCopy(_chart);
		chartObject = _chart.getChart();
		chartModifier = _chart.getChartModifier();
		setSectionDataIncluded(_chart.isSectionDataIncluded());
		setReportDataUsed(_chart.isReportDataUsed());
  		setSummaryDataUsed(_chart.isSummaryDataUsed());
		setExportMapFile(_chart.isExportMapFile());
		setParameterMap(_chart.getParameterMap());
        setColDataMapping(_chart.getColDataMapping());
		domainPath = _chart.domainPath;
	}

	public void copy(ReportChartObject _chart)
	{
		super.copy(_chart);
		chartObject = _chart.getChart();
		chartModifier = _chart.getChartModifier();
		setSectionDataIncluded(_chart.isSectionDataIncluded());
		setReportDataUsed(_chart.isReportDataUsed());
		setSummaryDataUsed(_chart.isSummaryDataUsed());
		setExportMapFile(_chart.isExportMapFile());
		setParameterMap( _chart.getParameterMap() );
        setColDataMapping(_chart.getColDataMapping());
		domainPath = _chart.domainPath;
	}
	
    /**
     * Copies the data flags and the column mapping, but not the parameter map, chart, modifier or
     * domain path.
     */
    public void copyTemplate( ReportChartObject _chart ) {
        super.copyTemplate(_chart);
        setSectionDataIncluded(_chart.isSectionDataIncluded());
        setReportDataUsed(_chart.isReportDataUsed());
        setSummaryDataUsed(_chart.isSummaryDataUsed());
        setColDataMapping(_chart.getColDataMapping());
        setExportMapFile(_chart.isExportMapFile());
    }
	
    /**
     * Copies only the four flags; mappings and chart references stay as they are.
     */
    public void applyTemplate(ReportChartObject _chart) {
        super.applyTemplate(_chart);
		setSectionDataIncluded(_chart.isSectionDataIncluded());
		setReportDataUsed(_chart.isReportDataUsed());
        setSummaryDataUsed(_chart.isSummaryDataUsed());
		setExportMapFile(_chart.isExportMapFile());
     }
	
	/**
	 * Booleans are written as "true" or "false". Each array entry gets its own element with no
	 * newline, and null arrays write no elements.
	 */
	public void writeXML(Writer out, boolean writeElementTag) throws IOException
	{
		if (writeElementTag)
			out.write("<" + XMLTAG + ">\n");

		super.writeXML(out, false);

		String tag = "REPORTCHARTOBJECT_INCLUDESECTIONDATA";
		out.write("<" + tag + ">" + isSectionDataIncluded() + "</" + tag
				+ ">\n");
		tag = "REPORTCHARTOBJECT_USEREPORTDATA";
		out.write("<" + tag + ">" + isReportDataUsed() + "</" + tag
				+ ">\n");
		tag = "REPORTCHARTOBJECT_USESUMMARYDATA";
		out.write("<" + tag + ">" + isSummaryDataUsed() + "</" + tag
				+ ">\n");
		tag = "REPORTCHARTOBJECT_EXPORTMAPFILE";
		out.write("<" + tag + ">" + isExportMapFile() + "</" + tag
				+ ">\n");
		if (parameterMap != null)
	        for ( String element : parameterMap )
	            out.write( "<PARAMETERMAP>" + XMLUtil.encodeXML(element) + "</PARAMETERMAP>" );

        if ( colDataMapping != null )
            for ( String element : colDataMapping )
                out.write( "<COLDATAMAPPING>" + XMLUtil.encodeXML(element) + "</COLDATAMAPPING>" );
		
		if (writeElementTag)
			out.write("</" + XMLTAG + ">\n");
	}

	/**
	 * Unknown children are ignored. If a tag repeats, the last one wins. The check flags record
	 * which boolean tags were seen.
	 */
	public void readXML(Node node, int version) throws Exception
	{
		super.readXML(node, version);

		boolean check1	= false;
		boolean check2	= false;
		boolean check3	= false;
        boolean check4	= false;
        Vector<String> params = new Vector<>();
        Vector<String> colDataMap = new Vector<>();
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			String text;

			if (child.getNodeName().equalsIgnoreCase(
					"REPORTCHARTOBJECT_INCLUDESECTIONDATA")) {
				text = LoadXMLReportHelper.readText(child);
				includeSectionData = LoadXMLReportHelper
						.parseBoolean(text);
				check1 = true;
			}
			if (child.getNodeName().equalsIgnoreCase(
					"REPORTCHARTOBJECT_USEREPORTDATA")) {
				text = LoadXMLReportHelper.readText(child);
				useReportData = LoadXMLReportHelper.parseBoolean(text);
				check2 = true;
			}
			if (child.getNodeName().equalsIgnoreCase(
					"REPORTCHARTOBJECT_USESUMMARYDATA")) {
				text = LoadXMLReportHelper.readText(child);
				useSummaryData = LoadXMLReportHelper.parseBoolean(text);
				check4 = true;
			}
			if (child.getNodeName().equalsIgnoreCase(
					"REPORTCHARTOBJECT_EXPORTMAPFILE")) {
				text = LoadXMLReportHelper.readText(child);
				exportMapFile = LoadXMLReportHelper.parseBoolean(text);
				check3 = true;
			}
			if ( child.getNodeName().equalsIgnoreCase("PARAMETERMAP") )
				params.addElement(LoadXMLReportHelper.readText(child));
			if ( child.getNodeName().equalsIgnoreCase("COLDATAMAPPING") )
				colDataMap.addElement(LoadXMLReportHelper.readText(child));
		}
		// The arrays are replaced only when at least one entry was found; otherwise any existing
		// value is kept.
		if ( params.size() > 0 ) {
			parameterMap = new String[ params.size() ];
			for ( int i = 0; i < parameterMap.length; i++ )
				parameterMap[i] = params.elementAt(i);
		}

        if ( colDataMap.size() > 0 ) {
            colDataMapping = new String[ colDataMap.size() ];
            for ( int i = 0; i < colDataMapping.length; i++ )
                colDataMapping[i] = colDataMap.elementAt(i);
        }
		
		// Missing tags reset each flag to its field initializer, so earlier values do not leak
		// through.
		if(!check1)
			includeSectionData = false;
		if(!check2)
			useReportData = true;
		if(!check3)
			exportMapFile = false;
		if(!check4)
			useSummaryData = false;
	}

	public void setDomainPath(String path)
	{
		domainPath=path;
	}
	
	public String getDomainPath()
	{
		return domainPath;
	}

	public String getText() {
		return getText(subFilesTable);
	}

	/**
	 * Has a side effect: if the stored text starts with domainPath, the stored text is trimmed to
	 * be relative. Example: with domainPath "d/" and stored text "x\\chart\\a.cht" while
	 * useReportData is true, this returns "d/chart/a.cht".
	 */
	public String getText(FileInMemTable subFilesTable) {
		String text = super.getText();
		if(domainPath!=null && !domainPath.equals("") && text.startsWith(domainPath))
			super.setText(text.substring(domainPath.length()));// keep the stored text relative to the domain path

		if(domainPath!=null && !domainPath.equals(""))
		{
			String filename2 = text;
			filename2=filename2.replaceAll("\\\\", "/");
			// filename2 comes from the untrimmed text, while the else branch uses the trimmed
			// stored value.
			if(filename2.indexOf("/chart/") > -1 && useReportData)
				return domainPath + filename2.substring(filename2.lastIndexOf("/chart/")+1);
			else
				return domainPath + super.getText();
		}
		else
		{
			try
			{
				if(text==null || text.length()==0)
					return text;
				// With a table, the existence check goes through the table, and the "chart/..."
				// form is used only when the file is not found.
				if(subFilesTable!=null)
				{
					if(!Report.fileExists(subFilesTable, text))
					{
						String filename2 = text;
						filename2=filename2.replaceAll("\\\\", "/");
						if(filename2.indexOf("/chart/") > -1 && useReportData)
							return filename2.substring(filename2.lastIndexOf("/chart/")+1);
					}
					return text;
				}
				// Without a table, the file system is checked through FileInfo; errors fall
				// through to return the text unchanged.
				if(new FileInfo(text).exists())
					return text;
				String filename2 = text;
				filename2=filename2.replaceAll("\\\\", "/");
				if(filename2.indexOf("/chart/") > -1 && useReportData)
					return filename2.substring(filename2.lastIndexOf("/chart/")+1);
			}
			catch(Exception e){;}
			return text;
		}
	}
	
	/**
	 * Null is ignored. Backslashes become slashes, and everything up to and including the first
	 * occurrence of domainPath is dropped; for example, with "d/", "x/d/chart/a.cht" is stored as
	 * "chart/a.cht".
	 */
	public void setText(String fn)
	{
		if(fn==null)
			return;
		fn = fn.replace('\\','/');

		if(domainPath!=null && !domainPath.equals("") && fn.indexOf(domainPath)>=0)
			super.setText(fn.substring(fn.indexOf(domainPath)+domainPath.length()));
		else
			super.setText(fn);
	}

	/**
	 * The extension comes from this element's own text, not from the filename argument. Example:
	 * "C:\\r\\sales.v2.cht" with a ".cht" text gives "chart/sales.cht", or "chart/sales_0.cht",
	 * "chart/sales_1.cht" and so on if taken.
	 */
	public String getNewChartName(FileInMemTable subFilesTable,String filename)
	{
		String chartFileName = filename;
		String tmp, ext = "";
		int ct = 0;
		int index;

		chartFileName = chartFileName.substring(chartFileName.lastIndexOf('\\')+1);
		chartFileName = chartFileName.substring(chartFileName.lastIndexOf('/')+1);
		// Cuts at the first dot, so "sales.v2" becomes "sales".
		if(chartFileName.indexOf('.') > -1)
			index = chartFileName.indexOf('.');
		else
			index = chartFileName.length();
		chartFileName = chartFileName.substring(0,index);
		if(getText().toUpperCase().endsWith("CHT"))
			ext = ".cht";
		else
			ext = ".tpl";
		
		chartFileName = "chart/"+chartFileName;
		tmp = chartFileName;
		// An exception stops the search and returns the current candidate.
		try
		{
			if(domainPath==null)
			{
				while(Report.fileExists(subFilesTable, chartFileName + ext))
					chartFileName = tmp+"_"+(ct++);
			}
			else
			{
				while(Report.fileExists(subFilesTable, domainPath+chartFileName + ext))
					chartFileName = tmp+"_"+(ct++);			
			}
		}
		catch(Exception e){;}
		
		return chartFileName+ext;
	}

	/**
	 * Turns on the global export-only flag while building and restores the previous value
	 * afterward. Builds from the embedded bytes (as a template when the text ends in ".TPL") or
	 * else from the path.
	 */
	public IChart getChartObject()
	{
		if(chartObject!=null)
			return chartObject;

		boolean oldFlag = QbChart.isForExportOnly();
		QbChart.setForExportOnly(true);
		Properties props = new Properties();
		props.put("prompt parameter", "false");
		props.put("use backup data", "true");
		
		if(getBytes()!=null)
		{
			boolean isTemplate = false;
			if(getText()!=null)
				if(getText().toUpperCase().endsWith(".TPL")) 
					isTemplate = true;
			QbChart tmpChart = new QbChart(ServerMessage.getApplet(),getBytes(),isTemplate,props);
			QbChart.setForExportOnly(oldFlag);
			// A chart whose data comes from a query file is not cached, so every call builds a new
			// one.
			if (tmpChart.gethInputData().getDatabaseInfo() instanceof IQueryFileInfo) {//Chart has Query Object
				return	tmpChart;
			} else {
				chartObject = tmpChart; 
			}
			return chartObject;
		}
		QbChart tmpChart = new QbChart(ServerMessage.getApplet(),getText(),null,props);
		QbChart.setForExportOnly(oldFlag);
		if (tmpChart.gethInputData().getDatabaseInfo() instanceof IQueryFileInfo) {//Chart has Query Object
			return	tmpChart;
		} else {
			chartObject = tmpChart;
		}
		return chartObject;
	}
	
	public int getDataSourceType()
	{
		// Returns -1 when the element uses report data; otherwise returns the chart's own source
		// type.
		if(!isReportDataUsed())
			return ((QbChart)getChartObject()).getChart().sourceData;
		return -1;
	}
	
	public String getDataSourceID()
	{
		if(!isReportDataUsed())
			return ((QbChart)getChartObject()).getChart().dataSourceID;
		return null;
	}

	/**
	 * Does nothing when report data is used. Otherwise it stores the chart from getChartObject,
	 * even one that getChartObject itself would not cache, so the ID change persists.
	 */
	public void setDataSourceID(String id)
	{
		if(!isReportDataUsed())
		{
			chartObject = getChartObject();
			((QbChart)chartObject).getChart().dataSourceID = id;
		}
	}

}
