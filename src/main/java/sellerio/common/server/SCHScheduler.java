/*
 * Handles one schedule-maintenance request against the server's shared scheduleList. It
 * authenticates the peer, applies the change chosen by slaveType, sends a reply and closes the
 * connection. The schedule object and row index are copied from the MessageThread when the object
 * is built. authenticate increments the user counter; the success path in run and cleanup each
 * decrement it.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.scheduler.ScheduleObject;

public class SCHScheduler {

	MessageThread messageThread;
	Server server;
	IConnection client_socket;
	int slaveType;
	String result;
	int index;
	ScheduleObject schObj;
	public SCHScheduler(MessageThread messageThread, Server server,
	        IConnection socket, int slaveType) {
		this.messageThread = messageThread;
		this.slaveType = slaveType;
		this.server = server;
		this.client_socket = socket;
		index = messageThread.rowIndex;
		schObj = messageThread.scheduleObject;
	}
	
	boolean authenticate(int messageType) {
		server.userCounter(true);
		
		try {
			String mess = server.userCheck(3, null, null, client_socket
					.getPeerAddress(), messageType);
			// Any answer other than OK is sent back to the client with code 5 and ends the
			// request.
			if (mess.equals("OK"))
				return true;
			cleanup(5, mess); // Serious
		} catch (Exception ex) {
			cleanup(5, ex.toString());
		}
		return false;
	}
	
	public void run() {
		if (authenticate(slaveType)) {
			try {

				// 31003 appends, 31002 replaces the entry at the given index, 31005 writes the
				// list out, and 31004 removes the first entry equal to the object. Other types
				// change nothing and only get a reply.
				switch (slaveType) {
				case 31003:
					server.scheduleList.add(schObj);
					break;
				case 31002:
					server.scheduleList.setElementAt(schObj, index);
					break;
				case 31005:
					server.writeScheduleList();
					break;
				case 31004:
					ScheduleObject obj = null;
					for (int i = 0; i < server.scheduleList.size(); i++) {
						obj = server.scheduleList.elementAt(i);
						if (obj.equals(schObj)) {
							server.scheduleList.removeElementAt(i);
							break;
						}
					}
					break;
				}
				sendReply(slaveType);
				try {
					client_socket.close();
				} catch (Exception e) {
				}
				server.userCounter(false);
			} catch (Exception ex) {
				cleanup(3, "Scheduler server error:" + ex.toString() + "\n");
			}
		}
	}
    
	
	void acknowledge(int code, String s) {
		try {
			DataOutputStream dout2 = new DataOutputStream(client_socket
					.getOutputStream());
			dout2.writeInt(code);
			IOUtil.writeString(dout2, s);
			dout2.close();
		} catch (Exception ex) {
			server.writeLog(getHeader() + "Failed to acknowledge client "
					+ ex.toString(), true);
		}
	}

	/**
	 * The reply is a status int 0, then the list for type 31001 only, then a separate trailing
	 * zero byte. The first part is built in memory and sent in one write.
	 */
	void sendReply(int slaveType) throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeInt(0);
		switch (slaveType) {
		case 31001:
			writeScheduleList(server.scheduleList, dout );
			break;
		}
		
		try {
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			client_socket.getOutputStream().write((byte) 0);
			client_socket.getOutputStream().flush();
		} catch (Exception ex) {
			client_socket.close();
			throw ex;
		}
	}
	
	/**
	 * Writes the entry count, then each entry's complete form, through a VersioningDataOutput
	 * wrapped around the caller's stream.
	 */
	void writeScheduleList(Vector schList, DataOutputStream orgOut) throws Exception
	{
		VersioningDataOutput out = new VersioningDataOutput(orgOut);
		
		out.writeInt(schList.size());
		for (int i = 0; i < schList.size(); i++)
		{
			ScheduleObject obj = (ScheduleObject)schList.elementAt(i);
			obj.writeComplete(out);
		}
	}

	void cleanup(int code, String err) {
		cleanup(code, err, true);
	}

	/**
	 * The log entry is flagged as an error for any nonzero code; passing ack as false skips the
	 * reply to the client.
	 */
	void cleanup(int code, String err, boolean ack) {
		if (ack)
			acknowledge(code, err);
		try {
			client_socket.close();
		} catch (Exception e) {
		}
		server.writeLog(getHeader() + err,
				code != 0);
		server.userCounter(false);
	}

	String getHeader() {
		return "[" + new Date().toString()
				+ " from "
				+ (client_socket != null ? client_socket.getPeerHost()
						: "Unknown") + "]\n" + "Input : " + messageThread.infile
				+ " -- ";
	}
}
