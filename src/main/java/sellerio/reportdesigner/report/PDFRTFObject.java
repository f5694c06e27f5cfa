package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfTemplate;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;

/**
 * Writes a rich-text object into the parent's PDF templates, line by line, filling its columns
 * before moving to the next page, and draws its border and background behind it. The lines come
 * from ReportGraphics.breakRichText: each holds segments, either {text, FontMetrics, Color,
 * underline} or {image, width, height} in pixels.
 */
public class PDFRTFObject extends PDFSubReport {
    private static final Logger LOGGER = Logger.getLogger(PDFRTFObject.class.getName());

    private Vector lines = null;

    private ReportRTFObject rtfObject = null;

    private int currentColumnCount = 0;

    private float bottomY = 0;

    private boolean drawTop = true;

    private boolean drawBottom = false;

    private boolean started = false;

    // the layer under the text of the current page, where the background is filled at the end
    private PdfTemplate background = null;

    public PDFRTFObject(ReportRTFObject rtfObject, Vector lines, float x, float y,
            float reportWidth, float reportHeight, PDFReport parent) {
        super(parent.report, x, y, reportWidth, reportHeight, parent);
        this.rtfObject = rtfObject;
        this.lines = lines;
    }

    @Override
    public void run() {
        try {
            // On a single page the text is balanced across the columns; otherwise each column is
            // filled to the bottom of the page.
            float averageColumnHeight = Float.MAX_VALUE;
            // Balanced height is the total height divided by the column count. For example, 300
            // points over 3 columns gives 100 each. The check runs before each line, so with
            // 12-point lines a column takes 9 lines (108 points) before breaking.
            if (!report.isExportToMultiPages() && !checkVisibility) {
                averageColumnHeight = getTotalTextHeight() / rtfObject.getActualColumnCount();
            }
            float columnTextHeight = 0;
            for (int i = 0; i < lines.size(); i++) {
                Vector segments = (Vector) lines.elementAt(i);
                float[] ad = getAscentDescent(segments);
                float lineHeight = ad[0] + ad[1];
                // When paging or checking visibility, a line moves on only when it no longer fits
                // in the height left on the page.
                if (((report.isExportToMultiPages() || checkVisibility)
                        && pageHeight - elementYPos < lineHeight)
                        || (!report.isExportToMultiPages() && !checkVisibility
                                && columnTextHeight >= averageColumnHeight)) {
                    pageBreak(null);
                    columnTextHeight = 0;
                }
                // pageTopY is taken at the first written line, so a break taken before any text
                // does not shift where the background and border start.
                if (!started) {
                    started = true;
                    pageTopY = elementYPos;
                    addBackground();
                }
                writeLine(segments, ad[0]);
                elementYPos += lineHeight;
                columnTextHeight += lineHeight;
            }
            // With several columns the object ends at the deepest column.
            if (bottomY > elementYPos) {
                elementYPos = bottomY;
            }
            drawBottom = true;
            drawBorder();
            // The border thickness is added after drawing, so content that follows starts below
            // the bottom edge.
            if (rtfObject.getBorderThickness() > 0 && rtfObject.getBorderColor() != null) {
                elementYPos += pixelToPoints(rtfObject.getBorderThickness());
            }
            writeSectionColor();
        } catch (Exception ex) {
            // The page break of a fixed-height object ends the run on purpose.
            if (!"Subreport page break.".equals(ex.getMessage())) {
                LOGGER.log(Level.WARNING, "Failed to run PDF RTF object", ex);
            } else {
                LOGGER.log(Level.FINEST, "Subreport page break", ex);
            }
        } catch (Error err) {
            LOGGER.log(Level.WARNING, "Failed to run PDF RTF object", err);
        } finally {
            // The flag is set and the parent woken even after a failure, so a parent waiting on
            // LOCK is not left blocked.
            finish = true;
            synchronized (LOCK) {
                LOCK.notify();
            }
        }
    }

