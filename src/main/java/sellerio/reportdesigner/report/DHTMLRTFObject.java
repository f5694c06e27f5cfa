/*
 * Renders a rich-text report element as absolutely positioned HTML DIVs for the DHTML export,
 * splitting it across columns and pages. run walks the lines, measures each one, and builds the
 * markup for the current block. When the block would overflow the page, or pass the average column
 * height on a single page, run flushes the block with writeRichText and calls pageBreak. pageBreak
 * first moves on to the next column and only after the last column draws the border and ends the
 * page. Column and border state is kept in fields shared by these methods, and page handoff uses
 * wait/notify on the shared LOCK.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.util.internal.PNGJimiEncoder;

public class DHTMLRTFObject extends DHTMLSubReport {
    private final static Logger LOGGER = Logger.getLogger(DHTMLRTFObject.class
            .getName());
    /**
     * Each element is a Vector of segments for one output line; a segment is an Object[] holding
     * either {Image, Integer width, Integer height} or {String, FontMetrics, Color, Boolean
     * underline}.
     */
    private Vector lines = null;

    private ReportRTFObject rtfObject = null;

    /**
     * Zero-based column the text is being written into; it shifts the DIV's left edge in
     * writeRichText and is reset to 0 on a new page.
     */
    private int currentColumnCount = 0;

    /**
     * Lowest elementYPos reached by any filled column on the current page, so the element can end
     * below its tallest column.
     */
    private double bottomY = 0;

    /**
     * Border edge flags: the top edge is drawn only on the first piece and the bottom edge only on
     * the last, unless the border is closed.
     */
    private boolean drawTop = true;

    private boolean drawBottom = false;

    /**
     * Set once any text DIV has been written; drawBorder does nothing before that.
     */
    private boolean started = false;

    public DHTMLRTFObject(ReportRTFObject rtfObject, Vector lines, double x, double y,
            double reportWidth, double reportHeight, DHTMLReport parent) {
        super(parent.report, x, y, reportWidth, reportHeight, rtfObject
                .getZ(), parent);
        // A negative height means the element flows with the parent's page height instead of being
        // clipped to its own box.
        if (reportHeight < 0) {
            pageHeight = parent.pageHeight;
        } else {
            //a non-negative report height means the visibility has to be checked
            checkVisibility = true;
            pageHeight = reportHeight;
        }

        this.rtfObject = rtfObject;
        this.lines = lines;
    }

    public void run() {
        try {
            // This starting value is never compared, because the only comparison that reads
            // averageColumnHeight runs under the same condition that recomputes it.
            float averageColumnHeight = 999;
            if (!report.isExportToMultiPages() && !checkVisibility) {
                int totalTextHeight = getTotalTextHeight();
                // Example: 300 px of text over 3 columns gives 100, so a column breaks once its
                // block reaches 100 px.
                averageColumnHeight = totalTextHeight / (float) rtfObject.getActualColumnCount();
            }

            String dhtmlText = "";

            int textHeight = 0;
            for (int i = 0; i < lines.size(); i++) {
                Vector segments = (Vector) lines.elementAt(i);

                // A line's height is its largest ascent plus a descent; an image raises the ascent
                // to its own height, and the descent is only taken from the font that sets a new
                // maximum ascent.
                int ascent = 0;
                int descent = 0;
                for (int j = 0; j < segments.size(); j++) {
                    Object[] seg = (Object[]) segments.elementAt(j);
                    if (seg[0] != null && seg[0] instanceof Image) {
                        int iHeight = ((Integer) seg[2]).intValue();
                        if (iHeight > ascent) {
                            ascent = iHeight;
                        }
                    } else {
                        FontMetrics fontMetrics =
                            QbUtil.getViewerFontMetrics((FontMetrics) seg[1],
                                    report.isAdjustFont());
                        if (fontMetrics.getMaxAscent() > ascent) {
                            ascent = fontMetrics.getMaxAscent();
                            descent = fontMetrics.getMaxDescent();
                        }
                    }
                }
                //check if need page break
                if (((report.isExportToMultiPages() || checkVisibility)
                        && QbUtil.toPixel_export(pageHeight - elementYPos) < (ascent + descent + textHeight))
                        || (!report.isExportToMultiPages() && !checkVisibility && (textHeight >= averageColumnHeight))) {
                    // On the first line nothing has been collected yet, so no empty DIV is
                    // written.
                    if (i > 0) {
                        writeRichText(dhtmlText, textHeight);
                    }

                    // elementYPos is advanced past the flushed block before pageBreak, which uses
                    // it to update bottomY and to decide whether a break is needed at all.
                    elementYPos += QbUtil.toInch_export(textHeight);
                    pageBreak(null);
                    dhtmlText = "";
                    textHeight = 0;
                }

                textHeight += (ascent + descent); //each row height

                for (int j = 0; j < segments.size(); j++) {
                    Object[] seg = (Object[]) segments.elementAt(j);
                    if (seg[0] != null && seg[0] instanceof Image) {
                        int iWidth = ((Integer) seg[1]).intValue();
                        int iHeight = ((Integer) seg[2]).intValue();
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        // Without the encoder, an IMG tag with only HEIGHT 1 and the segment width
                        // is written, keeping the horizontal space but showing no picture.
                        if (!IOUtil.isJimiIncluded()) {
                            dhtmlText += "<IMG "
                                + qt("HEIGHT", 1) + " " + qt("WIDTH", iWidth)
                                + ">";
                        } else {
                            PNGJimiEncoder
                                .createPNGImage((Image) seg[0], bout, 0);

                            byte[] barray = bout.toByteArray();
                            String imgPath = rtfObject.getSavedFileLocation();
                            String imgURL = rtfObject.getSavedFileURL();

                            // When both a saved location and a URL are configured, the image
                            // counter is appended to them; otherwise the element's imageName is
                            // used for both.
                            if (imgPath != null && imgURL != null) {
                                imgPath += this.imageCount;
                                imgURL = ChartObject.addExtension(imgURL + this.imageCount, 10);
                            } else {
                                imgPath = this.imageName + this.imageCount;
                                imgURL = ChartObject.getChartName(this.imageName + this.imageCount, 10);
                            }

                            // Static export writes a numbered PNG file and advances imageCount so
                            // the next image gets a new name; dynamic export passes the bytes to
                            // doDynamicImageExport, which supplies the SRC.
                            if (!report.isDynamicExport()) {
                                this.imageCount++;
                                WriteDataFile wd = new WriteDataFile();
                                wd.output(null, barray, imgPath + ".png");
                                dhtmlText += "<IMG " + qt("SRC", imgURL) + " border=\"0\""
                                + qt("HEIGHT", iHeight) + " " + qt("WIDTH", iWidth)
                                + ">";
                            }else {
                                dhtmlText += "<IMG " + qt("SRC", doDynamicImageExport(barray)) + " border=\"0\""
                                      + qt("HEIGHT", iHeight) + " " + qt("WIDTH", iWidth)
                                      + ">";
                            }
                        }
                        bout.close();

                        // A line break follows the last segment of every line except the final
                        // one.
                        if (j == segments.size() - 1 && (i < lines.size() - 1)) {
                            dhtmlText += "<BR>";
                        }
                    } else {
                        FontMetrics fontMetrics = (FontMetrics) seg[1];

                        String text = (String) seg[0];
                        // The ampersand is escaped first so the entities added for < and > are not
                        // escaped again, and this runs before BR tags are inserted so those tags
                        // stay live.
                        text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                        text = QbUtil.replace(text, "\n", "<BR>");
                        // Double spaces become a space plus a non-breaking space so the browser
                        // does not collapse them.
                        text = QbUtil.replace(text, "  ", " &nbsp;");

                        // write characters above 255 as numeric character references
                        String newtext = "";
                        int k, ch;
                        for (k = 0; k < text.length(); k++) {
                            ch = text.charAt(k);
                            // Characters above 255 are written as decimal references. For example,
                            // the char 8364 becomes "&#8364;".
                            if (ch > 255) {
                                newtext = newtext + "&#" + ch + ";";
                            } else {
                                newtext += (char) ch;
                            }
                        }
                        text = newtext;

                        Font font = fontMetrics.getFont();

                        dhtmlText += "<font STYLE=\"";
                        dhtmlText += "color:" + colorToHTML((
                                    Color) seg[2]) + "; ";

                        // Java's logical font names are mapped to fonts a browser knows.
                        String fontname = font.getName();
                        if (fontname.equals("Dialog")
                                || fontname.equals("SansSerif")) {
                            fontname = "Arial";
                        } else if (fontname.equals("Monospaced")) {
                            fontname = "Courier New";
                        }
                        dhtmlText += "font-family:" + fontname + "; ";
                        dhtmlText += "font-size:"
                            + QbUtil.resizeExportFont(font.getSize(), report.isAdjustFont()) + "pt; ";
                        dhtmlText += "font-weight:";
                        if (font.isBold()) {
                            dhtmlText += "bold; ";
                        } else {
                            dhtmlText += "normal; ";
                        }
                        dhtmlText += "font-style:";
                        if (font.isItalic()) {
                            dhtmlText += "italic; ";
                        } else {
                            dhtmlText += "normal; ";
                        }
                        dhtmlText += "line-height:1.2; ";
                        if (((Boolean) seg[3]).booleanValue()) {
                            dhtmlText += "text-decoration:underline; ";
                        }
                        dhtmlText += "\">";
                        dhtmlText += text;
                        // The BR is placed inside the font element, after the text, so the next
                        // line starts in a new row.
                        if (j == segments.size() - 1 && (i < lines.size() - 1)) {
                            dhtmlText += "<BR>";
                        }
                        dhtmlText += "</font>";
                    }
                }
            }

            // Flushes whatever remains after the last line, even if it is an empty string.
            writeRichText(dhtmlText, textHeight);

            elementYPos += QbUtil.toInch_export(textHeight);

            // Ending at bottomY puts the element below its tallest column when the last column was
            // shorter.
            if (bottomY > elementYPos) {
                elementYPos = bottomY;
            }
            // Marks this as the final piece so drawBorder closes the bottom edge.
            drawBottom = true;
            drawBorder();
            if (rtfObject.getBorderThickness() > 0
                    && rtfObject.getBorderColor() != null) {
                // Moves the following content below the border, which extends thickness minus one
                // pixel past the text.
                elementYPos += QbUtil.toInch_export(rtfObject
                                                    .getBorderThickness() - 1);
            }
            writeMultiPageSectionColor();
        } catch (Exception ex) {
            // This message is the marker thrown by pageBreak during a visibility check, so it is
            // logged at the finest level rather than as a failure.
            if (!"Subreport page break.".equals(ex.getMessage())) {
                LOGGER.log(Level.WARNING, "Failed to run DHTML RTF object", ex);
            } else {
                LOGGER.log(Level.FINEST, "Subreport page break", ex); //$NON-NLS-1$
            }
        } catch (Error err) {
            LOGGER.log(Level.WARNING, "Failed to run DHTML RTF object", err);
        } finally {
            // Always sets finish and wakes the thread waiting on LOCK, so that thread resumes even
            // if rendering failed.
            finish = true;
            Object LOCK = getLOCK();
            synchronized (LOCK) {
                LOCK.notify();
            }
        }
    }

    private void writeRichText(String dhtmlText, int textHeight) throws Exception {
        started = true;
        // Position and width come from the current element offsets, and height is the pixel height
        // of the collected block unless the element is clipped to its own height.
        int x = QbUtil.toPixel_export(getX(null));
        int y = QbUtil.toPixel_export(getY(null));
        int width = QbUtil.toPixel_export(maxWidthOfSections);
        int height = textHeight;
        if (checkVisibility) {
            height = QbUtil.toPixel_export(rtfObject.getHeight());
        }

        StringBuffer dhtml = new StringBuffer();
        // Each earlier column shifts the DIV right by one column width plus spacing; if that sum
        // converts to 200 px, column 2 starts 400 px to the right of column 0.
        x += QbUtil.toPixel_export(rtfObject.getColumnWidth() + rtfObject.getColumnSpacing()) * currentColumnCount;
        dhtml.append("<DIV ID=\"DivName");
        dhtml.append(divnameCount);
        dhtml.append("\" STYLE=\"position:absolute; ");
        dhtml.append("left:" + (x) + "px; ");
        dhtml.append("top:" + (y) + "px; ");
        dhtml.append("width:" + width + "px; height:").append(height).append(
                "px; ");
        dhtml.append("margin:0px 0px 0px 0px; padding:0px 0px 0xp 0px; ");
        // Text sits two levels above the element's z order and its border or background one level
        // above, so the text stays on top.
        dhtml.append("z-index:"
                + (rtfObject.getZ() + parent.zIndexOffset + 2) + "; ");

        dhtml.append("text-align: " + ALIGN[rtfObject.getAlign()]);

        dhtml.append("\">");
        dhtml.append(dhtmlText);
        dhtml.append("</DIV>\n");
        divnameCount++;

        out.write(dhtml.toString());
    }

    protected void pageBreak(ReportSection section) throws Exception {
        // Nothing has been placed below the page header yet, so a break here would only produce an
        // empty page.
        if (elementYPos <= pageHeaderHeight) {
            return;
        }

        // Columns other than the last are filled first: the lowest point is recorded and writing
        // restarts at the page top in the next column.
        if (currentColumnCount < rtfObject.getActualColumnCount() - 1) {
            if (elementYPos > bottomY) {
                bottomY = elementYPos;
            }
            elementYPos = pageTopY;
            currentColumnCount++;
            return;
        }

        if (bottomY > elementYPos) {
            elementYPos = bottomY;
        }

        drawBorder();

        // A visibility-checked element stops at its own box; the thrown exception ends run and is
        // caught there.
        if (checkVisibility) {
            throw new Exception("Subreport page break.");
        }

        if (report.isExportToMultiPages()) {
            writeMultiPageSectionColor();
            currentPageNumber++;

            // Notifies the waiting thread and then blocks until it notifies back, so the page is
            // finished elsewhere before this element continues.
            Object LOCK = getLOCK();
            synchronized (LOCK) {
                LOCK.notify();
                try {
                    LOCK.wait();
                } catch (InterruptedException ex) {
                }
            }

            currentColumnCount = 0;
            // The new page starts where this element now stands, with column tracking cleared.
            pageTopY = elementYPos;
            elementXPos = 0;
            bottomY = 0;
        }
    }

    /**
     * Uses the same per-line measurement as run, without page checks, to get the full text height
     * used for balancing columns.
     */
    private int getTotalTextHeight() {
        int textHeight = 0;
        for (int i = 0; i < lines.size(); i++) {
            Vector segments = (Vector) lines.elementAt(i);

            int ascent = 0;
            int descent = 0;
            for (int j = 0; j < segments.size(); j++) {
                Object[] seg = (Object[]) segments.elementAt(j);
                if (seg[0] != null && seg[0] instanceof Image) {
                    int iHeight = ((Integer) seg[2]).intValue();
                    if (iHeight > ascent) {
                        ascent = iHeight;
                    }
                } else {
                    FontMetrics fontMetrics =
                        QbUtil.getViewerFontMetrics((FontMetrics) seg[1],
                                report.isAdjustFont());
                    if (fontMetrics.getMaxAscent() > ascent) {
                        ascent = fontMetrics.getMaxAscent();
                        descent = fontMetrics.getMaxDescent();
                    }
                }
            }
            textHeight += (ascent + descent); //each row height
        }

        return textHeight;
    }

    private void drawBorder() throws Exception {
        if (!started) {
            return;
        }

        int x = QbUtil.toPixel_export(getX(null));
        // The DIV's top is moved up by the height of the current column block so the box covers
        // the whole block on this page, from pageTopY down to elementYPos.
        int y = QbUtil.toPixel_export(getY(null) - (elementYPos - pageTopY));
        int width = QbUtil.toPixel_export(maxWidthOfSections);
        int height = QbUtil.toPixel_export(elementYPos - pageTopY);
        if (checkVisibility) {
            height = QbUtil.toPixel_export(rtfObject.getHeight());
        }

        // The box is enlarged outward so the border surrounds the text: with thickness 2, x and y
        // move back by 2 and width and height grow by 3.
        if (rtfObject.getBorderThickness() > 0
                && rtfObject.getBorderColor() != null) {
            x -= rtfObject.getBorderThickness();
            y -= rtfObject.getBorderThickness();
            width += (rtfObject.getBorderThickness() * 2 - 1);
            height += (rtfObject.getBorderThickness() * 2 - 1);
        }

        if (!(rtfObject.getBorderThickness() > 0
                && rtfObject.getBorderColor() != null) && (rtfObject.getBgColor() == null)) {
            // no border and no background to draw
        } else {
            StringBuffer dhtml = new StringBuffer();
            dhtml.append("<DIV ID=\"DivName");
            dhtml.append(divnameCount);
            dhtml.append("\" STYLE=\"position:absolute; ");
            dhtml.append("left:" + (x) + "px; ");
            dhtml.append("top:" + (y) + "px; ");
            dhtml.append("width:" + width + "px; height:").append(height)
                    .append("px; ");
            dhtml.append("margin:0px 0px 0px 0px; padding:0px 0px 0xp 0px; ");

            if (rtfObject.getBgColor() != null) {
                dhtml.append("background-color:").append(
                        colorToHTML(rtfObject.getBgColor())).append("; ");
            }

            if (rtfObject.getBorderThickness() > 0
                    && rtfObject.getBorderColor() != null) {
                dhtml.append("border-style:solid; ");

                dhtml.append("border-width:");

                // CSS border widths run top, right, bottom, left; the top and bottom are set to
                // zero on pieces that continue across a break, unless the border is closed.
                dhtml
                        .append(
                                ((drawTop || rtfObject.isBorderClosed())
                                        ? rtfObject.getBorderThickness()
                                        : 0))
                        .append("px ");
                dhtml.append(rtfObject.getBorderThickness()).append("px ");
                dhtml
                        .append(
                                ((drawBottom || rtfObject.isBorderClosed() || checkVisibility)
                                        ? rtfObject.getBorderThickness()
                                        : 0))
                        .append("px ");
                dhtml.append(rtfObject.getBorderThickness()).append("px; ");

                dhtml.append("border-color:").append(
                        colorToHTML(rtfObject.getBorderColor())).append("; ");
            }
            dhtml.append("z-index:"
                    + (rtfObject.getZ() + parent.zIndexOffset + 1));
            dhtml.append("\">");

            dhtml.append("</DIV>\n");
            divnameCount++;

            out.write(dhtml.toString());
        }
        // Only the first piece drawn gets the open top edge.
        if (drawTop) {
            drawTop = false;
        }
    }
}
