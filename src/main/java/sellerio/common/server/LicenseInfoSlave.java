/*
 * Answers a client's license query over one connection. The peer address is checked with the
 * server first. The reply is a status code, then either an error string or the license's feature
 * flags, limits and host name. The connection is then closed and the request logged.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LCKey;

public class LicenseInfoSlave
{
	MessageThread	messageThread;
	Server			server;
	IConnection		client_socket;
	FileOutputStream fstream = null;

	public LicenseInfoSlave(MessageThread messageThread, Server server, IConnection socket)
	{
		this.messageThread = messageThread;
		this.server = server;
		client_socket = socket;
	}

	public void run()
	{
		server.writeLog(getHeader() + "start...\n");

		// The user count raised here is lowered in cleanup, and each of run's three exits goes
		// through cleanup.
		server.userCounter(true);

		try
		{
			// Any answer other than exactly OK is a rejection, and it is sent back as the error
			// text with code 5.
			String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), 1076);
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

		cleanup(0, "Finish.\n");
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
			// On failure the client reads only the string. On success it must read five booleans,
			// two ints and a string in exactly this order, so the order here is part of the reply
			// format.
			if (code != 0)
				IOUtil.writeString(dout2, s);
			else
			{
				dout2.writeBoolean(LCKey.isDownload());
				dout2.writeBoolean(LCKey.isERES());
				dout2.writeBoolean(LCKey.isDashboard());
				dout2.writeBoolean(LCKey.isReport());
				dout2.writeBoolean(LCKey.isChart());
				dout2.writeInt(LCKey.getMaxNoOfUser());
				dout2.writeInt(LCKey.getMaxNoOfCPU());
				IOUtil.writeString(dout2, LCKey.getLicenseHostName());
			}
			// Closing the data stream also closes the connection's output stream, before cleanup
			// closes the connection itself.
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
			+ "]\n";
	}
}
