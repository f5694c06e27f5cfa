package sellerio.reportdesigner.designer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.swing.JPanel;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.ParseException;
import sellerio.reportdesigner.report.Report;

//implements the report panel.
  public class ReportElementPanel extends JPanel
{
      public ReportElement selectedObject = null;
      public ReportMain reportMain;

      private Vector<ReportElement> resizedReAdd = new Vector<ReportElement>();


  public Vector<Object> draggedObjects = new Vector<Object>();

  private Vector<ReportElement> resizedLines;


      public int dragDashYOffset = 0;
      public int draggedDy = 0;



  // sets up the dragged grid and vertical lines of all visible panels, each line only once.
  private void setupAllDraggedVertGridLine(int dx, int dy)
  {
      Vector<ReportElement> skip = new Vector<ReportElement>();
      
      Vector<JPanel> panels = getVisiblePanels();
      for (JPanel jPanel : panels)
      {
          Object obj = jPanel;
          if (!(obj instanceof ReportElementPanel))
              continue;
          ReportElementPanel p = (ReportElementPanel)obj;
          p.setupDraggedVertGridLine(dx, dy, skip);
          
          for (Object element : p.groupFormat)
          {
              ReportElement e = (ReportElement)element;              
              if (isGridOrVertLine(e))
              {
                  ReportElement head = getHeadNode(e);
                                  // The head is recorded after this panel has been handled, so a
                                  // line that continues into later panels is not set up again from
                                  // there.
                                  skip.add(head);
              }
          }
      }
  }

  private void setupDraggedVertGridLine(int dx, int dy)
  {
      setupDraggedVertGridLine(dx, dy, null);
  }

//to return the information of grid line in a pass.
  // if the height is > remaining of panel, it will map into more than one panel.
  private void setupDraggedVertGridLine(int dx, int dy, Vector<ReportElement> skip)
  {

      for (Object element : this.groupFormat)
      {
          ReportElement obj = (ReportElement)element;            

          if (isGridOrVertLine(obj))
          {
              ReportElement head = getHeadNode(obj);   

              if (skip != null && skip.contains(head))
                  continue;

              Vector<JPanel> panels = getVisiblePanels();
              GridLine gl = new GridLine(panels);
                            
              int totalHeight = QbUtil.toPixel(getTotalHeight(head, true)); // get the accumulative height                
              // A ColumnWrap keeps its vertical position while dragging; only its x moves with dx.
              int tempDy = head instanceof ColumnWrap ? 0 : dy;

              int res[] = gl.findStartEndPanel(getPanel((ReportImage)head), QbUtil.toPixel(head.getY()) + tempDy, totalHeight + tempDy, false);
              // Once any grid line fails to map to a visible panel, the whole pass ends, and later
              // lines in the group get no preview either.
              if (res == null) return; // the grid line does not map to any pages in the group (set of pages)

                   // dx is in pixels while positions are in inches; for example, 96 pixels at 96
                   // pixels per inch moves the line 1 inch.
                   double newX = head.getX() + ((double)dx) / QbUtil.getPixelPerInch();

                   setupGridLine(res, panels, QbUtil.toPixel(head.getHeight()), newX, head);
          }
      }
  }


//the node that is selected to be moved/repainted
// it will generate the nodes to paint later. the start/end panel to paint as well.
// corresponding to panel 0-n.
// in head, we work with only real grid line (the top-most node)
  private void setupGridLine(int res[], Vector<JPanel> panels, int headHeight, double newX, ReportElement head)
  {
      setupGridLine(res, panels, headHeight, newX, head, 0);
  }

