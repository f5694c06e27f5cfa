/*
 * Loads a report or a template given as an .xml name or as bytes, along one of two paths. When
 * ServerMessage.useServer is false and isLoadBalancer is true, the data is read locally and parsed
 * by a LoadXMLReportHelper. Otherwise the bytes are fetched from the server over an IConnection
 * and parsed by a LoadReport, whose parsed state is then copied into this object's fields. The
 * getters return the helper's values once a helper exists, and the copied fields otherwise. Server
 * replies are read completely into memory before any parsing begins.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;

public class LoadXMLReport {

	private static final Logger LOGGER = Logger
			.getLogger(LoadXMLReport.class.getName());
	protected DBInfoBasic dbInfo;
	protected String filename = null;
	protected int version;

	protected String registryID;
	protected String dataSourceID;
	protected String dataSourceLoc;
	protected Vector parameters;
	protected int sourceData;
	/**
	 * Stays -1 on the server path, which never assigns it, so getOriginalSourceDataType returns -1
	 * unless a helper exists.
	 */
	protected int originalSourceData = -1;
	String sourceFile;
	XMLFileQueryInfo xmlFileQueryInfo;
	SalesForceQueryFileInfo sfQueryInfo;
	SOAPQueryFileInfo soapInfo;
	ExcelFileInfo excelInfo;
	String jndiName;
	String homeName;
	String remoteName;
	String selectedMethodName;
	Object[] selectedMethodParamVal;
	private Hashtable<String, String> environment;

	// Mondrian / XMLA data source settings
	String mondrianConnectionString;
	String MDXQuery;
	String xmlaURI;
	String xmlaDataSource;
	String xmlaCatalog;

	private Hashtable<String, String> fontMapping;
	ColData[] originalColDataFromMemSource;
	ColInfo[] colInfo;
	boolean retrieveColInfoOnly;
	Object[] sourceList;
	int[] sourceType;
	boolean[] doTranspose;
	Object[] transposeColList;
	boolean isTransposed = false;

	boolean[] transposeCol = null;

	String queryFilename;
	QueryFileInfo queryFileInfo;
	String[] modDataSourceArr; // For QueryFileInfo only, the previously
								// modified data source
	Boolean modTranspose; // For QueryFileInfo only, the previously
							// modified doTranspose
	boolean[] modTransposeCol; // For QueryFileInfo only, the previously
								// modified transposeCol
	boolean[] modTransposeArr; // For QueryFileInfo only, the newly
								// modified doTranspose
	Object[] modTransposeColArr; // For QueryFileInfo only, the newly
									// modified TransposeCol

	boolean isDesignerDesignMode;

	protected DrillDownNode drillDownNode = null;
	protected Vector<SubReportObject> subReports = null;
	protected Vector childDrillDownNodes = null;
	protected boolean inServer = false;

	/**
	 * Set by each local load and never cleared by a server load, so once set, the getters delegate
	 * to the most recent helper.
	 */
	LoadXMLReportHelper helper = null;
	protected boolean useDefaults = false;
	protected boolean applyFormula = false;
	protected boolean usingBackupData = false;
	protected boolean isEntServer = false;
	private boolean fromReportDesigner = false;
	protected String securityLevel = null;
	protected boolean copyEmptySection = true;

	String errorMessage = null;

	protected boolean saveAllData = false;

	public LoadXMLReport() {
	}

	public LoadXMLReport(boolean fromReportDesigner) {
		this.fromReportDesigner = fromReportDesigner;
	}

	public void setSecurityLevel(String level) {
		securityLevel = level;
	}

	public void setCopyEmptySection(boolean b) {
		this.copyEmptySection = b;
	}

	/**
	 * The overloads fill defaults in turn: no parameters, the isEntServer field, promptParamValue
	 * as !fromReportDesigner, and no formula parameters.
	 */
	public Report loadReportFromFile(String urlname) throws Exception {
		return loadReportFromFile(urlname, null);
	}

	public Report loadReportFromFile(String urlname,
			Vector<QueryInParamSet> params) throws Exception {
		return loadReportFromFile(urlname, params, isEntServer);
	}

	public Report loadReportFromFile(String urlname,
			Vector<QueryInParamSet> params, boolean isEntServer)
			throws Exception {
		return loadReportFromFile(urlname, params, isEntServer,
				!fromReportDesigner);
	}

	public Report loadReportFromFile(String urlname, Vector<QueryInParamSet> params, 
			boolean isEntServer, boolean promptParamValue)
			throws Exception{
		return loadReportFromFile(urlname, params, null, isEntServer, promptParamValue);
	}
	
	public Report loadReportFromFile(String urlname,
			Vector<QueryInParamSet> params, Vector formulaParams, 
			boolean isEntServer, boolean promptParamValue) throws Exception {
		// The suffix test ignores case: "sales" becomes "sales.xml", while "a.Xml" is left
		// unchanged.
		if (!urlname.toUpperCase().endsWith(".XML"))
			urlname += ".xml";

		filename = urlname;
		// The local path is taken only when no server is used and the load-balancer flag is set;
		// every other combination goes to the server.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			ReadDataFile readfile = new ReadDataFile();
			Report newreport = null;

			helper = new LoadXMLReportHelper(this);
			helper.promptParamValue = promptParamValue;
			newreport = helper.loadReport(readfile.getInputStream(null,
					urlname), params, formulaParams, isEntServer);
			// The helper's saveAllData flag is carried onto the report it returns; a null report
			// skips this.
			if (newreport != null)
				newreport.saveAllData = helper.isSaveAllData();
			readfile.close();
			return newreport;
		} else {
			return loadReportFromServer(urlname, params, formulaParams, isEntServer,
					promptParamValue);
		}
	}

	/**
	 * Pushes this loader's settings into a LoadReport before parsing, then copies LoadReport's
	 * results back. The copied fields are what the getters return while helper is null.
	 */
	private Report loadReportFromServer(String file,
			Vector<QueryInParamSet> params, Vector formulaParams, boolean isEntServer, boolean promptParamValue)
			throws Exception {
		DataInputStream in = getInputStreamFromServer(file);
		LoadReport lr = new LoadReport(fromReportDesigner);
		lr.setSecurityLevel(this.securityLevel);
		lr.setBackupDataUsed(this.usingBackupData);
		lr.setCopyEmptySection(this.copyEmptySection);
		lr.useDefaults = this.useDefaults;
		lr.retrieveColInfoOnly = retrieveColInfoOnly;
		lr.promptParamValue = promptParamValue;
		lr.setDesignerDesignMode(isDesignerDesignMode);
		Report report = lr.loadReport(in, params, formulaParams, isEntServer);
		dbInfo = lr.dbInfo;
		colInfo = lr.colInfo;
		version = lr.version;
		parameters = lr.getParameters();
		sourceData = lr.getSourceDataType();
		sourceFile = lr.sourceFile;
		xmlFileQueryInfo = lr.xmlFileQueryInfo;
		sfQueryInfo = lr.sfQueryInfo;
		soapInfo = lr.soapInfo;
		excelInfo = lr.excelInfo;
		jndiName = lr.jndiName;
		homeName = lr.homeName;
		remoteName = lr.remoteName;
		selectedMethodName = lr.selectedMethodName;
		selectedMethodParamVal = lr.selectedMethodParamVal;
		setEnvironment(lr.getEnvironment());
		setFontMapping(lr.getFontMapping());
		mondrianConnectionString = lr.mondrianConnectionString;
		MDXQuery = lr.MDXQuery;
		xmlaURI = lr.xmlaURI;
		xmlaDataSource = lr.xmlaDataSource;
		xmlaCatalog = lr.xmlaCatalog;
		originalColDataFromMemSource = lr.originalColDataFromMemSource;

		sourceList = lr.sourceList;
		sourceType = lr.sourceType;
		doTranspose = lr.doTranspose;
		transposeColList = lr.transposeColList;
		isTransposed = lr.isTransposed;
		transposeCol = lr.transposeCol;
		queryFilename = lr.queryFilename;
		queryFileInfo = lr.queryFileInfo;
		modDataSourceArr = lr.modDataSourceArr;
		modTranspose = lr.modTranspose;
		modTransposeCol = lr.modTransposeCol;
		modTransposeArr = lr.modTransposeArr;
		modTransposeColArr = lr.modTransposeColArr;

		drillDownNode = lr.getDrillDownNode();
		childDrillDownNodes = lr.getChildNodes();
		subReports = lr.getSubReports();

		return report;
	}

	public Report loadTemplateFromFile(String templatename, Report report)
			throws Exception {
		return this.loadTemplateFromFile(templatename, false, report);
	}

	public Report loadTemplateFromFile(String templatename,
			boolean applyFormula, Report report) throws Exception {
		// Uses the same case-insensitive .xml suffix rule as loadReportFromFile.
		if (!templatename.toUpperCase().endsWith(".XML"))
			templatename += ".xml";

		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			ReadDataFile readfile = new ReadDataFile();
			Report newreport = null;

			helper = new LoadXMLReportHelper(this);
			// The extra true argument is passed only when templates are read, not when reports are
			// read.
			newreport = helper.loadTemplate(report, readfile.getInputStream(
					null, templatename, true), applyFormula);
			readfile.close();
			return newreport;
		} else {
			return loadTemplateFromServer(templatename, applyFormula, report);
		}
	}

	public void setDesignerDesignMode(boolean b) {
		isDesignerDesignMode = b;
	}

	public Report loadTemplateFromByteArray(byte[] data, Report report)
			throws Exception {
		Report newreport = null;

		// Byte-array templates also take the local path when IOUtil.isXMLIncluded() is true, even
		// when a server is configured.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer
				|| IOUtil.isXMLIncluded()) {
			helper = new LoadXMLReportHelper(this);
			java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(
					data);
			DataInputStream din = new DataInputStream(in);
			newreport = helper.loadTemplate(report, din);
			din.close();
			in.close();
			return newreport;
		} else {
			return loadTemplateFromServer(data, report);
		}
	}

	public void setBackupDataUsed(boolean b) {
		usingBackupData = b;
	}

	public boolean isBackupDataUsed() {
		return usingBackupData;
	}

	/**
	 * This getter and the ones below share one pattern: they read from the helper after a local
	 * load and from the copied fields after a server load.
	 */
	public DrillDownNode getDrillDownNode() {
		if (helper == null)
			return this.drillDownNode;
		else
			return helper.getDrillDownNode();
	}

	public Vector<SubReportObject> getSubReports() {
		if (helper == null)
			return this.subReports;
		else
			return helper.getSubReports();
	}

	public int getSourceDataType() {
		if (helper == null)
			return this.sourceData;
		else
			return helper.getSourceDataType();
	}

	public int getOriginalSourceDataType() {
		if (helper == null)
			return this.originalSourceData;
		else
			return helper.getOriginalSourceDataType();
	}

	public DBInfoBasic getDBInfo() {
		if (helper == null)
			return this.dbInfo;
		else
			return helper.getDBInfo();
	}

	public Vector getChildNodes() {
		if (helper == null)
			return this.childDrillDownNodes;
		else
			return helper.getChildNodes();
	}

	/**
	 * Only copyEmptySection is passed to the LoadReport here; the other report-loading settings
	 * are not applied to templates.
	 */
	private Report loadTemplateFromServer(String file, boolean applyFormula, Report report)
			throws Exception {
		DataInputStream in = getInputStreamFromServer(file);
		LoadReport loadReport = new LoadReport(fromReportDesigner);
		loadReport.setCopyEmptySection(copyEmptySection);
		return loadReport.loadTemplate(report, in, applyFormula);
	}

	private Report loadTemplateFromServer(byte[] data, Report report)
			throws Exception {
		DataInputStream in = getInputStreamFromServer(data);
		LoadReport loadReport = new LoadReport(fromReportDesigner);
		loadReport.setCopyEmptySection(copyEmptySection);
		return loadReport.loadTemplate(report, in);
	}

	/**
	 * Sends a request code, a false flag and the file name with backslashes turned into forward
	 * slashes. The reply is an int status; a non-zero status raises IOException with the mapped
	 * error text plus the server's message, and zero is followed by a length and that many bytes.
	 * The socket is closed on success and on every failure.
	 */
	private DataInputStream getInputStreamFromServer(String file)
			throws Exception {
		file = file.replace('\\', '/');
		IConnection socket = ServerMessage.createConnection();
		// send file name to server
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(0x63EA);
		dout.writeBoolean(false);
		IOUtil.writeString(dout, file);
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to send data", ex);
			socket.close();
			throw ex;
		}
		byte[] indata;
		try {
			DataInputStream dstream = new DataInputStream(
					socket.getInputStream());
			// check error code
			int code = dstream.readInt();
			if (code != 0) {
				throw new IOException(IOUtil.getErrorString(code)
						+ IOUtil.readString(dstream, true));
			}
			int len = dstream.readInt();
			indata = readBytes(dstream, len);
			dstream.close();
			socket.close();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Cannot read data", ex);
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			throw ex;
		} catch (Error err) {
			LOGGER.log(Level.FINEST, "Cannot read data", err);
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			// An Error is rethrown as a plain Exception that carries only its message; the stack
			// trace is kept only in the FINEST log.
			throw new Exception(err.getMessage());
		}
		return new DataInputStream(new ByteArrayInputStream(indata));
	}

	/**
	 * Uploads template bytes and returns the server's reply, with the same status, length and body
	 * handling and socket cleanup as the file-name request.
	 */
	public DataInputStream getInputStreamFromServer(byte[] data)
			throws Exception {
		IConnection socket = ServerMessage.createConnection();
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(0x6589);
		// write data length
		dout.writeInt(data.length);
		try {
			byte[] array = bstream.toByteArray();
			// The content length covers the 6-byte header (a short and an int) plus the payload;
			// for example, 100 data bytes give 106.
			socket.setContentLength((array.length + data.length));
			socket.getOutputStream().write(array);
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Error sending data", ex);
			socket.close();
			throw ex;
		}
		byte[] indata;
		try {
			DataInputStream dstream = new DataInputStream(
					socket.getInputStream());
			// check error code
			int code = dstream.readInt();
			if (code != 0) {
				throw new IOException(IOUtil.getErrorString(code)
						+ IOUtil.readString(dstream, true));
			}
			int len = dstream.readInt();
			indata = readBytes(dstream, len);
			dstream.close();
			socket.close();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to read data", ex);
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			throw ex;
		} catch (Error err) {
			LOGGER.log(Level.FINEST, "Failed to read data", err);
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			throw new Exception(err.getMessage());
		}
		return new DataInputStream(new ByteArrayInputStream(indata));
	}

	/**
	 * Copies in chunks of at most 8192 bytes, so a large or false length cannot force a single
	 * large allocation before the bytes arrive; a negative length is rejected.
	 */
	private static byte[] readBytes(DataInputStream in, int len)
			throws IOException {
		if (len < 0) {
			throw new IOException("Invalid data length: " + len);
		}
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			in.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public void setInServer(boolean state) {
		inServer = state;
	}

	/**
	 * Set only by loadReportFromFile and includes the appended .xml suffix; it stays null after
	 * template-only loads.
	 */
	public String getFullFilename() {
		return filename;
	}

	public Hashtable<String, String> getEnvironment() {
		return environment;
	}

	public void setEnvironment(Hashtable<String, String> environment) {
		this.environment = environment;
	}

	public Hashtable<String, String> getFontMapping() {
		return fontMapping;
	}

	public void setFontMapping(Hashtable<String, String> fontMapping) {
		this.fontMapping = fontMapping;
	}

	public boolean isSaveAllData() {
		return saveAllData;
	}

	public void setSaveAllData(boolean saveAllData) {
		this.saveAllData = saveAllData;
	}
}
