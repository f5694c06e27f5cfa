/*
 * Exports a chart as a single-page PDF through iText, on a page 2 points larger than the chart
 * with a 1-point left and top margin. Translucent charts, charts with highlight overlap areas, and
 * circular charts that are not 2D are rendered to a JPEG and embedded as a picture. All other
 * charts are drawn as vector graphics through iText's Graphics2D, using the chart's font mapping.
 * Exceptions are printed and rethrown.
 */
package sellerio.util.internal;

import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import sellerio.chart.Chart;
import com.lowagie.text.Document;
import com.lowagie.text.Jpeg;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import sellerio.common.util.output.pdf.QbFontMapper;

public class PDFEncoder {
  /**
   * Chart rotation setting saved by compromisePdfGraphics and written back by
   * unCompromisePdfGraphics; it is held per encoder instance.
   */
  private boolean j2DRotateEnabled;

  public void export(Chart c, OutputStream out, int width, int height)
  throws Exception
  {
    try {
      if (c.isTranslucent() || c.hasHighlightOverlapControlArea() ||
          (!c.is2DimChart() && c.isCircularChart())) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        c.draw(g2, new Panel(), width, height);
        g2.dispose();
        // Encoded into memory at quality 99, because the iText Jpeg element is built from the
        // complete byte array.
        ImageEncoder.encode(ImageEncoder.ExportFormat.JPEG, image, bout, 99);

        Jpeg newImg = new Jpeg(bout.toByteArray());
        newImg.setBorderWidth(0);
  
        Rectangle rect = new Rectangle(0, 0,
    	  width+2, height+2);
     	Document docs = new Document(rect,
        	1.0f, 0.0f, 1.0f, 0.0f);
        PdfWriter.getInstance(docs, out);
        docs.open();
        docs.add(newImg);
        docs.close();
      }
      else {
        // Java2D rotation is switched on while the vector version is drawn and restored
        // afterwards. compromisePdfGraphics must run before unCompromisePdfGraphics, which reads
        // the setting saved in j2DRotateEnabled.
        compromisePdfGraphics(c);

        Rectangle rect = new Rectangle(0, 0,
    	  width+2, height+2);
        Document docs = new Document(rect,
    	  1.0f, 0.0f, 1.0f, 0.0f);

        PdfWriter writer =
    		PdfWriter.getInstance(docs, out);
        docs.open();

        PdfContentByte cb = writer.getDirectContent();
        cb.saveState();
        // Identity transform, so chart coordinates map directly onto the page.
        cb.concatCTM(1, 0, 0, 1, 0, 0);
        FontMapper fontMapper = new QbFontMapper(c.getFontMapping());
        Graphics2D g2 = cb.createGraphics(width, height, fontMapper);
        c.draw(g2, new Panel(), width, height);
        g2.dispose();
        cb.restoreState();
        docs.close();

        unCompromisePdfGraphics(c);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  private void compromisePdfGraphics(Chart c) {
    // remember the rotate enabled setting
    j2DRotateEnabled = c.isJ2DRotateEnabled();
    c.setJ2DRotateEnabled(true);
  }  

  private void unCompromisePdfGraphics(Chart c) {
    // restore the remembered rotate enabled setting
    c.setJ2DRotateEnabled(j2DRotateEnabled);
  }


}
