/*
 * A two-way connection to the server: the client sets its request's length, writes the request,
 * then reads the reply.
 */
package sellerio.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IConnection {
	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

	public void close() throws IOException;

	public String getPeerAddress();

	public String getPeerHost();

	public void setContentLength(int contentLength);
}