    // the x of the current column, in points from the left of the report
    private float getColumnX() {
        return offsetX + elementXPos + QbUtil.toPoints(rtfObject.getColumnWidth()
                + rtfObject.getColumnSpacing()) * currentColumnCount;
    }

    // writes the segments of one line, their baseline ascent below the current y
    private void writeLine(Vector segments, float ascent) throws Exception {
        float lineWidth = 0;
        for (int j = 0; j < segments.size(); j++) {
            lineWidth += getSegmentWidth((Object[]) segments.elementAt(j));
        }
        float columnWidth = QbUtil.toPoints(rtfObject.getColumnWidth());
        float x = getColumnX();
        // align 0 centres, 2 aligns right, anything else aligns left
        if (rtfObject.getAlign() == 0) {
            // A line wider than the column gets a negative offset and starts left of the column
            // when centred or right-aligned.
            x += (columnWidth - lineWidth) / 2;
        } else if (rtfObject.getAlign() == 2) {
            x += columnWidth - lineWidth;
        }
        // PDF y grows upward, so the top-down elementYPos is subtracted from pageHeight. The
        // baseline then sits one ascent below the line's top.
        float baseline = pageHeight - elementYPos - ascent;
        int tplIdx = getContentByteIndex(getColumnX());
        // During the measuring passes nothing is drawn, but run still advances elementYPos, so the
        // layout matches the real pass.
        if (tplIdx < 0 || tplIdx >= templates.length || checkTotalPageNumber || checkFitGroupOnPage) {
            return;
        }
        for (int j = 0; j < segments.size(); j++) {
            Object[] seg = (Object[]) segments.elementAt(j);
            float w = getSegmentWidth(seg);
            if (seg[0] instanceof java.awt.Image) {
                // The image's lower-left corner is placed on the baseline, and the image is scaled
                // to its pixel size converted to points.
                float h = pixelToPoints(((Integer) seg[2]).intValue());
                Image img = Image.getInstance((java.awt.Image) seg[0], null);
                img.setAbsolutePosition(getAbsoluteX(x, tplIdx), getAbsoluteY(baseline));
                img.scaleAbsolute(w, h);
                templates[tplIdx].addImage(img);
            } else {
                String text = (String) seg[0];
                Font font = ((FontMetrics) seg[1]).getFont();
                BaseFont bf = mapToPDFFont(font, IOUtil.containsUnicode(text));
                float size = mapFontSize(font.getSize());
                writeText(templates[tplIdx], text, x, baseline, bf, size, (Color) seg[2], 0, (short) 1);
                if (((Boolean) seg[3]).booleanValue()) {
                    // The underline runs 1 point below the baseline across the segment's width.
                    writeTextUnderline(templates[tplIdx], x, baseline - 1, x + w, baseline - 1, (Color) seg[2]);
                }
            }
            x += w;
        }
    }

    private float getSegmentWidth(Object[] seg) throws Exception {
        if (seg[0] instanceof java.awt.Image) {
            return pixelToPoints(((Integer) seg[1]).intValue());
        }
        String text = (String) seg[0];
        Font font = ((FontMetrics) seg[1]).getFont();
        BaseFont bf = mapToPDFFont(font, IOUtil.containsUnicode(text));
        return bf.getWidthPoint(text, mapFontSize(font.getSize()));
    }

    // the ascent and descent of a line in points: the tallest image or font of its segments
    private float[] getAscentDescent(Vector segments) {
        // Sizes are kept in pixels and converted once at the end. Descent comes only from the font
        // with the largest ascent, so a line of images alone has a descent of 0.
        int ascent = 0;
        int descent = 0;
        for (int j = 0; j < segments.size(); j++) {
            Object[] seg = (Object[]) segments.elementAt(j);
            if (seg[0] instanceof java.awt.Image) {
                int iHeight = ((Integer) seg[2]).intValue();
                if (iHeight > ascent) {
                    ascent = iHeight;
                }
            } else {
                FontMetrics fontMetrics = QbUtil.getViewerFontMetrics((FontMetrics) seg[1],
                        report.isAdjustFont());
                if (fontMetrics.getMaxAscent() > ascent) {
                    ascent = fontMetrics.getMaxAscent();
                    descent = fontMetrics.getMaxDescent();
                }
            }
        }
        return new float[] { pixelToPoints(ascent), pixelToPoints(descent) };
    }

