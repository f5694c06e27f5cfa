/*
 * Sends a client the column layout of an EJB remote interface without calling any component. run
 * authenticates first, then loads the named remote class and treats each declared method whose
 * name starts with "get" as a column. It writes status 0, the column count, then each column's
 * name and mapped type code, and ends with a zero byte. cleanup closes the socket, logs the
 * outcome and lowers the user counter that authenticate raised.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.IOUtil;

/**
* Returns the metadata for the component pointed to by a 
* particular remote interface
*/
public class EJBMetaDataSlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;
	
	public EJBMetaDataSlave(MessageThread messageThread, Server server, IConnection socket) {
		this.messageThread = messageThread;
		this.server = server;
		this.client_socket = socket;
	}
	
	/**
	 * Raises the user counter, which cleanup lowers. A non-"OK" or null reply, or an exception,
	 * ends in status 5.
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
		if (!authenticate(32417)) return;		
		/*--------- connect to the EJB component, and access the values -----------*/
		try {
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
			DataOutputStream dout = new DataOutputStream(bstream);
						
			/**--- read information from the socket ----*/			
			String remoteName = messageThread.remoteName; 			
			
			Class remoteClass = Class.forName(remoteName);
			Method[] getters = retrieveGetters(remoteClass);			
	
			// The status 0 is part of the payload. Unlike the component-data reply, columns carry
			// only a name and a type code, with no type name and no length prefix.
			dout.writeInt(0);			   
			int nCol = getters.length;	//the number of getter methods
				
			dout.writeInt(nCol);
			for (Method getter : getters) {
				// substring(3) strips "get", so getName becomes the column Name.
				String colName = getter.getName().substring(3);
			    String retTypeName = getter.getReturnType().getName();
			    int type = EJBUtil.mapFieldType(retTypeName);			    
			    IOUtil.writeString(dout, colName);
			    dout.writeInt(type);
			}						
	
			dout.close();	
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			client_socket.getOutputStream().write(0);	//send the confirmation that all data has been received
			client_socket.getOutputStream().flush();
			cleanup(0, "Remote interface accessed successfully\n", false);
		} catch (ClassNotFoundException ex) {
			cleanup(7, "Server failed to access the remote interface :" + ex.toString() + "\n");
		} catch (Exception ex) {
			cleanup(7, "Server failed to access the remote interface :" + ex.toString() + "\n");
		}
	}
	
	/*
	 * This method filters out the getter methods of the remote interface of the session bean.
	 * The return values for these methods are used in report generation.  
	 */
	private static Method[] retrieveGetters(Class remoteClass) {
		// Only methods declared directly on the interface are seen, and their order, and so the
		// column order, is whatever reflection returns.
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
	 * Only the status int is sent. The message is logged by cleanup.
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
	
	void cleanup(int code, String err, boolean ack) {
		if (ack) acknowledge(code, err);
		try { client_socket.close(); } catch (Exception exclient) {}
		server.writeLog(getHeader() + err, (code != 0));
		server.userCounter(false);
	}
	
	String getHeader() {
		return "[" + new Date().toString() + " from " + (client_socket != null ? client_socket.getPeerHost(): "Unknown") + "]\n" +
				"Input : " + messageThread.infile + " -- ";
	}	
}
