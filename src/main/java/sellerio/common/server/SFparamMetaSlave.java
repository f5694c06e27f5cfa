/*
 * Answers a request for the columns available to one parameter of a SalesForce query, using the
 * query info and parameter name copied from the MessageThread. slaveBody builds the column list
 * locally and records its size. sendReply serializes that list, so slaveBody must run before
 * sendReply.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.AvailColumn;
import sellerio.common.paramquery.SalesForceQueryFileInfo;

public class SFparamMetaSlave extends ParamQuerySlave {
    SalesForceQueryFileInfo sfQueryInfo;
    String paramName;
    Vector availColumn;
    int nAvailColumn;

    public SFparamMetaSlave(MessageThread messageThread, Server server,
                       IConnection socket) {
        super(messageThread, server, socket);
        sfQueryInfo = messageThread.sfQueryInfo;
        paramName = messageThread.paramName;
    }

    @Override
	int getMessageType() {
        return 11003;
    }

    @Override
	void slaveBody() throws Exception {
        availColumn = AvailColumn.makeFromLocal(sfQueryInfo, paramName);
        nAvailColumn = availColumn.size();
     }

    @Override
	String getArguments()
    {
        return "SalesForce query";
    }

    @Override
	void sendReply() throws Exception
    {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        // Layout: status int 0, the column count, then each column's own encoding, followed after
        // the flush by a single zero byte.
        dout.writeInt(0);
        dout.writeInt(nAvailColumn);
        for (int i = 0; i < nAvailColumn; i++) {
            ((AvailColumn)availColumn.elementAt(i)).write(dout);
        }

        try {
            client_socket.getOutputStream().write(bstream.toByteArray());
            client_socket.getOutputStream().flush();
            client_socket.getOutputStream().write((byte) 0);
            client_socket.getOutputStream().flush();
        } catch (Exception ex) {
            // A failed send closes the connection before the exception is rethrown.
            client_socket.close();
            throw ex;
        }

        
    }
}
