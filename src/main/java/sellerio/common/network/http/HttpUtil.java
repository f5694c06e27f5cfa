/*
 * Reads an HTTP request head: the first line becomes the request line and each later line, up to a
 * blank line or end of stream, is added as a header, echoed to stdout when the logHTTP system
 * property is set.
 */
package sellerio.common.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class HttpUtil
{
	public static boolean logHeaders = System.getProperties().get("logHTTP") != null;
	
	public static HttpRequestHeader readHeaders(InputStream in) throws IOException
	{
		if (!(in instanceof PushbackInputStream)) in = new PushbackInputStream(in);
		LineInputStream m_ls = new LineInputStream(in);
		String line = m_ls.readLine();
		HttpRequestHeader req = new HttpRequestHeader(line);
		if (logHeaders)
		{
			System.out.println(line);
		}
		while ( (line = m_ls.readLine()) != null && line.trim().length() > 0)			
		{
			if (logHeaders)
			{
				System.out.println("header: " + line);
			}
			req.addHeader(line);
		}
		return req;
	}
}
