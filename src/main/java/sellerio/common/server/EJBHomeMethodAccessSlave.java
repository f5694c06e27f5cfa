/*
 * Tells a client which custom finder methods an EJB home interface declares. run authenticates
 * first, then loads the home class named in the request and keeps its declared methods whose names
 * start with "find", except findByPrimaryKey. For each kept method it writes the name, parameter
 * type names and return type name behind a leading status 0. It sends this followed by a zero end
 * byte. cleanup closes the socket and lowers the user counter that authenticate raised.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

/**
* Returns the user defined find methods for a particular EJB component
*/
public class EJBHomeMethodAccessSlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;
	
	public EJBHomeMethodAccessSlave(MessageThread messageThread, Server server, IConnection socket) {
		this.messageThread = messageThread;
		this.server = server;
		this.client_socket = socket;
	}
	
	/**
	 * The counter raised here is lowered in cleanup. A non-"OK" reply, a null reply or an
	 * exception all end in status 5.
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
	
	/**
	 * For example, findByName and findAll are kept, while findByPrimaryKey and create are dropped.
	 * Input order is kept in the result.
	 */
	private Method[] getValidFindMethods(Method[] homeMethods) {
		Vector temp = new Vector();
		for (int i = 0; i < homeMethods.length; i++) {
			//conditional find methods 
			if (homeMethods[i].getName().startsWith("find") && !homeMethods[i].getName().equals("findByPrimaryKey")) 
				temp.addElement(homeMethods[i]);
		}
		Method[] methods = new Method[temp.size()];
		for (int i = 0; i < methods.length; i++)
			methods[i] = (Method)temp.elementAt(i);
		return methods;			
	}
	
	public void run() {
		if (!authenticate(32418)) return;		
		/*--------- connect to the EJB component, and access the values -----------*/
		try {
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
			DataOutputStream dout = new DataOutputStream(bstream);
						
			/**--- read information from the socket ----*/
			String homeName = messageThread.homeName;			 
			
			Class homeClass = Class.forName(homeName);
			Method[] homeMethods = getValidFindMethods(homeClass.getDeclaredMethods());					

	    	// The status 0 sits inside the same buffer as the data, with no length prefix, unlike
	    	// the framed reply used for component data.
	    	dout.writeInt(0);
	    	dout.writeInt(homeMethods.length);
	    	for (Method homeMethod : homeMethods) {
	    		//method name
	    	    IOUtil.writeString(dout, homeMethod.getName());
	    	    
	    	    //method param types
	    	    Class[] paramTypes = homeMethod.getParameterTypes();
	    	    // Each method entry holds its name, a parameter count, that many class names, then
	    	    // the return type's class name.
	    	    dout.writeInt(paramTypes.length);
	    	    for (Class paramType : paramTypes)
	    	    	IOUtil.writeString(dout, paramType.getName());
	    	    
	    	    //return type name
	    	    Class returnType = homeMethod.getReturnType();
	    	    IOUtil.writeString(dout, returnType.getName());
	    	}						
	
			dout.close();	
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			// The trailing zero byte tells the client that all method entries have been sent.
			client_socket.getOutputStream().write(0);	//send the confirmation that all data has been received
			client_socket.getOutputStream().flush();
			// The status was already written at the head of the buffer, so cleanup does not send
			// another one.
			cleanup(0, "EJB home methods retrieved successfully\n", false);
		} catch (Exception ex) {
			cleanup(7, "Server failed to retrieve the ejb home methods :" + ex.toString() + "\n");
		}
	}
	
	/**
	 * Sends the failure status followed by the message text.
	 */
	void acknowledge(int code, String s) {
		try {
			DataOutputStream dout = new DataOutputStream(client_socket.getOutputStream());
			dout.writeInt(code);
			IOUtil.writeString(dout, s);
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
