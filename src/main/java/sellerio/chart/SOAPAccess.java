package sellerio.chart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.w3c.dom.Document;

import sellerio.common.client.MessageSender;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.util.dtd.DTDGenerator;
import sellerio.util.IResultSet;
import sellerio.util.XMLQueryResultSet;

/**
 * Reads the data of a chart from a web service: calls the operation of the SOAP query and takes
 * the fields of its XML answer as columns. With a server in use, the server makes the call.
 */
public class SOAPAccess {

	/** The message that has the server call a web service and send back its answer. */
	static final int GET_SOAP_XML = 25502;

	private SOAPAccess() {
	}

	public static ColData[] retrieveResult(SOAPQueryFileInfo soapInfo) throws Exception {
		return retrieveResult(soapInfo, false, null);
	}

	/** The fields of the answer of the service, as columns. */
	public static ColData[] retrieveResult(SOAPQueryFileInfo soapInfo, boolean transposeData, boolean[] transposeCol)
			throws Exception {
		InputStream xml = getRawXMLStream(soapInfo);
		// The answer is parsed with the field info of the query, then transposed as asked, without
		// pre-processing.
		IResultSet rs = new XMLQueryResultSet(xml, soapInfo.getXMLFieldInfo(), null, null, null);
		rs = DBAccess.processResultSet(rs, false, transposeData, transposeCol, null, null);
		return ColData.getColData(rs);
	}

	/** The XML answer of the service, from the server when one is in use. */
	public static InputStream getRawXMLStream(SOAPQueryFileInfo soapInfo) throws Exception {
		if (!ServerMessage.useServer)
			return getXMLStreamFromLocal(soapInfo);
		MessageSender ms = new MessageSender(GET_SOAP_XML);
		// The query goes to the server, which answers with a length followed by that many bytes of
		// XML.
		soapInfo.write(ms.getDataOutput(), (short) 6612);
		DataInputStream in = ms.sendAndReceive();
		try {
			// The whole answer is read before the stream closes, so the returned stream does not
			// depend on the connection.
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return new ByteArrayInputStream(data);
		} finally {
			in.close();
		}
	}

	/** Calls the operation of the query with the values of its parameters, on this machine. */
	public static InputStream getXMLStreamFromLocal(SOAPQueryFileInfo soapInfo) throws Exception {
		QName serviceName = soapInfo.getServiceName();
		Service service = new Service(soapInfo.getWsdlUri(), serviceName);
		Call call = (Call) service.createCall(new QName(serviceName.getNamespaceURI(), soapInfo.getPortName()),
				soapInfo.getOperationName());
		SOAPParam[] params = soapInfo.getSOAPInParam();
		Object[] args = new Object[params == null ? 0 : params.length];
		// A parameter without a value is sent with its default; no parameters means a call without
		// arguments.
		for (int i = 0; i < args.length; i++)
			args[i] = params[i].getValue() != null ? params[i].getValue() : params[i].getDefaultValue();
		call.invoke(args);
		String answer = call.getResponseMessage().getSOAPPartAsString();
		// The whole response message is passed on as UTF-8 bytes for the XML reader.
		return new ByteArrayInputStream(answer.getBytes("UTF-8"));
	}

	/** The WSDL document at the address. */
	public static Document getWSDLFromServer(String uri) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream in = new URL(uri).openStream();
		try {
			// Passing uri as the system id lets relative references in the WSDL resolve against
			// it.
			return factory.newDocumentBuilder().parse(in, uri);
		} finally {
			in.close();
		}
	}

	/** A DTD of the answer of the service, from which its fields are chosen. */
	public static InputStream getDTDSchema(SOAPQueryFileInfo soapInfo) throws Exception {
		DTDGenerator gen = new DTDGenerator();
		// This calls the service once just to learn the shape of its answer.
		gen.run(getRawXMLStream(soapInfo));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		gen.printDTD(out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
