/*
 * Serves one socket connection for a chart viewer by reading command messages and applying them to
 * the chart held by the given panel, replying on the same socket. The command and reply codes are
 * those of ParamServer, whose client methods write a command and then block until they read the
 * reply, so each case here must write exactly the reply shape that client reads. The loop runs
 * until pleaseStop is seen or an I/O error occurs, and once the streams are open the socket is
 * closed on the way out.
 */
package sellerio.chartviewer.swing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import sellerio.chart.Chart;
import sellerio.common.util.internal.DataType;
import sellerio.util.internal.IOUtil;

public class ParamThread extends Thread
{
	Socket socket;
	Viewer3DPanel viewPanel;
	/**
	 * Checked only at the top of each pass, so a stop takes effect after the message being handled
	 * has been answered.
	 */
	boolean pleasestop=false;


	public ParamThread(Socket socket,Viewer3DPanel viewPanel)
	{
		this.socket = socket;
		this.viewPanel = viewPanel;
	}

	public void pleaseStop()
	{
		pleasestop=true;
		interrupt();
	}

	public void run()
	{
		Chart chart = viewPanel.chart;
		DataInputStream in=null;
		DataOutputStream out=null;

		try{
			in=new DataInputStream(socket.getInputStream());
			out=new DataOutputStream(socket.getOutputStream());

		}catch(IOException ex)
		{
			System.out.println("Fail to get input stream : "+ex.toString());
			return;
		}

		ViewerMessage message=new ViewerMessage();
		try{
			while(!pleasestop)
			{
				// Field types are fetched from the chart for every message, so record payloads are
				// decoded with the chart's current layout.
				message.readMessage(in,chart.getRecordDataType());
				switch(message.command)
				{
					// REPAINT and OK share the value 0; the OK reply is the int that
					// ParamServer.repaint reads and discards.
					case ParamServer.REPAINT:
						viewPanel.setrepaint(chart);
						viewPanel.repaint();
						out.writeInt(ParamServer.OK);
						break;

					case ParamServer.UPDATE_RECORD:
						try{
							// A rejected update is answered with ERROR, and the break inside the
							// catch skips the OK write, so exactly one int is sent either way.
							chart.setRecord(message.record,message.recordno);
						}catch(IllegalArgumentException ex)
						{
							out.writeInt(ParamServer.ERROR);
							break;
						}
						out.writeInt(ParamServer.OK);

						break;
					case ParamServer.INSERT_RECORD:
						chart.addRecord(message.record);
						out.writeInt(ParamServer.OK);
						break;
					case ParamServer.DELETE_RECORD:
						if(chart.removeRecord(message.recordno)==true)
							out.writeInt(ParamServer.OK);
						else
							out.writeInt(ParamServer.ERROR);
						break;
					// The reply is a boolean flag followed by the fields only when true, matching
					// ParamServer.getRecord, which decodes the fields with its cached types.
					case ParamServer.GET_RECORD:
						Object []rec = chart.getRecord(message.recordno);
						if(rec!=null)
						{
							out.writeBoolean(true);
							for(Object val:rec)
							{
								DataType.write(out,val);
							}
						}else{
							out.writeBoolean(false);
						}
						break;
					case ParamServer.GET_RECORDNO:
						out.writeInt(chart.getDataRowSize());
						break;
					// The reply is the count followed by that many ints, which
					// ParamServer.getDataType reads when a ParamServer is constructed.
					case ParamServer.GET_RECORD_DATATYPE:
						int []dtype = chart.getRecordDataType();
						out.writeInt(dtype.length);
						IOUtil.writeInts(out,dtype,dtype.length);
						break;

				}
			}
		}catch(IOException ex)
		{
			System.out.println(ex.toString());
		}finally{
			try{
				socket.close();
			}catch(IOException ex)
			{

			}
		}
	}
}
