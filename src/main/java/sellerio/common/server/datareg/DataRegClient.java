package sellerio.common.server.datareg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.datasourcemanager.manager.ReadXMLTable;

/**
 * The data source manager's side of the shared data registry when a server is used: it opens a
 * registry on the server, asks the server to lock a node for an edit or an add (which another
 * user's lock can refuse), sends the changed or added node back when the edit or add is closed,
 * and removes, copies and takes over the locks of nodes. It keeps the registry's tree as the server
 * last sent it; the node in edit is part of that tree, so changes made to it in place show in
 * getRoot() until the server sends a newer tree.
 */
public class DataRegClient {

	private static final Logger LOGGER = Logger.getLogger(DataRegClient.class.getName());

	/**
	 * Each request carries one of these codes after the registry path (see request).
	 */
	private static final short OPEN = 100;
	private static final short EDIT_NODE = 101;
	private static final short CLOSE_EDIT_NODE = 102;
	private static final short ADD_NODE = 103;
	private static final short CLOSE_ADD_NODE = 104;
	private static final short CLOSE_ADD_NODE_CANCEL = 105;
	private static final short REMOVE_NODE = 106;
	private static final short COPY_NODE = 107;
	private static final short ADD_NODE_NO_CLOSE = 108;
	private static final short GET_NODE_LOCK = 109;
	private static final short OVERRIDE_NODE_LOCK = 110;
	private static final short GET_OVERRIDE_NODE_INFO = 111;
	private static final short CLEAR_OVERRIDE_NODE = 112;

	private static String dataRegLoc;
	private static DefaultMutableTreeNode root;
	/**
	 * Set while this client holds an edit's lock. closeEditNode and clearOverrideLock clear it.
	 */
	private static XmlNodePath editPath;
	/**
	 * The node in edit, taken from the tree in root, so changes made to it in place are what
	 * closeEditNode sends.
	 */
	private static DefaultMutableTreeNode editedNode;
	/**
	 * Set while an add is open. closeAddNode and clearOverrideLock clear it.
	 */
	private static XmlNodePath addPath;

	/**
	 * Sets the registry file to work on; the server opens it (for this client) when it is not the
	 * one open already.
	 */
	public static synchronized void setDataRegLoc(String loc) throws Exception {
		// dataRegLoc is set before open because open reads it.
		if (root == null || !loc.equals(dataRegLoc)) {
			dataRegLoc = loc;
			open();
		}
	}

	/**
	 * The registry's tree as the server last sent it, opening the registry when there is none;
	 * null when it cannot be read.
	 */
	public static synchronized DefaultMutableTreeNode getRoot() {
		// Opened on first use. A failure is logged and null is returned, so callers must allow for
		// a null tree.
		if (root == null) {
			try {
				open();
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Failed to read the data registry " + dataRegLoc, ex);
			}
		}
		return root;
	}

	private static void open() throws Exception {
		// Replaces the whole tree, so a node taken from the old tree, such as editedNode, is no
		// longer part of root.
		root = new ReadXMLTable().getDataSources(dataRegLoc); // the server's OPEN request
	}

	/**
	 * Asks to edit a node. On success the result's root() is the node in the registry's new tree,
	 * and the node stays in edit until closeEditNode.
	 */
	public static synchronized DataRegResult editNode(DefaultMutableTreeNode node) throws Exception {
		XmlNodePath path = XmlNodePath.valueOf(node);
		DataRegResult result = lockNode(EDIT_NODE, path);
		if (result.success()) {
			editPath = path;
			// Kept so that closeEditNode sends back this node with whatever was changed on it in
			// place.
			editedNode = result.root();
		}
		return result;
	}

	/**
	 * Sends the node in edit, as it stands now, back to the server and releases its lock.
	 */
	public static synchronized void closeEditNode() throws Exception {
		if (editPath == null) {
			return;
		}
		XmlNodePath path = editPath;
		// Cleared before the request, so a second call returns at once even when sending fails.
		editPath = null;
		IConnection socket = send(CLOSE_EDIT_NODE, path, editedNode);
		// Reads the answer to its end before the connection is closed.
		receiveEnd(socket);
	}

