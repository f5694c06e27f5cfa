/*
 * Stores HTTP header fields under a trimmed, lower-cased name, so lookups ignore case and
 * surrounding spaces, while each stored Pair keeps the name as given and the trimmed value. Raw
 * "Name: value" lines enter through addHeader(String). appendHeaders writes every stored pair back
 * as "name: value" lines ending in CRLF, keeping each name's original spelling. Static helpers
 * convert strings to and from URL form and to numeric character references.
 */
package sellerio.common.network.http;

import java.util.Enumeration;

public abstract class HttpHeader
{
	protected HashTable m_headers = new HashTable();
	protected String m_version = "HTTP/1.0";
	
	abstract String getHeader ();
	
	public void setVersion (String version)
	{
		m_version = version;
	}

	public String getVersion ()
	{
		return m_version;
	}
	
	/**
	 * Returns -1 when Content-Length is absent; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getContentLength()
	{
		String len = getHeader("Content-Length");
		
		if (len != null)
		{
			return Integer.parseInt(len);
		}
		else return -1;
	}
	
	/**
	 * Splits at the first colon only, so "Host: a:80" gives key "Host" and value " a:80", which is
	 * trimmed later; a line with no colon is ignored.
	 */
	public void addHeader (String line)
	{
		int i = line.indexOf(':');
		if (i >= 0)
		{
			String key = line.substring(0, i);
			String values = line.substring(i + 1);
			addHeader(key, values);
		}
	}
	
	public void setHeader (String key, String value)
	{
		String k = normalize(key);
		m_headers.put(k, new Pair(key, value.trim()));
	}

	public void addHeader (String key, String value)
	{
		String k = normalize(key);
		m_headers.add(k, new Pair(key, value.trim()));
	}
	
	/**
	 * Gives the second element of the pair the table returns for the normalized key, or null when
	 * there is none.
	 */
	public String getHeader (String key)
	{
		
		Pair p = (Pair)m_headers.get(normalize(key));
		if (p != null) return (String)p.second;
		return null;
	}
	
	public int countHeader(String key)
	{
		return m_headers.count(normalize(key));
	}
	
	public Enumeration getHeaderValues (String key)
	{
		return new HeaderValueEnum(m_headers.values(normalize(key)));
	}

	public boolean containsHeader (String key)
	{
		return (m_headers.count(normalize(key)) > 0);
	}
	
	public Enumeration getHeaderNames ()
	{
		return new HeaderKeyEnum(m_headers.keys());
	}
	

	void appendHeaders (StringBuffer sb)
	{
		Enumeration enum1 = m_headers.keys();
		while (enum1.hasMoreElements())
		{
			Enumeration values = m_headers.values(enum1.nextElement());
			while (values.hasMoreElements())
			{
				Pair p = (Pair)values.nextElement();
				String key = (String)p.first;
				String value = (String)p.second;
				sb.append(key).append(": ").append(value).append("\r\n");
			}
		}
	}
	
	class HeaderKeyEnum implements Enumeration
	{
		Enumeration e;
		
		HeaderKeyEnum(Enumeration e)
		{
			this.e = e;
		}
		
		public boolean hasMoreElements()
		{
			return e.hasMoreElements();
		}
		
		public Object nextElement()
		{
			// Each name comes from the stored pair's first element, so it keeps the caller's
			// spelling rather than the lower-cased key.
			return ((Pair)m_headers.get(e.nextElement())).first;
		}
	}

	class HeaderValueEnum implements Enumeration
	{
		Enumeration e;
		
		HeaderValueEnum(Enumeration e)
		{
			this.e = e;
		}
		
		public boolean hasMoreElements()
		{
			return e.hasMoreElements();
		}
		
		public Object nextElement()
		{
			return ((Pair)e.nextElement()).second;
		}
	}
	
	/**
	 * Example: "  Content-Type " becomes "content-type".
	 */
	private static final String normalize (String key)
	{
		return key.trim().toLowerCase();
	}
	
	/**
	 * Any character other than letters, '_', '-', '@' and '.' becomes '%' plus lowercase hex, so
	 * '/' (47) gives "%2f" and the digit '1' gives "%31".
	 */
	public static String urlEncode(String decoded)
	{
		int pos = 0, len = decoded.length();
		char c;
		StringBuffer result = new StringBuffer(len);
		result.setLength(0);
		while (pos < len)
		{
			c = decoded.charAt(pos);
			
			if (c == ' ')
			{
				result.append('+');
			}
			else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '@' || c == '.')
			{
				result.append(c);
			}
			else
			{
				result.append ("%" + Integer.toString(c, 16));
			}
			pos++;
		}
		return result.toString();
	}
	
	/**
	 * Other characters become "&#" plus their decimal code, so a space gives "&#32".
	 */
	public static String escape (String decoded)
	{
		int pos = 0, len = decoded.length();
		char c;
		StringBuffer result = new StringBuffer(len);
		result.setLength(0);
		while (pos < len)
		{
			c = decoded.charAt(pos);
			
			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '@' || c == '.')
			{
				result.append(c);
			}
			else
			{
				result.append ("&#").append(Integer.toString(c));
			}
			pos++;
		}
		return result.toString();
	}

	public static String urlDecode (String encoded)
	{
		int pos = 0, len = encoded.length();
		char c;
		StringBuffer result = new StringBuffer(len);
		result.setLength(0);
		while (pos < len)
		{
			c = encoded.charAt(pos);
			
			if (c == '+')
			{
				result.append(' ');
			}
			else if (c == '%')
			{
				// "%%" yields one '%'.
				if (encoded.charAt(pos+1) == '%')
				{
					result.append('%');
					// skip the second '%' of the escaped pair
					pos++;
				}
				else
				{
					// Moving pos ahead by two makes substring(pos-1, pos+1) the two hex digits
					// after '%', so "%2F" gives '/'. If those digits are not valid hex, nothing is
					// appended for the three characters.
					pos += 2;
					try
					{
						c = (char)Integer.parseInt(encoded.substring(pos-1, pos+1), 16);
						result.append(c);
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
			else
			{
				result.append(c);
			}
			pos++;
		}
		return result.toString();
	}
}
