/*
 * Fetches the rows of an XML query as a Vector of row Vectors, either from the server or by
 * running the query locally. executeQuery chooses the path. The remote path serializes the query
 * info with a start index and a row count, sends it over a connection and decodes the reply
 * through getResultFromStream. The local path opens an XMLQueryResultSet from inline data, a URL,
 * the applet code base or a file, and pages its rows in setData. Both paths wrap failures in a
 * RuntimeException.
 */
package sellerio.common.util.internal;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

/**
 *	This class provides methods for data model.
 *	It return the Vector of result set from a service.
 *
 */
public class XMLDataSheetProc {

	ServerMessage sm;
	
	/**
	 *	Execute a XML query from a service or local directory.
	 *	The result will be passed as a Vector of data.
	 *
	 */
	public Vector executeQuery(XMLFileQueryInfo xmlInfo, int startIndex, int displayRow)
	{
		// The server is used when the server flag is on or no load balancer is set, and only when
		// the query names a file; queries without a file name run locally.
		if((ServerMessage.useServer || !ServerMessage.isLoadBalancer) && xmlInfo.getFileName()!=null)
		{
			IConnection socket = null;
			try
			{
					socket = ServerMessage.createConnection();
					ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
					DataOutputStream out = new DataOutputStream(bstream);
					// request code of an XML file query
					out.writeShort(32420);
					xmlInfo.write(out);
					out.writeInt(startIndex);
					out.writeInt(displayRow);
					byte[] array = bstream.toByteArray();
					
					// Declares the body length to the connection before the bytes are written.
					socket.setContentLength(array.length);
					
					socket.getOutputStream().write(array);
					socket.getOutputStream().flush();
					DataInputStream din = new DataInputStream(socket.getInputStream());

					// A non-zero status is followed by a message string, which is appended to the
					// error text for that code.
					int code = din.readInt();
					if (code != 0) {
						throw new IOException(IOUtil.getErrorString(code)+IOUtil.readString(din, true));
					}

					// The result is length-prefixed and read in full before the connection closes,
					// then decoded from memory.
					int len = din.readInt();
					byte[] indata = new byte[len];
					din.readFully(indata, 0, len);
					din.close();
					
					socket.close();
					return getResultFromStream
								(new DataInputStream(new ByteArrayInputStream(indata)));
			}
			catch (Exception ex)
			{
				try { socket.close(); } catch (Exception e) { e.printStackTrace(); }
				ex.printStackTrace();
				throw new RuntimeException(ex.getMessage(), ex);
			}
		}
		else
			return getResult(xmlInfo, startIndex, displayRow);
	}

	public Vector getResultFromStream(DataInput din) throws Exception {
		// row count, column count, column names and types, then the rows
		Vector result = new Vector();

		int nRow = din.readInt();
		int nCol = din.readInt();

		String columnNames[] = new String[nCol];
		int dataType[] = new int[nCol];

		for (int j=0;j<nCol;j++) {
			columnNames[j] = IOUtil.readString(din, true);
			dataType [j] = din.readInt();
		}

		// Each row is a Vector with one object per column, read using that column's type code; a
		// row count of zero gives an empty result.
		for (int i=0;i<nRow;i++) {
			Vector row = new Vector();
			for (int j=0;j<nCol;j++) {
				Object obj = DataType.read(din, dataType[j], 6602, true);
				row.addElement(obj);
			}
			result.addElement(row);
		}
		return result;
	}

	/* 	This method execute the query and get the result in Vector and 
		return to the user. */
	private Vector getResult(XMLFileQueryInfo xmlFileQueryInfo, int startIndex, int displayRow)
	{
		Vector result = new Vector();
		XMLQueryResultSet rs = null;
		try
		{
			// A null query info yields an empty Vector instead of an error.
			if(xmlFileQueryInfo!=null)
			{
				rs = createXMLQueryResultSet(xmlFileQueryInfo);
				result = setData(rs, startIndex, displayRow);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}

		return result;
	}
	
	XMLQueryResultSet createXMLQueryResultSet(XMLFileQueryInfo xmlInfo) throws Exception
	{
		Applet applet = ServerMessage.getApplet();

		String filename = xmlInfo.getFileName();
		byte[] data = xmlInfo.getData();
		// Inline XML bytes take precedence over any file name.
		if(data!=null)
		{
			return new XMLQueryResultSet(new ByteArrayInputStream(data), xmlInfo.getFieldInfo(), xmlInfo.getCondition(), 
			                             xmlInfo.getConditionInfo(), xmlInfo.getDTDName(), xmlInfo.isVerify(), xmlInfo.getInSet());
		}

		// The unaltered name is kept because URL names are passed on with their original
		// separators.
		String urlfile = filename;
		filename = filename.replace('\\', '/');
		
		if(filename.startsWith("http://") || 
		   filename.startsWith("https://") ||
		   filename.startsWith("file://"))
		{
			xmlInfo.setFileName(urlfile);
			return new XMLQueryResultSet(xmlInfo);
		}
		else if(!filename.startsWith("/") && 
				filename.indexOf(':')<0)
		{	
			// A relative name (no leading slash and no colon) is resolved against the applet's
			// code base inside an applet and otherwise opened as a local file. "C:\data.xml"
			// contains a colon, so it takes the absolute branch as "C:/data.xml".
			if(applet!=null)
			{
				xmlInfo.setFileName(IOUtil.getCodeBase(applet)+filename);
				return new XMLQueryResultSet(xmlInfo);
			}
			else
			{
				return new XMLQueryResultSet(IOUtil.createFile(filename), 
				                             xmlInfo.getFieldInfo(), xmlInfo.getCondition(), xmlInfo.getConditionInfo(), 
				                             xmlInfo.getDTDName(), xmlInfo.isVerify(), xmlInfo.getInSet());
			}
		}
		else
		{
			xmlInfo.setFileName(filename);
			return new XMLQueryResultSet(xmlInfo);
		}
	}

	/** Collects the rows from startIndex on, at most displayRow of them (all if negative). */
	private Vector setData(XMLQueryResultSet rs, int startIndex, int displayRow) throws Exception
	{
		if(rs==null) return new Vector();
		
			/** Get the total number of column */
			int nCol = rs.getColumnCount();
			Vector result = new Vector();
			Vector row = new Vector();

			// Rows before startIndex are read and skipped. With startIndex 10 and displayRow 5 the
			// loop stops after row 14 and returns rows 10 to 14, counted from zero; columns are
			// numbered from 1.
			for(int nRow=0; rs.next() && (displayRow<0 || nRow<startIndex+displayRow); nRow++)
			{
				if(nRow >= startIndex)
				{
					row = new Vector();
					for(int i = 1;i<=nCol;i++)
					{
						row.addElement(rs.getObject(i));
					}
					result.addElement(row);
				}
			}
			// A failure on close is ignored so that the collected rows are still returned.
			try { rs.close(); } catch (Exception e) {}
			
		return result;
	}
}