	/**
	 * Asks to add under a node. On success the result's root() is the node in the registry's new
	 * tree, and the add stays open until closeAddNode.
	 */
	public static synchronized DataRegResult addNode(DefaultMutableTreeNode node) throws Exception {
		XmlNodePath path = XmlNodePath.valueOf(node);
		DataRegResult result = lockNode(ADD_NODE, path);
		if (result.success()) {
			addPath = path;
		}
		return result;
	}

	/**
	 * Ends the open add: the child that was added is written under the node, or with null nothing
	 * is; the node's lock is released.
	 */
	public static synchronized void closeAddNode(DefaultMutableTreeNode child) throws Exception {
		if (addPath == null) {
			return;
		}
		XmlNodePath path = addPath;
		addPath = null;
		// A null child ends the add with the cancel command, so only the path is sent.
		IConnection socket = child == null ? send(CLOSE_ADD_NODE_CANCEL, path, null)
				: send(CLOSE_ADD_NODE, path, child);
		receiveEnd(socket);
	}

	/**
	 * Writes a child under its parent on the server, and keeps the add open.
	 */
	public static synchronized void addNodeNoClose(DefaultMutableTreeNode child) throws Exception {
		// The path is the parent's, as the child is written under it. The child must already have
		// a parent.
		XmlNodePath path = XmlNodePath.valueOf((DefaultMutableTreeNode) child.getParent());
		IConnection socket = send(ADD_NODE_NO_CLOSE, path, child);
		try {
			DataInputStream din = new DataInputStream(socket.getInputStream());
			// The answer is the registry's new tree, which replaces root.
			root = new ReadXMLTable().readNode(din);
		} finally {
			socket.close();
		}
	}

	/**
	 * Removes a node; refused (false) when another user holds a lock on it, above it or below it.
	 */
	public static synchronized boolean removeNode(DefaultMutableTreeNode node) throws Exception {
		IConnection socket = send(REMOVE_NODE, XmlNodePath.valueOf(node), null);
		try {
			DataInputStream din = new DataInputStream(socket.getInputStream());
			// The tree comes first and the success flag after it. Reading them in another order
			// would misread the answer.
			root = new ReadXMLTable().readNode(din);
			return din.readBoolean();
		} finally {
			socket.close();
		}
	}

	/**
	 * Copies a node of the registry srcFile under destParent of the registry destFile as destName;
	 * refused (false) when the destination exists or the source is locked by another user.
	 */
	public static synchronized boolean copyNode(DefaultMutableTreeNode src, DefaultMutableTreeNode destParent,
			String destName, String destFile, String srcFile) throws Exception {
		// dest is the parent's path with destName appended, the path the copy will have. For
		// example, parent root/a and name b give root/a/b. valueOf builds a new chain, so
		// destParent is not changed.
		XmlNodePath dest = XmlNodePath.valueOf(destParent);
		XmlNodePath last = dest;
		while (!last.isLeaf()) {
			last = last.next();
		}
		last.setNext(new XmlNodePath(destName));

		XmlNodePath srcPath = XmlNodePath.valueOf(src);
		// The body holds, in this order: source path, destination path, destFile, srcFile.
		IConnection socket = request(COPY_NODE, dout -> {
			writePath(dout, srcPath);
			writePath(dout, dest);
			IOUtil.writeString(dout, destFile);
			IOUtil.writeString(dout, srcFile);
		});
		try {
			DataInputStream din = new DataInputStream(socket.getInputStream());
			// the answer holds destFile's tree
			new ReadXMLTable().readNode(din);
			boolean success = din.readBoolean();
			// root is dropped rather than set from the answer, because the answer is destFile's
			// tree, which need not be the registry open here.
			root = null; // read again when asked for
			return success;
		} finally {
			socket.close();
		}
	}

	/**
	 * The lock on the node, or on a node above it that covers it: the address of the user who holds
	 * it, or "" when there is none.
	 */
	public static synchronized String getNodeLockString(DefaultMutableTreeNode node) throws Exception {
		// Uses its own connection, and the answer is one string.
		return receiveString(send(GET_NODE_LOCK, XmlNodePath.valueOf(node), null));
	}

	/**
	 * Takes over another session's lock on the node.
	 */
	public static synchronized void overrideNodeLockOnServer(XmlNodePath path) throws Exception {
		// The answer string is read only to wait for the server, then dropped.
		receiveString(send(OVERRIDE_NODE_LOCK, path, null));
	}

