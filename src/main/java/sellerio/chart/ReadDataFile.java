/*
 * Turns a file name into a readable data stream, or into chart and result-set objects, by choosing
 * among sub-file tables, URLs, pak/zip archives, local files and a server request. The
 * getInputStream overloads all lead into the FileInMemTable variant, which stores the stream it
 * opens in the inputstream field so that close() can release it later. When
 * ServerMessage.useServer is false and isLoadBalancer is true, the XML helpers build their targets
 * reflectively from class names; otherwise they fetch bytes through getFromServer. Each
 * getFromServer variant writes a request that starts with a short message type, sends it over an
 * IConnection, checks a leading status int, and buffers the length-prefixed reply in memory before
 * returning it.
 */
package sellerio.chart;

import java.applet.Applet;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.pak.PakFile;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.CastUtil;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.HttpsIO;
import sellerio.common.util.internal.OrgUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.IResultSet;
import sellerio.util.XMLQueryResultSet;
import sellerio.util.internal.IOUtil;

/**
 * Class to read data from a file.
 */
public class ReadDataFile
{
    private static final Logger LOGGER
	= Logger.getLogger(ReadDataFile.class.getName());
    /**
     * Holds the last stream stored by getInputStream so close() can close it; each stored result
     * overwrites it, and the https and server paths leave it unchanged.
     */
    InputStream inputstream;
	
    /**
     * Creates a InputStream from a file.
     *
     * @param filename name of the file.
     *
     * @return a InputStream.
     *
     * @exception Exception if any kind of error occurs.
     */
    public DataInputStream getInputStream(String filename)
	throws Exception
    {
	// The cast selects the FileInMemTable overload over the Chart one, so no sub-file lookup is
	// done.
	return getInputStream((FileInMemTable) null, filename);
    }

    /**
     * Looks the name up in the chart's sub-file table first; a null chart skips that lookup.
     */
    public DataInputStream getInputStream(Chart chart, String filename)
	throws Exception
    {
	return getInputStream
	    ((chart == null) ? null : chart.getSubFilesTable(), filename);
    }

