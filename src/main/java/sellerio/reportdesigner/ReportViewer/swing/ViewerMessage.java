/*
 * Decodes one command message from a stream: an int command code, then a payload whose shape
 * depends on that code, with record values read by column type.
 */
package sellerio.reportdesigner.ReportViewer.swing;

import java.io.DataInputStream;
import java.io.IOException;

import sellerio.common.util.internal.DataType;

public class ViewerMessage
{
	public int command;
	public int recordno;
	public Object[] record;
	
	public void readMessage(DataInputStream in,int[] dtype) throws IOException
	{
		// Code 1 carries a record number and a record, 2 only a record, 3 and 4 only a record
		// number, and 0, 5 and 6 nothing. An unknown code is printed, and the fields keep their
		// values from the previous message.
		switch (command = in.readInt())
		{
			case 1:
				recordno = in.readInt();
				record = readRecord(in,dtype);
				break;
			case 2:
				record = readRecord(in,dtype);
				break;	
			case 3:
			case 4:
				recordno = in.readInt();
				break;	
			case 0:
			case 5:
			case 6:
				break;
			default :
				System.out.println("Unknown command " + command);			
		}	
	}
	
	public static Object[] readRecord(DataInputStream in,int[] dtype) throws IOException
	{
		Object[] obj = new Object[dtype.length];
		for (int i=0;i<dtype.length;i++)
		{
			obj[i] = DataType.read(in,dtype[i],7004,true);
		}
		return obj;
	}
}
