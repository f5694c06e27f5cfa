package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.Java2DUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.output.Document;
import sellerio.common.util.output.DocumentException;
import sellerio.common.util.output.Phrase;
import sellerio.common.util.output.pdf.BaseFont;
import sellerio.common.util.output.pdf.ColumnText;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.BarcodeFormat;

public class PDFReport {
    private static final Logger LOGGER =
            Logger.getLogger(PDFReport.class.getName());

    private float dashInterval = 2.0f;

    protected Report report;

    protected float topMargin;
    protected float bottomMargin;
    protected float pageWidth;
    protected float pageHeight;
    protected float elementYPos;

    private String evalString = "Evaluation copy by Acme Corp.";
    private String contactString = "Please contact sales@acme.example for purchasing information.";
    protected Document document;

    protected PdfContentByte[] templates = null;

    protected ReportUI reportUI = null;
    protected ReportGraphics reportGraphics = null;
    protected boolean checkTotalPageNumber = false;
    boolean ddBytesSentToServlet = false;

    protected void insertGoToAction(PdfContentByte cb, ReportElement elt) {
        // Only internal links of the form "#name" become go-to actions. A null link, one without
        // "#", or a bare "#" is ignored.
        if (elt.getLink() == null || !elt.getLink().startsWith("#")
                || elt.getLink().length() <= 1) {
            return;
        }

        float llx = getX(elt);
        float lly = getY(elt) - elt.getHeightToPoints();
        float urx = getX(elt) + elt.getWidthToPoints();
        float ury = getY(elt);
        // The link rectangle covers the element's box in absolute page coordinates. Math.abs keeps
        // the width positive.
        cb.localGoto(elt.getLink().substring(1), getAbsoluteX(llx),
                getAbsoluteY(lly), getAbsoluteX(llx) + Math.abs(urx - llx),
                getAbsoluteY(ury));
    }

    private void writeReportLine(ReportLine line, ReportTableElement panel)
            throws Exception {
        if (line instanceof ColumnWrap || line.getBorderThickness() == 0) {
            return;
        }

        float w;
        float h;
        if (line.isVertical()) {
            w = toPoints(line.getWidth() - 0.02);
            h = line.getHeightToPoints();
        } else {
            w = line.getWidthToPoints();

            int lineStartPage = (int)(line.getXToPoints()/pageWidth);
            float lineEndPoint = line.getXToPoints()+line.getWidthToPoints();
            // When the end point falls exactly on a page boundary (remainder under 0.001), it is
            // counted on the previous page. For example, with pageWidth 612, a line ending at 1224
            // belongs to page 1, not page 2.
            int lineEndPage = (lineEndPoint%pageWidth < 0.001)?(int)((lineEndPoint)/pageWidth - 1):(int)((lineEndPoint)/pageWidth);

            // A horizontal line that would cross from one page-wide template into the next is not
            // drawn at all.
            if(lineStartPage != lineEndPage){
                return;
            }
			h = toPoints(line.getHeight() - 0.02);
        }

        float x = getX(line);
        float y = getY(line);

        int contentByteIndex = getContentByteIndex(x);

        // An element whose X lies past the last page-wide template is skipped.
        if (contentByteIndex >= templates.length) {
            return;
        }

        if (!line.isVertical()) { // horizontal
            if (getBorderStyle(line).equals("double")) {
                writeRectangle(contentByteIndex, x, y, x + w, y, h,
                        line.getBgColor(), 2);

                // The second stroke of a double line sits 2*h below the first, which leaves a gap
                // one line-thickness wide.
                writeRectangle(contentByteIndex, x, y - 2*h, x + w, y - 2*h, h,
                        line.getBgColor(), 2);
            } else if (getBorderStyle(line).equals("solid")){
				float half = (h/2);
				
				// A solid line thinner than 2 points is drawn at y instead of being centred by
				// half its thickness.
				if(half < 1.0f)
					half = 0f;

				writeRectangle(contentByteIndex, x, y - half, x + w, y, h,
						line.getBgColor(), 2);

			} else {
                // Dashes are dashInterval long and start every 3 * dashInterval. With the default
                // of 2, that gives 2-point dashes every 6 points. The loop stops before a dash
                // would start within one interval of the end.
                for (float i = x; i < x + w - dashInterval;
                        i += 3 * dashInterval) {
                    writeRectangle(contentByteIndex, i, y, i + dashInterval, y, h,
                            line.getBgColor(), 2);
                }
            }
        } else {

            // A negative height marks a line that stretches to the panel. The head node spans from
            // its own Y down to the bottom of the panel, and every other node spans the full panel
            // height.
            if(line.getHeight() < 0.0) {
                ReportLine headNode = line.getHeadNode();
                if (headNode == line){
                    h = toPoints(panel.getHeight() - line.getY());
                } else {
					h = panel.getHeightToPoints();
                }
            }

            if (getBorderStyle(line).equals("double")) {
                writeRectangle(contentByteIndex, x, y - h, x, y, w,
                        line.getBgColor(), 4);

                // The second stroke of a vertical double line is 2*w to the right, which leaves a
                // gap one stroke-width wide.
                writeRectangle(contentByteIndex, x + 2*w, y - h, x + 2*w, y, w,
                        line.getBgColor(), 4);
            } else if (getBorderStyle(line).equals("solid")){
                writeRectangle(contentByteIndex, x, y - h, x, y, w,
                        line.getBgColor(), 4);
            } else {
                // Vertical dashes run downward from y with the same spacing as horizontal ones.
                for (float i = y; i > y - h + dashInterval;
                        i -= 3 * dashInterval) {
                    writeRectangle(contentByteIndex, x, i - dashInterval, x, i, w,
                            line.getBgColor(), 4);
                }
            }
        }
    }

