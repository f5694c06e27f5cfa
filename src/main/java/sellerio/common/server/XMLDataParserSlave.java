package sellerio.common.server;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.IResultSet;
import sellerio.util.XMLQueryResultSet;

/**
 * Server daemon that reads an XML data file through the fields and
 * condition of an XML query and sends the rows to the caller.
 */
public class XMLDataParserSlave extends DataFileSlave {

	public XMLDataParserSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	/**
	 * Builds the result set through the request's field and condition info instead of reading the
	 * whole file.
	 */
	IResultSet createXMLResultSet() throws Exception {
		XMLFileQueryInfo info = messageThread.xmlFileQueryInfo;
		// A stream opened earlier by this slave is reused rather than opened again.
		return new XMLQueryResultSet(inputstream != null ? inputstream : getInputStream(), info.getFieldInfo(),
				info.getCondition(), info.getConditionInfo(), info.getDTDName(), info.isVerify(), info.getInSet());
	}
}
