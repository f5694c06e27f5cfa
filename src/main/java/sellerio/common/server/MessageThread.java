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

public class MessageThread extends Thread {
	String oldStr, newStr;
    byte[] reportData;
	DBInfoBasic dbInfo;
	String username, password;
    boolean useDBbuffer = false;
    int slaveType;
    String orgUserName;
    String remoteAddr;
    String details = null;
    boolean blogin, isOrganizer, isFromQbDesigner;
    IConnection socket;
    Server server;
    int requestNo;
    boolean hasParameters;
    QueryInParamSet inParamSet;
    DataBuffer dataBuffer;
    String[] tableType;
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
    Object []param;
    Hashtable<String, String> environment = null;
    XMLFileQueryInfo xmlFileQueryInfo;
    XMLFileQueryInfo xmlDataSheetInfo;
    int xmlStartIndex, xmlDisplayRow;
    String xmlFile;
    int verifyType;
    String externalFile;
    String []columnNames;
    boolean []isAsc;
    int order = -1; 
    int []mapping;
    String exportfile;
    int jobRequest, exportType;
    boolean isMultiPageUsed, paginatedSinglePage;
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
    boolean fromLoadBalancer = false;
    boolean lock = false;
    int fileLockOption;
    SOAPQueryFileInfo soapInfo = null;
    SalesForceQueryFileInfo sfQueryInfo = null;
	ExcelFileInfo excelInfo;
	PakEntry[] pakEntries = null;
	int flashFrameCount = 12;
	float flashFrameRate = 20f;
    boolean isDefaultValue;
	private String rootFile;

	String infile;
	String outfile;
    boolean createHtml = false;
    boolean useSwing = false;
    boolean usePageViewer = false;
    boolean useXML = false;
    int packageLen;
    int format;
    int viewerType = 0;
    boolean absolutePath;
    int quality;
    int width, height;
    boolean transposeData;
    boolean [] transposeCol;
    boolean filterData, preProcessData;
    PreprocInfo tsInfo;
    FilterInfo filterInfo;

    String []validExtension;
    boolean readLastModifiedTime = false;
    boolean includeDir = true;

    boolean isGoUpEnabled = true;
    String defaultDir = "";

    int sourceType = 2;
    boolean drawNullColumn = false;
    String nullHandleName = "NULL";

    String deleteFile = null;
    int drillNum = 0;
    String deleteTempFile = null;

    public MessageThread(Server server, IConnection socket, int requestNo) {
        this.socket = socket;
        this.server = server;
        this.requestNo = requestNo;
        if (Server.showMonitor)
            Server.sm.smui.vThread++;
    }

