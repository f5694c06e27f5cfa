/*
 * Serves one socket connection by reading commands through ViewerMessage and applying them to the
 * report the canvas held when run started. Each command is answered on the same socket in the
 * format ParamServer reads, and records are decoded with that report's record data types. The loop
 * runs until an IOException escapes it, and the socket is then closed in finally.
 */
package sellerio.reportdesigner.ReportViewer.swing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.report.Report;

public class ParamThread extends Thread
{
	Socket socket;
	ReportCanvas canvas;

	boolean pleasestop = false;

	public ParamThread(Socket sock, ReportCanvas canvas)
    {
    	socket = sock;
    	this.canvas = canvas;
    }

    public void run()
    {
    	DataInputStream in;
    	DataOutputStream out;
    	// Captured once, so a report set on the canvas later is not the one this connection edits.
    	Report report = canvas.getReport();

    	try 
        {
        	in  = new DataInputStream(socket.getInputStream());
        	out = new DataOutputStream(socket.getOutputStream());
        }
        catch (IOException ex)
        {
        	System.out.println("Fail to get input stream : " + ex.toString());
        	return;
        }

        ViewerMessage message = new ViewerMessage();

        int cmd = 0;

        try
        {
	        while(!pleasestop)
    	    {	    	    	
	    	    message.readMessage(in, report.getRecordDataType());
				cmd = message.command;
    		   	// Commands not listed here get no reply, and the loop reads the next message.
    		   	switch(cmd)
    		    {
    			case ParamServer.REPAINT:
                            canvas.setRepaint(report);
                            canvas.repaint();
                            // The OK reply lets ParamServer.repaint return from its blocking read.
                            out.writeInt(ParamServer.OK);
                            break;
    			case ParamServer.UPDATE_RECORD:
                            try
                            {
                                report.setRecord(message.record,
                                    message.recordno);
                            }
                            catch(IllegalArgumentException ex)
                            {
                                out.writeInt(ParamServer.ERROR);
                                // Breaking here skips the OK write, so the client reads exactly
                                // one status int.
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
                        case ParamServer.GET_RECORDNO:
                            // Replies with the record count alone, with no status int first.
                            out.writeInt(report.getDataRowSize());
                            break;
    			case ParamServer.GET_RECORD_DATATYPE:
                            int dtype[] = report.getRecordDataType();
                            // The count goes first so ParamServer.getDataType knows how many ints
                            // to read.
                            out.writeInt(dtype.length);
                            IOUtil.writeInts(out,dtype,dtype.length);
                            break;
    			case ParamServer.GET_RECORD:
                            Object rec[] = report.getRecord(message.recordno);
                            if(rec != null)
                            {
                                // A true flag is followed by each field in order.
                                // ParamServer.getRecord reads the flag and then decodes the fields
                                // with its own data types.
                                out.writeBoolean(true);
                                for(Object element : rec)
                                	DataType.write(out, element);
                            }
                            else
                                out.writeBoolean(false);
                            break;
			}
        	}
        }
        catch (IOException ex)
        {
        	System.out.println(ex.toString());
        } finally {
            try {
                    socket.close();
            } catch (IOException ex)
            {
                ;
            }
        }
    }

    public void pleaseStop()
    {
    	interrupt();
    }
}
