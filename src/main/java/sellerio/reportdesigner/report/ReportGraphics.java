/*
 * Draws report elements onto an AWT Graphics by turning inch-based report coordinates into pixel
 * positions inside a page section. Callers set the drawable page section and the current position,
 * then call drawCell. drawCell clips the element through getDimension, records image-map regions,
 * and hands the element to chart, line, grid, image, RTF, table-of-contents, sub-report or plain
 * cell drawing by its type. Sub-report and RTF drawing swap the shared reportUI for the nested
 * content and save and restore the page and cursor fields around it. Text is split by the static
 * tokenizer methods, which break on newlines and then wrap by pixel width using FontMetrics.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.IQbGraphics;
import sellerio.common.util.internal.Java2DUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.CBAggrColumn;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.Dimension2D;
import sellerio.reportdesigner.util.internal.BarcodeUtil;
import sellerio.reportdesigner.util.internal.ImageData;
import sellerio.reportdesigner.util.rtf.RTFUtil;

/**
 * Instances carry mutable page, cursor and report UI state, so one instance draws one page flow at
 * a time and nested drawing must restore what it changes.
 */
public class ReportGraphics {

  private static final Logger LOGGER = Logger.getLogger(ReportGraphics.class.getName());

  /**
   * Drawing target; when it is null, the drawing methods return early and only text measuring
   * works, through textG.
   */
  protected Graphics g;
  /**
   * Measuring surface used by getFontMetrics and breakRichText when g is null.
   */
  protected Graphics textG;
  /**
   * pageX, pageY, pageW and pageH give the page section, in inches, that may be drawn;
   * isDrawEnabled and getDimension test element coordinates against it.
   */
  protected double pageX;
  protected double pageY;
  protected double pageW;
  protected double pageH;
  /**
   * curX and curY are the output origin in inches that getDimension adds to an element's offset
   * within the page section.
   */
  protected double curX = 0;
  protected double curY = 0;
  /**
   * Height limit of the fixed-height sub-report being drawn; -1 means no limit, which makes
   * chopOffTable return false.
   */
  private double maxH = -1;
  /**
   * Top y of that sub-report; drawSubReport sets and clears it together with maxH.
   */
  private double subReportStartY = -1;
  /**
   * Supplies unit conversion, the font cache, the image map and design-mode flags; during
   * sub-report drawing it points at the sub-report's UI.
   */
  protected ReportUI reportUI;
  /**
   * Parent report UI object of the sub-report.
   */
  private ReportUI parentReportUI;
  /**
   * Small font used by drawNote for the security marker.
   */
  private static final Font NOTE_FONT = new Font("Dialog", Font.PLAIN, 8);
  /**
   * Extra pixels taken from the text width in both getTextHeight and drawText, so that measuring
   * and drawing wrap at the same width.
   */
  private int additionalOffset = 0;
  /**
   * Line height multiplier, applied only when getTextHeight measures lines.
   */
  private double lineHeight = 1.0;
  /**
   * Divides the wrap width in getTextHeight; for example 200 px with a multiplier of 1.25 wraps at
   * 160 px.
   */
  private double charWidthMultiplier = 1.0;
  /** Is a sub-report currently being drawn in this graphic */
  boolean drawingSubReport = false;
  /** True when graphics is printing */
  boolean printMode = false;

  //constructor
  public ReportGraphics(Graphics g) {
    // Leaves reportUI and textG null, so unit conversion and text measuring are unavailable
    // through this instance.
    this.g = g;
  }

  //constructor
  public ReportGraphics(ReportUI reportUI, Graphics textG) {
    // Measuring-only instance: g stays null, so drawing calls return early while getTextWidth and
    // getTextHeight measure through textG.
    this.reportUI = reportUI;
    this.textG = textG;
  }

  public ReportGraphics(ReportUI reportUI, Graphics g, double cX, double cY, double x, double y, double w, double h) {
    // The delegated constructor stores g as textG, and the next line makes it the drawing target
    // as well, so drawing and measuring share one Graphics.
    this(reportUI, g);
    this.g = g;
    setCurrentPosition(cX, cY);
    setDrawablePageSection(x, y, w, h);
  }

  /**
   * All four values are in inches and are read by isDrawEnabled and getDimension on every element.
   */
  void setDrawablePageSection(double x, double y, double width, double height) {
    pageX = x;
    pageY = y;
    pageW = width;
    pageH = height;
  }

  void setCurrentPosition(double x, double y) {
    curX = x;
    curY = y;
  }

  /**
   * Draws two notice lines in random colors, each in a band one inch tall: one at the top of the
   * page section and one ending at the page bottom, with alignment codes 0 and 1 passed to
   * drawText.
   */
  void drawEvalStatement() throws Exception {
    String text = "Evaluation copy by Example Reporting Co.";
    Font font = FontTable.newFont("Arial", Font.BOLD, QbUtil.getAdjustedFont(16, reportUI.report.isAdjustFont()));
    setColor(IOUtil.getRandomColor());
    g.setFont(font);
    drawText(text, font,
        toPixel(pageX), toPixel(pageY), toPixel(reportUI.report.getPageWidth()), toPixel(1.0),
        (short) 0, (short) 1, false, false);
    setColor(IOUtil.getRandomColor());
    text = "Please contact sales@vendor.example for purchasing information.";
    drawText(text, font,
        toPixel(pageX), toPixel(reportUI.report.getPageHeight() - 1.0), toPixel(reportUI.report.getPageWidth()), toPixel(1.0),
        (short) 0, (short) 1, false, false);
  }

  public void incCurY(double inc) {
    curY += inc;
  }

  boolean isDrawEnabled(double y) {
    // Accepts y in [pageY, pageY + pageH), shifting both ends down by 0.0001. For example, with
    // pageY 10 and pageH 10, y 9.99995 is drawn and y 19.99995 is not. It is always false without
    // a drawing target.
    return (g != null && (y >= (pageY - 0.0001) && y < (pageH + pageY - 0.0001)));
  }

  /**
   * Checks whether the table should be chopped off to fit in the specified area.
   * This is useful in maintaining the alignment of sub-reports within tables.
   * @param y Top-most y co-ordinate of the containing table.
   * @param h Height of the table.
   * @return true if the table should be chopped off, false otherwise.
   */
  boolean chopOffTable(double y, double h) {
    if (maxH == -1) {
      return false;
    }
    // A table ending at or below the sub-report's bottom is chopped; with subReportStartY 2 and
    // maxH 3, a table at y 4 with height 1 ends at 5 and is chopped.
    return (y + h) >= (subReportStartY + maxH);
  }

  /**
   * Returns the element's top-left output position in inches, or null when it is chopped, outside
   * the vertical section, or not fully inside the horizontal section (0.001 inch tolerance on the
   * right).
   */
  Dimension2D getDimension(double x, double y, double w, double h) {
    if (chopOffTable(y, h)) {
      return null;
    }
    if (!isDrawEnabled(y)) {
      return null;
    }
    if (x < pageX || x >= (pageW + pageX - 0.001) || (x + w) > (pageW + pageX + 0.001)) {
      return null;
    }
    double wShift = x - pageX;
    double hShift = 0;
    // The vertical offset is y modulo the page height, so with pageH 11 a y of 13.5 maps to 2.5;
    // the guard avoids the NaN a zero divisor would give.
    if (y != 0.0 && pageH != 0.0) {
      hShift = y % pageH;
    }
    // A remainder within 0.001 of a full page width or height is treated as 0, so values that land
    // on the boundary through rounding wrap to the start of the section.
    if (Math.abs(wShift - pageW) < 0.001) {
      wShift = 0;
    }
    if (Math.abs(hShift - pageH) < 0.001) {
      hShift = 0;
    }
    return new Dimension2D(wShift + curX, hShift + curY);
  }

  void done() {
  }

  public void setColor(Color c) {
    if (g != null) {
      g.setColor(c);
    }
  }

