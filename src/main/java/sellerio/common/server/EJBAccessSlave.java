/*
 * Serves a client request for tabular data from an EJB component. run first authenticates with
 * userCheck, then looks up the home object through JNDI using the request's environment. It calls
 * the named home method and reads each returned instance through the remote interface's getters.
 * It writes the column schema and row values into a buffer and sends it framed as status 0, a byte
 * length, then the payload. Every outcome ends in cleanup, which closes the socket and lowers the
 * user counter that authenticate raised.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.IOUtil;

/**
* Returns the values of getter methods for all the 
* instances of a particular EJB component
*/
public class EJBAccessSlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;
	
	public EJBAccessSlave(MessageThread messageThread, Server server, IConnection socket) {
		this.messageThread = messageThread;
		this.server = server;
		this.client_socket = socket;
	}
	
	/**
	 * Raises the user counter before checking, so each failure path must reach cleanup to lower it
	 * again. Any reply other than "OK" fails with status 5. A null reply makes equals throw, and
	 * the catch also turns that into status 5.
	 */
	boolean authenticate(int messageType) {
		server.userCounter(true);
		try {
			String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), messageType);
			if (mess.equals("OK")) {
				return true;
			} else {
				cleanup(5, mess);
				return false;
			}
		} catch (Exception ex) {
			cleanup(5, ex.toString());
			return false;
		}
		
	}
	
	public void run() {
		if (!authenticate(32416)) return;		
		/*--------- connect to the EJB component, and access the values -----------*/
		try {
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
			DataOutputStream dout = new DataOutputStream(bstream);
						
			/**--- read information from the socket ----*/
			String jndiName = messageThread.jndiName;
			String homeName = messageThread.homeName;
			String remoteName = messageThread.remoteName; 
			String selectedMethodName = messageThread.selectedMethodName;
			Object[] param = messageThread.param;
			Hashtable environment = messageThread.environment;
			
			// The JNDI environment, names and parameters all come from the parsed request held in
			// messageThread.
			Context initial = new InitialContext(environment);
			Object objref = initial.lookup(jndiName);
			
			Class homeClass = Class.forName(homeName);
			Class remoteClass = Class.forName(remoteName);
			Object home = PortableRemoteObject.narrow(objref, homeClass);

			// The getters are taken from the remote interface, because they are called on each
			// element that the home method returns.
			Method[] getters = retrieveGetters(remoteClass);
			
			Method method = getMethod(homeClass, selectedMethodName);
			Object result = method.invoke(home, param);
			// Only a Collection result produces rows. An Enumeration or any other return type is
			// logged, and the reply still goes out with zero rows.
			Object[] ret = null;
			if(result instanceof Collection)
				ret = ((Collection) result).toArray();
			else if (result instanceof Enumeration)
				Server.println(server, "EspressReport now only support EJB2.0");
			else
				Server.println(server, "RETURN TYPE IS WRONG.");
			
			int nRow = (ret != null) ? ret.length : 0;	//the number of instances
			int nCol = getters.length;	//the number of getter methods
				
			// The payload holds nRow and nCol, then one entry per column with the return type
			// name, the column name and the mapped type code. After that come nRow times nCol
			// string values in row order. For example, getPrice gives the column name "Price".
			dout.writeInt(nRow);
			dout.writeInt(nCol);
			for (Method getter : getters) {
				String colName = getter.getName().substring(3);
			    String retTypeName = getter.getReturnType().getName();
			    int type = EJBUtil.mapFieldType(retTypeName);
			    IOUtil.writeString(dout, retTypeName);
			    IOUtil.writeString(dout, colName);
			    dout.writeInt(type);
			}	
			
			if(ret != null){
				for (Object element : ret) {
					for (Method getter : getters) {					
						Object objResult = getter.invoke(element);						
						// String.valueOf turns a null getter result into the text "null", so every
						// cell is written as a string.
						IOUtil.writeString(dout, String.valueOf(objResult));
					}
				}
			}			
				
			dout.close();
			byte[] outBuffer = bstream.toByteArray();
			bstream.close();
					
			/**--- create the buffer to write to the socket ----*/
			ByteArrayOutputStream bStream2 = new ByteArrayOutputStream(1024);
			DataOutputStream dStream2 = new DataOutputStream(bStream2);
			dStream2.writeInt(0);
			dStream2.writeInt(outBuffer.length);
			dStream2.write(outBuffer, 0, outBuffer.length);
			dStream2.close();
	
			/**--- send reply to client ----*/
			client_socket.getOutputStream().write(bStream2.toByteArray());
			client_socket.getOutputStream().flush();
			// The single zero byte sent after the data marks the end of the transfer for the
			// client.
			client_socket.getOutputStream().write(0);	//send the confirmation that all data has been received
			client_socket.getOutputStream().flush();
			// ack is false because the status was already sent inside the frame. A second status
			// int would follow the data.
			cleanup(0, "EJB component accessed successfully\n", false);
		} catch (NameNotFoundException ex) {
			ex.printStackTrace();			
			cleanup(7, "Server failed to access the ejb component :" + ex.toString() + "\n");
		} catch (Exception ex) {
			// Any failure after authentication, including a missing class, a missing method or a
			// lookup miss, is reported with status 7.
			cleanup(7, "Server failed to access the ejb component :" + ex.toString() + "\n");
		}
	}
	
	/*
	 * This method filters out the getter methods of the remote interface of the session bean.
	 * The return values for these methods are used in report generation.  
	 */
	private static Method[] retrieveGetters(Class remoteClass) {
		// getDeclaredMethods returns only methods declared on the interface itself, not inherited
		// ones, in no guaranteed order. Column order therefore follows whatever order reflection
		// returns.
		Method[] remoteMethods = remoteClass.getDeclaredMethods();
		java.util.Vector temp = new java.util.Vector();
		
		for (Method remoteMethod : remoteMethods) {
		   String methodName = remoteMethod.getName();
		   if (methodName.startsWith("get")) {
			   temp.addElement(remoteMethod);
		   }
		}
		Method[] getters = new Method[temp.size()];
		for (int i = 0; i < temp.size(); i++) {
			getters[i] = (Method)temp.elementAt(i);
		}
		
        return getters;
	}
	
	/**
	 * Matches by name only, and the first match wins. With an overloaded name, the method chosen
	 * depends on reflection order, not on the parameters that were sent.
	 */
	private static Method getMethod(Class homeClass, String selectedMethodName) {		
		Method[] homeMethods = homeClass.getDeclaredMethods(); 
		Method method = null;
		
		for (Method homeMethod : homeMethods) {
			if (homeMethod.getName().equals(selectedMethodName)) {
				method = homeMethod;
				break;
			}
		}
		
		if (method == null) throw new RuntimeException("Method not found!");
	    	    	    	    	    
	    return method;					
	}
	
	/**
	 * Unlike the login handler, only the status int is sent here. The message goes to the log
	 * alone.
	 */
	void acknowledge(int code, String s) {
		try {
			DataOutputStream dout = new DataOutputStream(client_socket.getOutputStream());
			dout.writeInt(code);
			dout.close();
		} catch(Exception ex) {
			server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString(), true);
		}
	}
	
	void cleanup(int code, String err) {
		cleanup(code, err, true);
	}
	
	/**
	 * The ack flag lets a successful run skip the status write, since its reply already started
	 * with one.
	 */
	void cleanup(int code, String err, boolean ack) {
		if (ack) acknowledge(code, err);
		try { client_socket.close(); } catch (Exception exclient) {}
		server.writeLog(getHeader() + err, (code != 0));
		server.userCounter(false);
	}
	
	/**
	 * Log entries name the request's input file, not the user.
	 */
	String getHeader() {
		return "[" + new Date().toString() + " from " + (client_socket != null ? client_socket.getPeerHost(): "Unknown") + "]\n" +
				"Input : " + messageThread.infile + " -- ";
	}	
}