    private void readTestDBConnectionMessage(DataInputStream in)
                                             throws IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.
                    getURLString()));
        }
    }

    private void readTestSFConnectionMessage(DataInputStream in)
                                             throws IOException {
        username = IOUtil.readString(in, true);
        password = IOUtil.readString(in, true);
    }

    private void readSFQueryMessage(DataInputStream in)
                                    throws IOException {
        sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfo(in, 361);
        sfQueryInfo.setServerUrl(IOUtil.readStr(in));
        sfQueryInfo.setSessionId(IOUtil.readStr(in));
        startIndex = in.readInt();
        displayRow = in.readInt();
        transposeData = in.readBoolean();
        if (transposeData) {
            transposeCol = IOUtil.readBooleans(in);
        }
        if (in.readBoolean()) {
            tsInfo = new PreprocInfo(0);
            tsInfo.readAsStream(in, 100);
        }
    }

    private void readExcelMessage(DataInputStream in) throws IOException {
        jobRequest = in.readInt();
        switch (jobRequest) {
        case 12002:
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
        case 12003:
        	String path = IOUtil.readString(in);
        	excelInfo = new ExcelFileInfo(path);
            break;
        }
    }

     private void readSFparamMetaMessage(DataInputStream in)
                                         throws IOException {
         sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfo(in, 361);
         sfQueryInfo.setServerUrl(IOUtil.readStr(in));
         sfQueryInfo.setSessionId(IOUtil.readStr(in));
         paramName = IOUtil.readString(in, true);
     }

    private void readSOAPConnectionMessage(DataInputStream in)
                                           throws IOException {
        soapInfo = SOAPQueryFileInfo.readSOAPQueryFileInfo(new VersioningDataInput(in, (short) 6612));
    }

    private void readParseWSDLMessage(DataInputStream in)
                                      throws IOException {
        infile = IOUtil.readStr(in);
    }

    private void readSQLMessage(DataInputStream in) throws IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.
                    getURLString()));
        }

        hasParameters = in.readBoolean();
        if (hasParameters) {
            inParamSet = QueryInParamSet.read(in, 6612);
        } else {
            inParamSet = null;
        }

        server.getConnectionBuffer();
        useDBbuffer = in.readBoolean() && (ConnectionBuffer.getBufferSize() > 1);
        transposeData = in.readBoolean();
        transposeCol = IOUtil.readBooleans(in);
        startIndex = in.readInt();
        displayRow = in.readInt();
    }

    private void readSQLMessageEXT(DataInputStream in) throws IOException {
        readSQLMessage(in);
        drawNullColumn = in.readBoolean();
        nullHandleName = IOUtil.readStr(in);
    }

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
        
        encoding = IOUtil.readStr(in);
    }


    private void readDefaultFilesSlave(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
    }

    private void writeExportMessage(DataOutputStream out) throws IOException {
        out.writeInt(packageLen);
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(false);
        out.writeBoolean(createHtml);
        out.writeBoolean(useSwing);
        out.writeBoolean(usePageViewer);
        out.writeBoolean(useXML);
        IOUtil.writeStr(out, deleteFile);
    }

    private void readExportMessage(DataInputStream in) throws IOException {
        packageLen = in.readInt();
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        absolutePath = in.readBoolean();
        createHtml = in.readBoolean();
        useSwing = in.readBoolean();
        usePageViewer = in.readBoolean();
        useXML = in.readBoolean();
        deleteFile = IOUtil.readStr(in);
    }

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

    private void writeChartExportMessage(DataOutputStream out) throws IOException {
        out.writeInt(packageLen);
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(false);
        out.writeBoolean(createHtml);
        out.writeShort(viewerType);
        out.writeBoolean(useSwing);
        out.writeBoolean(useXML);
    }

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

    private void readEJBInfoMessage(DataInputStream in) throws IOException {
        jndiName = IOUtil.readString(in, true);
        homeName = IOUtil.readString(in, true);
        remoteName = IOUtil.readString(in, true);
        selectedMethodName = IOUtil.readString(in, true);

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


    private void readXMLVerifyMessage(DataInputStream in) throws IOException {
        xmlFile = IOUtil.readString(in, true);
        verifyType = in.readInt();
        externalFile = IOUtil.readString(in, true);
    }




    private void writeStreamMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(infile));
    }

    private void readStreamMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }
        infile = checkWorkingDirectory(infile);
    }

    private void readReleaseFileByMachineMessage(DataInputStream in)
            throws IOException {
        remoteAddr = IOUtil.readString(in, true);
    }


    private void readFileLockMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        String remoteAddress = IOUtil.readString(in, true);
        fileLockOption = in.readInt();
        if (!(socket instanceof ServletServerConnection) || remoteAddr.indexOf("OrgUserToken") < 0) {
            remoteAddr = remoteAddress;
        }
    }

    private void readStreamDataMessage(DataInputStream in) throws IOException {
        infile = replaceBackSlashesBySlashes(IOUtil.readString(in, true));
        getData = in.readBoolean();
    }

    private String replaceBackSlashesBySlashes(String input) {
    	if (input != null && input.indexOf(":\\") > -1) {
            return input.replace('\\', '/');
        } else {
        	return input;
        }
    }

    private void readViewPagesMessage(DataInputStream in) throws IOException {
        try {
            infile = IOUtil.readString(in, true);

            int count = in.readInt();
            if (count > 0) {
                reportData = new byte[count];
                in.readFully(reportData);
            }

            if (infile.indexOf(":\\") > -1) {
                infile = infile.replace('\\', '/');
            }
            boolean hasSecurity = in.readBoolean();
            username = null;
            if (hasSecurity) {
                username = IOUtil.readString(in, true);
            }

            outfile = IOUtil.readString(in, true);
            if (outfile.indexOf(":\\") > -1) {
                outfile = outfile.replace('\\', '/');
            }

            rootFile = IOUtil.readString(in, true);

            jobRequest = in.readInt();
            if (jobRequest == 4) {
                doSorting = in.readBoolean();
                return;
            }

            if (in.readBoolean()) {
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

            order = in.readInt();
            mapping = new int[in.readInt()];
            for (int i = 0; i < mapping.length; i++) {
                mapping[i] = in.readInt();
            }
            columnNames = new String[in.readInt()];
            isAsc = new boolean[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = IOUtil.readString(in, true);
                isAsc[i] = in.readBoolean();
            }
            if (jobRequest == 2) {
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
            bufferTime = in.readLong();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.toString());
        }
    }


    private void readXMLTemplateMessage(DataInputStream in) throws IOException {
        infile = IOUtil.readString(in, true);
        if (infile.indexOf(":\\") > -1) {
            infile = infile.replace('\\', '/');
        }

        int len = in.readInt();
        byte[] indata = new byte[len];
        in.readFully(indata, 0, len);

        Frame frame = new Frame();
        frame.addNotify();
        LoadChart load = new LoadChart();
        chart = load.load(frame,
                          new DataInputStream(new ByteArrayInputStream(indata)),
                          false, null);
        frame.removeNotify();
    }

    private void readXMLReportDataMessage(DataInputStream in) throws IOException {
        packageLen = in.readInt();
    }


     private void readXMLDataParserMessage(DataInputStream in) throws IOException {
         readDataFileMessage(in);

         xmlFileQueryInfo = XMLFileQueryInfo.read(in);
     }

     private void readXMLDataSheetMessage(DataInputStream in) throws IOException {
         xmlDataSheetInfo = XMLFileQueryInfo.read(in);
         xmlStartIndex = in.readInt();
         xmlDisplayRow = in.readInt();
     }

    private void readCreateChartMessage(DataInputStream in) throws IOException {
        format = in.readInt();
    }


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
        quality = in.readInt();
        absolutePath = in.readBoolean();
        width = in.readInt();
        height = in.readInt();
        format = in.readInt();
        usedURL = in.readBoolean();
    }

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

    private void readDesignMessage(DataInputStream in) throws IOException {
        blogin = in.readBoolean();
        isOrganizer = in.readBoolean();
        isFromQbDesigner = in.readBoolean();
        if (blogin) {
            if (!isOrganizer) {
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
        validExtension = new String[size];
        for (int i = 0; i < size; i++) {
            validExtension[i] = IOUtil.readString(in, true);
        }
    }

    private void readUserLanguageMessage(DataInputStream in) throws IOException {
    }

    private void readGetOSNameMessage(DataInputStream in) throws IOException {
    }

    private void writeRenameMessage(DataOutputStream out) throws IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(infile));
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
    }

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

    private void writeDeleteFileName(DataOutputStream out) throws IOException {
        out.writeInt(drillNum);
        IOUtil.writeString(out, IOUtil.toRelativePath(deleteFile));
    }

    private void readDeleteFileName(DataInputStream in) throws IOException {
        drillNum = in.readInt();
        deleteFile = IOUtil.readString(in, true);
        deleteFile = checkWorkingDirectory(deleteFile);
    }

    private void writeDeleteTempFileName(DataOutputStream out) throws
            IOException {
        IOUtil.writeString(out, IOUtil.toRelativePath(deleteTempFile));
    }

    private void readDeleteTempFileName(DataInputStream in) throws IOException {
        deleteTempFile = IOUtil.readString(in, true);
        deleteTempFile = checkWorkingDirectory(deleteTempFile);
    }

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
 		query = Coder.decode(IOUtil.readLongString(in), 7004);
         isDefaultValue = in.readBoolean();
     }

     private void readSQLSELECTMessage(DataInputStream in) throws IOException {
         dbInfo = DBInfoBasic.read(in, 6612);
         if (dbInfo.getURLString() != null) {
             dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
         }
 		query = Coder.decode(IOUtil.readLongString(in), 7004);

         defaultValue = in.readInt();
     }

    private void readDBparamMetaMessage(DataInputStream in)
            throws
            IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
        }
      	paramName = Coder.decode(IOUtil.readString(in, true), 7004);
    }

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

    private void readDBparamTypeMessage(DataInputStream in) throws IOException {
        dbInfo = DBInfoBasic.read(in, 6612);
        if (dbInfo.getURLString() != null) {
            dbInfo.setURLString(ServerMessage.getDatabaseURL(dbInfo.getURLString()));
        }
    }

     private void readDBqueryMetaMessage(DataInputStream in) throws IOException {
     	readSQLMessage(in);
     }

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

     private void readDatabaseConnectionMessage(DataInputStream in) throws Exception {
         boolean useJNDIDataSource = in.readBoolean();
         if (useJNDIDataSource) {
             String JNDIName = Coder.decode(IOUtil.readString(in, true),
                                            7004);

             Hashtable<String, String> env = new Hashtable<String, String>();
             int size = in.readInt();
             for (int i = 0; i < size; i++) {
                 String key = Coder.decode(IOUtil.readString(in, true));
                 String value = Coder.decode(IOUtil.readString(in, true));
                 if (value != null && !value.equals("")) {
                     env.put(key, value);
                 }
             }
             server.getConnectionBuffer();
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

             url = ServerMessage.getDatabaseURL(url);
             server.getConnectionBuffer();
             dataBuffer = new DataBuffer(ConnectionBuffer.getBufferSize(),
                                         new DBInfoBasic(url, driver,
                                                         userName, password,
                                                         ""));
         }
     }

     private void readSchModifySchedule(DataInputStream in) throws Exception {
         rowIndex = in.readInt();
         scheduleObject = ScheduleObject.read(in, 148);
     }

     private void readSchAddSchedule(DataInputStream in) throws Exception {
         scheduleObject = ScheduleObject.read(in, 148);
     }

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

    private void readTableInfoMessage(DataInputStream in) throws Exception {
        readDatabaseConnectionMessage(in);

        tableName = IOUtil.readString(in, true);
        preProcessData = in.readBoolean();
    }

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

    private void readForeignKeyMessage(DataInputStream in) throws Exception {
        readDatabaseConnectionMessage(in);

        format = in.readInt();

        tableName = IOUtil.readString(in, true);
    }

    private void writeCopyFileMessage(DataOutputStream out) throws Exception {
        IOUtil.writeString(out, IOUtil.toRelativePath(infile));
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
    }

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



    private void writeOutputStreamInitializeMessage(DataOutputStream out)
            throws
            Exception {
        IOUtil.writeString(out, IOUtil.toRelativePath(outfile));
        out.writeBoolean(transposeData);
    }


    private void readCreatePakMessage(DataInputStream in) throws Exception {
        format = in.readInt();
        infile = IOUtil.readStr(in);
        username = IOUtil.readStr(in);
        outfile = IOUtil.readStr(in);
    }


    private void readUnpakMessage(DataInputStream in) throws Exception {
        jobRequest = in.readInt();
        format = in.readInt();
        infile = IOUtil.readStr(in);

        if (jobRequest == 2 || jobRequest == 3) {
            int count = in.readInt();
            pakEntries = new PakEntry[count];
            for (int i = 0; i < count; ++i) {
                pakEntries[i] = PakEntry.readPakEntry(in);
            }
        }
    }

    private void readOutputStreamInitializeMessage(DataInputStream in)
            throws
            Exception {
        outfile = IOUtil.readString(in, true);
        if (outfile.indexOf(":\\") > -1) {
            outfile = outfile.replace('\\', '/');
        }
        outfile = checkWorkingDirectory(outfile);
        transposeData = in.readBoolean();
    }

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

    private void readClassFileMessage(DataInputStream in) throws Exception {
        packageLen = in.readInt();
        infile = IOUtil.readString(in, true);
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
          boolean hasParamSet = in.readBoolean();
          if (hasParamSet) {
              inParamSet = QueryInParamSet.read(in, 6602);
          } else {
              inParamSet = null;
          }
        }
    }

    public void run() {
        processMessage();
    }

    void processMessage() {
        boolean writeToERESLog = true;
        byte[] requestByteArray = null;
        byte[] responseByteArray = null;
        int process = -1;
        int product = 13;
        try {
            if (socket instanceof ServletServerConnection) {
                orgUserName = ((ServletServerConnection) socket).getUserName();
                remoteAddr = ((ServletServerConnection) socket).getPeerAddress();
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            slaveType = in.readShort();

            boolean b = false;
            if (slaveType == 22071 ||
                slaveType == 29302 ||
                slaveType == 26001 ||
                slaveType == 23801 ||
                slaveType == 25330 ||
                slaveType == 25331 ||
                slaveType == 1076 ||
                slaveType == 28929 ||
                slaveType == 29203 ||
                slaveType == 10001 ||
                slaveType == 10002 ||
                slaveType == 10003 ||
                slaveType == 20088 ||
                slaveType == 26000 ||
                slaveType == 26004 ||
                slaveType == 23868 ||
                slaveType == 23866 ||
                slaveType == 20876 ||
                slaveType == 25578
                ) {
                fromLoadBalancer = in.readBoolean();
                b = true;
            }

            // hand the request over to the load balancer and relay its reply
            if (!ServerMessage.isLoadBalancer && !fromLoadBalancer && (
                    slaveType == 22071 ||
                    slaveType == 29302 ||
                    slaveType == 26001 ||
                    slaveType == 22111 ||
                    slaveType == 20880 ||
                    slaveType == 20881 ||
                    slaveType == 25330 ||
                    slaveType == 25331 ||
                    slaveType == 29370 ||
                    slaveType == 29371 ||
                    slaveType == 29399 ||
                    slaveType == 29203 ||
                    slaveType == 20088 ||
                    slaveType == 10001 ||
                    slaveType == 10002 ||
                    slaveType == 10003 ||
                    slaveType == 26000 ||
                    slaveType == 26004 ||
                    slaveType == 23868 ||
                    slaveType == 23866 ||
                    slaveType == 30500 ||
                    slaveType == 20876 ||
                    slaveType == 28931 ||
                    slaveType == 20877 ||
                    slaveType == 30158 ||
                    slaveType == 24578 ||
                    slaveType == 25588 ||
                    slaveType == 25579 ||
                    slaveType == 25578 ||
                    slaveType == 27678 ||
                    slaveType == 32420 ||
                    slaveType == 32419 ||
                    slaveType == 24327 ||
                    slaveType == 23801 ||
                    slaveType == 32415 ||
                    slaveType == 28816 ||
                    slaveType == 28929 ||
                    slaveType == 26002 ||
                    slaveType == 1076 ||
                    slaveType == 30831 ||
                    slaveType == 25367
                    )) {
            	IConnection con = null;
            	try {
            		con = new ServletConnection(ServerMessage.serverHost, ServerMessage.portNumber, remoteAddr);
            	} catch (IOException ex) {
            		try {
            			Thread.sleep(5000);
            			con = new ServletConnection(ServerMessage.serverHost, ServerMessage.
            					portNumber, remoteAddr);
            		} catch (IOException e) {
            			ServerMessage.downTime = System.currentTimeMillis();

            			if (ServerMessage.isBackupServer) {
            				ServerMessage.isLoadBalancer = true;

            				ServerMessage.serverHost = ServerMessage.backupServer;
            				ServerMessage.portNumber = ServerMessage.backupPort;

            				ServerMessage.isBackupServer = false;
            				ServerMessage.backupServer = "";
            				ServerMessage.backupPort = 8080;
            			} else {
            				ServerMessage.serverHost = ServerMessage.backupServer;
            				ServerMessage.portNumber = ServerMessage.backupPort;

            				ServerMessage.backupServer = "";
            				ServerMessage.backupPort = 8080;

            				con = new ServletConnection(ServerMessage.serverHost, ServerMessage.
            						portNumber, remoteAddr);
            			}
            		}
            	}

            	if (con != null) {
            		ByteArrayOutputStream bytestream = new ByteArrayOutputStream(2048);
            		DataOutputStream dout = new DataOutputStream(con.getOutputStream());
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
            		out.flush();
            		out.close();

            		return;
            	}
            }

            switch (slaveType) {
            case 1076:
                readExportMessage(in);
                break;
            case 10001:
                readOutputStreamInitializeMessage(in);
                break;
            case 10002:
                readOutputStreamWriteMessage(in);
                break;
            case 10003:
                readOutputStreamCloseMessage(in);
                break;
            case 10004:
                readDefaultFilesSlave(in);
                break;
            case 11001:
                readTestSFConnectionMessage(in);
                break;
            case 11002:
                readSFQueryMessage(in);
                break;
            case 11003:
                readSFparamMetaMessage(in);
                break;
            case 12001:
                readExcelMessage(in);
                break;
            case 15765:
                readDBdistinctMessage(in);
                break;
            case 16789:
                readDBdistinctMessage(in);
                break;
            case 16790:
                readSQLSELECTMessage(in);
                break;
            case 16791:
                readPrepareSQLMessage(in);
                break;
            case 18657:
                readDBparamMetaMessage(in);
                break;
            case 18658:
                readDBparamFunctionMetaMessage(in);
                break;
            case 20088:
                readPageViewerHTMLMessage(in);
                break;
            case 20876:
                readStreamMessage(in);
                break;
            case 20877:
                readStreamMessage(in);
                break;
            case 20880:
                readViewPagesMessage(in);
                break;
            case 20881:
                readViewPagesMessage(in);
                break;
            case 22071:
                readChartExportMessage(in);
                break;
            case 22111:
                readCreateChartMessage(in);
                break;
            case 23612:
                readDBqueryMetaMessage(in);
                break;
            case 23801:
                readStreamMessage(in);
                break;
            case 23866:
                readReplaceMessage(in);
                break;
            case 23868:
                readRenameMessage(in);
                break;
            case 24097:
                readSQLMessageEXT(in);
                break;
            case 24327:
                readXMLDataParserMessage(in);
                break;
            case 24578:
                readStreamMessage(in);
                break;
            case 25330:
                readDeleteFileName(in);
                break;
            case 25331:
                readDeleteTempFileName(in);
                break;
            case 25332:
                readUserLanguageMessage(in);
                break;
            case 25333:
                readClassFileMessage(in);
                break;
            case 25335:
                readGetOSNameMessage(in);
                break;
            case 25367:
                readDataFileMetaMessage(in);
                break;
            case 25502:
                readSOAPConnectionMessage(in);
                break;
            case 25503:
                readParseWSDLMessage(in);
                break;
            case 25578:
                readStreamMessage(in);
                break;
            case 25579:
                readStreamMessage(in);
                break;
            case 25588:
                readStreamMessage(in);
                break;
            case 25679:
                readDBparamTypeMessage(in);
                break;
            case 25993:
                readXMLReportDataMessage(in);
                break;
            case 26000:
                readStreamMessage(in);
                break;
            case 26001:
                readCopyFileMessage(in);
                break;
            case 26002:
            case 28930:
            case 29399:
            case 30500:
            case 31001:
            case 31005:
            case 31010:
                break;
            case 26003:
                readReleaseFileByMachineMessage(in);
                break;
            case 26004:
                readFileLockMessage(in);
                break;
            case 27001:
                readCreatePakMessage(in);
                break;
            case 27002:
                readUnpakMessage(in);
                break;
            case 27587:
                readFilterPPSQLMessage(in);
                break;
            case 27678:
                readXMLTemplateMessage(in);
                break;
            case 28232:
                readTableInfoMessage(in);
                break;
            case 28321:
            case 28356:
            case 28648:
            case 28762:
            case 28963:
                readDatabaseConnectionMessage(in);
                break;
            case 28771:
                readTableListMessage(in);
                break;
            case 28816:
                readFilterDataFileMessage(in);
                break;
            case 28928:
                readTableSQLMessage(in);
                break;
            case 28929:
                readExportBarcodeMessage(in);
                break;
            case 28931:
                readStreamMessage(in);
                break;
            case 28950:
                readForeignKeyMessage(in);
                break;
            case 29203:
                readImgExportMessage(in);
                break;
            case 29302:
                readChtExportMessage(in);
                break;
            case 29370:
                readStreamDataMessage(in);
                break;
            case 29371:
                readStreamDataMessage(in);
                break;
            case 30158:
                readURLMessage(in);
                break;
            case 30831:
                readDesignMessage(in);
                break;
            case 31002:
                readSchModifySchedule(in);
                break;
            case 31003:
            case 31004:
                readSchAddSchedule(in);
                break;
            case 32000:
                readTestDBConnectionMessage(in);
                break;
            case 32415:
                readDataFileMessage(in);
                break;
            case 32416:
                readEJBInfoMessage(in);
                break;
            case 32417:
                readEJBRemoteNameMessage(in);
                break;
            case 32418:
                readEJBHomeNameMessage(in);
                break;
            case 32419:
                readXMLVerifyMessage(in);
                break;
            case 32420:
                readXMLDataSheetMessage(in);
                break;
            default:
                throw new IOException("Invalid Message Type " + slaveType);
            }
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

        details = "";
        try {
            if (Server.showMonitor)
                Server.sm.smui.vThread++;
            process = slaveType;
            switch (slaveType) {
            case 1076:
                server.incRequestIONo();
                new ExportSlave(this, server, socket).run();
                break;
            case 10001:
            case 10002:
            case 10003:
                server.incRequestIONo();
                new QbFileOutputStreamSlave(this, server, socket, slaveType).run();
                break;
            case 10004:
                new DefaultFilesSlave(this, server, socket).run();
                break;
            case 11001:
                new TestSalesForceConnectionSlave(this, server, socket).run();
                break;
            case 11002:
                new SalesForceQuerySlave(this, server, socket).run();
                break;
            case 11003:
                new SFparamMetaSlave(this, server, socket).run();
                break;
            case 12001:
                new ExcelSlave(this, server, socket).run();
                break;
            case 15765:
                new DBFirstValueSlave(this, server, socket).run();
                break;
            case 16789:
            case 16790:
            case 16791:
                new DBdistinctSlave(this, server, socket).run();
                break;
            case 18657:
                new DBparamMetaSlave(this, server, socket).run();
                break;
            case 18658:
                new DBparamFunctionMetaSlave(this, server, socket).run();
                break;
            case 20088:
                server.incRequestIONo();
                new PageViewerHTMLSlave(this, server, socket).run();
                break;
            case 20876:
                server.incRequestIONo();
                new StreamSlave(this, server, socket).run();
                break;
            case 20877:
                server.incRequestIONo();
                new StreamSlave(this, server, socket).run();
                break;
            case 20880:
                server.incRequestIONo();
                new CreateViewPagesSlave(this, server, socket).run();
                break;
            case 20881:
                server.incRequestIONo();
                new CreateViewPagesSlave(this, server, socket).run();
                break;
            case 22071:
                server.incRequestIONo();
                new ChartExportSlave(this, server, socket).run();
                break;
            case 22111:
                server.incRequestIONo();
                new CreateChartSlave(this, server, socket).run();
                break;
            case 23612:
                new DBqueryMetaSlave(this, server, socket).run();
                break;
            case 23801:
                new DataRegistrySlave(this, server, socket).run();
                break;
            case 23866:
                new ReplaceSlave(this, server, socket).run();
                break;
            case 23868:
                new RenameSlave(this, server, socket).run();
                break;
            case 24097:
                server.incRequestSQLNo();
                new SQLSlave(this, server, socket).run();
                break;
            case 24327:
                server.incRequestIONo();
                new XMLDataParserSlave(this, server, socket).run();
                break;
            case 24578:
            	server.incRequestIONo();
            	new XMLChartSlave(this, server, socket).run();
            	break;
            case 25330:
                new DeleteFileSlave(this, server, socket).run();
                break;
            case 25331:
                new DeleteTempFileSlave(this, server, socket).run();
                break;
            case 31001:
            case 31002:
            case 31003:
            case 31004:
            case 31005:
                new SCHScheduler(this, server, socket, slaveType).run();
                break;
            case 25332:
                new UserLanguageSlave(this, server, socket, slaveType).run();
                break;
            case 25333:
                new ClassFileSlave(this, server, socket).run();
                break;
            case 25335:
                new UserLanguageSlave(this, server, socket, slaveType).run();
                break;
            case 25367:
                new DataFileMetaSlave(this, server, socket).run();
                break;
            case 25502:
                new GetSOAPXMLSlave(this, server, socket).run();
                break;
            case 25503:
                new ParseWSDLSlave(this, server, socket).run();
                break;
            case 25578:
                server.incRequestIONo();
                new XMLReportSlave(this, server, socket).run();
                break;
            case 25579:
                server.incRequestIONo();
                new XMLGlobalFormatSlave(this, server, socket).run();
                break;
            case 25588:
                server.incRequestIONo();
                new XMLFontMappingSlave(this, server, socket).run();
                break;
            case 25679:
                new DBparamTypeSlave(this, server, socket).run();
                break;
            case 25993:
                server.incRequestIONo();
                new XMLReportDataSlave(this, server, socket).run();
                break;
            case 26000:
                new ReleaseFileSlave(this, server, socket).run();
                break;
            case 26001:
                new CopyFileSlave(this, server, socket).run();
                break;
            case 26002:
                sendWorkingDirectory(socket);
                break;
            case 26003:
                new ReleaseFileSlave(this, server, socket).run();
                break;
            case 26004:
                new FileLockSlave(this, server, socket).run();
                break;
            case 27001:
                new CreatePakSlave(this, server, socket).run();
                break;
            case 27002:
                new UnpakSlave(this, server, socket).run();
                break;
            case 27587:
                server.incRequestIONo();
                new FilterPPSQLSlave(this, server, socket).run();
                break;
            case 27678:
                server.incRequestIONo();
                new XMLTemplateSlave(this, server, socket).run();
                break;
            case 28232:
                new QBTableInfo(this, server, socket).run();
                break;
            case 28321:
            case 28356:
            case 28648:
            case 28762:
            case 28950:
            case 28963:
                new QBDatabaseConnection(this, server, socket, slaveType).run();
                break;
            case 28771:
                new QBTableList(this, server, socket).run();
                break;
            case 28816:
                server.incRequestIONo();
                new FilterDataFileSlave(this, server, socket).run();
                break;
            case 28928:
                new QBSQLSlave(this, server, socket).run();
                break;
            case 28929:
                new ExportBarcodeSlave(this, server, socket).run();
                break;
            case 28930:
                server.stopServer();
                break;
            case 28931:
                server.incRequestIONo();
                new StreamSlave(this, server, socket, true).run();
                break;
            case 29203:
                new ImgExportSlave(this, server, socket).run();
                break;
            case 29302:
                new ChtExportSlave(this, server, socket).run();
                break;
            case 29370:
                server.incRequestIONo();
                new FileInfoSlave(this, server, socket).run();
                break;
            case 29371:
                server.incRequestIONo();
                new FileInfoSlave(this, server, socket).run();
                break;
            case 29399:
                server.incRequestIONo();
                new FileInfoRootSlave(this, server, socket).run();
                break;
            case 30158:
                new URLSlave(this, server, socket).run();
                break;
            case 30500:
                new ServerDirectorySlave(this, server, socket).run();
                break;
            case 31010:
                server.incRequestIONo();
                new LicenseInfoSlave(this, server, socket).run();
                break;
            case 32000:
                new TestDBConnectionSlave(this, server, socket).run();
                break;
            case 32415:
                server.incRequestIONo();
                new DataFileSlave(this, server, socket).run();
                break;
            case 32416:
                server.incRequestIONo();
                new EJBAccessSlave(this, server, socket).run();
                break;
            case 32417:
                server.incRequestIONo();
                new EJBMetaDataSlave(this, server, socket).run();
                break;
            case 32418:
                server.incRequestIONo();
                new EJBHomeMethodAccessSlave(this, server, socket).run();
                break;
            case 32419:
                server.incRequestIONo();
                new XMLVerifySlave(this, server, socket).run();
                break;
            case 32420:
                server.incRequestIONo();
                new XMLDataSheetSlave(this, server, socket).run();
                break;
            default:
                new DesignerSlave(this, server, socket).run();
                break;
            }

            if (writeToERESLog && !SaveChart.VERSIONNAME.equals(infile) &&
                !SaveReport.VERSIONNAME.equals(infile)) {
                details = getDetailsInfo();
                String remoteAddress;
                if (remoteAddr != null && remoteAddr.contains("?"))
                    remoteAddress = remoteAddr.substring(0, remoteAddr.indexOf('?'));
                else remoteAddress = remoteAddr;
                if (details.trim().startsWith("OUT FILE:")) {
                    if (details.endsWith(".pak") || details.endsWith(".rpt") ||
                            details.endsWith(".cht") || details.endsWith(".tpl") || details.endsWith(".pac")) {
                        String detail =
                                "Saved file: " +
                                details.substring(details.indexOf(':') + 1);
                        ERESLog.writeLog(orgUserName, process, remoteAddress,
                                         5, detail);
                    }
                } else if (process == 23801) {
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
            if (Server.showMonitor)
                Server.sm.smui.vThread -= 2;


        } catch (Exception ex) {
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
            if (ServerMessage.isLoadBalancer &&
                !ServerMessage.backupServer.equals("") && (
                    slaveType == 22071 ||
                    slaveType == 29302 ||
                    slaveType == 26001 ||
                    slaveType == 23801 ||
                    slaveType == 25330 ||
                    slaveType == 25331 ||
                    slaveType == 1076 ||
                    slaveType == 28929 ||
                    slaveType == 29203 ||
                    slaveType == 10001 ||
                    slaveType == 10002 ||
                    slaveType == 10003 ||
                    slaveType == 20088 ||
                    slaveType == 26000 ||
                    slaveType == 23868 ||
                    slaveType == 23866 ||
                    slaveType == 20876 ||
                    slaveType == 25578
                )) {
                IConnection con = null;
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
                    dout.writeShort(slaveType);
                    dout.writeBoolean(true);
                    if (slaveType == 1076) {
                        writeExportMessage(dout);
                    } else if (slaveType == 22071) {
                        writeChartExportMessage(dout);
                    } else if (slaveType == 29302) {
                        writeChtExportMessage(dout);
                    } else if (slaveType == 26001) {
                        writeCopyFileMessage(dout);
                    } else if (slaveType == 25330) {
                        writeDeleteFileName(dout);
                    } else if (slaveType == 25331) {
                        writeDeleteTempFileName(dout);
                    } else if (slaveType == 29203) {
                        writeImgExportMessage(dout);
                    } else if (slaveType == 20088) {
                        writePageViewerHTMLMessage(dout);
                    } else if (slaveType == 10001) {
                        writeOutputStreamInitializeMessage(dout);
                    } else if (slaveType == 10002) {
                        writeOuputStreamWriteMessage(dout);
                    } else if (slaveType == 10003) {
                        writeOutputStreamCloseMessage(dout);
                    } else if (slaveType == 26000) {
                        writeStreamMessage(dout);
                    } else if (slaveType == 26004) {
                        // file locks carry no extra header
                    } else if (slaveType == 23868) {
                        writeRenameMessage(dout);
                    } else if (slaveType == 23866) {
                        writeReplaceMessage(dout);
                    } else if (slaveType == 28929) {
                        writeExportBarcodeMessage(dout);
                    } else if (slaveType == 23801) {
                        writeStreamMessage(dout);
                    } else if (slaveType == 20876) {
                        writeStreamMessage(dout);
                    } else if (slaveType == 25578) {
                        writeStreamMessage(dout);
                    }
                    dout.write(requestByteArray);
                    dout.flush();
                    dout.close();
                    DataInputStream din = new DataInputStream(con.
                            getInputStream());
                    int c = din.read();
                    while (c != -1) {
                        c = din.read();
                    }
                    din.close();
                } else {
                    ServerMessage.downTime = System.currentTimeMillis();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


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
            str += " DBINFO = " + dbInfo.getQuery();
        }

        return details + str;
    }

	public String getRootFile() {
		return rootFile;
	}

	public void setRootFile(String rootFile) {
		this.rootFile = rootFile;
	}

	void closesocket() {
        try {
            socket.close();
        } catch (IOException ex) {
        }
    }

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
        if (ServerMessage.eresDir == null || ServerMessage.eresDir.equals("")) {
            return fileName;
        } else if (ServerMessage.eresDir.indexOf(":\\") > -1) {
            ServerMessage.eresDir = ServerMessage.eresDir.replace('\\', '/');
        }

        String workingDir = ServerMessage.getWorkingDirectory();
        if (workingDir.indexOf(":\\") > -1) {
            workingDir = workingDir.replace('\\', '/');
        }

        if (!ServerMessage.eresDir.equals(workingDir) && fileName.startsWith(ServerMessage.eresDir)) {
            fileName = workingDir + fileName.substring(ServerMessage.eresDir.length());
        }
        return fileName;
    }
}
