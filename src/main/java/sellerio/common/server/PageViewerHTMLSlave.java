/*
 * Writes an HTML page that embeds the page viewer applet for a requested output file, then reports
 * a status code and message to the client. run checks the peer with the server, resolves the
 * output path and hands it to createHtmlFile. Failures there arrive as RuntimeException and are
 * answered with the I/O error code. Each exit goes through cleanup, which acknowledges, closes the
 * connection, logs and lowers the user count that run raised.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public class PageViewerHTMLSlave
{
	MessageThread	messageThread;
	Server			server;
	IConnection		client_socket;
	FileOutputStream fstream = null;
	String			outputfile;

	public PageViewerHTMLSlave(MessageThread messageThread, Server server, IConnection socket)
	{
		this.messageThread = messageThread;
		this.server = server;
		client_socket = socket;
	}

	public void run()
	{
		// Set before the check so that log headers written during a rejection already show the
		// requested file.
		outputfile = messageThread.outfile;

		server.userCounter(true);

		try
		{
			String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), 20088);
			if (!mess.equals("OK"))
			{
				cleanup(5, mess);
				return;
			}
		}
		catch (Exception ex)
		{
			cleanup(5, ex.toString());
			return;
		}

		// Relative names are resolved against the server's path. The unresolved name is passed on
		// separately and becomes the applet's filename parameter.
		outputfile = messageThread.absolutePath ? messageThread.outfile : server.getPath(messageThread.outfile);

		try
		{
			createHtmlFile(outputfile, messageThread.outfile, messageThread.useSwing);
		}
		catch (RuntimeException ex)
		{
			cleanup(ServerMessage.IOERROR, ex.toString());
			return;
		}

		cleanup(ServerMessage.SUCCESS, "Finish.\n");
	}

	private void createHtmlFile(String outputFileName, String originalName, boolean useSwing)
	{
		// drop the five-character extension of the output file
		String truncatedName = outputFileName.substring(0, outputFileName.length() - 5);
		// Example: C:\out\rep.page loses five characters to give C:\out\rep, becomes C:/out/rep,
		// and yields rep.html. A name shorter than five characters makes the substring above
		// throw, and run reports that as an I/O error.
		truncatedName = truncatedName.replace('\\', '/');
		int ind1 = truncatedName.lastIndexOf('/');
		String basename;
		if (ind1 >= 0)
			basename = truncatedName.substring(ind1 + 1) + ".html";
		else
			basename = truncatedName + ".html";

		// The page always goes into the server's HTML directory under the output's base name,
		// whatever directory the output file is in. An existing page with that name is
		// overwritten.
		String htmlFileName = server.getPath(server.getHTMLDirectory() + basename);
		PrintWriter pWriter;
		try
		{
			FileOutputStream fout = new FileOutputStream(htmlFileName);
			pWriter = new PrintWriter(fout);
		}
		catch (Exception e)
		{
			Server.println(server, "sellerio.reportdesigner.server.ExportSlave: ERROR");
			e.printStackTrace();
			// Wrapping the failure as a RuntimeException lets run catch it and answer with the I/O
			// error code.
			throw new RuntimeException(e.toString(), e);
		}

		pWriter.println("<html>");
		pWriter.println("<body>");

		String codeClass;
		String jarFile;

		// The Swing flag selects both the applet class and the jar that has to contain it.
		if (!useSwing)
		{
			codeClass = "sellerio.reportdesigner.PageViewer.Viewer.class";
			jarFile = "PageViewer";
		}
		else
		{
			codeClass = "sellerio.reportdesigner.PageViewer.swing.Viewer.class";
			jarFile = "SwingPageViewer";
		}
		pWriter.println("<applet code=\"" + codeClass + "\" width=100% height=100%");
		pWriter.println("archive=\"../lib/" + jarFile + ".jar,../lib/qblicense.jar\">");
		// The file name is escaped because it sits inside a double-quoted attribute value.
		pWriter.println("<PARAM name=\"filename\" value=\"" + escapeAttribute(originalName) + "\">");
		// Only in servlet mode does the applet receive a protocol, connect URL and servlet
		// context.
		if (ServerMessage.isServlet())
		{
			pWriter.println("<PARAM name=\"comm_protocol\" value=\"servlet\">");
			pWriter.println("<PARAM name=\"comm_url\" value=\"" + ServerMessage.getConnectServlet() + "\">");
			pWriter.println("<PARAM name=\"servlet_context\" value=\"" + ServerMessage.getServletContext()
					+ "\">");
		}
		pWriter.println("</applet>");
		pWriter.println("</body>");
		pWriter.println("</html>");

		pWriter.flush();
		pWriter.close();
	}

	private static String escapeAttribute(String value)
	{
		if (value == null)
			return null;
		// Ampersands are replaced first. Done later, they would turn the entities made by the
		// other replacements into sequences such as &amp;quot;.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	void cleanup(int code, String err)
	{
		acknowledge(code, err);
		try
		{
			client_socket.close();
		}
		catch (Exception e)
		{}
		if (fstream != null)
		{
			try
			{
				fstream.close();
			}
			catch (Exception e)
			{}
		}
		server.writeLog(getHeader() + err, code != 0);
		server.userCounter(false);
	}

	void acknowledge(int code, String s)
	{
		try
		{
			DataOutputStream dout2 = new DataOutputStream(client_socket.getOutputStream());
			dout2.writeInt(code);
			// Here every code, success included, is followed by the message string.
			IOUtil.writeString(dout2, s);
			dout2.close();
		}
		catch (Exception ex)
		{
			server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString(), true);
		}
	}

	String getHeader()
	{
		return "[" + new Date().toString()
			+ " from "
			+ (client_socket != null ? client_socket.getPeerHost() : "Unknown")
			+ "]\n" + "Output : " + outputfile
			+ " -- ";
	}
}
