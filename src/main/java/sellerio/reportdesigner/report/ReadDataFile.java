/*
 * Opens report data as a DataInputStream and picks the source from the form of the path. The
 * sources are an in-memory sub-file table, a URL, an HTTPS fetch, a zip pak file, embedded report
 * or dashboard data, the local file system or applet code base, or a request to the report server.
 * The XML and class result-set builders repeat the same path tests, then fall back to
 * getInputStream or getFromServer. getFromServer writes a request headed by a short message type,
 * sends it with its length, and reads back an int status, an int length and that many bytes into
 * memory. The inputstream field holds the last locally opened stream so that close can release it.
 */
package sellerio.reportdesigner.report;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.pak.PakFile;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.CastUtil;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.HttpsIO;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.OrgUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.XMLQueryResultSet;

public class ReadDataFile {

	private final static Logger LOGGER = Logger.getLogger(ReadDataFile.class
			.getName());

	/**
	 * Set by getInputStream when it opens the sub-file table, a URL, a pak file or a local file;
	 * the HTTPS, embedded-data and server branches do not set it. Each such call replaces the
	 * value, and close() acts only on the current one.
	 */
	InputStream inputstream;

	public DataInputStream getInputStream(FileInMemTable subFilesTable,
			String filename) throws Exception {
		// readOnly defaults to false, so server reads from this overload send message type 20876
		// rather than 28931.
		return getInputStream(subFilesTable, filename, false);
	}

	public DataInputStream getInputStream(FileInMemTable subFilesTable,
			String filename, boolean readOnly) throws Exception {
		// isPageViewer defaults to false, so the local branch needs the load-balancer flag set and
		// the server unused.
		return getInputStream(subFilesTable, filename, readOnly, false);

	}

	/**
	 * The sub-file table is tried first, then the path form chooses among URL, HTTPS, pak file,
	 * local or embedded data, and the server. Any exception closes inputstream if it is set and is
	 * rethrown unchanged.
	 */
	public DataInputStream getInputStream(FileInMemTable subFilesTable,
			String filename, boolean readOnly, boolean isPageViewer)
			throws Exception {
		
		
		LOGGER.finest("Read data file: getInputStream: " + filename
				+ ", subFilesTable is not null: " + (subFilesTable != null));
		
		if (subFilesTable != null) {
			LOGGER.finest("Read: file in mem table size: "
					+ subFilesTable.size());
		}
		// A name found in the sub-file table takes priority over every other source; a null stream
		// falls through to the path checks.
		if (subFilesTable != null) {
			inputstream = Report.getSubFileStream(subFilesTable, filename);
			if (inputstream != null) {
				return new DataInputStream(inputstream);
			}
		}

		Applet applet = ServerMessage.getApplet();
		// urlfile keeps the caller's separators for opening URLs, while filename is normalised to
		// forward slashes for the prefix tests and for server requests.
		String urlfile = filename;
		filename = filename.replace('\\', '/');

		try {

			// URL under the applet code base, or an http/file/jar URL when there is no applet
			if (applet != null
					&& filename.startsWith(IOUtil.getCodeBase(applet))
					|| applet == null
					&& (filename.startsWith("http://")
							|| filename.startsWith("file://") || filename
							.startsWith("jar:"))) {

				urlfile = urlfile.replaceAll(" ", "%20").replaceAll("%2526",
						"%26");

				// A failed URL open is not fatal: the normalised path is requested from the server
				// instead.
				try {
					inputstream = new URL(urlfile).openConnection()
							.getInputStream();
					return new DataInputStream(inputstream);
				} catch (Exception ex) {
					LOGGER.finest("Failed to get data input stream, trying to get it from server");
					return getFromServer(filename, false, null, null, null,
							20876, readOnly);
				}
			} else if (filename.toLowerCase().startsWith("https")) {

				// The prefix is matched case-insensitively. An https code-base path under an
				// applet is already handled by the branch above.
				try {
					return new DataInputStream(HttpsIO
							.getHttpsInputStream(filename));
				} catch (Exception ex) {
					LOGGER.finest("Failed to get data input stream, trying to get it from server");
					return getFromServer(filename, false, null, null, null,
							20876, readOnly);
				}
			} else if (filename.toLowerCase().startsWith("zip:")) {

				// The whole zip: path is passed to PakFile, which supplies the stream.
				PakFile pakFile = new PakFile(filename);
				inputstream = pakFile.getInputStream();
				return new DataInputStream(inputstream);
			} else if (!ServerMessage.useServer
					&& (ServerMessage.isLoadBalancer || isPageViewer)) {
				// Embedded report and dashboard data are checked before any file path, and only
				// when the server is unused and load balancing or page viewing is on.
				if (OrgUtil.isReportData(filename)) {
					return new DataInputStream(new ByteArrayInputStream(
							OrgUtil.getReportData(filename)));
				}else if (OrgUtil.isDashboardData(filename)) {
					return new DataInputStream(new ByteArrayInputStream(
							OrgUtil.getDashboardData(filename)));
				}


				else if (filename.startsWith("/") || filename.indexOf(':') >= 0) {

					// A leading slash or any colon, as in "C:/data/x.dat", marks an absolute path,
					// which is opened directly.
					inputstream = new FileInputStream(filename);
					return new DataInputStream(inputstream);
				} else {
					// A relative path resolves against the applet code base when there is an
					// applet, and otherwise through IOUtil.createFileInputStream.
					if (applet != null) {
						inputstream = new URL(
								(IOUtil.getCodeBase(applet) + filename))
								.openStream();
						return new DataInputStream(inputstream);
					} else {
						inputstream = IOUtil.createFileInputStream(filename);
						return new DataInputStream(inputstream);
					}
				}
			} else {
				// Remaining paths go to the server with message type 20876, which getFromServer
				// changes to 28931 when readOnly is set.
				return getFromServer(filename, false, null, null, null,
						20876, readOnly);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to load file", ex);

			// On failure the stream held in the field is closed before the original exception is
			// rethrown.
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (Exception ex2) {
					LOGGER.finest("Cannot close input stream");
				}
			}

			throw ex;

		}
	}

