/*
 * Shows a small preview that cycles a ReportLine or ReportGrid through three styles on each click.
 * A click only increments styleIndex and repaints. paintComponent maps styleIndex % 3 to the style
 * codes 1, 2 and 3, which draw single, double and dashed samples. It records that code in
 * lineStyle or gridStyle, and setStyle writes it back to the element. The element therefore gets
 * the style that was last painted.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;

@SuppressWarnings("serial")
public class StyleChooser extends JPanel {

    public static final int INCH = Toolkit.getDefaultToolkit().getScreenResolution();
    ReportMain reportMain;
    ReportElement elt;        

    /**
     * Starts from the element's current style; codes 1 to 3 round-trip through the modulo. For
     * example, style 3 gives 3 % 3 = 0, which paints dashes and records 3 again.
     */
    int styleIndex = 0;
    
    int lineStyle = 0;
    int gridStyle = 0;

    public StyleChooser(ReportMain reportMain, ReportElement elt) {
        this.reportMain = reportMain;
        this.elt = elt;

        if (elt instanceof ReportLine) {
            styleIndex  = ((ReportLine) elt).getLineStyle();
        } else if (elt instanceof ReportGrid) {
            styleIndex = ((ReportGrid) elt).getGridStyle();
        }

        addMouseListener(new Style());

    }

    // each click advances to the next of the three styles
    class Style extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            // The index grows without limit; only its value modulo 3 matters in paintComponent.
            styleIndex++;
            repaint();
        }
    }

    public void paintComponent(Graphics g) {
        // Fills only the clip area white before drawing, so the previous sample inside it is
        // cleared.
        Rectangle drawHere = g.getClipBounds();
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.white);
        g2.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);
        g2.setColor(Color.black);

        if (styleIndex % 3 == 1) {
            g.drawLine(2, 8, 80, 8);
            if (elt instanceof ReportLine) {
                lineStyle = 1;
            } else if (elt instanceof ReportGrid) {
                gridStyle = 1;
            } else {
                // Other element types still get the sample drawn, but no style is recorded.
                return;
            }
        }

        if (styleIndex % 3 == 2) {
            g.drawLine(2, 8, 80, 8);
            g.drawLine(2, 10, 80, 10);
            if (elt instanceof ReportLine) {
                lineStyle = 2;
            } else if (elt instanceof ReportGrid) {
                gridStyle = 2;
            } else {
                return;
            }
        }

        if (styleIndex % 3 == 0) {
            // Draws 3-pixel dashes every 5 pixels, with x starting at 2, 7 and so on up to 77: 16
            // dashes in all.
            for (int j = 2; j <= 80; j += 5) {
                g.drawLine(j, 8, j + 2, 8);
            }
            if (elt instanceof ReportLine) {
                lineStyle = 3;
            } else if (elt instanceof ReportGrid) {
                gridStyle = 3;
            } else {
                return;
            }
        }
    }

    /**
     * Uses the code recorded during painting; if the panel was never painted, lineStyle or
     * gridStyle is still 0 and that is what gets written.
     */
    public void setStyle() {
        if (elt instanceof ReportLine) {
            ((ReportLine) elt).setLineStyle(lineStyle);
        } else if (elt instanceof ReportGrid) {
            ((ReportGrid)elt).setGridStyle(gridStyle);
        }
    }
}