  public void fillRect(double x, double y, double w, double h) {
    if (g == null) {
      return;
    }
    Dimension2D dim = getDimension(x, y, w, h);
    if (dim == null) {
      return;
    }
    // The width and height are taken as differences of rounded edges instead of rounding w and h,
    // so rectangles that meet at one inch coordinate also meet at one pixel.
    int rX = toPixel(dim.getWidth());
    int rY = toPixel(dim.getHeight());
    int rW = toPixel(w + dim.getWidth()) - rX;
    int rH = toPixel(h + dim.getHeight()) - rY;
    g.fillRect(rX, rY, rW, rH);
  }

  public void fillRect(double x, double y, double w, double h, Color c) {
    if (g == null) {
      return;
    }
    Dimension2D dim = getDimension(x, y, w, h);
    if (dim == null) {
      return;
    }
    // The color is set only when the rectangle is actually drawn; a clipped call leaves the
    // current color unchanged.
    g.setColor(c);
    int rX = toPixel(dim.getWidth());
    int rY = toPixel(dim.getHeight());
    int rW = toPixel(w + dim.getWidth()) - rX;
    int rH = toPixel(h + dim.getHeight()) - rY;
    g.fillRect(rX, rY, rW, rH);
  }

  protected double[] drawCell(Report report, ReportTable tbl, ReportCell[] cells, ReportElement cell, double x, double y)
      throws Exception {
    // Uses the table itself as the panel and row 0 for drill-down data.
    return drawCell(report, tbl, cells, cell, tbl, x, y, 0);
  }

  protected double[] drawCell(Report report, ReportTable tbl, ReportCell[] cells, ReportElement cell,
      ReportTableElement panel, double x, double y) throws Exception {
    return drawCell(report, tbl, cells, cell, panel, x, y, 0);
  }

  double[] drawCell(Report report, ReportTable tbl, ReportCell[] cells, ReportElement cell, double x, double y, int row)
      throws Exception {
    return drawCell(report, tbl, cells, cell, tbl, x, y, row);
  }

  /**
   * This is a big method.  Spun-out as drawChart().
   */
  public double[] drawCell(Report report, ReportTable tbl, ReportCell[] cells, ReportElement cell, ReportTableElement panel,
    double x, double y, int row) throws Exception {

    // Null and invisible cells draw nothing and return null instead of a position array.
    if (cell == null) {
      return null;
    }
    
    if (cell instanceof ReportCell && !((ReportCell) cell).isVisible()) {
      return null;
    }
    // Computed before the type checks, although the table-of-contents, sub-report and RTF branches
    // work from x and y and clip inside their own UI drawing.
    Dimension2D dim = getDimension(x, y, cell.getWidth(), cell.getHeight());

    if (cell instanceof TableOfContents) {
      if (report.isTocEnabled()) {
        return drawTableOfContents((TableOfContents) cell, x, y);
      } else {
        return null;
      }
    } else if (cell instanceof SubReportObject) {
      return drawSubReport((SubReportObject) cell, x, y, tbl);
    } else if (cell instanceof ReportRTFObject && (cell.isResizeToFitContent() || g != null)) {
      return drawRTF((ReportRTFObject) cell, x, y, tbl);
    } else {
      // Every remaining element type needs both a target and a visible position.
      if (g == null) {
        return null;
      }
      if (dim == null) {
        return null;
      }

      //create image map data
      int[] mapping = null;
      Report drillReport = null;
      byte[] drillByteArray = null;
      String drillFileName = null;
      String parentFileName = null;
      String drillUserObject = null;
      int drillIndex = -1;
      LOGGER.finest("cell.getText=" + cell.getText());
      if (reportUI.isImageMapEnabled()) {
        if (cell.getDrillDownName() != null) {
          LOGGER.finest("cell.getDrillDownName=" + cell.getDrillDownName());
          try {
            LOGGER.finest("ReportGraphics CP1");
            DrillDownNode node = null;
            DrillDownNode parentNode = reportUI.report.currentNode;
            // Searches the current drill-down node's children by name; setting i to the child
            // count ends the loop at the first match.
            for (int i = 0; i < parentNode.getChildCount(); i++) {
              LOGGER.finest("childNode: " + parentNode.getChildAt(i).getName());
              if (cell.getDrillDownName().equals(parentNode.getChildAt(i).getName())) {
                node = parentNode.getChildAt(i);
                i = parentNode.getChildCount();
              }
            }
            LOGGER.finest("node=" + node);
            // With no matching child the cell is drawn as a plain cell and the method returns at
            // once, skipping the chart, line, grid or image drawing below.
            if (node == null) {
              drawCell(cell, dim);
              return new double[2];
            }
            mapping = node.getColumnMapping();
            if (node.getDrillDownReport() != null) {
              drillReport = node.getDrillDownReport().getReportObj();
            }
            drillByteArray = node.getByteArray();
            drillFileName = node.getFileName(report.getSubFilesTable());
            parentFileName = parentNode.getFileName(report.getSubFilesTable());
            drillUserObject = node.getUserObject();
            drillIndex = parentNode.getIndex(node);
            // Charts get no region here; drawChart passes the mapping and drill fields on so the
            // chart can build its own regions.
            if (cell instanceof ReportChartObject) {
              //do nothing
            } else {
              Boolean addImageMap = true;
              ReportTable tempTable = tbl;
              // Tree tables nest, so this descends through the first sub-table until it reaches a
              // plain table that holds column data.
              while (tempTable instanceof ReportTreeTable) {
                tempTable = ((ReportTreeTable) tempTable).getSubTable(0);
              }
              Object[] values = new Object[mapping.length];
              // Mapping codes: negative gives "UnMapped", 1000 to 1999 selects a query parameter,
              // 2000 and up selects a formula parameter, and lower values are column indexes. For
              // example 1003 reads query parameter 3 and 2001 reads formula parameter 1.
              for (int i = 0; i < mapping.length; i++) {
                if (mapping[i] < 0) {
                  values[i] = "UnMapped";
                } else if (mapping[i] >= 1000 && mapping[i] < 2000) {
                  values[i] = report.getQueryParameters().elementAt(mapping[i] - 1000).getValue();
                } else if (mapping[i] >= 2000) {
                  values[i] = report.getFormulaParameters().elementAt(mapping[i] - 2000).getValue();
                } else {
                  if (node.isCrossTabDrillDown()) {
                    // For a cross-tab column break, the displayed header text is matched
                    // case-insensitively against the stored column data so that the typed value,
                    // not the text, is passed on.
                    if (report.colInfo[mapping[i]].isColumnBreak() && ((ReportCell) cell).getColumn() instanceof ColumnBreakColumn) {
                      loop1: for (ColData element : report.colData) {
                        if (report.colInfo[mapping[i]].getName().equals(element.getName())) {
                          for (int j = 0; j < element.getSize(); j++) {
                            if (element.getData(j).toString().equalsIgnoreCase(((ColumnBreakColumn) ((ReportCell) cell).getColumn()).getText(report, mapping[i]).toString())) {
                              values[i] = element.getData(j);
                              break loop1;
                            }
                          }
                          break;
                        }
                      }
                    } else if (((ReportCell) cell).getColumn() instanceof CBAggrColumn || report.getColumnType(report.getColInfoIndex(((ReportCell) cell).getColumn())).equalsIgnoreCase("ROW BREAK")) {
                      // Aggregate and row-break cells have no single value, so they get an empty
                      // value and no map region.
                      values[i] = "";
                      addImageMap = false;
                    } else {
                      values[i] = tempTable.getColumn(report.getColumnIndex(mapping[i])).getData(0);
                    }
                  } else {
                    // Outside cross-tabs, the value comes from the row being drawn.
                    values[i] = tempTable.getColumn(report.getColumnIndex(mapping[i])).getDrillDownData(row);
                  }
                }
                if (values[i] == null) {
                  // A missing value aborts the region through the catch below; the exception is
                  // logged and the cell is still drawn afterwards.
                  throw new Exception("No data available for drill-down.");
                }
              }
              if (addImageMap) {
                reportUI.getImageMap().addElement(new ImageMapNode(new Rectangle(toPixel(dim.getWidth()),
                  toPixel(dim.getHeight()), toPixel(cell.getWidth()), toPixel(cell.getHeight())), drillReport,
                  drillByteArray, drillFileName, drillUserObject, values, drillIndex, parentFileName));
              }
            }
          } catch (Exception e) {
            Logger.getLogger(ReportGraphics.class.getName()).log(Level.WARNING, "Error drawing cell", e);
          }
        } else {
          // Without drill-down, a link takes precedence; otherwise an entry's page number, section
          // and y position make a jump region.
          if (!cell.getLink().equals("")) {
            reportUI.getImageMap().addElement(new ImageMapNode(new Rectangle(toPixel(dim.getWidth()), toPixel(dim.getHeight()),
              toPixel(cell.getWidth()), toPixel(cell.getHeight())), cell.getLink(), cell.getTarget(), cell.getHint()));
          } else if (((ReportCell) cell).getEntry() != null) {
            reportUI.getImageMap().addElement(new ImageMapNode(new Rectangle(toPixel(dim.getWidth()), toPixel(dim.getHeight()),
              toPixel(cell.getWidth()), toPixel(cell.getHeight())),
              ((ReportCell) cell).getEntry().getPageNumber(), ((ReportCell) cell).getEntry().getSection(), ((ReportCell) cell).getEntry().getYPos()));
          }
        }
      }

      // When the chart package is absent, charts reach the final branch and are drawn as plain
      // cells.
      if (cell instanceof ReportChartObject && IOUtil.isChartPackageExisted()) {
        drawChart(report, tbl, cells, cell, dim, mapping, drillByteArray, drillFileName, drillUserObject, drillIndex);
      } else if (cell instanceof ReportLine) {
        drawLine((ReportLine) cell,
          dim,
          ((ReportLine) cell).getLineStyle(),
          ((ReportLine) cell).isVertical(),
          panel);
      } else if (cell instanceof ReportGrid) {
        drawGrid((ReportGrid) cell,
          dim,
          ((ReportGrid) cell).getGridStyle(),
          panel);
      } else if (cell instanceof ReportImage) {
        drawImage(report.getSubFilesTable(), (ReportImage) cell, dim);
      } else {
        drawCell(cell, dim);
      }
    }
    // Ordinary elements return {0, 0}, unlike the table-of-contents, sub-report and RTF branches,
    // which return positions.
    return new double[2];
  }

