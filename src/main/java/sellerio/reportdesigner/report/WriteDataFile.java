/*
 * Writes a byte array to the destination named by a file name, either by sending it over a server
 * connection or by writing a local file. output picks the route from the ServerMessage flags and
 * the page-viewer argument. sendToServer builds a header holding the length, the name, an
 * absolute-path flag and the HTML options, sends that header and the payload as one request, and
 * reads back a status. The HTML options are instance state set by generateHtmlFile, so that call
 * must come before output if its values are to reach the server. The file-list fields are static
 * and shared by all instances.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;

public class WriteDataFile
{
	private static final Logger LOGGER = Logger.getLogger(WriteDataFile.class.getName());

	/**
	 * These flags are sent unchanged in every sendToServer header and stay false until
	 * generateHtmlFile sets them.
	 */
	boolean createHtml = false, useSwing = false, usePageViewer = false, useXML = false;
	private String securityLevelForHTML = null;

	/**
	 * Static, so paths recorded by any instance accumulate in one shared list.
	 */
	private static Vector<String> createdFileList = null;
	
	// Produce a list of file created by a reporter
	private static boolean enableCleanupFileListFromDesigner = false;
	
	private static boolean createFileListForPak = false;

	/**
	 * Treats the call as not coming from the page viewer, so the server-or-local decision depends
	 * only on the ServerMessage flags.
	 */
	public void output(FileInMemTable subFilesTable, byte[] barray, String filename) throws Exception{
		output(subFilesTable,barray,filename,false);
	}

	public void output(FileInMemTable subFilesTable, byte[] barray, String filename, boolean isPageViewer) throws Exception{

		LOGGER.finest("Write Data File output - " + filename + " subFilesTable is not  null = " + (subFilesTable != null));
		if (subFilesTable != null) {
			LOGGER.finest("Write Data File output File in Mem enabled - " + subFilesTable.isFileInMemEnabled());
		}

		// A path is recorded only when both static switches are on, and only once, because the
		// contains check skips duplicates.
		if (enableCleanupFileListFromDesigner) {
			String fPath = ServerMessage.getPath(filename);
			if (! createdFileList.contains(fPath)) {
				if (createFileListForPak) {
					createdFileList.add(fPath);
				}
			}
		}
		// Backslashes are normalised first so the URL-prefix and ":/" checks below also match
		// Windows-style names, e.g. "C:\out\a.png" becomes "C:/out/a.png".
		filename = filename.replace('\\', '/');
		// The server route is taken when useServer is set, or when this is neither a load balancer
		// nor a page-viewer call; every other case writes locally.
		if (ServerMessage.useServer || (!ServerMessage.isLoadBalancer && !isPageViewer )) {
			if (filename.startsWith("http://") || filename.startsWith("https://"))
				sendToServer(barray, filename, false);
			else {
				filename = filename.replace('\\', '/');
				// A name counts as absolute if it starts with "/" or contains a drive-style ":/",
				// so "C:/out/a.png" gives true and "img/a.png" gives false.
				sendToServer(barray, filename, filename.startsWith("/") || filename.indexOf(":/") >= 0);
			}
		} else {
			// The local branch cannot write to a URL, so HTTP and HTTPS names fail here instead of
			// becoming files.
			if (filename.startsWith("http://") || filename.startsWith("https://"))
				throw new IOException("Cannot write to HTTP URL :" + filename);
			// write directly to the local file
			QbUtil.checkExtensionsBlacklist(filename);
			FileOutputStream fstream = IOUtil.createFileOutputStream(filename);
			DataOutputStream out = new DataOutputStream(fstream);
			// The whole array is written in one call, with no length header, so the file holds
			// exactly the payload bytes.
			out.write(barray, 0, barray.length);

			fstream.flush();
			fstream.close();
		}
	}

	/**
	 * Only stores the options; they take effect in the header of later sendToServer calls.
	 */
	void generateHtmlFile(boolean createHtml, boolean useSwing, boolean usePageViewer, boolean useXML, String securityLevel)
	{
		this.createHtml = createHtml;
		this.useSwing = useSwing;
		this.useXML = useXML;
		this.securityLevelForHTML = securityLevel;
		this.usePageViewer = usePageViewer;
	}

	private void sendToServer(byte[] barray, String filename, boolean absolutePath) throws Exception
	{
		LOGGER.finest("Write data file: send to server: "+filename);
		ByteArrayOutputStream bstream=new ByteArrayOutputStream(50);
		DataOutputStream dout=new DataOutputStream(bstream);
		// command id: write data to file
		dout.writeShort(1076);
		// The order of the fields below is the request format the server reads, so reordering,
		// adding or dropping a field breaks the exchange.
		dout.writeBoolean(false);

		//write size of barray
		dout.writeInt(barray.length);
		IOUtil.writeString(dout, filename);
		dout.writeBoolean(absolutePath);
		dout.writeBoolean(createHtml);
		dout.writeBoolean(useSwing);
		dout.writeBoolean(usePageViewer);
		dout.writeBoolean(useXML);
		IOUtil.writeStr(dout, securityLevelForHTML);


		IConnection socket=null;

		try
		{
			try
			{
				socket=ServerMessage.createConnection();
				byte[] array = bstream.toByteArray();
				
				// The declared content length must cover both the header bytes and the payload,
				// because both are written on the same stream.
				socket.setContentLength(array.length + barray.length);

				OutputStream out = socket.getOutputStream();
				out.write(array);
				out.write(barray);
				out.flush();

			}catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Failed to connect to server", ex);
				if (socket != null) {
					socket.close();
				}
				// Any failure while connecting or sending is reported as this generic IOException,
				// and the cause is logged only at FINEST.
				throw new IOException("Failed to connect to server !");
			}

			DataInputStream din=new DataInputStream(socket.getInputStream());

			// The reply is an int code mapped to a message, where null means success, followed by
			// a reason string that is appended to the exception text.
			String errMessage=IOUtil2.getErrorString(din.readInt());
			String reason=IOUtil.readString(din, true);
			socket.close();

			if (errMessage!=null)
				throw new IOException(errMessage + "\n" + reason);

		} catch (Exception ex) {
			// The outer handler closes the connection again and rethrows, so the connect-failure
			// IOException and server errors both reach the caller.
			LOGGER.log(Level.FINEST, "Failed to read data", ex);
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex2) {
				LOGGER.log(Level.FINEST, "Can't close socket", ex2);
			}
			throw ex;
		}
	}
}
