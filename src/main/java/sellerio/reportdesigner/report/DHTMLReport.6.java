package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.ColorTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.util.CSSStyle;

public class DHTMLReport {
    private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());
    protected static final String[] ALIGN = {"center", "left", "right"};
    protected static final String[] VALIGN = {"middle", "top", "bottom", "baseline"};
    protected int imageCount = 0;
    
    protected String imageName = null;
    protected int divnameCount = 0;

    protected Report report;
    protected Writer out;
    protected ReportUI reportUI = null;

    boolean ddBytesSentToServlet = false;

    /**
     * Writes a report chart object as an image (or a Flash object) with its optional image map.
     * @param chart a report chart object placed on the report
     * @param tbl a report table found on the report
     * @param cells the table cells found on a report
     * @param row the row number of a report
     */
    protected String writeChart(ReportChartObject chart, ReportTable tbl, ReportCell[] cells, int row) {
        try {
            String imgURL = null;
            String imgPath = null;
            Report temp_report = report;
            byte image[][] = null;
            int mapping[] = null;
            String linkPrefix = "";

            // Text-script charts are rendered as plain text written straight to out, so no markup
            // is returned.
            if (chart.isSecurityTextScript()) {
                writeText(chart, tbl, row);
                return "";
            }

            // If the drill-down lookup fails, mapping stays null and linkPrefix empty, and the
            // chart is exported without drill-down links.
            if (chart.getDrillDownName() != null) {
                try {
                    DrillDownNode node = getDrillDownNode(chart);
                    mapping = node.getColumnMapping();
                    linkPrefix = node.getServletLink(report, ddBytesSentToServlet, getExtension());
                    if (report.isDHTMLViewerUsed()) {
                        // In the DHTML viewer the href becomes "#" and an onclick call to
                        // moveToPage carries the drill-down parameters.
                        linkPrefix = "#\" onclick=\"moveToPage('" + linkPrefix + "&ExportToMultiPages="
                                    + report.isExportToMultiPages() + "&CurrentAction=drillDown";
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, "Failed to get drill-down link prefix", e);
                    // just proceed without drill-down
                } 
            }

            // Static export writes the image to disk and records the file. Dynamic export returns
            // bytes instead: image[0] holds the image and image[1] the optional map markup.
            if (!report.isDynamicExport()) {
                imgPath = chart.getSavedFileLocation();           
                imgURL = chart.getSavedFileURL();
                // The saved location and URL are used only when both are set; otherwise both come
                // from imageName. The imageCount suffix keeps each chart's files distinct, e.g.
                // imageName "rpt" with count 2 gives path "rpt2".
                if (imgPath !=  null && imgURL != null) {
                    imgPath += this.imageCount;
                    imgURL = ChartObject.addExtension(imgURL + this.imageCount, chart.getImageType());
                } else {
                    imgPath = this.imageName + this.imageCount;     
                    imgURL = ChartObject.getChartName(this.imageName + this.imageCount, chart.getImageType());
                }
                // The list of exported files is created on first use. Each chart file is added
                // with its image extension.
                if (report.exportedFiles == null) {
                    report.exportedFiles = new Vector<String>();             
                }
                report.exportedFiles.addElement(ChartObject.addExtension(imgPath, chart.getImageType()));
                ChartObject.export(
                        imgPath,
                        chart.getImageType(),
                        temp_report,
                        tbl,
                        cells,
                        chart,
                        QbUtil.toPixel_export(chart.getWidth()),
                        QbUtil.toPixel_export(chart.getHeight()),
                        mapping,
                        linkPrefix,
                        report.getHTMLTarget());
            } else {                                                                  
                image = ChartObject.export(
                        chart.getImageType(),
                        temp_report,
                        tbl,
                        cells,
                        chart,
                        QbUtil.toPixel_export(chart.getWidth()),
                        QbUtil.toPixel_export(chart.getHeight()),
                        mapping,
                        linkPrefix,
                        report.getHTMLTarget(),
                        ChartObject.getChartName(chart.getText(), false) + this.imageCount );
                // The dynamic image bytes are turned into the URL used in src.
                imgURL =  doDynamicImageExport(image[0]);
            }

            StringBuffer str = null;
            // image type 15 is exported as a Flash object
            if (chart.getImageType() != 15) {
                str = new StringBuffer("<img ");
                str.append(qt("src", imgURL));
                str.append(" ");
                str.append(qt("align", DHTMLReport.ALIGN[chart.getAlign()]));
                str.append(" ");
                str.append(qt("valign", DHTMLReport.VALIGN[chart.getVAlign()]));
                str.append(" ");
                str.append(qt("title", chart.getHint()));
                str.append(" ");
                str.append(qt("border", 0));
                str.append(" ");
                str.append(qt("height", QbUtil.toPixel_export(chart.getHeight())));
                str.append(" ");
                str.append(qt("width", QbUtil.toPixel_export(chart.getWidth())));
                str.append(" ");
                String mapFile = null;
                // usemap is written only when a .map file exists beside the image. mapFile is
                // reset to null so nothing is read otherwise.
                if (!report.isDynamicExport()) {
                    mapFile = imgPath + ".map";            
                    if (new FileInfo(mapFile).exists()) {
                        str.append(qt("usemap", "#" + ChartObject.getChartName(imgPath, false)));
                    } else {
                        mapFile = null;
                    }
                } else if (image != null && image[1] != null) {
                    // The map name must match the one passed to ChartObject.export above, which is
                    // getChartName(text, false) plus imageCount, or the usemap reference finds no
                    // map.
                    str.append(qt("usemap", "#" + ChartObject.getChartName(chart.getText(), false) + imageCount));
                }
                str.append(">");

                InputStream inSt = null;
                ReadDataFile readDataFile = null;
                if (mapFile != null) {
                    readDataFile = new ReadDataFile();
                    inSt = readDataFile.getInputStream(null, mapFile, true);
                } else if (image != null && image[1] != null) {
                    inSt = new ByteArrayInputStream(image[1]);                    
                }
                // Map markup is appended inline after the img tag. readLine strips the line
                // breaks. A read failure is only logged, and the img tag is still written.
                if (inSt != null) {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inSt));
                        String tmp = reader.readLine();
                        while (tmp != null) {
                            str.append(tmp);
                            tmp = reader.readLine();
                        }
                        reader.close();
                        inSt.close();
                        if (readDataFile != null) {
                            readDataFile.close();
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Can't read image file", ex);
                    }
                }
                str.append("</IMG>");
            } else {
                str = new StringBuffer();
                
                LOGGER.finest("Image path: " +  imgPath);
                LOGGER.finest("Image URL: " +  imgURL);
                
                String flashFile = null;
                // Dynamic export has no file path, so the returned URL is used as the movie
                // source.
                if (imgPath != null) {
                    flashFile = ChartObject.getChartName(imgPath, false) + imageCount + ".swf";
                } else {
                    flashFile = imgURL;
                }
                
                LOGGER.finest("Flash file: " +  flashFile);

                int height = QbUtil.toPixel_export(chart.getHeight());
                int width = QbUtil.toPixel_export(chart.getWidth());

                str.append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\" ");
                str.append(" codebase=\"https://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=5,0,0,0\" ");
                str.append(" width=\"" + width + "\" height=\"" + height + "\">");
                str.append("<param name=movie value=\"" + flashFile + "\">");
                str.append("<param name=quality value=high>");
                str.append("<embed src=\"" + flashFile + "\"");
                str.append(" quality=high pluginspage=\"https://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash\" ");
                str.append("type=\"application/x-shockwave-flash\" width=\"" + width + "\" height=\"" + height + "\"></embed> ");
                str.append("</object>");
            }

            // The counter advances only after the markup is built. The failure path below leaves
            // it unchanged.
            this.imageCount++;

            return insertLink(str.toString(), chart, tbl, row);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to write chart", e);
            try {
                writeText(chart, tbl, row);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to write text", ex);              
            }
            return "";
        }
    }

    /**
     * Writes a report text object as an HTML table.
     * @param elt a report element object placed on the report
     * @param tbl a report table found on a report
     * @param row the row number of a report
     * @throws Exception an exception that provides information on a report error.
     */
    protected void writeText(ReportElement elt, ReportTable tbl, int row) throws Exception {
        // -1 means no width override.
        writeText(elt, tbl, row, -1);
    }
    
    /**
     * for group header/footer labels.
     * @param elt a report element object in a report
     * @param tbl a report table found in a report
     * @param row row number in the report
     * @param eltW width of the element
     * @throws Exception an exception that provides information on a report error.
     */
    protected void writeText(ReportElement elt, ReportTable tbl, int row, int eltW) throws Exception {
        // An element without a font color writes nothing, not even the surrounding table.
        if (elt.getFontColor() == null) {
            return;
        }
        Font font = elt.getRefFontToDraw(report.isAdjustFont());
        String text = elt.getText();

        // The customizer runs before wrapping, so line widths are measured on the encoded text.
        if (this.reportUI.report.getStringCustomizer() != null) {
            text = this.reportUI.report.getStringCustomizer().encodeString(text);
        }

        FontMetrics fm = getFontMetrics(font);
        int w = QbUtil.toPixel_export(elt.getWidth());
        int h = QbUtil.toPixel_export(elt.getHeight());
        short align = elt.getAlign();
        int offset = 3;

        double rotation = elt.getRotateAngle();
        if (rotation != 0) {
            // Normalizes the angle into the range 0 to under 360, e.g. -90 becomes 270 and 450
            // becomes 90. The style branches further down test the element's raw angle against 90
            // and -90, not this value.
            rotation = rotation % 360;
            if (rotation < 0) {
                rotation = rotation + 360;
            }
            if (align == 1 || align == 2) {                   //text align to top or bottom
                h -= offset;
            }
        } else {
            if (align == 1) {                                        //text align to left
                w -= offset;
            } else if (align == 2) {                                //text align to right
                w -= offset;
            }
        }
        // Alignment offsets can push a narrow element to zero or below; the wrap width is kept at
        // least 1 pixel.
        if (w < 1) {
            w = 1;
        }
        
        String[] strList;

        // Rotated text runs along the element's height, so that is the wrap length. This is also
        // why the offset above is taken from h.
        if (rotation != 0) {
            strList = ReportGraphics.tokenizer(text, fm, h, elt.isNoWrap());
        } else {
            strList = ReportGraphics.tokenizer(text, fm, w, elt.isNoWrap());
        }

        // encode HTML for each item...
        for (int i = 0; i < strList.length; i++) {
            // Each line is escaped before break tags and &nbsp; are inserted, so that markup added
            // later is not escaped.
            strList[i] = QbUtil.escapeHTML(strList[i]);
        }


        StringBuffer strBuf = new StringBuffer();
        // Line height is max ascent plus max descent, e.g. 12 + 3 = 15 px. Four lines then give
        // txtH 60.
        int charH = fm.getMaxAscent() + fm.getMaxDescent();

        int txtH = charH * strList.length;

        for (int i = 0; i < strList.length; i++) {

            //for the rotate case:stop if vertical direction of text > width of text field
            if (rotation == 0 && i != 0 && (charH * (i + 1) > QbUtil.toPixel(elt.getHeight()))) {                  // without rotation
                i = strList.length;
                txtH = charH * (i + 1);
            } else if (rotation != 0 && i != 0 && (charH * (i + 1) > QbUtil.toPixel(elt.getWidth()))) {           //with rotation
                i = strList.length;
                txtH = charH * (i + 1);
            } else {
                strBuf.append(strList[i]).append(writeBrTag());
            }
        }

        String str = QbUtil.replace(strBuf.toString(), "\n", writeBrTag());
        // keep runs of spaces visible in HTML
        str = QbUtil.replace(str, "  ", " &nbsp;");


        // The link is wrapped around already escaped text, so its own markup stays intact.
        str = insertLink(str, elt, tbl, row);

        int width = QbUtil.toPixel_export(elt.getWidth());
        int height = QbUtil.toPixel_export(elt.getHeight());

        // A drawn border takes one pixel from each dimension.
        if (elt.hasBorder() && elt.getBorderColor() != null) {
            width--;
            height--;
        }

        String nowrap = "";
        if (elt.isNoWrap()) {
            nowrap = "NOWRAP";
        }

        // Left-aligned text loses 4 more pixels of width.
        if (elt.getAlign() == 1) {
            width = width - 4;
        }

        // A positive eltW replaces every width adjustment made above.
        if (eltW > 0) {                             // workaround in case of group header/footer labels.
            width = eltW;
        }

        out.write("<table style=\"height:100%;width:100%;\" cellpadding=\"0\" cellspacing=\"0\">");
        // Records whether a div was opened, so the matching close tag is written.
        boolean div = false;

        CSSStyle style = new CSSStyle(elt);
        if (hasValidStyleName(style)) {
            out.write("<tr><td valign=\"" + VALIGN[elt.getVAlign()] + "\" width=\"" + width + "\" " + nowrap + " class=\"");
            out.write(getStyleName(style) + "\" style=\"padding:0px; border-width:0px; background-color:transparent; ");
            // A 90 degree cell swaps width and height. Centered or bottom text goes into an
            // absolutely placed div, which is closed after the text. Example: width 100 and txtH
            // 30 give top 35 when centered and 70 at the bottom.
            if (elt.getRotateAngle() == 90) {
                out.write("width:" + height + "px; height:" + width + "px;");
                if (elt.getVAlign() == 0) {        //center
                    out.write("\"");
                    div = true;
                    out.write("><div style=\"padding:0px; border-width:0px; position: absolute; ");
                    out.write("width:" + height + "px; height:" + width + "px;");
                    out.write("top: " + (width - txtH) / 2 + "px;");
                } else if (elt.getVAlign() == 2) { //bottom
                    out.write("\"");
                    div = true;
                    out.write("><div style=\"padding:0px; border-width:0px; position: absolute; ");
                    out.write("width:" + height + "px; height:" + width + "px;");
                    out.write("top: " + (width - txtH) + "px;");
                }
            } else if (elt.getRotateAngle() == -90) {                        //set for -90 degree
                out.write("width:" + height + "px; height:" + width + "px;");
                if (elt.getVAlign() == 0) {        //center
                    out.write("left: " + (width - txtH) / 2 + "px;");
                } else if (elt.getVAlign() == 2) { //bottom
                    out.write("left: " + (width - txtH) + "px;");
                }
            } else if (elt.getVAlign() == 0) {
                out.write("top: " + (height - txtH) / 2 + "px;");
            } else if (elt.getVAlign() == 2) {
                out.write("top: " + (height - txtH) + "px;");
            }
            out.write("\"");
        } else {
            out.write("<tr><td valign=\"" + VALIGN[elt.getVAlign()] + "\" " + nowrap + " style=\"");
            writeFont(elt);
            out.write(" ");
            writeAlignment(elt);
            writeRotateStyle(elt);
            out.write("\"");
        }
        out.write(">" + str);

        if (div) {
            out.write(writeCloseDivTag());
        }

        out.write("</td></tr>");
        out.write("</table>");
    }

    /**
     * Returns an HTML break statement.
     * @return break tag for DHTML
     */
    protected String writeBrTag() {
        return "<br/>";
    }

    /**
     * Writes an HTML grid element that will display the associated grid layout.
     * @param reportgrid the report grid object found in a report
     * @param panel the panel where the grid layout on the report
     * @throws IOException an exception that provides information on a report error.
     */
    protected void writeReportGrid(ReportGrid reportgrid, ReportTableElement panel) throws IOException {
        // if there is neither a border nor a background, don't write anything
        if ((reportgrid.getBorderColor() == null || !reportgrid.hasBorder()) && (reportgrid.getBgColor() == null)) {
            return;
        }
        CSSStyle style = new CSSStyle(reportgrid);
        String styleName = getStyleName(style);
        String div = "<div id=\"DivName" + Integer.toString(divnameCount) + "\"";
        // A plain div is used when there is no style name and no round corner. A round corner from
        // either the style or the grid switches to a VML shape.
        if (!hasValidStyleName(style) && (reportgrid.getRoundCornerRadius() <= 0)) {
            out.write(div);
        } else {
            if ((style.getRoundCornerRadius() <= 0) && (reportgrid.getRoundCornerRadius() <= 0)) {
                out.write(div + " class=\"" + styleName + "\" ");
            } else {
                out.write(writeOpenVMLShapeTag(styleName));
            }
        }

        out.write("style=\"position:absolute; ");

        // A double border is drawn at three times the set thickness, e.g. 2 becomes 6. Twice that
        // value goes to positioning as the size adjustment.
        int tk = reportgrid.getBorderThickness();
        if (getBorderStyle(reportgrid).equals("double")) {
            tk *= 3;
        }

        // Adds one thickness for each neighbouring grid that exists, so a grid with both a
        // previous and a next one gets 2 * tk.
        int vborderTk = 0;                                      //border thickness of both next and previous

        if (reportgrid.previous() != null) {
            vborderTk = tk;
        }
        if (reportgrid.next() != null) {
            vborderTk += tk;
        }

        writeReportGridPosition(reportgrid, panel, tk * 2, vborderTk);

        out.write("margin:0px; padding:0px; ");

        if (reportgrid.getBgColor() != null) {
            out.write("background-color:");
            ColorTable.colorToHTML(reportgrid.getBgColor(), out);
            out.write("; ");
        }

        //border style and color		
        out.write("border-style:");
        String borderStyle = getBorderStyle(reportgrid);
        int doubleBorderThicknessModif = "double".equals(borderStyle) ? 3 : 1;

        out.write(borderStyle);
        out.write("; border-color:");
        ColorTable.colorToHTML(reportgrid.getBorderColor(), out);
        out.write("; ");

        //border thickness 
        //we use the contiguity to define which line we want
        //so if the element is the last rendered in the column and there is more after, we use offset
        //and set border top thickness to 0. It is the same thing for row.
        out.write("border-width:");
        // Stacked grids share an edge: the top width is 0 when a previous grid exists and the
        // bottom width is 0 when a next one does, so the line is not drawn twice. Widths follow
        // CSS order top, right, bottom, left.
        out.write(Integer.toString(reportgrid.previous() != null ? 0 : doubleBorderThicknessModif * reportgrid.getTopBorder()));
        out.write("px ");

        out.write(Integer.toString(doubleBorderThicknessModif * reportgrid.getRightBorder()));
        out.write("px ");

        out.write(Integer.toString(reportgrid.next() != null ? 0 : doubleBorderThicknessModif * reportgrid.getBottomBorder()));
        out.write("px ");

        out.write(Integer.toString(doubleBorderThicknessModif * reportgrid.getLeftBorder()));
        out.write("px; ");

        out.write("\">");

        // The counter advances after each written div, keeping ids DivName0, DivName1 and so on
        // unique. It is shared with writeReportLine.
        divnameCount++;
        out.write("<img height=1 width=1 border=0 />\n");

        if (reportgrid.getRoundCornerRadius() > 0) {
            out.write(writeVMLStrokeTag(style));
            out.write(writeCloseVMLShapeTag());
        } else {
            out.write(writeCloseDivTag());
        }
    }

    /**
     * Writes an HTML line element that will display the associated line layout.
     * @param reportline a line element in the report
     * @param panel the panel where the line gets place in the report
     * @throws IOException an exception that provides information on a report error.
     */
    protected void writeReportLine(ReportLine reportline, ReportTableElement panel) throws IOException {
        // nothing to write when the line has no thickness
        if (reportline.isVertical() && QbUtil.toPixel_export(reportline.getWidth()) <= 2) {
            return;
        } else if (!reportline.isVertical() && QbUtil.toPixel_export(reportline.getHeight()) <= 2) {
            return;
        }

        // The background color is the line color, so without it nothing is drawn.
        if (reportline.getBgColor() == null) {
            return;
        }
        int hDiff = 0;
        int wDiff = 0;
        String borderStyle = getBorderStyle(reportline);

        if (!reportline.isVertical()) {
            if (borderStyle.equals("double")) {
                hDiff = 3 * (QbUtil.toPixel_export(reportline.getHeight()) - 2);
            } else {
                hDiff = QbUtil.toPixel_export(reportline.getHeight()) - 2;
            }
        } else if (borderStyle.equals("double")) {
            wDiff = 3 * (QbUtil.toPixel_export(reportline.getWidth()) - 2);
        } else {
            wDiff = QbUtil.toPixel_export(reportline.getWidth()) - 2;
        }

        out.write("<div id=\"DivName");

        out.write(Integer.toString(divnameCount));
        out.write("\" style=\"position:absolute; ");

        writeReportLinePosition(reportline, panel, wDiff, hDiff);

        out.write("margin:0px; padding:0px; border-style:");
        out.write(borderStyle);
        out.write("; ");

        // A horizontal line is drawn as a top border only, a vertical one as a left border only.
        if (!reportline.isVertical()) {
            if (borderStyle.equals("double")) {
                out.write("border-width:");
                out.write(Integer.toString(hDiff));
                out.write("px 0px 0px 0px; ");
            } else {
                out.write("border-width:");
                out.write(Integer.toString(hDiff));
                out.write("px 0px 0px 0px; ");
            }
        } else {
            out.write("border-width:0px 0px 0px ");
            out.write(Integer.toString(wDiff));
            out.write("px; ");
        }

        out.write("border-color:");
        ColorTable.colorToHTML(reportline.getBgColor(), out);
        out.write("; ");
        out.write("\">");
        divnameCount++;
        out.write("<img height=1 width=1 border=0>" + writeCloseDivTag());
    }

    /**
     * Defines border style type
     * @param reportelement an element found on a report
     * @return the string value of the dashed, solid, or double lines. 
     */
    protected String getBorderStyle(ReportElement reportelement) {
        // Style code 2 is double and 3 is dashed; any other code is solid. Elements that are
        // neither lines nor grids get "".
        String s = "";
        if (reportelement instanceof ReportLine) {
            if (((ReportLine) reportelement).getLineStyle() == 2) {
                s = "double";
            } else if (((ReportLine) reportelement).getLineStyle() == 3) {
                s = "dashed";
            } else {
                s = "solid";
            }
        } else if (reportelement instanceof ReportGrid) {
            if (((ReportGrid) reportelement).getGridStyle() == 2) {
                s = "double";
            } else if (((ReportGrid) reportelement).getGridStyle() == 3) {
                s = "dashed";
            } else {
                s = "solid";
            }
        }

        return s;
    }

    /**
     * Insert attribute name & value
     * @param key name of attribute
     * @param value value of attribute
     * @return the attribute and its value in quotes
     */
    protected String qt(String key, int value) {
        return qt(key, value + "");
    }

    /**
     * Insert attribute value and name
     * @param key name of attribute
     * @param value value of attribute
     * @return the attribute and its value in quotes
     */
    protected String qt(String key, String value) {
        // An empty value drops the whole attribute, e.g. qt("title", "") yields "". A null value
        // throws NullPointerException.
        return value.equals("") ? "" : key + "=\"" + value + "\"";
    }

    /**
     * Pads one hex digit to two and clamps above 255: 10 gives "0a", 200 gives "c8", 300 gives
     * "ff".
     */
    private static String colorFragmentToHTML(int i) {
        String color = "";
        if (i == 0) {
            return "00";
        } else if (i < 16) {
            color = "0";
        } else if (i > 255) {
            return "ff";
        }

        color += Integer.toHexString(i);
        return color;
    }

    /**
     * Returns the red, green, and blue intensity values of a color.
     * @param c color of a report
     * @return hex values for the red, green, and blue intensities
     */
    public static String colorToHTML(Color c) {
        if (c == null) {
            return "";
        }

        // Example: Color(255, 0, 16) gives "#ff0010". A null color gives "".
        return "#" + colorFragmentToHTML(c.getRed()) + colorFragmentToHTML(c.getGreen()) + colorFragmentToHTML(c.getBlue());
    }

}