    private float getTotalTextHeight() {
        float textHeight = 0;
        for (int i = 0; i < lines.size(); i++) {
            float[] ad = getAscentDescent((Vector) lines.elementAt(i));
            textHeight += ad[0] + ad[1];
        }
        return textHeight;
    }

    @Override
    protected void pageBreak(ReportSection section) throws Exception {
        // No break is taken while nothing has been written below the page header.
        if (elementYPos <= pageHeaderHeight) {
            return;
        }
        // Columns are filled before pages: the deepest y is kept and the next column starts at the
        // top of this one.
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
        // A visibility check ends the run here; run catches this exception by its message.
        if (checkVisibility) {
            throw new Exception("Subreport page break.");
        }
        if (report.isExportToMultiPages()) {
            writeSectionColor();
            currentPageNumber++;
            // the parent finishes the page, then wakes this object for the next one
            synchronized (LOCK) {
                LOCK.notify();
                try {
                    LOCK.wait();
                } catch (InterruptedException ex) {
                }
            }
            // The new page starts again at the first column, with its top at the current y.
            currentColumnCount = 0;
            pageTopY = elementYPos;
            elementXPos = 0;
            bottomY = 0;
            addBackground();
        }
    }

    /**
     * The layer is added before any text is written so that its fill, drawn later in drawBorder
     * once the height is known, lies beneath the text.
     */
    private void addBackground() {
        int tplIdx = getContentByteIndex(offsetX + elementXPos);
        background = null;
        if (rtfObject.getBgColor() != null && tplIdx >= 0 && tplIdx < templates.length
                && !checkTotalPageNumber && !checkFitGroupOnPage) {
            background = templates[tplIdx].createTemplate(document.getPageSize().getWidth(),
                    document.getPageSize().getHeight());
            templates[tplIdx].addTemplate(background, 0, 0);
        }
    }

    // the background and the border of the part written since pageTopY
    private void drawBorder() throws Exception {
        if (!started || checkTotalPageNumber || checkFitGroupOnPage) {
            return;
        }
        float x = offsetX + elementXPos;
        // A visibility check uses the object's fixed height rather than the written height.
        float height = checkVisibility ? rtfObject.getHeightToPoints() : elementYPos - pageTopY;
        float ury = pageHeight - pageTopY;
        float lly = ury - height;
        float urx = x + rtfObject.getWidthToPoints();
        if (background != null) {
            int tplIdx = getContentByteIndex(x);
            com.lowagie.text.Rectangle rect = new com.lowagie.text.Rectangle(getAbsoluteX(x, tplIdx),
                    getAbsoluteY(lly), getAbsoluteX(x, tplIdx) + (urx - x), getAbsoluteY(ury));
            rect.setBorder(0);
            rect.setBackgroundColor(rtfObject.getBgColor());
            background.rectangle(rect);
        }
        if (rtfObject.getBorderThickness() > 0 && rtfObject.getBorderColor() != null) {
            // The top edge is drawn on the first part only, the bottom on the last, unless the
            // border is closed.
            int sides = com.lowagie.text.Rectangle.LEFT | com.lowagie.text.Rectangle.RIGHT;
            if (drawTop || rtfObject.isBorderClosed()) {
                sides |= com.lowagie.text.Rectangle.TOP;
            }
            // drawBottom is set only after all lines are written, so only the last part is closed,
            // unless the border is closed or this is a visibility check.
            if (drawBottom || rtfObject.isBorderClosed() || checkVisibility) {
                sides |= com.lowagie.text.Rectangle.BOTTOM;
            }
            writeRectangle(getContentByteIndex(x), x, lly, urx, ury,
                    pixelToPoints(rtfObject.getBorderThickness()), rtfObject.getBorderColor(), sides);
        }
        // Cleared after the first part, so later pages get no top edge.
        drawTop = false;
    }
}
