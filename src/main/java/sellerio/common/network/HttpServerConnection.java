package sellerio.common.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import sellerio.common.network.http.HttpRequestHeader;
import sellerio.common.network.http.HttpResponseHeader;
import sellerio.common.network.http.HttpUtil;

public class HttpServerConnection implements IConnection {

	HttpRequestHeader req;
	HttpResponseHeader res;
	Socket sock;
	InputStream in;
	OutputStream out;
	String addr;
	String host;
	boolean bHeaderSent = false;

	public HttpServerConnection(Socket sock, InputStream inputStream)
			throws IOException {
		this.sock = sock;
		this.req = HttpUtil.readHeaders(inputStream);
		this.res = new HttpResponseHeader();
		res.setHeader("Pragma", "no-cache");

		this.in = inputStream;
		this.out = new WrappedOutputStream(sock.getOutputStream());
		addr = sock.getInetAddress().getHostAddress();
		host = sock.getInetAddress().getHostName();
	}

	@Override
	public void setContentLength(int contentLength) {
	}

	public InputStream getInputStream() throws IOException {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return out;
	}

	public void close() throws IOException {
		sock.close();
	}

	public String getPeerAddress() {
		return addr;
	}

	public String getPeerHost() {
		return host;
	}

	private boolean isHeaderSent() {
		return bHeaderSent;
	}

	/**
	 * Every public method checks bHeaderSent first, so the header precedes any body byte even if
	 * the caller only flushes or closes.
	 */
	class WrappedOutputStream extends OutputStream {
		private OutputStream output;

		WrappedOutputStream(OutputStream o) {
			output = o;
		}

		public void write(int b) throws IOException {
			if (!isHeaderSent())
				writeHeaders();
			output.write(b);
		}

		public void write(byte[] b) throws IOException {
			if (!isHeaderSent())
				writeHeaders();
			output.write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (!isHeaderSent())
				writeHeaders();
			output.write(b, off, len);
		}

		public void flush() throws IOException {
			if (!isHeaderSent())
				writeHeaders();
			output.flush();
		}

		public void close() throws IOException {
			if (!isHeaderSent())
				writeHeaders();
			output.close();
		}

		void writeHeaders() throws IOException {
			// write response header to output
			DataOutputStream dout = new DataOutputStream(output);
			dout.writeBytes(res.getHeader());
			// The extra CRLF ends the header block and separates it from the body.
			dout.writeBytes("\r\n");
			dout.flush();
			// Set only after the flush succeeds, so a header write that throws is attempted again
			// on the next call.
			bHeaderSent = true;
		}
	}
}
