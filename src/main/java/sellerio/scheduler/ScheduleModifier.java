/*
 * Sends schedule-task commands to a server and returns its replies, through static methods that
 * hold no state of their own. The setter methods pass connection settings on to ServerMessage.
 * Each task operation opens a new connection with ServerMessage.createConnection, writes one
 * message made of a short command code and an optional serialized ScheduleObject, and then hands
 * that connection to receiveReply. receiveReply checks an int error code and closes the
 * connection. Only the list command gets a reply body: a count followed by that many serialized
 * ScheduleObjects.
 */
package sellerio.scheduler;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataInput;

/**
 * This is a schedule modifier agent to modify the schedule task list.
 *
 */
public class ScheduleModifier
{

	public static void connectServer(Object parent)
	{
		ServerMessage.setParent(parent);
	}

	public static void setServerAddress(String address)
		throws UnknownHostException
	{
		ServerMessage.setAddress(address);
	}

	public static void setServerPortNumber(int portnumber)
	{
		ServerMessage.setPortNumber(portnumber);
	}

	public static void setServerHosts(Vector<String> hosts)
	{
		ServerMessage.setHosts(hosts);
	}

	/**
	 * Set the name of servlet runner.
	 */
	public static void setServletRunner(String comm_url)
	{
		ServerMessage.setConnectServlet(comm_url);
	}
	
	/**
	 * Connect through the servlet if true, otherwise through a socket.
	 */
	public static void useServlet(boolean push) {
		// true selects the servlet transport and false selects the plain socket transport; the
		// choice is made through ServerMessage and affects later createConnection calls.
		if(push)
			ServerMessage.useServlet();
		else
			ServerMessage.useSocket();
	}
	
	public static String getServletContext() {
		return ServerMessage.getServletContext();
	}
	
	public static void setServletContext(String context) {
		ServerMessage.setServletContext(context);
	}

	public static Vector<ScheduleObject> getScheduleList()
		throws Exception
	{
		IConnection socket = ServerMessage.createConnection();
		// send request
		sendMessage(socket, 31001);
		// receiveReply decodes a body only for 31001, so the raw Vector it returns here is the
		// list that readScheduleList built.
		return (Vector) receiveReply(socket, 31001);
	}

	/**
	 * @param searchTips  - search key word/string for task name and export path
	 */
	public static Vector<ScheduleObject> getScheduleList(String searchTips)
		throws Exception
	{
		// The filter runs on the client over the full list the server returns. A null searchTips
		// or a null list returns that list as it is.
		Vector<ScheduleObject> vec = getScheduleList();
		if(vec != null && searchTips != null) {
			Vector<ScheduleObject> res = new Vector<ScheduleObject>();
			searchTips = searchTips.toUpperCase();
			for (int i = 0; i < vec.size(); i++) {				
				ScheduleObject obj = vec.elementAt(i);
				// The match is a case-insensitive substring test, first on the export location and
				// then on the name. The else-if adds each object at most once even when both
				// match; for example, "rep" becomes "REP" and matches the name "Daily Report".
				if(obj.getExportLocation().toUpperCase().indexOf(searchTips)>=0)
					res.addElement(obj);
				else if(obj.getName().toUpperCase().indexOf(searchTips)>=0)
					res.addElement(obj);          		
			}
			return res;
		}
		return vec;
	}
	
	public static void modifyScheduleTask(ScheduleObject schObj,int row)
		throws Exception
	{
		IConnection socket = ServerMessage.createConnection();
		sendMessage(socket, 31002,
				schObj, row);
		receiveReply(socket, 31002);
	}

	public static void addScheduleTask(ScheduleObject schObj)
		throws Exception
	{
		IConnection socket = ServerMessage.createConnection();
		// The -1 row is not sent, because writeAddSchedule writes only the object.
		sendMessage(socket, 31003,
				schObj, -1);
		receiveReply(socket, 31003);
	}

