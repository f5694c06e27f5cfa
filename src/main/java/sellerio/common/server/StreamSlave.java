/*
 * Sends a file's bytes to the client, and gives subclasses the stream and result-set helpers they
 * read data files with. readData checks read permission, reads the whole stream from
 * getInputStream into memory and, for an editing read, records the client's address as the file's
 * lock holder. On failure it has already answered through cleanup and returns null. getInputStream
 * keeps the stream it opens in a field that createXMLResultSet reuses.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CastUtil;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.IOUtil;
import sellerio.util.IResultSet;
import sellerio.util.XMLResultSet;

/**
 * Server daemon that sends the file that the client asks for
 * (and the base of the slaves that read a data file).
 * A file read for editing is locked for the client's machine;
 * a read-only read takes no lock.
 */
public class StreamSlave extends DataSlave {

	/**
	 * Set only by the four-argument constructor; when true, readData neither checks permission nor
	 * locks.
	 */
	boolean readOnly = false;

	InputStream inputstream;

	public StreamSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	public StreamSlave(MessageThread messageThread, Server server, IConnection socket, boolean readOnly) {
		this(messageThread, server, socket);
		this.readOnly = readOnly;
	}

	byte[] readData() {
		try {
			if (!readOnly) {
				// A non-null message is the refusal; it goes out with code 5, and nothing is read.
				String errmsg = server.checkReadPermission(server.getPath(messageThread.infile), messageThread.remoteAddr);
				if (errmsg != null) {
					cleanup(5, errmsg);
					return null;
				}
			}
			InputStream in = getInputStream();
			ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bout.write(buf, 0, n);
			in.close();
			if (!readOnly) {
				// Upper-cased absolute paths are the keys, so names differing only in case share
				// one entry. put runs only when no entry exists, so the first holder keeps the
				// lock.
				String absPath = new File(server.getPath(messageThread.infile)).getAbsolutePath().toUpperCase();
				// The map is shared across slaves, so the check and the put happen under its lock.
				synchronized (server.lockedFiles) {
					if (server.lockedFiles.get(absPath) == null)
						server.lockedFiles.put(absPath, client_socket.getPeerAddress());
				}
			}
			return bout.toByteArray();
		} catch (Exception ex) {
			// Exceptions answer with code 3 and Errors with -1; either way null is returned.
			cleanup(3, "Server failed to read data :" + ex.toString() + "\n");
		} catch (Error err) {
			cleanup(-1, err.toString() + "\n");
		}
		return null;
	}

	/**
	 * Opens the requested file (a URL, or a path under the server's directory).
	 */
	InputStream getInputStream() throws IOException {
		String filename = messageThread.infile;
		String urlfile = IOUtil.nameToURL(server.mainPath, filename);
		// Only http and https results of nameToURL are opened as URLs; anything else opens
		// server.getPath of the original name as a file.
		if (urlfile.startsWith("http://") || urlfile.startsWith("https://"))
			inputstream = new URL(urlfile).openStream();
		else
			inputstream = new FileInputStream(server.getPath(filename));
		return inputstream;
	}

	IResultSet createXMLResultSet() throws Exception {
		// Reuses a stream that getInputStream already opened instead of opening the file again.
		return new XMLResultSet(inputstream != null ? inputstream : getInputStream());
	}

	IResultSet createClassResultSet() throws Exception {
		Object rs = ClassFileUtil.getResultSet(messageThread.infile, messageThread.inParamSet);
		// A result of the report designer's IResultSet type is converted with CastUtil; anything
		// else is cast directly and throws ClassCastException if it is not an IResultSet.
		if (rs instanceof sellerio.reportdesigner.util.IResultSet)
			return CastUtil.cast((sellerio.reportdesigner.util.IResultSet) rs);
		return (IResultSet) rs;
	}

	/**
	 * With ack false the client gets no reply, only the closed socket; the log entry is marked as
	 * an error when code is not 0.
	 */
	void cleanup(int code, String err, boolean ack) {
		if (ack)
			acknowledge(code, err);
		try {
			client_socket.close();
		} catch (Exception e) {
		}
		server.writeLog(getHeader() + err, code != 0);
		server.userCounter(false);
	}

	String getHeader() {
		return "[" + new Date().toString() + " from "
			+ (client_socket != null ? client_socket.getPeerHost() : "Unknown")
			+ "]\nInput : " + messageThread.infile + " -- ";
	}
}
