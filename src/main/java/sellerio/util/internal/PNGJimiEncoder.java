/*
 * Writes an AWT image as PNG through the Jimi library, either to a caller's OutputStream or to a
 * named file. Both paths turn compressLevel into a PNGOptions compression type with the same
 * branch, so a change to that mapping belongs in both. Exceptions are printed and never rethrown,
 * so callers get no sign of a failed write.
 */
package sellerio.util.internal;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.PNGOptions;

import java.awt.Image;
import java.awt.image.ImageProducer;
import java.io.OutputStream;

public class PNGJimiEncoder {

    /** compressLevel 1, 2, 3 에 따라 PNG 압축 방식을 정한다.
     *  그 외의 값은 1 과 같이 처리한다.
     */
    public static void createPNGImage(Image image, OutputStream out, int compressLevel) {
        try {
            
            PNGOptions pngOptions = new PNGOptions();
            
            // Level 1 sets type 1, level 2 sets type 3 and level 3 sets type 0; any other level,
            // such as 0 or 7, sets type 1.
            if( compressLevel == 1 ) {
                pngOptions.setCompressionType(1);
            }
            else if( compressLevel == 2 ) {
                pngOptions.setCompressionType(3);
            }
            else if( compressLevel == 3 ) {
                pngOptions.setCompressionType(0);
            }
            else {
                pngOptions.setCompressionType(1);
            }
            
            JimiWriter writer = Jimi.createJimiWriter("image/png", out);
            
            writer.setSource(image);
            writer.setOptions(pngOptions);
            writer.putImage(out);
            
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public static void createPNGImage(Image image, String outputFileName, int compressLevel ) {
        // A null image fails here with NullPointerException, before the overload's try block is
        // reached.
        createPNGImage(image.getSource(), outputFileName, compressLevel);
    }
    
    public static void createPNGImage(ImageProducer image, String outputFileName, int compressLevel ) {
        try {

            // The check ignores case: "chart" becomes "chart.png", while "A.PNG" is kept as it is.
            if( outputFileName.toLowerCase().endsWith(".png") == false ) {
                outputFileName = outputFileName + ".png";
            }
            
            PNGOptions pngOptions = new PNGOptions();
            
            if( compressLevel == 1 ) {
                pngOptions.setCompressionType(1);
            }
            else if( compressLevel == 2 ) {
                pngOptions.setCompressionType(3);
            }
            else if( compressLevel == 3 ) {
                pngOptions.setCompressionType(0);
            }
            else {
                pngOptions.setCompressionType(1);
            }

            // Jimi chooses the writer from this name, which by now always ends in .png.
            JimiWriter writer = Jimi.createJimiWriter(outputFileName);

            writer.setSource(image);
            writer.setOptions(pngOptions);
            writer.putImage(outputFileName);
            
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    }
}
