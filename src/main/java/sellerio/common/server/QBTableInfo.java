/*
 * Answers a client request for column information about one table or query. run() checks the user
 * for message type 28232 and reuses the shared buffer's connection, or registers iBuffer and opens
 * a new one. It then asks ReadDatabase.getTableInfo for the entries, and sendReply writes each
 * entry as a string, an int and a string. Failures go through cleanup, which acknowledges with
 * code 3, closes the socket, logs and lowers the user counter.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.util.Date;

import sellerio.common.client.ReadDatabase;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public class QBTableInfo 
{

    MessageThread messageThread;
    Server server; 
    IConnection client_socket;
    int slaveType;

    String tableName;
    /**
     * Entries from getTableInfo; elements 0 and 2 are sent via toString and element 1 must be an
     * Integer.
     */
    Object[][] obj ;
    DataBuffer iBuffer;
    /**
     * Taken from the message's preProcessData flag and passed to getTableInfo unchanged.
     */
    boolean isQuery;
    
    
    //Client Calls

    public QBTableInfo(MessageThread messageThread, Server server, 
        IConnection socket) 
    {
        this.messageThread = messageThread;
        this.server=server;
        client_socket = socket;	
            
        iBuffer = messageThread.dataBuffer;
        tableName = messageThread.tableName;
        isQuery = messageThread.preProcessData;
    }
    
    //*******************************************************************    
    //Authentication overides and calls for security 
    //*******************************************************************    
    
    boolean authenticate(int messageType) 
    { 
        // Raised here; lowered by cleanup on failure or by run() after a successful reply.
        server.userCounter(true);
        try 
        {
            String mess = server.userCheck(3,null,null,client_socket.getPeerAddress(),
                messageType);
            if(mess.equals("OK")) 
            {
                return true;
            } 
            else 
            {
                cleanup(5,mess);			    
                return false;
            }
        } 
        catch (Exception ex) 
        {
            cleanup(5, ex.toString());
            return false;
        }
    }
    
    //*******************************************************************    
    //*******************************************************************    

    public void run() 
    {
        
        // Continues only if the server accepts message type 28232.
        if (authenticate(28232))
        {
            try 
            {
                DataBuffer dataBuffer = server.getConnectionBuffer().getDataBuffer(iBuffer);
                Connection conn;
                
                // A missing shared buffer or a null connection leads to registering iBuffer and
                // opening a connection used only for this request.
                if (dataBuffer == null || (conn =dataBuffer.getConnection())==null )//if connection closed
                {
                    server.getConnectionBuffer().addData(iBuffer,1);
                    conn = iBuffer.createConnection();
                }
                ReadDatabase databaseConnection = new ReadDatabase(conn);
                obj = databaseConnection.getTableInfo(tableName, isQuery);
                sendReply();
                // The success path lowers the counter itself, because cleanup runs only on
                // failure.
                server.userCounter(false);
            }
            catch (Exception ex) 
            {
                cleanup(3,"Fail to connect to database :"+ex.toString()+"\n");
            }
        }        
        // Runs whether or not authentication succeeded.
        iBuffer.close();
    }

    //*******************************************************************
    //Format and send data .. errors are messaged to client
    //*******************************************************************

    void acknowledge(int code,String s) 
    {
        try 
        {
            DataOutputStream dout = 
                new DataOutputStream(client_socket.getOutputStream());
            dout.writeInt(code);
            IOUtil.writeString(dout,s);
            dout.close();
        } 
        catch (Exception ex) 
        {
            server.writeLog(getHeader()+
            "Failed to acknowledge client "+ex.toString(),true);
        }		
    }

    //*******************************************************************
    //*******************************************************************

    void sendReply() throws Exception 
    {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        
        // Layout: int 0, entry count, then name string, type int and type-name string for each
        // entry.
        dout.writeInt(0);
     
        dout.writeInt(obj.length);
        for(Object[] element : obj){
            IOUtil.writeString(dout,element[0].toString());
            dout.writeInt(  ((Integer)element[1]).intValue());
            IOUtil.writeString(dout,element[2].toString());
        }

        try 
        {
            // Payload, then one zero byte; errors on the final flush are ignored.
            client_socket.getOutputStream().write(bstream.toByteArray());
            client_socket.getOutputStream().flush();
            client_socket.getOutputStream().write(0);
            try {client_socket.getOutputStream().flush();}catch(Exception ee){ };            
        }
        catch(Exception ex) 
        {
            client_socket.close();
            throw ex;
        } 
    }
    
    //*******************************************************************
    //Error and Log handling
    //*******************************************************************
    
    void cleanup(int code,String err) { cleanup(code,err,true); }
    
    //*******************************************************************

    void cleanup(int code,String err,boolean ack) 
    {
        // The acknowledgement sends the code and the message; socket close errors are ignored.
        if(ack) acknowledge(code,err);
        try { client_socket.close(); } catch (Exception e) {}
        server.writeLog(getHeader()+err,code!=0);
        server.userCounter(false);
    }
    
    //*******************************************************************

    String getHeader()
    {
        return "["+(new Date()).toString()+" from "+
        (client_socket != null ? client_socket.getPeerHost() : "Unknown")+
        "]\nInput : "+messageThread.infile+" -- ";
    }
}
