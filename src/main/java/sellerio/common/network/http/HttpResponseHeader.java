/*
 * Holds an HTTP status line, defaulting to code 200 and reason OK, plus inherited headers, and
 * serializes it back followed by the headers.
 */
package sellerio.common.network.http;

import java.util.StringTokenizer;

public class HttpResponseHeader extends HttpHeader
{
	private String m_reason = "OK";
	private int m_code = 200;
	
	public HttpResponseHeader ()
	{
	}
	
	public HttpResponseHeader (String statusLine)
	{
		if (statusLine != null)
		{
			StringTokenizer st = new StringTokenizer(statusLine, " ");

			if (st.hasMoreTokens())
			{
				m_version = st.nextToken();
			}
					
			if (st.hasMoreTokens())
			{
				m_code = Integer.parseInt(st.nextToken());
			}
			
			if (st.hasMoreTokens())
			{
				// Because the line is split on spaces, only the first word of the reason is kept:
				// "HTTP/1.1 404 Not Found" gives reason Not.
				m_reason = st.nextToken();
			}
		}
	}

	public int getResponseCode ()
	{
		return m_code;
	}
	
	public void setResponseCode (int code)
	{
		m_code = code;
	}
	
	public String getReason ()
	{
		return m_reason;
	}
	
	public void setReason (String reason)
	{
		m_reason = reason;
	}
	
	public String getHeader()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_version).append(" ").append(m_code).append(" ");
		sb.append(m_reason).append("\r\n");	
		appendHeaders(sb);
		return sb.toString();
	}

}
