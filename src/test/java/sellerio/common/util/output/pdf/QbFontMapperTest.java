/*
 * Draws text, a line and a rectangle through the Graphics2D that the PDF library's content byte
 * creates with a QbFontMapper, then adds a JPEG image. The resulting PDF is read back to check
 * that it has one page and that the drawn string can be extracted as text.
 */
package sellerio.common.util.output.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Jpeg;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Job 4: a page with text, lines and an image written to PDF as PDFEncoder and the report
 * exporter do (the content byte's Graphics2D with the QbFontMapper, and a Jpeg), read back.
 */
class QbFontMapperTest {

    @Test
    void pageWithTextLinesAndImageReadsBackAsPdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The page is 402 by 302 points with margins of 1 on the left and the top; the graphics
        // area below is 400 by 300.
        Document doc = new Document(new Rectangle(0, 0, 402, 302), 1.0f, 0.0f, 1.0f, 0.0f);
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        doc.open();
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState bracket the identity transform and the drawing, so the page
        // state is as before when the image is added.
        cb.saveState();
        cb.concatCTM(1, 0, 0, 1, 0, 0);
        Graphics2D g2 = cb.createGraphics(400, 300, new QbFontMapper(new Hashtable()));
        g2.setFont(new Font("Dialog", Font.PLAIN, 14));
        g2.setColor(Color.black);
        g2.drawString("Quarterly sales", 20, 30);
        g2.drawLine(20, 40, 380, 40);
        g2.drawRect(20, 60, 100, 50);
        // Disposing ends the graphics and writes its drawing into the content stream; it has to
        // happen before the state is restored.
        g2.dispose();
        cb.restoreState();

        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", jpeg);
        // A blank 40 by 20 image encoded as JPEG bytes, added without a border as a flowing
        // element of the document.
        Jpeg img = new Jpeg(jpeg.toByteArray());
        img.setBorderWidth(0);
        doc.add(img);
        doc.close();

        PdfReader reader = new PdfReader(out.toByteArray());
        assertEquals(1, reader.getNumberOfPages());
        // The string is found only if it was written as PDF text with a mapped font, not drawn as
        // shapes.
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Quarterly sales"));
    }
}
