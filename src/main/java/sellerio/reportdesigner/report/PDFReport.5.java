package sellerio.reportdesigner.report;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.output.Document;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.common.util.output.pdf.PdfTemplate;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;

public class PDFReport {
  protected Report report;

  protected float leftMargin;

  protected float bottomMargin;

  protected float pageWidth;

  protected float pageHeight;

  protected float pageFooterHeight;

  protected float elementXPos;

  protected float elementYPos;

  protected float oldElementYPos;

  protected int columnWrapCount = 0;

  protected int columnWrapInitialRow = 0;

  protected int columnWrapDisplayRow = 0;

  protected int lastDrawCol = 0;

  protected float columnWrapWidth = 0;

  protected boolean doColumnWrap = false;

  float[] wrapInfo;

  float curMaxY;

  protected int currentPageNumber = 1;

  protected int totalPageNumber = 1;

  protected int totalSections = 1;

  protected int currentSection = 1;

  protected boolean inPageSection = false;

  protected Document document;

  protected PdfContentByte[] templates = null;

  protected PdfTemplate[] background_templates = null;

  protected ReportUI reportUI = null;

  protected ReportGraphics reportGraphics = null;

  protected Vector<ReportElement> rowElements = null;

  protected Hashtable<FormattedRowKey, FormattedRow> rows = null;

  protected boolean checkTotalPageNumber = false;

  protected boolean checkFitGroupOnPage = false;

  private Vector<ReportElement> frontOneTime;

  private Vector<Float> frontOneTimeY;

  private float[] shifts;

  private float[] rowShifts;

  float tableDataCellHeight = QbUtil.toPoints(0.3);

  int rowCount = 0;

