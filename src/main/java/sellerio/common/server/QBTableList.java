/*
 * Answers a client request for the list of tables of the given types. After a user check for
 * message type 28771, run() gets a connection as the other handlers do. It then either collects
 * the names with ReadDatabase.getTableList and sends them with a count, or relays a stream from
 * getTableListStream string by string. Errors are reported through cleanup with code 3.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

import sellerio.common.client.ReadDatabase;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.IOUtil;

public class QBTableList {

    MessageThread messageThread;
    Server server; 
    IConnection client_socket;
    int slaveType;

    String[] type;
    /**
     * Table names from getTableList; each element is cast to String when sent.
     */
    Vector vec;
    DataBuffer iBuffer;
    /**
     * Set from the message's usedURL flag; when true, the list is relayed as a stream instead of
     * collected first.
     */
    private boolean useStream = false;
    /**
     * Passed unchanged to both ReadDatabase list methods.
     */
    private int format = 0;

    //Client Calls

    public QBTableList(MessageThread messageThread, Server server, 
        IConnection socket) 
    {

        this.messageThread = messageThread;
        this.server=server;
        client_socket = socket;	
            
        iBuffer = messageThread.dataBuffer;
        type = messageThread.tableType;
        useStream = messageThread.usedURL;
        format = messageThread.format;
    }
    
    //*******************************************************************    
    //Authentication overides and calls for security 
    //*******************************************************************    
    
    boolean authenticate(int messageType) 
    { 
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
        // Continues only if the server accepts message type 28771.
        if (authenticate(28771))
        {
            try 
            {
                DataBuffer dataBuffer = server.getConnectionBuffer().getDataBuffer(iBuffer);
                Connection conn;
                
                if (dataBuffer == null || (conn =dataBuffer.getConnection())==null )//if connection closed
                {
                    server.getConnectionBuffer().addData(iBuffer,1);
                    conn = iBuffer.createConnection();
                }
                ReadDatabase databaseConnection = new ReadDatabase(conn);
                // Both modes start the reply with int 0; only the vector mode sends a count.
                if(!useStream){
                    vec = databaseConnection.getTableList(type, format);
                    sendReply();
                } 
                else {
                    DataInputStream in = databaseConnection.getTableListStream(type, format);
                    sendReplyStream(in);
                }
                
            }
            catch (Exception ex) 
            {
                // The stack trace goes to standard error and the client receives code 3 with the
                // message.
                ex.printStackTrace();
                cleanup(3,"Fail to connect to database :"+ex.toString()+"\n");
            }
        }        
    }

    //*******************************************************************
    //Format and send data .. errors are messaged to client
    //*******************************************************************

    void acknowledge(int code,String s) 
    {
	    DataOutputStream dout = null;
        try 
        {
            dout = new DataOutputStream(client_socket.getOutputStream());
            dout.writeInt(code);
            IOUtil.writeString(dout,s);
            dout.close();
        } 
        catch (Exception ex) 
        {
            server.writeLog(getHeader()+
            "Failed to acknowledge client "+ex.toString(),true);
        }
        finally
        {
            CloseUtils.close(dout);
        }
    }

    //*******************************************************************
    //*******************************************************************

    void sendReply() throws Exception 
    {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        
        // Layout: int 0, number of names, then each name as a string, followed by a zero byte.
        dout.writeInt(0);
     
        dout.writeInt(vec.size());
        // An element that is not a String throws ClassCastException, which run() turns into a
        // cleanup error.
        for (int i =0; i<vec.size(); i++) IOUtil.writeString(dout,(String)vec.elementAt(i));
        
        try 
        {
            client_socket.getOutputStream().write(bstream.toByteArray());
            // Payload and trailing zero byte are written before flushing; flush errors are
            // ignored.
            client_socket.getOutputStream().write(0);
            try {client_socket.getOutputStream().flush();}catch(Exception ee){ };
        }
        catch(Exception ex) 
        {
            CloseUtils.close(client_socket);
            throw ex;
        } 
    }
    
    /**
     * Writes int 0, then copies strings from the input until readString throws, since the loop has
     * no other exit. The client gets no count or terminator, only the closed connection after the
     * finally block runs.
     */
    private void sendReplyStream(DataInputStream in) throws Exception
    {
        DataOutputStream dout = null;;
        try 
        {
            dout = new DataOutputStream(client_socket.getOutputStream());
            dout.writeInt(0);
            for(;;){
                IOUtil.writeString(dout, IOUtil.readString(in, true));
            }
        }
        catch(Exception ex) 
        {
            // exit on exception.
        } 
        finally
        {
            CloseUtils.close(dout);
            CloseUtils.close(client_socket);
        }
    }
    //*******************************************************************
    //Error and Log handling
    //*******************************************************************
    
    void cleanup(int code,String err) { cleanup(code,err,true); }
    
    //*******************************************************************

    void cleanup(int code,String err,boolean ack) 
    {
        // Closes the socket whether or not the acknowledgement was sent.
        if(ack) acknowledge(code,err);
        CloseUtils.close(client_socket);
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
