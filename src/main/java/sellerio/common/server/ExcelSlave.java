/*
 * Produces the reply bytes for Excel requests, choosing the work by the request's job code. Code
 * 12002 reads column data from the workbook with the request's transpose, start-row and row-count
 * settings, wraps it as a result set and serializes it through the inherited writeToBuffer. Code
 * 12003 writes the workbook's sheet names as a string list. On failure readData calls cleanup and
 * returns null, so callers get either the bytes or null.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;

import sellerio.chart.ColData;
import sellerio.chart.ColDataResultSet;
import sellerio.chart.ExcelAccess;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public class ExcelSlave extends DataSlave{
		
	public ExcelSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}
		
	@Override
	public byte[] readData() {
		byte[] outBuf = null;
				
		try {
			switch (messageThread.jobRequest) {
				case 12002:					
					// The transpose options, start index and displayed row count from the request
					// shape which cells become the columns.
					ColData[] colData = ExcelAccess.getColData(messageThread.excelInfo, messageThread.transposeData, messageThread.transposeCol, messageThread.tsInfo, messageThread.startIndex, messageThread.displayRow);					
					ColDataResultSet rs = new ColDataResultSet(colData);
					outBuf = writeToBuffer(rs);
					// Errors when closing are ignored, because the buffer has already been filled.
					try { rs.close(); } catch (Exception ex) {}						
					break; 
				case 12003:
					String[] sheetNames = ExcelAccess.getSheetNames(messageThread.excelInfo.getFilename());					
					// The initial size of 20 bytes per sheet name is only a starting capacity,
					// since the stream grows as needed.
					ByteArrayOutputStream bos = new	ByteArrayOutputStream(sheetNames.length * 20);
		    		DataOutputStream dos = new DataOutputStream(bos);
		    		IOUtil.writeStrings(dos, sheetNames);
		    		dos.flush();
		    		dos.close();	    		
		    		outBuf = bos.toByteArray();
					break;				
				default:
					// An unknown job code is caught below and reported to the client with status
					// 1.
					throw new UnsupportedOperationException("Unknow Excel slave type: " + messageThread.jobRequest);					
			}
		} 
		catch (Exception ex) {						
			cleanup(1, ex.toString(), true);
		} 
		catch (OutOfMemoryError err) {				
			err.printStackTrace();
			cleanup(2, err.toString() + "\n");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return outBuf;
	}
	
	@Override
	void cleanup(int code, String err, boolean ack) {
		if (ack) acknowledge(code, err);
		try { client_socket.close(); } catch (Exception exclient) {}
		server.writeLog(getHeader() + err, (code != 0));
		server.userCounter(false);
	}
	
	@Override
	String getHeader() {
		return "[" + new Date().toString() + " from " + (client_socket != null ? client_socket.getPeerHost(): "Unknown") + "]\n" +
				"Excel file = " + messageThread.excelInfo.getFilename() + " -- ";
	}
}
