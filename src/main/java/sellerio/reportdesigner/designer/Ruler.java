/*
 * Draws a 19-pixel ruler strip along one edge of the report design area, in inches or centimetres,
 * and lets the user move or resize the selected report element, move guidelines, or set a group
 * width by dragging markers on it. Each instance is either horizontal or vertical, and the
 * constructor wires in the matching inner mouse adapter. Both adapters keep all their state in the
 * outer fields: edges, anchor, mode flags and guideline index. Other designer code places the
 * markers through repaintXRuler, repaintYRuler and the guideline add and update methods, and
 * paintComponent renders them. A gesture runs press, drags, then release or exit: the press sets
 * dragOp or resizeOp, drags move only the ruler markers, and release snaps the result and passes
 * it to reportMain.selectedPanel through mouseReleasedFromRuler.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.designer.adapter.NormalAdapter;
import sellerio.reportdesigner.report.crosstab.CrossTabHelper;

public class Ruler extends JPanel 
{
    private static final Logger LOGGER = Logger.getLogger(Ruler.class.getName());
    /**
     * Screen resolution in dots per inch from the AWT toolkit; only the metric tick spacing in
     * paintComponent reads it, while inch ticks are placed through QbUtil.toPixel.
     */
    public static final int INCH = Toolkit.getDefaultToolkit().getScreenResolution();
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Thickness in pixels of the strip: the height of a horizontal ruler and the width of a
     * vertical one. Ticks grow from SIZE - 1 toward the labels, and the selection band spans the
     * full thickness.
     */
    public static final int SIZE = 19;

    /**
     * Holds HORIZONTAL or VERTICAL; the constructor and paintComponent treat any value other than
     * HORIZONTAL as vertical.
     */
    public int orientation;
    public boolean isMetric;
    ReportMain reportMain;
    
    protected int xL = 0; // left shade of the x ruler
    protected int xR = 0; // right shade of the x ruler
    protected int yU = 0; // upper shade of the y ruler
    protected int yD = 0; // lower shade of the y ruler
    /**
     * Mouse position at the last press or drag event (x0 on the horizontal ruler, y0 on the
     * vertical). Each drag measures its delta from it and then replaces it, so the deltas add up
     * to the total mouse travel.
     */
    protected int x0 = 0;
    protected int y0 = 0;
    
    /**
     * Gesture mode set by mousePressed: dragOp moves the band or a guideline, resizeOp moves the
     * far edge; release and exit clear both. groupSetWidthOp is set only by groupSetWidth and
     * sends the horizontal release down the group-width path.
     */
    protected boolean dragOp = false;
    protected boolean resizeOp = false;
    protected boolean groupSetWidthOp = false;

    /**
     * Group extent in report units, derived from pixels by dividing by QbUtil.toPixel(1.0).
     * setOrigin fills xLeft and xRight, and the horizontal release recomputes xRight and
     * groupWidth = xRight - xLeft.
     */
    public double xLeft = 0, xRight = 0, groupWidth = 0;

    /**
     * Selection markers: current is the arrow at the left or top edge, next the arrow at the right
     * or bottom edge, and shade the band between them. They are null when nothing is shown, and
     * presses on the band are ignored unless all three are set.
     */
    protected Polygon current = null;
    protected Polygon next = null;
    protected Rectangle shade = null;

    /**
     * Guideline arrow polygons. An entry's index is also passed to report.getVGuideLine or
     * getHGuideLine, so the order must match the report's guideline vectors. ygl may hold null
     * entries for guidelines whose panel was not found.
     */
    protected Vector xgl;
    protected Vector ygl;
    /**
     * Index of the guideline checked last by a press; the press loop writes it for every polygon
     * it tests, so it only names the hit guideline while guideLineSelected is true.
     */
    int idx;
    boolean guideLineSelected = false;

    public Ruler(int orientation, boolean isMetric, ReportMain reportMain) 
    {
        this.orientation = orientation;
        this.isMetric = isMetric;
        this.reportMain = reportMain;
        if (orientation == HORIZONTAL) 
        {
            // Reuses the guideline vector of the ruler already installed in reportMain's ruler
            // panel, so a rebuilt ruler keeps its arrows. The reference is assigned, so both
            // rulers share one Vector. A null link anywhere in the chain throws a
            // NullPointerException, which is logged at FINEST and leaves the vector null.
            try 
            {
                if (reportMain.designPanel.rulerPanel.xRuler != null) 
                {
                    xgl = reportMain.designPanel.rulerPanel.xRuler.xgl;
                }
            } 
            catch (NullPointerException e) 
            {
                LOGGER.log(Level.FINEST, "Cannot get horizontal ruler guideline polygon", e);
            }
            // Press and motion events go to two separate adapter instances; this works because the
            // adapters keep no fields of their own and share the outer Ruler's state.
            addMouseListener(new xRulerMouseInputAdapter());
            addMouseMotionListener(new xRulerMouseInputAdapter());
        } 
        else 
        {
            try 
            {
                if (reportMain.designPanel.rulerPanel.yRuler != null) 
                {
                    ygl = reportMain.designPanel.rulerPanel.yRuler.ygl;
                }
            } 
            catch (NullPointerException e) 
            {
                LOGGER.log(Level.FINEST, "Cannot get vertical ruler guideline polygon", e);
            }
            addMouseListener(new yRulerMouseInputAdapter());
            addMouseMotionListener(new yRulerMouseInputAdapter());
        }
    }

    public void setIsMetric(boolean isMetric) 
    {
        this.isMetric = isMetric;
        repaint();
    }

    public boolean isMetric() 
    {
        return isMetric;
    }

    /**
     * Replaces the arrow at idx with one centred on pixel x and repaints; xL and xR both collapse
     * to x so the next drag measures from the guideline. Example: x = 100 gives the pentagon
     * (96,11) (96,0) (104,0) (104,11) (100,18), an 8-pixel marker pointing down to the tip at y =
     * 18.
     */
    private void repaintGuideLineOnXRuler(int x) 
    { // in pixels
        xL = x;
        xR = x;
        int[] xCoordinates = { x - 4, x - 4, x + 4, x + 4, x };
        int[] yCoordinates = { 11, 0, 0, 11, 18 };
        Polygon arrow = new Polygon(xCoordinates, yCoordinates, 5);
        xgl.removeElementAt(idx);
        xgl.insertElementAt(arrow, idx);
        repaint();
    }

    /**
     * yU and yD keep the value as passed, while the arrow is drawn after adding the offset that
     * the selected panel's getOffSet returns for its own index.
     */
    private void repaintGuideLineOnYRuler(int y) 
    { // in pixels
        yU = y;
        yD = y;
        int index = reportMain.selectedPanel.getPanelIndex();
        int offSet = reportMain.selectedPanel.getOffSet(index);
        y += offSet;

        int[] xCoordinates = { 0, 0, 11, 18, 11 };
        int[] yCoordinates = { y + 4, y - 4, y - 4, y, y + 4 };
        Polygon arrow = new Polygon(xCoordinates, yCoordinates, 5);
        ygl.removeElementAt(idx);
        ygl.insertElementAt(arrow, idx);
        repaint();
    }

    /**
     * Rebuilds each arrow from the report's horizontal guidelines: the guideline's Y converted to
     * pixels plus the offset of the panel that findPanel returns for it. ygl must already hold at
     * least as many entries as hGuideLines, because setElementAt does not grow a Vector. A null
     * hGuideLines clears ygl.
     */
    public void updateYRuler() 
    {
        Vector vec = reportMain.report.hGuideLines;
        if (vec == null) 
        {
            ygl = null;
            return;
        }
        // convert coordinates of existing guidelines
        for (int i = 0; i < vec.size(); i++) 
        {
            // Clearing first means a guideline whose panel cannot be found stays null, and
            // paintComponent and the vertical mouse handlers skip null entries.
            ygl.setElementAt(null, i);
            GuideLine gl = (GuideLine) vec.elementAt(i);
            ReportElementPanel panel = reportMain.findPanel(gl);
            if (panel != null) 
            {
                int index = panel.getPanelIndex();
                int offSet = panel.getOffSet(index);
                int y = QbUtil.toPixel(gl.getY()) + offSet;
                int[] xCoordinates = { 0, 0, 11, 18, 11 };
                int[] yCoordinates = { y + 4, y - 4, y - 4, y, y + 4 };
                Polygon arrow = new Polygon(xCoordinates, yCoordinates, 5);
                ygl.setElementAt(arrow, i);
            }
        }
        repaint();
    }

    /**
     * When the report has no vertical guidelines, xgl is dropped; otherwise xgl is left as it is.
     */
    public void updateXRuler() 
    {
        Vector vec = reportMain.report.vGuideLines;
        if (vec == null) 
        {
            xgl = null;
            return;
        }
    }

    /**
     * Appends an arrow at pixel x and creates the vector on first use. The new entry has to line
     * up with the guideline appended to report.vGuideLines, because presses look guidelines up by
     * the same index.
     */
    public void addGuideLineToXRuler(int x) 
    { // in pixels
        xL = x;
        xR = x;
        int[] xCoordinates = { x - 4, x - 4, x + 4, x + 4, x };
        int[] yCoordinates = { 11, 0, 0, 11, 18 };
        Polygon arrow = new Polygon(xCoordinates, yCoordinates, 5);
        if (xgl == null) 
        {
            xgl = new Vector();
        }
        xgl.addElement(arrow);
        repaint();
    }

    /**
     * Here y is drawn as given, without the panel offset that repaintGuideLineOnYRuler and
     * updateYRuler add.
     */
    public void addGuideLineToYRuler(int y) 
    { // in pixels
        yU = y;
        yD = y;
        int[] xCoordinates = { 0, 0, 11, 18, 11 };
        int[] yCoordinates = { y + 4, y - 4, y - 4, y, y + 4 };
        Polygon arrow = new Polygon(xCoordinates, yCoordinates, 5);
        if (ygl == null) 
        {
            ygl = new Vector();
        }
        ygl.addElement(arrow);
        repaint();
    }

    /**
     * Places the left arrow at x1, the right arrow at x2 and the band between them; nothing
     * changes while reportMain.groupFormatFlag() is true. Example: x1 = 40 and x2 = 120 give shade
     * (40, 0, 80, 19). The mouse handlers keep x2 at least x1 + 3.
     */
    public void repaintXRuler(int x1, int x2) 
    { // in pixels
        if (reportMain.groupFormatFlag()) 
        {
            return;
        }
        xL = x1;
        xR = x2;
        int[] xCoordinates = { x1 - 4, x1 - 4, x1 + 4, x1 + 4, x1 };
        int[] yCoordinates = { 11, 0, 0, 11, 18 };

        int[] xCoordinates2 = { x2 - 4, x2 - 4, x2 + 4, x2 + 4, x2 };
        int[] yCoordinates2 = { 11, 0, 0, 11, 18 };

        current = new Polygon(xCoordinates, yCoordinates, 5);
        next = new Polygon(xCoordinates2, yCoordinates2, 5);
        shade = new Rectangle(x1, 0, x2 - x1, SIZE);
        repaint();
    }

    /**
     * Vertical counterpart: the arrows point right with their tips at x = 18, and the band is SIZE
     * wide, running from y1 down to y2.
     */
    public void repaintYRuler(int y1, int y2) 
    { // in pixels
        if (reportMain.groupFormatFlag()) 
        {
            return;
        }
        yU = y1;
        yD = y2;
        int[] xCoordinates = { 0, 0, 11, 18, 11 };
        int[] yCoordinates = { y1 + 4, y1 - 4, y1 - 4, y1, y1 + 4 };

        int[] xCoordinates2 = { 0, 0, 11, 18, 11 };
        int[] yCoordinates2 = { y2 + 4, y2 - 4, y2 - 4, y2, y2 + 4 };

        current = new Polygon(xCoordinates, yCoordinates, 5);
        next = new Polygon(xCoordinates2, yCoordinates2, 5);
        shade = new Rectangle(0, y1, SIZE, y2 - y1);
        repaint();
    }

    /**
     * Hides the selection band and its arrows; the guideline arrows in xgl and ygl stay visible.
     */
    public void repaintNull() 
    {
        current = null;
        next = null;
        shade = null;
        repaint();
    }

    /**
     * Fixes the width at SIZE so that only the length of a vertical strip varies;
     * setPreferredWidth does the same for the height of a horizontal one.
     */
    public void setPreferredHeight(int ph) 
    {
        setPreferredSize(new Dimension(SIZE, ph));
    }

    public void setPreferredWidth(int pw) 
    {
        setPreferredSize(new Dimension(pw, SIZE));
    }

    /**
     * Paints in layers inside the clip area: white background, gray band, both selection arrows,
     * guideline arrows, then ticks and numbers, so the scale stays visible on top of the markers.
     */
    public void paintComponent(Graphics g) 
    {
        // Painting is limited to the clip rectangle, and the scale starts from its origin, so the
        // unit label below appears only when the clip begins at 0.
        Rectangle drawHere = g.getClipBounds();
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.white);
        g2.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

        if (shade != null) 
        {
            g2.setColor(Color.gray);
            g2.fill(shade);
        }

        if (current != null) 
        {
            g2.setColor(Color.lightGray);
            g2.fillPolygon(current);
            g2.setColor(Color.black);
            g2.drawPolygon(current);
        }

        if (next != null) 
        {
            g2.setColor(Color.lightGray);
            g2.fillPolygon(next);
            g2.setColor(Color.black);
            g2.drawPolygon(next);
        }

        for (int i = 0; xgl != null && i < xgl.size(); i++) 
        {
            g2.setColor(Color.lightGray);
            g2.fillPolygon((Polygon) xgl.elementAt(i));
            g2.setColor(Color.black);
            g2.drawPolygon((Polygon) xgl.elementAt(i));
        }
        for (int i = 0; ygl != null && i < ygl.size(); i++) 
        {
            if (ygl.elementAt(i) != null) 
            {
                g2.setColor(Color.lightGray);

                g2.fillPolygon((Polygon) ygl.elementAt(i));
                g2.setColor(Color.black);

                g2.drawPolygon((Polygon) ygl.elementAt(i));
            }
        }

        g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
        g2.setColor(Color.black);

        int end = 0;
        int start = 0;
        int tickLength = 0;
        String text = null;
        double endINCH = 0;
        if (orientation == HORIZONTAL) 
        {
            start = drawHere.x;
            // end reaches past the clip origin by the ruler's maximum length in pixels. endINCH
            // converts it back to units and adds one so the last whole unit still gets a label.
            // Example: if QbUtil.toPixel(1.0) is 96 and end is 960, endINCH is 11 and labels 1 to
            // 10 are drawn.
            end = drawHere.x + QbUtil.toPixel(RulerPanel.MAX_XWIDTH);
            endINCH = (((double) end) / QbUtil.toPixel(1.0)) + 1;
        } 
        else 
        {
            start = drawHere.y;
            end = drawHere.y + QbUtil.toPixel(RulerPanel.MAX_YHEIGHT);
            endINCH = (((double) end) / QbUtil.toPixel(1.0)) + 1;
        }
        if (start == 0) 
        {
            text = isMetric ? "cm" : "in";
            if (orientation == HORIZONTAL) 
            {
                g2.drawString(text, 3, 8);
            } 
            else 
            {
                g2.drawString(text, 1, 9);
            }
            text = null;
        }
        // Two passes: the first draws 2-pixel ticks at each tenth but skips every tenth step,
        // where the second pass draws a 4-pixel tick and a label. j counts the steps separately
        // because the floating-point sum in i drifts and cannot be tested reliably for whole
        // values.
        if (isMetric == false) 
        {
            // INCH = eg. 72
            int j = 1;
            for (double i = 0.1; i < endINCH; i += 0.1) 
            {
                tickLength = 2;
                text = null;

                int x = QbUtil.toPixel(i);
                if (j % 10 != 0) 
                {
                    if (orientation == HORIZONTAL) 
                    {
                        g2.drawLine(x, SIZE - 1, x, SIZE - 1 - tickLength);
                    } 
                    else 
                    {
                        g2.drawLine(SIZE - 1, x, SIZE - 1 - tickLength, x);
                    }
                }
                j++;
            }

            for (double i = 1; i < endINCH; i++) 
            {
                int x = QbUtil.toPixel(i);
                tickLength = 4;
                text = Integer.toString((int) i);
                if (orientation == HORIZONTAL) 
                {
                    if (text != null) 
                    {
                        // Labels sit 3 pixels left of the tick on the horizontal ruler, and 3
                        // pixels below it on the vertical one, so the digit lines up roughly with
                        // its tick.
                        g2.drawString(text, x - 3, 8);
                    }
                    g2.drawLine(x, SIZE - 1, x, SIZE - 1 - tickLength);
                } 
                else 
                {
                    g2.drawLine(SIZE - 1, x, SIZE - 1 - tickLength, x);
                    if (text != null) 
                    {
                        g2.drawString(text, 1, x + 3);
                    }
                }
            }
        } 
        else if (isMetric == true) 
        {
            // Centimetre spacing is the screen DPI divided by 2.54 and truncated, and three
            // quarter-centimetre ticks are drawn back from each labelled centimetre. Example: INCH
            // = 96 gives cm = 37 and cmUnit = 9, so the tick labelled 1 is at 37 and the short
            // ticks are at 28, 19 and 10.
            int cm = (int) (INCH / 2.54);
            int cmUnit = cm / 4;
            // The bound end / cm + 1 draws every centimetre that starts at or before end.
            for (int i = 1; i < end / cm + 1; i++) 
            {
                tickLength = 4;
                text = Integer.toString(i);
                int x = cm * i;
                if (orientation == HORIZONTAL) 
                {
                    if (text != null) 
                    {
                        g2.drawString(text, x - 3, 8);
                    }
                    g2.drawLine(x, SIZE - 1, x, SIZE - 1 - tickLength);
                    // Quarter ticks are tickLength - 2, which is 2 pixels long, half the length of
                    // the labelled tick.
                    g2.drawLine(x - cmUnit, SIZE - 1, x - cmUnit, SIZE - 1 - tickLength + 2);
                    g2.drawLine(x - 2 * cmUnit, SIZE - 1, x - 2 * cmUnit, SIZE - 1 - tickLength + 2);
                    g2.drawLine(x - 3 * cmUnit, SIZE - 1, x - 3 * cmUnit, SIZE - 1 - tickLength + 2);
                } 
                else 
                {
                    g2.drawLine(SIZE - 1, x, SIZE - 1 - tickLength, x);
                    g2.drawLine(SIZE - 1, x - cmUnit, SIZE - 1 - tickLength + 2, x - cmUnit);
                    g2.drawLine(SIZE - 1, x - 2 * cmUnit, SIZE - 1 - tickLength + 2, x - 2 * cmUnit);
                    g2.drawLine(SIZE - 1, x - 3 * cmUnit, SIZE - 1 - tickLength + 2, x - 3 * cmUnit);
                    if (text != null) 
                    {
                        g2.drawString(text, 1, x + 3);
                    }
                }
            }
        }
    }

    private int getxL() 
    {
        return xL;
    }

    private int getxR() 
    {
        return xR;
    }

    private int getyU() 
    {
        return yU;
    }

    private int getyD() 
    {
        return yD;
    }

    /**
     * Mouse handling for the horizontal ruler. It reads and writes the outer Ruler's fields and
     * passes x positions to the report panels with y fixed at 0.
     */
    class xRulerMouseInputAdapter extends MouseInputAdapter 
    {
        /**
         * Guideline arrows are tested before the selection band and take priority over it. If no
         * guideline is hit, a press on the right arrow starts a resize, and a press on the left
         * arrow or the band starts a move.
         */
        public void mousePressed(MouseEvent e) 
        {
            int x = e.getX();
            int y = e.getY();
            for (int i = 0; xgl != null && i < xgl.size(); i++) 
            {
                idx = i;
                Polygon p = (Polygon) xgl.elementAt(i);
                if (p.contains(x, y)) 
                {
                    guideLineSelected = true;
                    groupSetWidthOp = false;
                    x0 = x;
                    // The anchor keeps the click point while both edges jump to the guideline's
                    // stored X, so later drags move the guideline by the mouse travel rather than
                    // to the click position.
                    xL = xR = x = QbUtil.toPixel(reportMain.report.getVGuideLine(idx).getX());
                    y = 0;
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    dragOp = true;
                    resizeOp = false;
                    // Vertical guidelines are always selected on the first entry of the ruler
                    // panel's panelList, whatever panel the click was over.
                    ReportElementPanel panel = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(0);
                    reportMain.setSelectedPanel(panel);
                    reportMain.setSelectedObject(reportMain.report.getVGuideLine(idx), panel);
                    panel.mousePressedFromRuler(x, y, dragOp, resizeOp);
                    return;
                }
            }
            // Without a complete band there is no element edge to grab.
            if (current == null || shade == null || next == null)
            {
                return;
            }
            if (next.contains(x, y)) 
            {
                x = getxR();
                y = 0;
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                dragOp = false;
                resizeOp = true;
                // In group-width mode the resize cursor and flag are set but the panel is not
                // told, so the release takes the group-width path alone.
                if (groupSetWidthOp && reportMain.groupFormatFlag()) 
                {
                    return;
                }
                reportMain.selectedPanel.mousePressedFromRuler(x, y, dragOp, resizeOp);
            } 
            else if (current.contains(x, y) || shade.contains(x, y)) 
            {
                x0 = x; // anchor point
                x = getxL();
                y = 0;
                if (groupSetWidthOp && reportMain.groupFormatFlag()) 
                {
                    return;
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                dragOp = true;
                resizeOp = false;
                reportMain.selectedPanel.mousePressedFromRuler(x, y, dragOp, resizeOp);
            }
        }

        /**
         * Moves only the ruler markers; the panel gets the result at release. Example: xL = 5, a
         * 40-pixel band and a 10-pixel drag left give -5, below 1, so the band is drawn from 1 to
         * 41.
         */
        public void mouseDragged(MouseEvent e) 
        {
            // This local copy hides the field, so the edge arithmetic uses the left edge as it was
            // before this event, even though repaintXRuler updates the field.
            int xL = getxL();
            int x = e.getX();
            if (dragOp) 
            {
                // Crosstab elements cannot be dragged unless reportMain allows crosstab elements
                // to move.
                if (CrossTabHelper.isElementFromCrossTabSection(reportMain.report, reportMain.selectedObject) && 
                    !reportMain.isAllowCrosstabElementMove()) 
                {
                    return;
                }
                int deltaX = x - x0;
                x0 = x; // update anchor point
                int shadeLength = getxR() - getxL();
                if (!guideLineSelected) 
                {
                    if (xL + deltaX >= 1) 
                    {
                        repaintXRuler(xL + deltaX, xL + deltaX + shadeLength);
                    } 
                    else 
                    {// left edge
                        repaintXRuler(1, 1 + shadeLength);
                    }
                } 
                else 
                {
                    repaintGuideLineOnXRuler(xL + deltaX);
                }
            }
            if (resizeOp) 
            {
                // Resizing keeps at least 3 pixels between the edges: xL = 50 with the mouse at 51
                // gives a band from 50 to 53.
                if (x >= xL + 3) 
                {
                    repaintXRuler(xL, x);
                } 
                else 
                {
                    repaintXRuler(xL, xL + 3);
                }
            }
        }

        /**
         * Turns the dragged marker into a final pixel position, snaps it to the grid, redraws the
         * ruler from the snapped or stored value, then calls mouseReleasedFromRuler on the
         * selected panel and clears the gesture state.
         */
        public void mouseReleased(MouseEvent e) 
        {
            int x = 0;
            if (dragOp && CrossTabHelper.isElementFromCrossTabSection(reportMain.report, reportMain.selectedObject) && !reportMain.isAllowCrosstabElementMove()) 
            {
                return;
            }
            // Group-width release: the right edge is converted to report units, snapped, and sent
            // as groupWidth to setWholeGroupWidth. The method returns before the normal reset, so
            // groupSetWidthOp stays set and the cursor is not restored.
            if (groupSetWidthOp && reportMain.groupFormatFlag()) 
            {
                xRight = ((double) getxR()) / QbUtil.toPixel(1.0);
                if (reportMain.report.snapToGrid == true) 
                {
                    if (reportMain.isCm) 
                    {
                        xRight = QbUtil.getPosAfterSnapToGrid(xRight);
                    } 
                    else 
                    {
                        // Inch snapping rounds to the nearest grid step: 1.23 with a step of 0.25
                        // gives round(4.92) = 5, which is 1.25.
                        xRight = Math.round(xRight / reportMain.report.gridStepSize) * reportMain.report.gridStepSize;
                    }
                }
                groupWidth = xRight - xLeft;
                dragOp = false;
                resizeOp = false;
                reportMain.designPanel.rulerPanel.setWholeGroupWidth(groupWidth);
                reportMain.menuBar.setUndoEnabled(true);
                return;
            }
            if (dragOp) 
            {
                x = getxL();
            } 
            else if (resizeOp) 
            {
                x = getxR();
            }
            // Snapping happens before the panel is told, so the element and the ruler end on the
            // same grid position.
            if (reportMain.report.snapToGrid == true) 
            {
                if (reportMain.isCm) 
                { // in cm
                    x = QbUtil.getPosAfterSnapToGrid(x);
                } 
                else 
                {
                    double xx = ((double) x) / QbUtil.getPixelPerInch();
                    xx = Math.round(xx / reportMain.report.gridStepSize) * reportMain.report.gridStepSize;
                    x = QbUtil.toPixel(xx);
                }
            }
            if (dragOp) 
            {
                int shadeLength = getxR() - getxL();
                if (reportMain.selectedObject.getVSnap() == 0) 
                { // not attached to the guideline
                    xL = x;
                } 
                else 
                {
                    // An element with a vertical snap keeps its stored X, so the ruler shows the
                    // element's real position rather than the snapped mouse position.
                    xL = QbUtil.toPixel(reportMain.selectedObject.getX());
                }
                if (!guideLineSelected) 
                {
                    if (xL >= 1) 
                    {
                        repaintXRuler(xL, xL + shadeLength);
                    } 
                    else 
                    {// left edge
                        repaintXRuler(1, 1 + shadeLength);
                    }
                } 
                else 
                {
                    repaintGuideLineOnXRuler(xL);
                }
            }
            if (resizeOp) 
            {
                xR = x;
                if (NormalAdapter.isNonMovableElement(reportMain.selectedPanel)) 
                {
                    ReportElement selectedObject = reportMain.selectedObject;
                    // deltaInch is the new right edge minus the old one, and the change is refused
                    // when it would leave the element 0.1 or less wide. Example: X 1.0, width 2.0
                    // and xR at 2.5 give deltaInch -0.5 and 2.0 - 0.5 - 0.1 = 1.4, so the resize
                    // goes ahead.
                    double deltaInch = QbUtil.toInch(xR) - (selectedObject.getX() + selectedObject.getWidth());
                    if (selectedObject.getWidth() + deltaInch - 0.1 <= 0) 
                    {
                        return;
                    }
                    // The backup is made before CrossTabHelper shifts the elements with greater X,
                    // so it holds the report as it was before the whole adjustment.
                    reportMain.createBackupReport();
                    // Resizing
                    CrossTabHelper.adjustAllElementsWithGreaterX(reportMain.selectedPanel, reportMain.selectedObject, deltaInch);
                    reportMain.repaintPanel();
                }
                // A locked element puts the ruler back to its stored extent, whatever was dragged.
                if (reportMain.selectedObject != null && reportMain.selectedObject.isLocked() && !groupSetWidthOp) 
                { // ignore locked report element
                    ReportElement elt = reportMain.selectedObject;
                    repaintXRuler(QbUtil.toPixel(elt.getX()), QbUtil.toPixel(elt.getX() + elt.getWidth()));
                } 
                else if (xR >= xL + 3) 
                {
                    repaintXRuler(xL, xR);
                } 
                else 
                {
                    repaintXRuler(xL, xL + 3);
                }
            }
            // Without a selected object the panel is not told, and the gesture flags keep their
            // values.
            if (reportMain.selectedObject == null)
            {
                return;
            }
            reportMain.selectedPanel.mouseReleasedFromRuler(x, 0);
            setCursor(Cursor.getDefaultCursor());
            dragOp = false;
            resizeOp = false;
            groupSetWidthOp = false;
            guideLineSelected = false;
        }

        /**
         * Leaving the ruler ends a gesture at the current edge, unsnapped, by reporting a release
         * to the panel; with no gesture active the position sent is 0. guideLineSelected and
         * groupSetWidthOp are left unchanged.
         */
        public void mouseExited(MouseEvent e) 
        {
            if (reportMain.selectedObject == null) 
            {
                return;
            }
            int x = 0;
            if (dragOp) 
            {
                x = getxL();
            } 
            else if (resizeOp) 
            {
                x = getxR();
            }
            reportMain.selectedPanel.mouseReleasedFromRuler(x, 0);
            setCursor(Cursor.getDefaultCursor());
            dragOp = false;
            resizeOp = false;
        }

        /**
         * A right click on a vertical guideline arrow opens the report element popup for that
         * guideline at the click point. The popup is added to this ruler before it is shown.
         */
        public void mouseClicked(MouseEvent e) 
        {
            // clear the left button bit from the modifiers
            int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;
            if (mouseMask == IOUtil.getRightMouseClickMask()) 
            {
                for (int i = 0; xgl != null && i < xgl.size(); i++) 
                {
                    Polygon p = (Polygon) xgl.elementAt(i);
                    if (p.contains(e.getX(), e.getY())) 
                    {
                        PopupMenuForReportElement popupMenu = new PopupMenuForReportElement(reportMain, reportMain.getSelectedPanel());
                        add(popupMenu);
                        popupMenu.addMenu(reportMain.report.getVGuideLine(i));
                        popupMenu.show(Ruler.this, e.getX(), e.getY());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Mouse handling for the vertical ruler. It passes y positions with x fixed at 0, and it takes
     * the selected panel's offset into account for guidelines and drag limits.
     */
    class yRulerMouseInputAdapter extends MouseInputAdapter 
    {
        public void mousePressed(MouseEvent e) 
        {
            int x = e.getX();
            int y = e.getY();
            // Null entries belong to guidelines without a panel and cannot be hit. On a hit, the
            // panel holding the guideline becomes selected when findPanel finds one; otherwise the
            // current selected panel is used.
            for (int i = 0; ygl != null && i < ygl.size(); i++) 
            {
                idx = i;
                if (ygl.elementAt(i) != null) 
                {
                    Polygon p = (Polygon) ygl.elementAt(i);
                    if (p.contains(x, y)) 
                    {
                        guideLineSelected = true;

                        y0 = y;
                        x = 0;
                        yU = yD = y = QbUtil.toPixel(reportMain.report.getHGuideLine(idx).getY());
                        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                        dragOp = true;
                        resizeOp = false;
                        ReportElementPanel panel = reportMain.findPanel(reportMain.report.getHGuideLine(idx));
                        if (panel != null) 
                        {
                            reportMain.setSelectedPanel(panel);
                        }

                        reportMain.setSelectedObject(reportMain.report.getHGuideLine(idx), reportMain.selectedPanel);
                        reportMain.selectedPanel.mousePressedFromRuler(x, y, dragOp, resizeOp);
                        return;
                    }
                }
            }
            if (current == null || shade == null || next == null) 
            {
                return;
            }
            // This ruler has no group-width case, so a resize press is always passed to the
            // selected panel.
            if (next.contains(x, y)) 
            {
                y = getyD();
                x = 0;
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                dragOp = false;
                resizeOp = true;
                reportMain.selectedPanel.mousePressedFromRuler(x, y, dragOp, resizeOp);
            } 
            else if (current.contains(x, y) || shade.contains(x, y)) 
            {
                y0 = y; // anchor point
                y = getyU();
                x = 0;
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                dragOp = true;
                resizeOp = false;
                reportMain.selectedPanel.mousePressedFromRuler(x, y, dragOp, resizeOp);
            }
        }

        public void mouseDragged(MouseEvent e) 
        {
            // The local yU hides the field, so every step of this event uses the top edge as it
            // was before the event.
            int yU = getyU();
            int y = e.getY();
            if (dragOp) 
            {
                if (CrossTabHelper.isElementFromCrossTabSection(reportMain.report, reportMain.selectedObject) && 
                    !reportMain.isAllowCrosstabElementMove()) 
                {
                    return;
                }
                int deltaY = y - y0;
                y0 = y; // update anchor point
                int shadeLength = getyD() - getyU();
                int index = reportMain.selectedPanel.getPanelIndex();
                int offSet = reportMain.selectedPanel.getOffSet(index);
                if (!guideLineSelected) 
                {
                    // ReportLine and ReportGrid elements may move above the panel's offset; any
                    // other element is stopped at offset + 1.
                    if (isGridLine(reportMain.selectedObject) || yU + deltaY >= offSet + 1) 
                    {
                        repaintYRuler(yU + deltaY, yU + deltaY + shadeLength);
                    } 
                    // keep the element below the offset of the previous panels
                    else 
                    {
                        repaintYRuler(offSet + 1, offSet + 1 + shadeLength);
                    }
                } 
                else 
                {
                    repaintGuideLineOnYRuler(yU + deltaY);
                }
            } 
            else if (resizeOp) 
            {
                // For non-movable elements the band stops following the mouse once the height
                // between the drawn edges would fall to 0.1 or less. The check uses the band from
                // the last drawn event (field yD), not the current mouse position.
                if (NormalAdapter.isNonMovableElement(reportMain.selectedPanel)) 
                {
                    ReportElement selectedObject = reportMain.selectedObject;
                    double deltaInch = QbUtil.toInch(yD - yU) - selectedObject.getHeight();
                    if (selectedObject.getHeight() + deltaInch - 0.1 <= 0) 
                    {
                        return;
                    }
                }
                if (y >= yU + 3) 
                {
                    repaintYRuler(yU, y);
                } 
                else 
                {
                    repaintYRuler(yU, yU + 3);
                }
            }
        }

        private boolean isGridLine(ReportElement elt) 
        {
            return elt instanceof ReportLine || elt instanceof ReportGrid;
        }

        /**
         * Unlike the horizontal handler, the position is snapped before the crosstab check, and
         * the release is passed on whenever a panel is selected, even with no selected object.
         */
        public void mouseReleased(MouseEvent e) 
        {
            int y = 0;
            if (dragOp) 
            {
                y = getyU();
            }
            if (resizeOp) 
            {
                y = getyD();
            }
            if (reportMain.report.snapToGrid == true) 
            {
                if (reportMain.isCm) 
                { // in cm
                    y = QbUtil.getPosAfterSnapToGrid(y);
                } 
                else 
                {
                    double yy = ((double) y) / QbUtil.getPixelPerInch();
                    yy = Math.round(yy / reportMain.report.gridStepSize) * reportMain.report.gridStepSize;
                    y = QbUtil.toPixel(yy);
                }
            }
            if (dragOp) 
            {
                if (CrossTabHelper.isElementFromCrossTabSection(reportMain.report, reportMain.selectedObject) && 
                    !reportMain.isAllowCrosstabElementMove()) 
                {
                    return;
                }
                int shadeLength = getyD() - getyU();
                int index = reportMain.selectedPanel.getPanelIndex();
                int offSet = reportMain.selectedPanel.getOffSet(index);
                if (reportMain.selectedObject.getSnap() == 0) 
                { // not attached to the guideline
                    yU = y;
                } 
                else 
                {
                    // An element attached to a guideline takes its stored Y plus the panel offset,
                    // so the band lines up with the element rather than the mouse.
                    yU = offSet + QbUtil.toPixel(reportMain.selectedObject.getY());
                }
                if (!guideLineSelected) 
                {
                    repaintYRuler(yU, yU + shadeLength);
                } 
                else 
                {
                    repaintGuideLineOnYRuler(yU);
                }
            }
            if (resizeOp) 
            {
                yD = y;
                if (NormalAdapter.isNonMovableElement(reportMain.selectedPanel)) 
                {
                    ReportElement selectedObject = reportMain.selectedObject;
                    // The height change is the new ruler height minus the stored height, with the
                    // same 0.1 minimum as during dragging.
                    double deltaInch = QbUtil.toInch(yD - yU) - selectedObject.getHeight();
                    if (selectedObject.getHeight() + deltaInch - 0.1 <= 0) 
                    {
                        return;
                    }
                    //create Undo state
                    reportMain.createBackupReport();
                    // Resizing
                    CrossTabHelper.adjustReportElementsByDeltaY(reportMain.selectedPanel, selectedObject, deltaInch);
                    reportMain.repaintPanel();
                }
                if (reportMain.selectedObject != null && reportMain.selectedObject.isLocked() && !groupSetWidthOp) 
                { // ignore locked report element
                    ReportElement elt = reportMain.selectedObject;
                    int index = reportMain.selectedPanel.getPanelIndex();
                    int offSet = reportMain.selectedPanel.getOffSet(index);
                    // A locked element puts the band back to its stored top, offset by its panel,
                    // and its stored height.
                    yU = offSet + QbUtil.toPixel(elt.getY());
                    repaintYRuler(yU, yU + QbUtil.toPixel(elt.getHeight()));
                } 
                else if (yD >= yU + 3) 
                {
                    repaintYRuler(yU, yD);
                } 
                else 
                {
                    repaintYRuler(yU, yU + 3);
                }
            }
            // The final position is passed on and all gesture flags are cleared only when a panel
            // is selected.
            if (reportMain.selectedPanel == null)
            {
                return;
            }
            reportMain.selectedPanel.mouseReleasedFromRuler(0, y);
            dragOp = false;
            resizeOp = false;
            setCursor(Cursor.getDefaultCursor());
            guideLineSelected = false;
        }

        /**
         * Same exit handling as the horizontal ruler, with the position passed as y.
         */
        public void mouseExited(MouseEvent e) 
        {
            if (reportMain.selectedObject == null) 
            {
                return;
            }
            int y = 0;
            if (dragOp) 
            {
                y = getyU();
            } 
            else if (resizeOp) 
            {
                y = getyD();
            }
            reportMain.selectedPanel.mouseReleasedFromRuler(0, y);
            dragOp = false;
            resizeOp = false;
            setCursor(Cursor.getDefaultCursor());
        }

        /**
         * A right click on a horizontal guideline arrow opens the report element popup for it, and
         * null entries are skipped.
         */
        public void mouseClicked(MouseEvent e) 
        {
            // clear the left button bit from the modifiers
            int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;
            if (mouseMask == IOUtil.getRightMouseClickMask()) 
            {
                for (int i = 0; ygl != null && i < ygl.size(); i++) 
                {
                    if (ygl.elementAt(i) != null) 
                    {
                        Polygon p = (Polygon) ygl.elementAt(i);
                        if (p.contains(e.getX(), e.getY())) 
                        {
                            PopupMenuForReportElement popupMenu = new PopupMenuForReportElement(reportMain, reportMain.getSelectedPanel());
                            add(popupMenu);
                            popupMenu.addMenu(reportMain.report.getHGuideLine(i));
                            popupMenu.show(Ruler.this, e.getX(), e.getY());
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts group-width editing: clears the markers on both rulers of the ruler panel, sets
     * groupSetWidthOp, takes the group edges from setOrigin and draws them as the band.
     * repaintXRuler draws nothing while reportMain.groupFormatFlag() is true.
     */
    public void groupSetWidth() 
    {
        reportMain.designPanel.rulerPanel.xRuler.repaintNull();
        reportMain.designPanel.rulerPanel.yRuler.repaintNull();
        groupSetWidthOp = true;
        setOrigin();
        repaintXRuler(QbUtil.toPixel(xLeft), QbUtil.toPixel(xRight));
    }

    /**
     * Finds the first panel in panelList, stopping before the last entry, whose groupFormat is not
     * empty. xLeft and xRight come from one of its elements; when no panel qualifies, both keep
     * their previous values.
     */
    public void setOrigin() 
    {
        ReportElementPanel p = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(0);
        int i;
        ReportElementPanel panel = p;
        // The last entry of panelList is the filler panel, so the loop stops one short of it. If
        // no panel has group formatting, i reaches size() - 1 and the early return below fires.
        // A null entry leaves the previous panel in use.
        for (i = 0; i < reportMain.designPanel.rulerPanel.panelList.size() - 1; i++) 
        {
            Object obj = reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            if (obj != null) 
            {
                panel = (ReportElementPanel) obj;
            }
            if (panel.groupFormat.size() != 0) 
            {
                break;
            }
        }
        if (i == reportMain.designPanel.rulerPanel.panelList.size() - 1)
        {
            return;
        }
        // The group elements are copied into an array because sortElementHorizontally takes an
        // array.
        ReportElement[] relt = new ReportElement[panel.groupFormat.size()];
        Vector v = panel.groupFormat;
        for (int j = 0; j < v.size(); j++) 
        {
            relt[j] = (ReportElement) v.elementAt(j);
        }

        Vector temp = ReportElement.sortElementHorizontally(relt);
        ReportElement[] elt = (ReportElement[]) temp.elementAt(0);

        // Only this first element of the first sorted array sets the group edges, with xRight
        // equal to its X plus its width.
        ReportElement r = elt[0];
        xLeft = r.getX();
        xRight = r.getX() + r.getWidth();
    }
}