  private void setupGridLine(int res[], Vector<JPanel> panels, int headHeight, double newX, ReportElement head, double dw) // dw is only for resizing
  {
      setupHead(res, panels, headHeight, newX, head, dw);
      // res holds {start panel, start y in pixels, end panel, end y in pixels}. Panels strictly
      // between start and end get full-height body pieces; the tail is added only when the line
      // ends in a different panel.
      for (int i=res[0]+1; i < res[2]; i++) // start from 1.
          setupBody(panels, i, newX, head, dw);
      if (res[0] != res[2])
          setupTail(res, panels, newX, head, dw);
  }

//draw the grid line on the first page that includes the start node
    // based on the height of remaining in the panel
  private void setupHead(int res[], Vector<JPanel> panels, int headHeight, double newX, ReportElement head, double dw)
  {
          ReportElementPanel p = (ReportElementPanel)panels.get(res[0]);

              ReportElement line = null;
              if (head instanceof ColumnWrap)
                  line = new ColumnWrap(head.getX());
              else if (head instanceof ReportLine)
              {
                  line = new ReportLine(true);
              }
              else
                  line = new ReportGrid();
              line.setX(newX);
              line.setWidth(head.getWidth() + dw);
              line.setY((double)res[1] / QbUtil.getPixelPerInch());
              
              // When the line continues into a later panel, the head piece gets a next node so it
              // is drawn as a continuing segment rather than a closed one.
              if (res[0] != res[2])
              {
                  if (line instanceof ReportLine)
                      ((ReportLine)line).setNext(new ReportLine(true));
                  else if (line instanceof ReportGrid)
                      ((ReportGrid)line).setNext(new ReportGrid());
              }

              // draw fully in the panel if the line goes past the panel's bottom.
              if (res[1] + headHeight > p.getHeight())
                  line.setHeight(-1);
              else if (headHeight < 0)
                  line.setHeight(getTotalHeight(head, true) - getCellY(head) + getCellPanelY(head));
              else 
                  line.setHeight((double)headHeight / QbUtil.getPixelPerInch());

              p.draggedObjects.add(line);
  }

  private double getCellPanelY(ReportElement re)
  {
      double y = 0;
      Vector<JPanel> visiblePanel = getVisiblePanels();
      // The last visible panel is never checked, so an element found only there gives 0. Each
      // earlier panel that does not contain the element adds its section or table height to the
      // offset.
      for (int i = 0; i < visiblePanel.size() -1; i ++)
      {
          ReportElementPanel panel = (ReportElementPanel)visiblePanel.elementAt(i);
          ReportElement[] elems = panel.getPanelElements();    // get the last elems
          if (!(panel.getElement() instanceof ReportSection))
               elems = panel.getOriginalReportTable().getAllTableElements(); // must use this own table object
          
          boolean found = false;
          for (ReportElement elem : elems)
          {
              // Matching on ID as well as identity finds elements whose copy lives in the panel's
              // own table object.
              if (elem == re || elem.getID().equals(re.getID()))
                  found = true;
          }
          if (found)
              return y;
          
          if (panel.getElement() instanceof ReportSection)
              y += ((ReportSection)panel.getElement()).getHeight();
          else
              y += panel.getOriginalReportTable().getHeight();
      }
      return 0;
      
  }

//draw the grid line on the 2nd page to second last pages, one by one
  private void setupBody(Vector<JPanel> panels, int i, double newX, ReportElement head, double dw)
  {
          ReportElementPanel p = (ReportElementPanel)panels.get(i);

                   ReportElement line = null;
                   if (head instanceof ColumnWrap)
                       line = new ColumnWrap(head.getX());
                   else if (head instanceof ReportLine)
                       line = new ReportLine(true);
                   else
                       line = new ReportGrid();
                   line.setWidth(head.getWidth() + dw);
                   line.setX(newX);
                   line.setY(0);
                   // Middle pieces span the whole panel and link both ways, so they draw as a
                   // continuation of the line.
                   line.setHeight(-1);
                   
                   if (line instanceof ReportLine)
                   {
                       ((ReportLine)line).setNext(new ReportLine(true));
                       ((ReportLine)line).setPrevious(new ReportLine(true));
                   }
                   else if (line instanceof ReportGrid)
                   {
                       ((ReportGrid)line).setNext(new ReportGrid());
                       ((ReportGrid)line).setPrevious(new ReportGrid());
                   }
                   p.draggedObjects.add(line);
  }

//draw the grid line on the last page that includes the last node
  private void setupTail(int res[], Vector<JPanel> panels, double newX, ReportElement head, double dw)
  {
          ReportElementPanel p = (ReportElementPanel)panels.get(res[2]);

                   ReportElement line = null;
                   if (head instanceof ColumnWrap)
                       line = new ColumnWrap(head.getX());
                   else if (head instanceof ReportLine)
                       line = new ReportLine(true);
                   else
                       line = new ReportGrid();
                   line.setWidth(head.getWidth() + dw);
                   line.setX(newX);
                   line.setY(0);
                   // The tail runs from the top of the last panel down to the end y, res[3],
                   // converted to inches.
                   line.setHeight((double)res[3] / QbUtil.getPixelPerInch());
                   
                   if (line instanceof ReportLine)
                       ((ReportLine)line).setPrevious(new ReportLine(true));
                   else if (line instanceof ReportGrid)
                       ((ReportGrid)line).setPrevious(new ReportGrid());
                   p.draggedObjects.add(line);
  }