	/**
	 * Builds XMLResultSet by reflection, passing a String URL, a File or an InputStream depending
	 * on the path. A public single-parameter constructor of exactly that type must exist.
	 */
	IResultSet createXMLResultSet(String filename) throws Exception {

		Applet applet = ServerMessage.getApplet();
		String urlfile = filename;
		filename = filename.replace('\\', '/');

		// Unlike getInputStream, jar: and applet code-base prefixes are not special here, and
		// these URLs keep their original separators.
		if (filename.startsWith("http://") || filename.startsWith("https://")
				|| filename.startsWith("file://")) {
			return createXMLResultSetInstance(new Class[] { String.class },
					new Object[] { urlfile });
		} else if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {

			if (filename.startsWith("/") || filename.indexOf(':') >= 0) {
				return createXMLResultSetInstance(new Class[] { File.class },
						new Object[] { new File(filename) });
			} else {
				if (applet != null) {
					return createXMLResultSetInstance(
							new Class[] { String.class },
							new Object[] { IOUtil.getCodeBase(applet)
									+ filename });
				} else {
					return createXMLResultSetInstance(new Class[] { File.class },
							new Object[] { IOUtil.createFile(filename) });
				}
			}
		} else {

			// In server mode the bytes come through getInputStream's source selection, with no
			// sub-file table.
			return createXMLResultSetInstance(new Class[] { InputStream.class },
					new Object[] { getInputStream(null, filename) });
		}

	}

	/**
	 * The Mondrian class is loaded by name, so there is no compile-time reference to it; a missing
	 * class surfaces as ClassNotFoundException at call time.
	 */
	public IOLAPResultSet createMondrianResultSetInstance(
			String connectionString, String MDXQuery) throws Exception {
		final Class[] argsClass = new Class[] { String.class, String.class };
		Object[] argsValue = new Object[2];
		argsValue[0] = connectionString;
		argsValue[1] = MDXQuery;
		Class objClass = Class
				.forName("sellerio.common.OLAP.MondrianResultSet");
		Constructor objCons = objClass.getConstructor(argsClass);
		return (IOLAPResultSet) objCons.newInstance(argsValue);
	}

