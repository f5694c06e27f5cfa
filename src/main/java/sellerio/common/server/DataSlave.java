/*
 * Base for handlers that answer a client with one data block: run authenticates the peer address,
 * asks the subclass for bytes through readData and sends them with writeOutput. writeToBuffer
 * turns a result set into a byte layout a subclass can return, and preprocess can first pass rows
 * through a query processor built from getPreprocessInfo. Subclasses supply readData, getHeader
 * and the three-argument cleanup.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.queryproc.IQueryProc;
import sellerio.queryproc.IQueryProcFactory;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;
import sellerio.util.internal.IQueryProcInfo;

public abstract class DataSlave {

	/**
	 * Static and shared by all instances; preprocess reads it, and nothing here assigns it.
	 */
	static IQueryProcFactory queryProcFactory;

	MessageThread messageThread;
	Server server;
	IConnection client_socket;	

	protected ConnectionBuffer connectionBuffer;
	
    public DataSlave(MessageThread messageThread, Server server, IConnection socket)
    {
        this.messageThread = messageThread;		
        this.server = server;
        this.client_socket = socket;
        connectionBuffer = server.getConnectionBuffer();
    }


	/**
	 * Returns true only when userCheck answers "OK"; any other answer, or an exception, goes to
	 * the client as code 5 through cleanup. The user counter is raised first, whatever the
	 * outcome.
	 */
	boolean authenticate(int messageType) {

		server.userCounter(true);

		try {
			String mess = server.userCheck(3, 
										   null,
										   null,
										   client_socket.getPeerAddress(),
										   messageType);
			if (mess.equals("OK")) return true;

			cleanup(5,mess);
		}

		catch (Exception ex) {
			cleanup(5,ex.toString());
		}
	
		return false;
	} 

	 //Obtain QueryProc info for this slave		  
	 
	IQueryProcInfo getPreprocessInfo(){
		return null;
	}
	
	/**
	 * Runs a query processor made for the selection column type from getPreprocessInfo over irs,
	 * with the thread's null-column settings, and returns its output rows; exceptions are printed
	 * and rethrown.
	 */
	IResultSet preprocess (IResultSet irs) throws Exception
	{
		try {												
			IQueryProcInfo qInfo = getPreprocessInfo();			
			IQueryProc q = queryProcFactory.createQueryProc(qInfo.getSelectionColType(),true);							
			q.setDrawNullColumn(messageThread.drawNullColumn,messageThread.nullHandleName);            				
			q.setInputResultSet(irs);
			q.setInputInfo(qInfo);
			q.run();
			
			return q.getOutputRows();
		}
		catch (Exception ex) { ex.printStackTrace(); throw ex; }
	}
	
	
	/**
	 * Read the data source file requested by the current
	 * client. Find and  read the correct data source file and store
	 * the data source in a new string.
	 */
	abstract byte [] readData();

    public void run()
    {
        // If readData returns null, writeOutput sends nothing.
        if (!authenticate(20876)) return;
		
		byte [] indata = readData();
		writeOutput(indata);		
    }


    void cleanup(int code,String err)
    {
        cleanup(code, err, true);
    }

    abstract void cleanup(int code,String err,boolean ack);

    void acknowledge(int code,String s)
    {
        DataOutputStream dout2 = null;
        try
        {
            dout2 = new DataOutputStream(client_socket.getOutputStream());
            dout2.writeInt(code);
            IOUtil.writeString(dout2,s);              
        } 
        catch (Exception ex)
        {
            String message = getHeader() + "Failed to acknowledge client ";
            message += ex.toString();            
            server.writeLog(message, true);
        } 
        finally
        {
            CloseUtils.close(dout2);
        }
    }
	
	void writeData(DataOutputStream out, Object obj) throws IOException
	{		
		// With drawNullColumn set, a string equal to nullHandleName is written as a null value,
		// e.g. with handle "N/A" the cell "N/A" goes out as null; other values pass through
		// unchanged.
		if(messageThread.drawNullColumn)
		{
			if(obj instanceof String && messageThread.nullHandleName.equals(obj))
			{
				DataType.write(out,null);
				return;
			}
		}
		DataType.write(out,obj);
			
	}
	
	abstract String getHeader();   
	
	IResultSet preProcess (IResultSet irs) throws Exception
	{
		return irs;
	}
	
	/**
	 * Layout: row count, column count, then each column's name, table name and type code, then
	 * each row's values column by column. The row count is known only after the loop, so the body
	 * is built in one buffer and copied behind the two ints in a second one. Example: 2 rows of 3
	 * columns give 2, 3, three column headers, then six values.
	 */
	byte []  writeToBuffer(IResultSet rs) throws Exception   
	{		  
		int nRow;				
		ByteArrayOutputStream bStream = new ByteArrayOutputStream(1024);					
		DataOutputStream dStream = new DataOutputStream(bStream);
		nRow = 0;
		IRSMetaData md = rs.getMetaData();
		
		// For each column, output column name, table name and column type    
		
		int nCol = md.getColumnCount();
		int [] columnType = new int[nCol];
		for(int i = 1 ; i <= nCol ; i++){
                  
			String columnName = md.getColumnName(i);
			String tblName = "";
			try {
				// A failing table-name lookup leaves the name empty instead of aborting.
				tblName = md.getTableName(i);
			} catch (Exception e2) {
			}
			
			columnType[i-1] = md.getColumnType(i);
                        
			IOUtil.writeString(dStream,columnName);
			IOUtil.writeString(dStream,tblName);
			dStream.writeInt(columnType[i-1]);
		}

		// For each row, output row content
   
		while (!ServerMessage.exceedLimit(nRow) && rs.next()) {
                       
			// Rows stop once ServerMessage.exceedLimit reports that the count reached its limit,
			// or when the result set runs out.
			nRow ++;
			for(int i = 1 ; i <= nCol; i++) {
                               
				Object temp = rs.getObject(i);

				// For the last column only, a non-null value that is not already a Double is
				// parsed from its text when that column's type code is 8, e.g. the string "12.5"
				// becomes 12.5.
				if(i==nCol && 
				   columnType[nCol-1] == 8 &&
				   !(temp instanceof Double) && (temp != null) )
				{
					temp = Double.valueOf(temp.toString());
				}				
								
				// Doubles in columns with type code 3 or 2 are sent as BigDecimal;
				// BigDecimal.valueOf uses the double's string form, so 0.1 stays 0.1.
				if (
					(columnType[i-1] == 3		|| 
					 columnType[i-1] == 2)
					 && temp instanceof java.lang.Double && temp != null )
		 		{
		 			temp = BigDecimal.valueOf(((Double)temp).doubleValue());
		 		}
		 		
		 		writeData(dStream,temp);      
                        
			}
		}
		
		dStream.close();
		byte [] outBuf = bStream.toByteArray();
		bStream.close();
		
		ByteArrayOutputStream bStream2 = new ByteArrayOutputStream(1024);					
		DataOutputStream dStream2 = new DataOutputStream(bStream2);
		dStream2.writeInt(nRow);
		dStream2.writeInt(nCol);
		dStream2.write(outBuf,0,outBuf.length);
		dStream2.close();			
		
		return bStream2.toByteArray(); 
      
	}
	
	/**
	 * Send the data back to the client through the socket
	 */
	void writeOutput(byte[] indata)
	{        
        // Sends code 0, the length and the bytes. cleanup is called with ack false and code 0 on
        // success, on an exception and on an Error alike, so the client gets no second message and
        // only the logged text differs.
        if(indata == null) return;
        
		DataOutputStream outstream = null;
		try { 			
			outstream = new
			DataOutputStream(client_socket.getOutputStream());	        
            outstream.writeInt(0);
            outstream.writeInt(indata.length);        
			outstream.write(indata,0,indata.length);			
            cleanup(0,"Finish\n",false);
		} catch (Exception ex) {                            
            cleanup(0,ex.toString() + "\n",false);            
		} catch (Error err) {                            
            cleanup(0,err.toString() + "\n",false);            
		} finally{  // make sure its closed
			CloseUtils.close(outstream);
		}
	}
}