    private void writeReportGrid(ReportGrid grid, ReportTableElement panel)
            throws Exception {
        if (grid.getBorderColor() == null && grid.getBgColor() == null) {
            return;
        }
        float x = getX(grid);
        // The Y value is flipped here for Java2D drawing, because the graphics origin is at the
        // top of the page while report coordinates measure from the other side.
        float y = pageHeight + topMargin - getY(grid);
        pixelToPoints(grid.getBorderThickness());
        float w = grid.getWidthToPoints();
        float h = grid.getHeightToPoints();
        int roundCornerRadius = grid.getRoundCornerRadius();
        boolean[] roundCornersArray = grid.getRoundCornersArray();
        int contentByteIndex = getContentByteIndex(x);

        if (contentByteIndex >= templates.length) {
            return;
        }

        x = getAbsoluteX(x);

        // As with lines, a negative height means the grid stretches to the panel. For a non-head
        // node this applies only when another node follows it. Otherwise h keeps its value from
        // getHeightToPoints.
        if(grid.getHeight() < 0.0) {
            ReportGrid headNode = grid.getHeadNode();
            if (headNode == grid){
                h = toPoints(panel.getHeight() - grid.getY());
            } else if (grid.next() != null) {
				h = panel.getHeightToPoints();
            }
        }

        PdfContentByte cb = templates[contentByteIndex];
        cb.saveState();
        Graphics2D g2 = cb.createGraphics(document.getPageSize().width(), document.getPageSize().height());
        boolean drawTop = true;
        boolean drawBottom = true;

        // Segments of a grid that is split into linked nodes leave out the shared borders. Only
        // the first node draws its top edge and only the last node draws its bottom edge.
        if(grid.getPrev() != null)
            drawTop = false;

        if(grid.getNext() != null)
            drawBottom = false;

        Java2DUtil.drawCellWithRoundCornersBySegments(g2,x, y, roundCornerRadius, roundCornersArray, w, h, grid.getBorderColor(), grid.getBgColor(), grid.getGridStyle(), true, drawTop, drawBottom,
                new float[]{pixelToPoints(grid.getTopBorder()), pixelToPoints(grid.getRightBorder()), pixelToPoints(grid.getBottomBorder()), pixelToPoints(grid.getLeftBorder())});
        g2.dispose();
        cb.restoreState();

    }