  private void setupDraggedDestPanel(ReportElementPanel destPanel, int dy, int yOffset)
  {
      // The offset and dy are set on the target panel before the loop, so they are in place even
      // if the crosstab check returns early.
      destPanel.dragDashYOffset = yOffset;
      destPanel.draggedDy = dy;
      Object obj;
          for (int i = 0; i < groupFormat.size(); i++)
          {
              obj = groupFormat.get(i);
              // Grid and vertical lines are skipped here because they get their own per-panel
              // preview pieces.
              if (isGridOrVertLine(obj))
                 continue;
              // elements may not be moved into a crosstab section unless allowed
              if (!reportMain.isAllowCrosstabElementMove() && (
                    destPanel.getElement() instanceof CrossTabReportSection ||
                    (destPanel.getElement() instanceof ReportTable && reportMain.report.isCrossTab()))) {
                  new JMessageDialog(reportMain, LanguageEncoder.getText("Warning"),
                                     LanguageEncoder.getText("You cannot insert element to CrossTab report section!"));
                  // Returning stops at the first element that is not a grid or vertical line, and
                  // elements already added stay in the target panel's dragged list.
                  return;
              }

              destPanel.draggedObjects.add(obj);
          }
  }


  //returns true if this obj is a vertical line
  public static boolean isVerticalLine(Object obj)
  {
      if (obj == null)
          return false;
      
      if (obj instanceof ReportLine)
      {
          if (((ReportLine)obj).isVertical())
              return true;
      }
      return false;
  }

//to return the information of grid line in a pass
  public void setupDraggedResizeGridLines(int dy, int dh)
  {
    setupDraggedResizeGridLines(0, dy, 0, dh);
  }

  public void setupDraggedResizeGridLines(int dx, int dy, int dw, int dh)
  {
      // Only this panel's list is cleared, while pieces are added to whichever panels the lines
      // cross.
      draggedObjects.clear(); // reset this panel.

                 Vector<JPanel> panels = getVisiblePanels();
                 for (JPanel jPanel : panels)
                 {
                     Object obj = jPanel;
                     if (!(obj instanceof ReportElementPanel))
                         continue;
                     setupDraggedResizeGridLines((ReportElementPanel)obj, dx, dy, dw, dh);
                 }
  }

  private void setupDraggedResizeGridLines(ReportElementPanel p, int dx, int dy, int dw, int dh)
  {
      for (Object obj : p.groupFormat)
      {
          if (!isGridOrVertLine(obj))
              continue;
          ReportElement line = (ReportElement)obj;
          ReportElement head = getHeadNode(line);
          // Lines split across panels are chained nodes; only the top node builds the preview, so
          // a line spanning three panels is set up once, not three times.
          if (head != line)
              continue; // for resizing, only the top most will do.

          Vector<JPanel> panels = getVisiblePanels();
          GridLine gl = new GridLine(panels);
          int totalHeight = QbUtil.toPixel(getTotalHeight(head, true));
          int res[] = gl.findStartEndPanel(getPanel((ReportImage)head), QbUtil.toPixel(head.getY()) + dy, totalHeight + dh, false);
          
          double newX = head.getX() + ((double)dx) / QbUtil.getPixelPerInch();

          // The total height is only a default. When start and end fall in the same panel it is
          // replaced below by the pixel distance between them, and when they span panels setupHead
          // clips it to the panel.
          int headHeight = totalHeight; // default in ruler.
          if (res[0] == res[2]) // same panel.
              headHeight += dh;
          if (headHeight < 0)
              headHeight = 0;

          if (res[0] == res[2])
          {
              if (res[1] >= res[3]) // both on the same ypos...
              {
                  if (dh == 0) // no direction
                  {
                      // When start and end land on the same pixel row, they are pulled one pixel
                      // apart so the height is never zero. With no height change the start moves
                      // up; otherwise the end moves down. For example, 40 and 40 become 39 and 40
                      // when dh is 0, and 40 and 41 otherwise.
                      res[1] = res[3] - 1; // set start point 1 pixel before end point
                  }
                  else
                      res[3] = res[1] + 1; // set end point 1 pixel after start point.
              }

              headHeight = res[3] - res[1];
          }
          setupGridLine(res, panels, headHeight, newX, head, ((double)dw) / QbUtil.getPixelPerInch());
      }
  }

