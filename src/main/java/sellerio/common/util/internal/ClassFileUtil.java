/*
 * Inspects a data-source class by name: whether it takes parameters, its parameter definitions,
 * and its result set. Classes are loaded by reflection and created through their public no-arg
 * constructor. When ServerMessage.useServer is set, isParameterized and getInSet instead send a
 * buffered request (the short 25333, an int operation code, the class name and false) and read an
 * int status, where any non-zero value raises an error built from the reply text.
 * getParameterArray and getResultSet always work locally.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.IQueryInParam;
import sellerio.util.IDataSource;
import sellerio.util.IParameterizedDataSource;

public class ClassFileUtil {
	private static final Logger LOGGER = Logger.getLogger(ClassFileUtil.class.getName());

	/**
	 * Operation codes written as an int right after the 25333 header.
	 */
	public static final int IS_PARAM_OP = 0;
	public static final int GET_PARAMETER_OP = 1;
	public static final int GET_RESULTSET_OP = 2;

	public static boolean isParameterized(String className) {
		if (!ServerMessage.useServer) {
			try {
				Class objClass = null;
				Constructor objCons = null;
				Object resultSetClass = null;

				objClass = Class.forName(className);
				objCons = objClass.getConstructor();
				resultSetClass = objCons.newInstance();
				if (resultSetClass == null)
					return false;

				// The sellerio.util parameterized check runs before the plain IDataSource check,
				// so a class implementing both yields true.
				boolean isChartResultSetClass = resultSetClass instanceof IParameterizedDataSource;
				if (isChartResultSetClass)
					return true;

				if (resultSetClass instanceof IDataSource)
					return false;

				return (resultSetClass instanceof sellerio.reportdesigner.util.IParameterizedDataSource);

			} catch (Exception ex) {
				// Load, construct or cast failures are logged at FINE and reported as not
				// parameterized.
				LOGGER.log(Level.FINE, "isParameterized check failed", ex);
			}
			return false;
		}
		IConnection socket = null;
		try {
			socket = ServerMessage.createConnection();
			// The request is built in memory first so its length can be set on the connection
			// before the body is written.
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			DataOutputStream out = new DataOutputStream(bstream);
			out.writeShort(25333);
			out.writeInt(IS_PARAM_OP);
			IOUtil.writeString(out, className);
			out.writeBoolean(false);
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
			DataInputStream din = new DataInputStream(socket.getInputStream());
			int code = din.readInt();
			if (code != 0)
				throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(din, true));
			boolean isParam = din.readBoolean();
			din.close();
            socket.close();
            return isParam;
		} catch (Throwable ex) {
			// Any failure, including a non-zero status, closes the connection and returns false,
			// so server errors look the same as a class without parameters.
			CloseUtils.close(socket);
			return false;
		}
	}

	public static QueryInParamSet getInSet(String className) throws Exception {
		IQueryInParam[] params = null;
		if (ServerMessage.useServer) {
			IConnection socket = null;
			try {
				socket = ServerMessage.createConnection();
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
				DataOutputStream out = new DataOutputStream(bstream);
				out.writeShort(25333);
				out.writeInt(GET_PARAMETER_OP);
				IOUtil.writeString(out, className);
				out.writeBoolean(false);
				byte[] array = bstream.toByteArray();
				socket.setContentLength(array.length);
				socket.getOutputStream().write(array);
				socket.getOutputStream().flush();
				DataInputStream din = new DataInputStream(socket.getInputStream());
				int code = din.readInt();
				if (code != 0)
					throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(din, true));
				// The parameter set is decoded straight from the reply stream, with 6602 passed to
				// QueryInParamSet.read.
				QueryInParamSet paramSet = QueryInParamSet.read(din, 6602);
				din.close();
				socket.close();
				return paramSet;
			} catch (Throwable ex) {
				CloseUtils.close(socket);
				throw new Exception("Cannot get parameters of " + className + "!", ex);
			}
		}
		Class objClass = null;
		Constructor objCons = null;
		Object resultSetClass = null;
		try {
			objClass = Class.forName(className);
		} catch (Exception ex) {
			throw new Exception(className + " not found!", ex);
		}
		try {
			objCons = objClass.getConstructor();
			resultSetClass = objCons.newInstance();
		} catch (Exception ex) {
			throw new Exception("Cannot create " + className + "!", ex);
		}
		// Get parameters
		try {
			Method objMethod = objClass.getMethod("getParameters");
			Object obj = objMethod.invoke(resultSetClass);
			// A non-array result fails this cast inside the try and is reported as a getParameters
			// failure.
			params = (IQueryInParam[]) obj;
		} catch (Exception ex) {
			throw new Exception("Cannot execute getParameters()!", ex);
		}
		if (params != null) {
			QueryInParam[] newParam = new QueryInParam[params.length];
			for (int i = 0; i < params.length; i++)
				newParam[i] = QueryInParam.create(params[i]);
			// Each parameter is converted with QueryInParam.create, keeping the original order.
			return new QueryInParamSet(newParam);
		}
			// A null from getParameters gives null rather than an empty set.
			return  null;
	}

	/**
	 * Returns the raw array from a fresh instance, which may be null.
	 */
	public static IQueryInParam[] getParameterArray(String className) throws Exception {
		//get parameter definition for a class
		Class objClass = null;
		Constructor objCons = null;
		Object resultSetClass = null;
		try {
			objClass = Class.forName(className);
		} catch (Exception ex) {
			throw new Exception(className + " not found!", ex);
		}
		try {
			objCons = objClass.getConstructor();
			resultSetClass = objCons.newInstance();
		} catch (Exception ex) {
			throw new Exception("Cannot create " + className + "!", ex);
		}
		try {
			Method objMethod = objClass.getMethod("getParameters");
			Object obj = objMethod.invoke(resultSetClass);
			return (IQueryInParam[])obj;
		} catch (Exception ex) {
			throw new Exception("Cannot execute getParameters()!", ex);
		}
	}


	/**
	 * Looks up getResultSet taking a report-designer IQueryInParam array first, then one taking a
	 * sellerio.util array. Values from paramSet are copied by position into parameters obtained
	 * through getParameterArray, and the result is returned uncast.
	 */
	public static Object getResultSet(String className, QueryInParamSet paramSet) throws Exception {
		//Get query result sets

		Class objClass = null;
		Constructor objCons = null;
		Object resultSetClass = null;
		try {
			objClass = Class.forName(className);
		} catch (Exception ex) {
			throw new Exception(className + " not found!", ex);
		}
		try {
			objCons = objClass.getConstructor();
			resultSetClass = objCons.newInstance();
		} catch (Exception ex) {
			throw new Exception("Cannot create " + className + "!", ex);
		}
		Method objMethod = null;
		// Try reporting sdk first
		try {
			// A zero-length array instance is made only to obtain the array class that getMethod
			// needs for the signature.
			Class argumentClass = Array.newInstance(Class.forName( "sellerio.reportdesigner.util.IQueryInParam"), 0).getClass();
			objMethod = objClass.getMethod("getResultSet", argumentClass);
		} catch (Exception ex) {
		}
		try {
			if (objMethod == null) {
				Class argumentClass = Array.newInstance(Class.forName("sellerio.util.IQueryInParam"), 0).getClass();
				objMethod = objClass.getMethod("getResultSet", argumentClass);
			}
            // These parameters come from a second instance made by getParameterArray, not from
            // resultSetClass. paramSet must hold at least as many entries in the same order; a
            // null array or a shorter set fails and is wrapped below.
            IQueryInParam[] params = getParameterArray(className);
            //Assertion: params is same as paramSet
            QueryInParam[] sources = paramSet.getParameter();
            for (int i=0; i<params.length; ++i) {
                QueryInParam.copyValue(params[i], sources[i]);
            }
			// The array is wrapped in Object[] so invoke passes it as one argument instead of
			// spreading it.
			return objMethod.invoke(resultSetClass, new Object[] { params });
		} catch (Exception ex) {
				throw new Exception("Cannot execute getResultSet()!", ex);
		}
	}
}
