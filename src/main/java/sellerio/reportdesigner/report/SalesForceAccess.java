/*
 * Fetches column data for a SalesForce query, either from a remote server or by running the query
 * in process. When ServerMessage.useServer is set, the query info, server URL, session id and row
 * range are buffered and sent over a connection from ServerMessage. The reply is a status code
 * followed by a length-prefixed block, which DataFileInput turns into columns. Otherwise a
 * SalesForceResultSet runs the query locally. Both paths pass their result through
 * ColData.getColDataWithUniqueName.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.util.SalesForceResultSet;

public class SalesForceAccess
{
	private static final Logger LOGGER = Logger.getLogger(SalesForceAccess.class.getName());
	
	public static ColData[]getColData(SalesForceQueryFileInfo sfQueryInfo)
	throws Exception
	{
		// Asks for rows from index 0 with a display count of -1; the local path passes that on as
		// an end index of -1.
		return ColData.getColDataWithUniqueName(getColData(sfQueryInfo, 0, -1));
	}
	
	/**
	 * In local mode the display count becomes an end index. For example, start 10 with 20 rows
	 * asks up to 30, and any negative count becomes -1.
	 */
	public static ColData[]getColData(SalesForceQueryFileInfo sfQueryInfo, int startIndex, int displayRow)
	throws Exception
	{
		if(ServerMessage.useServer)
		{
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
			DataOutputStream dout = new DataOutputStream(bstream);

			IConnection socket = null;
			byte[] indata;
			try
			{
				// send the query info, server url, session id and row range
				int messageType = 11002;
				dout.writeShort(messageType);
				sfQueryInfo.write(dout);
				
				IOUtil.writeStr(dout, sfQueryInfo.getServerUrl());
				IOUtil.writeStr(dout, sfQueryInfo.getSessionId());
				dout.writeInt(startIndex);
				dout.writeInt(displayRow);
				dout.writeBoolean(false); // dummy
				dout.writeBoolean(false); // dummy
				
				// The request is fully buffered before the connection opens, so its byte length
				// can be set as the content length before the body is written.
				socket = ServerMessage.createConnection();
				byte[] array = bstream.toByteArray();
				socket.setContentLength(array.length);
				socket.getOutputStream().write(array);
				socket.getOutputStream().flush();
				indata = null;
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.FINEST, "Failed to contact EspressReport server", ex);
				if(socket != null)
					socket.close();

				throw new IOException("Failed to contact EspressReport server at " + ServerMessage.getServerInfo() + " " + ex.getMessage());
			}
			try
			{
				DataInputStream instream = new DataInputStream(socket.getInputStream());
				// A nonzero status means failure: the server's message follows and is raised as an
				// SQLException that also carries the error string for that code.
				int code = instream.readInt();
				if(code != 0)
					throw new SQLException(IOUtil2.getErrorString(code) + "\n" + IOUtil.readString(instream, true));

				// On success a length prefix tells how many payload bytes to read, and readFully
				// waits until all of them arrive.
				indata = new byte[instream.readInt()];
				instream.readFully(indata, 0, indata.length);
				instream.close();
				socket.close();
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.FINEST, "Can't read data", ex);
				try
				{
					socket.close();
				}
				catch(Exception ex2)
				{
					LOGGER.log(Level.FINEST, "Can't close socket", ex2);
				}
				throw ex;
			}
			catch(Error err)
			{
				LOGGER.log(Level.FINEST, "Can't read data", err);
				try
				{
					socket.close();
				}
				catch(Exception ex2)
				{
					LOGGER.log(Level.FINEST, "Can't close socket", ex2);
				}
				// The connection is closed first, then the Error is rethrown as an SQLException,
				// so callers receive an Exception rather than an Error.
				throw new SQLException(err.toString());
			}
			DataInputStream binput = new DataInputStream(new ByteArrayInputStream(indata));
			
			return ColData.getColDataWithUniqueName(DataFileInput.getColDataFromStream(binput));
		}
		else
		{
			// local mode
			return ColData.getColDataWithUniqueName(new SalesForceResultSet(sfQueryInfo).getColData(startIndex, displayRow < 0 ? -1 : startIndex + displayRow));
		}
	}	
}
