/*
 * Helpers around SOAP data. They detect and unwrap an XML document carried as entity-escaped text
 * inside a response, produce a DTD for an XML stream through DTDGenerator, and parse a WSDL either
 * on the server through a MessageSender request or locally through SOAPUtilServerSide.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sellerio.chart.SOAPAccess;
import sellerio.common.client.MessageSender;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.util.dtd.DTDGenerator;
import sellerio.common.util.internal.soap.SimpleSOAPDefinition;

public class SOAPUtil
{
	/**
	 * Reads the raw response in one read sized by available(), then looks for a text run between
	 * two tags that contains an escaped "<" followed by an escaped ">"; any exception gives false.
	 */
	public static boolean containsEncodedXML(SOAPQueryFileInfo soapInfo) {
		try {
			InputStream xmlStream = SOAPAccess.getRawXMLStream(soapInfo);
			byte[] bytes = new byte[xmlStream.available()];
			xmlStream.read(bytes);
			String xml = new String(bytes);

			return xml.matches("(?s).*>([^<]*&lt;[^<]*&gt[^<]*)<.*");
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Uses the same pattern, and on a match unescapes the captured text and rewrites its encoding
	 * declaration to utf-8 to agree with the UTF-8 bytes returned. Without a match, the whole
	 * input comes back unchanged as UTF-8. Example: "<r>&lt;a&gt;1&lt;/a&gt;</r>" yields
	 * "<a>1</a>".
	 */
	public static InputStream processEncodedXML(InputStream xmlStream) throws IOException {
		byte[] bytes = new byte[xmlStream.available()];
		xmlStream.read(bytes);
		String xml = new String(bytes, "UTF-8");

		Pattern pat = Pattern.compile("(?s).*>([^<]*&lt;[^<]*&gt[^<]*)<.*");
		Matcher matcher = pat.matcher(xml);
		if (matcher.find()) {
			// Group 1 replaces the whole document, so the wrapping response elements are dropped.
			xml = matcher.group(1);			
			xml = xml.replaceAll("&lt;", "<");
			xml = xml.replaceAll("&gt;", ">");
			xml = xml.replaceAll("&quot;", "\"");
			xml = xml.replaceAll("encoding\\s*=\\s*\"[^\"]+\"", "encoding=\"utf-8\"");
		}
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}
	public static InputStream generateDTD(InputStream xmlStream) throws Exception {
		DTDGenerator gen = new DTDGenerator();
		
		gen.run(xmlStream);
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The generated DTD is buffered in memory and returned as a new stream.
		gen.printDTD(os);
		return new ByteArrayInputStream(os.toByteArray());
	}
	public static SimpleSOAPDefinition parseWSDL(String uri) throws Exception {
		if (ServerMessage.useServer) {
               // In server mode the URI is sent and the reply is read as one serialised
               // SimpleSOAPDefinition; both streams are closed even if deserialising fails.
               MessageSender ms = new MessageSender(25503);
               DataOutput dout = ms.getDataOutput();
               IOUtil.writeStr(dout, uri);
		       DataInputStream dis = ms.sendAndReceive();

			   ObjectInputStream ois = null;
			   SimpleSOAPDefinition result;
			   try {
			       ois = new ObjectInputStream(dis);
               result = (SimpleSOAPDefinition) ois.readObject();
               } finally {
               if (ois != null) ois.close();
               dis.close();
            }
			   return result;
		} else {
		       return SOAPUtilServerSide.parseWSDLLocal(uri);
		} // if-else
	} // parseWSDL
}