  protected void writeCells(ReportTable tbl) throws Exception {
    boolean mSecWritten = false;
    Color bgColor = null;
    boolean printOnNewPage = false;
    boolean visible = false;

    // The script may change colour, new-page and visibility on the table; these values are saved
    // first and restored at the end so each call starts from the designed state.
    if (tbl.getScriptObj() != null) {
      bgColor = tbl.getBgColor();
      printOnNewPage = tbl.isPrintOnNewPage();
      visible = tbl.isVisible();
      tbl.getScriptObj().applyScript(tbl, currentPageNumber, currentSection, totalPageNumber,
          totalSections, report, tbl);
    }
    if (!tbl.isVisible()) {
      return;
    }
    int nRow = tbl.getRowCount();
    Vector<PDFSubReport> remainingSubReports = new Vector<>();

    // One background template is stacked under each page-wide content byte so section background
    // colour can be drawn behind the cells written later.
    background_templates = new PdfTemplate[templates.length];
    for (int i = 0; i < templates.length; i++) {
      background_templates[i] =
          templates[0].createTemplate(document.getPageSize().width(),
              document.getPageSize().height());
      templates[i].addTemplate(background_templates[i], 0, 0);
    }
    ReportElement[] relts = tbl.getXSortedVisibleElements();
    if (this instanceof PDFSubReport) {
      reportUI.setCurX(QbUtil.pointsToInch(elementXPos + ((PDFSubReport) this).offsetX));
    } else {
      reportUI.setCurX(QbUtil.pointsToInch(elementXPos));
    }
    double[] tempRowShifts = null;
    double[] temp = null;
    double oldX = reportUI.curX;
    if (report.isCrossTabFixedField()) {
      // This will print the fixed fields for all the rows at the top of the
      // page.
      Object[] objs = reportUI.calculateRowShiftsForColumns(relts, tbl);
      reportUI.setCurX(oldX);

      relts = (ReportElement[]) objs[0];
      tempRowShifts = (double[]) objs[1];
      temp = reportUI.calculateShifts(relts, tbl);
      reportUI.setCurX(oldX);
    } else {
      // This will print the fixed fields on the first page only.
      temp = reportUI.calculateShifts(relts, tbl);
      tempRowShifts = temp;
      reportUI.setCurX(oldX);
    }

    shifts = new float[temp.length];
    for (int i = 0; i < temp.length; i++) {
      shifts[i] = QbUtil.toPoints(temp[i]);
    }
    rowShifts = new float[tempRowShifts.length];
    for (int i = 0; i < tempRowShifts.length; i++) {
      rowShifts[i] = QbUtil.toPoints(tempRowShifts[i]);
    }

    Vector<ReportElement> oneTime = new Vector<>();
    Vector<Float> oneTimeY = new Vector<>();
    for (int i = 0; i < relts.length; i++) {
      // Images (but not lines or grids), sub-reports and RTF objects are written once per page
      // rather than once per row; inserting at index 0 stores them in reverse x order, and
      // oneTimeY stays aligned index for index.
      if (relts[i] instanceof ReportImage && !(relts[i] instanceof ReportLine)
          && !(relts[i] instanceof ReportGrid)) {
        oneTime.insertElementAt(relts[i], 0);
        oneTimeY.insertElementAt(relts[i].getYToPoints(), 0);
      } else if (relts[i] instanceof SubReportObject) {
        oneTime.insertElementAt(relts[i], 0);
        oneTimeY.insertElementAt(relts[i].getYToPoints(), 0);
      } else if (relts[i] instanceof ReportRTFObject) {
        oneTime.insertElementAt(relts[i], 0);
        oneTimeY.insertElementAt(relts[i].getYToPoints(), 0);
      }
    }
    ReportElement[] elts = tbl.getZSortedVisibleElements();
    ReportColumn[] col = tbl.getSortedVisibleColumns();

    frontOneTime = new Vector<>();
    frontOneTimeY = new Vector<>();
    if (col != null && col.length > 0) {
      for (int i = elts.length - 1; i >= 0; i--) {
        // Elements above the first column in z order, or level with it when the table has a
        // background colour, are copied so they can be drawn in front of the cell data.
        if (!(elts[i] instanceof ReportColumn) && !(elts[i] instanceof ReportLine)
            && !(elts[i] instanceof ReportGrid)
            && ((elts[i].getZ() > col[0].getZ()) || ((elts[i].getZ() == col[0].getZ())
                && tbl.getBgColor() != null))) {
          ReportElement tmp = null;
          if (elts[i] instanceof ReportChartObject) {
            tmp = new ReportChartObject();
            tmp.copy(elts[i]);
          } else if (elts[i] instanceof ReportImage) {
            tmp = new ReportImage();
            tmp.copy(elts[i]);
          } else if (elts[i] instanceof SubReportObject) {
            tmp = new SubReportObject();
            tmp.copy(elts[i]);
          } else if (elts[i] instanceof ReportRTFObject) {
            tmp = new ReportRTFObject();
            tmp.copy(elts[i]);
          }

          frontOneTime.addElement(tmp);
          frontOneTimeY.addElement(elts[i].getYToPoints());
        }
      }
    }
    float bottomYOfSection = 0;

    ReportSection mSection = tbl.getMasterSection();

    // wrapInfo[0] holds the current column wrap index; multiplied by columnWrapWidth it gives the
    // horizontal offset of this wrap block.
    float wrapIndex = 0;
    if (wrapInfo != null) {
      wrapIndex = wrapInfo[0];
    }
    if (checkTotalPageNumber) {
      lastDrawCol = (int) wrapIndex;
    }
    resetColumnWrapTableUI();
    ReportTable orgTable = tbl; // for saving original table
    rows = orgTable.getFormattedRows();
    double[] backupX = ReportUI.backupXPos(relts);
    relts =
        ReportUI.takeAwaySecuredInvisibleCols(relts, report.getPreviewSecurityLevel(),
            report.getReportType());
    float delta = wrapIndex * columnWrapWidth;
    elementXPos = delta;

    for (int j = 0; j < relts.length; j++) {
      elementXPos = 0;
      for (int l = 0; l <= j; l++) {
        // Two elements overlap vertically when either one's top lies inside the other's span;
        // every overlapping element up to and including j adds its row shift, so elements sharing
        // a row are pushed right by the fixed fields before them.
        if ((relts[l].getY() <= relts[j].getY() && relts[l].getY() + relts[l].getHeight() > relts[j]
            .getY())
            || (relts[l].getY() >= relts[j].getY() && (relts[l].getY() < relts[j].getY()
                + relts[j].getHeight()))) {
          incElementXPos(rowShifts[l]);
        }
      }
      relts[j].setDrawX(relts[j].getXToPoints() + elementXPos);
    }

    // Draw positions are already stored, so the original x values are put back after the
    // secured-column filtering and shift pass.
    ReportUI.recoverXPos(relts, backupX);

    oldElementYPos = elementYPos;
    for (int i = 0; i < nRow; i++) {
      int ii = i;
      boolean hasVisibleColumn = false;
      if (tbl.indexArray != null) {
        ii = tbl.indexArray[i];
      }
      elementXPos = delta;
      tbl = resizeTable(reportGraphics, orgTable, ii);
      // An empty row is skipped unless it is the first row and one-time elements or master section
      // data still have to be placed.
      if ((rowElements == null && !tbl.hasVisibleElements())
          && !(i <= 0 && (oneTime.size() != 0 || !hasNoData(mSection)))) {
        continue;
      }
      float tblH = tbl.getHeightToPoints();

      col = tbl.getSortedVisibleColumns();

      // here the master section size is computed with the height of the table
      // this allows the master section to have (0,0) as its reference point
      if (!hasNoData(mSection) && i == 0) {
        mSection = resizeSection(reportGraphics, mSection, tbl);
        // On the first row the row height grows to cover the master section's bottom edge, so the
        // page-break check reserves room for both.
        tblH = (mSection.getHeightToPoints() + mSection.getYToPoints()) > tblH ? (mSection
            .getHeightToPoints() + mSection.getYToPoints()) : tblH;
      }

      int oldpageN = currentPageNumber;
      // rowCount counts rows across calls, so the new-page test sees the running row number rather
      // than the loop index.
      if (tbl.isPrintOnNewPage(rowCount)) {
        pageBreak(null);
      } else {
        pageBreak(tblH, ii);
      }
      rowCount++;
      // the page break may have moved the column wrap position
      if (wrapInfo != null) {
        wrapIndex = wrapInfo[0];
      }
      delta = wrapIndex * columnWrapWidth;
      elementXPos = delta;
      // Section background is painted only for the first wrap block; a sub-report temporarily sets
      // its shift to the sum of all column shifts while painting it.
      if (delta == 0) {
        // bg of section must be update after shift is changed
        if (!(this instanceof PDFSubReport)) {
          writeSectionBgColor(tbl);
        } else {
          ((PDFSubReport) this).shift = 0;
          for (float shift : shifts) {
            ((PDFSubReport) this).shift += shift;
          }
          writeSectionBgColor(tbl);
          ((PDFSubReport) this).shift = 0;
        }
      }

      // one-time elements are written on the first row and on every new page
      if (currentPageNumber > oldpageN || i == 0) {
        oldElementYPos = elementYPos;
        bottomYOfSection =
            writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, relts,
                rowShifts);
      }
      if (!hasNoData(mSection)) {
        // mSecWritten tells whether the master section is already written
        if ((i == 0) || (elementYPos - oldElementYPos > mSection.getHeightToPoints() && !mSecWritten))
        {
          // Reset elementXPos to 0 for drawing MSec. elementXpos will not be
          // correct since MSection will be the first element on this page ->
          // x=0!
          elementXPos = 0;
          float temp_elementYPos = elementYPos;
          // The master section is drawn at the y where this table started and elementYPos is
          // restored afterwards, so the rows keep their own position.
          elementYPos = oldElementYPos;

          sectionBreak(mSection.getXToPoints(), mSection.getWidthToPoints());

          writeMasterSection(mSection, tbl);

          if (bottomYOfSection < (elementYPos + mSection.getYPos() + mSection.getHeightToPoints())) {
            bottomYOfSection = elementYPos + mSection.getYPos() + mSection.getHeightToPoints();
          }
          elementYPos = temp_elementYPos;
          if (i > 0) {
            mSecWritten = true;
          }
        }
      }
      relts = tbl.getZSortedVisibleElements();

      for (int p = 0; p < relts.length; p++) {
        ReportElement relt = relts[p];

        if (relt instanceof ReportImage) {
          ReportImage img = (ReportImage) relt;
          if (skipCell(img)) {
            continue;
          }
          if (img instanceof ReportLine || img instanceof ReportGrid) {
            elementXPos = delta + (float) img.getDrawX() - img.getXToPoints();
            ReportImage newImg =
                (ReportImage) tbl.formatCell(img, ii, getCurrentPageNumber(), getSection(),
                    getTotalPageNumber(), getTotalSections(), report, false);
            if (!checkTotalPageNumber && !checkFitGroupOnPage) {
              writeTableDataElement(newImg, tbl, tbl, i);
            }
          }
        }
        if (relt instanceof ReportColumn) {
          ReportColumn rc = (ReportColumn) relt;
          if (skipCell(rc)) {
            continue;
          }
          ReportCell c =
              tbl.formatCell(rc, ii, getCurrentPageNumber(), getSection(), getTotalPageNumber(),
                  getTotalSections(), i - columnWrapDisplayRow * (int) wrapIndex - columnWrapCount
                      * columnWrapInitialRow, report);

          if (c.isVisible()) {
            hasVisibleColumn = true;
          }
          elementXPos = delta + (float) rc.getDrawX() - rc.getXToPoints();

          // while only checking page numbers, cells are written only when their
          // script may add a bookmark
          if ((!checkTotalPageNumber && !checkFitGroupOnPage)
              || (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups()
                  && c.getScript() != null && c.getScript().toUpperCase().indexOf("BOOKMARK") >= 0)) {
            writeTableDataElement(c, tbl, tbl, i);
          }
          tableDataCellHeight = c.getHeightToPoints();
        }
      }
      if ((!checkTotalPageNumber && !checkFitGroupOnPage) || report.drawBeforeDisplay) {
        if (rowElements != null) {
          for (int j = 0; j < rowElements.size(); j++) {
            ReportElement elt = rowElements.elementAt(j);
            writeTableDataElement(elt, tbl, tbl, i);
          }
        }
      }
      // A row with no visible cell and no extra row elements takes no vertical space.
      if ((!tbl.hasVisibleElements() || !hasVisibleColumn) && rowElements == null) {
        continue;
      }
      elementYPos += tbl.getHeightToPoints();
    }
    float temp_float = elementYPos;
    elementYPos = oldElementYPos;
    elementYPos = temp_float;
    background_templates = null;
    // Sub-reports and one-time elements that did not finish during the rows set the final y;
    // otherwise y is raised to at least the bottom of the master section.
    if ((remainingSubReports.size() > 0) || (oneTime.size() > 0)) {
      elementYPos =
          writeRemainingSubReports(remainingSubReports, oneTime, oneTimeY, null, tbl, relts,
              rowShifts);
    } else if (elementYPos < bottomYOfSection) {
      elementYPos = bottomYOfSection;
    }
    // use to update max Y for ColumnWrap to draw empty table.
    if (doColumnWrap) {
      // wrapInfo[2] keeps the tallest y reached by earlier wrap blocks, so curMaxY never drops
      // below it.
      if (wrapInfo != null && elementYPos < wrapInfo[2]) {
        curMaxY = wrapInfo[2];
      } else {
        curMaxY = elementYPos;
      }
    }
    elementXPos = 0;
    if (tbl.getScriptObj() != null) {
      tbl.setBgColor(bgColor);
      tbl.setPrintOnNewPage(printOnNewPage);
      tbl.setVisible(visible);
    }
  }

  protected void sectionBreak(float x, float requiredWidth) {
    if (!inPageSection) {
      currentSection = ((int) (x / pageWidth)) + 1;
    }
    // If the element starts mid-page and its right edge would fall on a later page, elementXPos is
    // pushed to the next page boundary so the element starts there; an element that already starts
    // exactly on a boundary is left alone.
    if (Math.ceil(((x + elementXPos) + requiredWidth) / pageWidth) != Math.ceil((x + elementXPos)
        / pageWidth)
        && (x + elementXPos) % pageWidth != 0) {
      elementXPos = elementXPos + pageWidth - (x + elementXPos) % pageWidth;
    }
  }

  // for Column Wrapping
  protected boolean skipCell(ReportElement cell) {
    if (cell instanceof ColumnWrap) {
      return true;
    }
    if (!doColumnWrap) {
      return false;
    }
    // With column wrapping on, a cell whose right edge passes the wrap width belongs to another
    // wrap block and is skipped here.
    if ((cell.getXToPoints() + cell.getWidthToPoints()) > columnWrapWidth) {
      return true;
    }
    return false;
  }

  protected void writeBorder(float x, float y, float w, float h, float border, Color color,
      String borderStyle) throws Exception {

    // The rectangle edges are offset by half the stroke so the line is centred on the box outline;
    // the double style adds a second rectangle two stroke widths further out.
    float halfBorder = border * 0.5f;
    writeRectangle(getContentByteIndex(x), x - halfBorder, y - h - halfBorder + pixelToPoints(1), x
        + w + halfBorder - pixelToPoints(1), y + halfBorder, border, color, 15);

    if (borderStyle.equals("double")) // draw double border
    {
      writeRectangle(getContentByteIndex(x), x - 5 * halfBorder, y - h - 5 * halfBorder, x + w
          + 5 * halfBorder, y + 5 * halfBorder, border, color, 15);
    }
  }

  protected float getX(ReportElement elt) {
    return elt.getXToPoints() + elementXPos;
  }

  /**
   * PDF y grows upward, so the top-down report position is subtracted from the page height.
   */
  protected float getY(ReportElement elt) {
    return pageHeight - elementYPos - elt.getYToPoints();
  }

  protected float getAbsoluteX(float pageX, int contentByteIndex) {
    // An index outside the templates array falls back to the modulo form, which uses the page the
    // x itself falls on.
    if ((contentByteIndex < 0) || (contentByteIndex >= templates.length)) {
      return getAbsoluteX(pageX);
    } else {
      // Converts a report-wide x into an x on the page of the given content byte, e.g. pageWidth
      // 612, index 1, pageX 700, leftMargin 36 gives 124.
      return pageX - pageWidth * contentByteIndex + leftMargin;
    }
  }

  protected float getAbsoluteX(float pageX) {
    return pageX % pageWidth + leftMargin;
  }

  protected float getAbsoluteY(float pageY) {
    return pageY + pageFooterHeight + bottomMargin;
  }

  protected int getContentByteIndex(float x) {
    // The 0.001 tolerance keeps an x that lands a hair under a page boundary through float
    // rounding from being counted on the previous page; with pageWidth 612, x 611.9995 gives index
    // 1.
    int index = (int) Math.floor((x + 0.001) / pageWidth);

    return index;
  }

  // every element is printed here; subclasses may hide some
  protected boolean isVisible(ReportElement elt) {
    return true;
  }

  protected void writeTableDataElement(ReportElement elt, ReportTable table,
      ReportTableElement panel) throws Exception, IOException, MalformedURLException {
    this.writeTableDataElement(elt, table, panel, 0);
  }

  protected void writeTableDataElement(ReportElement elt, ReportTable table,
      ReportTableElement panel, int row) throws Exception, IOException, MalformedURLException {

    if (elt instanceof ReportCell) {
      // Bookmarks are recorded even during the page-counting and group-fit passes, so the table of
      // contents gets page numbers before anything is drawn.
      if ((((ReportCell) elt).getBookmark() != null) && report.isTocEnabled()) {
        Bookmark entry =
            report.getTableOfContentsObject().addBookmark(((ReportCell) elt).getBookmark());
        entry.setPageNumber(currentPageNumber);
        entry.setYPos(elementYPos);
      }
    }
    if (checkTotalPageNumber || checkFitGroupOnPage) {
      return;
    }
    if (!isVisible(elt) || !elt.isVisible()) {
      return;
    }
    Color color = panel.getBgColor();
    if (elt instanceof ReportChartObject) {
      ReportCell[] cells = null;
      if (panel instanceof ReportSection) {
        cells = ((ReportSection) panel).getData();
      }
      writeReportChart((ReportChartObject) elt, table, cells, row);
    } else if (elt instanceof ReportLine) {
      writeReportLine((ReportLine) elt, panel);
    } else if (elt instanceof ReportGrid) {
      writeReportGrid((ReportGrid) elt, panel);
    } else if (elt instanceof ReportImage && !(elt instanceof ReportLine)
        && !(elt instanceof ReportGrid)) {
      writeReportImage((ReportImage) elt, color);
    } else {
      writeText(elt, table, row);
    }
  }

}
