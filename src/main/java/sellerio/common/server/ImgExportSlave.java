/*
 * Takes a grid of packed int pixels sent by a connected client, checks the user limit and access,
 * and writes the image to a file. JPEG and PNG go through ImageEncoder, GIF through GifEncoder87a,
 * and any other format through either a native exporter or an external service. run drives the
 * whole job: it reads the pixels, takes a user slot, resolves the output path, then encodes the
 * image. Every finishing path except the user-limit refusal ends in cleanup, which replies to the
 * client, closes the socket, logs the outcome and frees the slot. The MessageThread supplies the
 * width, height, format, quality and requested file name.
 */
package sellerio.common.server;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import sellerio.chart.ExportChart;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.util.gif.GifEncoder87a;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.ImageEncoder;

public class ImgExportSlave
{
	MessageThread	messageThread;
	Server			server;
	IConnection		client_socket;
	String			outputfile;
	/**
	 * Set only after userCounter(true) succeeds, so cleanup gives a slot back only when one was
	 * taken.
	 */
	boolean			counted;

	public ImgExportSlave(MessageThread messageThread, Server server, IConnection socket)
	{
		this.messageThread = messageThread;
		this.server = server;
		client_socket = socket;
	}

	public void run()
	{
		// Assigned before any reading so that getHeader can show the requested name if the read
		// fails; it is replaced later by the resolved path.
		outputfile = messageThread.outfile;
		DataInputStream instream;
		int[] buffer;
		try
		{
			server.writeLog(getHeader() + "start...\n");
			instream = new DataInputStream(new BufferedInputStream(client_socket.getInputStream()));
			// A 200x100 image gives size 20000, so 20000 ints (80000 bytes) are read. If the
			// stream ends early, readInt throws, and run replies with code 3.
			int size = messageThread.width * messageThread.height;
			buffer = new int[size];
			int i = 0;
			while (i < size)
			{
				buffer[i++] = instream.readInt();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			cleanup(3, "Server failed to read data :" + ex.toString() + "\n");
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			cleanup(-2, ex.toString() + "\n");
			return;
		}
		catch (OutOfMemoryError err)
		{
			err.printStackTrace();
			cleanup(2, err.toString() + "\n");
			return;
		}
		catch (Error err)
		{
			err.printStackTrace();
			cleanup(-1, err.toString() + "\n");
			return;
		}

		// The pixels are already read at this point. A refusal replies with code 4 and closes the
		// socket directly rather than through cleanup, so nothing is logged and no slot is given
		// back.
		if (!server.userCounter(true))
		{
			acknowledge(4, ""); // max user reached
			try
			{
				client_socket.close();
			}
			catch (IOException e)
			{}
			return;
		}

		counted = true;
		try
		{
			// Only the exact string "OK" passes; any other text is sent back to the client as the
			// message for code 5.
			String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), 29203);
			if (!mess.equals("OK"))
			{
				cleanup(5, mess);
				return;
			}
		}
		catch (Exception ex)
		{
			cleanup(5, ex.toString());
			return;
		}

		// For example, "C|\out\chart" becomes "C:/out/chart".
		outputfile = messageThread.outfile.replace('|', ':');
		outputfile = outputfile.replace('\\', '/');

		if (!messageThread.absolutePath)
		{
			if (messageThread.usedURL)
				outputfile = server.urlPath + "/" + outputfile;
			else
				outputfile = server.getPath(outputfile);
		}

		try
		{
			// The base passed here is urlPath only when the name was placed under urlPath just
			// above; otherwise it is empty. File extensions are added only after this step.
			outputfile = server.getPathInside(outputfile, messageThread.usedURL && !messageThread.absolutePath ? server.urlPath : "");
			// Format 3 is JPEG, 4 is PNG and 5 is GIF; any other value goes to the native or
			// service exporter.
			boolean isJpeg = messageThread.format == 3;
			boolean isPng = messageThread.format == 4;

			if (isJpeg || isPng)
			{
				ImageProducer source = new MemoryImageSource(messageThread.width, messageThread.height, buffer, 0, messageThread.width);
				// Without Java2D, JPEG and PNG cannot be written, so the client gets code 3 with a
				// classpath hint.
				if (IOUtil.isJava2D())
				{
					outputfile = outputfile + (isJpeg ? ".jpg" : ".png");
					ImageEncoder.ExportFormat exportFormat = isJpeg ? ImageEncoder.ExportFormat.JPEG : ImageEncoder.ExportFormat.PNG;
					FileOutputStream out = null;
					try
					{
						out = new FileOutputStream(server.getPath(outputfile));
						Image image = Toolkit.getDefaultToolkit().createImage(source);
						ImageEncoder.encode(exportFormat, image, out, messageThread.quality);
					}
					finally
					{
						CloseUtils.close(out);
					}
				}
				else
				{
					String mess = "Please include ExportLib.jar file in your classpath";
					cleanup(3, "Failed to write to file " + outputfile + ".\n" + mess + "\n");
					return;
				}
			}
			else if (messageThread.format == 5)
			{
				outputfile = outputfile + ".gif";
				FileOutputStream out = new FileOutputStream(server.getPath(outputfile));
				try
				{
					new GifEncoder87a(buffer, messageThread.width, messageThread.height).write(out);
				}
				finally
				{
					CloseUtils.close(out);
				}
			}
			else
			{
				if (server.service)
					sendDataToService(messageThread.format, buffer, messageThread.width, messageThread.height, outputfile,
							messageThread.quality);
				else
					ExportChart.nativeExport(messageThread.format, buffer, messageThread.width,
							messageThread.height, server.getPath(outputfile), messageThread.quality);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			String mess = ex.toString();
			cleanup(3, "Failed to write to file " + outputfile + ".\n" + mess + "\n");
			return;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			String mess = ex.toString();
			cleanup(-2, "Failed to write to file " + outputfile + ".\n" + mess + "\n");
			return;
		}
		catch (OutOfMemoryError err)
		{
			String mess = err.toString();
			cleanup(2, "Failed to write to file " + outputfile + ".\n" + mess + "\n");
			err.printStackTrace();
			return;
		}
		catch (Error err)
		{
			String mess = err.toString();
			cleanup(-1, "Failed to write to file " + outputfile + ".\n" + mess + "\n");
			err.printStackTrace();
			return;
		}

		cleanup(0, "Finish.\n");
	}

