/*
 * Serves one socket connection as a command loop over the chart held by a Viewer3DPanel. Each pass
 * reads a ViewerMessage, decoded with the chart's record data types, and switches on its command
 * number. The commands repaint, set, add, remove or fetch a record, or report the row size or the
 * data types, and each writes a reply. The loop ends when pleaseStop has set the flag or an
 * IOException occurs, and the socket is then closed.
 */
package sellerio.chartviewer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import sellerio.chart.Chart;
import sellerio.common.util.internal.DataType;
import sellerio.util.internal.IOUtil;

public class ParamThread extends Thread{
	Socket socket;
	Viewer3DPanel viewPanel;
	boolean pleasestop=false;
	public void pleaseStop(){
		pleasestop=true;
		interrupt();
	}
	public ParamThread(Socket socket,Viewer3DPanel viewPanel){
		this.socket=socket;
		this.viewPanel=viewPanel;
	}
	public void run(){
		DataInputStream in;
		DataOutputStream out;
		// The chart is read once, so all commands on this connection act on this same chart
		// object.
		Chart chart=viewPanel.chart;
		try{
			in=new DataInputStream(socket.getInputStream());
			out=new DataOutputStream(socket.getOutputStream());
		}
		catch(IOException ex){
			System.out.println("Fail to get input stream : "+ex.toString());
			return;
		}
		ViewerMessage message=new ViewerMessage();
		try{
			while(!pleasestop){
				// The flag is tested only between messages, so a pending read finishes before a
				// stop request takes effect.
				message.readMessage(in,chart.getRecordDataType());
				switch(message.command){
					case 0://repaintChart
						viewPanel.setrepaint(chart);
						viewPanel.repaint();
						out.writeInt(0);
					break;
					case 1://setRecord
						try{
							chart.setRecord(message.record,message.recordno);
						}
						catch(IllegalArgumentException ex){
							out.writeInt(1);
							// This break leaves the switch, so the client gets 1 here instead of
							// the 0 below.
							break;
						}
						out.writeInt(0);
					break;
					case 2://addRecord
						chart.addRecord(message.record);
						out.writeInt(0);
					break;
					case 3://removeRecord
						if(chart.removeRecord(message.recordno))
							out.writeInt(0);
						else
							out.writeInt(1);
					break;
					case 4://getRecord
						// A reply is a false boolean alone, or true followed by every field
						// written by DataType.write.
						Object[] rec=chart.getRecord(message.recordno);
						if(rec!=null){
							out.writeBoolean(true);
							for(int i=0;i<rec.length;i++)
								DataType.write(out,rec[i]);
						}
						else
							out.writeBoolean(false);
					break;
					case 5://getDataRowSize
						out.writeInt(chart.getDataRowSize());
					break;
					case 6://getDataType
						int[] dtype=chart.getRecordDataType();
						out.writeInt(dtype.length);
						IOUtil.writeInts(out,dtype,dtype.length);
					break;
					// Unknown commands send no reply, so the client must not wait for one.
					default:
				}
			}
		}
		catch(IOException ex){
			System.out.println(ex.toString());
		}
		finally{
			try{
				socket.close();
			}
			catch(IOException ex1){
			}
		}
	}
}