  public void resizePropGridOrVertLines(double startX, double startY, double ratioW, double ratioH)
  {
      // -1 in every delta slot, together with real start and ratio values, selects proportional
      // resizing in resizeGridOrVertLine.
      resizeGridOrVertLines(-1, -1, -1, -1, startX, startY, ratioW, ratioH);      
  }

  public void resizeGridOrVertLines(int dx, int dy, int dw, int dh)
  {
      resizeGridOrVertLines(dx, dy, dw, dh, -1, -1, -1, -1);      
  }

private void resizeGridOrVertLines(int dx, int dy, int dw, int dh, double startX, double startY, double ratioW, double ratioH)
{
    resizedReAdd.clear();

      Vector<JPanel> panels = getVisiblePanels();          
      // Shared by every panel in this pass so a line spanning several panels is resized only once,
      // through its head.
      resizedLines = new Vector<ReportElement>(); // to check to see if a panel's grid line has been resized alr
                 for (JPanel jPanel : panels)
                 {
                     Object obj = jPanel;
                     if (!(obj instanceof ReportElementPanel))
                         continue;
                     resizeGridOrVertLines((ReportElementPanel)obj, dx, dy, dw, dh, startX, startY, ratioW, ratioH);
                     ((ReportElementPanel)obj).repaint();
                 }

      // must do this here as we do not want the new group lines to contain new elements that are dropped.
      selectResizedReAddedLines();         
  }

