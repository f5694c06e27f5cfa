/*
 * A DataSlave whose readData loads the SOAP XML for the request's soapInfo into a byte array. Its
 * cleanup can acknowledge the client, then closes the socket, logs with a header naming the peer
 * and WSDL, and decrements the server's user counter.
 */
package sellerio.common.server;

import java.io.InputStream;
import java.util.Date;

import sellerio.chart.SOAPAccess;
import sellerio.common.network.IConnection;

public class GetSOAPXMLSlave extends DataSlave{
	public GetSOAPXMLSlave(MessageThread messageThread,
			Server server,IConnection client_socket){
		super (messageThread, server, client_socket);
	}
	
	/**
	 * On failure, cleanup has already run by the time null is returned.
	 */
	public byte[] readData(){
		InputStream is = null;
		try{
			is = SOAPAccess.getXMLStreamFromLocal(messageThread.soapInfo);
			byte[] result = new byte[is.available()];
			is.read(result);
			return result;
		} catch (Exception ex) {
			cleanup(1, "Failed to retrieve data.\n"+ ex.toString()+"\n", true);
		} catch(OutOfMemoryError err){
			err.printStackTrace();
			// The out-of-memory path calls the two-argument cleanup, which is not the
			// acknowledging overload below.
			cleanup(2, err.toString()+"\n");
		} finally {
			if (is != null) try { is.close(); } catch (Exception e) { }
		}
			
		return null;
	}
	
	void cleanup(int code, String err, boolean ack){
		if(ack) acknowledge(code, err);
	    try { client_socket.close(); } catch (Exception e) { }
	    server.writeLog(getHeader()+err, code!=0);
		server.userCounter(false);
	}
	
	String getHeader(){
		return "["+new Date().toString()+ " from " + (client_socket!= null ? client_socket.getPeerHost() :"Unknown") +"]\n"  + 
		"SOAP data source wsdlFile = "+ messageThread.soapInfo.getWsdlUri() + " -- ";
	}
}
