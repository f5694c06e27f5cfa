/*
 * Serves one data registry request per connection: run checks the client with authenticate, reads
 * a short command code from the socket and dispatches to a handler that works on the user's XML
 * tree through DataRegServer. Handlers share the din and dout fields, so each must call
 * openRequest before reading and openResponse before writing, then end with flushResponse; open
 * replies through sendReply instead. Users are cached per host address in a static table that
 * every instance shares. authenticate raises the server's user counter, and run's normal end or
 * cleanup lowers it again when the connection closes.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.network.IConnection;
import sellerio.common.server.datareg.DataRegResult;
import sellerio.common.server.datareg.DataRegServer;
import sellerio.common.server.datareg.DataRegUser;
import sellerio.common.server.datareg.XmlNodePath;
import sellerio.common.util.internal.IOUtil;
import sellerio.datasourcemanager.manager.ReadXMLTable;

public class DataRegistrySlave{
	MessageThread 				messageThread;
	Server						server;
	IConnection                 client_socket;
	Vector                      vec;
	String						infile;
	/**
	 * Root of the tree last loaded or returned by DataRegServer; sendReply and writeNode serialize
	 * it to the client.
	 */
	DefaultMutableTreeNode		treeNode;		// to pass xml struct

	/**
	 * Message from checkReadPermission, trimmed to its last line; it stays null when that call
	 * returns null, and sendReply sends it either way.
	 */
	private String              fileLockMessage = null;

	// request/response streams shared by the command handlers
	private DataOutputStream	dout;
	private DataInputStream		din;

	ReadXMLTable				readXml = new ReadXMLTable();


	private static boolean DEBUG = false;

	/**
	 * The hashtable from the user's host address to its user information.
	 */
	static Hashtable users = new Hashtable();


	/**
	 * Creates a new DataRegistrySlave.
	 */

	public DataRegistrySlave(MessageThread messageThread, Server server, IConnection socket){
		this.messageThread = messageThread;
		this.server = server;
		this.client_socket = socket;
		this.infile = messageThread.infile;
	}

	/**
	 * Checks the client with userCheck and turns infile into an absolute path. On a refusal or
	 * exception it sends code 5 with the reason through cleanup and returns false, so the caller
	 * must stop. A non-null read-permission message does not fail the check; it is only kept for
	 * the reply.
	 */
	boolean authenticate(int messageType) {

		// Counted before any check, so each cleanup on a failure path balances it with
		// userCounter(false).
		server.userCounter(true);

		try {
			String mess = server.userCheck(3,
										   null,
										   null,
										   messageThread.remoteAddr,
										   messageType);
			if (!mess.equals("OK")) {
				cleanup(5,mess) ;
				return false;
			}

			// Since client sends us relative path name, we must find out the
			// absolute path
			this.infile = server.getPath(infile);

			mess = server.checkReadPermission(infile, messageThread.remoteAddr);
			if(mess != null) {
				fileLockMessage = mess;
				// Keeps only the text after the last newline, e.g. "locked\nby host1" becomes "by
				// host1"; a message without a newline is kept whole.
				if(fileLockMessage.lastIndexOf('\n') >= 0)
					fileLockMessage = fileLockMessage.substring(fileLockMessage.lastIndexOf('\n') + 1);
			}

		}

		catch (Exception ex) {
			cleanup(5,ex.toString());
			return false;
		}

		return true;
	}

	  //Processes Data Registry requests.

	public void run(){

		debug("DataRegistrySlave.run()");
		if (!authenticate(23801)) return;
		debug("authenticated");

		try {

			// grab the user from curent user list, or create a new one and
			// store it in the list
			DataRegUser u = getUser();

			// DataInputStream does not read ahead, so the wrappers that openRequest later builds
			// over the same socket stream continue right after these two bytes.
			DataInputStream instream = new DataInputStream(client_socket.getInputStream()) ;
			short command = instream.readShort() ;
			debug("command=" + command) ;
			// The command name, and later the node path from readXmlNodePath, are appended to the
			// thread's details text.
			messageThread.details = messageThread.details + " COMMAND = ";
			// A code outside 100 to 112 matches no case: nothing is sent and the connection is
			// just closed below.
			switch(command) {
				case 100:
					messageThread.details += "OPEN";
					open(u) ;
					break;
				case 101:
					messageThread.details += "EDIT NODE";
					edit(u) ;
					break;
				case 102:
					messageThread.details += "CLOSE EDIT NODE";
					closeEdit(u) ;
					break;
				case 103:
					messageThread.details += "ADD NODE";
					add(u) ;
					break;
				case 104:
					messageThread.details += "CLOSE ADD NODE";
					closeAdd(u, false) ;
					break;
				case 105:
					messageThread.details += "CLOSE ADD NODE CANCEL";
					closeAdd(u, true) ;
					break;
				case 106:
					messageThread.details += "REMOVE NODE";
					remove(u) ;
					break;
				case 107:
					messageThread.details += "COPY NODE";
					copy(u) ;
					break;
				case 108:
					messageThread.details += "ADD NODE NO CLOSE";
					addNodeNoClose(u) ;
					break;
				case 109:
					messageThread.details += "GET NODE LOCK";
					getNodeLock(u) ;
					break;
				case 110:
					messageThread.details += "OVERRIDE NODE LOCK";
					overrideNodeLock(u) ;
					break;
				case 111:
					messageThread.details += "GET OVERRIDE NODE INFO";
					getOverrideNodeInfo(u) ;
					break;
				case 112:
					messageThread.details += "CLEAR OVERRIDE NODE";
					clearOverrideNode(u) ;
					break;
			}
			// Handlers do not close the socket on success, so it is closed here after the reply,
			// and the user count taken in authenticate is released.
			try{ client_socket.close();} catch(Exception ex){}
			server.userCounter(false);
		} catch(Exception ex) {
			ex.printStackTrace();
			// Any handler exception sends code 3 with the message, closes the socket and releases
			// the user count through cleanup.
			cleanup(3,"Fail to open data registry:"+ex.toString()+"\n");
		}

	}

	/** Sends the code and message to the current client.
	 */
	void acknowledge(int code,String s) {
		try {
		DataOutputStream dout = new
			DataOutputStream(client_socket.getOutputStream());
		// The reply is an int code followed by the message string; closing dout also closes the
		// connection's output stream beneath it.
		dout.writeInt(code);
		IOUtil.writeString(dout,s);
		dout.close();
		} catch (Exception ex) { server.writeLog(getHeader()+"Failed to acknowledge client "+ex.toString(),true);
		}
	}

	/** Send code, error message and data tree back to client.
	 */
	void sendReply() throws Exception {
		// Reply for open: code 0, the lock message and the serialized tree are built in memory
		// first, then written and followed by a single zero byte that marks the end.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50) ;
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeInt(0);
		IOUtil.writeStr(dout,fileLockMessage);
		ReadXMLTable.writeNode(treeNode, dout) ;  		// to pass xml struct

 		try{
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			client_socket.getOutputStream().write((byte)0);		 // Done

			try{		// some client sockets throw on flush()
				client_socket.getOutputStream().flush();
			} catch(Exception ex1){
			}
		} catch(Exception ex){
			// connection reset
			client_socket.close() ;
			// Rethrown after the socket is closed so run's catch logs the failure through cleanup.
			throw ex ;
		}

	}

	/**
	 *	Sends code and error message to the current client, and cleans up.
	 */
	void cleanup(int code,String err) {
		cleanup(code,err,true) ;
	}

	/**
	 *	Cleans up the current connection and reschedule.
	 */
	void cleanup(int code,String err,boolean ack){
		// With ack false the client gets no message, only the log entry; code 0 is logged as a
		// normal entry and any other code as an error.
		if (ack) acknowledge(code,err);
		try{ client_socket.close();} catch(Exception ex){}
		server.writeLog(getHeader()+err,code != 0);
		server.userCounter(false);
	}

	/**
	 * Returns a header for log file
	 */
	String getHeader() {
		// The header is the current date and peer host in brackets, a newline, then "Input : "
		// with the requested file and " -- "; the host reads Unknown when there is no socket.
		return "["+new Date().toString()+" from "+
					((client_socket != null)
					 ? client_socket.getPeerHost() : "Unknown")+"]\n"
					 +"Input : "+messageThread.infile+" -- ";
	}

    /**
     * Returns the DataRegUser from the information of this connection.
     */
    DataRegUser getUser() {
		String hostName = client_socket.getPeerHost();
		String hostAddr = client_socket.getPeerAddress();

	    // The first request from an address builds the user from getUserInfo and caches it; later
	    // requests from that address, in any instance, reuse the same object.
	    DataRegUser u = (DataRegUser) users.get(hostAddr) ;
	    if(u == null) {
    		UserInfo userInfo = getUserInfo(hostName,hostAddr);
    		u = DataRegServer.createUser(userInfo) ;
			u.setHostAddr(hostAddr);
		    users.put(hostAddr,u);
	    }
	    return u ;
    }


    /**
     *	Returns the <code>UserInfo</code> matched for the current connection.
     */
    UserInfo getUserInfo(String hostName,String hostAddress) {
		// check against "machines"
	    for(Object element : server.userInfo) {
			// The first entry whose machine equals either the host name or the address wins;
			// entries with no machine never match.
			UserInfo usr = (UserInfo)element ;
			if (usr.machine != null && (usr.machine.equals(hostName) ||
			    usr.machine.equals(hostAddress))) return usr;
	    }
    	//default - admin access
	    return new UserInfo(hostName,true);
    }


    /**
     * Reads the encoding string after the command, loads the tree for infile and replies through
     * sendReply rather than the din/dout response path.
     */
    void open(DataRegUser u) throws Exception {
		debug("open(DataRegUser)");

		openRequest() ;

		// read encoding used in the Xml file
    	String encoding = IOUtil.readString(din, true) ;

		treeNode = DataRegServer.openDataReg(u,infile, encoding, messageThread.fromLoadBalancer) ;

		sendReply() ;

    }

    /**
     * The reply is the tree, the success flag, then the locking user's host and the locked node
     * path; both strings are sent empty when null, so the client can always read two strings.
     */
    void edit(DataRegUser u) throws Exception {
		debug("edit(DataRegUser)");

		openRequest() ;

		XmlNodePath	nodePath = readXmlNodePath() ;

		DataRegResult result = DataRegServer.editNode(u, nodePath, messageThread.fromLoadBalancer) ;

		treeNode = result.root() ;
		openResponse() ;

		boolean success = result.success() ;
		debug("success=" + success) ;
		writeNode() ;
		writeBoolean(success) ;

		// transfer locked info back
		String lockedUserHostInfo = result.getLockedUserHostAddr() ;
		if(lockedUserHostInfo == null)
			lockedUserHostInfo = "" ;
		IOUtil.writeString(dout, lockedUserHostInfo) ;
		String lockedNodePath = result.getLockedNodePath() ;
		if(lockedNodePath == null)
			lockedNodePath = "" ;
		IOUtil.writeString(dout, lockedNodePath) ;

		flushResponse() ;
    }

    /**
     * The client sends the path followed by the changed node tree, in that order; no reply is
     * written.
     */
    void closeEdit(DataRegUser u) throws Exception {
		debug("closeEdit(DataRegUser)");

		openRequest() ;

		XmlNodePath	nodePath = readXmlNodePath() ;
		DefaultMutableTreeNode changedNode = readNode() ;


		DataRegServer.closeEditNode(u, nodePath, changedNode, messageThread.fromLoadBalancer) ;

    }

    /**
     * Same request and reply layout as edit, but it calls addNode.
     */
    void add(DataRegUser u) throws Exception {
	 	openRequest() ;

		XmlNodePath	nodePath = readXmlNodePath() ;

		DataRegResult result = DataRegServer.addNode(u, nodePath, messageThread.fromLoadBalancer) ;

		treeNode = result.root() ;
		openResponse() ;

		boolean success = result.success() ;
		writeNode() ;
		writeBoolean(success) ;

		// transfer locked info back
		String lockedUserHostInfo = result.getLockedUserHostAddr() ;
		if(lockedUserHostInfo == null)
			lockedUserHostInfo = "" ;
		IOUtil.writeString(dout, lockedUserHostInfo) ;
		String lockedNodePath = result.getLockedNodePath() ;
		if(lockedNodePath == null)
			lockedNodePath = "" ;
		IOUtil.writeString(dout, lockedNodePath) ;

		flushResponse() ;
	}

    /**
     * Finishes an add begun by add. With cancel true no node is read from the request and null is
     * passed to endAddNode. No reply is written.
     */
    void closeAdd(DataRegUser u, boolean cancel) throws Exception {
	    openRequest() ;

		XmlNodePath	nodePath = readXmlNodePath() ;

		DefaultMutableTreeNode addedNode = null;
		if (!cancel)
			addedNode = readNode() ;

		DataRegServer.endAddNode(u, nodePath, addedNode, messageThread.fromLoadBalancer)  ;
	}

    /**
     * Reads a path and a node, adds the node through addNodeNoClose and replies with the resulting
     * tree only, with no success flag.
     */
    void addNodeNoClose(DataRegUser u) throws Exception {
		openRequest() ;

		XmlNodePath	nodePath = readXmlNodePath() ;
		DefaultMutableTreeNode addedNode = readNode() ;

		DataRegResult result = DataRegServer.addNodeNoClose(u, nodePath, addedNode, messageThread.fromLoadBalancer) ;
		treeNode = result.root() ;

		openResponse() ;
		writeNode() ;

		flushResponse() ;
    }

    /**
     * The reply is the tree followed by the success flag, without lock details.
     */
    void remove(DataRegUser u) throws Exception {
	    openRequest() ;

		XmlNodePath	nodePath = readXmlNodePath() ;

		DataRegResult result = DataRegServer.removeNode(u, nodePath, messageThread.fromLoadBalancer) ;

		treeNode = result.root() ;
		openResponse() ;

		boolean success = result.success() ;
		writeNode() ;
		writeBoolean(success) ;

		flushResponse() ;
    }

    /**
     * The request carries, in this order, the source path, destination path, destination file name
     * and source file name; the reply matches remove's.
     */
    void copy(DataRegUser u) throws Exception {
	    openRequest() ;
		XmlNodePath srcPath = readXmlNodePath() ;
		XmlNodePath destPath = readXmlNodePath() ;
		String destFileName = IOUtil.readString(din, true) ;
		String srcFileName = IOUtil.readString(din, true) ;

		DataRegResult result = DataRegServer.copyNode(u, srcPath, destPath, destFileName, srcFileName, messageThread.fromLoadBalancer) ;

		treeNode = result.root() ;
		openResponse() ;

		boolean success = result.success() ;
		writeNode() ;
		writeBoolean(success) ;

		flushResponse() ;
    }


    /**
     * The reply is the single string from getUserForLock.
     */
    void getNodeLock(DataRegUser u) throws Exception {
    	openRequest() ;

		XmlNodePath	nodePath = readXmlNodePath() ;

		String lockStr = "" ;
		lockStr = DataRegServer.getUserForLock(u, nodePath) ;

		openResponse() ;

		IOUtil.writeString(dout, lockStr) ;

		flushResponse() ;
	}

	void overrideNodeLock(DataRegUser u) throws Exception {
		openRequest() ;
		XmlNodePath	nodePath = readXmlNodePath() ;
        String result = DataRegServer.overrideNodeLock(u, nodePath) ;

        openResponse() ;
        IOUtil.writeString(dout, result) ;

    	flushResponse() ;
	}

	/**
	 * Unlike the other handlers, the node path arrives as one string rather than the
	 * length-prefixed list that readXmlNodePath reads.
	 */
	void getOverrideNodeInfo(DataRegUser u) throws Exception {
		openRequest() ;
		String nodePathStr = IOUtil.readString(din, true)  ;
        String lockedUserInfo = DataRegServer.getOverrideNodeInfo(u, nodePathStr) ;

        openResponse() ;
        IOUtil.writeString(dout, lockedUserInfo) ;

    	flushResponse() ;
	}

	/**
	 * Reads nothing beyond the command; the reply is one result string.
	 */
	void clearOverrideNode(DataRegUser u) throws Exception {
		openRequest() ;
        String result = DataRegServer.clearOverrideNode(u) ;

        openResponse() ;
        IOUtil.writeString(dout, result) ;

    	flushResponse() ;
	}


	/**
	 * Each call wraps the socket output anew; dout starts null, so a handler must call this before
	 * writeNode, writeBoolean or any write to dout.
	 */
	void openResponse() throws IOException {
		dout = new DataOutputStream(client_socket.getOutputStream());
	}

	void flushResponse() throws IOException {
		dout.flush() ;
	}

	void openRequest() throws IOException {
		din = new DataInputStream(client_socket.getInputStream()) ;
	}

	void closeRequest() throws IOException {
		din.close() ;
	}

	void writeNode() throws Exception {
		ReadXMLTable.writeNode(treeNode, dout) ;  		// to pass xml struct
	}

	// reads a node tree from the request stream
	DefaultMutableTreeNode readNode() throws Exception {
		return readXml.readNode(din) ;
	}

	void writeBoolean(boolean b) throws IOException {
		dout.writeBoolean(b) ;
	}

 	/**
 	 * Request layout: a short count, then that many node names, linked in order behind a
 	 * placeholder head whose successor is returned. Example: count 2 with "root" and "item" gives
 	 * root -> item and adds " PATH = root/item/" to details.
 	 */
 	XmlNodePath readXmlNodePath() throws IOException {
 		short len = din.readShort() ;

 		XmlNodePath dummy = new XmlNodePath("dummy") ;  // dummy head; the path starts
 		XmlNodePath temp = dummy ;						// at dummy.next()
 		messageThread.details = messageThread.details + " PATH = ";
 		for(int i=0; i<len; i++) {

		    String nodeName = IOUtil.readString(din, true) ;
		    messageThread.details = messageThread.details +  nodeName + "/";

		    XmlNodePath node = new XmlNodePath(nodeName) ;
		   	temp.setNext(node) ;
		   	temp = temp.next() ;
 	    }

 	    return dummy.next() ;
    }

     /**
      * Prints only while DEBUG is true.
      */
     static void debug(String s) {
	  	if(DEBUG)
      		System.out.println("DEBUG: DataRegistrySlave - " + s);
  	}
}
