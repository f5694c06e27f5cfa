/*
 * Lets clients write a file on the server through three separate requests: open, write and close,
 * chosen by the operation code. The open FileOutputStream is kept in a static table keyed by the
 * outfile name so that later requests, handled by other instances, can find it. Each operation
 * ends in cleanup, which acknowledges with 0 on success or 6 plus a message on failure, closes the
 * socket, logs and lowers the user counter.
 */
package sellerio.common.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.IOUtil;

public class QbFileOutputStreamSlave {

    MessageThread messageThread;
    Server server; 
    IConnection client_socket;
    /**
     * Shared by all instances: maps outfile name to its open FileOutputStream; created lazily.
     */
    private static Hashtable hashtable = null;
    private int operation;

    //Client Calls

    public QbFileOutputStreamSlave(MessageThread messageThread, Server server, 
        IConnection socket, int op) 
    {

        this.messageThread = messageThread;
        this.server=server;
        client_socket = socket;	
        operation = op;
    }
    
    //*******************************************************************    
    //*******************************************************************    

    public void run() 
    {
        // Raised for each request; cleanup in every branch of the three operations lowers it.
        server.userCounter(true);
        
        // 10001 = open, 10002 = write, 10003 = close
        if(operation == 10001){
            doInitialize();
        } else if(operation == 10002){
            doWrite();
        } else if(operation == 10003){
            doClose();
        }
       
   }

    //*******************************************************************
    //*******************************************************************
    private synchronized void doInitialize(){
        // The transposeData flag of the message is used as the append flag.
        String filename = messageThread.outfile;
        boolean append = messageThread.transposeData;
        try 
        {
            // Opening requires the server to accept message type 1076.
            String mess = server.userCheck(3,null,null,client_socket.getPeerAddress(),
                1076);
            if(mess.equals("OK")) 
            {
            } 
            else 
            {
                cleanup(mess,false);
                return;
            }
        } 
        catch (Exception ex) 
        {
            cleanup( ex.toString(),false);
            return;
        }
        
        // Locks on the class so two concurrent opens of the same name cannot both pass the check;
        // the method's own synchronized locks only this instance.
        synchronized (QbFileOutputStreamSlave.class) {
        if(hashtable == null) hashtable = new Hashtable();
        
        Object obj = hashtable.get(filename);
        // A second open of a file already in the table is refused, and the existing stream is left
        // as it is.
        if(obj != null) // we don't allow multiple writers to a file.
        {
            // error
            cleanup("Failed to write to file:"+filename+".\nThe file is already opened by a user.", false );
        } 
        else 
        {
            try {
                // The stream is put in the table only after it opens; server.getPath maps the name
                // to the file path.
                FileOutputStream fstream = new FileOutputStream( server.getPath(filename), append);
                hashtable.put(filename, fstream);
                cleanup("Successfully initialized file, "+filename+".", true);
            } 
            catch (Exception ex) 
            {
                cleanup("Failed to write to file:"+filename+".\n"+ex.toString(), false );
            }
        }
        }
    }

    private void doWrite(){
        String filename = messageThread.outfile;
        // packageLen gives the exact byte count; readFully blocks until all bytes arrive, or
        // throws EOFException if the stream ends first.
        byte[] bytearray = new byte[messageThread.packageLen];
        
        try{
            DataInputStream instream = new DataInputStream(client_socket.getInputStream());
            instream.readFully(bytearray, 0, messageThread.packageLen);
        } catch(IOException ex) {
	        cleanup("Failed to write to file:"+filename+".\n"+ex.toString(), false );
            return;
        }
		// Creating the table here makes a write before any open report an internal error rather
		// than fail on null.
		if( hashtable == null) hashtable = new Hashtable();
        Object obj = hashtable.get(filename);
        // The instanceof check also rules out null.
        if(obj != null && obj instanceof FileOutputStream){
            try{
                FileOutputStream filestream = (FileOutputStream)obj;
                // Appends this package to the open stream; the file stays open for further writes.
                filestream.write(bytearray);
                cleanup("Successfully written to file, "+filename+".", true);
            }catch (Exception ex) {
                cleanup("Failed to write to file:"+filename+".\n"+ex.toString(), false );
            }
        } 
        else {
            cleanup("Failed to write to file:"+filename+".\nAn internal error has ocurred.", false);
        }
    }

    private void doClose(){
        String filename = messageThread.outfile;
		if( hashtable == null) hashtable = new Hashtable();
        Object obj = hashtable.get(filename);
        if(obj != null && obj instanceof FileOutputStream){
            try{
                FileOutputStream filestream = (FileOutputStream)obj;
                // Flushes and closes; the finally block drops the entry even if closing fails, so
                // the name can be opened again.
                filestream.flush();
                filestream.close();
                cleanup("Successfully closed file, "+filename+".", true);
            }catch (Exception ex) {
                cleanup("Failed to write to file:"+filename+".\n"+ex.toString(), false );
            }
            finally{
                hashtable.remove(filename);
            }
        } 
        else {
            // Closing a name that is not open is reported as success.
            cleanup("File already closed, "+filename+".", true);
        }
    }
    
    private void cleanup( String err, boolean success){
        acknowledge(err, success);
        CloseUtils.close(client_socket);
        // The log entry is marked as an error exactly when success is false.
        server.writeLog(getHeader()+err,!success);
        server.userCounter(false);
    }
    //*******************************************************************
    //Format and send data .. errors are messaged to client
    //*******************************************************************

    private void acknowledge(String s, boolean success ) 
    {
	    DataOutputStream dout = null;
        try 
        {
            dout = new DataOutputStream(client_socket.getOutputStream());
            // Success sends only int 0; failure sends 6 followed by the message.
            if(success){
                dout.writeInt(0);
            }
            else {
                dout.writeInt(6);
                IOUtil.writeString(dout,s);
            }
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
    //Build the header for log entries
    //*******************************************************************
    private String getHeader()
    {
        // Log prefix with time and peer host; unlike the other handlers, it has no input file
        // part.
        return "["+(new Date()).toString()+" from "+
        (client_socket != null ? client_socket.getPeerHost() : "Unknown")+
        "]\n -- ";
    }
}
