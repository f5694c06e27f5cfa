/*
 * Serves the protocol that ParamServer speaks over one socket, applying each command to the
 * canvas's report and writing back a reply. run opens the streams, then reads and dispatches
 * messages until pleaseStop is set or an IOException ends the loop, and the finally block closes
 * the socket. The report is taken once when the thread starts.
 */
package sellerio.reportdesigner.ReportViewer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.ReportViewer.swing.ViewerMessage;

public class ParamThread extends Thread {
	Socket socket;
	ReportCanvas canvas;
	/**
	 * Checked only at the top of the loop, after the previous message has been handled.
	 */
	boolean pleasestop = false;
	
	public ParamThread(Socket socket, ReportCanvas canvas){
		this.socket = socket;
		this.canvas = canvas;
	}
	public void run(){
		Report report = canvas.getReport();
		DataInputStream in; DataOutputStream out; 
		try {
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		}catch(IOException ex) {
	  		System.out.println("Fail to get input stream : "+ex.toString());
			return;
		}

		ViewerMessage message = new ViewerMessage();
		try {
		while(!pleasestop){
			// The record types are passed so readMessage can decode the record fields of insert
			// and update commands.
			message.readMessage(in, report.getRecordDataType());
			switch(message.command){
				case ParamServer.UPDATE_RECORD:
					try {
						report.setRecord(message.record,message.recordno);
					} catch(IllegalArgumentException ex){
						out.writeInt(ParamServer.ERROR);
						break;
					}
					out.writeInt(ParamServer.OK);
					break;
				case ParamServer.INSERT_RECORD:
					report.addRecord(message.record);
					out.writeInt(ParamServer.OK);
					break;
				case ParamServer.DELETE_RECORD:
					if(report.removeRecord(message.recordno)) 
						out.writeInt(ParamServer.OK);
					else 
						out.writeInt(ParamServer.ERROR);
					break;
				case ParamServer.GET_RECORD_DATATYPE:
					int[] dtype = report.getRecordDataType();
					// Count first, then the ints, as ParamServer.getDataType reads them.
					out.writeInt(dtype.length);
					IOUtil.writeInts(out,dtype,dtype.length);
					break;
				case ParamServer.GET_RECORD:
					Object[] rec = report.getRecord(message.recordno);
					if(rec!=null){
						// Mirrors ParamServer.getRecord: a true flag followed by each field, or
						// false alone.
						out.writeBoolean(true);
						for(Object obj:rec)
							DataType.write(out, obj);
					} else {
						out.writeBoolean(false);
					}
					break;
				case ParamServer.GET_RECORDNO:
					// The reply is the report's row count.
					out.writeInt(report.getDataRowSize());
					break;
				case ParamServer.REPAINT:
					canvas.setRepaint(report);
					canvas.repaint();
					// OK is sent after the repaint request so the client's repaint call returns.
					out.writeInt(ParamServer.OK);
					break;
			}
		}
		}catch(IOException ex){
			System.out.println(ex.toString());
		} finally {
		  try { socket.close();
 		  } catch(IOException ex){};
		}
	}
	
	public void pleaseStop(){
		pleasestop = true;
		this.interrupt();
	}
}
