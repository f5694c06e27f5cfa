/*
 * Loads report columns from an EJB finder method. Without ServerMessage.useServer it looks up the
 * home object here and invokes the finder by reflection; with it, the server runs the finder and
 * sends the columns back. The getters that retrieveGetters finds define both the column metadata
 * and the data columns, and in the same order. The result then goes through
 * DBAccess.processResultSet for transposing, filtering and preprocessing. Failures are logged and
 * give a null result instead of an exception.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.util.IResultSet;

/**
 * Loads report columns from an EJB finder method, either in this JVM by reflection or through the
 * server when ServerMessage.useServer is set.
 */
public class EJBAccess {

	
	private static final Logger LOGGER = Logger.getLogger(EJBAccess.class.getName());

	/**
	 * Loads the columns that the finder method returns, with no transpose, filter or
	 * preprocessing.
	 */
	public static ColData[] retrieveResult(String jndiName, String homeName, String remoteName,
		String selectedMethodName, Object[] param, Hashtable<String, String> environment) {
		return retrieveResult(jndiName, homeName, remoteName, selectedMethodName, param, environment,
			false, null, null, null);
	}

	/**
	 * The columns of the remote interface's getters, not transposed.
	 */
	public static Vector<ColMetaData> getColMetaData(String remoteName) {
		return getColMetaData(remoteName, false, null);
	}

	public static ColData[] retrieveResult(String jndiName, String homeName, String remoteName,
		String selectedMethodName, Object[] param, Hashtable<String, String> environment, boolean isTransposed,
			boolean[] transposeCol, FilterInfo filtInfo, PreprocInfo procInfo) {
		ColData[] colData = null;
		
		// On the local path, the home and remote interfaces must be loadable in this JVM, and the
		// JNDI environment decides where the lookup goes.
		if (!ServerMessage.useServer) {
			try {
				Class<?> homeClass = Class.forName(homeName);
				Class<?> remoteClass = Class.forName(remoteName);
				Context initial = new InitialContext(environment);
				Object objref = initial.lookup(jndiName);
				Object home = PortableRemoteObject.narrow(objref, homeClass);
				Method[] getters = retrieveGetters(remoteClass);
				// This takes the first declared home method with this name, so overloads are not
				// told apart by their parameter types. A missing method throws, and the catch
				// below turns that into null.
				Method method = getMethod(homeClass, selectedMethodName);
				colData = getColData(getters, method, home, param);

			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Failed to get EJB parameters", e);
				return null;
			}
		} else {
			colData = retrieveResultFromServer(jndiName, homeName, remoteName, selectedMethodName, param, environment);
		}

		// The columns are viewed as a result set, processed, and turned back into columns. The
		// short overload also comes through here, with no transpose, filter or preprocessing.
		if (colData != null) {
			ColData[] original = colData;
			try {
				IResultSet rs = ColData.getResultSet(original);
				IResultSet processed = DBAccess.processResultSet(rs, false, isTransposed, transposeCol, filtInfo,
						procInfo);
				colData = ColData.getColData(processed);
			} catch (Exception e) {
				// If processing fails, colData still holds the unprocessed columns, because the
				// assignment above never ran, so those are returned.
				LOGGER.log(Level.WARNING, "Failed get ColData", e);
				return colData;
			}
		}

		return colData;
	}

