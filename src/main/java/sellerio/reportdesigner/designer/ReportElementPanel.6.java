package sellerio.reportdesigner.designer;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;

/** 
 * This is a <code> JPanel </code> which displays the elements belong to one 
 * <code> ReportSection </code> or one <code> ReportTable </code>. The items 
 * are laid out on the panel according to their location and size defined in 
 * the report object. 
 */
public class ReportElementPanel
    extends JPanel
{
    private final static Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());


    public ReportElement selectedObject = null;
    
    public int dragDashYOffset = 0;

    public ReportMain reportMain;

    // the ReportSection or ReportTable shown by this panel
    ReportElement elt;
    
    ReportTable reportTable;

    boolean isDragOp = false; // flag to indicate whether the drag line will be drawn
    boolean isResizeOp = false; // flag to indicate the resize dashed line will be drawn.
    int diffX = -1; // offset between the mouse position and the left corner of the dragged object in X direction
    int diffY = -1; // offset between the mouse position and the left corner of the dragged object in Y direction
    int deltaX = 0; // the change of width of the resize object
    int deltaY = 0; // the change of height of the resize object

    private boolean isSelectOp = false;
    
    int boundingX = 0;
    int boundingY = 0;
    int boundingWidth = 0;
    int boundingHeight = 0;
    
    ReportElementPanel[] lastSpanPanels;
    
    boolean drawBoundingBox = false;

    PopupMenuForReportElement popupMenu;
    
    public Vector<ReportElement> groupFormat;
    
    // elements being dragged.
    public Vector<Object> draggedObjects = new Vector<Object>();
    
    /**
     * Snap the elements of this panel whose vertical midline lies on the 
     * guide line to the guide line.
     */
    void snapAllMidlineH(ReportElement relt) {
        GuideLine gl = (GuideLine)relt;
        ReportElement[] elts = getPanelElements();
        if(elts==null)
            return;
        for(ReportElement elt : elts) {
            elt = filterElementForSecurity(elt);
            if(elt==null)
                continue;
            if(elt instanceof GuideLine)
                continue;
            // Only elements whose vertical midpoint lies within 0.1 of the guide line, in the same
            // units as getY, are snapped. Guide lines themselves are skipped.
            if(elt.getY()+elt.getHeight()/2 < gl.getY()-0.1)
                continue;
            if(elt.getY()+elt.getHeight()/2 > gl.getY()+0.1)
                continue;
            // The element is moved so its midpoint sits on the line, and it is recorded on the
            // guide line so later moves of the line can carry it.
            elt.setYY(gl.getY()-elt.getHeight()/2);
            elt.setSnap((short) 2);
            gl.addMidlineElt(elt);
            continue;
        }
        repaintPanel();
    }

    /**
     * Snap the elements of this panel whose bottom lies on the guide line 
     * to the guide line.
     */
    void snapAllBottom(ReportElement relt) {
        GuideLine gl = (GuideLine)relt;
        ReportElement[] elts = getPanelElements();
        if(elts==null)
            return;
        for(ReportElement elt : elts) {
            elt = filterElementForSecurity(elt);
            if(elt==null)
                continue;
            if(elt instanceof GuideLine)
                continue;
            // Only elements whose bottom edge lies within 0.1 of the guide line are snapped.
            if(elt.getY()+elt.getHeight() < gl.getY()-0.1)
                continue;
            if(elt.getY()+elt.getHeight() > gl.getY()+0.1)
                continue;
            // An element with snap state 1 that is not in this line's left/top list is stretched,
            // keeping its top and changing its height to meet the line. Any other element is moved
            // so its bottom sits on the line.
            if(elt.getSnap()==1
                    && (gl.getLeftTopElts()==null 
                            || gl.getLeftTopElts().contains(elt)==false)) {
                elt.setHeight(gl.getY()-elt.getY());
                elt.setSnap((short) 4);
                gl.addRightBottomElt(elt);
            } else {
                elt.setYY(gl.getY()-elt.getHeight());
                elt.setSnap((short) 3);
                gl.addRightBottomElt(elt);
            }
            continue;
        }
        repaintPanel();
    }
    
    boolean applyScript = false;
    
    public void setApplyScript(boolean apply) {
        this.applyScript = apply;
    }
    
    public boolean getApplyScript() {
        return applyScript;
    }

    private Vector<GuideLine> findGuideLines(ReportElement elt) {
        // The result collects vertical guide lines first, then horizontal ones, that hold elt.
        Vector<GuideLine> guidelines = new Vector<GuideLine>();
        if(reportMain.report.vGuideLines != null) {
            for(int i=0; i<reportMain.report.vGuideLines.size(); i++) {
                GuideLine gl = (GuideLine)reportMain.report.vGuideLines.elementAt(i);
                if(gl.containsElement(elt))
                    guidelines.addElement(gl);
            }
        }
        if(reportMain.report.hGuideLines != null) {
            for(int i=0; i<reportMain.report.hGuideLines.size(); i++) {
                GuideLine gl = (GuideLine)reportMain.report.hGuideLines.elementAt(i);
                if(gl.containsElement(elt))
                    guidelines.addElement(gl);
            }
        }
        return guidelines;
    }
        
    public void setSelectedObject(ReportElement selectedObject) {
        // The select flag follows whether the object is non-null. Errors from the main window or
        // the toolbar are logged at FINEST and never passed to the caller.
        this.isSelectOp = selectedObject!=null;
        this.selectedObject = selectedObject;
        try{
            this.reportMain.setSelectedObject(selectedObject, this);
        }catch(Exception e){
            LOGGER.log(Level.FINEST, "Failed to set selected object", e);
        }
        try{
            // The toolbar only shows a single object, not a group selection.
            if(isSelectOp && !reportMain.groupFormatFlag()){
                reportMain.designPanel.designToolBar2.setObject(selectedObject);
            }
       }catch(Exception e){
            LOGGER.log(Level.FINEST, "Failed to set selected object", e);
        }
    }

    public void setDrawDragDashBox(boolean state, int dx, int dy) {
        setDrawDragDashBox(state, dx, dy, this, 0, 0);
    }
    
    public void setDrawDragDashBox(boolean state, int dx, int dy, ReportElementPanel destPanel, int destDy, int yOffset) {
        this.isDragOp = state;
        this.dragDashYOffset = yOffset;
        //set editing cursor
        if(isDragOp) {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            setupDraggedVertGridLine(dx, dy);
            if(destPanel!=null && destPanel!=this) {
                setupDraggedDestPanel(destPanel, destDy, yOffset);
            }
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
        diffX = dx;
        diffY = dy;
        // Painting is done at once through getGraphics() rather than repaint(), so the outline
        // follows the mouse without waiting for the event queue.
        paintComponent(getGraphics());

        Vector<JPanel> panels = getVisiblePanels();
        for(Object obj : panels) {
            if(obj==this)
                continue;
            if(!(obj instanceof ReportElementPanel))
                continue;
            ReportElementPanel p = (ReportElementPanel)obj;
            p.isDragOp = state;
            p.diffX = diffX;
            p.diffY = diffY;
            p.paintComponent(p.getGraphics());
        }

    }
    
    public boolean isDrawDragDashBox() {
        return this.isDragOp;
    }
    
    /**
     * If one object is being dragged, draw the border of the destination object
     * for the dragged object. 
     */
    private void drawDraggedObjectsBorder(Graphics g) {
        if(draggedObjects.size()==0) 
            return;
        for(Object element: draggedObjects) {
            ReportElement e = (ReportElement)element;
            // Grid and vertical-line pieces are drawn with no move offset, only the resize deltas.
            if(isGridOrVertLine(e))
                drawBorder(g, 0, 0, deltaX, deltaY, e, false);
            else
                drawBorder(g, diffX, diffY, deltaX, deltaY, e, false);
        }
    }
    
    /**
     * Draw border for each selected report element. When one report element
     * is moved or resized, this method is used to update the selection border. 
     */
    private void drawSelectedObjectsBorder(Graphics g) {
        // Grid and vertical-line pieces are skipped; their borders are drawn from draggedObjects
        // instead.
        for(Object element: groupFormat) {
            ReportElement e = (ReportElement)element;
            if(isGridOrVertLine(e))
                continue;
            drawBorder(g, diffX, diffY, deltaX, deltaY, e, false);
        }
    }

    /**
     * Set whether a bounding box is drawn on the ReportElementPanel. The bounding
     * box is usually used when the user clicks and drags a mouse to select objects.
     * 
     * @param state whether the bounding box is drawn
     */    
    public void setDrawBoundingBox(boolean state) {
        this.drawBoundingBox = state;
    }
    
    /**
     * Normalizes a rubber-band rectangle dragged up or left. For example x=100, w=-40 gives
     * boundingX=60 and boundingWidth=40, so the stored box always has a non-negative width and
     * height.
     */
    public void setDrawBoundingBox(boolean state, int x, int y, int w, int h) {
        this.drawBoundingBox = state;
        if(w<0) {
            this.boundingX = x + w;
            this.boundingWidth = -w;
        } else {
            this.boundingX = x;
            this.boundingWidth = w;
        }
        if(h<0) {
            this.boundingY = y + h;
            this.boundingHeight = -h;
        } else { 
            this.boundingY = y;
            this.boundingHeight = h;
        }
        paintComponent(getGraphics());
        // make other panels repaint themselves
        drawCrossPanelBB();
    }
    
    private void drawCrossPanelBB() {
        // Once the box is switched off, every other panel's part of it is cleared as well. The
        // spanning step below then returns early unless the box still leaves this panel.
        if(drawBoundingBox == false) {
            Vector<JPanel> visiblePanels = getVisiblePanels();
            for(Object obj : visiblePanels) {
                if(obj==this)
                    continue;
                if(!(obj instanceof ReportElementPanel))
                    continue;
                ReportElementPanel p = (ReportElementPanel)obj;
                p.drawBoundingBox = false;
                p.paintComponent(p.getGraphics());
            }
        }        
        
        drawSpanningBox(boundingX, boundingY, boundingWidth, boundingHeight);
    }

    private boolean spanBottomPanel(int y, int h) { 
        return y+h > getHeight();
    }
    
    /**
     * The box spans upward when y is negative, otherwise downward when y+h is past this panel's
     * height. Only one direction is handled per call, and the top check wins.
     */
    private void drawSpanningBox(int x, int y, int w, int h) {
        boolean spanTop = false;
        boolean spanBottom = false;
        if(y<0)
            spanTop = true;
        else if(spanBottomPanel(y, h))
            spanBottom = true;
        if(spanTop==false && spanBottom==false)
            return;
        //store the spanning pages
        Vector<JPanel> visiblePanels = getVisiblePanels();
        ReportElementPanel[] panels = new ReportElementPanel[visiblePanels.size()];
        int count = 0;
        // For an upward span, panels above this one are stored from the end of the array backward,
        // so the nearest panel comes first once the nulls are squeezed out.
        if(spanTop) {
            //search from bottom
            int i = panels.length-1;
            for(Object obj : visiblePanels) {
                if(obj==this)
                    break;
                if(obj instanceof ReportElementPanel) {
                    panels[i] = (ReportElementPanel)obj;
                    count++;
                }
                i--;
            }
        } else {
            // For a downward span, only panels after this one are collected, in display order.
            boolean start = false;
            int i = 0;
            for(Object obj : visiblePanels) {
                if(start) {
                    if(obj instanceof ReportElementPanel) {
                        panels[i] = (ReportElementPanel)obj;
                        count++;
                    }
                }
                if(obj==this) {
                    start = true;
                }
                i++;
            }
        }
        // Slots for non-ReportElementPanel entries stay null and are dropped here, so result holds
        // only the spanned panels, nearest first.
        ReportElementPanel[] result = new ReportElementPanel[count];
        int j = 0;
        for(ReportElementPanel panel : panels) {
            if(panel!=null) {
                result[j] = panel;
                j++;
            }
        }
        // Panels that held part of the previous box but are not in the new span are cleared before
        // the new parts are drawn.
        undrawSpanningBox(result);
        
        lastSpanPanels = result;
        
        // The height passed on is the part lying outside this panel. For example, with a panel
        // height of 200, y=150 and h=100, it is 100-(200-150)=50; for an upward span with y=-30 it
        // is 30.
        drawSpanningBox(result, spanTop, x, w, 
                spanTop?-y:h-(getHeight()-y));
    }

    private void undrawSpanningBox(ReportElementPanel[] newSpanningPanels) {
        Vector<ReportElementPanel> newSpanPanels = 
            new Vector<ReportElementPanel>();
        for(ReportElementPanel newSpanningPanel : newSpanningPanels) {
            newSpanPanels.add(newSpanningPanel);
        }
        Vector<JPanel> visiblePanels = getVisiblePanels();
        for(Object obj : visiblePanels) {
            if(!(obj instanceof ReportElementPanel))
                continue;
            ReportElementPanel p = (ReportElementPanel)obj;
            if(p==this)
                continue;
            if(newSpanPanels.contains(p)==false && p.drawBoundingBox) {
                p.drawBoundingBox = false;
                p.paintComponent(p.getGraphics());
            }
        }
    }
    
    private void drawSpanningBox(ReportElementPanel[] panels, boolean spanTop, 
            int x, int w, int h) {
        //subtract the height of divider, 
        //or the bounding box will be extended to the next pdf page.
        h = h - reportMain.designPanel.rulerPanel.getDividerSize();
        int i = 0;
        for(; i<panels.length && h>0; 
                h -= (panels[i].getHeight() + reportMain.designPanel.rulerPanel.getDividerSize()) ,
                    i++) {
            panels[i].boundingX = x;
            panels[i].boundingWidth = w;
            // A panel covered completely gets a box from -1 to its full height plus 1, which hides
            // its top and bottom edges so the box reads as one shape across panels.
            if(h>=panels[i].getHeight()) {
                panels[i].boundingY = -1;
                panels[i].boundingHeight = panels[i].getHeight()+1;
            }
            else if(spanTop==false) {
                panels[i].boundingY = -1;
                panels[i].boundingHeight = h;
            } else {
                panels[i].boundingY = panels[i].getHeight()-h;
                panels[i].boundingHeight = h;
            }
            panels[i].drawBoundingBox = true;
            panels[i].paintComponent(panels[i].getGraphics());
        }
        //for the remaining panels, make sure they don't draw the bounding boxes.
        for(; i<panels.length; i++) {
            if(panels[i].drawBoundingBox) {
                panels[i].drawBoundingBox = false;
                panels[i].paintComponent(panels[i].getGraphics());
            }
        }
    }
    
    public void selectBoundedObjects() {
        if(!drawBoundingBox) return;
        Rectangle bounded = new Rectangle(boundingX, boundingY, boundingWidth, boundingHeight);
        int xi, yi, wi, hi;
        ReportElement[] rc = null;
        // Elements are read from the table or from the section, depending on what this panel
        // shows; any other element type would fail the cast.
        if(elt instanceof ReportTable) {
            ReportTable rt = getOriginalReportTable();
            rc = rt.getTableElements();
        } else {
            rc = ((ReportSection)elt).getData();
        }
        for(int j=0; j<Array.getLength(rc); j++) {
            ReportElement t = filterElementForSecurity(((ReportElement)Array.get(rc,j)));
            if(t==null)
                continue;
            if(t instanceof GuideLine)
                continue;
            xi = QbUtil.toPixel(t.getX());
            yi = QbUtil.toPixel(t.getY());
            wi = QbUtil.toPixel(t.getWidth());
            hi = QbUtil.toPixel(t.getHeight());

            // Lines and grids with a negative pixel height are tested against the full panel
            // height so they can still be caught by the box.
            if((t instanceof ReportLine || t instanceof ReportGrid) && hi<0)
                hi = this.getHeight();
            Rectangle r = new Rectangle(xi, yi, wi, hi);
            if(bounded.intersects(r)) {
                // Lines and grids are added without toggling, so sweeping across a line already
                // selected never unselects it.
                select(t, !(t instanceof ReportLine || t instanceof ReportGrid));
            }
        }
    }
    
    /**
     * Select the provided ReportObject. The following steps need to be performed:
     * <ul>
     * <li> Highlight the ReportObject on the panel
     * <li> Set the ReportObject the selected object in the ReportMain.
     * <li> Update the DesignTool object
     * <li> Update the Explorer window, if it is visible. 
     * </ul>
     *  @param e 
     *  @param toggle whether it should select the reportObject if provided reportObject has been selected
     */
    public void select(ReportElement e, boolean toggle) {
        buttonPressed();
        
        // Clicking a section or table that is not a master section selects the panel's own element
        // rather than the clicked one.
        if(masterSection(e)==false 
                && (e instanceof ReportSection || e instanceof ReportTable)) {
            // non-master sections and tables select the panel's own element instead
            reportMain.setSelectedObject(e instanceof ReportTable ? reportTable : elt, this);
            return;            
        }

        // A ColumnWrap can only be selected when nothing else is selected or when it is already
        // selected. While any ColumnWrap is selected on a visible panel, nothing else can be
        // added.
        if(isExclusiveSelectObject(e)) {
            if(reportMain.hasNoSelectedObject()==false && isSelected(e)==false) {
                return;
            }
        } else {
            if(selectedExclusiveObject())
                return;            
        }
        
        // A grid or vertical line is a chain of pieces, one per panel it crosses. Selection starts
        // at the head node and follows next() once per panel, from the start panel to the end
        // panel found for its total height.
        if(isGridOrVertLine(e)) {
            boolean isLine = (e instanceof ReportLine);
            ReportElement headNode = getHeadNode(e);
            Vector<JPanel> panels = getVisiblePanels();
            GridLine gl = new GridLine(panels);
            int startPanel = getPanel((ReportImage)headNode);
            int y1=QbUtil.toPixel(headNode.getY()); 
            int y2=QbUtil.toPixel(getTotalHeight(headNode));
            int[] res = gl.findStartEndPanel(startPanel, y1, y2, false);
            if(res!=null) {
                for(int i=res[0]; i<=res[2]; i++) {
                    // select the lines on each panel
                    if(headNode!=null) {
                        Object obj = panels.get(i);
                        if(obj instanceof ReportElementPanel) {
                            ReportElementPanel p = (ReportElementPanel)obj;
                            p.selectHelper(headNode, toggle);
        
                            // next() is only followed while another panel remains in the range, so
                            // the chain is never read past its last piece.
                            if(i+1<=res[2]) {
                                if(isLine)
                                    headNode = ((ReportLine)headNode).next();
                                else
                                    headNode = ((ReportGrid)headNode).next();
                            }
                        }
                    }
                }
            }

            // Drag lists on all panels are cleared and rebuilt from the current selection of
            // spanning lines.
            for(Object obj : panels) {
                if(obj instanceof ReportElementPanel==false)
                    continue;
                ReportElementPanel panel = (ReportElementPanel)obj;
                panel.draggedObjects.clear();
            }
            this.setupAllDraggedVertGridLine(0, 0);
            
        } else  {
            selectHelper(e, toggle);
        }
                
        
    }
    
    private void selectHelper(ReportElement e, boolean toggle) {
        // A null element selects the panel's own section, or the table for a table panel, and asks
        // for the vertical ruler to be updated.
        if(e==null) {
            ReportElement elt = this.getElement();
            elt = (elt instanceof ReportTable) ? reportTable : elt;
            this.setSelectedObject(elt);
            reportMain.updateYRuler = true;
            return;
        }
        
        // When toggling an element that is already selected, it is removed, and the last remaining
        // entry in groupFormat becomes the selected object. An element is never added to
        // groupFormat twice.
        if(toggle && groupFormat.contains(e)) {
            unselect(e);
            if(groupFormat.size()>0) {
                // set selected object
                setSelectedObject(groupFormat.get(groupFormat.size()-1));
            }
        } else {
            if(groupFormat.contains(e)==false) {
                groupFormat.addElement(e);
            }
            setSelectedObject(e);
            selectItemInExplorer(e, true);
        }
    }
    
    private boolean isExclusiveSelectObject(ReportElement e) {
        if(e instanceof ColumnWrap)
            return true;
        return false;
    }
    
    private boolean isSelected(ReportElement e) {
        Vector<JPanel> panels = getVisiblePanels();
        for(Object o : panels) {
            if(o instanceof ReportElementPanel==false)
                continue;
            ReportElementPanel panel = (ReportElementPanel)o;
            if(panel.groupFormat.contains(e))
                return true;
        }
        return false;
    }
    
    private boolean selectedExclusiveObject() {
        Vector<JPanel> panels = getVisiblePanels();
        for(Object o : panels) {
            if(o instanceof ReportElementPanel==false)
                continue;
            ReportElementPanel panel = (ReportElementPanel)o;
            for(Object obj : panel.groupFormat) {
                if(isExclusiveSelectObject((ReportElement) obj))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * When an ReportElement is unselected, 
     * <ul>
     * <li> the ReportElement should be removed from the groupFormat list
     * <li> the ReportElement should be unselected on the designer panel
     * <li> the selection status in the explorer should be removed
     * </ul>
     * @param e
     */
    public void unselect(ReportElement e) {
        // Only the first entry identical to e, compared with ==, is removed. The selected object
        // is cleared even when e was not in the list.
        int i = 0;
        if(groupFormat!=null) {
            Iterator<ReportElement> it = groupFormat.iterator();
            while(it.hasNext()) {
                if(it.next()==e) {
                    if(groupFormat.size()>i) {
                        groupFormat.remove(i);
                        break;
                    }
                }
                i++;
            }
        }
        setSelectedObject(null);
        //unselect the item in explorer treetable.
        selectItemInExplorer(e, false);
    }
    
    /**
     * set the resize dashed lines should be displayed or not.
     * 
     * @param state whether to draw or undraw the dashed lines
     */
    public void setResizeElement(boolean state, int deltaX, int deltaY) {
        // The resize flag is stored even with no selection, but deltas and painting then are
        // skipped.
        isResizeOp = state;
        if(selectedObject==null)
            return;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        
        // While resizing, the panel is painted at once to show the dashed outline; when resizing
        // ends, a normal repaint clears it.
        if(state)
            paintComponent(getGraphics());
        else
            repaintPanel();
    }

    /**
     * Pixel positions are converted to report units by dividing by pixels per inch. Grid and
     * vertical-line pieces are never moved this way.
     */
    public void setElementPosition(int x, int y) {
        if(selectedObject==null)
            return;
        if(isGridOrVertLine(selectedObject))
            return;
        selectedObject.setX((double)x/QbUtil.getPixelPerInch());
        selectedObject.setY((double)y/QbUtil.getPixelPerInch());
    }

    /*
     * Set the size of the selected ReportObject in pixels; -1 keeps the current value.
     */
    public void setElementSize(int w, int h) {
        if(isGridOrVertLine(selectedObject))
            return;
        setElementSize(selectedObject, w, h);
    }
    
    /**
     * A value of -1 keeps the current width or height; any other value is divided by pixels per
     * inch.
     */
    private void setElementSize(ReportElement re, int w, int h) {
        if(re==null) return;
        if(w!=-1)
            re.setWidth((double)w/QbUtil.getPixelPerInch());
        if(h!=-1)
            re.setHeight((double)h/QbUtil.getPixelPerInch());
    }

    /**
     * Values here are already in report units and are set without conversion.
     */
    public void setElementSize(double w, double h) {
        if(isGridOrVertLine(selectedObject))
            return;
        selectedObject.setWidth(w);
        selectedObject.setHeight(h);
    }
    
    private void clearExplorer() {
    	if(reportMain.explorer!=null)
    		reportMain.explorer.clearSelection();
    }
    
    private void selectItemInExplorer(ReportElement elt, boolean selecting) {
    	if(reportMain.explorer!=null)
    	    reportMain.explorer.setSelection(elt, selecting);
    }
    
    /**
     * Popup a pop-up menu at the specified location.
     * 
     * @param x
     * @param y
     */
    public void popupMenu(int x, int y) {
    	popupMenu(x, y, reportMain.getSelectedObject());
    }
    
    /**
     * With a group selected, anything but a guide line or a non-master section opens the alignment
     * dialog in place of the context menu.
     */
    public void popupMenu(int x, int y, ReportElement re) { 
        if(re instanceof GuideLine==false 
                && reportMain.groupFormatFlag() 
                && (isMasterSection(re) || re instanceof ReportSection==false) ) {
            popupAlignmentDialog();
            return;
        }
        popupMenu.setClickLocation(x, y);
        popupMenu.addMenu(re);
        popupMenu.show(this, x, y);      
    }    
    
    /**
     * A master section is a ReportSection whose ID starts with "MTR". Null and other types return
     * false.
     */
    private static boolean isMasterSection(ReportElement e) {
        if(e==null)
            return false;
        if(e instanceof ReportSection==false)
            return false;
        ReportSection s = (ReportSection)e;
        return s.getID().startsWith("MTR");
    }    
            
    // following methods are used to check the state of the mouse click (for 
    // creating a new object)
    public boolean isInsertObject() {
        return reportMain.isInsertObject();
    }

    public boolean isInsertLabel() {
        return reportMain.isInsertLabel();
    }

    public boolean isInsertFormula() {
        return reportMain.isInsertFormula();
    }

    public boolean isInsertDatabaseField() {
        return reportMain.isInsertDatabaseField();
    }

    public boolean isInsertChart() {
        return reportMain.isInsertChart();
    }
    
    public boolean isInsertImage() {
        return reportMain.isInsertImage();
    }
    
    public boolean isInsertLine() {
        return reportMain.isInsertLine();
    }

    public boolean isVerticalLine() {
        return reportMain.isVerticalLine();
    }

    public boolean isInsertGrid() {
        return reportMain.isInsertGrid();
    }
    
    public boolean isInsertBoundingBox() {
        return reportMain.isInsertBoundingBox();
    }

    public boolean isPasteOp() {
        return reportMain.isPasteOp();
    }

    public boolean isInsertSubReport() {
        return reportMain.isInsertSubReport();
    }

    public boolean isInsertRichTextField() {
        return reportMain.isInsertRichTextField();
    }

    public boolean isInsertColumnHeader() {
        return reportMain.isInsertColumnHeader();
    }

    public boolean isInsertTOC() {
        return reportMain.isInsertTOC();
    }

    public boolean isInsertGuideLine() {
        return reportMain.isInsertGuideLine();
    }
    
    /***
     * Insert a ReportElement into the ReportExplorer
     * 
     * @param where
     * @param what
     */
    private void insertToExplorer(ReportElement where, ReportElement what) {
        reportMain.explorer.insertIntoNode(where, what);
    }
    
    /** 
     * Insert a new object of the default size at the given location.
     */ 
    public void insertObject(int ulX, int ulY) {
        // The default size is converted to pixels before it is passed on.
        double w = getDefaultWidth();
        double h = getDefaultHeight();
        insertObject(ulX, ulY, QbUtil.toPixel(w), QbUtil.toPixel(h));
    }     
   
}
