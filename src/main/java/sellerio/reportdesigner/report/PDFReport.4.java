package sellerio.reportdesigner.report;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.common.util.output.pdf.PdfDestination;
import sellerio.common.util.output.pdf.PdfOutline;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class PDFReport
{
   private static final Logger LOGGER = Logger.getLogger(PDFReport.class.getName());

   protected boolean checkTotalPageNumber = false;
   protected int columnWrapCount = 0;
   protected int lastDrawCol = 0;
   protected float columnWrapWidth = 0.0F;
   protected boolean doColumnWrap = false;
   float[] wrapInfo;
   float curMaxY;

   protected int currentPageNumber = 1;

   protected int totalPageNumber = 1;
   protected int totalSections = 1;
   protected int currentSection = 1;

   protected PdfContentByte[] templates = null;
   protected Vector<PdfOutline> outlineStack = null;

   protected ReportUI reportUI = null;
   protected ReportGraphics reportGraphics = null;
   protected Vector<Integer> treeStructure = null;

   protected Report report;

   protected float pageWidth;
   protected float pageHeight;

   protected float elementXPos;

   float tableDataCellHeight = QbUtil.toPoints(0.3);

   protected float elementYPos;

   protected float pageHeaderHeight;

   protected int pagebreaks = 0;
   protected boolean checkFitGroupOnPage = false;
   protected boolean resetPageNumber = false;

   protected Hashtable<String, Integer> sectionTotalPagesTable = null;
   protected String treeCopy = "";

   protected boolean populateTable = true;

   protected int pageCt = 1;
   protected int savedStartPage = 1;

   boolean isWriteRepeatSection = false;

   protected Vector<Integer> sectionTotalPages = null;

   protected Vector<Integer> sectionStartPage = null;

   private float[] shifts;
   private float[] rowShifts;

   protected void writeReportTable(ReportTable tbl) throws Exception
   {
      resetDualColor();
      writeReportTable(tbl, 0);
   }

   protected void writeReportTable(ReportTable tbl, int level) throws Exception
   {
      // Write the report table header
      writeSection(tbl.getHeader(), tbl);
      if (tbl.getHeader().isRepeatOnEveryPage())
         addRepeatSection(tbl.getHeader(), tbl);

      // Initialize the treeStructure stack
      if (treeStructure == null) {
 treeStructure = new Vector<>();
}

      if (tbl instanceof ReportTreeTable) {
         ReportTreeTable sTbl = (ReportTreeTable) tbl;
         for (int i = 0; i < sTbl.countSubTable(); i++) {
            // The loop position is pushed before the fit-group pass and again after it, so
            // treeStructure grows by one entry per pass for this group; the ToC lookup below reads
            // this path.
            treeStructure.addElement(i);
            // When indexArray is null the sub-tables are visited in their stored order; otherwise
            // indexArray maps loop position i to the sub-table index to write.
            int idx = sTbl.indexArray == null ? i : sTbl.indexArray[i];
            // check for fit sub group on page
            if (!checkFitGroupOnPage
               && report.breakColIndex != null
               && report.breakColIndex.length > level
               && (!report.colInfo[report.breakColIndex[level]].skipFirstValueForFitGroup() || i > 0)
               && report.colInfo[report.breakColIndex[level]].isFitGroupOnPage()) {

               // reset the page break count
               pagebreaks = 0;

               // save current positions
               float x = elementXPos;
               float y = elementYPos;
               // Setting this flag keeps the simulated write from starting another fit-group check
               // at a deeper level, and makes writeSectionHelper skip plain cells, so only page
               // breaks are counted.
               checkFitGroupOnPage = true;
               try {
                  // This recursion simulates writing the group and counts
                  // the page breaks it needs. The result is used to move the
                  // group to a new page if it would break across pages.
                  if (!sTbl.getSubTable(idx).isAggregationTable())
                     writeReportTable(sTbl.getSubTable(idx), level + 1);
               } catch (Exception e) {
                  // A failure in the simulated pass is only logged; the real write below still
                  // runs, using whatever pagebreaks value was reached.
                  LOGGER.log(Level.FINEST, "Failed to write report table", e);
               }
               checkFitGroupOnPage = false;
               treeStructure.addElement(i);
               // restore positions
               elementXPos = x;
               elementYPos = y;
               // undo the counted page breaks and start the group on a new page
               if (pagebreaks > 0) {
                  // The simulated pass advanced the page counters; they are rolled back by the
                  // same count before the single real break. For example, currentPageNumber 5 with
                  // pagebreaks 2 goes back to 3, then pageBreak moves on to the next page.
                  currentPageNumber -= pagebreaks;
                  pageCt -= pagebreaks;
                  pageBreak(null);
                  pagebreaks = 0;
               }
            }

            // add this group's information to the ToC if enabled
            if (report.isTocEnabled() && report.getTableOfContentsObject().isUseGroups()) {
               Bookmark bmk = report.getTableOfContentsObject().getEntryByTree(treeStructure);
               if (bmk != null) {
                  bmk.setPageNumber(currentPageNumber);
                  bmk.setYPos(elementYPos);

                  // check if the bookmark fits on the current page,
                  // if not, beginning of next page
                  float availableHeight = pageHeight - elementYPos;
                  ReportSection sectionHeader =
                     sTbl.getSubTable(idx).getHeader();
                  boolean printOnNewPageForToc =
                     printOnNewPage(sectionHeader) && elementYPos > pageHeaderHeight;

                  boolean bookmarkOnNewPage = false;
                  // Less than one data-cell height (0.3 inch in points) left on the page means the
                  // group will start on the next page, so the bookmark points to its top.
                  if (availableHeight < tableDataCellHeight) {
                     bmk.setPageNumber(currentPageNumber + 1);
                     bmk.setYPos(0.0);
                     bookmarkOnNewPage = true;
                  }
                  if (printOnNewPageForToc) {
                     // The y position is kept here; only the page moves forward, because the
                     // section header forces a new page.
                     bmk.setPageNumber(currentPageNumber + 1);
                     bookmarkOnNewPage = true;
                  }

                  // write the bookmark to the PDF
                  // if first bookmark, write the root ToC folder entry
                  if (outlineStack == null) {
                     outlineStack = new Vector<>();
                     // The root entry is created once, on the first bookmark, and stays at index
                     // 0, so outlineStack.elementAt(level) is the parent outline for this depth.
                     PdfDestination rootDestination =
                        new PdfDestination(0,
                           report.getPageWidthToPoints(),
                           report.getPageHeightToPoints(), 0);
                     PdfOutline root =
                        new PdfOutline(
                           templates[0].getRootOutline(),
                           rootDestination,
                           "Bookmarks");
                     outlineStack.addElement(root);
                  }
                  PdfOutline newOutline =
                     writeBookmark(
                        bmk.getTitle(),
                        outlineStack.elementAt(level),
                        bookmarkOnNewPage);
                  outlineStack.addElement(newOutline);
               } else {
                  if (outlineStack != null && outlineStack.size() > 0)
                     outlineStack.addElement(outlineStack.elementAt(outlineStack.size() - 1));
               }
            }

            if (!sTbl.getSubTable(idx).isAggregationTable())
               writeReportTable(sTbl.getSubTable(idx), level + 1);
         }
      } else {
         writeCells(tbl);
      }

      // Write the table footer
      writeSection(tbl.getFooter(), tbl);

      // This is called both before and after the stack pops, so the entry is stored while the tree
      // key still matches treeCopy, whether that happens at this depth or one level up.
      addSectionTotalPagesTableEntry();

      // remove the tree and outline stack entries
      if (treeStructure.size() > 1)
         treeStructure.removeElementAt(treeStructure.size() - 1);
      else
         treeStructure.removeAllElements();

      // The root outline at index 0 is never popped.
      if (outlineStack != null && outlineStack.size() > 1)
         outlineStack.removeElementAt(outlineStack.size() - 1);

      addSectionTotalPagesTableEntry();

      if (tbl.getHeader().isRepeatOnEveryPage())
         removeRepeatSection();
   }

   /**
    * This records the last page reached by the section that reset page numbering. It runs only
    * when the current tree key equals the key saved when that section was written.
    */
   protected void addSectionTotalPagesTableEntry()
   {
      if (sectionTotalPagesTable != null
         && getTreeStringKey() != null
         && treeCopy.equals(getTreeStringKey())
         && populateTable) {
         // A repeated key replaces its earlier entry, so the parallel vectors keep one page pair
         // per key; this relies on the entry for that key being the last one added.
         if (sectionTotalPagesTable.containsKey(getTreeStringKey())) {
            sectionTotalPages.removeElementAt(sectionTotalPages.size() - 1);
            sectionStartPage.removeElementAt(sectionStartPage.size() - 1);
         }
         sectionTotalPagesTable.put(getTreeStringKey(), currentPageNumber);
         sectionTotalPages.addElement(currentPageNumber);
         sectionStartPage.addElement(savedStartPage);
      }
   }

   /**
    * This writes one section at elementYPos and returns the height written in points, or 0 when
    * the section is null, hidden or has no data.
    */
   protected float writeSectionHelper(ReportSection orgSection, ReportTable tbl, boolean checkPageBreak) throws Exception, IOException, MalformedURLException {
      if (orgSection == null || !orgSection.isVisible()) {
          return 0f;
      }
      
      // The tree key is saved so addSectionTotalPagesTableEntry can later match the end of this
      // section's group.
      if (orgSection.isResetPageNumber()) {
         resetPageNumber = true;
         treeCopy = getTreeStringKey();
         if (sectionTotalPagesTable == null)
            sectionTotalPagesTable = new Hashtable<>();
         if (sectionTotalPages == null)
            sectionTotalPages = new Vector<>();
         if (sectionStartPage == null)
            sectionStartPage = new Vector<>();
      }

      // Repeated sections are written during page breaks, so they must not trigger a page break of
      // their own.
      if (!isWriteRepeatSection && printOnNewPage(orgSection))
         pageBreak(orgSection);

         if (hasNoData(orgSection)) {
           return 0f;
         }

         // The column-wrap flag is changed below for fixed sections and restored at the end.
         boolean doColumnWrap_BAK = doColumnWrap;
         int totalDrawCol = columnWrapCount;
         boolean repeatTableHeader = false;
      // if this is a header, footer, or report header don't set the total number of columns
      if (orgSection == report.getPageHeader()
         || orgSection == report.getPageFooter()
         || orgSection == report.getReportHeader()
         || orgSection == report.getReportFooter()
         || orgSection.getID().startsWith("RPT_HDR")
         || orgSection.getID().startsWith("RPT_FTR")
         || orgSection.getTOC() != null) {
         // pageheader, pagefooter, and reportheader cannot be repeated
         doColumnWrap = false;
         totalDrawCol = 0;
      } else if (orgSection.getID().equals("TBL0_HDR")) {
         // the table header is repeated for each column wrap area
         repeatTableHeader = true;
         // During the real pass on the last page, the table header is drawn once for each
         // column-wrap area used so far.
         if (!checkTotalPageNumber && totalPageNumber == currentPageNumber) {
            totalDrawCol = lastDrawCol;
         }
      } else {
         // body write doesn't write multiple columns
         totalDrawCol = 0;
      }
      
      ReportSection resizedSection = resizeSection(reportGraphics, orgSection, tbl);
      
      if (checkPageBreak)
         pageBreak(resizedSection.getHeightToPoints(), orgSection);

      // A copy is made only when resizeSection returned the original object, so the cleanup for
      // hidden, secured columns never changes the stored section.
      if (orgSection == resizedSection) {
         resizedSection =
            ReportUI.copySectionForSecuredInvisibleCols(
               resizedSection,
               tbl,
               report.getPreviewSecurityLevel());
      }
      ReportCell[] cells = resizedSection.sortCell(1, true);
      cells = (ReportCell[]) ReportUI.takeAwaySecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel(), report.getReportType());
      
      // Get the shifts
      if (this instanceof PDFSubReport) {
         reportUI.setCurX(QbUtil.pointsToInch(elementXPos + ((PDFSubReport) this).offsetX));
      } else {
         reportUI.setCurX(QbUtil.pointsToInch(elementXPos));
      }
      double[] tempRowShifts = null;
      double[] temp = null;
      // The calculate methods move reportUI's current x, so it is put back after each call.
      double oldX = reportUI.curX;
      if (report.isCrossTabFixedField()) {
         cells = reportUI.splitCells(cells);
         cells = (ReportCell[]) ReportElement.sortElement(cells, 1, true);
         Object[] objs = reportUI.calculateRowShifts(cells, tbl);
         reportUI.setCurX(oldX);
         cells = (ReportCell[]) objs[0];
         tempRowShifts = (double[]) objs[1];
         temp = reportUI.calculateShifts(cells, tbl);
         reportUI.setCurX(oldX);
      } else {
         // Without fixed cross-tab fields, row shifts and column shifts are the same array.
         tempRowShifts = temp = reportUI.calculateShifts(cells, tbl);
         reportUI.setCurX(oldX);
      }
      shifts = new float[temp.length];
      for (int i = 0; i < temp.length; i++)
         shifts[i] = QbUtil.toPoints(temp[i]);
      rowShifts = new float[tempRowShifts.length];
      for (int i = 0; i < tempRowShifts.length; i++)
         rowShifts[i] = QbUtil.toPoints(tempRowShifts[i]);

      // Write the fill color
      if (!(this instanceof PDFSubReport)) {
         writeSectionBgColor(resizedSection);
      } else {
         ((PDFSubReport) this).shift = 0;
         // For a subreport, the background width uses the sum of all shifts, and shift is set back
         // to 0 afterwards.
         for (float a_shift : shifts)
            ((PDFSubReport) this).shift += a_shift;
         writeSectionBgColor(resizedSection);
         ((PDFSubReport) this).shift = 0;
      }

      // Write the cell
      float bottomY = elementYPos + resizedSection.getHeightToPoints();

      Vector<PDFSubReport> subReports = new Vector<PDFSubReport>();
      boolean hasToc = false;
      for (int curArea = 0; curArea <= totalDrawCol; curArea++) {
         float delta = 0f;
         if (repeatTableHeader) {
            delta = curArea * columnWrapWidth;
         } else if (doColumnWrap && wrapInfo != null) {
            delta = wrapInfo[0] * columnWrapWidth;
         }

         // Recalculate the drawX for each element
         for (int i = 0; i < cells.length; i++) {
            // Each cell's draw x is the sum of the row shifts of earlier cells that contain it,
            // plus its own shift. A subreport object takes its own shift after its x is set, not
            // before.
            elementXPos = 0;
            for (int l = 0; l < i; l++) {
               if (reportUI.isWithIn(cells[i], cells[l]))
                  incElementXPos(rowShifts[l]);
            }

            if (cells[i] instanceof SubReportObject) {
               cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
               incElementXPos(rowShifts[i]);
            } else {
               incElementXPos(rowShifts[i]);
               cells[i].setDrawX(cells[i].getXToPoints() + elementXPos);
            }
         }
         cells = (ReportCell[]) ReportElement.sortElement(cells, 2, true);
         for (ReportCell srcCell1 : cells) {
            // change the original X position (using drawX)
            elementXPos = delta + (float) srcCell1.getDrawX() - srcCell1.getXToPoints();

            // do not allow printing either hidden or suppressed elements here
            if (skipCell(srcCell1))
               continue;
            // On the page header and footer, if an object is clipped,
            // do not print.
            if ((orgSection == report.getPageHeader() || orgSection == report.getPageFooter())
               && (srcCell1.getXToPoints() + srcCell1.getWidthToPoints()) > pageWidth)
               continue;
            if ((srcCell1 instanceof ReportLine) || (srcCell1 instanceof ReportGrid)) {
               if (srcCell1 instanceof ReportLine
                  && !((ReportLine) srcCell1).isVertical()
                  && ((ReportLine) srcCell1).isMatchColumnWidths())
                  ((ReportLine) srcCell1).setWidth(
                     tbl.getColumnWidths() - srcCell1.getX());
               if (srcCell1 instanceof ReportGrid
                  && ((ReportGrid) srcCell1).isMatchColumnWidths())
                  ((ReportGrid) srcCell1).setWidth(
                     tbl.getColumnWidths() - srcCell1.getX());
               writeTableDataElement(
                  tbl.formatCell(srcCell1, currentPageNumber, currentSection, totalPageNumber, totalSections, report),
                  tbl,
                  resizedSection);
            } else {
               ReportElement cell = tbl.formatCell(srcCell1, getCurrentPageNumber(), currentSection, getTotalPageNumber(), totalSections, report);
               if (cell != null) {
                  if (!cell.isVisible()) {
                     continue;
                  }
                  if ((cell instanceof SubReportObject)
                     || (cell instanceof ReportRTFObject)
                     || (cell instanceof TableOfContents && report.isTocEnabled())) {
                     // objects on repeated sections and on the page header or footer
                     // do not resize to fit their content
                     if (resizedSection.isRepeatOnEveryPage()
                        || orgSection == report.getPageHeader()
                        || orgSection == report.getPageFooter())
                        cell.setResizeToFitContent(false);
                     // during the page count and fit group passes only
                     // objects that resize to fit their content are processed
                     if (checkTotalPageNumber || checkFitGroupOnPage)
                        if (!cell.isResizeToFitContent())
                           continue;

                     PDFSubReport pdfSub = null;
                     if (cell instanceof SubReportObject) {
                        pdfSub = writeSubReport((SubReportObject) cell, tbl, resizedSection);
                     } else if (cell instanceof ReportRTFObject) {
                        pdfSub = writeRTFObject((ReportRTFObject) cell, tbl, resizedSection);
                     } else if (cell instanceof TableOfContents) {
                        pdfSub = writeTOCObject((TableOfContents) cell, tbl, resizedSection);
                     }
                     if (pdfSub != null && pdfSub.isFinished()) {
                        // subreport is done processing on this page,
                        // so grow the section if the subreport ends below it
                        if (pdfSub.elementYPos > bottomY && cell.isResizeToFitContent()) {
                           bottomY = pdfSub.elementYPos;

                           resizedSection.setHeight(
                              QbUtil.pointsToInch(bottomY)
                                 - QbUtil.pointsToInch(pdfSub.pageTopY)
                                 + cell.getY());
                        }
                     } else if (pdfSub != null) {
                        // the rest of the subreport is written after this section
                        subReports.insertElementAt(pdfSub, 0);

                        resizedSection.setHeight(
                           QbUtil.pointsToInch(pageHeight)
                              - QbUtil.pointsToInch(pdfSub.pageTopY)
                              + cell.getY());
                     }
                  } else {
                     // In the counting passes, a plain cell is still written when its script
                     // mentions BOOKMARK and the ToC does not use groups, so its bookmark pages
                     // are recorded.
                     if (!checkTotalPageNumber && !checkFitGroupOnPage ||
                         (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() && srcCell1.getScript() != null && srcCell1.getScript().toUpperCase().indexOf("BOOKMARK") >= 0)) {
                        writeTableDataElement(cell, tbl, resizedSection);
                     }
                  }
               }
            }
         }
      }

      // Restore initial conditions
      doColumnWrap = doColumnWrap_BAK;

      if (subReports.size() > 0) {
         elementYPos = writeRemainingSubReports(subReports, orgSection);
      } else if (!hasToc) {
         // The y position moves past the section or past the lowest subreport end, whichever is
         // lower.
         elementYPos += resizedSection.getHeightToPoints();

         if (bottomY > elementYPos)
            elementYPos = bottomY;
      }
              
      if (doColumnWrap && wrapInfo != null) {
         // curMaxY keeps the lowest y reached among the column-wrap areas.
         if (bottomY < wrapInfo[2])
            curMaxY = wrapInfo[2];
         else
            curMaxY = bottomY;

         if (repeatTableHeader) {
            wrapInfo[1] = elementYPos;
         }
      }
      // Reset the x position
      elementXPos = 0;

      return resizedSection.getHeightToPoints();
   }
}
