/*
 * Produces a barcode image file, either by drawing it locally through BarcodeUtil or by sending a
 * request to a server over an IConnection. export() takes the local path only when
 * ServerMessage.useServer is false and isLoadBalancer is true. Otherwise it serializes the
 * constructor fields into one request and treats a reply code of 0 as success. A failure on either
 * path returns false instead of throwing.
 */
package sellerio.common.util.internal;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.reportdesigner.util.internal.BarcodeUtil;

public class ExportBarcode {

  String filename = null;
  String codeText = null;
  int barType = 0;
  int width;
  int height;
  int leftMargin;
  Font font;
  Color bgColor;
  Color fColor;

  public ExportBarcode(String fileName, String codeText, int barType, int width,
          int height,
          int leftMargin,
          Font font, Color bgColor, Color fColor) {
    // Backslashes become forward slashes, so paths are sent with '/' separators; a null fileName
    // throws NullPointerException.
    this.filename = fileName.replace('\\', '/');
    this.codeText = codeText;
    this.barType = barType;
    this.width = width;
    this.height = height;
    this.leftMargin = leftMargin;
    this.font = font;
    this.bgColor = bgColor;
    this.fColor = fColor;
  }

  public boolean export() {

        // In load-balancer mode without a server the image is drawn locally; failures are printed
        // and reported as failure.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
            try {
                BarcodeUtil.getBarCodeImage(codeText, barType, width, height, filename, font, bgColor, fColor);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }
        IConnection socket = null;
        try {
            socket = ServerMessage.createConnection();
            // The whole request is buffered in memory first, so that its exact length can be set
            // on the connection before any bytes are written.
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
            DataOutputStream out = new DataOutputStream(bstream);

            // Request code, followed by fields that the server must read in this same order and
            // encoding.
            out.writeShort(28929);

            out.writeBoolean(false);

            IOUtil.writeString(out, filename);

            IOUtil.writeString(out, codeText);

            out.writeInt(barType);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(leftMargin);

            IOUtil.writeFont(out, font);

            IOUtil.writeColor(out, bgColor);
            IOUtil.writeColor(out, fColor);

            byte array[] = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();

            // read return value
            DataInputStream din = new DataInputStream(socket.getInputStream());
            // The reply is a single int; 0 means success and any other code means failure.
            int code = din.readInt();
            socket.close();
            switch (code) {
                case 0: {
                    return true;
                }
                default:
                    return false;
            }
        } catch (Exception ex) {
            try {
                // Close errors are ignored, including the case where createConnection failed and
                // socket is still null.
                socket.close();
            } catch (Exception e) {
            }

            return false;
        }
  }
}
