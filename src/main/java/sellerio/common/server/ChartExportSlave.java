/*
 * Handles one chart-export request on the server. It reads a byte payload of the announced length
 * from the client connection, runs the server's user check on the peer, writes the bytes to the
 * requested output file and can add an HTML page that embeds a chart viewer applet. The request
 * details come from MessageThread fields such as outfile, packageLen, absolutePath and createHtml.
 * Every exit goes through cleanup, which sends a status code and message back to the client,
 * closes the connection and file, logs the result and lowers the user counter that run raised at
 * the start.
 */
package sellerio.common.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;

public class ChartExportSlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;
	/**
	 * Kept as a field so that cleanup can close it on any exit path.
	 */
	FileOutputStream fstream = null;
	String outputfile;

	public ChartExportSlave(MessageThread messageThread, Server server, IConnection soc) {
		this.messageThread = messageThread;
		this.server = server;
		client_socket = soc;
	}

	public void run() {
		byte[] indata;
		outputfile = messageThread.outfile;
		// The counter is raised before anything can fail, and each return below passes through
		// cleanup, which lowers it again.
		server.userCounter(true);
		try {
			server.writeLog(getHeader() + "start...\n");
			DataInputStream instream = new DataInputStream(client_socket.getInputStream());
			// readFully blocks until exactly packageLen bytes have arrived, or throws if the
			// stream ends first.
			indata = new byte[messageThread.packageLen];
			instream.readFully(indata, 0, messageThread.packageLen);
		} catch (IOException ex) {
			cleanup(ServerMessage.IOERROR, "Fail to read data " + ex.toString() + "\n");
			return;
		} catch (Exception ex) {
			cleanup(ServerMessage.UNKNOWN_EXCEPTION, ex.toString() + "\n");
			return;
		} catch (OutOfMemoryError err) {
			cleanup(ServerMessage.OUTOFMEMORY, err.toString() + "\n");
			return;
		} catch (Error err) {
			cleanup(ServerMessage.UNKNOWN_ERROR, err.toString() + "\n");
			return;
		}
		try {
			// Any reply other than "OK" from the user check is sent back to the client as the
			// error text, with code 5.
			String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), 22071);
			if (!mess.equals("OK")) {
				cleanup(5, mess);
				return;
			}
		} catch (Exception ex) {
			cleanup(5, ex.toString());
			return;
		}

		// A relative outfile is resolved through server.getPath; an absolute one is used as given.
		outputfile = messageThread.absolutePath ?
                    messageThread.outfile : 
                    server.getPath (messageThread.outfile);

		try {
			// If the extension check throws, the request ends through the generic exception branch
			// before any file is opened.
			QbUtil.checkExtensionsBlacklist (outputfile);
			fstream = new FileOutputStream(server.getPath(outputfile));
			fstream.write(indata,0,messageThread.packageLen);
		} catch (IOException ex) {
			cleanup(ServerMessage.IOERROR, "Fail to write to file " + outputfile + (".\n") + ex.toString() + "\n");
			return;
		} catch (Exception ex) {
			cleanup(ServerMessage.UNKNOWN_EXCEPTION, ex.toString() + "\n");
			return;
		} catch (OutOfMemoryError err) {
			cleanup(ServerMessage.OUTOFMEMORY, err.toString() + "\n");
			return;
		} catch (Error err) {
			cleanup(ServerMessage.UNKNOWN_ERROR, err.toString() + "\n");
			return;
		} finally {
			// The stream is closed here on every path, and cleanup may try to close it once more.
			CloseUtils.close (fstream);
		}

		// The HTML page is written only after the chart bytes have been saved; if the page fails,
		// that is logged but the client still receives SUCCESS.
		if (messageThread.createHtml) {
			createHtmlFile(outputfile, messageThread.outfile, messageThread.viewerType, messageThread.useSwing, messageThread.useXML);
		}

		cleanup(ServerMessage.SUCCESS, "Finish.\n");
	}

	/**
	 * Create HTML file from given original outputFileName (in bytes) with given viewer type (regular, swing),
	 * and graph format (bytes or XML)
	 *
	 */
	private void createHtmlFile(String outputFileName, String originalName, int viewerType, boolean useSwing, boolean useXML) {
		// Drops the last four characters and keeps only the base name. Example:
		// "C:\\out\\sales.cht" becomes "C:/out/sales" and then "sales.html" in the server's HTML
		// directory.
		String truncatedName = outputFileName.substring(0, outputFileName.length() - 4);
		truncatedName = truncatedName.replace('\\', '/');
		int ind1 = truncatedName.lastIndexOf('/');
		String basename;
		if (ind1 >= 0) {
			basename = truncatedName.substring(ind1 + 1) + ".html";
		} else {
			basename = truncatedName + ".html";
		}
		String htmlFileName = server.getPath(server.getHTMLDirectory() + basename);

		PrintWriter pWriter;
		try {
			FileOutputStream fout = new FileOutputStream(server.getPath(htmlFileName));
			pWriter = new PrintWriter(fout);
		} catch (Exception e) {
			Server.println(server, "sellerio.chartserver.ExportSlave: ERROR");
			e.printStackTrace();
			return;
		}
		// With XML output, the applet gets the same name with its last four characters replaced by
		// ".xml".
		if (useXML) {
			originalName = originalName.substring(0, originalName.length() - 4) + ".xml";
		}
		pWriter.println("<html>");
		pWriter.println("<body>");
		String codeClass;
		String jarFile;
		// viewerType 1: mini viewer, 2: micro viewer, otherwise the full viewer
		if (!useSwing) {
			if (viewerType == 1) {
				codeClass = "sellerio.miniviewer.Viewer.class";
				jarFile = "MiniViewer";
			} else if (viewerType == 2) {
				codeClass = "sellerio.microviewer.Viewer.class";
				jarFile = "MicroViewer";
			} else {
				codeClass = "sellerio.chartviewer.Viewer.class";
				jarFile = "EspressViewer";
			}
		} else if (viewerType == 1) {
			codeClass = "sellerio.miniviewer.swing.Viewer.class";
			jarFile = "SwingMiniViewer";
		} else if (viewerType == 2) {
			codeClass = "sellerio.microviewer.swing.Viewer.class";
			jarFile = "SwingMicroViewer";
		} else {
			codeClass = "sellerio.chartviewer.swing.Viewer.class";
			jarFile = "SwingEspressViewer";
		}
		pWriter.println("<applet code=\"" + codeClass + "\" width=100% height=100%");
		// The archive paths are relative to the HTML page: the viewer jar and the other listed
		// jars are looked up in ../lib.
		pWriter.println("archive=\"../lib/" + jarFile + ".jar,../lib/qblicense.jar,../lib/SVGExport.jar\">");
		pWriter.println("<PARAM name=\"filename\" value=\"" + originalName + "\">");
		// In servlet mode the applet also receives the protocol, the servlet URL and the servlet
		// context as parameters.
		if (ServerMessage.isServlet()) {
			pWriter.println("<PARAM name=\"comm_protocol\" value=\"servlet\">");
			pWriter.println("<PARAM name=\"comm_url\" value=\"" + ServerMessage.getConnectServlet() + "\">");
			pWriter.println("<PARAM name=\"servlet_context\" value=\"" + ServerMessage.getServletContext() + "\">");
		}
		pWriter.println("</applet>");
		pWriter.println("</body>");
		pWriter.println("</html>");
		pWriter.flush();
		pWriter.close();
	}

	/**
	 * The client is acknowledged while the connection is still open, then the socket and file are
	 * closed; the log entry is marked as an error for any nonzero code.
	 */
	void cleanup(int code, String err) {
		acknowledge(code, err);
		try {
			client_socket.close();
		} catch (Exception ex) {
		}
		if (fstream != null) {
			try {
				fstream.close();
			} catch (Exception e) {
			}
		}
		server.writeLog(getHeader() + err, (code != 0));
		server.userCounter(false);
	}

	/**
	 * Sends the status as an int followed by the message through IOUtil.writeString; a failure
	 * here is only logged.
	 */
	void acknowledge(int code, String s) {
		try {
			DataOutputStream dout2 = new DataOutputStream(client_socket.getOutputStream());
			dout2.writeInt(code);
			IOUtil.writeString(dout2, s);
			dout2.close();
		} catch (Exception ex) {
			server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString(),
					true);
		}
	}

	/**
	 * Log entries start with the current time, the peer host (or "Unknown") and the current output
	 * path.
	 */
	String getHeader() {
		return "[" + (new Date()).toString() + " from " +
			   (client_socket != null ? client_socket.getPeerHost() : "Unknown") + "]\n" +
					   "Output : " + outputfile + " -- ";
	}

}
