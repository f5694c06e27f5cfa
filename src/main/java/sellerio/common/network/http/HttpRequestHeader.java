/*
 * Holds an HTTP request line (method, URI, version) plus the headers inherited from HttpHeader,
 * and reads query parameters from the URI. The string constructor splits the request line on
 * spaces, and getHeader writes it back with CRLF followed by the headers. Parameters are parsed on
 * the first lookup and kept in a multi-value HashTable.
 */
package sellerio.common.network.http;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class HttpRequestHeader extends HttpHeader
{
	private String m_method;
	private String m_uri;
	private HashTable m_params;
	
	public HttpRequestHeader ()
	{
	}
	
	/**
	 * Missing tokens leave their fields null, and tokens after the third are ignored.
	 */
	public HttpRequestHeader (String line)
	{
		StringTokenizer st = new StringTokenizer(line, " ");
		
		if (st.hasMoreTokens())
		{
			m_method = st.nextToken();
		}
				
		if (st.hasMoreTokens())
		{
			m_uri = st.nextToken();
		}
		
		if (st.hasMoreTokens())
		{
			m_version = st.nextToken();
		}
	}
	
	public void setMethod (String method)
	{
		m_method = method;
	}
	
	public String getMethod ()
	{
		return m_method;
	}
	
	public void setURI (String uri)
	{
		m_uri = uri;
	}

	public String getURI ()
	{
		return m_uri;
	}

	public String getHeader()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_method).append(" ").append(m_uri).append(" ");
		sb.append(m_version).append("\r\n");	
		appendHeaders(sb);
		return sb.toString();
	}
	
	private HashTable getParameters()
	{
		if (m_params == null)
		{
			m_params = parseParams();
		}
		return m_params;
	}
	
	public String getParameter (String key)
	{
		// When a key repeats, this returns the last value given for it.
		return (String)getParameters().get(key);
	}
	
	public Enumeration getParameterNames ()
	{
		return getParameters().keys();
	}
	
	public Enumeration getParameterValues (String key)
	{
		return getParameters().values(key);
	}

	public int countParameterValues (String key)
	{
		return getParameters().count(key);
	}
	
	private void parseParams (HashTable hash, String params)
	{
		StringTokenizer st = new StringTokenizer(params, "&");
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			int j = token.indexOf('=');
			// Pairs without '=' are dropped; for "a=1=2" the split is at the first '=', giving key
			// a and value 1=2.
			if (j >= 0)
			{				
				// Repeated keys accumulate, so getParameterValues and countParameterValues see
				// every occurrence.
				hash.add(urlDecode(token.substring(0, j)), urlDecode(token.substring(j + 1)));
			}
		}		
	}

	public HashTable parseParams ()
	{
		HashTable hash = new HashTable();
		// Needs m_uri to be set; only the text after the first '?' is parsed, and a URI without
		// '?' yields an empty table.
		int i = m_uri.indexOf('?');
		if (i >= 0)
		{
			String pString = m_uri.substring(i + 1);
			parseParams(hash, pString);
		}
		return hash;
	}
	
	public static void main (String arg[])
	{
		HttpRequestHeader req = new HttpRequestHeader ("GET /socket?action=req&uid=12344555 HTTP/1.1");
		System.out.println(req.getMethod());
		System.out.println(req.getURI());
		System.out.println(req.getVersion());
		System.out.println(req.getParameter("action"));
		System.out.println(req.getParameter("uid"));
	}

}
