/*
 * Serves one client request per thread. It reads a short request type from an IConnection, then
 * either relays the raw request to the host held in ServerMessage.serverHost and copies the reply
 * back, or parses the type's header into this object's fields with one of the read methods. For
 * servlet connections the unread body is then buffered and re-installed as the connection's input,
 * after which the matching slave is built with this object and run, and the outcome is written to
 * ERESLog. When this server is the load balancer and a backup host is set, file-changing requests
 * are replayed to the backup: their header is rebuilt with the write methods and the buffered body
 * is appended. Failover changes static host, port, backup and downTime values in ServerMessage
 * under a lock on that class, so every MessageThread shares them.
 */
package sellerio.common.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.chart.Chart;
import sellerio.chart.FilterInfo;
import sellerio.chart.LoadChart;
import sellerio.chart.PreprocInfo;
import sellerio.chart.SaveChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.network.ServletConnection;
import sellerio.common.network.ServletServerConnection;
import sellerio.common.pak.PakEntry;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.ERESLog;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.scheduler.ScheduleObject;

/**
 * Each instance handles a single request. Its fields start at their declared defaults and are
 * filled by whichever read method the request type selects. They are package-private, and the
 * slaves below are constructed with this object.
 */
public class MessageThread extends Thread {
	/**
	 * Search and replacement text of a replace request; they are read after both paths and sent
	 * again in the same order on backup replay.
	 */
	String oldStr, newStr;
    /**
     * Report bytes of a view-pages request; the array is only allocated when the sent length is
     * positive, so a length of 0 leaves it null.
     */
    byte[] reportData;
	DBInfoBasic dbInfo;
	String username, password;
    /**
     * True only when the client asked for it and ConnectionBuffer reports more than one slot; a
     * buffer size of 1 turns the client's request off.
     */
    boolean useDBbuffer = false;
    /**
     * The first short of every request. It chooses the parser, the slave, whether a
     * fromLoadBalancer flag follows, and whether the request is relayed or replayed.
     */
    int slaveType;
    String orgUserName;
    String remoteAddr;
    /**
     * Null until the dispatch phase, which sets it to the empty string; getDetailsInfo puts it in
     * front of the file and query summary it builds.
     */
    String details = null;
    /**
     * Login state of a designer request; username and password are only set when blogin is true.
     */
    boolean blogin, isOrganizer, isFromQbDesigner;
    /**
     * The client connection; slaves receive it directly, and closesocket closes it after a
     * failure.
     */
    IConnection socket;
    Server server;
    /**
     * Request sequence number, used as the bracketed prefix in server log lines.
     */
    int requestNo;
    boolean hasParameters;
    QueryInParamSet inParamSet;
    /**
     * Buffer built by readDatabaseConnectionMessage for the query builder requests, sized from
     * ConnectionBuffer.getBufferSize.
     */
    DataBuffer dataBuffer;
    String[] tableType;
    /**
     * In the DB readers these names and the query arrive through Coder.decode; the query builder
     * readers and the Salesforce parameter reader store them exactly as sent.
     */
    String tableName, tableNames, columnName, paramName, paramFunction, query;
    int defaultValue, startIndex, displayRow;
    boolean checkSyntaxOnly, usedURL;
    ScheduleObject scheduleObject;
    int rowIndex;
    String barcodeFileName, codeText;
    int barType;
    int barWidth, barHeight, barcodeLMargin;
    Font barFont;
    Color barBgColor, barFColor;
    Chart chart;
    String jndiName, homeName, remoteName, selectedMethodName;
    /**
     * Shared by two request kinds: EJB calls fill it with converted argument values, and view-page
     * requests fill it with DataType values, Vectors of them, or null slots.
     */
    Object []param;
    /**
     * JNDI environment for EJB calls; it stays null unless at least one entry is sent.
     */
    Hashtable<String, String> environment = null;
    XMLFileQueryInfo xmlFileQueryInfo;
    XMLFileQueryInfo xmlDataSheetInfo;
    int xmlStartIndex, xmlDisplayRow;
    String xmlFile;
    int verifyType;
    String externalFile;
    String []columnNames;
    boolean []isAsc;
    /**
     * Sort order of a view-pages request; it stays -1 until that request supplies one.
     */
    int order = -1; 
    int []mapping;
    String exportfile;
    /**
     * jobRequest is a sub-command shared by the Excel, view-pages and unpak readers; exportType is
     * only read for the EXPORTFILE job.
     */
    int jobRequest, exportType;
    boolean isMultiPageUsed, paginatedSinglePage;
    /**
     * These export defaults apply unless a view-pages request with the EXPORTFILE job overwrites
     * them.
     */
    boolean exportTarget = true;
    String exportServlet = "http://localhost:8080/servlet/ViewerExportServlet";
    boolean isDynamicExport = false;
    String serverName = "localhost";
    int serverPort = 8080;
    String servletDirectory = "servlet/";
    boolean doSorting = false;
    String encoding;
    long bufferTime;
    boolean getData = false;
    /**
     * Read only for request types that carry the flag. True means the request already passed
     * through a load balancer, so it is served here and not relayed again.
     */
    boolean fromLoadBalancer = false;
    boolean lock = false;
    /**
     * Option sent with a file lock request and stored unchanged.
     */
    int fileLockOption;
    SOAPQueryFileInfo soapInfo = null;
    SalesForceQueryFileInfo sfQueryInfo = null;
	ExcelFileInfo excelInfo;
	PakEntry[] pakEntries = null;
	/**
	 * Default flash frame count and rate, replaced by the values a CHT export request sends.
	 */
	int flashFrameCount = 12;
	float flashFrameRate = 20f;
    boolean isDefaultValue;
	/**
	 * Root file name of a view-pages request; it has a public getter and setter.
	 */
	private String rootFile;

	String infile;
	String outfile;
    boolean createHtml = false;
    boolean useSwing = false;
    boolean usePageViewer = false;
    boolean useXML = false;
    /**
     * Read by the export, chart export, output stream write, class file, XML report data and query
     * builder SQL headers. It is written back in the same position on replay.
     */
    int packageLen;
    int format;
    int viewerType = 0;
    /**
     * Read from the export-style headers, but every write method that rebuilds such a header sends
     * false in its place.
     */
    boolean absolutePath;
    int quality;
    int width, height;
    boolean transposeData;
    boolean [] transposeCol;
    boolean filterData, preProcessData;
    PreprocInfo tsInfo;
    FilterInfo filterInfo;

    /**
     * Extensions accepted by a URL listing request; the array is empty if a count of 0 is sent.
     */
    String []validExtension;
    boolean readLastModifiedTime = false;
    boolean includeDir = true;

    /**
     * defaultDir is read only when isGoUpEnabled is false; otherwise it keeps the empty default.
     */
    boolean isGoUpEnabled = true;
    String defaultDir = "";

    /**
     * Source kind for data-file requests; it stays 2 unless the request sends another value.
     */
    int sourceType = 2;
    boolean drawNullColumn = false;
    /**
     * Null-column options default to off and "NULL"; the SQL EXT, filter SQL and data-file readers
     * replace them.
     */
    String nullHandleName = "NULL";

    /**
     * deleteFile is set by delete requests and also carried by export requests, with drillNum
     * before it on the wire; deleteTempFile belongs to the temp-file delete request.
     */
    String deleteFile = null;
    int drillNum = 0;
    String deleteTempFile = null;

    /**
     * Only stores its arguments; no bytes are read until run, so the connection is untouched until
     * the thread starts.
     */
    public MessageThread(Server server, IConnection socket, int requestNo) {
        this.socket = socket;
        this.server = server;
        this.requestNo = requestNo;
        // Counts this thread on the monitor. processMessage adds one more later and removes two
        // after the slave finishes or fails.
        if (Server.showMonitor)
            Server.sm.smui.vThread++;
    }

