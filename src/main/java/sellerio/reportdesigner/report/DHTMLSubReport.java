/*
 * Renders an embedded report into the parent's DHTML output as a separate task that trades control
 * with the parent at each page break. The constructor copies layout state, counters, the style
 * table and the writer from the parent. When the parent is only testing whether a group fits on a
 * page, it writes to a private StringWriter instead. run lays out the page header, report header,
 * each table and the footers, then sets finish and notifies the shared lock. On a multi-page
 * break, pageBreak notifies the lock and blocks until the parent notifies it back. Exceptions with
 * fixed messages are used to stop writing early.
 */
package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.CSSStyle;

public class DHTMLSubReport extends DHTMLReport implements ISubReportExport {
  private static final Logger LOGGER = Logger.getLogger(DHTMLSubReport.class.getName());

  /**
   * Set only in run's finally block, so it becomes true whether run completed, stopped at a page
   * break or failed.
   */
  protected boolean finish = false;
  /**
   * Monitor shared with the parent, used both for the final finish notification and for the
   * page-break handoff in pageBreak.
   */
  private Object LOCK = new Object();
  /**
   * Stays false until the page header has been written, so a break during the header writes
   * neither the footer nor a repeated header.
   */
  private boolean writePageFooter = false;

  /**
   * A negative width means unbounded: isVisible then widens maxWidthOfSections instead of hiding
   * elements that overflow.
   */
  double reportWidth;

  private boolean parentCheckFitGroupOnPage;
 
  /**
   * Y where the subreport's current page began; reset after each break and used to size the parent
   * section's background.
   */
  protected double pageTopY;
  protected DHTMLReport parent;
  
  //used for export to multiple pages
  protected ReportSection parentSection;
  
  public DHTMLSubReport(Report subreport, double x, double y, double reportWidth, double reportHeight, int zIndexOffset, DHTMLReport parent) {
    super(subreport);
    isSliderFeature = false;
    this.parent = parent;

    pageTopY = y;

    // Name built from the running reportIndex, which is then incremented so the next subreport
    // gets a different name.
    rptName = "SUB" + reportIndex;
    reportIndex++;

    this.parentCheckFitGroupOnPage = parent.checkFitGroupOnPage;

    imageCount = parent.imageCount;
    imageName = parent.imageName;
    divnameCount = parent.divnameCount;
    barcodeCount = parent.barcodeCount;

    leftMargin = parent.leftMargin + x;
    topMargin = parent.topMargin;
    
    linksHeight = parent.linksHeight;

    reportGraphics = parent.reportGraphics;

    // A negative height takes the parent's page height minus this report's page footer, sized
    // against the last table; if sizing fails the footer counts as 0. For example, 10 minus a 0.5
    // footer gives 9.5. A fixed height sets checkVisibility instead, so any page break throws and
    // the subreport is clipped.
    if (reportHeight < 0) {
      pageHeight = parent.pageHeight;

      double footerHeight = 0;
      try {
        footerHeight = hasNoData(report.getPageFooter()) ? 0 : resizeSection(reportGraphics, report.getPageFooter(), report.getReportTables().elementAt(report.getReportTables().size() - 1)).getHeight();

      } catch (Exception ex) {
        LOGGER.log(Level.FINEST, "Cannot get footer height", ex);
      }
      pageHeight -= footerHeight;
    } else {
      checkVisibility = true;
      pageHeight = reportHeight;
    }
    pageHeaderHeight = parent.pageHeaderHeight;

    this.reportWidth = reportWidth;
    maxWidthOfSections = reportWidth;

    elementYPos = y;
    elementXPos = 0;

    fontFraction = parent.fontFraction;

    currentPageNumber = parent.currentPageNumber;
    totalPageNumber = parent.totalPageNumber;

    exportPage = parent.exportPage;

    if (parent.reportUI != null) {
      try {
        reportUI = new SubReportUI(subreport, QbUtil.pointsToInch((float) x), QbUtil.pointsToInch((float) y), QbUtil.pointsToInch((float) reportWidth), QbUtil.pointsToInch((float) reportHeight), parent.reportUI);
      } catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Can't create SubReport UI", ex);
      }
    }

    styleTable = parent.styleTable;
    styleCount = parent.styleCount;

    // While the parent measures whether a group fits, output goes to a throwaway StringWriter so
    // nothing reaches the parent's writer.
    if (parent.checkFitGroupOnPage) {
      out = new StringWriter();
    } else {
      out = parent.out;
    }
    checkTotalPageNumber = parent.checkTotalPageNumber;