  private void resizeGridOrVertLines(ReportElementPanel p, int dx, int dy, int dw, int dh, double startX, double startY, double ratioW, double ratioH)
  {
      for (int i=0; i<p.groupFormat.size(); i++)
      {
          Object obj = p.groupFormat.get(i);
          if (isGridOrVertLine(obj))
          {
                ReportElement line = (ReportElement)obj;
                ReportElement head = p.getHeadNode(line);

                if (resizedLines.contains(head))
                    continue;
                ReportElement result = resizeGridOrVertLine(head, dx, dy, dw, dh, startX, startY, ratioW, ratioH);
                resizedReAdd.add(result);
                resizedLines.add(head);

                removeFromSelected(head);

                removeAllSelectedObjects();

                // simply remove and re-add, ID must be preserved
                reportMain.explorer.deleteNode(line.getID());
                result.setID(line.getID());

          // Removing the head from every panel's group shrinks p.groupFormat under this loop;
          // stepping i back keeps the next element from being skipped. This holds only while each
          // pass removes exactly the entry at i or one before it.
          --i; // crucial to reduce i by 1 since one of the deleted in the group format is missing
          }
      }
  }

private void removeFromSelected(ReportElement headNode)
{
    // this will remove the selected object throughout all panels
    if (headNode == null)
        return;

      Vector<JPanel> panels = getVisiblePanels();
      for (JPanel jPanel : panels)
      {
          Object obj = jPanel;
          if (!(obj instanceof ReportElementPanel))
              continue;
          ReportElementPanel p = (ReportElementPanel)obj;
          // Walks the line's chain in panel order: once the current node is removed from a panel,
          // the search moves on to its next() node so each later panel drops its own piece of the
          // same line.
          if (p.groupFormat.contains(headNode))
          {
              p.groupFormat.remove(headNode);
              // Anything here that is not a ReportLine is cast to ReportGrid, so only grid lines
              // and line nodes may be passed in.
              if (headNode instanceof ReportLine)
                  headNode = ((ReportLine)headNode).next();
              else
                  headNode = ((ReportGrid)headNode).next();
          }
      }    
}

// remove all selected objects.
private void removeAllSelectedObjects()
{      
      Vector<JPanel> panels = getVisiblePanels();
      for (JPanel jPanel : panels)
      {
          Object obj = jPanel;
          if (!(obj instanceof ReportElementPanel))
              continue;
          ReportElementPanel p = (ReportElementPanel)obj;
          p.selectedObject = null;
      }
}

private ReportElement resizeGridOrVertLine(ReportElement headNode, int dx, int dy, int dw, int dh, double startX, double startY, double ratioW, double ratioH)
{
    // A locked line is returned unchanged, and the caller still deletes and re-inserts it under
    // the same ID.
    if (headNode.isLocked())
        return headNode;

          GridLine gl = new GridLine(getVisiblePanels());
          ReportElement newCell = null;

    // All four -1 values mark a normal resize with pixel deltas; any other value means
    // proportional resizing around startX and startY.
    if (startX == -1 && startY == -1 && ratioW == -1 && ratioH == -1) // normal resizing (dx or dy = 0), or dragged out
    {        
    newCell = gl.set(getPanel((ReportImage)headNode), QbUtil.toPixel(headNode.getX()) + dx, QbUtil.toPixel(headNode.getY()) + dy, QbUtil.toPixel(headNode.getX() + headNode.getWidth()) + dw, QbUtil.toPixel(getTotalHeight(headNode, true)) + dh, headNode instanceof ReportLine, isVerticalLine(headNode), null, true);
    }
    else // proportional resizing (x & y is fixed, resized based on ratioX & ratioY)
    {
        // new x & y
        double offsetX = headNode.getX() - startX;
        // This scales the line's distance from the anchor; for example, with startX 1, x 2 and
        // ratio 1.5, the new x is 2.5.
        double newX = startX + offsetX *ratioW;
        double newY = headNode.getY();

        // new width
        double newWidth = headNode.getWidth() * ratioW + newX;

        // new height
        double newHeight = getTotalHeight(headNode); // for here, start from head
        if (startY != -1 && ratioH != -1)
        {
        double offsetY = headNode.getY() - startY;
        newY = startY + offsetY *ratioH;
        // Removing y gives the line's own span, which is scaled and then turned back into a bottom
        // edge, to match the non-proportional path.
        newHeight = getTotalHeight(headNode) - headNode.getY(); // height minus y to get original height        
        newHeight = newHeight * ratioH + newY;
        }

        newCell = gl.set(getPanel((ReportImage)headNode), QbUtil.toPixel(newX), QbUtil.toPixel(newY), QbUtil.toPixel(newWidth), QbUtil.toPixel(newHeight), headNode instanceof ReportLine, isVerticalLine(headNode), null, true);
    }
          if (newCell != null) // copy properties of the old line
          {
              if (newCell instanceof ReportLine)
              {
                  newCell.setBgColor(((ReportLine)headNode).getBgColor());
                  ((ReportLine)newCell).setLineStyle(((ReportLine)headNode).getLineStyle());

                  // A vertical line keeps its old thickness through its width; a horizontal one
                  // keeps it through its height. Only the length is resized.
                  if (((ReportLine)newCell).isVertical())
                      newCell.setWidth(((ReportLine)headNode).getWidth());
                  else
                      newCell.setHeight(((ReportLine)headNode).getHeight());
              }
              else if (newCell instanceof ReportGrid)
              {
                  newCell.setBorderThickness(((ReportGrid)headNode).getBorderThickness());
                  newCell.setBorderColor(((ReportGrid)headNode).getBorderColor());
                  newCell.setBgColor(((ReportGrid)headNode).getBgColor());
                  ((ReportGrid)newCell).setGridStyle(((ReportGrid)headNode).getGridStyle());
                  ((ReportGrid)newCell).setRoundCornerRadius(((ReportGrid)headNode).getRoundCornerRadius());
                  ((ReportGrid)newCell).setRoundCornersArray(((ReportGrid)headNode).getRoundCornersArray());
              }
              // The old head is removed only when a replacement was built; otherwise the original
              // node is returned and stays in place.
              gl.remove(headNode); // remove from Gl since already resized
          }

          return newCell != null ? newCell : headNode;
}


private void selectResizedReAddedLines()
{
      Vector<JPanel> panels = getVisiblePanels();
      ReportElementPanel p;
      for (Object obj : resizedReAdd)
      {
          ReportElement head = getHeadNode((ReportElement)obj);
          p = (ReportElementPanel)panels.get(getPanel((ReportImage)head));
          reportMain.explorer.insertIntoNode(p.getElement(), head == null ? (ReportElement)obj : head);

          p.select(head, false);
          reportMain.setSelectedObject((ReportElement)obj, this);
      }
}


  static boolean masterSection(ReportElement e)
  {
      if (e == null) return false;
      if (!(e instanceof ReportSection)) return false;
      // A master section is recognised only by its ID prefix.
      return e.getID().startsWith("MTR_");
  }

  public static boolean isGridOrVertLine(Object e)
  {
      if (e instanceof ReportGrid)
          return true;
      if (e instanceof ReportLine)
          return ((ReportLine)e).isVertical();
      return false;
  }