    protected PDFSubReport writeTOCObject(TableOfContents toc,
            ReportTable tbl, ReportSection parentSection) {
        try {
            ReportElement securityLevel =
                    toc.getSecurityLevel(report.getPreviewSecurityLevel());

            if (securityLevel != null && !securityLevel.isVisible()) {
                return null;
            }

            float pageHeight = -1;

            // -1 means the height is not fixed. Otherwise the object's bottom edge (its height
            // plus elementYPos plus its Y offset) is passed as the page height limit.
            if (!toc.isResizeToFitContent()) {
                pageHeight = toc.getHeightToPoints() + elementYPos +
                        toc.getYToPoints();
            }

            PDFTOCObject pdfSub = new PDFTOCObject(toc, tbl,
                    getX(toc), elementYPos + toc.getYToPoints(),
                    toc.getWidthToPoints(), pageHeight, this);
            pdfSub.setParentSection(parentSection, this.pageHeight);

            // The lock is taken before the thread starts so that notification from the worker
            // cannot happen before the wait begins. The caller then blocks until the sub-renderer
            // signals. An interrupt ends the wait early, and the object is returned anyway.
            synchronized (pdfSub.LOCK) {
                new Thread(pdfSub).start();

                try {
                    pdfSub.LOCK.wait();
                } catch (InterruptedException e) {}

            }

            return pdfSub;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write TOC object", ex);
            return null;
        }
    }

    protected PDFSubReport writeSubReport(SubReportObject subReport,
            ReportTable tbl) {
        return writeSubReport(subReport, tbl, null);
    }

    protected PDFSubReport writeSubReport(SubReportObject subReport,
            ReportTable tbl, ReportSection parentSection) {
        try {
            ReportElement securityLevel = subReport.getSecurityLevel(
                    report.getPreviewSecurityLevel());

            if (securityLevel != null && !securityLevel.isVisible()) {
                return null;
            }

            Report sreport = null;
			
            if (subReport.hasUsableReport()) {
                sreport = subReport.getSubReport().getReportInfo();

                // A sub-report with query parameters is reloaded using values from the parent
                // report and table.
                if (sreport.getQueryParams().size() != 0) {
                    sreport = subReport.reloadReportWithParameters(
                            sreport, report, tbl);
                } else {


					//sub report has no parameter to read.
					System.out.println("*** PDF.................................");
					// With a driver name the data is reloaded through loadReport. Otherwise a copy
					// is reloaded, and on failure the sub-report's first table is hidden, its
					// height is set to 0 and an error is recorded on the parent.
					if(((sreport).dbInfo.getDriverName()!=null))
						sreport = subReport.loadReport(report, tbl);	// Reload the data for the subreport
					else
					{
						try {
							Report temp = ReloadReport.reloadData(new Report(sreport), false);
							if(temp != null)
								sreport = temp;
				        }
						catch (Exception ex)
						{
							((ReportTable)sreport.getReportTables().elementAt(0)).setVisible(false);

							subReport.setHeight(0.0);
							
							report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!")+"\n"+IOUtil.getStackTrace(ex));
						}
					}
                }
            } else { // not a usable report
                	sreport = subReport.loadReport(report, tbl);
            }
            float pageH = -1;
            float pageW = -1;

            if (!subReport.isResizeToFitContent()) {
                pageH = subReport.getHeightToPoints() + elementYPos +
                        subReport.getYToPoints();
            }

            // The width is fixed unless the sub-report resizes its width and the total page count
            // is being checked.
            if (!subReport.isResizeWidth() || !this.checkTotalPageNumber) {
                pageW = subReport.getWidthToPoints();
            }

            // The sub-report inherits the parent's export, servlet, font and drill-down settings
            // so that links and fonts render the same way. Drill-down settings are copied only
            // when the parent has them.
            sreport.setDynamicExport(report.isDynamicExport,report.serverName, report.servletRunnerPort);
            sreport.setDynamicExport(report.isDynamicExport,report.relativeUrlToServlets());
            sreport.setHttpsDynamicExport(report.isHttpsDynamicExport(), report.getHttpsServerName(), report.getHttpsServletRunnerPort());
            sreport.setServletDirectory(report.getServletDirectory());
            sreport.setFontMapping(report.getFontMapping());

            sreport.setSubReportPath(report.getSubReportPath());
            if(report.getDrillDownConnection() != null){
                sreport.setDrillDownConnection(report.getDrillDownConnection());
            }
            if(report.getDrillDownDatabaseInfo() != null){
                sreport.setDrillDownDatabaseInfo(report.getDrillDownDatabaseInfo());
            }
            PDFSubReport pdfSub = new PDFSubReport(sreport, getX(subReport),
                    elementYPos + subReport.getYToPoints(), pageW, pageH, this);
            pdfSub.setParentSection(parentSection, pageHeight);
            pdfSub.ddBytesSentToServlet = this.ddBytesSentToServlet;

            synchronized (pdfSub.LOCK) {
                new Thread(pdfSub).start();

                try {
                    pdfSub.LOCK.wait();
                } catch (InterruptedException e) {}

            }

            // Alerts triggered by the sub-report are recorded on the parent, tagged with the
            // sub-report's file name.
            report.addTriggeredAlerts(sreport.getTriggeredAlerts(),
                    sreport.getFileNameWithoutPath());
            return pdfSub;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write sub-report", ex);
            return null;
        }
    }