    /**
     * Tries sources in a fixed order: sub-file table, then the http, file and jar URL schemes,
     * then https, then zip in any letter case, then local loading, and finally the server. A
     * failure in a URL branch first falls back to the server; any exception that still escapes
     * closes the stored stream and is rethrown.
     */
    public DataInputStream getInputStream(FileInMemTable subFilesTable,
	String filename) throws Exception
    {
	// First check if this file is actually a sub-file.
	if (subFilesTable != null) {
	    // A null result means the name is not a sub-file, and resolution continues with the other
	    // sources.
	    inputstream = Chart.getSubFileStream(subFilesTable, filename);
	    if (inputstream != null) {
		return new DataInputStream(inputstream);
	    }
	}
	final Applet applet = ServerMessage.getApplet();
	// The URL branch opens this unmodified name, while the prefix checks and the server fallback
	// use the slash-normalized copy.
	String urlfile = filename;
	// Backslashes become forward slashes so Windows-style names pass the prefix and absolute-path
	// checks below; e.g. C:\data\a.txt becomes C:/data/a.txt.
	filename = filename.replace('\\', '/');
	try {
	    DataInputStream din;
	    if (filename.startsWith("http://") || filename.startsWith("file://")
		|| filename.startsWith("jar:")) {
		try {
		    inputstream =
			(new URL(urlfile)).openConnection().getInputStream();
		    din = new DataInputStream(inputstream);
		    return din;
		} catch (Exception ex) {
		    // Any failure opening the URL falls back to requesting the same name from the server
		    // with message type 20876.
		    LOGGER.log(Level.FINEST, "Failed to open a connection", ex);
		    din = getFromServer(filename, false, null, null, null,
			20876);
		    return din;
		}
	    } else if (filename.startsWith("https://")) {
		try {
		    din = new DataInputStream
			(HttpsIO.getHttpsInputStream(filename));
		    return din;
		} catch (Exception ex) {
		    // Same server fallback as the plain URL branch, because HttpsIO opens https names
		    // separately.
		    LOGGER.log(Level.FINEST, "Failed to open secured connection",
			ex);
		    din = getFromServer(filename, false, null, null, null,
			20876);
		    return din;
		}
	    } else if (filename.toLowerCase().startsWith("zip:")) {
		// The whole name, prefix included, goes to PakFile, which supplies the stream.
		PakFile pakFile_ = new PakFile(filename);
		inputstream = pakFile_.getInputStream();
		din = new DataInputStream(inputstream);
		return din;
	    }		
	    // Local loading happens only when useServer is false and isLoadBalancer is true; every
	    // other combination falls through to the server request at the end.
	    if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {				
		// Chart data that OrgUtil holds under this name is served from memory before the file
		// system is used; this stream is not stored in inputstream.
		if (OrgUtil.isChartData(filename)) {
		    return new DataInputStream(new ByteArrayInputStream(OrgUtil.getChartData(filename)));
		}
		// A name counts as relative when it neither starts with a slash nor contains a colon; e.g.
		// data/a.txt is relative, but /data/a.txt and C:/data/a.txt are opened as given.
		if (!filename.startsWith("/") && filename.indexOf(':') < 0) {
		    // Inside an applet, a relative name is resolved against the applet's code base and
		    // opened as a URL.
		    if (applet != null) {
			inputstream = 
			    (new URL(IOUtil.getCodeBase(applet) + filename)
				).openStream();
			din = new DataInputStream(inputstream);
			return din;
		    }
		    inputstream = IOUtil.createFileInputStream(filename);
		    din = new DataInputStream(inputstream);
		} else {
		    inputstream = new FileInputStream(filename);
		    din = new DataInputStream(inputstream);
		}
		return din;
	    }
	    // Reached when useServer is true or isLoadBalancer is false; the returned stream is fully
	    // buffered, so there is nothing to close.
	    return getFromServer(filename, false, null, null, null,
		20876);
	} catch (Exception ex) {
	    // Closes the stream held in the field before rethrowing the original exception.
	    if (inputstream != null) {
		try {
		    inputstream.close();
		} catch (Exception ex2) {
		    LOGGER.log(Level.FINEST, "Failed to close connection", ex2);
		}
	    }
	    LOGGER.log(Level.FINE, "Failed to get input stream", ex);
	    throw ex;
	}
    }

