/*
 * Turns chart data from a file, an XML query, a class-based source or the server into an array of
 * ColData columns. Each readProcessedData path either builds an IResultSet locally and passes it
 * through DBAccess.processResultSet, or asks the server through ReadDataFile.getFromServer and
 * decodes the reply with getColDataFromStream. The static flags in ServerMessage decide which path
 * is taken. The synchronized overloads lock on the DataFileInput instance, so one instance reads
 * one request at a time.
 */
package sellerio.chart;

import java.io.DataInput;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.IResultSet;
import sellerio.util.StreamResultSet;
import sellerio.util.internal.IOUtil;

public class DataFileInput {
    public static final int TEXTFILE     = 2;
    public static final int XMLFILE      = 4;
    public static final int XMLFILEQUERY = 7;
    public static final int CLASSFILE    = 6;

    public ColData[] readProcessedData(String filename,
                                boolean isTransposed, boolean[] transposeCol,
                                PreprocInfo procInfo, String encoding) throws Exception {
        // Passes dataType 0, which matches none of the type constants, so a local read goes to the
        // plain stream reader unless the filename itself looks like XML.
        return readProcessedData(filename, isTransposed, transposeCol,
                                 null, procInfo, null, 0, false, null, encoding);
    }

    public ColData[] readProcessedData(String filename, 
                                boolean isTransposed, boolean[] transposeCol,
                                PreprocInfo procInfo, int dataType)
        throws Exception {
        return readProcessedData(filename, isTransposed, 
                                 transposeCol, null, procInfo, null, dataType);
    }

    synchronized
    public ColData[] readProcessedData(String filename, 
                                boolean isTransposed, boolean[] transposeCol,
                                FilterInfo filterInfo, PreprocInfo procInfo,
                                XMLFileQueryInfo xmlInfo, int dataType) throws Exception {
        return readProcessedData(filename, isTransposed, 
                                 transposeCol,
                                 filterInfo, procInfo,
                                 xmlInfo, dataType,
                                 false, null,
                                 null);
    }


    synchronized
    public ColData[] readProcessedData(String filename, 
                                boolean isTransposed, boolean[] transposeCol,
                                FilterInfo filterInfo, PreprocInfo procInfo,
                                XMLFileQueryInfo xmlInfo, int dataType,
                                boolean drawNullColumn, String nullHandleName,
                                String encoding) throws Exception {
        // read the data locally, otherwise request it from the server
        if (ServerMessage.useServer == false &&
            ServerMessage.isLoadBalancer == true ||
            filename == null) {            
            ReadDataFile readfile = new ReadDataFile();
            IResultSet rs;
            // The XML query case is tested first, so it works with a null filename; the XML-format
            // check comes before CLASSFILE, so a filename that looks like XML is read as XML even
            // when dataType is CLASSFILE.
            if (dataType == XMLFILEQUERY)
               rs = readfile.createXMLQueryResultSet(xmlInfo);
            else
            if (IOUtil.isXMLFormat(filename) || (dataType == XMLFILE)) 
               rs = readfile.createXMLResultSet(filename);
            else if (dataType == CLASSFILE)
               rs = readfile.getClassResultSet(filename);
            else
               rs = new StreamResultSet(readfile.getInputStream(filename), encoding);
            // isFromDatabase is false, so processResultSet never casts the filtered set to
            // FilterResultSet here.
            rs = DBAccess.processResultSet(rs, false, 
                                    isTransposed, transposeCol, 
                                    filterInfo, procInfo,
                                    drawNullColumn, nullHandleName);
            return ColData.getColData(rs);
        }

        int message;
        // The message code is chosen in priority order: XML query info first, then a filter, then
        // the plain request.
        if (xmlInfo != null)
           message = 24327;
        else if (filterInfo != null)
           message = 28816;       
        else 
           message = 32415;
           
        DataInput din = ReadDataFile.getFromServer(filename, 
                                                   isTransposed, transposeCol, 
                                                   filterInfo, procInfo, null, 
                                                   message, xmlInfo, 
                                                   dataType, drawNullColumn,
                                                   nullHandleName, encoding);
        return getColDataFromStream(din);
    }

    static
    public ColData[] getColDataFromStream(DataInput din) throws Exception {
        // The stream starts with the row count and then the column count; a negative or huge count
        // fails here or when the array is allocated.
        int nRow = din.readInt();
        int nCol = din.readInt();

        ColData[] colData = new ColData[nCol + 1];   // last col is used to hold row index
        for (int i = 0; i < nCol; i++) {
            String colName = IOUtil.readString(din, true);
            String tblName = IOUtil.readString(din, true);
            int dtype = din.readInt();
            // Each column header is read in order as name, table name and type code, before any
            // row values.
            colData[i] = new ColData(colName, tblName, dtype, nRow, nCol);
        }

        colData[nCol] = new ColData("qbCount", 4, nRow, colData.length);
        for (int i = 0; i < nRow; i++) {
            for (int j = 0; j < nCol; j++) {
                // Values arrive row by row, one per column in header order, so the sender must
                // write them in that same order or every later value is misread.
                Object x = DataType.read(din, colData[j].getOriginalDataType(),
                                         6612, true);
                colData[j].add(x);
            }
            // qbCount holds the row index
            colData[nCol].add(i);
        }        
        return colData;
    }

    /** 
     * Reads the data, using the QueryParameterSet information to perform
     * query and parameter settings.
     */
    synchronized
    public ColData[] readProcessedData(String filename, boolean isTransposed,
                                       boolean[] transposeCol, 
                                       FilterInfo filterInfo, PreprocInfo procInfo, 
                                       QueryInParamSet paramSet) throws Exception {
        
        // Unlike the file-based overload there is no null-filename check, so a local read needs
        // both flags set.
        if (ServerMessage.useServer == false &&
            ServerMessage.isLoadBalancer == true) {
            IResultSet rs = (IResultSet) ClassFileUtil.getResultSet(filename, paramSet);
            rs = DBAccess.processResultSet(rs, false, 
                                    isTransposed, transposeCol, filterInfo, procInfo);
            return ColData.getColData(rs);
        }

        DataInput din = ReadDataFile.getFromServer(filename, 
             isTransposed, transposeCol, filterInfo, procInfo, paramSet);
        return getColDataFromStream(din);
    }

    static
    public IResultSet getClassResultSet(String filename, QueryInParamSet paramSet)
        throws Exception {
        if (ServerMessage.useServer == false &&
            ServerMessage.isLoadBalancer == true) 
            return (IResultSet) ClassFileUtil.getResultSet(filename, paramSet);

        // Without transposing, filtering or preprocessing, the server returns the class-based data
        // as is, and the columns are wrapped back into a result set.
        DataInput din = ReadDataFile.getFromServer(filename, false, null, null,
                                                   null, paramSet);
        return ColData.getResultSet(getColDataFromStream(din));
    }
}