	public static void removeScheduleTask(ScheduleObject schObj)
		throws Exception
	{
		IConnection socket = ServerMessage.createConnection();
		sendMessage(socket, 31004,
				schObj, -1);
		receiveReply(socket, 31004);
	}

	public static void saveScheduleTask()
		throws Exception
	{
		IConnection socket = ServerMessage.createConnection();
		// 31005 has no case in sendMessage's switch, so the message holds only the code.
		sendMessage(socket, 31005, null, -1);
		receiveReply(socket, 31005);
	}

	/**
	 * Send message without parameter.
	 */
	private static void sendMessage(IConnection socket, int code)
		throws Exception
	{
		sendMessage(socket, code, null, -1);
	}

	private static void sendMessage(IConnection socket, int code,
										ScheduleObject schObj, int row)
		throws Exception
	{
		// The whole message is built in memory first, so its length is known before
		// setContentLength is called. 50 is only the starting capacity, and the buffer grows as
		// needed.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);

		// write code
		dout.writeShort(code);

		// Codes with no case here, such as 31001 and 31005, send the code with no payload.
		switch( code ) {
			case 31003:
				writeAddSchedule(dout, schObj);
				break;
			case 31002:
				writeModSchedule(dout, schObj, row);
				break;
			case 31004:
				writeDelSchedule(dout, schObj);
				break;
		}

		// write out
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch(Exception ex) {
			// The connection is closed only when the send fails. After a successful send it stays
			// open so that receiveReply can read the answer on it.
			socket.close();
			throw ex;
		}
	}

	/**
	 * Receive reply message according to command code.
	 *
	 * If the server reports an error, an IOException is thrown.
	 */
	private static Object receiveReply(IConnection socket, int code)
		throws Exception
	{
		Object result;

		try {
			DataInputStream dstream = 
				new DataInputStream(socket.getInputStream());

			// the first int is error code
			int error_code = dstream.readInt();

			// check if error occur
			if(error_code != 0) {
				throw new IOException(IOUtil.getErrorString(error_code) + 
									  IOUtil.readString(dstream, true));
			}

			result = null;

			// Only 31001 carries a reply body. Every other code returns null once the error code
			// reads as zero.
			switch( code ) {
				case 31001:
					result = readScheduleList(dstream);
					break;
			}

			// On success both the stream and the connection are closed here. The catch blocks
			// close the connection on failure and ignore any error from that close, so the first
			// failure is the one thrown.
			dstream.close();
			socket.close();
		} catch (Exception ex) {
			try {
				socket.close();
			} catch (Exception ex2) {
			}
			throw ex;
		} catch (Error err) {
			try {
				socket.close();
			} catch (Exception ex2) {
			}
			// An Error is turned into a plain Exception that keeps only its message.
			throw new Exception(err.getMessage());
		}

		return result;
	}

	private static void writeAddSchedule(DataOutputStream out,
										 ScheduleObject schObj)
		throws Exception
	{
		schObj.write(out);
	}
	
	private static void writeModSchedule(DataOutputStream out,ScheduleObject schObj,int row)
		throws Exception
	{
		// For a modify, the row index goes before the serialized object, so the reader must take
		// the int first.
		out.writeInt(row);
		schObj.write(out);
	}
	
	private static void writeDelSchedule(DataOutputStream out,
										 ScheduleObject schObj)
		throws Exception
	{
		schObj.write(out);
	}
	
	private static Vector<ScheduleObject> readScheduleList(DataInputStream orgIn)
		throws Exception
	{
		DataInput dstream = new VersioningDataInput(orgIn, 
			(short) 7004);
		// The count comes before the objects, and the loop reads that many of them. A count of
		// zero or less gives an empty vector.
		int size = dstream.readInt();
		Vector<ScheduleObject> output = new Vector<ScheduleObject>(); 

		for (int i = 0; i < size; i++){
			ScheduleObject obj = ScheduleObject.readComplete(dstream,148);
			output.addElement(obj);
		}
		return output;
	}
}