    /**
     * Applies the same local-versus-server rules as getInputStream, and here https counts as a URL
     * in local mode. The constructor overload is chosen by the class array passed to
     * createXMLResultSetInstance: String for URLs, File for paths.
     */
    IResultSet createXMLResultSet(String filename) throws Exception
    {
	final Applet applet = ServerMessage.getApplet();
	String urlfile = filename;
	filename = filename.replace('\\', '/');
	if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
	    
	    if (filename.startsWith("http://")
		|| filename.startsWith("https://")
		|| filename.startsWith("file://")){
		return createXMLResultSetInstance(new Class[]{String.class},
		    new Object[]{urlfile});
	    } else if (!filename.startsWith("/") && filename.indexOf(':') < 0) {
		if (applet != null) {
		    return createXMLResultSetInstance(new Class[]{String.class},
			new Object[]{IOUtil.getCodeBase(applet)+filename});
		}
		return createXMLResultSetInstance(new Class[]{File.class},
		    new Object[]{IOUtil.createFile(filename)});
	    } else {
		return createXMLResultSetInstance(new Class[]{File.class},
		    new Object[]{new File(filename)});
	    }
	}
	// In server mode the stream comes from getInputStream, so URL and zip names are still opened
	// directly and anything else is requested from the server.
	return createXMLResultSetInstance(new Class[]{InputStream.class},
	    new Object[]{getInputStream(filename)});
    }

    /**
     * Loads XMLResultSet by name and calls the public constructor whose parameter types exactly
     * match argsClass; a missing class or constructor surfaces as the reflective exception.
     */
    private IResultSet createXMLResultSetInstance(Class[] argsClass,
	Object[] argsValue) throws Exception
    {
	try {
	    Class objClass = Class.forName("sellerio.util.XMLResultSet");
	    Constructor objCons = objClass.getConstructor(argsClass);
	    return (IResultSet) objCons.newInstance(argsValue);
	} catch (Exception ex) {
	    throw ex;
	}
    }
	
    public Chart createXMLChart(String filename, Component comp)
	throws Exception
    {
	return createXMLChart(filename, comp, false, null);
    }

    /**
     * Locally, the file is located with the same path rules as createXMLResultSet and the target
     * component is passed along. In server mode, LoadChart loads the chart from the server's reply
     * to message type 24578, with parameters set on the loader first.
     */
    public Chart createXMLChart(String filename, Component comp,
	boolean isEnterpriseServer, Vector parameters) throws Exception
    {
	final Applet applet = ServerMessage.getApplet();
	String urlfile = filename;
	filename = filename.replace('\\', '/');
	if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
	    if (filename.startsWith("http://")
		|| filename.startsWith("https://")
		|| filename.startsWith("file://")) { 
		return createXMLChartInstance(
		    new Class[]{String.class, Component.class},
		    new Object[]{urlfile, comp}, isEnterpriseServer,
		    parameters);
	    } else if (!filename.startsWith("/") && filename.indexOf(':') < 0){
		if (applet != null) {
		    return createXMLChartInstance(
			new Class[]{String.class, Component.class},
			new Object[]{IOUtil.getCodeBase(applet)+filename, comp},
			isEnterpriseServer, parameters);
		}
		return createXMLChartInstance(
		    new Class[]{File.class, Component.class},
		    new Object[]{IOUtil.createFile(filename), comp},
		    isEnterpriseServer, parameters);
	    } else {
		return createXMLChartInstance(
		    new Class[]{File.class, Component.class},
		    new Object[]{new File(filename), comp},
		    isEnterpriseServer, parameters);
	    }
	}
        LoadChart lc = new LoadChart();
	if (parameters != null) {
	    lc.setParameterField(parameters);
	}
	return lc.load(comp, getFromServer(filename, false, null, null, null,
	    24578), false, null, isEnterpriseServer);
    }

    /**
     * Constructs XMLChart reflectively and sets parameters through setParameterField before
     * createChart runs. createChart is looked up with the boxed Boolean class, so it matches only
     * a method declared with a Boolean parameter, not boolean.
     */
    private Chart createXMLChartInstance(Class[] argsClass, Object[] argsValue,
	boolean isEnterpriseServer, Vector parameters) throws Exception
    {
	try {
	    Class objClass = Class.forName("sellerio.chart.xml.XMLChart");
	    Constructor objCons = objClass.getConstructor(argsClass);
	    Object xmlChart = objCons.newInstance(argsValue);
	    if (parameters != null) {
		Method objMethod = objClass.getMethod("setParameterField",
		    new Class[]{Vector.class});
		objMethod.invoke(xmlChart, new Object[]{parameters});
	    }
	    Method objMethod = objClass.getMethod("createChart",
		new Class[]{Boolean.class});
	    return (Chart) objMethod.invoke(xmlChart,
		new Object[]{Boolean.valueOf(isEnterpriseServer)});
	} catch (InvocationTargetException ex) {
	    // the chart's own failure, such as its licence refusal, not the reflective call's
	    throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
	}
    }

    /**
     * Applies an XML template to an existing chart, either locally through
     * XMLChart.createChart(Chart) or in server mode by sending the serialized chart with message
     * type 27678 and loading the chart data that comes back.
     */
    public Chart applyXMLTemplate(String filename, Component comp, Chart chart)
	throws Exception
    {
	final Applet applet = ServerMessage.getApplet();
	String urlfile = filename;
	filename = filename.replace('\\', '/');
	if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
	    if (filename.startsWith("http://")
		|| filename.startsWith("https://")
		|| filename.startsWith("file://")) { 
		return applyXMLTemplateInstance(
		    new Class[]{String.class, Component.class},
		    new Object[]{urlfile, comp}, chart);
	    } else if (!filename.startsWith("/") && filename.indexOf(':') < 0){
		if (applet != null) {
		    return applyXMLTemplateInstance(
			new Class[]{String.class, Component.class},
			new Object[]{IOUtil.getCodeBase(applet)+filename, comp},
			chart);
		}
		return applyXMLTemplateInstance(new Class[]{File.class,
		    Component.class},
		    new Object[]{IOUtil.createFile(filename), comp}, chart);
	    } else {
		return applyXMLTemplateInstance(new Class[]{File.class,
		    Component.class},
		    new Object[]{new File(filename), comp}, chart);
	    }
	}
	return new LoadChart().load(comp,
	    getFromServer(filename, false, null, null, null, chart,
		27678), false, null);
    }
    
    /**
     * Unlike createXMLChartInstance, a failure inside createChart stays wrapped in
     * InvocationTargetException.
     */
    private Chart applyXMLTemplateInstance(Class[] argsClass, Object[] argsValue,
	Chart chart) throws Exception
    {
	try {
	    Class objClass = Class.forName("sellerio.chart.xml.XMLChart");
	    Constructor objCons = objClass.getConstructor(argsClass);
	    Object xmlChart = objCons.newInstance(argsValue);
	    Method objMethod = objClass.getMethod("createChart",
		new Class[]{Chart.class});
	    return (Chart) objMethod.invoke(xmlChart, new Object[]{chart});
	} catch (Exception ex) {
	    throw ex;
	}
    }

    /**
     * Locally, the named class must have a public no-argument constructor and a public no-argument
     * getResultSet method. In server mode, the class name is sent with message type 32415 and data
     * type 6, and the reply is decoded into column data.
     */
    IResultSet getClassResultSet(String className) throws Exception
    {
	if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
	    Class objClass = null;
	    Constructor objCons = null;
	    Object resultSetClass = null;
	    Object obj = null;
	    try {
		objClass = Class.forName(className);
	    } catch (Exception ex) {
		LOGGER.log(Level.FINER, "Failed to get class by name", ex);
		// Each reflective step throws its own short message so callers can tell which step failed;
		// the cause is only logged.
		throw new Exception(className + " not found!");
	    }
	    try {
		objCons = objClass.getConstructor(new Class[]{});
		resultSetClass = objCons.newInstance(new Object[]{});
	    } catch (Exception ex) {
		LOGGER.log(Level.FINER, "Failed to create class", ex);
		throw new Exception("Cannot create " + className + "!");
	    }
	    try {
		Method objMethod = objClass.getMethod("getResultSet",
		    new Class[]{});
		obj = objMethod.invoke(resultSetClass, new Object[]{});
	    } catch (Exception ex) {
		LOGGER.log(Level.FINER, "Can't get ResultSet", ex);
		throw new Exception("Cannot execute getResultSet()");
	    }
	    if (obj instanceof IResultSet) {
		return (IResultSet) obj;
	    }
	    // A result that does not implement this package's IResultSet is converted by CastUtil only
	    // if the reportdesigner IResultSet class can be loaded; otherwise, or if conversion fails,
	    // it is reported as incompatible.
	    try {
		Class.forName("sellerio.reportdesigner.util.IResultSet");
		return CastUtil.castToChartResultSet(obj);
	    } catch (Exception ex) {
		LOGGER.log(Level.FINER, "Not compatible ResultSet", ex);
		throw new Exception("Not compatible resultset!");
	    }
	} else {
	    DataInput din = getFromServer(className, false, null, null, null,
		null, 32415,
		6);
            return ColData.getResultSet(DataFileInput.getColDataFromStream(din));
	}
    }

    IResultSet createXMLQueryResultSet(XMLFileQueryInfo xmlInfo) throws Exception
    {
	final Applet applet = ServerMessage.getApplet();
	String filename = xmlInfo.getFileName();
	byte[] data = xmlInfo.getData();
	// In-memory data on xmlInfo takes precedence over its file name, and this branch passes no DTD
	// name or verify flag.
	if (data != null) {
	    return new XMLQueryResultSet(new ByteArrayInputStream(data),
		xmlInfo.getFieldInfo(), xmlInfo.getCondition(),
		xmlInfo.getConditionInfo(), xmlInfo.getInSet());
	}
	filename = filename.replace('\\', '/');
	// Unlike the other XML helpers, URL names are opened directly in every mode, not only in local
	// mode.
	if (filename.startsWith("http://")
	    || filename.startsWith("https://")
	    || filename.startsWith("file://")){
	    return new XMLQueryResultSet(xmlInfo);
	} else if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
	    if (filename.startsWith("/") || filename.indexOf(':') >= 0) {
		// The normalized name is written back into xmlInfo, so the caller's object sees the
		// change.
		xmlInfo.setFileName(filename);
		return new XMLQueryResultSet(xmlInfo);
	    } else if (applet != null) {
		xmlInfo.setFileName(IOUtil.getCodeBase(applet)+filename);
		return new XMLQueryResultSet(xmlInfo);
	    } else {
		return new XMLQueryResultSet(
                    IOUtil.createFile(filename),
                    xmlInfo.getFieldInfo(), xmlInfo.getCondition(),
                    xmlInfo.getConditionInfo(), xmlInfo.getDTDName(),
                    xmlInfo.isVerify(), xmlInfo.getInSet());
	    }
	}
        // In server mode, the file is opened through getInputStream and the query options are
        // applied to that stream.
        return new XMLQueryResultSet(
	    getInputStream(filename),
	    xmlInfo.getFieldInfo(), xmlInfo.getCondition(),
	    xmlInfo.getConditionInfo(),
	    xmlInfo.getDTDName(), xmlInfo.isVerify(), xmlInfo.getInSet());
    }

    /**
     * Reads exactly len bytes in chunks of at most 8192, since a single read may return fewer
     * bytes than asked; e.g. len 20000 could take reads of 8192, 8192 and 3616.
     */
    private static byte[] readData(DataInputStream in, int len)
	throws IOException
    {
	if (len < 0) {
	    throw new IOException("Invalid data length: " + len);
	}
	// Initial capacity is capped at 8192 so a large declared length does not preallocate that much
	// before any data arrives.
	ByteArrayOutputStream out =
	    new ByteArrayOutputStream(Math.min(len, 8192));
	byte[] buf = new byte[8192];
	int remaining = len;
	while (remaining > 0) {
	    int n = in.read(buf, 0, Math.min(buf.length, remaining));
	    // An early end of stream raises EOFException rather than returning a short array.
	    if (n < 0) {
		throw new EOFException();
	    }
	    out.write(buf, 0, n);
	    remaining -= n;
	}
	return out.toByteArray();
    }

    /**
     * Closes the InputStream.
     *
     * @exception Exception if any kind of error occurs.
     */
    public void close() throws Exception
    {
	// Does nothing when no stream was stored; the field is not cleared afterward.
	if (inputstream != null) {
	    inputstream.close();
	}
    }

   /**
    * Shorthand with no chart and data type 0.
    */
   private static DataInputStream getFromServer(String file, boolean isTransposed,
        boolean[] transposeCol,
        FilterInfo filterInfo,
        PreprocInfo procInfo,
        int messageType) throws Exception
    {
	return getFromServer(file, isTransposed, transposeCol, filterInfo,
	    procInfo, null, messageType, 0);
    }

   /**
    * Carries a chart for message types that serialize one, with data type 0.
    */
   private static DataInputStream getFromServer(String file, boolean isTransposed,
        boolean[] transposeCol,
        FilterInfo filterInfo,
        PreprocInfo procInfo,
        Chart chart,
        int messageType) throws Exception
    {
	return getFromServer(file, isTransposed, transposeCol, filterInfo,
	    procInfo, chart, messageType, 0);
    }

    /**
     * Supplies no XML info, no null-column drawing, and null handle name and encoding.
     */
    private static DataInputStream getFromServer(String file, boolean isTransposed,
        boolean[] transposeCol,
        FilterInfo filterInfo,
        PreprocInfo procInfo,
        Chart chart,
        int messageType,
	int dataType) throws Exception
    {
	return getFromServer(file, isTransposed, transposeCol, filterInfo, procInfo,
	    chart, messageType, null, dataType, false, null, null);
    }

    /**
     * The request is built in memory so its length can be set before sending. After the short
     * message type come an extra false flag for 20876 only, the file name, and a body that depends
     * on the type. 20876 and 24578 have no body; 32415 and 24327 carry transpose and preprocessing
     * options, with xmlInfo added for 24327; 27678 carries the length-prefixed serialized chart;
     * 28816 carries transpose, filter and preprocessing options. Any other type sends only the
     * type and name.
     */
    static DataInputStream getFromServer(String file, boolean isTransposed,
        boolean[] transposeCol,
        FilterInfo filterInfo,
        PreprocInfo procInfo,
        Chart chart,
        int messageType,
	XMLFileQueryInfo xmlInfo,
	int dataType, boolean drawNullColumn, String nullHandleName,
	String encoding) throws Exception
    {
	file = file.replace('\\', '/');
	IConnection socket =
		ServerMessage.createConnection();
	ByteArrayOutputStream bstream =
		new ByteArrayOutputStream(50);
	DataOutputStream dout =
		new DataOutputStream(bstream);
        dout.writeShort(messageType);
	if (messageType == 20876) {
	    dout.writeBoolean(false);
	}
	IOUtil.writeString(dout, file);
	// The remaining payload depends on the message type.
	if (messageType != 20876
	    && messageType != 24578) {
	    if (messageType == 32415
		|| messageType == 24327) {
		dout.writeBoolean(isTransposed);
		IOUtil.writeBooleans(dout, transposeCol);
		// Each optional object is preceded by a presence flag so the reader knows whether its
		// bytes follow.
		dout.writeBoolean(procInfo != null);
		if (procInfo != null) {
		    procInfo.writeAsStream(dout);
		}
		dout.writeInt(dataType);
		dout.writeBoolean(drawNullColumn);
		IOUtil.writeStr(dout, nullHandleName);
		IOUtil.writeStr(dout, encoding);
		if (messageType == 24327) {
		    xmlInfo.write(dout);
		}
	    } else if (messageType == 27678) {
		ByteArrayOutputStream chtStream =
		    new ByteArrayOutputStream(2048);
		DataOutputStream chtOut = new DataOutputStream(chtStream);
		// The chart is serialized into its own buffer first so its byte length can be written
		// ahead of it.
		new SaveChart(chart).saveToDataOutput(chtOut, false);
		byte[] chartData = chtStream.toByteArray();
		dout.writeInt(chartData.length);
		dout.write(chartData, 0, chartData.length);
		if (chtOut != null) {
		    chtOut.close();
		}
		if (chtStream != null) {
		    chtStream.close();
		}
	    } else if (messageType == 28816) {
		dout.writeBoolean(isTransposed);
		IOUtil.writeBooleans(dout, transposeCol);
		dout.writeBoolean(filterInfo != null);
		if (filterInfo != null) {
		    filterInfo.writeAsStream(dout);
		}
		dout.writeBoolean(procInfo != null);
		if (procInfo != null) {
		    procInfo.writeAsStream(dout);
		}
		dout.writeInt(dataType);
		dout.writeBoolean(drawNullColumn);
		IOUtil.writeStr(dout, nullHandleName);
		IOUtil.writeStr(dout, encoding);
	    }
	}
	byte[] indata;
	try {
	    byte[] array = bstream.toByteArray();
	    // The content length is set before writing, which is why the whole request is buffered
	    // first.
	    socket.setContentLength(array.length);
	    socket.getOutputStream().write(array);
	    socket.getOutputStream().flush();
	} catch (Exception ex) {
	    socket.close();
	    LOGGER.log(Level.FINEST, "Failed to write data to server", ex);
	    throw ex;
	}
	try {
	    DataInputStream dstream = new DataInputStream(
		socket.getInputStream());
	    // A nonzero status means failure; the error text joins IOUtil2's string for the code with
	    // a message read from the reply.
	    int code = dstream.readInt();
	    if (code != 0) {
		throw new IOException(IOUtil2.getErrorString(code)
		    + IOUtil.readString(dstream, true));
	    }
	    // On success a length int precedes the payload, which is read whole so the connection can
	    // be closed before the caller parses anything.
	    int len = dstream.readInt();
	    indata = readData(dstream, len);
	    dstream.close();
	    socket.close();    
	} catch (Exception ex) {
	    try {
		socket.close();
	    } catch (Exception ex2) {
		LOGGER.log(Level.FINEST, "Can't close socket", ex2);
	    }
	    LOGGER.log(Level.FINE, "Failed to read data from server", ex);
	    throw ex;
	} catch (Error err) {
	    try {
		socket.close();
	    } catch (Exception ex2) {
		LOGGER.log(Level.FINEST, "Can't close socket", ex2);
	    }
	    LOGGER.log(Level.FINE, "Failed to read data from server", err);
	    throw new Exception(err.getMessage());
	}
	return new DataInputStream (new ByteArrayInputStream (indata));
    }

   /**
    * Sends message type 25333 with a fixed leading int 2 and the class name. Then come a constant
    * true flag, the transpose, filter and preprocessing options, fixed values 0 and -1, and an
    * optional parameter set behind a presence flag. The reply is checked and buffered the same way
    * as in the file-based getFromServer.
    */
   public static DataInput getFromServer(String className, 
	boolean isTransposed, boolean[] transposeCol,
        FilterInfo filterInfo, PreprocInfo procInfo, QueryInParamSet paramSet)
       throws Exception
    {
	// Declared outside the try so the catch blocks can close it; it stays null if createConnection
	// fails, hence the null checks.
	IConnection socket = null;
	try {
	    socket = ServerMessage.createConnection();
	    ByteArrayOutputStream bstream =
		new ByteArrayOutputStream(1024);
	    DataOutputStream out =
		new DataOutputStream(bstream);
	    out.writeShort(25333);		
	    out.writeInt(2);
	    IOUtil.writeString(out, className);
	    out.writeBoolean(true);
	    out.writeBoolean(isTransposed);
	    IOUtil.writeBooleans(out, transposeCol);
	    out.writeBoolean((filterInfo != null));
	    if (filterInfo != null) {
		filterInfo.writeAsStream(out);
	    }					
	    out.writeBoolean((procInfo != null));
	    if (procInfo != null) {
		procInfo.writeAsStream(out);
	    }
	    out.writeInt(0);
	    out.writeInt(-1);
	    out.writeBoolean(paramSet != null);
	    if (paramSet != null) {
		paramSet.write(out);
	    }
	    byte[] array = bstream.toByteArray();
	    socket.setContentLength(array.length);
	    socket.getOutputStream().write(array);
	    socket.getOutputStream().flush();
	    DataInputStream dstream = new DataInputStream(
	 	socket.getInputStream());
	    int code = dstream.readInt();
	    if (code != 0) {
		throw new IOException(IOUtil2.getErrorString(code)
		    + IOUtil.readString(dstream, true));
	    }
	    int len = dstream.readInt();
	    byte [] indata = readData(dstream, len);
	    dstream.close();
	    socket.close();
	    // Declared as DataInput, but the object returned is a DataInputStream over the fully
	    // buffered reply.
	    return new DataInputStream (new ByteArrayInputStream (indata));
	} catch (Exception ex) {
	    try {
		if (socket != null) {
		    socket.close();
		}
	    } catch (Exception ex2) {
		LOGGER.log(Level.FINEST, "Can't close socket", ex2);
	    }
	    LOGGER.log(Level.FINE, "Communication with server failed", ex);
	    throw ex;
	} catch (Error err) {
	    try {
		if (socket != null) {
		    socket.close();
		}
	    } catch (Exception ex2) {
		LOGGER.log(Level.FINEST, "Can't close socket", ex2);
	    }
	    LOGGER.log(Level.FINE, "Communication with server failed", err);
	    throw new Exception(err.getMessage());
	}
	
    }
}
