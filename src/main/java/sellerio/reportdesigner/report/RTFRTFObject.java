/*
 * Renders a rich-text element's pre-laid-out lines as RTF positioned frames, splitting them across
 * columns and pages. run measures each line from image heights or font metrics and appends RTF
 * paragraph commands to a chunk stream. When the page cannot hold the chunk plus the next line,
 * the chunk is flushed through writeRichText into the shared buffer and pageBreak is called.
 * pageBreak first moves to the next column; otherwise it draws the border and either throws
 * "Subreport page break." for fixed-height elements or notifies LOCK and waits on it. drawBorder
 * writes border and background frames to templates[0], then appends the buffered text after them.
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

public class RTFRTFObject extends RTFSubReport{
    private static final Logger LOGGER = Logger.getLogger(RTFRTFObject.class.getName());
    /**
     * Each entry is a Vector of Object[] segments: seg[0] is an Image or String, seg[1] a
     * FontMetrics, seg[2] an Integer image height or a text Color, and seg[3] a Boolean underline
     * flag for text.
     */
    private Vector lines = null;
    private ReportRTFObject rtfObject = null;
    /**
     * Index of the column being filled on the current page; writeRichText shifts x by one column
     * width plus spacing per step.
     */
    private int currentColumnCount = 0;
    /**
     * Deepest elementYPos reached by earlier columns on this page, so text resumes below the
     * tallest column once the last column is full.
     */
    private int bottomY = 0;
    /**
     * Stays true until the first drawBorder call, so only the first page segment gets a top edge;
     * drawBottom is set only just before the final drawBorder in run.
     */
    private boolean drawTop = true;
    private boolean drawBottom = false;
    /**
     * Set by writeRichText; drawBorder emits nothing until some text has been written.
     */
    private boolean started = false;

    /**
     * Holds text frames until drawBorder copies them into templates[0] after the border frames and
     * clears it.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public RTFRTFObject(ReportRTFObject rtfObject, Vector lines, int x, int y, int reportWidth, int reportHeight, RTFReport parent) {
        super(parent.report, x, y, reportWidth, reportHeight, parent);
        this.leftMargin = parent.getAbsoluteX(x, templateIndex);
        // A negative height means the element may grow, so it inherits the parent's page height; a
        // fixed height sets checkVisibility, which makes pageBreak throw instead of continuing on
        // a new page.
        if (reportHeight < 0) {
            this.pageHeight = parent.pageHeight;
        } else {
            checkVisibility = true;
            this.pageHeight = reportHeight;
        }
        // Top of the current segment, used by drawBorder for the border height and by pageBreak
        // when a column restarts.
        this.pageTopY = y;
        this.rtfObject = rtfObject;
        this.lines = lines;
    }

    @Override
    protected SubReportUI createReportUI() throws Exception {
        return new RTFUI(rtfObject, lines, toInch(offsetX), toInch(elementYPos), toInch(reportWidth), toInch(reportHeight), parent.reportUI);
    }

    public void run() {
        try {
            ByteArrayOutputStream rtfStream = new ByteArrayOutputStream();

            // Pixel height of the lines gathered in the current chunk; reset at every flush.
            int textHeight = 0;
            for (int i = 0; i < lines.size(); i++) {
                int ascent = 0;
                int descent = 0;
                int maxFontSize = 0;
                Vector segments = (Vector) lines.elementAt(i);
                for (int j = 0; j < segments.size(); j++) {
                    Object[] seg = (Object[]) segments.elementAt(j);
                    // An image counts its height in seg[2] as ascent. Text uses the maximum ascent
                    // of its font, and descent is only taken from the font whose ascent is
                    // largest.
                    if (seg[0] != null && seg[0] instanceof Image) {
                        int iHeight = ((Integer) seg[2]).intValue();
                        if (iHeight > ascent) {
                            ascent = iHeight;
                        }
                    } else {
                        FontMetrics fontMetrics = QbUtil.getViewerFontMetrics((FontMetrics) seg[1], report.isAdjustFont());
                        if (fontMetrics.getMaxAscent() > ascent) {
                            ascent = fontMetrics.getMaxAscent();
                            descent = fontMetrics.getMaxDescent();
                        }
                    }
                }
                // Flushes when the space left is smaller than the chunk plus this line; with 840
                // twips left and a total that converts to 900, the chunk is written before the
                // break.
                if ((pageHeight - elementYPos) < pixelToTwips(ascent + descent + textHeight)) {
                    // On the first line nothing is buffered yet, so no frame is written.
                    if (i > 0) {
                        writeRichText(rtfStream, pixelToTwips(textHeight));
                    }
                    // Moves past the flushed chunk so pageBreak sees where the text ended.
                    elementYPos += pixelToTwips(textHeight);
                    pageBreak(null);

                    rtfStream.reset();
                    textHeight = 0;
                }
                textHeight += ascent + descent;
                // \sl sets line spacing from the line's combined ascent and descent.
                rtfStream.write(("\\sl" + mapLineHeight(ascent + descent, maxFontSize)).getBytes());
                for (int j = 0; j < segments.size(); j++) {
                    Object[] seg = (Object[]) segments.elementAt(j);
                    if (seg[0] != null && seg[0] instanceof Image) {
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        // Without Jimi the image is left out, but its height was already counted
                        // in textHeight.
                        if (IOUtil.isJimiIncluded()) {
                            PNGJimiEncoder.createPNGImage((Image) seg[0], bout, 0);
                            byte[] barray = bout.toByteArray();
                            // \bin is followed by the byte count and then the raw PNG bytes, so
                            // the length must match barray exactly.
                            String text = "{\\pict\\pngblip\\picscalex100\\picscaley100\\bin" + barray.length + " ";
                            rtfStream.write(text.getBytes());
                            rtfStream.write(barray);

                            rtfStream.write('}');
                        }
                        bout.close();
                    } else {
                        FontMetrics fontMetrics = (FontMetrics) seg[1];
                        String text = escapeTextForRTF((String) seg[0]);
                        Font font = fontMetrics.getFont();

                        // Every formatting control is set explicitly because segments share one
                        // group and would otherwise inherit the previous segment's bold, italic or
                        // underline.
                        String underline = "\\ul0";
                        if (((Boolean) seg[3]).booleanValue()) {
                            underline = "\\ul";
                        }

                        text = "\\f" + getFontIndex(font) + "\\fs" +
                                mapFontSize(QbUtil.resizeViewerFontRTF(font.getSize(), report.isAdjustFont())) +
                                "\\cf" +
                                getColorIndex((Color) seg[2]) +
                                (font.isBold() ? "\\b" : "\\b0") +
                                (font.isItalic() ? "\\i" : "\\i0") +
                                underline + " " + text;

                        rtfStream.write(text.getBytes());
                    }
                }
                rtfStream.write("\\par\n".getBytes());
            }
            // Writes the last partial chunk, which no page break flushed.
            if (rtfStream.size() > 0) {
                writeRichText(rtfStream, pixelToTwips(textHeight));
            }
            elementYPos += pixelToTwips(textHeight);
            // If an earlier column ran deeper, the element continues below it.
            if (bottomY > elementYPos) {
                elementYPos = bottomY;
            }
            // Marks the final segment so drawBorder closes the bottom edge.
            drawBottom = true;
            drawBorder();

            if ((rtfObject.getBorderThickness() > 0) && (rtfObject.getBorderColor() != null)) {
                int border = rtfObject.getBorderThickness() * 20;
                if (border > 75) border = 75;
                // Leaves room below the element for the bottom border, by the raw thickness value.
                elementYPos += rtfObject.getBorderThickness();
            }
            writeSectionColor();
        }catch (Exception ex) {
        	// The page-break exception from pageBreak ends a fixed-height element normally, so it
        	// is only logged at FINEST.
        	if(!("Subreport page break.".equals(ex.getMessage()))){
        		LOGGER.log(Level.WARNING, "Failed to run RTFObject", ex);
        	}
        	else{
        		LOGGER.log(Level.FINEST, "Sub-report page break", ex);
        	}
        } catch (Error err) {
            LOGGER.log(Level.WARNING, "Failed to run RTFObject", err);
        } finally {
            // Runs on every outcome so the thread waiting on LOCK is released.
            finish = true;
            synchronized (LOCK) {
                LOCK.notify();
            }
        }
    }

    /**
     * Wraps the chunk in a frame positioned on the page at the current elementYPos and appends it
     * to buffer, not templates, so drawBorder can place border frames before it.
     */
    private void writeRichText(ByteArrayOutputStream rtfStream, int textHeight) throws Exception {
        started = true;
        int x = getAbsoluteX(0, 0);
        int y = getAbsoluteY(elementYPos);
        int w = reportWidth;
        int h = textHeight;
        if (checkVisibility) {
            h = toTwips(rtfObject.getHeight());
        }
        // Shifts into the current column: if width plus spacing converts to 2880 twips, column 2
        // starts 5760 twips right of column 0.
        x += toTwips(rtfObject.getColumnWidth() + rtfObject.getColumnSpacing()) * currentColumnCount;
        // alignment 0 is centered, 2 is right-aligned
        String hAlign = "";
        if (rtfObject.getAlign() == 0) {
            hAlign = "\\qc";
        } else if (rtfObject.getAlign() == 2) {
            hAlign = "\\qr";
        }

        // \absw and \absh size the frame; \phpg and \pvpg make \posx and \posy relative to the
        // page. Alignments other than 0 and 2 keep the default left alignment.
        String text = "\\par\\pard\\absw" + w + "\\absh" + h + "\\phpg\\posx" + x + "\\pvpg\\posy" + y + hAlign;
        buffer.write(text.getBytes());
        buffer.write(rtfStream.toByteArray());
        buffer.write("\\pard\n".getBytes());
    }

    private int pixelToTwips(int pixel) {
        // Pixels become inches through QbUtil, then twips.
        return toTwips(QbUtil.toInch(pixel));
    }

    protected void pageBreak(ReportSection section) throws Exception {
        // Returns without breaking while the position has not passed the page header height.
        if (elementYPos <= pageHeaderHeight) {
            return;
        }

        // With three actual columns, columns 0 and 1 restart at pageTopY in the next column and
        // only column 2 causes a real page break.
        if (currentColumnCount < (rtfObject.getActualColumnCount() - 1)) {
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

        // Fixed-height elements cannot span pages; run catches this exception.
        if (checkVisibility) {
            throw new Exception("Subreport page break.");
        }

        currentPageNumber++;

        // Notifies the thread waiting on LOCK, then blocks until LOCK is notified again.
        synchronized (LOCK) {
            LOCK.notify();
            try {
                LOCK.wait();
            } catch (InterruptedException e) {
            }
        }
        // After resuming, layout restarts in column 0 with the current position as the new segment
        // top.
        currentColumnCount = 0;
        pageTopY = elementYPos;
        elementXPos = 0;
        writeSectionColor();
        bottomY = 0;
    }

    private void drawBorder() throws Exception {
        if (!started) {
            return;
        }
        int x = getAbsoluteX(0, 0);
        // Top of the segment: the current absolute y minus the height drawn since pageTopY.
        int y = getAbsoluteY(elementYPos) - (elementYPos - pageTopY);

        int w = reportWidth;
        int h = elementYPos - pageTopY;
        if (checkVisibility) {
            h = toTwips(rtfObject.getHeight());
        }
        if (((rtfObject.getBorderThickness() > 0) && (rtfObject.getBorderColor() != null)) || (rtfObject.getBgColor() != null)) {
            String border = "";
            if ((rtfObject.getBorderThickness() > 0) && (rtfObject.getBorderColor() != null)) {
                // Thickness times 20 gives twips, capped at 75.
                int b = rtfObject.getBorderThickness() * 20;
                if (b > 75) b = 75;
                // A single \box is used when the border is closed or this segment has both a top
                // and a bottom edge. Its frame is inset 25 twips on each side and grown by b above
                // and below.
                if (rtfObject.isBorderClosed() || (drawTop && (drawBottom || checkVisibility))) {
                    border = "\\box\\brdrw" + b + "\\brdrcf" + getColorIndex(rtfObject.getBorderColor());
                    x += 25;
                    y -= b;
                    w -= 50;
                    h += b * 2;
                } else {
                    // Otherwise each edge is a thin separate frame: left and right edges always,
                    // the top only on the first segment, the bottom only on the last or a
                    // fixed-height one.
                    templates[0].write(("\\absw" + (b * 2 + 20) + "\\absh" + h + "\\phpg\\posx" + (x + 25) + "\\pvpg\\posy" + y + "\\brdrl\\brdrw" + b + "\\brdrcf" +
                                        getColorIndex(rtfObject.getBorderColor()) +
                                        "\\f0\\fs2\\par\\pard\n").getBytes());
                    templates[0].write(("\\absw" + (b * 2 + 20) + "\\absh" + h + "\\phpg\\posx" + (x + w + b + 25) + "\\pvpg\\posy" + y + "\\brdrl\\brdrw" + b + "\\brdrcf" +
                                        getColorIndex(rtfObject.getBorderColor()) +
                                        "\\f0\\fs2\\par\\pard\n").getBytes());
                    if (drawTop) {
                        templates[0].write(("\\absw" + (w + b * 2) + "\\absh" + (b * 2 + 20) + "\\phpg\\posx" + (x - b) + "\\pvpg\\posy" + (y - b) + "\\brdrt\\brdrw" + b + "\\brdrcf" +
                                            getColorIndex(rtfObject.getBorderColor()) +
                                            "\\f0\\fs2\\par\\pard\n").getBytes());
                    }
                    if (drawBottom || checkVisibility) {
                        templates[0].write(("\\absw" + (w + b * 2) + "\\absh" + (b * 2 + 20) + "\\phpg\\posx" + (x - b) + "\\pvpg\\posy" + (y + h) + "\\brdrt\\brdrw" + b + "\\brdrcf" +
                                            getColorIndex(rtfObject.getBorderColor()) +
                                            "\\f0\\fs2\\par\\pard\n").getBytes());
                    }
                }
            }

            if (border.equals("")) {
                y--;
            }
            String background = "";
            if (rtfObject.getBgColor() != null) {
                background = "\\shading10000\\cfpat" + getColorIndex(rtfObject.getBgColor());
            }
            // This frame carries the box border and/or shading and is written before the text
            // frames.
            String text = "\\absw" + w + "\\absh" + h + "\\phpg\\posx" + x + "\\pvpg\\posy" + y + border + background + "\\f0\\fs2\\par\\pard\n";
            templates[0].write(text.getBytes());
        }

        // Text frames follow the border frames and the buffer is cleared for the next segment.
        templates[0].write(buffer.toByteArray());
        buffer.reset();

        if (drawTop) {
            drawTop = false;
        }
    }
}