	/**
	 * This client's address when its lock on the node was taken over by another session, else "".
	 */
	public static synchronized String isNodeLockOverrided(DefaultMutableTreeNode node) throws Exception {
		// This request sends the path as one text, with the names joined by "/", not as a count
		// and a list of names.
		IConnection socket = request(GET_OVERRIDE_NODE_INFO, dout -> IOUtil.writeString(dout,
				XmlNodePath.valueOf(node).toString()));
		return receiveString(socket);
	}

	/**
	 * Forgets that this client's locks were taken over, and ends the edit that one of them was for.
	 */
	public static synchronized void clearOverrideLock() throws Exception {
		// Cleared here with no close request sent, so a later closeEditNode or closeAddNode does
		// nothing.
		editPath = null;
		addPath = null;
		// The body is empty: the command alone follows the registry path.
		receiveString(request(CLEAR_OVERRIDE_NODE, dout -> { }));
	}

	private static DataRegResult lockNode(short command, XmlNodePath path) throws Exception {
		// Opened first when there is no tree yet, because the server works on the registry the
		// user opened last.
		if (root == null) {
			open();
		}
		IConnection socket = send(command, path, null);
		try {
			DataInputStream din = new DataInputStream(socket.getInputStream());
			// The answer, in order: tree, success flag, holder's address, locked node's path. An
			// empty string means none and becomes null.
			root = new ReadXMLTable().readNode(din);
			boolean success = din.readBoolean();
			String lockedUserHostAddr = IOUtil.readString(din, true);
			String lockedNodePath = IOUtil.readString(din, true);
			// The node is found by path in the new tree, so the result points into the tree now in
			// root.
			return new DataRegResult(success, success ? DataRegState.findNode(root, path) : null,
					lockedUserHostAddr.length() == 0 ? null : lockedUserHostAddr,
					lockedNodePath.length() == 0 ? null : lockedNodePath);
		} finally {
			socket.close();
		}
	}

	/** Writes the body of a request after its command. */
	private interface Body {
		void write(DataOutputStream dout) throws Exception;
	}

	/**
	 * Sends a request on a node path, followed by a node tree when given.
	 */
	private static IConnection send(short command, XmlNodePath path, DefaultMutableTreeNode node)
			throws Exception {
		// No marker says whether a node follows the path. The command alone tells the server
		// whether to read one.
		return request(command, dout -> {
			writePath(dout, path);
			if (node != null) {
				ReadXMLTable.writeNode(node, dout);
			}
		});
	}

	private static IConnection request(short command, Body body) throws Exception {
		// The whole request is built in memory first, so its length can be set on the connection
		// before any byte is sent.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		// The header, in order: message type, load balancer flag, registry path, command.
		dout.writeShort(ServerMessage.DATAREGISTRY_SLAVE);
		dout.writeBoolean(false); // not from a load balancer
		// Sent with "/" separators only, for example C:\reg\a.xml goes as C:/reg/a.xml. A null
		// location goes as an empty string.
		IOUtil.writeString(dout, dataRegLoc == null ? "" : dataRegLoc.replace('\\', '/'));
		dout.writeShort(command);
		body.write(dout);

		IConnection socket = ServerMessage.createConnection();
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			// Closed here on a failed send, since the caller never gets the connection to close.
			socket.close();
			throw ex;
		}
		// The caller owns the open connection and must close it after reading the answer.
		return socket;
	}

	private static void writePath(DataOutputStream dout, XmlNodePath path) throws IOException {
		// The count of names goes first, then each name from this element down.
		dout.writeShort(path.length());
		for (XmlNodePath p = path; p != null; p = p.next()) {
			IOUtil.writeString(dout, p.nodeName());
		}
	}

	private static String receiveString(IConnection socket) throws Exception {
		try {
			return IOUtil.readString(new DataInputStream(socket.getInputStream()), true);
		} finally {
			socket.close();
		}
	}

	/** Waits for the server to end a request that has no answer. */
	private static void receiveEnd(IConnection socket) throws Exception {
		try {
			java.io.InputStream in = socket.getInputStream();
			// The answer is read and dropped until the server closes its end.
			while (in.read() != -1) {
			}
		} finally {
			socket.close();
		}
	}
}
