/*
 * Element panel shown inside the master section dialog, a single-panel form of ReportElementPanel.
 * It overrides inherited behavior to return no button panel, a zero panel index and offset, and
 * empty handling for ruler mouse events and panel selection. It also sets the popup menu's
 * editMasterSection flag. drawBorder paints outline rectangles for the current drag, resize or
 * select operation, and updateRulers reports the selection to the main window and repaints both
 * rulers.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.ReportUI;

public class MasterSectionPanel extends ReportElementPanel {

    private boolean isSelectOp = false;

    public MasterSectionPanel(ReportMain reportMain, ReportUI reportUI, ReportElement elt, ReportTable reportTable, String sectionID) {
        super(reportMain, reportUI, elt, reportTable, sectionID, Color.white);
        popupMenu.editMasterSection = true;
    }

    JComponent getButtonPanel() {
        return null;
    }

    /**
     * Writes the height straight to the element in inches; nothing is repainted or revalidated
     * here.
     */
    void setHeight(double inches) {
        elt.setHeight(inches);
    }

    public void selectedPanel() {
        // Cancel out the selectedPanel method of superclass
    }


    void drawBorder(Graphics g, int diffX, int diffY, int deltaX, int deltaY, ReportElement cell) {
        // XOR mode is used unless IOUtil.isMac() is true and IOUtil.isJava14() is false. In XOR
        // mode, drawing the same rectangle twice removes it again.
        if (!IOUtil.isMac() || IOUtil.isJava14())
            g.setXORMode(this.getBackground());

        // With no cell, a fixed box 1 inch wide and 0.3 inch high is drawn with its corner at the
        // offsets.
        if (cell == null) {
            g.drawRect(diffX, diffY, QbUtil.toPixel(1), QbUtil.toPixel(.3));
            // When the two offsets differ, both rectangles are drawn. Under XOR, one call can
            // therefore remove an outline drawn earlier at one offset and show a new one at the
            // other.
            if (diffX != deltaX || diffY != deltaY) {
                g.drawRect(deltaX, deltaY, QbUtil.toPixel(1), QbUtil.toPixel(.3));
            }
        } else if (isDragOp) {
            g.drawRect(QbUtil.toPixel(cell.getX()) + diffX, QbUtil.toPixel(cell.getY()) + diffY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()));
            if (diffX != deltaX || diffY != deltaY) {
                g.drawRect(QbUtil.toPixel(cell.getX()) + deltaX, QbUtil.toPixel(cell.getY()) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()));
            }
        } else if (isResizeOp || isSelectOp) {
            g.drawRect(QbUtil.toPixel(cell.getX()), QbUtil.toPixel(cell.getY()), QbUtil.toPixel(cell.getWidth()) + diffX, QbUtil.toPixel(cell.getHeight()) + diffY);
            if (diffX != deltaX || diffY != deltaY) {
                g.drawRect(QbUtil.toPixel(cell.getX()), QbUtil.toPixel(cell.getY()), QbUtil.toPixel(cell.getWidth()) + deltaX, QbUtil.toPixel(cell.getHeight()) + deltaY);
            }
        } else if (isResizeOpFromRuler) {
            g.drawRect(QbUtil.toPixel(cell.getX()), QbUtil.toPixel(cell.getY()), QbUtil.toPixel(cell.getWidth()) + diffX, QbUtil.toPixel(cell.getHeight()) + diffY);
            if (diffX != deltaX || diffY != deltaY) {
                g.drawRect(QbUtil.toPixel(cell.getX()), QbUtil.toPixel(cell.getY()), QbUtil.toPixel(cell.getWidth()) + deltaX, QbUtil.toPixel(cell.getHeight()) + deltaY);
            }
        } else if (isDragOpFromRuler) {
            g.drawRect(QbUtil.toPixel(cell.getX()) + diffX, QbUtil.toPixel(cell.getY()) + diffY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()));
            if (diffX != deltaX || diffY != deltaY) {
                g.drawRect(QbUtil.toPixel(cell.getX()) + deltaX, QbUtil.toPixel(cell.getY()) + deltaY, QbUtil.toPixel(cell.getWidth()), QbUtil.toPixel(cell.getHeight()));
            }
        }

        // The Graphics is disposed here, so callers must pass an instance they will not use again.
        g.dispose();
    }

    public int getPanelIndex() {
        return 0;
    }

    public int getOffSet(int index) {
        return 0;
    }

    public void mousePressedFromRuler(int h, int v, boolean Drag, boolean Resize) {
    }

    public void mouseReleasedFromRuler(int h, int v) {
    }

    /**
     * With no selected object, the selection falls back to the table when this panel's element is
     * a ReportTable, and otherwise to the element itself. The main window therefore always
     * receives a selection from this panel.
     */
    public void updateRulers() {
        if (selectedObject != null) {
            reportMain.setSelectedObject(selectedObject, this);
        } else {
            reportMain.setSelectedObject((elt instanceof ReportTable ? reportTable : elt), this);
        }
        reportMain.designPanel.rulerPanel.xRuler.repaintNull();
        reportMain.designPanel.rulerPanel.yRuler.repaintNull();
    }

    /**
     * Always two entries: this panel, then a new empty JPanel.
     */
    public Vector getVisiblePanels() {
        Vector vector = new Vector();
        vector.add(this);

        vector.add(new JPanel());
        return vector;
    }

    protected void groupSetWidth() {
    }
}
