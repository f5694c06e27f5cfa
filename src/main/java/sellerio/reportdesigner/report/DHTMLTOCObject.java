/*
 * Writes a table of contents as a subreport that shares the parent's report and the inherited lock
 * handoff. run walks the bookmarks and places, per entry, an optional numbering cell (or a small
 * dark square), the title, and, with paginated export, a spacer and page number. It then draws a
 * div for the border and background. Its pageBreak overload breaks only when the next entry does
 * not fit. It draws the border piece for the finished page and, in multi-page export, waits on the
 * lock for the parent. drawTop and drawBottom leave the border open where it continues across
 * pages.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class DHTMLTOCObject extends DHTMLSubReport {
  private static final Logger LOGGER = Logger.getLogger(DHTMLTOCObject.class.getName());

  private TableOfContents toc;
  private ReportTable tbl;
  /**
   * Top edge is drawn only on the first border piece; the bottom edge only on the last, or always
   * when the TOC has a fixed height.
   */
  private boolean drawTop = true;
  private boolean drawBottom = false;

  public DHTMLTOCObject(TableOfContents toc, ReportTable tbl, double x, double y, double reportWidth, double reportHeight, DHTMLReport parent) {
    super(parent.report, x, y, reportWidth, reportHeight, toc.getZ(), parent);
    // Repeats the height setup because the superclass subtracts the page footer for negative
    // heights; here the parent's page height is used unreduced.
    if (reportHeight < 0) {
      pageHeight = parent.pageHeight;
    } else {
      checkVisibility = true;
      pageHeight = reportHeight;
    }
    this.toc = toc;
    this.tbl = tbl;
  }

  @Override
  public void run() {
    try {

      double lineSpace = 0;
      // Gap in inches reserved between the title and the page number when computing the title
      // width.
      double miniSpacer = 0.2;
      double old_elementYPos = elementYPos;
      double old_elementXPos = elementXPos;

      elementYPos += toc.getY();

      for (int i = 0; i < toc.getBookmarks().size(); i++) {
        Bookmark entry = toc.getBookmarks().elementAt(i);
        double indentWidth = toc.getIndentInInches(entry);

        ReportCell numberingElt = toc.getFormattedNumbering(entry);
        // Width used when the entry has no formatted numbering cell.
        double numberingWidth = .1;
        if (numberingElt != null) {
          numberingWidth = numberingElt.getWidth();
        }
        ReportCell pageNumberElt = toc.getFormattedPageNumber(entry);

        double pageNumberWidth = pageNumberElt.getWidth();
        // Example: a width of 5 minus indent 0.5, numbering 0.3, spacer 0.2 and page number 0.5
        // leaves 3.5 for the title.
        double maxTitleWidth = toc.getWidth() - indentWidth - numberingWidth - miniSpacer - pageNumberWidth;
        double entryHeight = toc.getEntryHeight(entry, maxTitleWidth);
        // Unless the TOC resizes to its content, the loop stops at the first entry that would pass
        // the TOC's bottom edge.
        if (!toc.isResizeToFitContent() && (elementYPos + entryHeight > old_elementYPos + toc.getHeight())) {
          break;
        }
        pageBreak(null, entryHeight);
        elementXPos += indentWidth;

        if (toc.isShowNumbering()) {
          if (numberingElt == null) {
            numberingElt = new ReportGrid();
            numberingElt.setWidth(0.02);
            numberingElt.setHeight(0.02);
            numberingElt.setBorderThickness(1);
            // Places the small square roughly at mid-height of the entry when no numbering cell is
            // given.
            numberingElt.setY(entryHeight / 2 - .02);
            numberingElt.setBgColor(Color.darkGray);
          }
          writeTableDataElement(numberingElt, tbl, null);
          elementXPos += numberingElt.getWidth();
        }

        ReportCell titleElt = toc.getFormattedTitle(entry, maxTitleWidth);

        titleElt.setWidth(titleElt.getWidth() * 1.2); // widen the title by 20% to leave a gap before the next column

        writeTableDataElement(titleElt, tbl, null);
        elementXPos += titleElt.getWidth();

        if (toc.isShowPageNumber() && (report.isExportToMultiPages() || report.isExportToSingleWPagination())) {
          if (toc.isShowSpacer()) {
          //set width of spacer so that SpacerObject starts after Title Column and before PageNumber

            double spacerWidth = old_elementXPos + toc.getWidth() - elementXPos - pageNumberWidth - .001; // .001 for rounding off
            ReportCell line = toc.getSpacer(spacerWidth, entryHeight, entry);
            writeTableDataElement(line, tbl, null);
            elementXPos += line.getWidth();
          }

          toc.setCellHeight(pageNumberElt, entryHeight, entry);

          writeTableDataElement(pageNumberElt, tbl, null);
        }
        // X returns to the TOC's left edge and Y advances by the entry height for the next entry.
        elementXPos = old_elementXPos;
        elementYPos = elementYPos + entryHeight + lineSpace;
      }

      // Marks the last piece so the closing border includes the bottom edge.
      drawBottom = true;
      drawBorder();

      writeMultiPageSectionColor();

    } catch (Exception ex) {
      if ("Subreport page break.".equals(ex.getMessage())) {
        LOGGER.log(Level.FINEST, "Stop running DHTMLTOCObject: subreport page break", ex);
      } else {
        LOGGER.log(Level.WARNING, "Error running DHTMLTOCObject", ex);
      }
    } catch (Error err) {
      LOGGER.log(Level.WARNING, "Error running DHTMLTOCObject", err);
    } finally {
      finish = true;
      synchronized (getLOCK()) {
        getLOCK().notify();
      }
    }
  }

  protected void pageBreak(ReportSection section, double requireHeight) throws Exception {

    // Returns early when the required height still fits below the current Y on this page.
    double availableHeight = pageHeight - elementYPos;
    if (availableHeight >= requireHeight) {
      return;
    }

    if (checkVisibility) {
      throw new Exception("Subreport page break.");
    }

    if (elementYPos <= pageHeaderHeight) {
      return; //do not do pagebreak if we are at beginning of page.
    }
        
    // Closes the border piece for the current page before moving on.
    drawBorder();

    // Only multi-page export hands off to the parent; other modes draw the piece and keep writing
    // on the same page.
    if (report.isExportToMultiPages()) {
      writeMultiPageSectionColor();
      currentPageNumber++;

      synchronized (getLOCK()) {
        getLOCK().notify();
        try {
          //need to wait until master notify to continue writing
          getLOCK().wait();
        } catch (InterruptedException iex) {
        }
      }
      pageTopY = elementYPos;
      elementXPos = 0;

    }
  }

  /**
   * The piece's height is the span from pageTopY to the current Y, and y is its top, found by
   * subtracting that span. A fixed-height TOC uses its full height instead. With a border, the box
   * grows outward by the thickness on every side, less one pixel in width and height.
   */
  private void drawBorder() throws Exception {
      //write the div rect
      int x = QbUtil.toPixel_export(getX(null));
      int y = QbUtil.toPixel_export(getY(null) - (elementYPos - pageTopY));
      int width = QbUtil.toPixel_export(maxWidthOfSections);
      int height = QbUtil.toPixel_export(elementYPos - pageTopY);

      if (checkVisibility) {
        height = QbUtil.toPixel_export(toc.getHeight());
      }

      if (toc.getBorderThickness() > 0 && toc.getBorderColor() != null) {
          x -= toc.getBorderThickness();
          y -= toc.getBorderThickness();
          width += toc.getBorderThickness() * 2 - 1;
          height += toc.getBorderThickness() * 2 - 1; 
      }

      if ((toc.getBorderThickness() > 0 && toc.getBorderColor() != null) || toc.getBgColor() != null) {
          StringBuffer dhtml = new StringBuffer();
          dhtml.append("<DIV ID=\"DivName"); //NOI18N
          dhtml.append(divnameCount);
          dhtml.append("\" STYLE=\"position:absolute; "); //NOI18N
          dhtml.append("left:" + (x) + "px; "); //NOI18N
          dhtml.append("top:" + (y) + "px; "); //NOI18N
          dhtml.append("width:" + width + "px; height:").append(height).append("px; "); //NOI18N
          dhtml.append("margin:0px 0px 0px 0px; padding:0px 0px 0xp 0px; "); //NOI18N
          
          if (toc.getBgColor() != null) {
              dhtml.append("background-color:").append(colorToHTML(toc.getBgColor())).append("; "); //NOI18N
          }

          if (toc.getBorderThickness() > 0 && toc.getBorderColor() != null) {
              dhtml.append("border-style:solid; ");  //NOI18N
              dhtml.append("border-width:"); //NOI18N
              dhtml.append(drawTop?toc.getBorderThickness():0).append("px "); //NOI18N
              dhtml.append(toc.getBorderThickness()).append("px ");
              dhtml.append((drawBottom || checkVisibility)?toc.getBorderThickness():0).append("px ");
              dhtml.append(toc.getBorderThickness()).append("px; ");
              dhtml.append("border-color:").append(colorToHTML(toc.getBorderColor())).append("; "); //NOI18N
          }
          
          // Stacks at the TOC's z value plus the parent's offset plus one.
          dhtml.append("z-index: " + (toc.getZ() + parent.zIndexOffset + 1));
          dhtml.append("\">"); //NOI18N
          dhtml.append("</DIV>\n"); //NOI18N

          // Advances the shared div counter so the next DIV gets a different ID.
          divnameCount++;
          out.write(dhtml.toString());
      }
      // After the first piece, later pieces omit the top edge.
      if (drawTop) {
        drawTop = false;
      }
  }
}
