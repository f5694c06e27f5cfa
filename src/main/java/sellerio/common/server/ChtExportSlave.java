/*
 * Handles a request to render a chart in a server-side format. It loads a Chart object from the
 * client stream, takes a user slot, checks the peer and encodes the chart as Flash, SVG, PDF or
 * Excel under the requested name with the matching extension. The user counter is raised only
 * after the chart has loaded, and counted records this so that cleanup lowers the counter only
 * when it was raised. Each outcome sends a numeric status and message to the client before the
 * connection is closed and the result is logged.
 */
package sellerio.common.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import sellerio.chart.Chart;
import sellerio.chart.LoadChart;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.IOUtil;
import sellerio.util.internal.ExcelEncoder;
import sellerio.util.internal.FlashEncoder;
import sellerio.util.internal.PDFEncoder;
import sellerio.util.internal.SVGEncoder;

public class ChtExportSlave {
  MessageThread messageThread;
  Server server;
  IConnection client_socket;
  String outputfile;
  Chart chart;
  /**
   * Set only after userCounter(true) has succeeded; cleanup checks it before lowering the counter.
   */
  private boolean counted;

  public ChtExportSlave(MessageThread messageThread, Server server, IConnection soc) {
    this.messageThread = messageThread;
    this.server = server;
    client_socket = soc;
  }

  public void run() {
	outputfile = messageThread.outfile;
    try {
      server.writeLog(getHeader() + "start...\n");
      DataInputStream instream = 
          new DataInputStream(
              new BufferedInputStream(client_socket.getInputStream()));
      // The chart is read straight from the buffered stream, and the Flash frame count and rate
      // are then copied onto it from the request.
      chart = new LoadChart().load(IOUtil.getOffScreenComponent(), instream, false, null, true);
      chart.flashFrameCount = messageThread.flashFrameCount;
      chart.flashFrameRate = messageThread.flashFrameRate;
      
    } catch (IOException ex) {
      cleanup (3, "Fail to read data " + ex.toString() + "\n");
      return;
    } catch (Exception ex) {
      cleanup (-2, ex.toString() + "\n");
      return;
    } catch (OutOfMemoryError err) {
      err.printStackTrace();
      cleanup (2, err.toString() + "\n");
      return;
    } catch (Error err) {
      err.printStackTrace();
      cleanup (-1, err.toString() + "\n");
      return;
    }
    // When the server refuses another user, the client gets code 4 and the connection is closed
    // without cleanup, so nothing is logged and the counter is left untouched.
    if (!server.userCounter(true)) {
      acknowledge (4, "");
      sellerio.common.util.internal.CloseUtils.close (client_socket);
      return;
    }
    counted = true;
    try {
      // Any reply other than "OK" from the user check ends the request with code 5 and that reply
      // as the message.
      String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), 29203);
      if (!mess.equals("OK")) {
        cleanup (5, mess);
        return;
      }
    } catch (Exception ex) {
      cleanup (5, ex.toString());
      return;
    }

    // '|' becomes ':' and backslashes become slashes; for example "C|\\out\\pie" turns into
    // "C:/out/pie" before the format extension is added.
    outputfile = messageThread.outfile.replace('|', ':');
    outputfile = outputfile.replace('\\', '/');
    if (!messageThread.absolutePath) 
    	outputfile = server.getPath (outputfile);

    FileOutputStream out = null;
    try {
    	// format 15: Flash, 14: SVG, 13: PDF, 18: Excel
    	if (messageThread.format == 15) {
	      outputfile = outputfile + ".swf"; 
	      out = new FileOutputStream(server.getPath(outputfile));
	      FlashEncoder.encode (chart, out, messageThread.width, messageThread.height, IOUtil.getOffScreenComponent());
	    } else if (messageThread.format == 14) {
	      outputfile = outputfile + ".svg"; 
	      out = new FileOutputStream(server.getPath(outputfile));
	      SVGEncoder.encode (chart, out, messageThread.width, messageThread.height, IOUtil.getOffScreenComponent());
	    } else if (messageThread.format == 13) {
	      outputfile = outputfile + ".pdf"; 
	      try {
	        // The PDF branch closes its own stream and rethrows after printing the trace, so the
	        // outer handler reports code 3.
	        out = new FileOutputStream(server.getPath(outputfile)); 
	        new PDFEncoder().export (chart, out, messageThread.width, messageThread.height);
	        out.close();
	      } catch (Exception ex) {
	        ex.printStackTrace();
	        throw ex;
	      } finally {
	        CloseUtils.close(out);
	      }
	    } else if (messageThread.format == 18) {
          // For any format code not handled here, no file is written and the request still ends
          // with code 0.
          outputfile = outputfile + ".xls";
          try {
            out = new FileOutputStream (server.getPath(outputfile));
            new ExcelEncoder().export (chart, out, messageThread.width, messageThread.height);
          } catch (Exception e) {
            e.printStackTrace();
            throw e;
          }
        }
    } catch (Exception ex) {
      String mess = ex.getMessage ();
      cleanup (3, "Failed to write to file " + outputfile + (".\n") + mess + "\n");
      return;
    } catch (Error err) {
      String mess = err.toString(); 
      cleanup (3, "Failed to write to file " + outputfile + (".\n") + mess + "\n");
      return;
    } finally {
      CloseUtils.close(out); 
    }
    cleanup (0, "Finish.\n");
  }

  /**
   * The acknowledgement is sent before the socket is closed, and the counter is lowered only when
   * this request was counted.
   */
  void cleanup(int code, String err) {
    acknowledge(code, err);
    sellerio.common.util.internal.CloseUtils.close (client_socket);
    server.writeLog(getHeader() + 
                             err, (code != 0));
    if (counted) server.userCounter(false);
  }

  /**
   * The data stream wraps the socket's output, so closing it in finally also closes that output
   * stream.
   */
  void acknowledge(int code, String s) {
	DataOutputStream dout2 = null;
	try {
		dout2 = new DataOutputStream(client_socket.getOutputStream());
		dout2.writeInt(code);
		sellerio.util.internal.IOUtil.writeString(dout2, s);
	} catch (Exception ex) {
		server.writeLog(getHeader() + "Fail to Acknowledge client " + ex.toString(), 
				true);   		
	} finally {
		CloseUtils.close(dout2);
	}
  }

  /**
   * Log entries start with the current time, the peer host (or "Unknown") and the output path as
   * it stood when the entry was made.
   */
  String getHeader() {
    return "[" + (new Date()).toString() + " from " + 
           (client_socket != null ? client_socket.getPeerHost() : "Unknown") + "]\n" +
           "Output : " + outputfile + " -- ";
  }

}