	/**
	 * The reply must be sent before the socket is closed, because it travels over that socket. The
	 * log entry is marked as an error for any nonzero code.
	 */
	void cleanup(int code, String err)
	{
		acknowledge(code, err);
		try
		{
			client_socket.close();
		}
		catch (Exception e)
		{}
		server.writeLog(getHeader() + err, code != 0);
		if (counted)
			server.userCounter(false);
	}

	/**
	 * The reply is an int code followed by a string. A failure here is only logged, so the caller
	 * carries on.
	 */
	void acknowledge(int code, String s)
	{
		DataOutputStream dout2 = null;
		try
		{
			dout2 = new DataOutputStream(client_socket.getOutputStream());
			dout2.writeInt(code);
			IOUtil.writeString(dout2, s);
			dout2.close();
		}
		catch (Exception ex)
		{
			server.writeLog(getHeader() + "Fail to Acknowledge client " + ex.toString(), true);
		}
		finally
		{
			CloseUtils.close(dout2);
		}
	}

	String getHeader()
	{
		return "[" + new Date().toString()
				+ " from "
				+ (client_socket != null ? client_socket.getPeerHost() : "Unknown")
				+ "]\n" + "Output : " + outputfile
				+ " -- ";
	}

	/**
	 * Writes a request to standard output and waits for the service to connect back to a newly
	 * opened local port. The request is the marker "Service_EXPORTIMG", a short equal to the
	 * header length plus 3, the header, and then every pixel as an int. Width, height and quality
	 * are narrowed to shorts.
	 */
	void sendDataToService(int format, int[] buffer, int width, int height, String filename, int quality) throws Exception
	{
		Socket client_socket2 = null;
		ServerSocket socket2 = new ServerSocket(0);
		filename = filename.replace('/', '\\');
		int portno = socket2.getLocalPort();
		try
		{
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(100);
			DataOutputStream dout3 = new DataOutputStream(bstream);
			dout3.writeInt(portno);
			dout3.writeByte((byte) format);
			dout3.writeShort((short) width);
			dout3.writeShort((short) height);
			dout3.writeShort((short) quality);
			filename = filename.replace('/', '\\');
			Server.writeString(dout3, filename);
			DataOutputStream dout2 = new DataOutputStream(System.out);
			dout2.writeBytes("Service_EXPORTIMG");
			byte[] barray = bstream.toByteArray();
			dout2.writeShort(barray.length + 3);
			dout2.write(barray);
			int size = width * height;
			for (int i = 0; i < size; i++)
			{
				dout2.writeInt(buffer[i]);
			}
			dout2.flush();
			// Blocks until the service connects. On any failure both sockets are closed and the
			// exception is passed to run, which turns it into a failure code.
			client_socket2 = socket2.accept();
		}
		catch (Exception ex)
		{
			CloseUtils.close(client_socket2);
			CloseUtils.close(socket2);
			throw ex;
		}

		try
		{
			DataInputStream din = new DataInputStream(client_socket2.getInputStream());
			// A first byte of 'e' means the service failed. Up to 100 further bytes are read, and
			// all but the last two become the IOException message.
			if (din.readByte() == (byte) 'e')
			{
				byte[] b = new byte[100];
				int len = din.read(b);
				throw new IOException(new String(b, 0, len - 2));
			}
			din.close();
			client_socket2.close();
			socket2.close();
		}
		catch (Exception ex)
		{
			try
			{
				client_socket2.close();
				socket2.close();
			}
			catch (Exception e)
			{}
			throw ex;
		}
	}
}