	/**
	 * Same reflective pattern with four String arguments, in the constructor's order: uri,
	 * datasource, catalog, MDX query.
	 */
	public IOLAPResultSet createXMLAResultSetInstance(String uri,
			String datasource, String catalog, String MDXQuery)
			throws Exception {
		final Class[] argsClass = new Class[] { String.class, String.class,
				String.class, String.class };
		Object[] argsValue = new Object[4];
		argsValue[0] = uri;
		argsValue[1] = datasource;
		argsValue[2] = catalog;
		argsValue[3] = MDXQuery;
		Class objClass = Class.forName("sellerio.common.OLAP.XMLAResultSet");
		Constructor objCons = objClass.getConstructor(argsClass);
		return (IOLAPResultSet) objCons.newInstance(argsValue);
	}

	/**
	 * getConstructor matches parameter types exactly, so argsClass must equal a public
	 * constructor's signature.
	 */
	private IResultSet createXMLResultSetInstance(Class[] argsClass,
			Object[] argsValue) throws Exception {
		Class objClass = Class
		.forName("sellerio.reportdesigner.util.XMLResultSet");
		Constructor objCons = objClass.getConstructor(argsClass);
		return (IResultSet) objCons.newInstance(argsValue);
	}

	/**
	 * Preloaded bytes in xmlInfo take priority over its file name; otherwise the path is
	 * classified as in createXMLResultSet. Some branches rewrite the file name inside the caller's
	 * xmlInfo before building.
	 */
	IResultSet createXMLQueryResultSet(XMLFileQueryInfo xmlInfo)
			throws Exception {
		Applet applet = ServerMessage.getApplet();
		String filename = xmlInfo.getFileName();
		byte[] data = xmlInfo.getData();
		if (data != null) {
			return new XMLQueryResultSet(new ByteArrayInputStream(data),
					xmlInfo.getFieldInfo(), xmlInfo.getCondition(),
					xmlInfo.getConditionInfo(), xmlInfo.getInSet());
		}
		String urlfile = filename;
		filename = filename.replace('\\', '/');

		if (filename.startsWith("http://") || filename.startsWith("https://")
				|| filename.startsWith("file://")) {
			xmlInfo.setFileName(urlfile);
			return new XMLQueryResultSet(xmlInfo);
		} else if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {

			if (filename.startsWith("/") || filename.indexOf(':') >= 0) {
				xmlInfo.setFileName(filename);
				return new XMLQueryResultSet(xmlInfo);
			} else {
				if (applet != null) {
					xmlInfo.setFileName(IOUtil.getCodeBase(applet) + filename);
					return new XMLQueryResultSet(xmlInfo);
				} else {
					// With no applet, the relative file is resolved by IOUtil.createFile and
					// passed along with the DTD name and the verify flag.
					return new XMLQueryResultSet(IOUtil.createFile(filename),
							xmlInfo.getFieldInfo(), xmlInfo.getCondition(),
							xmlInfo.getConditionInfo(), xmlInfo.getDTDName(),
							xmlInfo.isVerify(), xmlInfo.getInSet());
				}
			}
		} else {
			// In server mode the file is fetched through getInputStream and parsed from that
			// stream with the same query settings.
			return new XMLQueryResultSet(getInputStream(null, filename),
					xmlInfo.getFieldInfo(), xmlInfo.getCondition(),
					xmlInfo.getConditionInfo(), xmlInfo.getDTDName(),
					xmlInfo.isVerify(), xmlInfo.getInSet());
		}

	}

	/**
	 * Locally, the named class is created with its no-argument constructor and its getResultSet()
	 * is called. Each failing stage is rethrown as a plain Exception naming that stage, and the
	 * cause is only logged.
	 */
	IResultSet getClassResultSet(String className) throws Exception {
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			Class objClass = null;
			Constructor objCons = null;
			Object resultSetClass = null;
			try {
				objClass = Class.forName(className);
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Class not found: " + className, ex);
				throw new Exception(className + " not found!");
			}
			try {
				objCons = objClass.getConstructor(new Class[] {});
				resultSetClass = objCons.newInstance(new Object[] {});
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Cannot create class: " + className,
						ex);
				throw new Exception("Cannot create " + className + "!");
			}