	/**
	 * Asks the server to run the finder. The request holds a code, the four names, the arguments
	 * as class name and text pairs, and the environment as key and value pairs, and each list is
	 * preceded by its count.
	 */
	private static ColData[] retrieveResultFromServer(String jndiName, String homeName, String remoteName,
			String selectedMethodName, Object[] param, Hashtable<String, String> environment) {
		IConnection socket = null;
		ByteArrayOutputStream bstream = null;
		DataOutputStream dout = null;
		try {
			socket = ServerMessage.createConnection();

			bstream = new ByteArrayOutputStream(50);
			dout = new DataOutputStream(bstream);
			dout.writeShort(32416);
			IOUtil.writeString(dout, jndiName);
			IOUtil.writeString(dout, homeName);
			IOUtil.writeString(dout, remoteName);
			IOUtil.writeString(dout, selectedMethodName);

			dout.writeInt(param.length);
			for (Object element : param) {
				// Each argument travels as its class name and toString text, so the server has to
				// rebuild it from text. A null element throws here, and the catch turns that into
				// a null result.
				IOUtil.writeString(dout, element.getClass().getName());
				IOUtil.writeString(dout, element.toString());

			}

			// A null environment is sent as a count of zero, so the server reads no pairs.
			int envsize = 0;
			if (environment != null) {
				envsize = environment.size();
			}
			dout.writeInt(envsize);
			if (envsize > 0) {
				Enumeration<String> e = environment.keys();

				while (e.hasMoreElements()) {
					Object key = e.nextElement();
					IOUtil.writeString(dout, (String) key);
					IOUtil.writeString(dout, environment.get(key));

				}
			}

			byte[] array = bstream.toByteArray();
			// The whole request is buffered first, so its length can be set on the connection
			// before any byte is written.
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();

			DataInputStream dstream = new DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			// A nonzero status means failure. The error text for the code, plus the server's
			// message, becomes an IOException; it is logged below and the method returns null.
			if (code != 0) {
				throw new IOException(IOUtil2.getErrorString(code) + IOUtil.readString(dstream, true));
			}

			// The columns arrive as one length-prefixed block that is read fully, so the
			// connection can be closed before parsing.
			int len = dstream.readInt();
			byte[] indata = new byte[len];
			dstream.readFully(indata, 0, len);
			dstream.close();
			socket.close();
			return getColDataFromStream(new DataInputStream(new ByteArrayInputStream(indata)));

		} catch (Exception ex) {
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Failed to close socket", ex2);
			}
			LOGGER.log(Level.FINE, "Failed to read data from remote server", ex);

		} catch (Error err) {
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Failed to close socket", ex2);
			}
			LOGGER.log(Level.FINE, "Failed to read data from remote server", err);
		}

		return null;
	}

	/**
	 * Parses the server's block: the row count, the column count, then for each column its value
	 * type name, column name and SQL type, then the values row by row as text. A last column named
	 * qbCount holds the row index. For example, nRow 2 and nCol 3 give 4 columns, and qbCount gets
	 * the values 0 and 1.
	 */
	private static ColData[] getColDataFromStream(DataInput din) throws Exception {
		int nRow = din.readInt();
		int nCol = din.readInt();
		ColData[] colData = new ColData[nCol + 1];
		String[] returnType = new String[nCol];

		for (int i = 0; i < nCol; i++) {
			returnType[i] = IOUtil.readString(din, true);
			colData[i] = new ColData(IOUtil.readString(din, true), din.readInt(), nRow, colData.length);
		}
		colData[nCol] = new ColData("qbCount", Types.INTEGER, nRow, colData.length);

		for (int i = 0; i < nRow; i++) {
			for (int j = 0; j < nCol; j++) {
				colData[j].add(EJBUtil.getInputValue(returnType[j], IOUtil.readString(din, true)));
			}
			colData[nCol].add(i);
		}
		return colData;
	}

	/**
	 * Column names and types of the remote interface's getters, optionally transposed. On the
	 * server path a null result skips the transpose.
	 */
	public static Vector<ColMetaData> getColMetaData(String remoteName, boolean transpose, boolean[] transposeCol) {
		if (!ServerMessage.useServer) {
			try {

				Class<?> remoteClass = Class.forName(remoteName);

				Method[] getters = retrieveGetters(remoteClass);
				Vector<ColMetaData> metaData = new Vector<ColMetaData>();

				for (Method getter : getters) {
					// The column name is the getter's name without its get prefix; for example,
					// getPrice gives Price.
					String colName = getter.getName().substring(3);
					String retTypeName = getter.getReturnType().getName();
					int type = EJBUtil.mapFieldType(retTypeName);
					metaData.addElement(new ColMetaData(colName, type));
				}
				return transpose ? ColMetaData.transposeVector(metaData, transposeCol) : metaData;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Can't get column meta data", e);
				return null;
			}
		} else {
			Vector<ColMetaData> metaData = getColMetaDataFromServer(remoteName);
			return transpose && metaData != null ? ColMetaData.transposeVector(metaData, transposeCol) : metaData;
		}

	}

	private static Vector<ColMetaData> getColMetaDataFromServer(String remoteName) {
		IConnection socket = null;
		ByteArrayOutputStream bstream = null;
		DataOutputStream dout = null;

		try {
			socket = ServerMessage.createConnection();
			bstream = new ByteArrayOutputStream(50);
			dout = new DataOutputStream(bstream);

			dout.writeShort(32417);
			IOUtil.writeString(dout, remoteName);
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();

			DataInputStream dstream = new DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			if (code != 0) {
				throw new IOException(IOUtil2.getErrorString(code) + IOUtil.readString(dstream, true));
			}

			int nCol = dstream.readInt();
			Vector<ColMetaData> metaData = new Vector<>();

			for (int i = 0; i < nCol; i++) {
				String colName = IOUtil.readString(dstream, true);
				int type = dstream.readInt();

				metaData.addElement(new ColMetaData(colName, type));

			}
			dstream.close();
			socket.close();
			return metaData;
		} catch (Exception ex) {
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Failed to close socket", ex2);
			}
			LOGGER.log(Level.FINE, "Failed to read data from remote server", ex);
		} catch (Error err) {
			try {
				socket.close();
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Failed to close socket", ex2);
			}
			LOGGER.log(Level.FINE, "Failed to read data from remote server", err);
		}
		return null;

	}

	/**
	 * Collects every declared method whose name starts with get; inherited methods are not read.
	 * Metadata and data both use this order, which keeps column names and values aligned.
	 */
	private static Method[] retrieveGetters(Class<?> remoteClass) {
		Method[] remoteMethods = remoteClass.getDeclaredMethods();
		Vector<Method> temp = new Vector<Method>();
		for (Method remoteMethod : remoteMethods) {
			String methodName = remoteMethod.getName();
			if (methodName.startsWith("get")) {
				temp.addElement(remoteMethod);
			}
		}
		Method[] getters = new Method[temp.size()];
		for (int i = 0; i < temp.size(); i++) {
			getters[i] = temp.elementAt(i);
		}
		return getters;
	}

	private static Method getMethod(Class<?> homeClass, String selectedMethodName) {
		Method[] homeMethods = homeClass.getDeclaredMethods();
		Method method = null;
		for (Method homeMethod : homeMethods) {
			if (homeMethod.getName().equals(selectedMethodName)) {
				method = homeMethod;
				break;
			}
		}
		if(method == null)
		{throw new RuntimeException("Method not found!");}
		return method;
	}

	/**
	 * One column per getter, named and typed the same way as in getColMetaData, plus a final
	 * INTEGER column named qbCount.
	 */
	private static ColData[] initColData(Method[] getters) {
		ColData[] colData = new ColData[getters.length + 1];
		for (int i = 0; i < getters.length; i++) {
			String colName = getters[i].getName().substring(3);
			String retTypeName = getters[i].getReturnType().getName();
			int type = EJBUtil.mapFieldType(retTypeName);
			colData[i] = new ColData(colName, type, -1, colData.length);
		}
		colData[getters.length] = new ColData("qbCount", Types.INTEGER, -1, colData.length);
		return colData;
	}

	private static ColData[] getColData(Method[] getters, Method method, Object home, Object[] param) {
		ColData[] colData = initColData(getters);

		try {
			Object result = method.invoke(home, param);

			Object[] ret = null;
			// Only a Collection result yields rows. An Enumeration or any other result is logged,
			// and the columns come back with no values.
			if (result instanceof Collection) {
				ret = ((Collection<?>) result).toArray();

			} else if (result instanceof Enumeration) {
				LOGGER.warning("Only EJB2.0 is supported!");
			} else {
				LOGGER.warning("WRONG RETURN TYPE AFTER INVOKING THE METHOD!");
			}

			if (ret != null) {
				for (Object element : ret) {
					for (int j = 0; j < getters.length; j++) {
						Object objResult = getters[j].invoke(element);
						colData[j].add(objResult);
					}

				}
			}
			return colData;

		} catch (Exception e) {
			// An exception from the finder or from any getter discards the partial columns and
			// returns null.
			LOGGER.log(Level.WARNING, "Failed to load data", e);
			return null;
		}
	}

}
