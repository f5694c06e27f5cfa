/*
 * Writes an Image as JPEG through the Jimi library, either to a stream or to a named file. The
 * given quality is passed straight to Jimi's JPEG options. Errors are printed rather than thrown,
 * so callers get no failure signal.
 */
package sellerio.util.internal;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.Image;
import java.awt.image.ImageProducer;
import java.io.OutputStream;

  /**
   * Uses the Jimi classes to create
   * a JPEG from an Image depending on the quality given
   */

public class JPEGJimiEncoder {
  public static void createJPEGImage(Image image, OutputStream out, int quality) {
    try {
      JPGOptions options = new JPGOptions();
      options.setQuality(quality);
      // The writer is chosen by MIME type and is then told to write to the same stream.
      JimiWriter writer = Jimi.createJimiWriter("image/jpg", out);
      writer.setSource(image);
      writer.setOptions(options);
      writer.putImage(out);
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public static void createJPEGImage(Image image, String outputFile, int quality) {
    createJPEGImage(image.getSource(), outputFile, quality);
  }

 public static void createJPEGImage(ImageProducer image, String outputFile, int quality) {
    try {
      // Adds a .jpg extension unless the name already ends in .jpg or .jpeg in any case, so
      // "chart" becomes "chart.jpg".
      if (!outputFile.toLowerCase().endsWith(".jpg") && !outputFile.toLowerCase().endsWith(".jpeg")) {
   	  outputFile += ".jpg";
      }

      JPGOptions options = new JPGOptions();
      options.setQuality(quality);
      JimiWriter writer = Jimi.createJimiWriter(outputFile);
      writer.setSource(image);
      writer.setOptions(options);
      writer.putImage(outputFile);
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
 }

}
