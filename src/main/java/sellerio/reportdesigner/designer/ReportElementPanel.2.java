package sellerio.reportdesigner.designer;
import java.awt.Graphics;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.ReportGraphics;

/**
 * Report element panel, displays images, labels, etc..
 */
public class ReportElementPanel extends JPanel {

    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());
    private boolean skipDrawDraggedObjects = false;
    public int dragDashYOffset = 0;
    public int draggedDy = 0;
    /**
     * Store the ReportMain class reference
     */
    public ReportMain reportMain;
    /**
     * Report Element
     */
    ReportElement elt;
    /**
     * Selected object
     */
    public ReportElement selectedObject = null;
    /**
     * Drag operation
     */
    boolean isDragOp = false;
    /**
     * Resize operation
     */
    boolean isResizeOp = false;
    boolean isDragOpFromRuler = false;
    boolean isResizeOpFromRuler = false;
    /**
     * Previous horizontal X co-ordinate
     */
    int previousX = -1;
    /**
     * Previous vertical Y co-ordinate
     */
    int previousY = -1;
    /**
     * Difference between previous and current X co-ordinate
     */
    int diffX = -1;
    /**
     * Difference between previous and current Y co-ordinate
     */
    int diffY = -1;
    /**
     * Flag to check whether current operation is selection
     */
    private boolean isSelectOp = false;
    /**
     * Objects being dragged
     */
    public Vector<Object> draggedObjects = new Vector<>();

    /**
     * Draw's the border rectangle
     *
     * @param g
     * @param diffX
     * @param diffY
     */
    private void drawBorder(Graphics g, int diffX, int diffY, int deltaX, int deltaY, ReportElement cell, boolean dispose) {

        // outside design mode a table column is drawn using its formatted cell
        if (!reportMain.isDesignMode) {
            if (cell instanceof ReportColumn) {
                ReportColumn rc = (ReportColumn) cell;
                try {
                    // The formatted cell for the current row replaces the column when there is
                    // one. Any failure leaves the column itself to be drawn.
                    ReportElement relt = rc.getFormatCell(row);
                    if (relt instanceof FormattedCell) {
                        cell = relt;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to format cell", ex);
                }
            }
        }

        // XOR painting means drawing the same rectangle twice erases it, so each dash outline is
        // drawn once at the old offset and once at the new one to move it without repainting the
        // panel. The XOR step is skipped only on Mac with a Java version other than 1.4.
        if (!IOUtil.isMac() || IOUtil.isJava14()) {
            g.setXORMode(getBackground()); //Xor mode, not used on Mac with newer Java
        }

        GridLine gl = new GridLine(getVisiblePanels());

        // With no cell, a placeholder outline of one by 0.3 units is drawn at the offset.
        if (cell == null) {
            ReportGraphics.drawDashRect(diffX, diffY, QbUtil.toPixel(1.0), QbUtil.toPixel(0.3), g);
            // When the previous and current offsets are equal, the second XOR draw would erase the
            // first, so it is drawn only when the offsets differ.
            if (diffX != deltaX || diffY != deltaY) {
                ReportGraphics.drawDashRect(deltaX, deltaY, QbUtil.toPixel(1.0), QbUtil.toPixel(.3), g);
            }
        } else if (isDragOp) {

            // The move is refused with a warning when crosstab moves are disallowed and the
            // selected section is a crosstab section or a table in a crosstab report. Nothing is
            // drawn and the graphics context is not disposed on this path.
            if (!reportMain.isAllowCrosstabElementMove() && ((reportMain.selectedPanel.getElement() instanceof CrossTabReportSection) || (reportMain.selectedPanel.getElement() instanceof ReportTable && reportMain.report.isCrossTab()))) {
                new JMessageDialog(reportMain, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("You cannot insert element to CrossTab report section!"));
                return;
            }

            // Grid and vertical lines are always outlined, while other cells are skipped when
            // skipDrawDraggedObjects is set.
            if (!skipDrawDraggedObjects || isGridOrVertLine(cell)) {
                int newY;
                if (draggedObjects.size() > 0) {
                    if (isGridOrVertLine(cell)) {
                        newY = QbUtil.toPixel((cell.getY())) + diffY;
                    } else if (contains(elt, cell)) {
                        newY = QbUtil.toPixel((cell.getY())) + diffY;
                    } else {
                        // A cell outside this panel's element is placed by the shared drag offset,
                        // less the dash offset, instead of this panel's own diffY.
                        newY = QbUtil.toPixel((cell.getY())) + draggedDy - dragDashYOffset;
                    }
                } else {
                    newY = QbUtil.toPixel(cell.getY()) + diffY;
                }

                drawDashRect(cell, QbUtil.toPixel(cell.getX()) + diffX,
                        newY,
                        QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
            }
            if (diffX != deltaX || diffY != deltaY) {

                if (draggedObjects.size() == 0) {
                    drawDashRect(cell, QbUtil.toPixel(cell.getX()) + deltaX, QbUtil.toPixel(cell.getY()) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
                } else if (isGridOrVertLine(cell)) {
                    //do nothing
                } else if (contains(elt, cell)) {
                    drawDashRect(cell, QbUtil.toPixel(cell.getX()) + deltaX, QbUtil.toPixel(cell.getY()) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
                }

                int i = QbUtil.toPixel(cell.getX());
                int j = QbUtil.toPixel(cell.getY());
                int w = QbUtil.toPixel(cell.getWidth());
                // The height spans from the cell's top to its total height, which can exceed the
                // cell's own height.
                int h = QbUtil.toPixel(getTotalHeight(cell) - cell.getY());
                int index = getPanelIndex();
                // A grid line works out its panel from the image rather than from this panel, so
                // the ruler offset matches the panel it lives in.
                if (isGridLine(cell)) {
                    index = getPanel((ReportImage) cell);
                }
                // The ruler position is the sum of the heights of the visible panels above, so a y
                // in this panel is shifted by ht before it is passed to the vertical ruler.
                int ht = getOffSet(index);
                // An outline dragged past the left edge is clamped, so the ruler repaints from x =
                // 1 instead of a negative position.
                if (QbUtil.toPixel((cell.getX())) + deltaX >= 1) {
                    // Horizontal rulers are repainted for any selection except a vertical line.
                    if ((selectedObject instanceof ReportLine)) {
                        if (!((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i + deltaX, i + deltaX + w);
                        }
                    }
                    if (!(selectedObject instanceof ReportLine)) {
                        reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(i + deltaX, i + deltaX + w);
                    }
                } else {
                    if ((selectedObject instanceof ReportLine)) {
                        if (!((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(1, 1 + w);
                        }
                    }
                    if (!(selectedObject instanceof ReportLine)) {
                        reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(1, 1 + w);
                    }
                }
                if (isGridLine(cell)) {
                    // A non-line selection or a vertical line also repaints the vertical ruler,
                    // widened by the grid offset across the range it covers.
                    if (!(selectedObject instanceof ReportLine) || ((ReportLine) selectedObject).isVertical()) {
                        reportMain.designPanel.rulerPanel.yRuler.
                                repaintYRuler(j + deltaY + ht,
                                j + deltaY + h + ht + gl.getOffset(index, j + deltaY, j + deltaY + h));
                    }
                } else if (QbUtil.toPixel(cell.getY()) + deltaY >= 1) {
                    reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(j + deltaY + ht, j + deltaY + h + ht);
                } else {
                    reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(ht + 1, ht + 1 + h);
                }
            }
        } else {
            if (!isResizeOp && !isSelectOp) {
                if (isResizeOpFromRuler) {
                    ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + diffX, QbUtil.toPixel(cell.getHeight()) + diffY, g);
                    if (diffX != deltaX || diffY != deltaY) {
                        ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + deltaX, QbUtil.toPixel(cell.getHeight()) + deltaY, g);
                    }
                } else {
                    if (isDragOpFromRuler) {
                        ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())) + diffX, QbUtil.toPixel((cell.getY())) + diffY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel((cell.getHeight())), g);
                        if (diffX != deltaX || diffY != deltaY) {
                            ReportGraphics.drawDashRect(QbUtil.toPixel((cell.getX())) + deltaX, QbUtil.toPixel((cell.getY())) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()), g);
                        }
                    }
                }
            } else {
                // During a resize the width and height grow by the offset rather than moving the
                // origin; an unchanged offset is drawn only once for the XOR reason above.
                if (diffX == deltaX && diffY == deltaY) {
                    drawDashRect(cell, QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + diffX, QbUtil.toPixel(cell.getHeight()) + diffY, g);
                } else {
                    drawDashRect(cell, QbUtil.toPixel((cell.getX())), QbUtil.toPixel((cell.getY())), QbUtil.toPixel(cell.getWidth()) + deltaX, QbUtil.toPixel(cell.getHeight()) + deltaY, g);
                    int xInPx = QbUtil.toPixel((cell.getX()));
                    int yInPx = QbUtil.toPixel((cell.getY()));
                    int w = QbUtil.toPixel(cell.getWidth());
                    int h = QbUtil.toPixel(getTotalHeight(cell) - cell.getY());
                    int index = getPanelIndex();
                    if (isGridLine(cell)) {
                        index = getPanel((ReportImage) cell);
                    }
                    int ht = getOffSet(index);
                    if ((selectedObject instanceof ReportLine)) {
                        if (!((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(xInPx, xInPx + deltaX + w);
                        }
                    }
                    if (!(selectedObject instanceof ReportLine)) {
                        // The extra 2 pixels widen the repaint so the outline's last dash is
                        // cleared as well.
                        reportMain.designPanel.rulerPanel.xRuler.repaintXRuler(xInPx, xInPx + deltaX + w + 2);
                        reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(yInPx + ht, yInPx + ht + deltaY + h + 2);
                    }
                    if ((selectedObject instanceof ReportLine)) {
                        if (((ReportLine) selectedObject).isVertical()) {
                            reportMain.designPanel.rulerPanel.yRuler.repaintYRuler(yInPx
                                    + ht,
                                    yInPx + ht + deltaY + h
                                    + 2 + gl.getOffset(index, yInPx, yInPx + ht + deltaY + h + 2));
                        }
                    }
                }
            }
        }
        // Only contexts handed over for disposal are disposed; a context borrowed from paint must
        // stay open.
        if (dispose) {
            g.dispose();
        }
    }

    public void buttonReleased() {
        // A panel without a button ignores press and release.
        if (button == null) {
            return;
        }
        button.setSelected(false);
    }

    public void buttonPressed() {
        if (button == null) {
            return;
        }
        button.setSelected(true);
    }

    /**
     * Returns this panel's position among the visible panels by identity, or -1 when it is not
     * visible.
     */
    public int getPanelIndex() {

        Vector<JPanel> vec = getVisiblePanels();
        int size = vec.size();
        boolean found = false;
        int i = 0;
        while (i < size && !found) {
            if (vec.elementAt(i) == this) {
                found = true;
                continue;
            }
            i++;
        }
        if (found) {
            return i;
        }

        return -1;

    }

    /**
     * Adds the height of every visible panel before index plus one split pane divider each. For
     * example, two visible panels of 100 and 50 pixels with a 5-pixel divider give 160. An index
     * of zero or less gives 0.
     */
    public int getOffSet(int index) {
        int height = 0;
        for (int i = 0; i < index; i++) {
            // The visible panel list is fetched on every pass, and each entry is cast to
            // ReportElementPanel.
            ReportElementPanel ele = ((ReportElementPanel) (getVisiblePanels().elementAt(i)));
            boolean isVisible = ele.isElementVisible();
            if (isVisible) {
                // A fresh JSplitPane is created only to read the default divider size.
                height += (ele.getHeight()) + (new JSplitPane()).getDividerSize();
            }
        }
        return height;

    }

    /**
     * Starts a ruler-driven drag or resize by resetting the offsets to zero, so the first
     * drawBorder pass uses the press point as its origin.
     */
    public void mousePressedFromRuler(int h, int v, boolean Drag, boolean Resize) {

        previousX = h;
        previousY = v;
        diffY = 0;
        diffX = 0;
        this.isDragOpFromRuler = Drag;
        this.isResizeOpFromRuler = Resize;
    }
    AbstractButton button;
    int row = 0;
}
// end of ReportElementPanel
