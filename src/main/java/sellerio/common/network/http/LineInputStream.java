package sellerio.common.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads the lines of an HTTP header (ended by CR LF, CR or LF) one byte at a time, so that no byte
 * of the body that follows is consumed.
 */
class LineInputStream
{
	private InputStream m_in;

	LineInputStream (InputStream in)
	{
		m_in = in;
	}

	/**
	 * @return the line without its end, or null at the end of the stream
	 */
	String readLine () throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c = m_in.read();
		// Null only when nothing is left to read; an empty line gives "".
		if (c == -1) return null;
		while (c != -1 && c != '\n' && c != '\r')
		{
			// Each byte becomes one char, as in ISO-8859-1.
			sb.append((char)c);
			c = m_in.read();
		}
		if (c == '\r')
		{
			int next = m_in.read();
			// After a lone CR the next byte starts the next line; it can be put back only when the
			// stream is a PushbackInputStream.
			if (next != '\n' && next != -1 && m_in instanceof PushbackInputStream)
				((PushbackInputStream)m_in).unread(next);
		}
		return sb.toString();
	}
}