    /**
     * Test-connection header: only the database settings are sent.
     */
    private void readTestDBConnectionMessage(DataInputStream in)
                                             throws IOException {
        // Every DBInfoBasic.read call in this class passes 6612.
        dbInfo = DBInfoBasic.read(in, 6612);
        // Only a present URL is rewritten through ServerMessage.getDatabaseURL, so settings
        // without a URL pass through unchanged.
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.
                    getURLString()));
        }
    }

    private void readTestSFConnectionMessage(DataInputStream in)
                                             throws IOException {
        // Unlike the designer login, these credentials are stored without Coder.decode.
        username = IOUtil.readString(in, true);
        password = IOUtil.readString(in, true);
    }

    /**
     * Wire order: query info, server URL, session id, start row, row count, transpose flag, column
     * flags if that flag is set, then a presence flag for preprocessing data.
     */
    private void readSFQueryMessage(DataInputStream in)
                                    throws IOException {
        sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfo(in, 361);
        sfQueryInfo.setServerUrl(IOUtil.readStr(in));
        sfQueryInfo.setSessionId(IOUtil.readStr(in));
        startIndex = in.readInt();
        displayRow = in.readInt();
        transposeData = in.readBoolean();
        // Column flags follow only when transposing; otherwise transposeCol keeps its null
        // default.
        if (transposeData) {
            transposeCol = IOUtil.readBooleans(in);
        }
        // A leading boolean says whether a PreprocInfo block follows; the block is created empty
        // and then filled from the stream.
        if (in.readBoolean()) {
            tsInfo = new PreprocInfo(0);
            tsInfo.readAsStream(in, 100);
        }
    }

    /**
     * The first int selects the job. Unlike the Salesforce reader, the data job sends its start
     * row and row count after the transpose and preprocessing blocks. A job value that matches
     * neither case reads nothing more and leaves excelInfo null.
     */
    private void readExcelMessage(DataInputStream in) throws IOException {
        jobRequest = in.readInt();
        switch (jobRequest) {
        case ServerMessage.EXCEL_SLAVE_GET_DATA:
            // ExcelFileInfo.read is passed 0 here.
            excelInfo = ExcelFileInfo.read(in, 0);
            transposeData = in.readBoolean();
            if (transposeData) {
                transposeCol = IOUtil.readBooleans(in);
            }
            if (in.readBoolean()) {
                tsInfo = new PreprocInfo(0);
                tsInfo.readAsStream(in, 100);
            }
            startIndex = in.readInt();
            displayRow = in.readInt();
            break;
        case ServerMessage.EXCEL_SLAVE_GET_SHEET_NAMES:
        	// The sheet-name job sends only a path, which is wrapped in a fresh ExcelFileInfo.
        	String path = IOUtil.readString(in);
        	excelInfo = new ExcelFileInfo(path);
            break;
        }
    }

     /**
      * Starts with the same three items as readSFQueryMessage, then sends only the parameter name.
      */
     private void readSFparamMetaMessage(DataInputStream in)
                                         throws IOException {
         sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfo(in, 361);
         sfQueryInfo.setServerUrl(IOUtil.readStr(in));
         sfQueryInfo.setSessionId(IOUtil.readStr(in));
         paramName = IOUtil.readString(in, true);
     }

    private void readSOAPConnectionMessage(DataInputStream in)
                                           throws IOException {
        // SOAPQueryFileInfo reads the whole SOAP header through a VersioningDataInput wrapped
        // around this stream.
        soapInfo = SOAPQueryFileInfo.readSOAPQueryFileInfo(new VersioningDataInput(in, (short) 6612));
    }

    private void readParseWSDLMessage(DataInputStream in)
                                      throws IOException {
        // The WSDL path is stored as sent. It gets neither the drive-letter slash conversion nor
        // the working-directory mapping that readStreamMessage applies.
        infile = IOUtil.readStr(in);
    }

    /**
     * Base SQL header shared by the SQL, filter SQL and query-meta requests: database settings,
     * optional parameter set, buffer flag, transposition, start row and row count.
     */
    private void readSQLMessage(DataInputStream in) throws IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.
                    getURLString()));
        }

        // Without parameters, inParamSet is set to null explicitly.
        hasParameters = in.readBoolean();
        if (hasParameters) {
            inParamSet = QueryInParamSet.read(in, 6612);
        } else {
            inParamSet = null;
        }

        // Called only for its effect; its return value is discarded before the static
        // ConnectionBuffer size is read.
        server.getConnectionBuffer();
        // readBoolean is the left operand, so the client's flag byte is always consumed, even when
        // the buffer size is 1 or less. Swapping the operands would skip that byte in that case
        // and misalign every later field.
        useDBbuffer = in.readBoolean() && (ConnectionBuffer.getBufferSize() > 1);
        transposeData = in.readBoolean();
        // Here the column flags are read whether or not transposeData is set.
        transposeCol = IOUtil.readBooleans(in);
        startIndex = in.readInt();
        displayRow = in.readInt();
    }

    /**
     * SQLSLAVE header: the base SQL header followed by the null-column flag and its display text.
     */
    private void readSQLMessageEXT(DataInputStream in) throws IOException {
        readSQLMessage(in);
        drawNullColumn = in.readBoolean();
        nullHandleName = IOUtil.readStr(in);
    }

    /**
     * Same prefix as readSQLMessageEXT, then an optional FilterInfo and an optional PreprocInfo,
     * each behind its own boolean.
     */
    private void readFilterPPSQLMessage(DataInputStream in) throws IOException {
        readSQLMessage(in);
        drawNullColumn = in.readBoolean();
        nullHandleName = IOUtil.readStr(in);

        filterData = in.readBoolean();
        if (filterData) {
            filterInfo = FilterInfo.readAsStream(in, 100);
        }

        preProcessData = in.readBoolean();
        if (preProcessData) {
            tsInfo = new PreprocInfo(0);
            tsInfo.readAsStream(in, 100);
        }
    }

    /**
     * Data-file header with a filter block. The path is read and mapped first, then come
     * transposition, optional filter, optional preprocessing, source kind, null-column options and
     * finally the encoding.
     */
    private void readFilterDataFileMessage(DataInputStream in) throws IOException {
        readStreamMessage(in);
        transposeData = in.readBoolean();
        transposeCol = IOUtil.readBooleans(in);

        filterData = in.readBoolean();
        if (filterData) {
            filterInfo = FilterInfo.readAsStream(in, 100);
        }

        preProcessData = in.readBoolean();
        if (preProcessData) {
            tsInfo = new PreprocInfo(0);
            tsInfo.readAsStream(in, 100);
        }

        sourceType = in.readInt();

        drawNullColumn = in.readBoolean();
        nullHandleName = IOUtil.readStr(in);
        
        // The encoding is read with readStr as the final field of this header.
        encoding = IOUtil.readStr(in);
    }


    private void readDefaultFilesSlave(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
    }

    /**
     * Rebuilds an export header for the backup server in the order readExportMessage consumes it.
     * The path is sent relative, and false goes into the absolutePath slot.
     */
    private void writeExportMessage(DataOutputStream out) throws IOException {
        out.writeInt(packageLen);
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(false);
        out.writeBoolean(createHtml);
        out.writeBoolean(useSwing);
        out.writeBoolean(usePageViewer);
        out.writeBoolean(useXML);
        // deleteFile uses the writeStr/readStr pair, matching readExportMessage.
        IOUtil.writeStr(out, deleteFile);
    }

    /**
     * The output path is converted and mapped before the remaining flags are read.
     */
    private void readExportMessage(DataInputStream in) throws IOException {
        packageLen = in.readInt();
        outfile = IOUtil.readString(in, true);
        // Only paths containing a drive marker are converted: "C:\out\a.rpt" becomes
        // "C:/out/a.rpt", while "out\a.rpt" is left as it is.
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        // Mapping runs after the slash conversion, so the ERES directory prefix is compared in
        // forward-slash form.
        outfile = checkWorkingDirectory(outfile);
        absolutePath = in.readBoolean();
        createHtml = in.readBoolean();
        useSwing = in.readBoolean();
        usePageViewer = in.readBoolean();
        useXML = in.readBoolean();
        deleteFile = IOUtil.readStr(in);
    }

    /**
     * Mirror of readPageViewerHTMLMessage: relative path, false for absolutePath, then useSwing.
     */
    private void writePageViewerHTMLMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(false);
        out.writeBoolean(useSwing);
    }

    private void readPageViewerHTMLMessage(DataInputStream in) throws IOException {
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        absolutePath = in.readBoolean();
        useSwing = in.readBoolean();
    }

    /**
     * Mirror of readChartExportMessage; viewerType travels as a short, so only its low 16 bits
     * survive the round trip.
     */
    private void writeChartExportMessage(DataOutputStream out) throws IOException {
        out.writeInt(packageLen);
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(false);
        out.writeBoolean(createHtml);
        out.writeShort(viewerType);
        out.writeBoolean(useSwing);
        out.writeBoolean(useXML);
    }

    /**
     * Same path handling as readExportMessage. Here viewerType is read as a short after
     * createHtml, and there is no usePageViewer and no delete file.
     */
    private void readChartExportMessage(DataInputStream in) throws IOException {
        packageLen = in.readInt();
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        absolutePath = in.readBoolean();
        createHtml = in.readBoolean();
        viewerType = in.readShort();
        useSwing = in.readBoolean();
        useXML = in.readBoolean();
    }

    /**
     * Reads the bean names and the method, then a count of type/value string pairs, converting
     * each pair at once with EJBUtil.getRuntimeInputValue. paramTypes and values are local and
     * dropped afterwards; only param is kept.
     */
    private void readEJBInfoMessage(DataInputStream in) throws IOException {
        jndiName = IOUtil.readString(in, true);
        homeName = IOUtil.readString(in, true);
        remoteName = IOUtil.readString(in, true);
        selectedMethodName = IOUtil.readString(in, true);

        // A count of 0 gives an empty param array. A negative count makes the array allocation
        // throw, which processMessage treats as a read failure.
        int size = in.readInt();
        String[] paramTypes = new String[size];
        String[] values = new String[size];
        param = new Object[size];

        for (int i = 0; i < size; i++) {
            paramTypes[i] = IOUtil.readString(in, true);
            values[i] = IOUtil.readString(in, true);
            param[i] = EJBUtil.getRuntimeInputValue(paramTypes[i], values[i]);
        }

        int envsize = in.readInt();
        // The environment table is only created for a positive count; a duplicate key keeps the
        // last value sent.
        if (envsize > 0) {
            environment = new Hashtable<String, String>();
            for (int i = 0; i < envsize; i++) {
                String key = IOUtil.readString(in, true);
                String val = IOUtil.readString(in, true);
                environment.put(key, val);
            }
        }
    }


    private void readEJBRemoteNameMessage(DataInputStream in) throws IOException {
        remoteName = IOUtil.readString(in, true);
    }

    private void readEJBHomeNameMessage(DataInputStream in) throws IOException {
        homeName = IOUtil.readString(in, true);
    }


    /**
     * Order: XML file, verify type as an int, then the external file; neither path is converted or
     * mapped.
     */
    private void readXMLVerifyMessage(DataInputStream in) throws IOException {
        xmlFile = IOUtil.readString(in, true);
        verifyType = in.readInt();
        externalFile = IOUtil.readString(in, true);
    }




    /**
     * Replay form of readStreamMessage: only the path, made relative.
     */
    private void writeStreamMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(infile));
    }

    /**
     * Shared path reader for stream-like requests: drive-letter paths get forward slashes, then
     * checkWorkingDirectory maps them.
     */
    private void readStreamMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }
        infile = checkWorkingDirectory(infile);
    }

    /**
     * The address sent in the request replaces the one taken from the servlet connection, and it
     * is the address ERESLog receives.
     */
    private void readReleaseFileByMachineMessage(DataInputStream in)
            throws IOException {
        remoteAddr = IOUtil.readString(in, true);
    }


    /**
     * The address sent in the request replaces remoteAddr unless the connection is a servlet
     * connection whose own address contains "OrgUserToken". For other connections the || returns
     * before remoteAddr is examined.
     */
    private void readFileLockMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        String remoteAddress = IOUtil.readString(in, true);
        fileLockOption = in.readInt();
        if (!(socket instanceof ServletServerConnection) || remoteAddr.indexOf("OrgUserToken") < 0) {
            remoteAddr = remoteAddress;
        }
    }

    /**
     * The path is converted with the helper below but not passed through checkWorkingDirectory;
     * getData is the flag that follows.
     */
    private void readStreamDataMessage(DataInputStream in) throws IOException {
        infile = replaceBackSlashesBySlashes(IOUtil.readString(in, true));
        getData = in.readBoolean();
    }

    /**
     * Null-safe form of the drive-letter conversion that other readers write inline; a null input
     * is returned as null.
     */
    private String replaceBackSlashesBySlashes(String input) {
    	if (input != null && input.indexOf(":\\") > -1) {
            return input.replace('\\', '/');
        } else {
        	return input;
        }
    }

    /**
     * View-pages header. The layout branches on jobRequest, so every field read before it is
     * common to all jobs.
     */
    private void readViewPagesMessage(DataInputStream in) throws IOException {
        try {
            infile = IOUtil.readString(in, true);

            // A length of 0 or less sends no bytes and leaves reportData null.
            int count = in.readInt();
            if (count > 0) {
                reportData = new byte[count];
                in.readFully(reportData);
            }

            // infile is converted but not mapped through checkWorkingDirectory, and the same holds
            // for outfile below.
            if (infile.indexOf(":\\") > -1) {
                infile = infile.replace('\\', '/');
            }
            boolean hasSecurity = in.readBoolean();
            // Reset first, so an absent security block leaves username null.
            username = null;
            if (hasSecurity) {
                username = IOUtil.readString(in, true);
            }

            outfile = IOUtil.readString(in, true);
            if (outfile.indexOf(":\\") > -1) {
                outfile = outfile.replace('\\', '/');
            }

            // rootFile is read for every job, including the file-name job that returns just after.
            rootFile = IOUtil.readString(in, true);

            jobRequest = in.readInt();
            // A file-name job stops after the sort flag; params, ordering, columns and bufferTime
            // keep their defaults.
            if (jobRequest == CreateViewPagesSlave.GETFILENAME) {
                doSorting = in.readBoolean();
                return;
            }

            // Each parameter slot has a presence flag, then a list flag. Lists carry a count of
            // strings and single values one string, all parsed by DataType.read. Example: true, 2,
            // then [true, false, "5"] and [false] gives param = {DataType.read("5"), null}.
            if (in.readBoolean()) {
                // The slot count is an int, so a negative value throws and becomes a read failure.
                param = new Object[in.readInt()];
                for (int i = 0; i < param.length; ++i) {
                    if (in.readBoolean()) {
                        if (in.readBoolean()) {
                            Vector<Object> vec = new Vector<Object>();
                            int size = in.readInt();
                            for (int j = 0; j < size; ++j) {
                                vec.addElement(DataType.read(IOUtil.readString(
                                        in, true)));
                            }
                            param[i] = vec;
                        } else {
                            param[i] = DataType.read(IOUtil.readString(in, true));
                        }
                    } else {
                        param[i] = null;
                    }
                }
            } else param = null;

            // Order comes first, then a counted int mapping, then a counted list of column names,
            // each followed by its ascending flag.
            order = in.readInt();
            mapping = new int[in.readInt()];
            for (int i = 0; i < mapping.length; i++) {
                mapping[i] = in.readInt();
            }
            columnNames = new String[in.readInt()];
            // isAsc is sized from the column count, so both arrays share one index.
            isAsc = new boolean[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = IOUtil.readString(in, true);
                isAsc[i] = in.readBoolean();
            }
            // Only the export job sends export type, file, page flags, target, servlet and server
            // address; other jobs keep the field defaults.
            if (jobRequest == CreateViewPagesSlave.EXPORTFILE) {
                exportType = in.readInt();
                exportfile = IOUtil.readString(in, true);
                if (exportfile.indexOf(":\\") > -1) {
                    exportfile = exportfile.replace('\\', '/');
                }
                isMultiPageUsed = in.readBoolean();
                paginatedSinglePage = in.readBoolean();
                exportTarget = in.readBoolean();
                exportServlet = IOUtil.readString(in, true);
                isDynamicExport = in.readBoolean();
                serverName = IOUtil.readString(in, true);
                serverPort = in.readInt();
                servletDirectory = IOUtil.readString(in, true);
            }
            // bufferTime is the last field for every job except the file-name job.
            bufferTime = in.readLong();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.toString());
        }
    }


    /**
     * Template header: the path is converted only, then a length-prefixed chart image follows,
     * which LoadChart parses into chart.
     */
    private void readXMLTemplateMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }

        int len = in.readInt();
        byte[] indata = new byte[len];
        // Reads exactly len bytes; a shorter stream throws EOFException before LoadChart runs.
        in.readFully(indata, 0, len);

        // LoadChart is handed a Frame whose native peer is created with addNotify and released
        // with removeNotify once loading returns.
        Frame frame = new Frame();
        frame.addNotify();
        LoadChart load = new LoadChart();
        chart = load.load(frame,
                          new DataInputStream(new ByteArrayInputStream(indata)),
                          false, null);
        frame.removeNotify();
    }

    /**
     * Only the package length is sent.
     */
    private void readXMLReportDataMessage(DataInputStream in) throws IOException {
        packageLen = in.readInt();
    }


     /**
      * Same header as a data-file request, followed by the XML query description.
      */
     private void readXMLDataParserMessage(DataInputStream in) throws IOException {
         readDataFileMessage(in);

         xmlFileQueryInfo = XMLFileQueryInfo.read(in);
     }

     /**
      * Data sheet description, then its own start row and row count, stored apart from startIndex
      * and displayRow.
      */
     private void readXMLDataSheetMessage(DataInputStream in) throws IOException {
         xmlDataSheetInfo = XMLFileQueryInfo.read(in);
         xmlStartIndex = in.readInt();
         xmlDisplayRow = in.readInt();
     }

    /**
     * Only the chart format is sent.
     */
    private void readCreateChartMessage(DataInputStream in) throws IOException {
        format = in.readInt();
    }


    /**
     * Data-file header: mapped path, transposition with column flags always read, optional
     * preprocessing, source kind, null-column options, then the encoding last. It has no filter
     * block, unlike readFilterDataFileMessage.
     */
    private void readDataFileMessage(DataInputStream in) throws IOException {
        readStreamMessage(in);

        transposeData = in.readBoolean();
        transposeCol = IOUtil.readBooleans(in);

        preProcessData = in.readBoolean();
        if (preProcessData) {
            tsInfo = new PreprocInfo(0);
            tsInfo.readAsStream(in, 100);
        }

        sourceType = in.readInt();

        drawNullColumn = in.readBoolean();
        nullHandleName = IOUtil.readStr(in);

    	encoding = IOUtil.readStr(in);
    }

    /**
     * Mirror of readImgExportMessage; in this layout quality comes before the false absolutePath
     * slot.
     */
    private void writeImgExportMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeInt(quality);
        out.writeBoolean(false);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(format);
        out.writeBoolean(usedURL);
    }

    private void readImgExportMessage(DataInputStream in) throws IOException {
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        // Image quality is an int read right after the mapped path.
        quality = in.readInt();
        absolutePath = in.readBoolean();
        width = in.readInt();
        height = in.readInt();
        format = in.readInt();
        usedURL = in.readBoolean();
    }

    /**
     * Mirror of readChtExportMessage, ending with the flash frame count as an int and the rate as
     * a float.
     */
    private void writeChtExportMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(false);
        out.writeInt(format);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(flashFrameCount);
        out.writeFloat(flashFrameRate);
    }

    private void readChtExportMessage(DataInputStream in) throws IOException {
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        absolutePath = in.readBoolean();
        format = in.readInt();
        width = in.readInt();
        height = in.readInt();
        flashFrameCount = in.readInt();
        flashFrameRate = in.readFloat();
    }

    /**
     * Three flags come first; credentials follow only for a login that is not from the organizer.
     */
    private void readDesignMessage(DataInputStream in) throws IOException {
        blogin = in.readBoolean();
        isOrganizer = in.readBoolean();
        isFromQbDesigner = in.readBoolean();
        if (blogin) {
            // An organizer login reads no more bytes and gets a fixed user name with an empty
            // password; without a login, both stay null.
            if (!isOrganizer) {
                // Both strings pass through Coder.decode with 7004, the same call the DB readers
                // use for names and queries.
                username = Coder.decode(IOUtil.readString(in, true),
                                        7004);
                password = Coder.decode(IOUtil.readString(in, true),
                                        7004);
            } else {
                username = "Organizer User";
                password = "";
            }
        }
    }

    /**
     * Listing header: the path is converted but not mapped. Then come the timestamp and directory
     * flags, the go-up flag (with a default directory only when going up is disabled), and a
     * counted list of extensions.
     */
    private void readURLMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }

        readLastModifiedTime = in.readBoolean();
        includeDir = in.readBoolean();

        isGoUpEnabled = in.readBoolean();
        if (!isGoUpEnabled) {
            defaultDir = IOUtil.readString(in, true);
        }
        int size = in.readInt();
        // validExtension is allocated even for a count of 0, so it is never null after this
        // reader.
        validExtension = new String[size];
        for (int i = 0; i < size; i++) {
            validExtension[i] = IOUtil.readString(in, true);
        }
    }

    /**
     * These requests send no header after the type.
     */
    private void readUserLanguageMessage(DataInputStream in) throws IOException {
    }

    private void readGetOSNameMessage(DataInputStream in) throws IOException {
    }

    /**
     * Mirror of readRenameMessage, with both paths made relative.
     */
    private void writeRenameMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(infile));
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
    }

    /**
     * Both paths are read and converted first, then both are mapped; the wire order is source,
     * then target.
     */
    private void readRenameMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        infile = checkWorkingDirectory(infile);
        outfile = checkWorkingDirectory(outfile);
    }

    /**
     * Mirror of readExportBarcodeMessage; font and colours use IOUtil's own encodings.
     */
    private void writeExportBarcodeMessage(DataOutputStream out)
            throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(barcodeFileName));
        IOUtil.writeString(out, codeText);
        out.writeInt(barType);
        out.writeInt(barWidth);
        out.writeInt(barHeight);
        out.writeInt(barcodeLMargin);
        IOUtil.writeFont(out, barFont);
        IOUtil.writeColor(out, barBgColor);
        IOUtil.writeColor(out, barFColor);
    }

    /**
     * The barcode path is mapped without the drive-letter slash conversion that the other path
     * readers apply.
     */
    private void readExportBarcodeMessage(DataInputStream in) throws IOException {
        barcodeFileName = IOUtil.readString(in, true);
        barcodeFileName = checkWorkingDirectory(barcodeFileName);
        codeText = IOUtil.readString(in, true);
        barType = in.readInt();
        barWidth = in.readInt();
        barHeight = in.readInt();
        barcodeLMargin = in.readInt();
        barFont = IOUtil.readFont(in);
        barBgColor = IOUtil.readColor(in);
        barFColor = IOUtil.readColor(in);
    }

    /**
     * Replay layout: source path, target path, search text, replacement text, matching
     * readReplaceMessage.
     */
    private void writeReplaceMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(infile));
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        IOUtil.writeString(out, oldStr);
        IOUtil.writeString(out, newStr);
    }

    private void readReplaceMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        infile = checkWorkingDirectory(infile);
        outfile = checkWorkingDirectory(outfile);
        oldStr = IOUtil.readString(in, true);
        newStr = IOUtil.readString(in, true);
    }

    /**
     * drillNum comes before the path, matching readDeleteFileName.
     */
    private void writeDeleteFileName(DataOutputStream out) throws IOException {
        out.writeInt(drillNum);
        IOUtil.writeString(out, IOUtil.toRelativePath(deleteFile));
    }

    /**
     * The path to delete is mapped through checkWorkingDirectory; getDetailsInfo later reports it
     * as DELETE FILE.
     */
    private void readDeleteFileName(DataInputStream in) throws IOException {
        drillNum = in.readInt();
        deleteFile = IOUtil.readString(in, true);
        deleteFile = checkWorkingDirectory(deleteFile);
    }

    private void writeDeleteTempFileName(DataOutputStream out) throws
            IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(deleteTempFile));
    }

    /**
     * Temporary file path, mapped like the others but not converted.
     */
    private void readDeleteTempFileName(DataInputStream in) throws IOException {
        deleteTempFile = IOUtil.readString(in, true);
        deleteTempFile = checkWorkingDirectory(deleteTempFile);
    }

     /**
      * Serves both the first-value and distinct requests: database settings, then table and column
      * names through Coder.decode.
      */
     private void readDBdistinctMessage(DataInputStream in)
             throws
             IOException {
         dbInfo = DBInfoBasic.read(in, 6612);
         if (dbInfo.getURLString() != null) {
             dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.
                     getURLString()));
         }
 		tableName = Coder.decode(IOUtil.readString(in, true), 7004);
         columnName = Coder.decode(IOUtil.readString(in, true), 7004);
     }

     private void readPrepareSQLMessage(DataInputStream in) throws IOException {
         dbInfo = DBInfoBasic.read(in, 6612);
         if (dbInfo.getURLString() != null) {
             dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
         }
 		// The query uses readLongString, as every query reader in this class does, and is decoded;
 		// isDefaultValue follows.
 		query = Coder.decode(IOUtil.readLongString(in), 7004);
         isDefaultValue = in.readBoolean();
     }

     /**
      * Shares the prepared-SQL layout but ends with an int defaultValue instead of a boolean.
      */
     private void readSQLSELECTMessage(DataInputStream in) throws IOException {
         dbInfo = DBInfoBasic.read(in, 6612);
         if (dbInfo.getURLString() != null) {
             dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
         }
 		query = Coder.decode(IOUtil.readLongString(in), 7004);

         defaultValue = in.readInt();
     }

    /**
     * Database settings followed by one decoded parameter name.
     */
    private void readDBparamMetaMessage(DataInputStream in)
            throws
            IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
        }
      	paramName = Coder.decode(IOUtil.readString(in, true), 7004);
    }

    /**
     * Database settings, the decoded function, then the decoded table names.
     */
    private void readDBparamFunctionMetaMessage(DataInputStream in)
            throws
            IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
        }
 		paramFunction = Coder.decode(IOUtil.readString(in, true), 7004);
        tableNames = Coder.decode(IOUtil.readString(in, true), 7004);
    }

    /**
     * Only database settings are sent.
     */
    private void readDBparamTypeMessage(DataInputStream in) throws IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
        }
    }

     /**
      * Query metadata uses the base SQL header without the null-column options that SQLSLAVE
      * appends.
      */
     private void readDBqueryMetaMessage(DataInputStream in) throws IOException {
     	readSQLMessage(in);
     }

     /**
      * The path arrives through Coder.decode and is converted but not mapped. Parameters use
      * QueryInParamSet.read with 6602, as readClassFileMessage does, whereas readSQLMessage and
      * readTableSQLMessage pass 6612.
      */
     private void readDataFileMetaMessage(DataInputStream in) throws IOException {
         infile = Coder.decode(IOUtil.readString(in, true), 7004);
         if (infile.indexOf(":\\") > -1) {
             infile = infile.replace('\\', '/');
         }

         transposeData = in.readBoolean();
         transposeCol = IOUtil.readBooleans(in);

         sourceType = in.readInt();

         boolean hasParam = in.readBoolean();
         if (hasParam) {
             inParamSet = QueryInParamSet.read(in, 6602);
         } else {
             inParamSet = null;
         }
     }

     /**
      * The first boolean picks one of two forms: a JNDI name with an environment table, or URL,
      * driver, user and password. Either way, dataBuffer is replaced by a new DataBuffer sized
      * from ConnectionBuffer.
      */
     private void readDatabaseConnectionMessage(DataInputStream in) throws Exception {
         boolean useJNDIDataSource = in.readBoolean();
         if (useJNDIDataSource) {
             String JNDIName = Coder.decode(IOUtil.readString(in, true),
                                            7004);

             Hashtable<String, String> env = new Hashtable<String, String>();
             int size = in.readInt();
             for (int i = 0; i < size; i++) {
                 // Environment keys and values use the one-argument Coder.decode, unlike the JNDI
                 // name above.
                 String key = Coder.decode(IOUtil.readString(in, true));
                 String value = Coder.decode(IOUtil.readString(in, true));
                 // Pairs with a null or empty value are read but dropped, so the stream stays
                 // aligned.
                 if (value != null && !value.equals("")) {
                     env.put(key, value);
                 }
             }
             server.getConnectionBuffer();
             // Built from the JNDI name, an empty string and the filtered environment.
             dataBuffer = new DataBuffer(ConnectionBuffer.getBufferSize(),
                                         new DBInfoBasic(JNDIName, "", env));
         } else {
             String url = Coder.decode(IOUtil.readString(in, true),
                                       7004);
             String driver = Coder.decode(IOUtil.readString(in, true),
                                       7004);
             String userName = Coder.decode(IOUtil.readString(in, true),
                                            7004);
             String password = Coder.decode(IOUtil.readString(in, true),
                                            7004);

             // Only the URL is rewritten through getDatabaseURL; the other settings are used as
             // decoded.
             url = ServerMessage.getDatabaseURL(url);
             server.getConnectionBuffer();
             dataBuffer = new DataBuffer(ConnectionBuffer.getBufferSize(),
                                         new DBInfoBasic(url, driver,
                                                         userName, password,
                                                         ""));
         }
     }

     /**
      * Row index first, then the schedule.
      */
     private void readSchModifySchedule(DataInputStream in) throws Exception {
         rowIndex = in.readInt();
         scheduleObject = ScheduleObject.read(in, 148);
     }

     /**
      * Used for both add and delete requests, which send only a schedule.
      */
     private void readSchAddSchedule(DataInputStream in) throws Exception {
         scheduleObject = ScheduleObject.read(in, 148);
     }

    /**
     * Connection header, then a counted list of table types, the URL flag and the format.
     */
    private void readTableListMessage(DataInputStream in) throws Exception {
        readDatabaseConnectionMessage(in);

        int size = in.readInt();
        tableType = new String[size];
        for (int i = 0; i < size; i++) {
            tableType[i] = IOUtil.readString(in, true);
        }

        usedURL = in.readBoolean();
        format = in.readInt();
    }

    /**
     * Connection header, the table name as sent, and a boolean stored in preProcessData.
     */
    private void readTableInfoMessage(DataInputStream in) throws Exception {
        readDatabaseConnectionMessage(in);

        tableName = IOUtil.readString(in, true);
        preProcessData = in.readBoolean();
    }

    /**
     * Connection header, the query as a long string without Coder.decode, paging values and
     * package length, then an optional parameter set.
     */
    private void readTableSQLMessage(DataInputStream in) throws Exception {
        readDatabaseConnectionMessage(in);
        query = IOUtil.readLongString(in);

        startIndex = in.readInt();
        displayRow = in.readInt();
        packageLen = in.readInt();

        boolean paramExists = in.readBoolean();
        if (paramExists) {
            inParamSet = QueryInParamSet.read(in, 6612);
        } else {
            inParamSet = null;
        }
    }

    /**
     * Here the format is read before the table name.
     */
    private void readForeignKeyMessage(DataInputStream in) throws Exception {
        readDatabaseConnectionMessage(in);

        format = in.readInt();

        tableName = IOUtil.readString(in, true);
    }

    /**
     * Replay layout of readCopyFileMessage: source then target, both relative.
     */
    private void writeCopyFileMessage(DataOutputStream out) throws Exception {
        IOUtil.writeString(out, IOUtil.toRelativePath(infile));
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
    }

    /**
     * Reads and converts both paths before mapping either.
     */
    private void readCopyFileMessage(DataInputStream in) throws Exception {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        infile = checkWorkingDirectory(infile);
        outfile = checkWorkingDirectory(outfile);
    }



    /**
     * Replay layout: relative output path, then the transpose flag.
     */
    private void writeOutputStreamInitializeMessage(DataOutputStream out)
            throws
            Exception {
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(transposeData);
    }


    /**
     * Format first, then three strings read with readStr; none of the paths are converted or
     * mapped.
     */
    private void readCreatePakMessage(DataInputStream in) throws Exception {
        format = in.readInt();
        infile = IOUtil.readStr(in);
        username = IOUtil.readStr(in);
        outfile = IOUtil.readStr(in);
    }


    /**
     * Entries follow only for jobs 2 and 3; other jobs leave pakEntries null.
     */
    private void readUnpakMessage(DataInputStream in) throws Exception {
        jobRequest = in.readInt();
        format = in.readInt();
        infile = IOUtil.readStr(in);

        if (jobRequest == 2 || jobRequest == 3) {
            // A count of 0 gives an empty array; each entry is read by PakEntry.readPakEntry in
            // order.
            int count = in.readInt();
            pakEntries = new PakEntry[count];
            for (int i = 0; i < count; ++i) {
                pakEntries[i] = PakEntry.readPakEntry(in);
            }
        }
    }

    /**
     * The output path is converted and mapped, then the transpose flag follows.
     */
    private void readOutputStreamInitializeMessage(DataInputStream in)
            throws
            Exception {
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        // transposeData is the only field after the path, and replay sends it back in the same
        // position.
        transposeData = in.readBoolean();
    }

    /**
     * Replay layout for a write chunk: relative path, then package length.
     */
    private void writeOuputStreamWriteMessage(DataOutputStream out) throws
            Exception {
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeInt(packageLen);
    }

    private void readOutputStreamWriteMessage(DataInputStream in) throws
            Exception {
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        packageLen = in.readInt();
    }

    /**
     * A close request carries only the relative path.
     */
    private void writeOutputStreamCloseMessage(DataOutputStream out) throws
            Exception {
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
    }

    private void readOutputStreamCloseMessage(DataInputStream in) throws
            Exception {
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
    }

    /**
     * Package length and class file name come first, and infile is neither converted nor mapped.
     * The remaining block is sent only when moreinfo is true.
     */
    private void readClassFileMessage(DataInputStream in) throws Exception {
        packageLen = in.readInt();
        infile = IOUtil.readString(in, true);
        // moreinfo is local and not kept after this reader.
        boolean moreinfo = in.readBoolean();
        if(moreinfo) {
          transposeData = in.readBoolean();
          transposeCol = IOUtil.readBooleans(in);

          filterData = in.readBoolean();
          if (filterData) {
              filterInfo = FilterInfo.readAsStream(in, 100);
          }

          preProcessData = in.readBoolean();
          if (preProcessData) {
              tsInfo = new PreprocInfo(0);
              tsInfo.readAsStream(in, 100);
          }

          width = in.readInt();
          height = in.readInt();
          // Parameters here use 6602, like readDataFileMetaMessage.
          boolean hasParamSet = in.readBoolean();
          if (hasParamSet) {
              inParamSet = QueryInParamSet.read(in, 6602);
          } else {
              inParamSet = null;
          }
        }
    }

    /**
     * Thread entry point; all work happens in processMessage on this thread.
     */
    public void run() {
        processMessage();
    }

    /**
     * Reads and routes the request, runs the slave and logs, then replays file-changing requests
     * to the backup server. A read failure ends the method early; a slave failure is logged, but
     * the replay step still runs.
     */
    void processMessage() {
        boolean writeToERESLog = true;
        byte[] requestByteArray = null;
        byte[] responseByteArray = null;
        int process = -1;
        // Passed to ERESLog for general entries; saved-file and registry entries pass 5 instead.
        int product = 13;
        try {
            // Servlet connections supply the user name and peer address before any byte is read;
            // readFileLockMessage and the log entries rely on them.
            if (socket instanceof ServletServerConnection) {
                orgUserName = ((ServletServerConnection) socket).getUserName();
                remoteAddr = ((ServletServerConnection) socket).getPeerAddress();
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The request type is always the first short.
            slaveType = in.readShort();

            boolean b = false;
            // These types carry a fromLoadBalancer boolean right after the type, and b records
            // that so a relayed request can write the flag again. The replay list below is this
            // list without FILELOCK_SLAVE.
            if (slaveType == ServerMessage.CHARTEXPORTSLAVE ||
                slaveType == ServerMessage.CHTEXPORTSLAVE ||
                slaveType == ServerMessage.COPYFILE_SLAVE ||
                slaveType == ServerMessage.DATAREGISTRY_SLAVE ||
                slaveType == ServerMessage.DELETESLAVE ||
                slaveType == ServerMessage.DELETETEMPFILESLAVE ||
                slaveType == ServerMessage.EXPORTSLAVE ||
                slaveType == ServerMessage.EXPORTBARCODE_SLAVE ||
                slaveType == ServerMessage.IMGEXPORTSLAVE ||
                slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_INITIALIZE ||
                slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_WRITE ||
                slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_CLOSE ||
                slaveType == ServerMessage.PAGEVIEWERHTMLSLAVE ||
                slaveType == ServerMessage.RELEASEFILE_SLAVE ||
                slaveType == ServerMessage.FILELOCK_SLAVE ||
                slaveType == ServerMessage.RENAME_SLAVE ||
                slaveType == ServerMessage.REPLACE_SLAVE ||
                slaveType == ServerMessage.STREAM_SLAVE ||
                slaveType == ServerMessage.XMLREPORT_SLAVE
                ) {
                fromLoadBalancer = in.readBoolean();
                b = true;
            }

            // hand the request over to the load balancer and relay its reply
            if (!ServerMessage.isLoadBalancer && !fromLoadBalancer && (
                    slaveType == ServerMessage.CHARTEXPORTSLAVE ||
                    slaveType == ServerMessage.CHTEXPORTSLAVE ||
                    slaveType == ServerMessage.COPYFILE_SLAVE ||
                    slaveType == ServerMessage.CREATE_CHART_SLAVE ||
                    slaveType == ServerMessage.LOADVIEWPAGESLAVE ||
                    slaveType == ServerMessage.LOADVIEWPAGEEXPORTSLAVE ||
                    slaveType == ServerMessage.DELETESLAVE ||
                    slaveType == ServerMessage.DELETETEMPFILESLAVE ||
                    slaveType == ServerMessage.FILEINFO_SLAVE ||
                    slaveType == ServerMessage.PAGEVIEWER_FILEINFO_SLAVE ||
                    slaveType == ServerMessage.FILEINFO_ROOT_SLAVE ||
                    slaveType == ServerMessage.IMGEXPORTSLAVE ||
                    slaveType == ServerMessage.PAGEVIEWERHTMLSLAVE ||
                    slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_INITIALIZE ||
                    slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_WRITE ||
                    slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_CLOSE ||
                    slaveType == ServerMessage.RELEASEFILE_SLAVE ||
                    slaveType == ServerMessage.FILELOCK_SLAVE ||
                    slaveType == ServerMessage.RENAME_SLAVE ||
                    slaveType == ServerMessage.REPLACE_SLAVE ||
                    slaveType == ServerMessage.SERVERDIRECTORY_SLAVE ||
                    slaveType == ServerMessage.STREAM_SLAVE ||
                    slaveType == ServerMessage.STREAM_READONLY_SLAVE ||
                    slaveType == ServerMessage.PAGEVIEWER_STREAM_SLAVE ||
                    slaveType == ServerMessage.URL_SLAVE ||
                    slaveType == ServerMessage.XMLCHART_SLAVE ||
                    slaveType == ServerMessage.XMLFONTMAPPING_SLAVE ||
                    slaveType == ServerMessage.XMLGLOBALFORMAT_SLAVE ||
                    slaveType == ServerMessage.XMLREPORT_SLAVE ||
                    slaveType == ServerMessage.XMLTEMPLATE_SLAVE ||
                    slaveType == ServerMessage.XMLDATASHEET_SLAVE ||
                    slaveType == ServerMessage.XMLVERIFY_SLAVE ||
                    slaveType == ServerMessage.XMLDATAPARSER_SLAVE ||
                    slaveType == ServerMessage.DATAREGISTRY_SLAVE ||
                    slaveType == ServerMessage.DATAFILE_SLAVE ||
                    slaveType == ServerMessage.FILTER_DATAFILE_SLAVE ||
                    slaveType == ServerMessage.EXPORTBARCODE_SLAVE ||
                    slaveType == ServerMessage.WORKINGDIRECTORY_SLAVE ||
                    slaveType == ServerMessage.EXPORTSLAVE ||
                    slaveType == ServerMessage.DESIGNERSLAVE ||
                    slaveType == ServerMessage.DATAFILEMETA_SLAVE
                    )) {
            	// Relay path. Host and port are captured before connecting so the failover check
            	// below can tell whether another thread has already moved ServerMessage to a new
            	// host.
            	IConnection con = null;
            	String host = ServerMessage.serverHost;
            	int port = ServerMessage.portNumber;
            	try {
            		// A failed connect is retried once after 5 seconds before failover is
            		// considered.
            		con = new ServletConnection(host, port, remoteAddr);
            	} catch (IOException ex) {
            		try {
            			Thread.sleep(5000);
            			con = new ServletConnection(host, port, remoteAddr);
            		} catch (IOException e) {
            			// Only one thread at a time may change the static host settings.
            			synchronized (ServerMessage.class) {
            				// another thread has already failed over from this host: use the current one
            				if (ServerMessage.isLoadBalancer || !host.equals(ServerMessage.serverHost) || port != ServerMessage.portNumber) {
            					// If this server has itself become the load balancer, con stays
            					// null and the request falls through to local handling.
            					if (!ServerMessage.isLoadBalancer)
            						con = new ServletConnection(ServerMessage.serverHost, ServerMessage.
            								portNumber, remoteAddr);
            				} else {
            					// Records when the relay host was found down.
            					ServerMessage.downTime = System.currentTimeMillis();

            					// On a backup server, this server takes over as load balancer,
            					// points serverHost and portNumber at the backup settings and
            					// clears them. con stays null, so the request is served locally.
            					if (ServerMessage.isBackupServer) {
            						ServerMessage.isLoadBalancer = true;

            						ServerMessage.serverHost = ServerMessage.backupServer;
            						ServerMessage.portNumber = ServerMessage.backupPort;

            						ServerMessage.isBackupServer = false;
            						ServerMessage.backupServer = "";
            						ServerMessage.backupPort = 8080;
            					} else {
            						// Otherwise the backup becomes the relay host and the backup
            						// settings are cleared. If this connection also fails, the
            						// IOException reaches the outer handler and the request ends
            						// as a read failure.
            						ServerMessage.serverHost = ServerMessage.backupServer;
            						ServerMessage.portNumber = ServerMessage.backupPort;

            						ServerMessage.backupServer = "";
            						ServerMessage.backupPort = 8080;

            						con = new ServletConnection(ServerMessage.serverHost, ServerMessage.
            								portNumber, remoteAddr);
            					}
            				}
            			}
            		}
            	}

            	// The remaining request bytes are buffered to end of stream and sent again behind
            	// the type (plus a false flag if b is set); the reply is then copied to the client
            	// unchanged.
            	if (con != null) {
            		ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
            		DataOutputStream dout = new DataOutputStream(con.getOutputStream());
            		// Reads byte by byte until -1, so the request body ends only when the client's
            		// stream ends.
            		int c = in.read();
            		while (c != -1) {
            			bytestream.write(c);
            			c = in.read();
            		}
            		bytestream.close();
            		requestByteArray = bytestream.toByteArray();
            		dout.writeShort(slaveType);
            		if (b)
            			dout.writeBoolean(false);
            		dout.write(requestByteArray);
            		dout.flush();
            		// The request stream is closed before the reply is read.
            		dout.close();

            		DataInputStream din = new DataInputStream(con.getInputStream());
            		ByteArrayOutputStream bytestream2 = new ByteArrayOutputStream(2048);
            		c = din.read();
            		while (c != -1) {
            			bytestream2.write(c);
            			c = din.read();
            		}
            		din.close();
            		bytestream2.close();
            		responseByteArray = bytestream2.toByteArray();

            		OutputStream out = socket.getOutputStream();
            		out.write(responseByteArray);
            		// The client stream is closed once the reply has been relayed.
            		out.flush();
            		out.close();

            		// Relayed requests skip parsing, the slave, logging and backup replay.
            		return;
            	}
            }

            // Parses the header for the type; any type without a case here is rejected before a
            // slave is created.
            switch (slaveType) {
            case ServerMessage.EXPORTSLAVE:
                readExportMessage(in);
                break;
            case ServerMessage.OUTPUTSTREAM_SLAVE_INITIALIZE:
                readOutputStreamInitializeMessage(in);
                break;
            case ServerMessage.OUTPUTSTREAM_SLAVE_WRITE:
                readOutputStreamWriteMessage(in);
                break;
            case ServerMessage.OUTPUTSTREAM_SLAVE_CLOSE:
                readOutputStreamCloseMessage(in);
                break;
            case ServerMessage.DEFAULT_FILES_SLAVE:
                readDefaultFilesSlave(in);
                break;
            case ServerMessage.TEST_SF_CONNECTION:
                readTestSFConnectionMessage(in);
                break;
            case ServerMessage.SF_QUERY_SLAVE:
                readSFQueryMessage(in);
                break;
            case ServerMessage.SFPARAMMETA_SLAVE:
                readSFparamMetaMessage(in);
                break;
            case ServerMessage.EXCEL_SLAVE:
                readExcelMessage(in);
                break;
            // The first-value and distinct requests share one header layout.
            case ServerMessage.DBFIRSTVALUE_SLAVE:
                readDBdistinctMessage(in);
                break;
            case ServerMessage.DBDISTINCT_SLAVE:
                readDBdistinctMessage(in);
                break;
            case ServerMessage.SQL_SELECT_SLAVE:
                readSQLSELECTMessage(in);
                break;
            case ServerMessage.PREPARE_SQL_SLAVE:
                readPrepareSQLMessage(in);
                break;
            case ServerMessage.DBPARAMMETA_SLAVE:
                readDBparamMetaMessage(in);
                break;
            case ServerMessage.DBPARAMFUNCTIONMETA_SLAVE:
                readDBparamFunctionMetaMessage(in);
                break;
            case ServerMessage.PAGEVIEWERHTMLSLAVE:
                readPageViewerHTMLMessage(in);
                break;
            case ServerMessage.STREAM_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.PAGEVIEWER_STREAM_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.LOADVIEWPAGESLAVE:
                readViewPagesMessage(in);
                break;
            case ServerMessage.LOADVIEWPAGEEXPORTSLAVE:
                readViewPagesMessage(in);
                break;
            case ServerMessage.CHARTEXPORTSLAVE:
                readChartExportMessage(in);
                break;
            case ServerMessage.CREATE_CHART_SLAVE:
                readCreateChartMessage(in);
                break;
            case ServerMessage.DBQUERYMETA_SLAVE:
                readDBqueryMetaMessage(in);
                break;
            case ServerMessage.DATAREGISTRY_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.REPLACE_SLAVE:
                readReplaceMessage(in);
                break;
            case ServerMessage.RENAME_SLAVE:
                readRenameMessage(in);
                break;
            case ServerMessage.SQLSLAVE:
                readSQLMessageEXT(in);
                break;
            case ServerMessage.XMLDATAPARSER_SLAVE:
                readXMLDataParserMessage(in);
                break;
            case ServerMessage.XMLCHART_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.DELETESLAVE:
                readDeleteFileName(in);
                break;
            case ServerMessage.DELETETEMPFILESLAVE:
                readDeleteTempFileName(in);
                break;
            case ServerMessage.USERLANGUAGESLAVE:
                readUserLanguageMessage(in);
                break;
            case ServerMessage.CLASSFILE_SLAVE:
                readClassFileMessage(in);
                break;
            case ServerMessage.GETOSNAMESLAVE:
                readGetOSNameMessage(in);
                break;
            case ServerMessage.DATAFILEMETA_SLAVE:
                readDataFileMetaMessage(in);
                break;
            case ServerMessage.GET_SOAP_XML_SLAVE:
                readSOAPConnectionMessage(in);
                break;
            case ServerMessage.PARSE_WSDL_SLAVE:
                readParseWSDLMessage(in);
                break;
            case ServerMessage.XMLREPORT_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.XMLGLOBALFORMAT_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.XMLFONTMAPPING_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.DBPARAMTYPE_SLAVE:
                readDBparamTypeMessage(in);
                break;
            case ServerMessage.XMLREPORTDATA_SLAVE:
                readXMLReportDataMessage(in);
                break;
            case ServerMessage.RELEASEFILE_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.COPYFILE_SLAVE:
                readCopyFileMessage(in);
                break;
            // These types send no header after the type.
            case ServerMessage.WORKINGDIRECTORY_SLAVE:
            case ServerMessage.SHUTDOWNSERVER_SLAVE:
            case ServerMessage.FILEINFO_ROOT_SLAVE:
            case ServerMessage.SERVERDIRECTORY_SLAVE:
            case ServerMessage.SCHSCHEDULELIST_SLAVE:
            case ServerMessage.SCHSAVESCHEDULE_SLAVE:
            case 31010:
                break;
            case ServerMessage.RELEASEFILEBYMACHINE_SLAVE:
                readReleaseFileByMachineMessage(in);
                break;
            case ServerMessage.FILELOCK_SLAVE:
                readFileLockMessage(in);
                break;
            case ServerMessage.CREATE_PAK_SLAVE:
                readCreatePakMessage(in);
                break;
            case ServerMessage.UNPAK_SLAVE:
                readUnpakMessage(in);
                break;
            case ServerMessage.FILTER_PPSQLSLAVE:
                readFilterPPSQLMessage(in);
                break;
            case ServerMessage.XMLTEMPLATE_SLAVE:
                readXMLTemplateMessage(in);
                break;
            case ServerMessage.QBTABLEINFO_SLAVE:
                readTableInfoMessage(in);
                break;
            case ServerMessage.QBPRODUCTNAME_SLAVE:
            case ServerMessage.QBSTRINGFUNC_SLAVE:
            case ServerMessage.QBSYSTEMFUNC_SLAVE:
            case ServerMessage.QBNUMERICFUNC_SLAVE:
            case ServerMessage.QBTIMEDATEFUNC_SLAVE:
                // These query builder types send only a connection header; QBFOREIGNKEY_SLAVE has
                // its own reader but shares their slave below.
                readDatabaseConnectionMessage(in);
                break;
            case ServerMessage.QBTABLELIST_SLAVE:
                readTableListMessage(in);
                break;
            case ServerMessage.FILTER_DATAFILE_SLAVE:
                readFilterDataFileMessage(in);
                break;
            case ServerMessage.QBSQL_SLAVE:
                readTableSQLMessage(in);
                break;
            case ServerMessage.EXPORTBARCODE_SLAVE:
                readExportBarcodeMessage(in);
                break;
            case ServerMessage.STREAM_READONLY_SLAVE:
                readStreamMessage(in);
                break;
            case ServerMessage.QBFOREIGNKEY_SLAVE:
                readForeignKeyMessage(in);
                break;
            case ServerMessage.IMGEXPORTSLAVE:
                readImgExportMessage(in);
                break;
            case ServerMessage.CHTEXPORTSLAVE:
                readChtExportMessage(in);
                break;
            case ServerMessage.FILEINFO_SLAVE:
                readStreamDataMessage(in);
                break;
            case ServerMessage.PAGEVIEWER_FILEINFO_SLAVE:
                readStreamDataMessage(in);
                break;
            case ServerMessage.URL_SLAVE:
                readURLMessage(in);
                break;
            case ServerMessage.DESIGNERSLAVE:
                readDesignMessage(in);
                break;
            case ServerMessage.SCHMODSCHEDULE_SLAVE:
                readSchModifySchedule(in);
                break;
            case ServerMessage.SCHADDSCHEDULE_SLAVE:
            // Delete requests share the add-schedule layout.
            case ServerMessage.SCHDELSCHEDULE_SLAVE:
                readSchAddSchedule(in);
                break;
            case ServerMessage.TEST_DB_CONNECTION:
                readTestDBConnectionMessage(in);
                break;
            case ServerMessage.DATAFILE_SLAVE:
                readDataFileMessage(in);
                break;
            case ServerMessage.EJBACCESS_SLAVE:
                readEJBInfoMessage(in);
                break;
            case ServerMessage.EJBMETADATA_SLAVE:
                readEJBRemoteNameMessage(in);
                break;
            case ServerMessage.EJBHOMEMETHODACCESS_SLAVE:
                readEJBHomeNameMessage(in);
                break;
            case ServerMessage.XMLVERIFY_SLAVE:
                readXMLVerifyMessage(in);
                break;
            case ServerMessage.XMLDATASHEET_SLAVE:
                readXMLDataSheetMessage(in);
                break;
            default:
                throw new IOException("Invalid Message Type " + slaveType);
            }
            // For servlet connections the unread body is drained into memory and kept in
            // requestByteArray for backup replay. It is then installed as the connection's new
            // input, so the slave can still read it.
            if (socket instanceof ServletServerConnection) {
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
                int c = in.read();
                while (c != -1) {
                    bytestream.write(c);
                    c = in.read();
                }
                in.close();
                bytestream.close();
                requestByteArray = bytestream.toByteArray();
                in = new DataInputStream(new
                                         ByteArrayInputStream(requestByteArray));
                ((ServletServerConnection) socket).setInputStream(in);
            }
        } catch (Exception ex) {
            // Any read failure closes the connection, logs the peer address and returns before a
            // slave runs.
            ex.printStackTrace();
            closesocket();
            server.writeLog("[" + requestNo + "]  Fail to read message from " +
                            socket.getPeerAddress() + "\n");
            return;
        } catch (Error err) {
            err.printStackTrace();
            closesocket();
            server.writeLog("[" + requestNo + "]  Error to read message from " +
                            socket.getPeerAddress() + "\n");
            return;
        }

        // Reset so that getDetailsInfo starts its summary from an empty prefix.
        details = "";
        try {
            // Second monitor increment; both are removed together after the slave finishes or
            // fails.
            if (Server.showMonitor)
                Server.sm.smui.vThread++;
            // Kept as the process code written to ERESLog.
            process = slaveType;
            switch (slaveType) {
            case ServerMessage.EXPORTSLAVE:
                // File and export slaves count as I/O requests, only SQLSLAVE counts as an SQL
                // request, and several slaves count as neither.
                server.incRequestIONo();
                new ExportSlave(this, server, socket).run();
                break;
            case ServerMessage.OUTPUTSTREAM_SLAVE_INITIALIZE:
            case ServerMessage.OUTPUTSTREAM_SLAVE_WRITE:
            case ServerMessage.OUTPUTSTREAM_SLAVE_CLOSE:
                server.incRequestIONo();
                new QbFileOutputStreamSlave(this, server, socket, slaveType).run();
                break;
            case ServerMessage.DEFAULT_FILES_SLAVE:
                new DefaultFilesSlave(this, server, socket).run();
                break;
            case ServerMessage.TEST_SF_CONNECTION:
                new TestSalesForceConnectionSlave(this, server, socket).run();
                break;
            case ServerMessage.SF_QUERY_SLAVE:
                new SalesForceQuerySlave(this, server, socket).run();
                break;
            case ServerMessage.SFPARAMMETA_SLAVE:
                new SFparamMetaSlave(this, server, socket).run();
                break;
            case ServerMessage.EXCEL_SLAVE:
                new ExcelSlave(this, server, socket).run();
                break;
            case ServerMessage.DBFIRSTVALUE_SLAVE:
                new DBFirstValueSlave(this, server, socket).run();
                break;
            case ServerMessage.DBDISTINCT_SLAVE:
            case ServerMessage.SQL_SELECT_SLAVE:
            case ServerMessage.PREPARE_SQL_SLAVE:
                new DBdistinctSlave(this, server, socket).run();
                break;
            case ServerMessage.DBPARAMMETA_SLAVE:
                new DBparamMetaSlave(this, server, socket).run();
                break;
            case ServerMessage.DBPARAMFUNCTIONMETA_SLAVE:
                new DBparamFunctionMetaSlave(this, server, socket).run();
                break;
            case ServerMessage.PAGEVIEWERHTMLSLAVE:
                server.incRequestIONo();
                new PageViewerHTMLSlave(this, server, socket).run();
                break;
            case ServerMessage.STREAM_SLAVE:
                server.incRequestIONo();
                new StreamSlave(this, server, socket).run();
                break;
            case ServerMessage.PAGEVIEWER_STREAM_SLAVE:
                server.incRequestIONo();
                new StreamSlave(this, server, socket).run();
                break;
            case ServerMessage.LOADVIEWPAGESLAVE:
                server.incRequestIONo();
                new CreateViewPagesSlave(this, server, socket).run();
                break;
            case ServerMessage.LOADVIEWPAGEEXPORTSLAVE:
                server.incRequestIONo();
                new CreateViewPagesSlave(this, server, socket).run();
                break;
            case ServerMessage.CHARTEXPORTSLAVE:
                server.incRequestIONo();
                new ChartExportSlave(this, server, socket).run();
                break;
            case ServerMessage.CREATE_CHART_SLAVE:
                server.incRequestIONo();
                new CreateChartSlave(this, server, socket).run();
                break;
            case ServerMessage.DBQUERYMETA_SLAVE:
                new DBqueryMetaSlave(this, server, socket).run();
                break;
            case ServerMessage.DATAREGISTRY_SLAVE:
                new DataRegistrySlave(this, server, socket).run();
                break;
            case ServerMessage.REPLACE_SLAVE:
                new ReplaceSlave(this, server, socket).run();
                break;
            case ServerMessage.RENAME_SLAVE:
                new RenameSlave(this, server, socket).run();
                break;
            case ServerMessage.SQLSLAVE:
                server.incRequestSQLNo();
                new SQLSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLDATAPARSER_SLAVE:
                server.incRequestIONo();
                new XMLDataParserSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLCHART_SLAVE:
            	server.incRequestIONo();
            	new XMLChartSlave(this, server, socket).run();
            	break;
            case ServerMessage.DELETESLAVE:
                new DeleteFileSlave(this, server, socket).run();
                break;
            case ServerMessage.DELETETEMPFILESLAVE:
                new DeleteTempFileSlave(this, server, socket).run();
                break;
            case ServerMessage.SCHSCHEDULELIST_SLAVE:
            case ServerMessage.SCHMODSCHEDULE_SLAVE:
            case ServerMessage.SCHADDSCHEDULE_SLAVE:
            case ServerMessage.SCHDELSCHEDULE_SLAVE:
            case ServerMessage.SCHSAVESCHEDULE_SLAVE:
                new SCHScheduler(this, server, socket, slaveType).run();
                break;
            case ServerMessage.USERLANGUAGESLAVE:
                new UserLanguageSlave(this, server, socket, slaveType).run();
                break;
            case ServerMessage.CLASSFILE_SLAVE:
                new ClassFileSlave(this, server, socket).run();
                break;
            case ServerMessage.GETOSNAMESLAVE:
                new UserLanguageSlave(this, server, socket, slaveType).run();
                break;
            case ServerMessage.DATAFILEMETA_SLAVE:
                new DataFileMetaSlave(this, server, socket).run();
                break;
            case ServerMessage.GET_SOAP_XML_SLAVE:
                new GetSOAPXMLSlave(this, server, socket).run();
                break;
            case ServerMessage.PARSE_WSDL_SLAVE:
                new ParseWSDLSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLREPORT_SLAVE:
                server.incRequestIONo();
                new XMLReportSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLGLOBALFORMAT_SLAVE:
                server.incRequestIONo();
                new XMLGlobalFormatSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLFONTMAPPING_SLAVE:
                server.incRequestIONo();
                new XMLFontMappingSlave(this, server, socket).run();
                break;
            case ServerMessage.DBPARAMTYPE_SLAVE:
                new DBparamTypeSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLREPORTDATA_SLAVE:
                server.incRequestIONo();
                new XMLReportDataSlave(this, server, socket).run();
                break;
            case ServerMessage.RELEASEFILE_SLAVE:
                new ReleaseFileSlave(this, server, socket).run();
                break;
            case ServerMessage.COPYFILE_SLAVE:
                new CopyFileSlave(this, server, socket).run();
                break;
            case ServerMessage.WORKINGDIRECTORY_SLAVE:
                // Answered here without a slave, by sending the working directory string.
                sendWorkingDirectory(socket);
                break;
            case ServerMessage.RELEASEFILEBYMACHINE_SLAVE:
                new ReleaseFileSlave(this, server, socket).run();
                break;
            case ServerMessage.FILELOCK_SLAVE:
                new FileLockSlave(this, server, socket).run();
                break;
            case ServerMessage.CREATE_PAK_SLAVE:
                new CreatePakSlave(this, server, socket).run();
                break;
            case ServerMessage.UNPAK_SLAVE:
                new UnpakSlave(this, server, socket).run();
                break;
            case ServerMessage.FILTER_PPSQLSLAVE:
                server.incRequestIONo();
                new FilterPPSQLSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLTEMPLATE_SLAVE:
                server.incRequestIONo();
                new XMLTemplateSlave(this, server, socket).run();
                break;
            case ServerMessage.QBTABLEINFO_SLAVE:
                new QBTableInfo(this, server, socket).run();
                break;
            case ServerMessage.QBPRODUCTNAME_SLAVE:
            case ServerMessage.QBSTRINGFUNC_SLAVE:
            case ServerMessage.QBSYSTEMFUNC_SLAVE:
            case ServerMessage.QBNUMERICFUNC_SLAVE:
            case ServerMessage.QBFOREIGNKEY_SLAVE:
            case ServerMessage.QBTIMEDATEFUNC_SLAVE:
                new QBDatabaseConnection(this, server, socket, slaveType).run();
                break;
            case ServerMessage.QBTABLELIST_SLAVE:
                new QBTableList(this, server, socket).run();
                break;
            case ServerMessage.FILTER_DATAFILE_SLAVE:
                server.incRequestIONo();
                new FilterDataFileSlave(this, server, socket).run();
                break;
            case ServerMessage.QBSQL_SLAVE:
                new QBSQLSlave(this, server, socket).run();
                break;
            case ServerMessage.EXPORTBARCODE_SLAVE:
                new ExportBarcodeSlave(this, server, socket).run();
                break;
            case ServerMessage.SHUTDOWNSERVER_SLAVE:
                // Stops the server; no slave runs and nothing is written to the client here.
                server.stopServer();
                break;
            case ServerMessage.STREAM_READONLY_SLAVE:
                server.incRequestIONo();
                new StreamSlave(this, server, socket, true).run();
                break;
            case ServerMessage.IMGEXPORTSLAVE:
                new ImgExportSlave(this, server, socket).run();
                break;
            case ServerMessage.CHTEXPORTSLAVE:
                new ChtExportSlave(this, server, socket).run();
                break;
            case ServerMessage.FILEINFO_SLAVE:
                server.incRequestIONo();
                new FileInfoSlave(this, server, socket).run();
                break;
            case ServerMessage.PAGEVIEWER_FILEINFO_SLAVE:
                server.incRequestIONo();
                new FileInfoSlave(this, server, socket).run();
                break;
            case ServerMessage.FILEINFO_ROOT_SLAVE:
                server.incRequestIONo();
                new FileInfoRootSlave(this, server, socket).run();
                break;
            case ServerMessage.URL_SLAVE:
                new URLSlave(this, server, socket).run();
                break;
            case ServerMessage.SERVERDIRECTORY_SLAVE:
                new ServerDirectorySlave(this, server, socket).run();
                break;
            // Counted as an I/O request like the file slaves.
            case 31010:
                server.incRequestIONo();
                new LicenseInfoSlave(this, server, socket).run();
                break;
            case ServerMessage.TEST_DB_CONNECTION:
                new TestDBConnectionSlave(this, server, socket).run();
                break;
            case ServerMessage.DATAFILE_SLAVE:
                server.incRequestIONo();
                new DataFileSlave(this, server, socket).run();
                break;
            case ServerMessage.EJBACCESS_SLAVE:
                server.incRequestIONo();
                new EJBAccessSlave(this, server, socket).run();
                break;
            case ServerMessage.EJBMETADATA_SLAVE:
                server.incRequestIONo();
                new EJBMetaDataSlave(this, server, socket).run();
                break;
            case ServerMessage.EJBHOMEMETHODACCESS_SLAVE:
                server.incRequestIONo();
                new EJBHomeMethodAccessSlave(this, server, socket).run();
                break;
            case ServerMessage.XMLVERIFY_SLAVE:
                server.incRequestIONo();
                new XMLVerifySlave(this, server, socket).run();
                break;
            case ServerMessage.XMLDATASHEET_SLAVE:
                server.incRequestIONo();
                new XMLDataSheetSlave(this, server, socket).run();
                break;
            // DESIGNERSLAVE has no case of its own and is served here, since the parsing switch
            // either gave each other type a case below or rejected it.
            default:
                new DesignerSlave(this, server, socket).run();
                break;
            }

            // Requests whose infile equals the chart or report version name are not logged.
            if (writeToERESLog && !SaveChart.VERSIONNAME.equals(infile) &&
                !SaveReport.VERSIONNAME.equals(infile)) {
                // The summary reflects the fields as they stand after the slave has run.
                details = getDetailsInfo();
                String remoteAddress;
                // Anything from a "?" onward is cut off, so "abc?def" is logged as "abc".
                if (remoteAddr != null && remoteAddr.contains("?"))
                    remoteAddress = remoteAddr.substring(0, remoteAddr.indexOf('?'));
                else remoteAddress = remoteAddr;
                // This branch needs the summary to start with OUT FILE, which means an empty
                // infile, and to end in a listed extension, which means no delete file, query or
                // database part after it. For outfile "r/a.rpt" the summary is " OUT FILE:
                // r/a.rpt" and the entry reads "Saved file:  r/a.rpt". Other OUT FILE summaries
                // are not logged at all.
                if (details.trim().startsWith("OUT FILE:")) {
                    if (details.endsWith(".pak") || details.endsWith(".rpt") ||
                            details.endsWith(".cht") || details.endsWith(".tpl") || details.endsWith(".pac")) {
                        String detail =
                                "Saved file: " +
                                details.substring(details.indexOf(':') + 1);
                        // Saved files are logged with 5 instead of product.
                        ERESLog.writeLog(orgUserName, process, remoteAddress,
                                         5, detail);
                    }
                } else if (process == ServerMessage.DATAREGISTRY_SLAVE) {
                    // Registry requests are logged only when the summary contains one of the node
                    // add, remove or edit markers; other registry requests leave no entry.
                    if (details.contains("= ADD NODE") || details.contains("= REMOVE NODE")
                            || details.contains("= EDIT NODE")) {
                        ERESLog.writeLog(orgUserName, process, remoteAddress,
                                         5, details);
                    }
                } else {
                    ERESLog.writeLog(orgUserName, process, remoteAddress,
                                     product, details);
                }
            }
            // Removes both monitor increments made for this thread.
            if (Server.showMonitor)
                Server.sm.smui.vThread -= 2;


        } catch (Exception ex) {
            // A slave failure is printed and logged, and the connection is closed; control then
            // continues to the backup replay.
            ex.printStackTrace();
            server.writeLog("[" + requestNo + "] " + ex.toString());
            if (Server.showMonitor)
                Server.sm.smui.vThread -= 2;
            closesocket();
        } catch (Error err) {
            err.printStackTrace();
            if (Server.showMonitor)
                Server.sm.smui.vThread -= 2;
            server.writeLog("[" + requestNo + "] " + err.toString());
            closesocket();
        }

        // repeat file-changing requests on the backup server
        try {
            // Replays only when this server is the load balancer, a backup host is set, and the
            // type is one of the file-changing types that also carry the fromLoadBalancer flag.
            if (ServerMessage.isLoadBalancer &&
                !ServerMessage.backupServer.equals("") && (
                    slaveType == ServerMessage.CHARTEXPORTSLAVE ||
                    slaveType == ServerMessage.CHTEXPORTSLAVE ||
                    slaveType == ServerMessage.COPYFILE_SLAVE ||
                    slaveType == ServerMessage.DATAREGISTRY_SLAVE ||
                    slaveType == ServerMessage.DELETESLAVE ||
                    slaveType == ServerMessage.DELETETEMPFILESLAVE ||
                    slaveType == ServerMessage.EXPORTSLAVE ||
                    slaveType == ServerMessage.EXPORTBARCODE_SLAVE ||
                    slaveType == ServerMessage.IMGEXPORTSLAVE ||
                    slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_INITIALIZE ||
                    slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_WRITE ||
                    slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_CLOSE ||
                    slaveType == ServerMessage.PAGEVIEWERHTMLSLAVE ||
                    slaveType == ServerMessage.RELEASEFILE_SLAVE ||
                    slaveType == ServerMessage.RENAME_SLAVE ||
                    slaveType == ServerMessage.REPLACE_SLAVE ||
                    slaveType == ServerMessage.STREAM_SLAVE ||
                    slaveType == ServerMessage.XMLREPORT_SLAVE
                )) {
                IConnection con = null;
                // Same single 5-second retry as the relay path, but a second failure is ignored
                // and leaves con null.
                try {
                    con = new ServletConnection(ServerMessage.
                                                backupServer,
                                                ServerMessage.
                                                backupPort, remoteAddr);
                } catch (IOException ex) {
                    try {
                        Thread.sleep(5000);
                        con = new ServletConnection(ServerMessage.
                                                    backupServer,
                                                    ServerMessage.
                                                    backupPort, remoteAddr);
                    } catch (IOException e) {}
                }
                if (con != null) {
                    DataOutputStream dout = new DataOutputStream(con.
                            getOutputStream());
                    // true marks the copy as coming from a load balancer, so the backup serves it
                    // itself instead of relaying it.
                    dout.writeShort(slaveType);
                    dout.writeBoolean(true);
                    // Each header is rebuilt from the parsed fields with relative paths, because
                    // the original header bytes were consumed while parsing.
                    if (slaveType == ServerMessage.EXPORTSLAVE) {
                        writeExportMessage(dout);
                    } else if (slaveType == ServerMessage.CHARTEXPORTSLAVE) {
                        writeChartExportMessage(dout);
                    } else if (slaveType == ServerMessage.CHTEXPORTSLAVE) {
                        writeChtExportMessage(dout);
                    } else if (slaveType == ServerMessage.COPYFILE_SLAVE) {
                        writeCopyFileMessage(dout);
                    } else if (slaveType == ServerMessage.DELETESLAVE) {
                        writeDeleteFileName(dout);
                    } else if (slaveType == ServerMessage.DELETETEMPFILESLAVE) {
                        writeDeleteTempFileName(dout);
                    } else if (slaveType == ServerMessage.IMGEXPORTSLAVE) {
                        writeImgExportMessage(dout);
                    } else if (slaveType == ServerMessage.PAGEVIEWERHTMLSLAVE) {
                        writePageViewerHTMLMessage(dout);
                    } else if (slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_INITIALIZE) {
                        writeOutputStreamInitializeMessage(dout);
                    } else if (slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_WRITE) {
                        writeOuputStreamWriteMessage(dout);
                    } else if (slaveType == ServerMessage.OUTPUTSTREAM_SLAVE_CLOSE) {
                        writeOutputStreamCloseMessage(dout);
                    } else if (slaveType == ServerMessage.RELEASEFILE_SLAVE) {
                        writeStreamMessage(dout);
                    } else if (slaveType == ServerMessage.FILELOCK_SLAVE) {
                        // file locks carry no extra header
                    } else if (slaveType == ServerMessage.RENAME_SLAVE) {
                        writeRenameMessage(dout);
                    } else if (slaveType == ServerMessage.REPLACE_SLAVE) {
                        writeReplaceMessage(dout);
                    } else if (slaveType == ServerMessage.EXPORTBARCODE_SLAVE) {
                        writeExportBarcodeMessage(dout);
                    } else if (slaveType == ServerMessage.DATAREGISTRY_SLAVE) {
                        writeStreamMessage(dout);
                    } else if (slaveType == ServerMessage.STREAM_SLAVE) {
                        writeStreamMessage(dout);
                    } else if (slaveType == ServerMessage.XMLREPORT_SLAVE) {
                        writeStreamMessage(dout);
                    }
                    // Followed by the body buffered after parsing, so the backup sees the same
                    // request.
                    dout.write(requestByteArray);
                    dout.flush();
                    dout.close();
                    DataInputStream din = new DataInputStream(con.
                            getInputStream());
                    // The backup's reply is read to the end and discarded.
                    int c = din.read();
                    while (c != -1) {
                        c = din.read();
                    }
                    din.close();
                } else {
                    // An unreachable backup only records downTime.
                    ServerMessage.downTime = System.currentTimeMillis();
                }
            }
        } catch (Exception ex) {
            // Replay errors are printed and never reach the client.
            ex.printStackTrace();
        }

    }


    /**
     * Builds a summary from whichever of infile, outfile, deleteFile, query and dbInfo are set, in
     * that order. For infile "a.cht" and query "select 1" it returns " IN FILE: a.cht QUERY:
     * select 1" after the details prefix.
     */
    String getDetailsInfo() {
        String str = "";
        if (infile != null && !infile.equals(""))
            str += " IN FILE: " + infile;

        if (outfile != null && !outfile.equals(""))
            str += " OUT FILE: " + outfile;

        if (deleteFile != null && !deleteFile.equals(""))
            str += " DELETE FILE: " + deleteFile;

        if (query != null && !query.equals(""))
            str += " QUERY: " + query;

        if (dbInfo != null) {
            // The database part comes from DBInfoBasic.getQuery.
            str += " DBINFO = " + dbInfo.getQuery();
        }

        // details is "" after processMessage resets it, or whatever text it holds when this runs.
        return details + str;
    }

	/**
	 * Root file sent with a view-pages request.
	 */
	public String getRootFile() {
		return rootFile;
	}

	public void setRootFile(String rootFile) {
		this.rootFile = rootFile;
	}

	/**
	 * Close errors are ignored, so this can be called on any failure path.
	 */
	void closesocket() {
        try {
            socket.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Writes the working directory as one string, then closes the stream and the connection. Write
     * errors are ignored, and the connection is closed anyway.
     */
    private void sendWorkingDirectory(IConnection client_socket) {
        DataOutputStream dout = null;
        try {
            dout = new DataOutputStream(client_socket.getOutputStream());
            IOUtil.writeString(dout, ServerMessage.getWorkingDirectory());
        } catch (IOException ex) {
        } finally {
            CloseUtils.close(dout);
        }
        try {
            client_socket.close();
        } catch (IOException ex) {
        }
    }

    // maps paths under the ERES directory onto the working directory
    String checkWorkingDirectory(String fileName) {
        // With no ERES directory set, paths are returned unchanged.
        if (ServerMessage.eresDir == null || ServerMessage.eresDir.equals("")) {
            return fileName;
        } else if (ServerMessage.eresDir.indexOf(":\\") > -1) {
            // Converts the shared static eresDir in place, so later calls on any thread see the
            // forward-slash form.
            ServerMessage.eresDir = ServerMessage.eresDir.replace('\\', '/');
        }

        // The working directory is converted locally, without changing ServerMessage.
        String workingDir = ServerMessage.getWorkingDirectory();
        if (workingDir.indexOf(":\\") > -1) {
            workingDir = workingDir.replace('\\', '/');
        }

        // Only paths starting with the ERES directory are moved, and not when both directories are
        // the same. With eresDir "C:/eres", working directory "D:/work" and "C:/eres/rpt/a.rpt",
        // the result is "D:/work/rpt/a.rpt".
        if (!ServerMessage.eresDir.equals(workingDir) && fileName.startsWith(ServerMessage.eresDir)) {
            fileName = workingDir + fileName.substring(ServerMessage.eresDir.length());
        }
        return fileName;
    }
}