			try {
				Method objMethod = objClass.getMethod("getResultSet",
						new Class[] {});
				Object obj = objMethod.invoke(resultSetClass, new Object[] {});
				if (obj instanceof IResultSet) {
					return (IResultSet) obj;
				} else {
					// A result of another type is cast to sellerio.util.IResultSet and converted
					// by CastUtil. If it is neither type, the ClassCastException is reported as a
					// getResultSet failure.
					return CastUtil
							.cast((sellerio.util.IResultSet) obj);
				}
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Cannot get result set", ex);
				throw new Exception("Cannot execute getResultSet()!");
			}
		}
		// In server mode the class name is sent with message type 32415 and data type 6, and the
		// reply is decoded as column data.
		DataInput din = getFromServer(className, false, null, null, null,
				32415, false,
				6);
		return ColData.getResultSet(DataFileInput.getColDataFromStream(din));
	}

	/**
	 * Closes only the stream held in inputstream; server replies are byte buffers and need no
	 * closing.
	 */
	public void close() throws Exception {
		if (inputstream != null)
			inputstream.close();
	}

	/**
	 * Uses data type 2, with no XML info and no encoding.
	 */
	private static DataInputStream getFromServer(String file,
			boolean isTransposed, boolean[] transposeCol, FilterInfo filterInfo,
			PreprocInfo procInfo, int messageType, boolean readOnly)
			throws Exception {
		return getFromServer(file, isTransposed, transposeCol, filterInfo,
				procInfo, messageType, readOnly,
				2);

	}

	private static DataInputStream getFromServer(String file,
			boolean isTransposed, boolean[] transposeCol, FilterInfo filterInfo,
			PreprocInfo procInfo, int messageType, boolean readOnly,
			int dataType) throws Exception {
		return getFromServer(file, isTransposed, transposeCol, filterInfo,
				procInfo, messageType, readOnly, (XMLFileQueryInfo) null,
				dataType, (String) null);

	}

	/**
	 * The whole request is built in memory first, so its length can be set on the connection
	 * before any bytes are written.
	 */
	static DataInputStream getFromServer(String file, boolean isTransposed,
			boolean[] transposeCol, FilterInfo filterInfo,
			PreprocInfo procInfo, int messageType, boolean readOnly,
			XMLFileQueryInfo xmlInfo, int dataType, String encoding)
			throws Exception {
		LOGGER.finest("Read data file: getFromServer: " + file);

		int len;
		String errMsg;
		IConnection socket;

		file = file.replace('\\', '/');

		// Read-only plain requests switch from 20876 to 28931; for example, getInputStream(...,
		// readOnly = true) ends up sending 28931.
		if (messageType == 20876 && readOnly) {
			messageType = 28931;
		}
		socket = ServerMessage.createConnection();
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(messageType);
		// Only 20876 and 25578 carry an extra false flag before the file name, so 28931 requests
		// lack that byte.
		if (messageType == 20876
        	|| messageType == 25578) {

			dout.writeBoolean(false);
		}
		IOUtil.writeString(dout, file);
		if (messageType == 20876
				|| messageType == 28931
				|| messageType == 25578) {
			// nothing more to send for plain file requests
			;
		} else if (messageType == 32415
				|| messageType == 24327) {
			dout.writeBoolean(isTransposed);
			IOUtil.writeBooleans(dout, transposeCol);
			dout.writeBoolean(procInfo != null);
			if (procInfo != null)
				procInfo.writeAsStream(dout);
			dout.writeInt(dataType);
			dout.writeBoolean(false);
			IOUtil.writeStr(dout, "");
			IOUtil.writeStr(dout, encoding);
			if (messageType == 24327) {
				xmlInfo.write(dout);
			}

		} else if (messageType == 28816) {
			dout.writeBoolean(isTransposed);
			IOUtil.writeBooleans(dout, transposeCol);
			dout.writeBoolean(filterInfo != null);
			if (filterInfo != null)
				filterInfo.writeAsStream(dout);
			dout.writeBoolean(procInfo != null);
			if (procInfo != null)
				procInfo.writeAsStream(dout);
			dout.writeInt(dataType);
			IOUtil.writeStr(dout, encoding);
		}

		try {
			byte[] array = bstream.toByteArray();
			// If writing fails, the connection is closed before the exception is rethrown.
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (final Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to write data", ex);
			socket.close();
			throw ex;
		}
		try {
			int code;
			DataInputStream dstream = new DataInputStream(socket
					.getInputStream());
			// A non-zero status is followed by an error string from the server, which is prefixed
			// with IOUtil2's text for the code and thrown as IOException.
			code = dstream.readInt();
			if (code != 0) {
				errMsg = IOUtil2.getErrorString(code)
						+ IOUtil.readString(dstream, true);
				throw new IOException(errMsg);
			}
			// The body is read fully into memory before the connection closes, so the returned
			// stream does not depend on the socket.
			len = dstream.readInt();
			byte[] indata = new byte[len];
			dstream.readFully(indata, 0, len);
			dstream.close();
			socket.close();
			try {
				// A read-only request releases the file lock on the path; a failure there is
				// logged and ignored.
				if (readOnly)
					IOUtil.releaseFileLock(file);
			} catch (final Exception excep) {
				LOGGER.log(Level.FINEST, "Failed to release file lock", excep);
			}
			return new DataInputStream(new ByteArrayInputStream(indata));
		} catch (final Exception ex) {
			LOGGER
					.log(Level.FINEST, "Cannot get response from server", ex);

			try {
				socket.close();
			} catch (final Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			throw ex;
		} catch (final Error err) {
			LOGGER
					.log(Level.FINEST, "Cannot get response from server", err);

			try {
				socket.close();
			} catch (final Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			throw new Exception(err.getMessage());
		}

	}

	/**
	 * Asks the server for a page of rows produced by a named class, using message 25333 and an int
	 * 2 ahead of the class name. startIndex and displayRow follow the optional filter and
	 * preprocessing blocks.
	 */
	public static DataInput getFromServer(String className,
			boolean isTransposed, boolean[] transposeCol, FilterInfo filterInfo,
			PreprocInfo procInfo, int startIndex, int displayRow,
			QueryInParamSet paramSet) throws Exception {
		IConnection socket = null;
		try {
			socket = ServerMessage.createConnection();
			final ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			final DataOutputStream out = new DataOutputStream(bstream);

			out.writeShort(25333);
			out.writeInt(2);
			IOUtil.writeString(out, className);
			out.writeBoolean(true);
			out.writeBoolean(isTransposed);
			IOUtil.writeBooleans(out, transposeCol);
			out.writeBoolean(filterInfo != null);
			if (filterInfo != null)
				filterInfo.writeAsStream(out);
			out.writeBoolean(procInfo != null);
			if (procInfo != null)
				procInfo.writeAsStream(out);
			out.writeInt(startIndex);
			out.writeInt(displayRow);
			// The parameter set is optional and flagged by a boolean, like the filter and
			// preprocessing blocks.
			out.writeBoolean(paramSet != null);
			if (paramSet != null)
				paramSet.write(out);

			final byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();

			final DataInputStream dstream = new DataInputStream(socket
					.getInputStream());
			final int code = dstream.readInt();
			if (code != 0) {
				throw new IOException(IOUtil2.getErrorString(code)
						+ IOUtil.readString(dstream, true));
			}
			final int len = dstream.readInt();
			final byte[] indata = new byte[len];
			dstream.readFully(indata, 0, len);
			dstream.close();
			socket.close();
			return new DataInputStream(new ByteArrayInputStream(indata));
		} catch (final Exception ex) {
			LOGGER.log(Level.FINEST,
					"Failed to read data from server", ex);

			try {
				// socket stays null if createConnection itself throws, hence the check.
				if (socket != null) {
					socket.close();
				}
			} catch (final Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			throw ex;
		} catch (final Error err) {
			try {
				LOGGER
						.log(Level.FINEST, "Failed to read data from server", err);

				if (socket != null) {
					socket.close();
				}
			} catch (final Exception ex2) {
				LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
			}
			throw new Exception(err.getMessage());
		}

	}

}