  /**
   * Utility for drawCell()
   */
  private void drawChart(Report report, ReportTable tbl, ReportCell[] cells, ReportElement cell, Dimension2D dim, int[] mapping, byte[] drillByteArray, String drillFileName, String drillUserObject, int drillIndex) throws Exception {
    // The origin is moved to the cell corner so the chart draws from (0, 0), while the original
    // offsets go along so image-map regions stay in page coordinates.
    int xOffset = toPixel(dim.getWidth());
    int yOffset = toPixel(dim.getHeight());
    g.translate(toPixel(dim.getWidth()), toPixel(dim.getHeight()));
    try {
      Vector<ImageMapNode> imageMap = null;
      if (reportUI.isImageMapEnabled()) {
        imageMap = reportUI.getImageMap();
      }
      ChartObject.draw(g, report, tbl, cells, (ReportChartObject) cell,
        toPixel(cell.getWidth()), toPixel(cell.getHeight()), imageMap,
        xOffset, yOffset, mapping, drillByteArray, drillFileName,
        drillUserObject, drillIndex, "");
    } catch (Exception ex) {
      LOGGER.log(Level.FINE, "Failed to draw chart object", ex);
      // The translation is undone before the fallback; otherwise the plain cell would be drawn
      // with the offset applied twice.
      g.translate(-xOffset, -yOffset);
      drawCell(cell, dim);
      return;
    }
    g.translate(-toPixel(dim.getWidth()), -toPixel(dim.getHeight()));
    // The border is drawn after the translation is restored, so it lies over the chart in page
    // coordinates.
    if (cell.getBorderColor() != null) {
      setColor(cell.getBorderColor());
      int rX = toPixel(dim.getWidth());
      int rY = toPixel(dim.getHeight());
      int rW = toPixel(cell.getWidth() + dim.getWidth()) - rX;
      int rH = toPixel(cell.getHeight() + dim.getHeight()) - rY;
      drawRect(rX, rY, rW, rH, cell.getBorderThickness());
    }
    drawDashLineCellBorder(cell, dim);
  }


