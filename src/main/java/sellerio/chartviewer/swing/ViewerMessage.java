/*
 * Decodes one message from a stream: an int command code, then a record number, a record, both or
 * nothing depending on the code.
 */
package sellerio.chartviewer.swing;

import java.io.DataInputStream;
import java.io.IOException;

import sellerio.common.util.internal.DataType;

public class ViewerMessage
{
	public int command;
	public int recordno;
	public Object [] record;

	public void readMessage(DataInputStream in, int [] dtype)
	    throws IOException
	{
		// Codes 0, 5 and 6 carry no payload; unknown codes are printed and leave recordno and
		// record unchanged.
		switch (command = in.readInt ()) {
		case 0:
		case 5:
		case 6:
			break;

		case 1:
				recordno = in.readInt ();
				record = readRecord (in, dtype);
				break;
			
		case 2:
			record = readRecord (in, dtype);
			break;
			
		case 3:
		case 4:
			recordno = in.readInt ();
			break;

		default:
			System.out.println ("Unknown command " + this.command);
		}

	}

	public static Object [] readRecord (DataInputStream in, int [] dtype)
	throws IOException {
		Object [] obj = new Object [dtype.length];
		for (int i=0; i < dtype.length; i++) {
			// Reads one value per entry of dtype, in order.
			obj [i] = DataType.read (in, dtype [i], 6612, true);
		}
		return obj;
	}
}
