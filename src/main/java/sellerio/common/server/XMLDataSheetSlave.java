package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLQueryResultSet;

/**
 * Server daemon that runs an XML query and sends the rows from the
 * start index on (at most the display row count; all if negative),
 * with the column names and types, to the caller.
 */
public class XMLDataSheetSlave extends StreamSlave {

	public XMLDataSheetSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket, true);
	}

	byte[] readData() {
		try {
			XMLQueryResultSet rs = new XMLQueryResultSet(messageThread.xmlDataSheetInfo);
			int nCol = rs.getColumnCount();
			ByteArrayOutputStream rows = new ByteArrayOutputStream(1024);
			DataOutputStream rout = new DataOutputStream(rows);
			// The starting row index and the maximum number of rows come from the request.
			int start = messageThread.xmlStartIndex, count = messageThread.xmlDisplayRow;
			int nRow = 0;
			// The loop reads at most start + count rows. A negative count reads to the end. For
			// example, start 10 and count 5 reads rows 0 to 14 and sends rows 10 to 14, so nRow is
			// 5.
			for (int i = 0; (count < 0 || i < start + count) && rs.next(); i++) {
				// Rows before start are still read, but they are not written.
				if (i < start)
					continue;
				for (int j = 1; j <= nCol; j++)
					DataType.write(rout, rs.getObject(j));
				nRow++;
			}
			rs.close();
			rout.close();

			// The header is written after the loop because nRow is only known then. The reply is
			// nRow, nCol, each column's name and type, then the row values column by column.
			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeInt(nRow);
			dout.writeInt(nCol);
			for (int j = 1; j <= nCol; j++) {
				IOUtil.writeString(dout, rs.getColumnName(j));
				dout.writeInt(rs.getColumnType(j));
			}
			dout.write(rows.toByteArray());
			dout.close();
			return bout.toByteArray();
		} catch (Exception ex) {
			cleanup(3, "Server failed to read data :" + ex.toString() + "\n");
		} catch (Error err) {
			cleanup(-1, err.toString() + "\n");
		}
		return null;
	}
}