    protected PDFSubReport writeRTFObject(ReportRTFObject rtfObject,
            ReportTable tbl) {
        return writeRTFObject(rtfObject, tbl, null);
    }

    protected PDFSubReport writeRTFObject(ReportRTFObject rtfObject,
            ReportTable tbl, ReportSection parentSection) {
        try {
            ReportElement securityLevel = rtfObject.getSecurityLevel(
                    report.getPreviewSecurityLevel());

            if (securityLevel != null && !securityLevel.isVisible()) {
                return null;
            }

            Vector<Vector<Object[]>> lines = reportGraphics.breakRichText(rtfObject,
                    report, tbl, QbUtil.toPixel(rtfObject.getColumnWidth()), false);

            float pageHeight = -1;

            if (!rtfObject.isResizeToFitContent()) {
                pageHeight = rtfObject.getHeightToPoints() + elementYPos +
                        rtfObject.getYToPoints();
            }

            PDFSubReport pdfSub = new PDFRTFObject(rtfObject, lines,
                    getX(rtfObject), elementYPos + rtfObject.getYToPoints(),
                    rtfObject.getWidthToPoints(), pageHeight, this);
            pdfSub.setParentSection(parentSection, this.pageHeight);

            synchronized (pdfSub.LOCK) {
                new Thread(pdfSub).start();

                try {
                    pdfSub.LOCK.wait();
                } catch (InterruptedException e) {}

            }

            return pdfSub;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write PDF object", ex);
            return null;
        }
    }