  /**
   * Looks the image up in the in-memory file table under its URL path with leading slashes
   * removed; a null table means not in memory.
   */
  static boolean isImageInMemory(FileInMemTable subFilesTable, URL imageURL) {
    String tmp = getFilePath(imageURL);
    if (subFilesTable != null) {
      Object obj = subFilesTable.get(ServerMessage.getPath(tmp));
      if (obj != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Strips every leading slash or backslash, so a file part "//images/a.gif" becomes
   * "images/a.gif".
   */
  static String getFilePath(URL imageURL) {
    String tmp;
    tmp = imageURL.getFile();
    while (tmp.startsWith("\\") || tmp.startsWith("/")) {
      tmp = tmp.substring(1);
    }
    return tmp;
  }

  protected void drawImage(FileInMemTable subFilesTable, ReportImage cell, Dimension2D dim) throws Exception {
    if (cell.getBgColor() != null) {
      setColor(cell.getBgColor());
      g.fillRect(toPixel(dim.getWidth()), toPixel(dim.getHeight()), toPixel(cell.getWidth()), toPixel(cell.getHeight()));
    }
    boolean isImageInMemory = false;
    // isImageInMemory is only evaluated when the image is neither a database image nor backed by
    // bytes; in the other cases it stays false, which decides the fallback in the catch below.
    if (!cell.isDBImage() && cell.getBytes() == null && !(isImageInMemory = isImageInMemory(subFilesTable, cell.getImageURL()))) {
      new ImageData(cell.getImageURL(), 1).draw(g, toPixel(dim.getWidth()), toPixel(dim.getHeight()),
        toPixel(cell.getWidth()), toPixel(cell.getHeight()), ServerMessage.getComponent());
    } else {
      byte[] ba = null;
      DataInputStream dis = null;
      try {
        String ifilename = null;
        // Name choice: database images use their relative path, file URLs their path part, and
        // other URLs their full text.
        if (cell.isDBImage()) {
          ifilename = cell.getRelativePath();
        } else if (cell.getImageURL().toString().startsWith("file:")) {
          ifilename = cell.getImageURL().getFile();
        } else {
          ifilename = cell.getImageURL().toString();
        }
        if (ifilename != null) {
          ifilename = QbUtil.fixUrlString(ifilename);
        }
        ReadDataFile rdf = new ReadDataFile();
        dis = rdf.getInputStream(subFilesTable, ifilename);
        // The stream's available() count sizes the buffer, and a single read fills it.
        int length = dis.available();
        ba = new byte[length];
        dis.read(ba, 0, length);
        dis.close();
      } catch (Exception ex) {
        LOGGER.log(Level.FINE, "Report Preview: Image file not found", ex);
        // Fallback order after a failed read: the element's own bytes, then the in-memory table
        // under the slash-stripped path.
        if (cell.getBytes() != null) {
          ba = cell.getBytes();
        } else if (isImageInMemory) {
          ReadDataFile rdf = new ReadDataFile();
          dis = rdf.getInputStream(subFilesTable, getFilePath(cell.getImageURL()));
          int length = dis.available();
          ba = new byte[length];
          dis.read(ba, 0, length);
          dis.close();
        }
      }

      if (ba == null) {
        LOGGER.log(Level.FINE, "Report Preview: No image data available");
      } else if (g instanceof IQbGraphics) {
        ((IQbGraphics) g).drawImage(ba, 1, toPixel(dim.getWidth()), toPixel(dim.getHeight()),
          toPixel(cell.getWidth()), toPixel(cell.getHeight()));
      } else {
        // The ImageData is built with a fixed URL and then given the decoded image.
        ImageData idata = new ImageData(new URL("http://temp"), 1);
        Image image = Toolkit.getDefaultToolkit().createImage(ba);
        idata.setImage(image);
        MediaTracker tracker = new MediaTracker(ServerMessage.getComponent());
        tracker.addImage(image, 0);
        // Waits until the image is fully decoded before drawing; a decode error returns early,
        // which also skips the border.
        tracker.waitForID(0);
        if (tracker.isErrorID(0)) {
          return;
        }
        idata.draw(g, toPixel(dim.getWidth()), toPixel(dim.getHeight()),
          toPixel(cell.getWidth()), toPixel(cell.getHeight()),
          ServerMessage.getComponent());
      }
    }

    if (cell.getBorderColor() != null) {
      setColor(cell.getBorderColor());
      int rX = toPixel(dim.getWidth());
      int rY = toPixel(dim.getHeight());
      int rW = toPixel(cell.getWidth() + dim.getWidth()) - rX;
      int rH = toPixel(cell.getHeight() + dim.getHeight()) - rY;
      drawRect(rX, rY, rW, rH, cell.getBorderThickness());
    }
    drawDashLineCellBorder(cell, dim);
  }

  private void drawLine(ReportLine cell, Dimension2D dim, int lineStyle, boolean isVertical, ReportTableElement panel) throws Exception {
    int style = lineStyle;
    Color c = cell.getBgColor();
    setColor(c);

    // The thickness is reduced by 0.02 inch: the width for a vertical line and the height
    // otherwise, and only when it exceeds 0.02.
    double width_inch = cell.getWidth();
    double height_inch = cell.getHeight();

    if (isVertical && width_inch > 0.02) {
      width_inch = width_inch - 0.02;
    } else if (height_inch > 0.02) {
      height_inch = height_inch - 0.02;
    }
    int width = toPixel(width_inch);
    int height = toPixel(height_inch);

    //calculate rubber-band line height
    if (cell.getHeight() < 0) {
      ReportLine headNode = cell.getHeadNode();
      if (headNode == cell) {
        height = toPixel(panel.getHeight() - cell.getY());
      } else {
        height = toPixel(panel.getHeight());
      }
    }
    // The line color is the background color, so a line with no background color draws nothing.
    if (cell.getBgColor() != null) {
      // Style 2 adds a second bar two thicknesses away from the first, making a double line; style
      // 3 draws dashes; every other style, including 2, fills the solid bar.
      if (style == 2) {
        g.fillRect(toPixel(dim.getWidth()), toPixel(dim.getHeight()), width, height);
        if (isVertical != true) {
          g.fillRect(toPixel(dim.getWidth()), toPixel(dim.getHeight()) + (2 * height), width, height);
        } else {
          g.fillRect(toPixel(dim.getWidth()) + (2 * width), toPixel(dim.getHeight()), width, height);
        }
      }
      if (style == 3) {
        drawDashLines(toPixel(dim.getWidth()), toPixel(dim.getHeight()), width, height, isVertical);
      } else {
        g.fillRect(toPixel(dim.getWidth()), toPixel(dim.getHeight()), width, height);
      }
    }
  }

  private void drawGrid(ReportGrid cell, Dimension2D dim, int gridStyle, ReportTableElement panel) throws Exception {
    // The panel is passed so rubber-band grids can stretch to its height.
    drawCell(cell, dim, gridStyle, panel);
  }

  private double[] drawRTF(ReportRTFObject rtfobject, double x, double y, ReportTable tbl) throws Exception {
    // Saves the page and cursor fields so that the nested RTF layout, which draws through this
    // instance, cannot shift later elements.
    double old_pageX = pageX, old_pageY = pageY, old_pageW = pageW, old_pageH = pageH,
      old_curX = curX, old_curY = curY;
    double[] ret = new double[2];
    try {
      Vector<Vector<Object[]>> lines = breakRichText(rtfobject, reportUI.report, tbl, toPixel(rtfobject.getColumnWidth()), false);
      double pageHeight = -1;
      // Guards the modulo below: with pageW 0 and x 2, pageW becomes 3 and 2 % 3 keeps x at 2.
      if (pageW <= 0) {
        pageW = x + 1;
      }
      // The section width becomes the object width plus its x offset within the page.
      pageW = rtfobject.getWidth() + (x % pageW);
      if (rtfobject.isResizeToFitContent()) {
      } else {
        // A height of -1 tells RTFUI to grow with its content.
        pageHeight = rtfobject.getHeight();
      }
      RTFUI rtfUI = new RTFUI(rtfobject, lines, x, y, rtfobject.getWidth(), pageHeight, reportUI);
      rtfUI.report = reportUI.report;

      if (this instanceof PageBufferGraphics) {
        ((PageBufferGraphics) this).setReportUI(rtfUI);
      }

      rtfUI.draw(this);

      if (this instanceof PageBufferGraphics) {
        ((PageBufferGraphics) this).resetReportUI();
      }
      // Returns the y where the RTF ended and its page top; after an exception both stay 0.
      ret[0] = rtfUI.curY;
      ret[1] = rtfUI.pageTopY;
    } catch (Exception ex) {
      LOGGER.log(Level.FINE, "Cannot draw RTF", ex);
    } finally {
      curX = old_curX;
      curY = old_curY;
      pageX = old_pageX;
      // pageY is restored only when this is not a PageBufferGraphics, so a buffered page graphics
      // keeps the pageY left by the nested drawing.
      if (!(this instanceof PageBufferGraphics)) {
        pageY = old_pageY;
      }
      pageW = old_pageW;
      pageH = old_pageH;
    }
    return ret;
  }

  protected void drawCell(ReportElement cell, Dimension2D dim) throws Exception {
    drawCell(cell, dim, -1, null);
  }

  protected void drawCell(ReportElement cell, Dimension2D dim, int gridStyle, ReportTableElement panel) throws Exception {
    //draw the border and background color
    Color bgColor = cell.getBgColor();
    Color borderColor = cell.getBorderColor();
    int roundCornerRadius = cell.getRoundCornerRadius();
    boolean[] roundCornersArray = cell.getRoundCornersArray();
    boolean drawTop = true;
    boolean drawBottom = true;
    double height = cell.getHeight();
    if (cell instanceof ReportGrid) {
      // In a grid chain only the first piece draws a top border and only the last a bottom border,
      // so stacked pieces look like one grid.
      drawTop = (((ReportGrid) cell).previous() == null);
      drawBottom = (((ReportGrid) cell).next() == null);
      // rubber-band grid height
      if (cell.getHeight() < 0 && panel != null) {
        ReportGrid headNode = ((ReportGrid) cell).getHeadNode();
        if (headNode == cell) {
          // A rubber-band grid (negative height) is drawn at the stretched height; the cell keeps
          // its negative height, so it stretches again on the next draw.
          height = panel.getHeight() - cell.getY();
        } else {
          height = panel.getHeight();
        }
      }
    }
    // Edges are rounded separately and subtracted, matching fillRect, so adjacent cells share
    // pixel edges.
    int rX = toPixel(dim.getWidth());
    int rY = toPixel(dim.getHeight());
    int rW = toPixel(dim.getWidth() + cell.getWidth()) - rX;
    int rH = toPixel(dim.getHeight() + height) - rY;

    // Border thicknesses in top, right, bottom, left order.
    float[] borderThickness = {cell.getTopBorder(), cell.getRightBorder(), cell.getBottomBorder(), cell.getLeftBorder()};
    if (g instanceof IQbGraphics) {
      IQbGraphics qbGraphics = (IQbGraphics) g;
      qbGraphics.drawCellWithRoundCornersBySegments(rX, rY, roundCornerRadius, roundCornersArray, rW, rH, borderColor, bgColor, gridStyle, drawTop, drawBottom, borderThickness);
    } else if (g instanceof Graphics2D) {
      Java2DUtil.drawCellWithRoundCornersBySegments((Graphics2D) g, rX, rY, roundCornerRadius, roundCornersArray, rW, rH, borderColor, bgColor, gridStyle, ReportElement.doesElementSupportRoundCorners(cell), drawTop, drawBottom, borderThickness);
    }

    //draw the text
    if (((ReportCell) cell).getDataFormat() instanceof BarcodeFormat &&
      (!(((ReportCell) cell).getDataFormat() instanceof BarcodeFormat) || validBarcode(cell))) {
      drawBarcode(cell, new Dimension2D(rX, rY));
      if (reportUI.isDesignMode() == true) {
        drawNote(cell, rX, rY);
      }
    } else if (cell.getFontColor() != null) {
      setColor(cell.getFontColor());
      drawText(cell.getText(), cell.getRefFontToDraw(reportUI.report.isAdjustFont()), rX, rY, toPixel(cell.getWidth()), toPixel(height),
        cell.getAlign(), cell.getVAlign(), cell.isNoWrap(), cell.isUnderline(), cell.getRotateAngle());
      if (reportUI.isDesignMode() == true) {
        drawNote(cell, rX, rY);
      }
    }
    // Draws the dashed design outline only when the cell has no solid border.
    drawDashLineCellBorder(cell, dim);
  }

  /**
   * Returns the larger of the y where drawing ended and the box bottom; with y 1, height 2 and
   * drawing ending at 2.5, the result is 3.
   */
  private double[] drawTableOfContents(TableOfContents toc, double x, double y) throws Exception {
    LOGGER.finest("drawTableOfContents");
    double[] res = new double[2];

    double pageHeight = -1;
    double pageWidth = toc.getWidth();
    // Resize-to-fit leaves pageHeight at -1, so the drawn end position wins the comparison below.
    if (toc.isResizeToFitContent()) {
    } else {
      pageHeight = toc.getHeight();
    }

    TableOfContentsUI tocUI = new TableOfContentsUI(toc, x, y, pageWidth, pageHeight, reportUI);
    double curY = tocUI.draw(this);

    if (curY > (y + pageHeight)) {
      res[0] = curY;
    } else {
      res[0] = y + pageHeight;
    }
    return res;
  }

  /**
   * Draws a single sub-report object.  From a higher level, a sub-report can
   * draw multiple instances.  For example, a ReportTable can contain a
   * sub-report in each cell, and this sub-report is drawn over multiple
   * rows.
   * @param subReport a ReportObject that is attached to a sub-report
   *   (a BaseReport)
   * @param x the page x location
   * @param y the page y location
   * @param tbl the table that contains the sub-report
   * @return the y location after the draw and the sub-report shift
   */
  private double[] drawSubReport(SubReportObject subReport, double x, double y, ReportTable tbl)
    throws Exception {

    // Saves the page and cursor fields, which the nested drawing changes through this same
    // instance.
    double old_pageX = pageX, old_pageY = pageY, old_pageW = pageW, old_pageH = pageH, old_curX = curX, old_curY = curY;
    double[] ret = new double[2];
    try {

      Report sReport = null;
      // Reload choice: a report with query parameters is reloaded with the parent's values, one
      // with its own driver is loaded fresh, and otherwise data is reloaded from a copy; if that
      // fails, the first table is hidden, the height set to 0 and the error recorded.
      if (subReport.hasUsableReport()) {
        // reload the report only if the sub-report has parameters or Data Source settings!
        sReport = subReport.getSubReport().getReportInfo();
        if (sReport.getQueryParams().size() != 0) {
          sReport = subReport.reloadReportWithParameters(sReport, reportUI.report, tbl);
        } else if (sReport.dbInfo.getDriverName() != null) {
          sReport = subReport.loadReport(reportUI.report, tbl);
        } else {
          try {
            // check if sub-report has datasource (for Storing sub-report data)
            Report temp = ReloadReport.reloadData(new Report(sReport), false);
            if (temp != null) {
              sReport = temp;
            }
          } catch (Exception ex) {
            sReport.getReportTables().elementAt(0).setVisible(false);
            subReport.setHeight(0);
            reportUI.report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!") + "\n" + IOUtil.getStackTrace(ex));
          }
        }
      } else {
        sReport = subReport.loadReport(reportUI.report, tbl, true);
      }
      // The sub-report shares the parent's in-memory files and preview security level.
      sReport.setSubFilesTable(reportUI.report.getSubFilesTable());
      sReport.setPreviewSecurityLevel(reportUI.report.getPreviewSecurityLevel());

      double pageHeight = -1;
      double pageWidth = -1;

      if (pageW <= 0) {
        pageW = x + 1;
      }

      // The width is fixed unless the object resizes its width and the parent has not been
      // calculated yet; with pageW 8.5, x 1 and width 3, pageW becomes 4.
      if (!subReport.isResizeWidth() || reportUI.calculated) {
        pageWidth = subReport.getWidth();
        pageW = (subReport.getWidth() + x) % pageW;
      }

      if (subReport.isResizeToFitContent()) {
      } else {
        pageHeight = subReport.getHeight();
      }
      SubReportUI subReportUI = new SubReportUI(sReport, x, y, pageWidth, pageHeight, reportUI);

      // Is it in the Page Header?  Then signal that we are drawing in a Page Header.
      if (reportUI.report.getPageHeader().containsSubReport(subReport)) {
        subReportUI.setDrawingSubReportInPageHeader(true);
      }

      drawingSubReport = true;
      if (this instanceof PageBufferGraphics) {
        ((PageBufferGraphics) this).setReportUI(subReportUI);
      }

      // A fixed height sets the limit that chopOffTable uses to clip nested tables at the
      // sub-report bottom.
      if (!subReport.isResizeToFitContent()) {
        maxH = pageHeight;
        subReportStartY = y;
      }

      // parentReportUI is recorded only on the first swap, so the outer UI is restored even if
      // setReportUI runs again before resetReportUI.
      setReportUI(subReportUI);

      subReportUI.draw(this);

      resetReportUI();
      reportUI.report.addTriggeredAlerts(sReport.getTriggeredAlerts(), subReportUI.report.getFileNameWithoutPath());
      maxH = -1;
      subReportStartY = -1;

      if (this instanceof PageBufferGraphics) {
        ((PageBufferGraphics) this).resetReportUI();
      }
      drawingSubReport = false;

      ret[0] = subReportUI.curY;
      ret[1] = subReportUI.shift;
      // Width resize widens the parent's maxX and rounds the width up to the grid step: maxX 4.3,
      // x 1 and step 0.25 give 3.3, then ceil(13.2) = 14 steps, so 3.5.
      if (subReport.isResizeWidth()) {
        reportUI.maxX = (subReportUI.maxX > reportUI.maxX) ? subReportUI.maxX : reportUI.maxX;
        double temp = subReportUI.maxX - x;
        subReport.setWidth(Math.ceil(temp / sReport.gridStepSize) * sReport.gridStepSize);
      }
    } catch (Exception ex) {
      LOGGER.log(Level.FINE, "Cannot draw sub-report", ex);
    } finally {
      curX = old_curX;
      curY = old_curY;
      pageX = old_pageX;
      if (!(this instanceof PageBufferGraphics)) {
        pageY = old_pageY;

      }
      pageW = old_pageW;
      pageH = old_pageH;

      // Re-applies the parent's null-data option with the true flag after every sub-report,
      // whether it succeeded or failed.
      reportUI.report.setNullDataOption(reportUI.report.getNullDataOption(), true);
      drawingSubReport = false;
    }
    return ret;
  }

  /**
   * Draws thickness concentric outlines, each 1 pixel further out; an outline that would start at
   * a negative coordinate is clamped to 0 and loses that much size, so x 1 with i 2 gives dx 0 and
   * dw reduced by 1.
   */
  void drawRect(int x, int y, int w, int h, int thickness) {
    for (int i = 0; i < thickness; i++) {
      int dx = x - i;
      int dy = y - i;
      int dh = h + 2 * i;
      int dw = w + 2 * i;
      if (dx < 0) {
        dw += dx;
        dx = 0;
      }
      if (dy < 0) {
        dh += dy;
        dy = 0;
      }
      g.drawRect(dx, dy, dw, dh);
    }
  }

  private void drawDashRects(int x, int y, int w, int h, int thickness, boolean drawTop, boolean drawBottom) {
    for (int i = 0; i < thickness; i++) {
      int dx = x - i;
      int dy = y - i;
      int dh = h + 2 * i;
      int dw = w + 2 * i;
      if (dx < 0) {
        dw += dx;
        dx = 0;
      }
      if (dy < 0) {
        dh += dy;
        dy = 0;
      }
      drawDashRect(dx, dy, dw, dh, drawTop, drawBottom);
    }
  }

  /**
   * Dashes are 3 pixels long on a 5-pixel period; the top and bottom edges are optional, while the
   * left and right edges are always drawn.
   */
  private void drawDashRect(int x, int y, int w, int h, boolean drawTop, boolean drawBottom) {
    int wSpan = w + x;
    int hSpan = h + y;
    int x0 = x;
    for (; x < wSpan; x += 5) {
      if (drawTop) {
        g.drawLine(x, y, x + 2, y);
      }
      if (drawBottom) {
        g.drawLine(x, y + h, x + 2, y + h);
      }
    }
    x = x0;
    for (; y < hSpan; y += 5) {
      g.drawLine(x, y, x, y + 2);
      g.drawLine(x + w, y, x + w, y + 2);
    }
  }

  public static void drawDashRect(int x, int y, int w, int h, Graphics g) {
    drawDashRect(x, y, w, h, null, g);
  }

  /**
   * Draws the resize handles first and then the dashed outline over them.
   */
  public static void drawDashRect(int x, int y, int w, int h, boolean[] corners, Graphics g) {
    int wSpan = w + x;
    int hSpan = h + y;
    drawRectHandles(x, y, w, h, corners, g);
    int x0 = x;
    for (; x < wSpan; x += 5) {
      g.drawLine(x, y, x + 2, y);
      g.drawLine(x, y + h, x + 2, y + h);
    }
    x = x0;
    for (; y < hSpan; y += 5) {
      g.drawLine(x, y, x, y + 2);
      g.drawLine(x + w, y, x + w, y + 2);
    }
  }

  /**
   * Handle indexes: 0 to 2 run along the top from left to right, 3 and 4 are the middle of the
   * left and right sides, and 5 to 7 run along the bottom. A null array draws all eight; a
   * non-null one must hold at least eight entries.
   */
  private static void drawRectHandles(int x, int y, int w, int h, boolean[] corners, Graphics g) {
    if (corners == null || corners[0] == true) {
      g.fillRect(x - 1, y - 1, 5, 5);
    }
    if (corners == null || corners[1] == true) {
      g.fillRect(x + (w / 2) - 2, y - 1, 5, 5);
    }
    if (corners == null || corners[2] == true) {
      g.fillRect(x + w - 3, y - 1, 5, 5);
    }
    if (corners == null || corners[3] == true) {
      g.fillRect(x - 1, y + (h / 2) - 2, 5, 5);
    }
    if (corners == null || corners[4] == true) {
      g.fillRect(x + w - 3, y + (h / 2) - 2, 5, 5);
    }
    if (corners == null || corners[5] == true) {
      g.fillRect(x - 1, y + h - 3, 5, 5);
    }
    if (corners == null || corners[6] == true) {
      g.fillRect(x + (w / 2) - 2, y + h - 3, 5, 5);
    }
    if (corners == null || corners[7] == true) {
      g.fillRect(x + w - 3, y + h - 3, 5, 5);
    }

  }

  /**
   * Fills the line thickness by drawing one dashed line per pixel row for horizontal lines or per
   * pixel column for vertical ones.
   */
  private void drawDashLines(int x, int y, int w, int h, boolean isVertical) {
    int wSpan = w + x;
    int hSpan = h + y;
    if (isVertical != true) {
      for (; y < hSpan; y++) {
        drawDashLine(x, y, w, h, isVertical);
      }
    } else {
      for (; x < wSpan; x++) {
        drawDashLine(x, y, w, h, isVertical);
      }
    }
  }

  private void drawDashLine(int x, int y, int w, int h, boolean isVertical) {
    int wSpan = w + x;
    int hSpan = h + y;
    if (isVertical != true) {
      for (; x < wSpan; x += 5) {
        g.drawLine(x, y, x + 2, y);
      }
    } else {
      for (; y < hSpan; y += 5) {
        g.drawLine(x, y, x, y + 2);
      }
    }
  }

  /**
   * Computes the width of the specified text in inches
   * @param text The text that is to be used
   * @return text width in inches
   */
  double getTextWidth(String text, Font font) throws Exception {
    font = resizeFont(font, text);
    if (reportUI.report.getStringCustomizer() != null) {
      text = reportUI.report.getStringCustomizer().encodeString(text);
    }
    FontMetrics fm = getFontMetrics(font);
    return QbUtil.toInch(fm.stringWidth(text) + 6);
  }

  /**
   * Computes the height of the specified text in inches (including LineBreaks)
   * @param text The text that is to be used
   * @return text height in inches
   */
  public double getTextHeight(String text, Font font, double w, short align, boolean noWrap) throws Exception {

    // Adjusts the width the way drawText does (3 px for alignments 1 and 2, then additionalOffset,
    // minimum 1), so the height matches what is drawn.
    int ww = toPixel(w);

    font = resizeFont(font, text);
    if (reportUI.report.getStringCustomizer() != null) {
      text = reportUI.report.getStringCustomizer().encodeString(text);
    }

    FontMetrics fm = getFontMetrics(font);
    int charH = fm.getMaxAscent() + fm.getMaxDescent();

    //account for line height & font changes
    charH = (int) (charH * lineHeight);
    //end of line height & font changes

    int offset = 3;
    if (align == 1) {
      ww = ww - offset;
    } else if (align == 2) {
      ww = ww - offset;
    }

    ww = ww - additionalOffset;
    if (ww < 1) {
      ww = 1;
    }
    //account for font changes
    ww = (int) (ww / charWidthMultiplier);

    //end of font changes
    String strList[] = tokenizer(text, fm, ww, noWrap);
    // One line is exactly one line height; several lines get half a line extra, so a 15 px line
    // height over three lines gives 15 * 3 + 7 = 52 px.
    if (strList.length == 1) {
      return toInch(charH);
    } else {
      return toInch(charH * strList.length + charH / 2);
    }
  }

  /**
   * Prefers the drawing target and falls back to the measuring surface.
   */
  public FontMetrics getFontMetrics(Font font) {
    if (g != null) {
      return g.getFontMetrics(font);
    }
    return textG.getFontMetrics(font);
  }

  void drawBullet(double x, double y, Color color) {
    LOGGER.finest("drawBullet");
    // A 0.05-inch bullet is clipped like any other element.
    Dimension2D dim = getDimension(x, y, 0.05, 0.05);
    if (dim == null) {
      return;
    }
    setColor(color);
    g.fillOval(toPixel(dim.getWidth()), toPixel(dim.getHeight()), toPixel(0.05), toPixel(0.05));

  }

  void drawText(String text, Font font, int x, int y, int w, int h, short align, short valign, boolean noWrap, boolean isUnderline) throws Exception {
    drawText(text, font, x, y, w, h, align, valign, noWrap, isUnderline, 0);
  }

  void drawText(String text, Font font, int x, int y, int w, int h, short align, short valign, boolean noWrap, boolean isUnderline, double rotation) throws Exception {
    LOGGER.finest("drawText");

    Font origFont = font;

    font = resizeFont(font, text);
    g.setFont(font);
    if (reportUI.report.getStringCustomizer() != null) {
      text = reportUI.report.getStringCustomizer().encodeString(text);
    }
    FontMetrics fm = g.getFontMetrics(font);
    int charH = fm.getMaxAscent() + fm.getMaxDescent();
    int offset = 3;
    if (rotation != 0) {
      // Normalizes the angle to [0, 360); -90 becomes 270.
      rotation = rotation % 360; // strip off extra rotations
      if (rotation < 0) {
        rotation += 360; // and replace with equivalent positive angle rotation
      }

      // For rotated text the lines run along the height, so the padding comes off h instead of w.
      if (align == 1 || align == 2) {
        h = h - offset;
      }
    } else {
      if (align == 1) {
        x = x + offset;
        w = w - offset;
      } else if (align == 2) {
        w = w - offset;
      }
    }

    w = w - additionalOffset;
    if (w < 1) {
      w = 1;
    }
    if (h < 1) {
      h = 1;
    }
    int origW = w;
    // In print mode the wrap width is converted to inches and back at screen resolution, so lines
    // break as on screen; 144 px at 72 ppi is 2 inches, which becomes 192 px at 96 ppi. Afterwards
    // 72 ppi is set, not the earlier value.
    if (printMode) {
      double inchW = toInch(w);
      reportUI.setPixelPerInch(Toolkit.getDefaultToolkit().getScreenResolution());
      w = toPixel(inchW);
    }
    String strList[] = null;
    if (rotation != 0) {
      // Wrapping uses the metrics of the unresized font, against h for rotated text and w
      // otherwise.
      strList = tokenizer(text, g.getFontMetrics(origFont), h, noWrap); // rotated text
    } else {
      strList = tokenizer(text, g.getFontMetrics(origFont), w, noWrap); // unrotated text
    }
    if (printMode) {
      w = origW;
      reportUI.setPixelPerInch(72.0);
    }
    for (int i = 0; i < strList.length; i++) {
      LOGGER.finest("strList: " + strList[i]);
      // Skip if vertical cell overflows
      if (i != 0 && rotation == 0 && charH * (i + 1) > h) {
        return;
      } else if (i != 0 && rotation != 0 && charH * (i + 1) > w) {
        return;
      }
      LOGGER.finest("Drawing the text");
      // Each line is passed with the line count and its index so the helper can place it by
      // vertical alignment.
      if (g instanceof IQbGraphics) {
        ((IQbGraphics) g).drawRotateString2(strList[i], origFont, g.getColor(), x, y, w, h,
          align, valign, isUnderline, rotation, strList.length, i);
      } else {
        Java2DUtil.drawRotateString(g, x, y, w, h, align, valign, isUnderline, rotation, font, strList[i], strList.length, i);
      }
    }
  }

  private void drawNote(ReportElement cell, int x, int y) {
    // A script gets a small check mark, moving the security marker 12 px to the right.
    if (cell.getScriptName() != null) {
      g.drawLine(x, y + 4, x + 4, y + 8);
      g.drawLine(x + 4, y + 8, x + 8, y);
      x += 12;
    }
    if (cell.isSecurityLevelDefined()) {
      g.setColor(Color.red);
      g.setFont(QbUtil.resizeViewerFont(NOTE_FONT, reportUI.report.isAdjustFont()));
      g.drawString("S", x, y + 8);
    }
  }

  /**
   * Valid exactly when the barcode encoder accepts the text without throwing.
   */
  private boolean validBarcode(ReportElement cell) {
    boolean flag = true;
    try {
      BarcodeFormat bf = (BarcodeFormat) ((ReportCell) cell).getDataFormat();
      BarcodeUtil.getBarcodeString(cell.getText(), bf.getformat());
    } catch (Exception e) {
      LOGGER.log(Level.FINEST, "Failed to check for valid barcode", e);
      flag = false;
    }
    return flag;
  }

  private void drawBarcode(ReportElement cell, Dimension2D dim) throws Exception {
    // Empty text draws no barcode and no fallback message.
    if (cell.getText().equals("")) {
      return;
    }
    try {
      BufferedImage image = BarcodeUtil.createBarCodeImage(cell);
      // The left margin positions the barcode image within the cell according to the cell's
      // alignment.
      int leftMargin = BarcodeUtil.getLeftMarginOfBarCode(cell.getWidthOfElement(), image.getWidth(), cell.getAlign());
      if (g instanceof IQbGraphics) {
        // The IQbGraphics path takes JPEG bytes and adds the top border to the height; the plain
        // path adds it to y instead.
        byte[] imageData = convertImageToByteArray(image);
        ((IQbGraphics) g).drawImage(imageData, 1,
          ((int) dim.getWidth()) + leftMargin, (int) dim.getHeight(), image.getWidth(), image.getHeight() + cell.getBorder(BorderSide.TOP));
      } else {
        g.drawImage(image, ((int) dim.getWidth()) + leftMargin, ((int) dim.getHeight()) + cell.getBorder(BorderSide.TOP), null, null);
      }
    } catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Unsupported barcode format", ex);
      // On failure a localized message is drawn in the cell's font and color instead of the
      // barcode.
      setColor(cell.getFontColor());
      drawText(LanguageEncoder.getText("Unsupported Barcode Format"),
        cell.getRefFontToDraw(reportUI.report.isAdjustFont()),
        (int) dim.getWidth(), (int) dim.getHeight(),
        toPixel(cell.getWidth()), toPixel(cell.getHeight()),
        cell.getAlign(), cell.getVAlign(), cell.isNoWrap(), cell.isUnderline());
    }
  }

  private byte[] convertImageToByteArray(BufferedImage bi) {
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Encodes as JPEG; on failure it returns null, which is then passed to drawImage.
      ImageIO.write(bi, "jpeg", os);
      return os.toByteArray();
    } catch (Exception ex) {
      LOGGER.log(Level.FINER, "Cannot convert image to byte array", ex);
      return null;
    }
  }

  public Font resizeFont(Font font, String text) {
    // Results are cached per font in the report UI's table, so each font is fitted once.
    Font newFont = reportUI.getFontTable().get(font);
    if (newFont != null) {
      return newFont;
    }

    // The text is replaced by a fixed sample string, so the result depends only on the font and
    // the cache key is the font alone.
    text = "mibrelts ESa";
    // Compares the current pixels per inch with the default conversion; at a ratio above 1 the
    // font is kept as it is.
    double printToScreenRatio = toPixel(1.0) / (double) QbUtil.toPixel(1.0);
    if (printToScreenRatio > 1.0) {
      reportUI.getFontTable().put(font, font);
      return font;
    }

    FontMetrics fm = getFontMetrics(font);
    int orgWidth = fm.stringWidth(text);
    // Lowers the point size until the sample is no wider than the original width times the ratio,
    // stopping at size 1; at a ratio of 0.75 a 100 px sample must shrink to 75 px or less.
    double newWidth = orgWidth * printToScreenRatio;

    newFont = FontTable.newFont(font.getName(), font.getStyle(), font.getSize());

    while (orgWidth > newWidth && newFont.getSize() > 1) {
      newFont = FontTable.newFont(newFont.getName(), newFont.getStyle(), newFont.getSize() - 1);
      fm = getFontMetrics(newFont);
      orgWidth = fm.stringWidth(text);
    }
    reportUI.getFontTable().put(font, newFont);
    return newFont;
  }

  /**
   * Greedy wrapping: initialw is the space left on the current line and w the full width of the
   * lines after it. Returns the space left on the last line.
   */
  private static int trimString(String str, FontMetrics fm, int w, int initialw, Vector<String> strList) throws Exception {
    int strLen = fm.stringWidth(str);
    if (initialw >= strLen) {
      strList.addElement(str);
      return initialw - strLen;
    }

    int noChar = countDisplayChar(str, fm, initialw);
    // When nothing fits, an empty line is added; the text moves to a fresh full-width line only if
    // that is wider, and otherwise produces no more lines.
    if (noChar <= 0) {
      strList.addElement("");
      if (w <= initialw) {
        return w;
      } else {
        return trimString(str, fm, w, w, strList);
      }

    }
    // Breaks at the last space inside the fitting prefix, dropping the space; "hello world" with 8
    // chars fitting gives "hello", then wraps "world". A space at index 0 or no space forces a
    // hard break.
    int space = str.substring(0, noChar).lastIndexOf((int) ' ');
    if (space > 0) {
      strList.addElement(str.substring(0, space));
      return trimString(str.substring(space + 1), fm, w, w, strList);
    } else {
      strList.addElement(str.substring(0, noChar));
      return trimString(str.substring(noChar), fm, w, w, strList);
    }
  }

  /**
   * Estimates the fitting length from the width ratio and then corrects it: at 200 px wide, w 50
   * and 40 chars the guess is 10, stepped down while too wide or otherwise up while the next char
   * still fits. Returns 0 when nothing fits.
   */
  private static int countDisplayChar(String str, FontMetrics fm, int w) {
    if (w <= 0) {
      return 0;
    }

    int strWidth = fm.stringWidth(str);
    int strlen = str.length();
    double ratio, subChars;
    int tempstrlen;
    if (strWidth <= w) {
      return strlen;
    } else if (strWidth < 1) {
      return strlen;
    } else {
      ratio = w / (double) strWidth; //how far relative to whole string
      subChars = ratio * strlen;
      String tempStr = str.substring(0, (int) Math.floor(subChars));
      tempstrlen = tempStr.length();

      boolean skipBig = false;

      // If w is too small, characters are clipped off one at a time
      // until the length eventually reaches 0.
      while (tempstrlen > 0 && w < fm.stringWidth(str.substring(0, tempstrlen))) {
        tempstrlen--;
        if (tempstrlen == 0) {
          return 0;
        }
        skipBig = true;
      }

      if (skipBig == false) {
        while (tempstrlen < strlen && w >= fm.stringWidth(str.substring(0, tempstrlen + 1))) {
          tempstrlen++;
        }
      }
      return tempstrlen;
    }

  }

  /**
   * Splits into paragraphs on newlines after removing carriage returns; null gives {"null"}.
   * Keeping the delimiters turns blank lines into empty paragraphs, so "a\n\nb\n" gives "a", "",
   * "b", "" and "" gives one empty paragraph.
   */
  private static String[] tokenizer(String str) {
    if (str == null) {
      return new String[]{"null"};
    }

    String str2 = "";
    str2 = str;
    str2 = QbUtil.replace(str2, "\r", "");
    StringTokenizer st = new StringTokenizer(str2, "\n", true); // Allows blank lines
    Vector<String> paragraphs = new Vector<String>();

    String cur;
    String prev = "\n";
    while (st.hasMoreTokens()) {
      cur = st.nextToken();
      if (prev.equals("\n") && cur.equals("\n")) {
        paragraphs.addElement("");
      } else if (!cur.equals("\n")) {
        paragraphs.addElement(cur);
      }
      prev = cur;
    }
    if (prev.equals("\n")) {
      paragraphs.addElement("");
    }

    String list[] = new String[paragraphs.size()];
    for (int i = 0; i < list.length; i++) {
      list[i] = paragraphs.elementAt(i);
    }

    return list;
  }

  /**
   * Without wrapping the paragraphs are returned as they are; otherwise each one is wrapped at the
   * full width w.
   */
  public static String[] tokenizer(String str, FontMetrics fm, int w, boolean noWrap) throws Exception {
    String[] tmp = tokenizer(str);
    if (noWrap) {
      return tmp;
    }

    Vector<String> vec = new Vector<String>(), vec1;
    for (String element : tmp) {
      vec1 = new Vector<String>();
      trimString(element, fm, w, w, vec1);
      for (int j = 0; j < vec1.size(); j++) {
        vec.addElement(vec1.elementAt(j));
      }
    }
    String[] res = new String[vec.size()];
    for (int i = 0; i < res.length; i++) {
      res[i] = vec.elementAt(i);
    }
    return res;
  }

  /**
   * The first paragraph starts with initialw, for continuing a partly filled line, and the rest
   * use w. Returns a Vector of the lines array and the space left on the last line, which is 0
   * when not wrapping.
   */
  public static Vector<Object> tokenizer(String str, FontMetrics fm, int w, int initialw, boolean noWrap) throws Exception {

    String[] tmp = tokenizer(str);
    if (noWrap) {
      Vector<Object> ret = new Vector<Object>();
      ret.addElement(tmp);
      ret.addElement(0);
      return ret;
    }

    Vector<String> vec = new Vector<String>(), vec1;

    int remainingWidth = initialw;
    for (String element : tmp) {
      vec1 = new Vector<String>();
      remainingWidth = trimString(element, fm, w, initialw, vec1);
      initialw = w;
      for (int j = 0; j < vec1.size(); j++) {
        vec.addElement(vec1.elementAt(j));
      }
    }
    String[] res = new String[vec.size()];
    for (int i = 0; i < res.length; i++) {
      res[i] = vec.elementAt(i);
    }
    Vector<Object> ret = new Vector<Object>();
    ret.addElement(res);
    ret.addElement(remainingWidth);
    return ret;
  }

  /**
   * The three outline helpers agree: the outline shows only in design mode with showCellOutline,
   * in gray at 1 pixel.
   */
  private boolean drawCellOutline() {
    if (reportUI.isDesignMode() && reportUI.report.showCellOutline) {
      return true;
    }
    return false;
  }

  private Color getCellOutlineColor() {
    if (reportUI.isDesignMode() && reportUI.report.showCellOutline) {
      return Color.gray;
    }
    return null;
  }

  private int getCellOutlineThickness() {
    if (reportUI.isDesignMode() && reportUI.report.showCellOutline) {
      return 1;
    }
    return 0;
  }

  private void drawDashLineCellBorder(ReportElement cell, Dimension2D dim) {
    // A solid border replaces the dashed outline.
    if (cell.getBorderColor() != null && cell.getBorderThickness() > 0) {
      return;
    }
    int style = 3;

    if (drawCellOutline()) {
      setColor(getCellOutlineColor());
      if (style == 3) {
        int thickness = getCellOutlineThickness();
        int rX = toPixel(dim.getWidth());
        int rY = toPixel(dim.getHeight());
        int rW = toPixel(cell.getWidth() + dim.getWidth()) - rX;
        int rH = toPixel(cell.getHeight() + dim.getHeight()) - rY;
        drawDashRects(rX, rY, rW, rH, thickness, true, true);
      }
    }
  }

  /**
   * Converts number of inches to pixels.
   * @param inch value in inches
   * @return value in pixels in integer accuracy.
   */
  protected int toPixel(double inch) {
    // Follows the currently swapped report UI, so inside a sub-report conversions use the
    // sub-report's resolution.
    return reportUI.toPixel(inch);
  }

  /**
   * Converts number of pixels to inches.
   * @param pixel value in pixels
   * @return value in inches.
   */
  protected double toInch(int pixel) {
    return reportUI.toInch(pixel);
  }

  Vector<Vector<Object[]>> breakRichText(ReportRTFObject rtfobject, Report report, ReportTable table, int width, boolean forHTML) throws Exception {
    // Uses the drawing target when present, otherwise the measuring surface, and passes this
    // instance, where the static overload passes null.
    Graphics graphics = g;
    if (graphics == null) {
      graphics = textG;
    }
    return RTFUtil.breakRichText(rtfobject.getData(), rtfobject.getFormatMap(), rtfobject.getFormats(), report,
      table, width, graphics, forHTML, this);
  }

  public static Vector<Vector<Object[]>> breakRichText(ReportRTFObject rtfobject, Report report, ReportTable table, int width, Graphics graphics, boolean forHTML) throws Exception {
    return RTFUtil.breakRichText(rtfobject.getData(), rtfobject.getFormatMap(), rtfobject.getFormats(), report,
      table, width, graphics, forHTML, null);
  }

  /**
   * Sets this graphics into print mode or not. When in print mode,
   * additional computation may be done for better render output.
   * @param state True to set print mode on.
   */
  public void setPrintMode(boolean state) {
    printMode = state;
  }

  /**
   * Set the Report UI associated with this graphics. Used
   * for sub-reports, which swap the <code>reportUI</code>
   * object while they are drawn.
   * Note that you <b>must</b> call {@link #resetReportUI}
   * when you've finished rendering this object to the graphics.
   * @param rptUI The report UI object.
   */
  void setReportUI(ReportUI rptUI) {
    LOGGER.finest("Set report UI");
    if (rptUI instanceof SubReportUI) {
      if (parentReportUI == null) { // for when this method is called twice, we do not update the parent object
        parentReportUI = reportUI; // remember the parent report UI when swapping for sub-reports
      }
    }
    reportUI = rptUI;
  }

  /**
   * Reset the report UI back to the parent report UI.
   */
  void resetReportUI() {
    LOGGER.finest("Reset report UI");
    reportUI = parentReportUI;
    parentReportUI = null;
  }

  public int getAdditionalOffset() {
    return additionalOffset;
  }

  /**
   * The value is taken off the text width in pixels by both getTextHeight and drawText.
   */
  public void setAdditionalOffset(int additionalOffset) {
    this.additionalOffset = additionalOffset;
  }

  public void setLineHeight(double lineHeight) {
    this.lineHeight = lineHeight;
  }

  public void setCharWidthMultiplier(double charWidthMultiplier) {
    this.charWidthMultiplier = charWidthMultiplier;
  }
}
