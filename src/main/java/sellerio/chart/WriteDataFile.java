/*
 * Writes a byte array to a named file, either by sending it to the server with a small command
 * header or by writing it to the local disk. When a chart is given, its in-memory sub-file table
 * is updated first; report pak files stop there. The options set through generateHtmlFile are
 * carried only in the server header. Server failures, both on connecting and in the reply code,
 * surface as IOException.
 */
package sellerio.chart;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.IOUtil;

/**
 * Writes data files, either to the local disk or through the server.
 */
public class WriteDataFile {

    private static final Logger LOGGER = Logger.getLogger(WriteDataFile.class.getName());
        
    /**
     * Options sent with every server write; they stay at these defaults until generateHtmlFile
     * sets them.
     */
    int viewerType =  0;
    boolean createHtml = false;
    boolean useSwing = false;
    boolean useXML = false;
    
    /**
     * Writes without a chart, so the sub-file table step is skipped.
     */
    public void output(byte[] barray, String filename) throws Exception
	{
		output(null, barray, filename);
	}

	public void output(Chart chart, byte[] barray, String filename) throws Exception
	{
		output(chart, barray, filename, false);
	}

    public void output(Chart chart, byte []barray, String filename, boolean isReportPakFile) throws Exception
    {
        filename.replace('\\', '/');

        FileInMemTable subFilesTable = null;
        if (chart != null)
        	subFilesTable = chart.getSubFilesTable();

        if (subFilesTable != null)
            Chart.replaceSubFile(subFilesTable, barray, filename, isReportPakFile);

        if (isReportPakFile) {
            // Report pak files are only updated in the sub file table, nothing is written here.
            return;
        }
        
        // This condition is the same as "useServer or not a load balancer"; the local-disk branch
        // runs only when no server is used and the load balancer flag is set.
        if(ServerMessage.useServer || (!ServerMessage.useServer && !ServerMessage.isLoadBalancer)){
        	if(filename.startsWith("http://") || filename.startsWith("https://"))
        		sendToServer(barray, filename, false);
        	else{
        		filename = filename.replace('\\', '/');
        		// A path counts as absolute when it starts with "/" or contains a drive prefix
        		// such as "C:/"; HTTP URLs are always sent as non-absolute.
        		sendToServer(barray, filename, filename.startsWith("/") || filename.indexOf(":/") >= 0);
        	}
		}else{
			if(filename.startsWith("http://") || filename.startsWith("https://"))
        		throw new IOException("Cannot write to HTTP URL :" + filename);
        	else{
        		// Check the file extension
        		QbUtil.checkExtensionsBlacklist(filename);
        		File outFile = new File(filename);
        		// Missing parent directories are created; a bare name such as "out.dat" is placed
        		// under the process working directory.
        		if (outFile.getParent() != null)
        			outFile.getParentFile().mkdirs();
        		else		
        			filename = System.getProperty("user.dir") + "/" + filename;

        		FileOutputStream fstream = IOUtil.createFileOutputStream(filename);
        		DataOutputStream out = new DataOutputStream(fstream);
        		out.write(barray, 0, barray.length);
        		out.flush();
        		out.close();
        		fstream.flush();
        		fstream.close();        		
			}
		}
    }
    
    void generateHtmlFile(boolean createHtml, int viewerType, boolean useSwing, boolean useXML)
	{
    	this.createHtml = createHtml;
    	this.viewerType = viewerType;
    	this.useSwing = useSwing;
    	this.useXML = useXML;
	}

    private void sendToServer(byte []barray, String filename, boolean absolutePath) throws Exception
    {
        // Relative names are turned into a server-side path with IOUtil.extractHostPath before the
        // header is built.
        if (!absolutePath)
            filename = IOUtil.extractHostPath(filename, ServerMessage.getApplet());

        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        // write-file command
        dout.writeShort(22071);
        dout.writeBoolean(false);
        dout.writeInt(barray.length);
        IOUtil.writeString(dout, filename);
        dout.writeBoolean(absolutePath);
		dout.writeBoolean(createHtml);     
		dout.writeShort(viewerType);	
		dout.writeBoolean(useSwing);	
		dout.writeBoolean(useXML);	
		
		IConnection socket = null;
        try {
            try {
                socket = ServerMessage.createConnection();
                byte[] array = bstream.toByteArray();
                // The declared content length covers the header bytes plus the payload, which
                // follow each other on the same stream.
                socket.setContentLength(array.length + barray.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().write(barray);
                socket.getOutputStream().flush();
            } catch (Exception ex) {
                if (socket != null) {
                    socket.close();
                }
                LOGGER.log(Level.FINE, "Failed to write data to server", ex);
                throw new IOException("Failed to connect to server !");
            }

            DataInputStream din = new DataInputStream(socket.getInputStream());
            // The reply is an int status code and a reason string; a non-null message from
            // IOUtil2.getErrorString marks the write as failed.
            String errMessage = IOUtil2.getErrorString(din.readInt());
            String reason = IOUtil.readString(din, true);
            socket.close();
            
            if (errMessage != null) {
            	throw new IOException(errMessage + "\n" + reason);
            }
            
        } catch (Exception ex) {
            // Closes the connection on any failure, logs a close error instead of letting it
            // replace the original exception, then rethrows the original.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Can't close socket", ex2);
            }
            LOGGER.log(Level.FINEST, "Failed to write data to server", ex);
            throw ex;
        }
    }

}