    protected void writeText(PdfContentByte contentByte, String text, float x,
            float y, BaseFont bf, float size, Color color, double rotation,
            short align) {
        // A null colour means the text is not drawn at all, and the same applies to underlines.
        if (color == null) {
            return;
        }

        contentByte.beginText();
        contentByte.setFontAndSize(bf, size);
        contentByte.setRGBColorFill(color.getRed(), color.getGreen(),
                color.getBlue());

        // Negates the angle and then adds 360 until it is non-negative. For example, a rotation of
        // 90 becomes -90 and then 270.
        for (rotation = -rotation; rotation < 0; rotation = 360 + rotation)
            ;

        // Right-to-left text is laid out through ColumnText. Report align 0 maps to PDF align 1
        // and 2 maps to 2, and anything else falls back to 0.
        if (hasRtlChars(text)) {
            int pdfAlign;

            switch (align) {
            case 0:
                pdfAlign = 1;

                break;

            case 2:
                pdfAlign = 2;

                break;

            default:
                pdfAlign = 0;
            }

            Phrase phrase = new Phrase(text,
                    new sellerio.common.util.output.Font(bf, size));
            ColumnText.showTextAligned(contentByte, pdfAlign, phrase,
                    getAbsoluteX(x), getAbsoluteY(y), (float) rotation,
                    3, 1);
        } else {

            // Builds a rotation matrix from degrees, anchored at the absolute text position.
            double rad = (Math.PI * rotation) / 180;
            contentByte.setTextMatrix((float) Math.cos(rad),
                    (float) Math.sin(rad), (float) -Math.sin(rad),
                    (float) Math.cos(rad), getAbsoluteX(x), getAbsoluteY(y));

            contentByte.setRGBColorFill(color.getRed(), color.getGreen(),
                    color.getBlue());
            contentByte.showText(text);
        }

        contentByte.resetRGBColorFill();
        contentByte.endText();
    }

    protected void writeTextUnderline(PdfContentByte contentByte, float x1,
            float y1, float x2, float y2, Color color) {
        if (color == null) {
            return;
        }

        contentByte.setLineWidth(1F);
        contentByte.setColorStroke(color);
        contentByte.moveTo(getAbsoluteX(x1), getAbsoluteY(y1));
        contentByte.lineTo(getAbsoluteX(x2), getAbsoluteY(y2));
        contentByte.stroke();
        contentByte.resetRGBColorStroke();
    }

    protected void writeWaterMark() throws DocumentException, IOException {
        if (ServerMessage.isEvalVersion()) {
            BaseFont bf = BaseFont.createFont("Times-Roman", "Cp1252", false);

            // Each page-wide template gets the two notices, one near the top and one near the
            // bottom, each offset by i * pageWidth into its own page.
            for (int i = 0; i < templates.length; i++) {
                writeText(templates[i], evalString, (i * pageWidth) + 40,
                        (pageHeight + topMargin - 20), bf, 12, // font-size
                        IOUtil.getRandomColor(), 0, (short) 1);

                writeText(templates[i], contactString, (i * pageWidth) + 40,
                        (10 - bottomMargin), bf, 12, // font-size
                        IOUtil.getRandomColor(), 0, (short) 1);
            }
        }
    }