  boolean isDragOp = false;
  int diffX = -1;
  int diffY = -1;
  int deltaX = 0;
  int deltaY = 0;
  boolean drawBoundingBox = false;
  public Vector<ReportElement> groupFormat;
  public void drawInsertObjectBox(int x, int y)
  {
      diffX = 0;
      diffY = 0;
      deltaX = 0;
      deltaY = 0;
      dragDashYOffset = 0;
      draggedDy = 0;
      draggedObjects.clear();
      ReportCell cell = new ReportCell();
      cell.setX(QbUtil.toInch(x));
      cell.setY(QbUtil.toInch(y));
      cell.setWidth(getDefaultWidth());
      cell.setHeight(getDefaultHeight());
      
      draggedObjects.add(cell);
      
      drawBoundingBox = true;
      isDragOp = true;
      // The box is painted once, right away, with the drag flags on, and the flags are cleared
      // straight after, so later repaints do not draw it.
      paintComponent(getGraphics());
      drawBoundingBox = false;
      isDragOp = false;
  }
  
  private double getDefaultWidth() {
      if (reportMain.isInsertLabel()) {
          return reportMain.report.labelSetting.getWidth();
      } else if (reportMain.isInsertColumnHeader()) {
          return reportMain.report.columnHeaderSetting.getWidth();
      } else if (reportMain.isInsertFormula()) {
          return reportMain.report.stringFormulaSetting.getWidth();
      } else if (reportMain.isInsertDatabaseField()) {
          return reportMain.report.stringFormulaSetting.getWidth();
      } else if (reportMain.isInsertChart()) {
          return reportMain.report.chartSetting.getWidth();
      } else if (reportMain.isInsertImage()) {
          return reportMain.report.imageSetting.getWidth();
      }
      // Used when no insert mode is active: 1 inch wide and, below, 0.3 inch high. Database fields
      // share the string formula size.
      return 1;
  }
  
  private double getDefaultHeight() {
      if (reportMain.isInsertLabel()) {
          return reportMain.report.labelSetting.getHeight();
      } else if (reportMain.isInsertColumnHeader()) {
          return reportMain.report.columnHeaderSetting.getHeight();
      } else if (reportMain.isInsertFormula()) {
          return reportMain.report.stringFormulaSetting.getHeight();
      } else if (reportMain.isInsertDatabaseField()) {
          return reportMain.report.stringFormulaSetting.getHeight();
      } else if (reportMain.isInsertChart()) {
          return reportMain.report.chartSetting.getHeight();
      } else if (reportMain.isInsertImage()) {
          return reportMain.report.imageSetting.getHeight();
      }
      return .3;
  }
  
  public void addFormula(Formula formulaObj) throws IOException, ParseException {
     Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
     formulaVec.add(reportMain.report.formulas);
     // Subreport formulas are listed after the main report's, and null subreport entries are
     // skipped.
     for (int i = 0; (reportMain.report.subReports != null) && (i < reportMain.report.subReports.size()); i++) {
        Report rpt = (Report) reportMain.report.getSubReportArray()[i];
        if (rpt != null) { formulaVec.add(rpt.formulas); }
     }
     // The text goes through UTF-8 both ways so non-ASCII formula text reaches the parser
     // unchanged.
     ByteArrayInputStream inputStream = new ByteArrayInputStream(formulaObj.getText().getBytes("UTF-8"));
     InputStreamReader inputStreamReader = new InputStreamReader (inputStream, "UTF-8");
     NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
     formulaObj.setFormula(parser.parse(formulaVec, reportMain.report.getQueryParameters(), reportMain.report.getFormulaParameters(), formulaObj.getName()));          
     // The formula is added only after a successful parse; a ParseException leaves the formula
     // list as it was.
     reportMain.report.formulas.addElement(formulaObj);
  }
  
  public String nextFormulaName() {
      String result = "formula_";
      int i = 0;
      // Counts up from formula_0 to the first name not already used, for example formula_2 when
      // formula_0 and formula_1 exist.
      while (isDuplicateFormulaName(result + i)) {
          ++i;
      }
      return result + i;
  }
  
  private boolean isDuplicateFormulaName(String name) {
      Vector<Formula> formulas = reportMain.report.formulas;
      for (Formula f: formulas) {
          if (f.getName().equals(name)) {
              return true;
          }
      }
      //names from the formulas to be pasted
      for (Object obj: reportMain.designPanel.rulerPanel.pasteToAddFormula) {
          Formula f = (Formula)obj;
          if (f.getName().equals(name)) {
              return true;
          }
      }
      return false;
  }
}
