/*
 * Loads tabular data from a text, XML, XML-query or class source and returns it as an array of
 * ColData columns. Data is read locally or requested from a server. Locally, an IResultSet is
 * built, passed through DBAccess.processResultSet for transposing, filtering and preprocessing,
 * then sliced by ColData.getColData using startIndex and displayRow. Remotely,
 * ReadDataFile.getFromServer returns a DataInput that getColDataFromStream decodes. The shorter
 * overloads pass a null filter, start index 0 and displayRow -1 to the ten-argument form.
 */
package sellerio.reportdesigner.report;

import java.io.DataInput;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.StreamResultSet;

public class DataFileInput{
	/**
	 * Of these codes, readProcessedData only branches on XMLFILEQUERY, XMLFILE and CLASSFILE; any
	 * other value, including 0, is read as a text stream.
	 */
	public final static int TEXTFILE=2;
	public final static int XMLFILE=4;
    public final static int OLAPRESULTSET = 10;
    public final static int CLASSFILE = 6;
    public final static int XMLFILEQUERY = 7;
	
	public ColData[] readProcessedData(String filename, boolean isTransposed, boolean[] transposeCol, PreprocInfo procInfo) throws Exception {
		return readProcessedData(filename, isTransposed, transposeCol, null, procInfo,0,-1,null,0);
	}
    
	
    public ColData[] readProcessedData(String filename, boolean isTransposed, boolean[] transposeCol, PreprocInfo procInfo, int dataType) throws Exception {
		return readProcessedData(filename, isTransposed, transposeCol, null, procInfo,0,-1,null,dataType);
	}
	
    public synchronized ColData[] readProcessedData(String filename, boolean isTransposed, boolean[] transposeCol, FilterInfo filterInfo, PreprocInfo procInfo,int startIndex,int displayRow,XMLFileQueryInfo xmlInfo,int dataType)
	throws Exception
	{
		return readProcessedData( filename, isTransposed, transposeCol, filterInfo, procInfo, startIndex, displayRow, xmlInfo, dataType, null) ;
	}




	public synchronized ColData[] readProcessedData(String filename,
			boolean isTransposed, boolean[] transposeCol,
			FilterInfo filterInfo, PreprocInfo procInfo, int startIndex,
			int displayRow, XMLFileQueryInfo xmlInfo, int dataType,
			String encoding) throws Exception 
	{
		// The local path is also taken whenever filename is null, even if a server is in use.
		if((!ServerMessage.useServer&&ServerMessage.isLoadBalancer) || filename==null) {
			ReadDataFile readfile= new ReadDataFile(); 
			IResultSet rs;
			// XMLFILEQUERY is checked first and ignores filename. XML is then detected from the
			// file itself or from dataType. Everything except CLASSFILE is opened as a stream with
			// the given encoding.
			if(dataType == XMLFILEQUERY)
				rs  =readfile.createXMLQueryResultSet(xmlInfo);
			else if(IOUtil.isXMLFormat(filename) || dataType == XMLFILE )
				rs=readfile.createXMLResultSet(filename);
			else if(dataType != CLASSFILE)
				rs=new StreamResultSet(readfile.getInputStream(null,filename),encoding);
			else
			    rs=readfile.getClassResultSet(filename);

			rs=DBAccess.processResultSet(rs,false,isTransposed,transposeCol,filterInfo,procInfo);
			return ColData.getColData(rs, startIndex, displayRow);
		}
		// request code sent to the server
		int message;
		// xmlInfo takes precedence over filterInfo when choosing the request code.
		if(xmlInfo!=null)
			message = 24327;
		else if(filterInfo != null)
			message = 28816;
		else
			message = 32415;
		DataInput din=ReadDataFile.getFromServer(filename, isTransposed, transposeCol, filterInfo, procInfo,message,false,xmlInfo,dataType,encoding);		
		return getColDataFromStream(din);
	}

	/**
	 * Expects a row count, a column count, then each column's name, table name and type, then
	 * values row by row. The array gets one extra slot for a "qbCount" column holding each row's
	 * index; with nRow=3 and nCol=2 it has 3 entries, and the last holds 0, 1, 2.
	 */
	public static ColData[] getColDataFromStream(DataInput din) throws Exception {
		int nRow=din.readInt();
		int nCol=din.readInt();
		ColData[] colData=new ColData[nCol+1];
		for(int i=0;i<nCol;i++) {
			String colName = IOUtil.readString(din, true);
                        String tblName = IOUtil.readString(din, true);
			int dtype=din.readInt();//data type of this column
			colData[i]=new ColData(colName,tblName,dtype,nRow, colData.length);

		}
		//add ancillary row counter column
		colData[nCol]= new ColData("qbCount",4,nRow, colData.length);
		//read actual data for each column
		for(int i=0;i<nRow;i++) {
			for(int j=0;j<nCol;j++) {
				// Each value is decoded with its column's declared type, so reads must follow the
				// sender's exact row-major order.
				Object x=DataType.read(din,colData[j].getOriginalDataType(),7004, true);
				colData[j].add(x);
			}
			colData[nCol].add(i);
		}
		return colData;		
	}
    
	/**
	 * Variant for class sources that take a query parameter set; unlike the file version, a null
	 * filename does not force local reading.
	 */
	public synchronized ColData[] readProcessedData(String filename, boolean isTransposed, boolean[] transposeCol, FilterInfo filterInfo, PreprocInfo procInfo,int startIndex,int displayRow,QueryInParamSet paramSet) throws Exception {
		if((!ServerMessage.useServer&&ServerMessage.isLoadBalancer)) {
			IResultSet rs = (IResultSet)ClassFileUtil.getResultSet(filename, paramSet);
			rs=DBAccess.processResultSet(rs,false,isTransposed,transposeCol,filterInfo,procInfo);
			return ColData.getColData(rs, startIndex, displayRow);
		}
		DataInput din=ReadDataFile.getFromServer(filename, isTransposed, transposeCol, filterInfo, procInfo, startIndex, displayRow, paramSet);
		return getColDataFromStream(din);
    }

	/**
	 * The remote case requests every row with no transposing, filtering or preprocessing. The
	 * returned result set includes the extra qbCount column.
	 */
	public static IResultSet getClassResultSet(String filename, QueryInParamSet paramSet) throws Exception {
		if((!ServerMessage.useServer&&ServerMessage.isLoadBalancer)) {
			return (IResultSet)ClassFileUtil.getResultSet(filename, paramSet);
		}
		DataInput din = ReadDataFile.getFromServer(filename, false, null, null, null, 0, -1, paramSet);
		return ColData.getResultSet(getColDataFromStream(din));
	}

}