    private void writeText(ReportElement elt, ReportTable table, int row)
            throws IOException, Exception {

        int tplIdx = getContentByteIndex(getX(elt));

        // The element is skipped when its template index falls outside the template array.
        if (tplIdx < 0 || tplIdx >= templates.length) {
            return;
        }

        insertLink(templates[tplIdx], elt, table, row);
        insertDestination(templates[tplIdx], elt);
        insertGoToAction(templates[tplIdx], elt);

        float x = toPoints(elt.getX());
        float y = toPoints(elt.getY());
        float w = toPoints(elt.getX() + elt.getWidth()) - x;
        float h = toPoints(elt.getY() + elt.getHeight()) - y;
        x = getX(elt);
        // Y is measured from the section start plus the top margin, for the Java2D background and
        // border.
        y = y + elementYPos + topMargin;

        int gridStyle = -1;
        Color borderColor = elt.getBorderColor();
        Color bgColor = elt.getBgColor();
        int roundCornerRadius = elt.getRoundCornerRadius();
        boolean[] roundCornersArray = elt.getRoundCornersArray();

        if(elt instanceof ReportGrid) {
            gridStyle = ((ReportGrid)elt).getGridStyle();
        } else if(elt instanceof ReportLine) {
            gridStyle = ((ReportLine)elt).getLineStyle();
        }
        PdfContentByte cb = templates[tplIdx];
        cb.saveState();
        Graphics2D g2d = cb.createGraphics(document.getPageSize().width(), document.getPageSize().height());
        Java2DUtil.drawCellWithRoundCornersBySegments(g2d,getAbsoluteX(x, getContentByteIndex(x)), y, roundCornerRadius, roundCornersArray, w, h, borderColor, bgColor, gridStyle, true, true, true,
                new float[]{pixelToPoints(elt.getTopBorder()), pixelToPoints(elt.getRightBorder()), pixelToPoints(elt.getBottomBorder()), pixelToPoints(elt.getLeftBorder())});
        g2d.dispose();
        cb.restoreState();
        // This cast assumes that every element passed in is a ReportCell.
        if (((ReportCell)elt).getDataFormat() instanceof BarcodeFormat) {
            writeBarcode(elt);
        } else {

            BaseFont b = this.mapToPDFFont(elt.getRefFont(), IOUtil.containsUnicode(elt.getText()) );
            float size = mapFontSize(elt.getRefFont().getSize());
            int width = elt.getWidthOfElement(true);
            h = elt.getHeightToPoints();

            short align = elt.getAlign();
            String text = elt.getText();

            try {
                Font font = elt.getRefFontToDraw(report.isAdjustFont());

                if (reportUI.report.getStringCustomizer() != null) {
                    text = reportUI.report.getStringCustomizer().encodeString(text);
                }

                FontMetrics fm = this.getFontMetrics(font);

                int offset = 3;
                final float charH = pixelToPoints(fm.getMaxAscent() +
                        fm.getMaxDescent());
                final float descent = pixelToPoints(fm.getMaxDescent());

                // Left (1) and right (2) alignment reserve a 3-pixel offset from the wrap width,
                // and the width is kept at least 1.
                if (align == 1) {
                    width = width - (offset);
                } else if (align == 2) {
                    width = width - (offset);
                }

                if (width < 1) {
                    width = 1;
                }

                String[] strList = null;

                // Rotated text wraps against the element's height instead of its width.
                if (elt.getRotateAngle() != 0) {
                    strList = ReportGraphics.tokenizer(text, fm, (elt.getHeightOfElement(true)), elt.isNoWrap());
                } else {
                    strList = ReportGraphics.tokenizer(text, fm, width, elt.isNoWrap());
                }

                int i;

                for (i = 0; i < strList.length; i++) {
                    // stop at the first line after the first one that no longer fits
                    if ((i == 0) || (charH * (i + 1) <= h)) {

                        x = 0;
                        y = 0;

                        if (elt.getRotateAngle() == 0) {
                            x = getTextX(elt, strList[i], b, size,
                                    pixelToPoints(offset));

                            y = getTextY(strList.length, getY(elt), h, i, charH,
                                    descent, elt.getVAlign());
                        } else {
                            y = getRotateTextY(elt.getHeightToPoints(),
                                    b.getWidthPoint(strList[i], size),
                                    elt.getAlign(), elt, pixelToPoints(offset),
                                    elt.getRotateAngle());

                            x = getRotateTextX(strList.length, getX(elt),
                                    elt.getWidthToPoints(), i, charH, descent,
                                    elt.getVAlign(), elt.getRotateAngle());
                        }
                        writeText(templates[tplIdx], strList[i], x, y, b, size,
								elt.getFontColor(), elt.getRotateAngle(), elt.getAlign());

                        if (elt.isUnderline()) {
                            // The underline is drawn one font descent below the baseline and as
                            // wide as the string.
                            y = y -  QbUtil.pixelToPoints(fm.getDescent());
							float strWidth = b.getWidthPoint(strList[i], size);
                            writeTextUnderline(templates[tplIdx], x, y, x + strWidth, y,
									elt.getFontColor());
                        }
                    } else {
                        break;
                    }
                }
            } catch (NullPointerException e) {
                LOGGER.log(Level.WARNING, "Cannot write text", e);
            }
        }
    }
}