    exportThread = parent.exportThread;
    this.zIndexOffset = zIndexOffset;
  }

  public void run() {
    try {
      //do layout for the subreport
      formatTable();

      Vector<ReportTable> vec = report.getReportTables();
      ReportTable table = vec.elementAt(0);
      // The first and last tables are kept so pageBreak can rewrite the page header and page
      // footer on each new page.
      hTable = table;
      fTable = vec.elementAt(vec.size() - 1);

      // If the report failed to initialise, only an error section is written in place of the
      // content.
      if (report.getInitializeReportError() != null) {
        writeSection(ReportUI.createErrorSection(getPageWidth(), pageHeight, report.getInitializeReportError()), table);

      } else {
        initRepeatSection(); //remember the repeatable section element.

        writeSection(report.getPageHeader(), table);
        writePageFooter = true;
        writeSection(report.getReportHeader(), table);

        for (int i = 0; i < vec.size(); i++) {
          table = vec.elementAt(i);

          initRepeatSection(); //remember the repeatable section element.

          setColumnWrap();
          wrapInfo = new double[]{0, elementYPos, elementYPos};

          writeReportTable(table);

          resetColumnWrap();
        }

        table = vec.elementAt(vec.size() - 1);
        writeSection(report.getReportFooter(), table);
        writeSection(report.getPageFooter(), table, checkVisibility);
        writeMultiPageSectionColor();
      }
    } catch (Exception ex) {
      // These two messages are the deliberate stops thrown by pageBreak, so they are logged at
      // FINEST; anything else is logged as a warning.
      if ("Subreport page break.".equals(ex.getMessage()) || "stop writing because of one page export".equals(ex.getMessage())) {
        LOGGER.log(Level.FINEST, "Stop writing: page break or one page export", ex);
      } else {
        LOGGER.log(Level.WARNING, "Error running DHTMLSubReport", ex);
      }
    } catch (Error err) {
      LOGGER.log(Level.WARNING, "Error running DHTMLSubReport", err);
    } finally {
      // Runs on every exit path, so a parent waiting on LOCK is released even after an error.
      finish = true;
      synchronized (LOCK) {
        LOCK.notify();
      }
    }
  }

  public boolean isFinished() {
    return finish;
  }

  protected double getPageWidth() {
    return maxWidthOfSections;
  }

  /**
   * A fixed-height subreport never breaks: it throws instead. A break is also skipped when the
   * current Y is still within the page header height.
   */
  protected void pageBreak(ReportSection section, boolean isToc) throws Exception {
    if (checkVisibility) {
      throw new Exception("Subreport page break.");
    }

    if (elementYPos <= pageHeaderHeight) {
      return; //do not do pagebreak if we are at beginning of page.
    }

    if (report.isExportToSingleWPagination()) {
      // Single-page pagination measures pages in one long canvas. For example, a page height of 11
      // with a browser margin of 1 on page 3 gives pos 20. The break is skipped at or above 20
      // plus the header height. Otherwise it happens only if the section would reach pos plus
      // pageHeight, or a null section comes within 0.3 of it, unless forcePageBreak is set.
      double pos = (report.getPageHeight() - getBrowserMargin()) * (currentPageNumber - 1);
      if (elementYPos <= pos + pageHeaderHeight) {
        return; //do not do pagebreak if we are at beginning of page.
      }

      pos += pageHeight;

      if (section != null) {
        if (elementYPos + section.getHeight() < pos && !forcePageBreak) {
          return;
        }
      } else if (elementYPos + 0.3 < pos && !forcePageBreak) {
        return;
      }
    }

    if (report.isExportToMultiPages() || report.isExportToSingleWPagination()) {
      writeMultiPageSectionColor();
    
      if (writePageFooter) {
        writeSection(report.getPageFooter(), fTable, false);
      }
      currentPageNumber++;
      pagebreaks++;
      pageBreakRowCount = 0;

      //need to ignore the group on fit one page if we already exceed the page height.
      if (checkFitGroupOnPage) {
        // Thrown before the lock handoff, so the parent is not signalled for a page while it is
        // only measuring a group.
        throw new Exception("stop writing because of fit group on page"); //NOI18N
      }

      // Hand-off: notify wakes the parent waiting on LOCK, and wait blocks until the parent
      // notifies again. An interrupt is ignored and writing resumes.
      synchronized (LOCK) {
        LOCK.notify();
        try {
          //need to wait until master notify to continue writing
          LOCK.wait();
        } catch (InterruptedException iex) {
        }
      }

      LOGGER.finest("Export page: " + exportPage);
      LOGGER.finest("Current page number: " + currentPageNumber);

      //If the export one page only or single page then stop
      if ((exportPage > 0 && currentPageNumber > exportPage)) {
        throw new Exception("stop writing because of one page export"); //NOI18N
      }

      pageTopY = elementYPos;
      elementXPos = 0;


      if (writePageFooter) {
        writeSection(report.getPageHeader(), hTable);        
      }
      writeRepeatSection(section);
      
    }
  }

  /**
   * Besides the element's own visibility flag, an element whose right edge passes a fixed
   * reportWidth is hidden. With unbounded width, the widest right edge seen is kept instead.
   */
  protected boolean isVisible(ReportElement elt) {
    if (!elt.isVisible()) {
      return false;
    }

    if (reportWidth < 0) {
      if (elementXPos + elt.getX() + elt.getWidth() > maxWidthOfSections) {
        maxWidthOfSections = elementXPos + elt.getX() + elt.getWidth();
      }
    } else if (elementXPos + elt.getX() + elt.getWidth() > reportWidth) {
      return false;
    }
    return true;
  }

  public Object getLOCK() {
    return LOCK;
  }

  public double getY() {
    return elementYPos;
  }

  public void setY(double y) {
    elementYPos = y;
  }

  public void setOut(Writer writer) {
    out = writer;
  }

  //since the iDivNameCount and iImageCount is local to the subreport, have to set or get from the main report
  public void setDivnameCount(int dcount) {
    divnameCount = dcount;
  }

  public int getDivnameCount() {
    return divnameCount;
  }

  public void setImageCount(int icount) {
    imageCount = icount;
  }

  public int getImageCount() {
    return imageCount;
  }

  public void setBarcodeCount(int bcount) {
    barcodeCount = bcount;
  }

  public int getBarcodeCount() {
    return barcodeCount;
  }

  public void setStyleCount(int bcount) {
    styleCount = bcount;
  }

  public int getStyleCount() {
    return styleCount;
  }

  /**
   * Registers a ".style_N" class for each new CSSStyle in the table shared with the parent. For
   * example, styleCount 4 yields ".style_4", then 5 for the next. Dual-colour columns also get a
   * second style built from their font2, colour2 and style name 2 values.
   */
  protected void getReportCellStyle(ReportElement elt) {
    CSSStyle style = new CSSStyle(elt);
    if (!styleTable.containsKey(style)) {
      styleTable.put(style, ".style_" + styleCount++);  //NOI18N
    }

    if (!(elt instanceof ReportColumn)) {
      return;
    }

    ReportColumn col = (ReportColumn) elt;
    if (!hasDualColor(col)) {
      return;
    }

    CSSStyle newStyle = new CSSStyle(col);
    newStyle.setFont(col.getFont2());
    newStyle.setFontColor(col.getFontColor2());
    newStyle.setBgColor(col.getBgColor2());
    newStyle.setStyleName(col.getStyleName2());
    if (!styleTable.containsKey(newStyle)) {
      styleTable.put(newStyle, ".style_" + styleCount++);  //NOI18N
    }

  }

  //do not render the chart if the parent report checks whether the group fits on a page
  protected String writeChart(ReportChartObject chart, ReportTable tbl, ReportCell[] cells, int row) {
    try {
      if (parentCheckFitGroupOnPage) {
        return "";  //NOI18N
      }
      return super.writeChart(chart, tbl, cells, row);
    } catch (Exception e) {
      LOGGER.log(Level.FINER, "Cannot run chart", e);
      return "";
    }
  }

  double getStartY() {
    return pageTopY;
  }

  void setParentSection(ReportSection parentSection) {
    this.parentSection = parentSection;
  }

  /**
   * Temporarily sets the parent section's height to the span written on this page so the parent
   * paints only that part, then restores it. For example, pageTopY 2 and Y 5.5 give a height of
   * 3.5.
   */
  void writeMultiPageSectionColor() throws IOException {
    if (report.isExportToMultiPages() && parentSection != null) {
      double savedHeight = parentSection.getHeight();
      parentSection.setHeight(getY() - pageTopY);
      parent.writeSectionBgColor(parentSection);
      parentSection.setHeight(savedHeight);
    }
  }
}
