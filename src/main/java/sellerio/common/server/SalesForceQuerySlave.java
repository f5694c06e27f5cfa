/*
 * Serves a SalesForce data request. It runs the query from the MessageThread's query info and
 * optionally transforms the rows. It then takes the window given by startIndex and displayRow
 * through a BufferedResultSet and returns the serialized bytes, or null after cleanup has reported
 * a failure.
 */
package sellerio.common.server;

import java.util.Date;

import sellerio.chart.DBAccess;
import sellerio.common.network.IConnection;
import sellerio.util.IResultSet;
import sellerio.util.SalesForceResultSet;

public class SalesForceQuerySlave extends DataSlave {
    public SalesForceQuerySlave(MessageThread messageThread, Server server, IConnection socket) {
        super(messageThread, server, socket);
    }

    @Override
	public byte[] readData() {
		try {

            SalesForceResultSet rs = new SalesForceResultSet(messageThread.sfQueryInfo);

			IResultSet trs = rs; //사용자 요청에 의해 만들어진 transformed data (optional)
            // The transform runs only when transposing or when tsInfo is set; a null result from
            // it keeps the untransformed rows.
            if (messageThread.transposeData || messageThread.tsInfo != null) {
                //사용자 요청에 따른 data 변환
                IResultSet tmpRs = DBAccess.processResultSet(rs, false,
                                                            messageThread.transposeData,
                                                            messageThread.transposeCol,
                                                            null,
                                                            messageThread.tsInfo);
                if (tmpRs != null){
                    trs = tmpRs;
                }
            }

			// The BufferedResultSet gets null for its first two arguments and is used here to take
			// the window given by startIndex and displayRow.
			byte[] outBuf = writeToBuffer(new BufferedResultSet(null, null, trs)
					.getResultSet(messageThread.startIndex, messageThread.displayRow));

			try {

				trs.close();
			} catch (Exception e) {
			}

			return outBuf;
		} catch (Exception ex) {

			// Exceptions are reported to the client with code 1; out-of-memory uses code 2 through
			// the two-argument cleanup.
			cleanup(1, "Failed to retrieve data.\n" + ex.toString() + "\n", true);

		} catch (OutOfMemoryError err) {

			err.printStackTrace();
			cleanup(2, err.toString() + "\n");
        }

        return null;
    }

	void cleanup(int code, String err, boolean ack) {
		if (ack)
			acknowledge(code, err);
		try {
			client_socket.close();
		} catch (Exception e) {
		}

		// The log entry is flagged as an error only for a nonzero code.
		server.writeLog(getHeader() + err, code != 0);
		server.userCounter(false);
	}

	String getHeader() {
		return "[" + new Date().toString()
				+ " from "
				+ ((client_socket != null) ? client_socket.getPeerHost()
						: "Unknown") + "]\n"
				+ "SalesForce query = " + messageThread.sfQueryInfo.getQuery() + " -- ";
	}
}
